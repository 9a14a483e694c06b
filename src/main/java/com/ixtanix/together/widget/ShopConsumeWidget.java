/*
 * Shows one shop's name and spent amount in two text views that are looked up after inflation, so
 * refresh must run after onFinishInflate.
 */
package com.ixtanix.together.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtanix.together.R;
import com.ixtanix.together.bean.ShopConsumeBean;

public class ShopConsumeWidget extends RelativeLayout {

	private TextView tv_shopName;
	private TextView tv_shopAmount;
	private onCommentListener onCommentListener;

	public ShopConsumeWidget(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ShopConsumeWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ShopConsumeWidget(Context context) {
		super(context);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		tv_shopName = (TextView)findViewById(R.id.shop_name);
		tv_shopAmount = (TextView)findViewById(R.id.shop_amount);
	}
	
	public void setOnCommentListener(onCommentListener onCommentListener){
		this.onCommentListener = onCommentListener;
	}
	
	/**
	 * A null bean leaves the previous texts in place; otherwise the amount is prefixed with a yen
	 * sign, so an amount of 12 shows as "¥12".
	 */
	public void refresh(ShopConsumeBean.ShopConsume bean){
		if(bean != null){
			tv_shopName.setText(bean.name);
			tv_shopAmount.setText("¥"+bean.amount);
		}
	}
	
	public interface onCommentListener{
		void comment(View view,String id);
	}
	
}
