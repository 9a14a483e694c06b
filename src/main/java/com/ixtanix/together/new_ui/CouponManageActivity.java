/*
 * Lists the current store's coupons in a ListView backed by fs and fetches them on every onResume,
 * so the list fills on first show and again after returning from the send screen. Network answers
 * arrive off the main thread and are posted through handler. There fs is changed and the adapter
 * notified, but only while the screen is alive. A confirmed long press sends a delete request and
 * removes that coupon from fs once the server answers.
 */
package com.ixtanix.together.new_ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.ixtanix.bean.DamaiBaseBean;
import com.ixtanix.core.api.bean.Bean;
import com.ixtanix.core.net.OnJsonProtocolResult;
import com.ixtanix.together.App;
import com.ixtanix.together.BaseActivity;
import com.ixtanix.together.R;
import com.ixtanix.together.bean.CouponBean;
import com.ixtanix.together.bean.CouponsBean;
import com.ixtanix.together.net.TogetherWebAPI;
import com.ixtanix.together.util.TogetherCommon;
import com.ixtanix.together.widget.CouponWidget;
import com.ixtanix.user.UserInfoInstance;

import java.util.ArrayList;

/**
 * The store owner's coupons with how many were claimed. A long press deletes one; the send button
 * opens SendCouponActivity, and the list reloads on return.
 */
public class CouponManageActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Backs the adapter; it is changed only inside handler posts, on the main thread.
	 */
	private ArrayList<CouponBean> fs = new ArrayList<>();
	private BaseAdapter adapter;
	/**
	 * Created while the activity is being constructed, so it posts to the main thread.
	 */
	private Handler handler = new Handler();

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_coupon_manage);
		ListView listView = (ListView) findViewById(R.id.list);
		adapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return fs.size();
			}

			@Override
			public Object getItem(int i) {
				return fs.get(i);
			}

			@Override
			public long getItemId(int i) {
				return i;
			}

			@Override
			public View getView(int i, View view, ViewGroup viewGroup) {
				if (view == null) {
					// A row is inflated only when there is no view to reuse; the coupon widget is
					// then filled for that row every time.
					view = View.inflate(App.app, R.layout.v_coupon_item, null);
				}
				((CouponWidget) view.findViewById(R.id.v_coupon)).setCoupon(fs.get(i), 4, false);
				return view;
			}
		};
		listView.setAdapter(adapter);
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				new AlertDialog.Builder(activityContext).setTitle("提示").setMessage("是否删除此优惠券？")
						.setNegativeButton("取消", null)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								deleteCoupon(fs.get(position));
							}
						}).show();
				// Returning true consumes the long press, so no ordinary item click follows.
				return true;
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		getData();
	}

	private void getData() {
		TogetherWebAPI.couponShopGetList(App.app, UserInfoInstance.getInstance(App.app).getStore() + "", "1", 0, 100)
				.startTrans(new OnJsonProtocolResult(CouponsBean.class) {
			@Override
			public void onResult(final Bean o) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						// A reply that arrives after onDestroy is dropped, so a finished screen is
						// not touched.
						if (isDestroy) return;
						// Clearing first replaces the list instead of appending to it, since every
						// onResume fetches it again.
						fs.clear();
						fs.addAll(((CouponsBean) o).couponBeens);
						adapter.notifyDataSetChanged();
					}
				});
			}

			@Override
			public void onException(final Exception e) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (!isDestroy) TogetherCommon.showExceptionToast(activityContext, e, Toast.LENGTH_SHORT);
					}
				});
			}
		});
	}

	private void deleteCoupon(final CouponBean coupon) {
		TogetherWebAPI.couponDel(App.app, coupon.coupon_id).startTrans(new OnJsonProtocolResult(DamaiBaseBean.class) {
			@Override
			public void onResult(final Bean o) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (isDestroy) return;
						// The local row goes only after the server confirms; on failure the list
						// stays as it was and a toast is shown.
						fs.remove(coupon);
						adapter.notifyDataSetChanged();
					}
				});
			}

			@Override
			public void onException(final Exception e) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (!isDestroy) TogetherCommon.showExceptionToast(activityContext, e, Toast.LENGTH_SHORT);
					}
				});
			}
		});
	}

	@Override
	public void onClick(View v) {
		// back closes the screen; send opens the send form, and onResume refreshes the list on
		// return.
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.send:
			startActivity(new Intent(activityContext, SendCouponActivity.class));
			break;
		}
	}
}
