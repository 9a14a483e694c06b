/*
 * Shows the store management menu, whose two rows open the coupon management and fan management
 * screens; it holds no state and makes no requests of its own.
 */
package com.ixtanix.together.new_ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.RelativeLayout;

import com.ixtanix.together.BaseActivity;
import com.ixtanix.together.R;
import com.ddtapp.treyo.afinal.annotation.view.ViewInject;

public class ShopManageActivity extends BaseActivity {

	@ViewInject(id = R.id.user_lay_coupon)
	private RelativeLayout couponLayout;	//优惠卷管理
	@ViewInject(id = R.id.user_lay_fans)
	private RelativeLayout fansLayout;		//粉丝管理
	
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.a_shop_manage);
		
		initView();
	}
	
	
	
	private void initView() {
		couponLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each row starts its screen with a plain intent carrying no extras and expects no
				// result back.
				startActivity(new Intent(activityContext, CouponManageActivity.class));
			}
		});
		fansLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(activityContext, FansManageActivity.class));
			}
		});
	}
}
