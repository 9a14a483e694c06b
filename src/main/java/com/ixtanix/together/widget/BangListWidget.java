/*
 * Fills a list row for a group record: logo, name, member count and description, plus a follow
 * button that reports clicks through onCommentListener. onFinishInflate caches the child views and
 * wires the button once. refresh then rebinds them for each record and ignores a null bean. A line
 * with nothing to show is hidden rather than left blank.
 */
package com.ixtanix.together.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtanix.core.util.Device;
import com.ixtanix.together.App;
import com.ixtanix.together.R;
import com.ixtanix.together.bean.GangBean;
import com.ixtanix.together.util.glide.GlideUtil;
import com.ixtanix.together.widget.roundedimageview.RoundedImageView;

public class BangListWidget extends RelativeLayout {

    private RoundedImageView userPhoto;
    private TextView userNick;
    private ImageView leveIcon;
    private TextView leveTitle;
    private TextView cityAndFollows;
    private TextView follow_button;
    private TextView manifesto;
    private ImageView recommend;

    private Drawable defaultUserPhoto;

    private int levelIcons[]={
            R.mipmap.hz1,
            R.mipmap.hz2,
            R.mipmap.hz3,
            R.mipmap.hz4,
            R.mipmap.hz5,
            R.mipmap.hz6,
            R.mipmap.hz7,
            R.mipmap.hz8,
            R.mipmap.hz9,
            R.mipmap.hz10,
            R.mipmap.hz11,
            R.mipmap.hz12
    };
    /**
     * Set in onFinishInflate to a sixth of the device width after subtracting 4 * 12 dip.
     */
    private int imageWidth = 0;

	/** 关注按钮点击事件监听接口 */
    public interface onCommentListener {
		/**
		 * 点击事件
		 * 
		 * @param v
		 *            被点击的View
		 * @param image
		 *            附带的字符串
		 */
        void comment(View v, String image);
    }

    private onCommentListener onCommentListener;

    public BangListWidget(Context context) {
        super(context);
    }

    public BangListWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BangListWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        defaultUserPhoto = getResources().getDrawable(R.drawable.defalut_user_photo);

        // For example, on a 1080 px wide screen where dip2px returns 144, each of the six slots is
        // (1080 - 144) / 6 = 156 px.
        imageWidth = (Device.getInstance(App.app).getDeviceWidth() - Device.dip2px(App.app, 4 * 12)) / 6;

        userPhoto = (RoundedImageView) findViewById(R.id.user_photo);
        userNick = (TextView) findViewById(R.id.user_nick);
        leveIcon = (ImageView) findViewById(R.id.level_icon);
        leveTitle = (TextView) findViewById(R.id.level_title);
        cityAndFollows = (TextView) findViewById(R.id.city_follow);
        follow_button = (TextView) findViewById(R.id.follow_button);
        manifesto = (TextView) findViewById(R.id.manifesto);
        recommend = (ImageView) findViewById(R.id.recommend);

        follow_button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Always passes an empty string. setOnCommentListener must have run before the
                // first click, because the field starts out null.
                onCommentListener.comment(v,"");
            }
        });
    }

    public void setOnCommentListener(onCommentListener onCommentListener2) {
        onCommentListener = onCommentListener2;
    }

    public void refresh(GangBean bean) {
        if (bean != null) {
            // An empty logo sets the default photo resource directly instead of loading through
            // GlideUtil.
            if (!TextUtils.isEmpty(bean.logo)) {
                GlideUtil.loadImageView(getContext(), bean.logo, userPhoto, defaultUserPhoto);
            } else {
                userPhoto.setImageResource(R.drawable.defalut_user_photo);
            }
            userNick.setText(bean.name);

            StringBuilder builder = new StringBuilder();
            // Only a positive member count produces text; 12 gives "成员:12". A count of 0 or less
            // leaves the builder empty, which hides the line.
            if (bean.members > 0) {
                builder.append("成员:"+bean.members);
            }
            if (!TextUtils.isEmpty(builder)) {
                cityAndFollows.setVisibility(VISIBLE);
                cityAndFollows.setText(builder);
            } else {
                cityAndFollows.setVisibility(GONE);
            }
            manifesto.setText(bean.desc);
            // The text is set first, but a description that is empty or the literal string "null"
            // hides the view.
            if(TextUtils.isEmpty(bean.desc)||bean.desc.equals("null")) {
                manifesto.setVisibility(GONE);
            }else{
                manifesto.setVisibility(VISIBLE);
            }
        }
    }

}
