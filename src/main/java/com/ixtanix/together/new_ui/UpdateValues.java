/*
 * Lets the user edit one field of a store record passed in the intent, then sends the whole record
 * back to the server. onCreate reads the title, the field code under "updata" and the
 * StoreDetailBean, and init fills the editor with that field's current value. On submit, the input
 * is written into the bean, or into tesStr or dsStr for phone and feature text. comment then sends
 * every field through updataStore. A reply with errcode "0" sets result 1 and closes the screen; a
 * failed request shows the error and closes without setting a result.
 */
package com.ixtanix.together.new_ui;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtanix.bean.DamaiBaseBean;
import com.ixtanix.core.api.bean.Bean;
import com.ixtanix.core.net.OnJsonProtocolResult;
import com.ixtanix.core.net.Protocol;
import com.ixtanix.core.util.Logger;
import com.ixtanix.together.App;
import com.ixtanix.together.BaseActivity;
import com.ixtanix.together.R;
import com.ixtanix.together.bean.StoreDetailBean;
import com.ixtanix.together.net.TogetherWebAPI;
import com.ixtanix.together.util.StringUtils;
import com.ixtanix.together.util.TogetherCommon;
import com.ddtapp.treyo.afinal.annotation.view.ViewInject;

public class UpdateValues extends BaseActivity implements View.OnClickListener {

	@ViewInject(id = R.id.ed_input)
	private EditText ed_info;
	/**
	 * 这个用来判断是改变名称
	 */
	public static final int name = 1;
	/**
	 * 这个用于改变人均消费数值
	 */
	public static final int money = 2;
	/**
	 * Field code 3; its value is kept in bean.bs.
	 */
	public static final int time = 3;
	/**
	 * 改变地址
	 */
	public static final int address = 4;
	/**
	 * 改变电话
	 */
	public static final int tel = 6;
	/**
	 * 改变特色
	 */
	public static final int sign = 7;
	/**
	 * 改变公告
	 */
	public static final int notic = 8;
	@ViewInject(id = R.id.tv_title)
	private TextView tv_title;
	private StoreDetailBean bean;
	private int type;
	/**
	 * First entry of bean.tes, sent as-is; it stays empty when the list is empty.
	 */
	private String tesStr = "";
	/**
	 * Sent as a one-element array string, e.g. input abc becomes ["abc"].
	 */
	private String dsStr = "";

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_updata_value);
		String title = getIntent().getStringExtra("title");
		tv_title.setText(title);
		// Defaults to 0 when the extra is missing; 0 matches no field code, so the editor starts
		// empty.
		type = getIntent().getIntExtra("updata", 0);
		bean = (StoreDetailBean) getIntent().getSerializableExtra("bean");

		// bean.tes and bean.ds must be non-null here; only the first entry of each is edited or
		// sent.
		if (bean.tes.size() > 0) {
			tesStr = bean.tes.get(0).te;
		}
		if (bean.ds.size() > 0) {
			dsStr = bean.ds.get(0).d;
		}
		Logger.d("id", "id" + bean.id);
		init();
	}

	private void init() {
		// n, iu, lo, lat, lon, tes, ds, bs, pc, pb
		if (type == name) {
			ed_info.setText(bean.n);
		} else if (type == money) {
			ed_info.setText(bean.pc + "");
		} else if (type == time) {
			ed_info.setText(bean.bs);
		} else if (type == address) {
			ed_info.setText(bean.lo);
		} else if (type == tel) {
			if (bean.tes.size() > 0) {
				ed_info.setText(bean.tes.get(0).te);
			}
		} else if (type == sign) {
			if (bean.ds.size() > 0) {
				ed_info.setText(bean.ds.get(0).d);
			}
		} else if (type == notic) {
			ed_info.setText(bean.pb);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.comment:

			String inputStr = ed_info.getText().toString();
			if (StringUtils.isEmpty(inputStr)) {
				TogetherCommon.showToast(this, "请输入信息后提交哦~", Toast.LENGTH_SHORT);
				break;
			}
			if (type == name) {
				bean.n = inputStr;
			} else if (type == money) {
				try {
					// A non-numeric amount shows a toast and stops before any request is made.
					bean.pc = Double.parseDouble(inputStr);
				} catch (Exception e) {
					TogetherCommon.showToast(this, "必须输入金额才能提交哦~",
							Toast.LENGTH_SHORT);
					break;
				}
			} else if (type == time) {
				bean.bs = inputStr;
			} else if (type == address) {
				bean.lo = inputStr;
			} else if (type == tel) {
				tesStr = inputStr;
			} else if (type == sign) {
				dsStr = "[\"" + inputStr + "\"]";
			} else if (type == notic) {
				bean.pb = inputStr;
			}
			// For every other field, dsStr is rebuilt from the current first feature, or [""] when
			// there is none, so the request always carries a feature value.
			if (type != sign) {
				dsStr = "[\"" + (bean.ds.size() > 0 ? bean.ds.get(0).d : "") + "\"]";
			}
			comment();
			break;
		default:
			break;
		}
	}

	Protocol protocol;

	private void comment() {
		TogetherCommon.showProgress(activityContext);
		if (null != protocol) {
			protocol.cancel();
			protocol = null;
		}
		protocol = TogetherWebAPI.updataStore(App.app, bean.id, bean.n, bean.iu,
				bean.lo, bean.lat, bean.lon, bean.bs, tesStr, bean.pc + "",
				dsStr, bean.pb);
		protocol.startTrans(new OnJsonProtocolResult(DamaiBaseBean.class) {

			@Override
			public void onResult(final Bean o) {
				handler.post(new Runnable() {

					@Override
					public void run() {
						if (!isDestroy) {
							TogetherCommon.dimissProgres();
							DamaiBaseBean bean = (DamaiBaseBean) o;
							TogetherCommon.showToast(activityContext,
									bean.msg, Toast.LENGTH_SHORT);
							// Only errcode "0" counts as success; any other reply shows its
							// message and keeps the screen open for another try.
							if (bean.errcode.equals("0")) {
								setResult(1);
								finish();
							}
						}
					}
				});
			}

			@Override
			public void onException(final Exception e) {
				handler.post(new Runnable() {

					@Override
					public void run() {
						if (!isDestroy) {
							TogetherCommon.dimissProgres();
							TogetherCommon.showExceptionToast(activityContext,
									e, Toast.LENGTH_SHORT);
							// On a network failure the screen closes without calling setResult, so
							// the caller receives the default result.
							finish();
						}
					}
				});
			}
		});
	}

	Handler handler = new Handler();

}
