/*
 * Shows one past issue of a chosen item in a history list and opens ChosenActivity for it when the
 * row is tapped. onFinishInflate caches the views and installs the click handler. refreshView
 * stores the activity and bean that the handler uses, so it must run before the row can be
 * clicked.
 */
package com.ixtanix.together.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtanix.together.App;
import com.ixtanix.together.R;
import com.ixtanix.together.bean.ChosenBean;
import com.ixtanix.together.new_ui.ChosenActivity;
import com.ixtanix.together.util.StringUtils;
import com.ixtanix.together.util.glide.GlideUtil;

public class ChosenHistoryWidget extends RelativeLayout {
    private TextView tv_time, tv_title, tv_user;
    private ChosenBean bean;
    private Activity activity;
    private ImageView img;

    public ChosenHistoryWidget(Context context) {
        super(context);
    }

    public ChosenHistoryWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChosenHistoryWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_user = (TextView) findViewById(R.id.tv_user);
        img = (ImageView) findViewById(R.id.img);

        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bean goes in as the "chosen" extra, so ChosenBean has to be one of the types
                // putExtra accepts, such as Serializable or Parcelable.
                activity.startActivity(new Intent(activity, ChosenActivity.class).putExtra("chosen", bean));
            }
        });
    }

    public void refreshView(Activity act, ChosenBean bean) {
        this.bean = bean;
        activity = act;
        tv_time.setText("" + bean.start_time);
        tv_user.setText(bean.subContent);
        // For no 12 the title reads "第12期 | " followed by the content.
        tv_title.setText("第" + bean.no + "期 | " + bean.content);
        // small_cover is preferred; cover is used only when small_cover is empty. default_img is
        // passed with either load.
        if (StringUtils.isEmpty(bean.small_cover)) {
            GlideUtil.loadImageView(App.app, bean.cover, img, R.mipmap.default_img);
        } else {
            GlideUtil.loadImageView(App.app, bean.small_cover, img, R.mipmap.default_img);
        }
    }
}
