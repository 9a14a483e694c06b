/*
 * Full-screen translucent popup telling the user about a mission event and linking to mission
 * screens. The constructor stores the bean and mode, inflates the layout and calls initView.
 * initView fills the text by mode, loads the icon, wires the button and configures the window.
 * Mode 1 leads to the list of all missions and any other mode to the detail screen for this
 * mission; both close the popup afterwards. Taps released above or below the panel also close it.
 */
package com.ixtanix.together.dialog;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixtanix.together.App;
import com.ixtanix.together.R;
import com.ixtanix.together.bean.MissionBean;
import com.ixtanix.together.new_ui.MissionAllActivity;
import com.ixtanix.together.new_ui.MissionDetailActivity;
import com.ixtanix.together.util.StringUtils;
import com.ixtanix.together.util.glide.GlideUtil;
import com.ixtanix.together.widget.roundedimageview.RoundedImageView;

/**
 * 任务提示 PopUpWindow
 */
public class MissionPopUpWindow extends PopupWindow {
	private Context context;
	private View view;
	private TextView tv_content;
	private Button btn_ok;
	private RoundedImageView roundedImageView;
	private MissionBean missionBean;
	private int mode; // 0 开启任务，1 今日任务已完成，其他 完成任务获得奖励
	public MissionPopUpWindow(Context context, MissionBean missionBean , int mode) {
		super(context);
		this.missionBean = missionBean;
		this.context = context;
		this.mode = mode;
		view = LayoutInflater.from(context).inflate(R.layout.pop_mission, null);
		initView();
	}

	/**
	 * Requires view to be inflated already and missionBean to be non-null: the icon is read in
	 * every mode, not only in the modes whose text uses the bean.
	 */
	private void initView() {
		roundedImageView = (RoundedImageView) view.findViewById(R.id.img_mission_photo);
		tv_content = (TextView) view.findViewById(R.id.tv_content);
		btn_ok = (Button) view.findViewById(R.id.btn_ok);
		
		if (mode == 0) {
			tv_content.setText("哇，你开启了任务大门哦，更多精彩任务等你来做~");
			btn_ok.setText("查看任务");
		} else if (mode == 1) {
			tv_content.setText("今日" + missionBean.day_limit + "次" + missionBean.type + "任务已完成！");
			btn_ok.setText("查看其他任务");
		} else {
			tv_content.setText("完成" + missionBean.condition + "，获得" + missionBean.title);
		}
		
		
		// With no icon, the image view keeps whatever the layout gives it.
		if (!StringUtils.isEmpty(missionBean.icon)) {
			GlideUtil.loadImageViewR(App.app, missionBean.icon, roundedImageView);
		}
		
		
		btn_ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Mode 0 and the reward modes both open MissionDetailActivity with the bean under
				// the key "mission"; only mode 1 opens the full list.
				if (mode == 1) {
					context.startActivity(new Intent(context, MissionAllActivity.class));
				} else {
					context.startActivity(new Intent(context, MissionDetailActivity.class).putExtra("mission", missionBean));
				}
				dismiss();
			}
		});
		this.setContentView(view);// 设置视图
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);// 设置弹出窗体的宽
		this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);// 设置弹出窗体的高
		this.setFocusable(true);// 设置弹出窗体可点击
		this.setAnimationStyle(android.R.style.Animation_Dialog);
		ColorDrawable dw = new ColorDrawable(0xb0000000);// 设置半透明背景
		this.setBackgroundDrawable(dw);
		view.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int height = view.findViewById(R.id.pop_view).getTop();
				int height2 = view.findViewById(R.id.pop_view).getBottom();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					// Closes when the release lies outside the panel's vertical span. With top 400
					// and bottom 900, y 350 or 950 dismisses and y 600 does not. Horizontal
					// position is not checked.
					if (y < height || height2 < y) {
						dismiss();
					}
				}
				return true;
			}
		});
	}

}
