/*
 * Full-screen translucent action sheet for a feed post or reply. It offers delete, report, reply,
 * cancel, several recommendation-level buttons, a cancel-recommend button and a set-like button.
 * The constructor looks up every view, then sets visibility in three passes in a fixed order: role
 * and reply, then level, then ownership. The ownership pass runs last and overrides lay_delete,
 * lay_jubao and lay_replay from the earlier passes. Each button hands the clicked View to the
 * single callback and none dismisses, so closing after a choice is left to the callback. A tap
 * released above the panel closes it.
 */
package com.ixtanix.together.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.ixtanix.together.App;
import com.ixtanix.together.R;
import com.ixtanix.together.bean.FeedDetailBean;
import com.ixtanix.together.bean.UserSimpleBean;
import com.ixtanix.together.listener.OnClickInterface;
import com.ixtanix.user.UserInfoInstance;

/**
 * 动态编辑 PopUpWindow
 */
public class FeedEditePopUpWindow extends PopupWindow {
	private Context context;
	private View view;
	private UserSimpleBean bean;
	private Button btn_recommend_1;
	private Button btn_recommend_2;
	private Button btn_recommend_3;
	private Button btn_recommend_5;
	private Button btn_recommend_7;
	private Button btn_recommend_9;
	private Button btn_recommend_cancel;
	private Button btn_setLikeBase;
	
	private RelativeLayout lay_delete;
	private RelativeLayout lay_jubao;
	private RelativeLayout lay_cancel;
	private RelativeLayout lay_replay;
	private View v_replay_line;
	private LinearLayout lay_building;

	public FeedEditePopUpWindow(Context context,
			final UserSimpleBean bean ,final int level,FeedDetailBean.ReplayBean replayBean, final OnClickInterface onClickInterface) {
		super(context);
		this.context = context;
		this.bean = bean;
		view = LayoutInflater.from(context).inflate(
				R.layout.pop_editfeed, null);
		lay_delete = (RelativeLayout) view.findViewById(R.id.lay_delete);
		lay_cancel = (RelativeLayout) view.findViewById(R.id.lay_cancel);
		lay_jubao = (RelativeLayout) view.findViewById(R.id.lay_jubao);

		btn_recommend_1 = (Button) view.findViewById(R.id.btn_recommend_top);
		btn_recommend_2 = (Button) view.findViewById(R.id.btn_recommend_2);
		btn_recommend_3 = (Button) view.findViewById(R.id.btn_recommend_3);
		btn_recommend_5 = (Button) view.findViewById(R.id.btn_recommend_5);
		btn_recommend_7 = (Button) view.findViewById(R.id.btn_recommend_7);
		btn_recommend_9 = (Button) view.findViewById(R.id.btn_recommend_9);
		btn_recommend_cancel = (Button) view
				.findViewById(R.id.btn_cancel_recommend);
		lay_building = (LinearLayout) view.findViewById(R.id.lay_building);
		btn_setLikeBase = (Button) view.findViewById(R.id.btn_setLikeBase);
		lay_replay = (RelativeLayout) view.findViewById(R.id.lay_replay);
		v_replay_line = view.findViewById(R.id.v_replay_line);
		
		// Role "2" with no reply bean shows the lay_building group; otherwise the reply row and
		// its divider are shown. getRole() must not return null, since equals is called on it.
		if (UserInfoInstance.getInstance(App.app).getRole().equals("2") && replayBean == null) {
			lay_building.setVisibility(View.VISIBLE);
			lay_replay.setVisibility(View.GONE);
			v_replay_line.setVisibility(View.GONE);
		} else {
			lay_building.setVisibility(View.GONE);
			lay_replay.setVisibility(View.VISIBLE);
			v_replay_line.setVisibility(View.VISIBLE);
		}
		
		// Any nonzero level shows the cancel-recommend button; level 0 hides it.
		if (level != 0) {
			btn_recommend_cancel.setVisibility(View.VISIBLE);
		} else {
			btn_recommend_cancel.setVisibility(View.GONE);
		}
		
		// Level 100 hides lay_building even when the role check above made it visible.
		if (level == 100) {
			lay_building.setVisibility(View.GONE);
		}
		// Every handler forwards the same kind of argument, the clicked View, so that View (for
		// example its id) is the only thing telling the callback which action was picked.
		lay_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onClickInterface.result(v);
			}
		});
		lay_delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onClickInterface.result(v);
			}
		});
		lay_jubao.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onClickInterface.result(v);
			}
		});
		lay_replay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onClickInterface.result(v);
			}
		});
		btn_recommend_1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onClickInterface.result(v);
			}
		});

		btn_recommend_2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onClickInterface.result(v);
			}
		});

		btn_recommend_3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onClickInterface.result(v);
			}
		});

		btn_recommend_5.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onClickInterface.result(v);
			}
		});

		btn_recommend_7.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onClickInterface.result(v);
			}
		});

		btn_recommend_9.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onClickInterface.result(v);
			}
		});

		btn_recommend_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onClickInterface.result(v);
			}
		});
		btn_setLikeBase.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onClickInterface.result(v);
			}
		});
		// When the user is neither the author nor role "2", only report is offered: no delete and
		// no reply. Otherwise delete replaces report, and reply shows only when the post is
		// someone else's. bean.id must be non-null. Example: role "2", no reply bean, another
		// user's post. The first pass hid reply and its divider and showed lay_building. Here
		// reply is shown again, but v_replay_line stays hidden because this branch does not touch
		// it.
		if (!bean.id.equals(UserInfoInstance.getInstance(App.app).getId()) && !UserInfoInstance.getInstance(App.app).getRole().equals("2")) {
			lay_delete.setVisibility(View.GONE);
			lay_jubao.setVisibility(View.VISIBLE);
			lay_replay.setVisibility(View.GONE);
			v_replay_line.setVisibility(View.GONE);
		} else {
			lay_delete.setVisibility(View.VISIBLE);
			lay_jubao.setVisibility(View.GONE);
			if (bean.id.equals(UserInfoInstance.getInstance(App.app).getId())) {
				lay_replay.setVisibility(View.GONE);
				v_replay_line.setVisibility(View.GONE);
			} else {
				lay_replay.setVisibility(View.VISIBLE);
			}
		}
		this.setContentView(view);// 设置视图
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);// 设置弹出窗体的宽
		this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);// 设置弹出窗体的高
		this.setFocusable(true);// 设置弹出窗体可点击
		this.setAnimationStyle(android.R.style.Animation_Dialog);
		ColorDrawable dw = new ColorDrawable(0xb0000000);// 设置半透明背景
		this.setBackgroundDrawable(dw);
		// On ACTION_UP, a y above pop_view's top dismisses the popup; every event is consumed by
		// returning true.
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
