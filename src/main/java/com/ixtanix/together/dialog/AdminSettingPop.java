/*
 * Full-screen translucent popup offering admin actions on a user: a fans setting, a VIP toggle and
 * cancel. The constructor inflates the layout, picks the VIP label from vipState and sends every
 * row click to the one callback with the clicked View, so the View (for example its id) is all the
 * callback has to tell the actions apart. None of the row handlers dismisses the popup, so closing
 * after a choice is left to the callback. A tap released above the panel also closes it.
 */
package com.ixtanix.together.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtanix.together.R;
import com.ixtanix.together.listener.OnClickInterface;

public class AdminSettingPop extends PopupWindow {
	private View view;
	
	private RelativeLayout lay_setFans;
	private RelativeLayout lay_cancel;
	private RelativeLayout lay_setVip;
	
	private TextView tv_setVip;
	private Context context;
	private int vipState;
	
	public AdminSettingPop(Context context ,int vipState ,final OnClickInterface onClickInterface) {
		super(context);
		this.context = context;
		this.vipState = vipState;
		view = LayoutInflater.from(context).inflate(R.layout.pop_admin_setting, null);
		
		lay_setFans	= (RelativeLayout) view.findViewById(R.id.lay_setFansBase);
		lay_cancel  = (RelativeLayout) view.findViewById(R.id.lay_cancel);
		lay_setVip  = (RelativeLayout) view.findViewById(R.id.lay_setVip);
		
		tv_setVip = (TextView) view.findViewById(R.id.tv_setVip);
		
		// Only vipState 1 gets the cancel label; 0, 2 or any other value shows the set label.
		if (vipState == 1) {
			tv_setVip.setText("取消VIP");
		} else {
			tv_setVip.setText("设置VIP");
		}
		
		lay_cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onClickInterface.result(v);
			}
		});
		
		
		lay_setFans.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onClickInterface.result(v);
			}
		});
		lay_setVip.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onClickInterface.result(v);
			}
		});
		this.setContentView(view);// 设置视图
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);// 设置弹出窗体的宽
		this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);// 设置弹出窗体的高
		this.setFocusable(true);// 设置弹出窗体可点击
		this.setAnimationStyle(android.R.style.Animation_Dialog);
		ColorDrawable dw = new ColorDrawable(0xb0000000);// 设置半透明背景
		this.setBackgroundDrawable(dw);
		// Releases on the root are compared with the top edge of pop_view: a release above it,
		// such as y 300 when the panel top is 500, dismisses. Returning true consumes every event,
		// DOWN and MOVE included, so nothing behind the root receives them.
		view.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int height = view.findViewById(R.id.pop_view).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				return true;
			}
		});
	}
}
