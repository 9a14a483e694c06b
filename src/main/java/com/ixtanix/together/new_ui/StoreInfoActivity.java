/*
 * Shows the current user's store details and opens an edit screen for each field, reloading the
 * details when an edit screen returns result code 1. getData cancels any earlier request, shows a
 * progress indicator and asks the web API for the store whose id the user info singleton holds.
 * Replies are posted to the main-thread handler and dropped if the activity is already destroyed.
 * A successful reply is stored in bean and drawn by convertData, and onDestroy cancels the request
 * and clears any queued posts.
 */
package com.ixtanix.together.new_ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.ixtanix.core.api.bean.Bean;
import com.ixtanix.core.net.OnJsonProtocolResult;
import com.ixtanix.core.net.Protocol;
import com.ixtanix.core.util.Logger;
import com.ixtanix.together.App;
import com.ixtanix.together.BaseActivity;
import com.ixtanix.together.R;
import com.ixtanix.together.bean.StoreDetailBean;
import com.ixtanix.together.net.TogetherWebAPI;
import com.ixtanix.together.util.TogetherCommon;
import com.ixtanix.user.UserInfoInstance;
import com.ddtapp.treyo.afinal.annotation.view.ViewInject;

public class StoreInfoActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Activities are created on the main thread, so this handler is bound to the main looper and
	 * the network callbacks it receives run on the UI thread.
	 */
	private Handler handler = new Handler();

	@ViewInject(id=R.id.storeInfo_tv_name) private TextView storeInfo_tv_name;//名称
	@ViewInject(id=R.id.storeInfo_tv_money) private TextView storeInfo_tv_money;//人均
	@ViewInject(id=R.id.storeInfo_tv_city) private TextView storeInfo_tv_city;//城市
	@ViewInject(id=R.id.storeInfo_tv_address) private TextView storeInfo_tv_address;//详细地址
	@ViewInject(id=R.id.storeInfo_tv_mapAddress) private TextView storeInfo_tv_mapAddress;//地图地址
	@ViewInject(id=R.id.storeInfo_tv_phone) private TextView storeInfo_tv_phone;//电话
	@ViewInject(id=R.id.storeInfo_tv_photos) private TextView storeInfo_tv_photos;//照片墙
	@ViewInject(id=R.id.storeInfo_tv_openTime) private TextView storeInfo_tv_openTime;//营业时间
	@ViewInject(id=R.id.storeInfo_tv_sign) private TextView storeInfo_tv_sign;//签名
	@ViewInject(id=R.id.storeInfo_tv_notice) private TextView storeInfo_tv_notice;//公告

	/**
	 * Null until the first successful reply, and replaced by each reload; every edit screen
	 * receives whatever it holds at tap time.
	 */
	private StoreDetailBean bean;
	/**
	 * Kept so that getData and onDestroy can cancel the request that is in flight.
	 */
	private Protocol protocol;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_store_info);
		initData();
		getData();
	}

	private void initData() {

	}

	private void getData() {
		TogetherCommon.showProgress(activityContext);
		// Drops an earlier load before starting a new one, for example when an edit screen returns
		// while the first load is still pending.
		if (protocol != null) {
			protocol.cancel();
			protocol = null;
		}

		// Appending "" turns getStore()'s value into the String id the API call takes, whatever
		// its type.
		protocol = TogetherWebAPI.getStoreDetail(App.app, UserInfoInstance.getInstance(App.app).getStore() + "");
		protocol.startTrans(new OnJsonProtocolResult(StoreDetailBean.class) {
			@Override
			public void onResult(final Bean result) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Replies can arrive after onDestroy, when the views and context are no
						// longer usable.
						if(isDestroy) return;
						TogetherCommon.dimissProgres();
						bean = (StoreDetailBean)result;
						convertData();
					}
				});
			}

			@Override
			public void onException(final Exception e) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						if(isDestroy) return;
						TogetherCommon.dimissProgres();
						TogetherCommon.showExceptionToast(activityContext, e, 0);
						// In debug builds a failed load leaves the screen open; otherwise it is
						// closed.
						if (Logger.DEBUG) {
							initData();
						} else {
							finish();
						}
					}
				});
			}
		});
	}

	/**
	 * Precondition: bean and its lists tes, ds and ius are non-null. For example, pc 50 shows
	 * "50/人", three ius entries show "3张", and the map field shows "lat,lon". Only the first
	 * entries of tes and ds are used; the phone view keeps its text when tes is empty.
	 */
	private void convertData() {
		storeInfo_tv_name.setText(bean.n);
		storeInfo_tv_money.setText(bean.pc + "/人");
		storeInfo_tv_openTime.setText(bean.bs);
		storeInfo_tv_address.setText(bean.lo);
		storeInfo_tv_mapAddress.setText(bean.lat+","+bean.lon);
		storeInfo_tv_photos.setText(bean.ius.size()+"张");
		if(bean.tes.size() > 0){
			storeInfo_tv_phone.setText(bean.tes.get(0).te);
		}
		if(bean.ds.size() > 0){
			storeInfo_tv_sign.setText(bean.ds.get(0).d);
		}else{
			storeInfo_tv_sign.setText("未设置");
		}
		storeInfo_tv_notice.setText(bean.pb);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back:
				finish();
				break;
			case R.id.storeInfo_lay_name:
				Intent intent = new Intent(this, UpdateValues.class);
				intent.putExtra("title","名称");
				intent.putExtra("updata", 1);
				intent.putExtra("bean",bean);
				startActivityForResult(intent,0);
				break;
			case R.id.storeInfo_lay_money:
				Intent intent1 = new Intent(this, UpdateValues.class);
				intent1.putExtra("title","人均");
				intent1.putExtra("updata",2);
				intent1.putExtra("bean",bean);
				startActivityForResult(intent1,0);
				break;
			case R.id.storeInfo_lay_openTime:
				Intent intent2 = new Intent(this, UpdateValues.class);
				intent2.putExtra("title","营业时间");
				intent2.putExtra("updata",3);
				intent2.putExtra("bean",bean);
				startActivityForResult(intent2,0);
				break;
			case R.id.storeInfo_lay_city:
				Intent intent3 = new Intent(this, UpdateValues.class);
				intent3.putExtra("title","营业时间");
				intent3.putExtra("updata",3);
				intent3.putExtra("bean",bean);
				startActivityForResult(intent3,0);
				break;
			case R.id.storeInfo_lay_address:
				Intent intent4 = new Intent(this, UpdateValues.class);
				intent4.putExtra("title","店铺地址");
				intent4.putExtra("updata",4);
				intent4.putExtra("bean",bean);
				startActivityForResult(intent4,0);
				break;
			case R.id.storeInfo_lay_mapAddress:
				Intent intent5 = new Intent(this, MapPointActivity.class);
				intent5.putExtra("bean",bean);
				startActivityForResult(intent5,0);
				break;
			case R.id.storeInfo_lay_phone:
				Intent intent6 = new Intent(this, UpdateValues.class);
				intent6.putExtra("title","电话");
				intent6.putExtra("updata",6);
				intent6.putExtra("bean",bean);
				startActivityForResult(intent6,0);
				break;
			case R.id.storeInfo_lay_sign:
				Intent intent7 = new Intent(this, UpdateValues.class);
				intent7.putExtra("title","店铺介绍");
				intent7.putExtra("updata",7);
				intent7.putExtra("bean",bean);
				startActivityForResult(intent7,0);
				break;
			case R.id.storeInfo_lay_photos:
				Intent intent8 = new Intent(this, EditShopPicActivity.class);
				intent8.putExtra("title","店铺介绍");
				intent8.putExtra("bean",bean);
				startActivityForResult(intent8,0);
				break;
			case R.id.storeInfo_lay_notice:
				Intent intent9 = new Intent(this, UpdateValues.class);
				intent9.putExtra("title","店铺公告");
				intent9.putExtra("updata",8);
				intent9.putExtra("bean",bean);
				startActivityForResult(intent9,0);
				break;
			case R.id.storeInfo_lay_ads:
				Intent intent10 = new Intent(this, ShopADActivity.class);
				startActivity(intent10);
				break;
			default:
				break;
		}	
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 0 && resultCode == 1) {
			getData();
		}
	}

	@Override
	protected void onDestroy() {
		if (protocol != null) {
			protocol.cancel();
			protocol = null;
		}
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

}
