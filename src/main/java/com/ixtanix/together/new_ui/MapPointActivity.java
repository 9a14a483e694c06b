package com.ixtanix.together.new_ui;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.ixtanix.bean.DamaiBaseBean;
import com.ixtanix.core.api.bean.Bean;
import com.ixtanix.core.net.OnJsonProtocolResult;
import com.ixtanix.together.App;
import com.ixtanix.together.BaseActivity;
import com.ixtanix.together.R;
import com.ixtanix.together.bean.StoreDetailBean;
import com.ixtanix.together.net.TogetherWebAPI;
import com.ixtanix.together.util.StringUtils;
import com.ixtanix.together.util.TogetherCommon;

/**
 * Sets the store's map point ("bean", a StoreDetailBean) as latitude and longitude and saves it
 * with the location-only store update; result 1 makes StoreInfoActivity reload.
 */
public class MapPointActivity extends BaseActivity implements View.OnClickListener {
	private EditText ed_lat, ed_lon;
	private StoreDetailBean bean;
	private Handler handler = new Handler();

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_map_point);
		bean = (StoreDetailBean) getIntent().getSerializableExtra("bean");
		ed_lat = (EditText) findViewById(R.id.ed_lat);
		ed_lon = (EditText) findViewById(R.id.ed_lon);
		ed_lat.setText(bean.lat);
		ed_lon.setText(bean.lon);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.comment:
			String lat = ed_lat.getText().toString().trim(), lon = ed_lon.getText().toString().trim();
			if (StringUtils.isEmpty(lat) || StringUtils.isEmpty(lon)) {
				TogetherCommon.showToast(this, "请输入经纬度后提交哦~", Toast.LENGTH_SHORT);
				break;
			}
			TogetherCommon.showProgress(activityContext);
			TogetherWebAPI.updataStore1(App.app, bean.id, lat, lon).startTrans(new OnJsonProtocolResult(DamaiBaseBean.class) {
				@Override
				public void onResult(final Bean o) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (isDestroy) return;
							TogetherCommon.dimissProgres();
							TogetherCommon.showToast(activityContext, ((DamaiBaseBean) o).msg, Toast.LENGTH_SHORT);
							if (((DamaiBaseBean) o).errcode.equals("0")) {
								setResult(1);
								finish();
							}
						}
					});
				}

				@Override
				public void onException(final Exception e) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (isDestroy) return;
							TogetherCommon.dimissProgres();
							TogetherCommon.showExceptionToast(activityContext, e, Toast.LENGTH_SHORT);
						}
					});
				}
			});
			break;
		}
	}
}
