/*
 * Binds one UserSimpleBean into a user list row: avatar, nickname, level icon and title, a badge,
 * fan count and manifesto. Taps on the follow button and on the avatar both go to the single
 * onCommentListener, with an empty id for follow and the user's id for the avatar. The follow
 * handler is attached in onFinishInflate, so the listener must be set before the first tap,
 * because both handlers call it without checking for null.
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
import com.ixtanix.together.bean.UserSimpleBean;
import com.ixtanix.together.util.glide.GlideUtil;
import com.ixtanix.together.widget.roundedimageview.RoundedImageView;

public class GroupUserListWidget extends RelativeLayout {
    private TextView userNick;
    private RoundedImageView userPhoto;
    private ImageView leveIcon;
    private TextView leveTitle;
    private TextView cityAndFollows;
    private TextView follow_button;
    private TextView manifesto;
    private Drawable defaultUserPhoto;
    private ImageView recommend;
    /**
     * Twelve badge images indexed by lev, so lev must lie in 0..11 when the user is not VIP.
     */
    private int[] lvR = new int[]{R.mipmap.hz1, R.mipmap.hz2, R.mipmap.hz3, R.mipmap.hz4, R.mipmap.hz5, R.mipmap.hz6, R.mipmap.hz7,
            R.mipmap.hz8, R.mipmap.hz9, R.mipmap.hz10, R.mipmap.hz11, R.mipmap.hz12};
    public GroupUserListWidget(Context context) {
        super(context);
    }

    public GroupUserListWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GroupUserListWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private int imageWidth;
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        defaultUserPhoto = getResources().getDrawable(R.drawable.defalut_user_photo);
        // For example, a device 1080px wide at density 3 gives 48dp = 144px, so imageWidth = (1080
        // - 144) / 6 = 156.
        imageWidth = (Device.getInstance(App.app).getDeviceWidth() - Device.dip2px(App.app, 48)) / 6;

        userPhoto = (RoundedImageView) findViewById(R.id.user_photo);
        userNick = (TextView) findViewById(R.id.user_nick);
        leveIcon = (ImageView) findViewById(R.id.level_icon);
        leveTitle = (TextView) findViewById(R.id.level_title);
        cityAndFollows = (TextView) findViewById(R.id.city_follow);
        follow_button=(TextView)findViewById(R.id.follow_button);
        manifesto = (TextView) findViewById(R.id.manifesto);
        recommend=(ImageView) findViewById(R.id.recommend);
        follow_button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                    onCommentListener.comment(v,"");
            }
        });
    }

    private onCommentListener onCommentListener;
    public void setOnCommentListener(onCommentListener onCommentListener) {
        this.onCommentListener = onCommentListener;
    }


    public void refresh(final UserSimpleBean userSimpleBean) {
        // A null bean changes nothing, leaving the previous row's content on screen.
        if (userSimpleBean != null) {
            if (!TextUtils.isEmpty(userSimpleBean.p)) {
                GlideUtil.loadImageView(getContext(), userSimpleBean.p, userPhoto, defaultUserPhoto);
            } else {
                userPhoto.setImageResource(R.drawable.defalut_user_photo);
            }
            userPhoto.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onCommentListener.comment(v,userSimpleBean.id);
                }
            });
            userNick.setText(userSimpleBean.n);
            // The VIP flag takes precedence over a level icon URL; with neither, the icon is
            // cleared.
            if (userSimpleBean.iv == 1) {
                leveIcon.setImageResource(R.mipmap.icon_vip);
            } else if (!TextUtils.isEmpty(userSimpleBean.lv)) {
                GlideUtil.loadImageView(getContext(), userSimpleBean.lv, leveIcon);
            } else {
                leveIcon.setImageDrawable(null);
            }
            leveTitle.setText(userSimpleBean.l);

            if (userSimpleBean.iv == 1) {
                recommend.setImageResource(R.mipmap.icon_vip);
            }else {
                // levelNum comes from concatenating lev, so the emptiness check passes and lev
                // indexes lvR directly.
                String levelNum=userSimpleBean.lev+"";

                if(!TextUtils.isEmpty(levelNum)) {
                    recommend.setImageResource(lvR[userSimpleBean.lev]);
                }

            }

            StringBuilder sb = new StringBuilder();

            // The fan count line appears only for a positive count; at zero, sb stays empty and
            // the line is hidden.
            if (userSimpleBean.fs > 0) {
                sb.append("粉丝数:" + userSimpleBean.fs);
            }
            if (!TextUtils.isEmpty(sb)) {
                cityAndFollows.setVisibility(View.VISIBLE);
                cityAndFollows.setText(sb);
            } else {
                cityAndFollows.setVisibility(View.GONE);
            }

            // The text is set before the visibility check, so an empty manifesto is both blank and
            // hidden.
            manifesto.setText(userSimpleBean.m);
            if (TextUtils.isEmpty(userSimpleBean.m)) {
                manifesto.setVisibility(View.GONE);
            } else {
                manifesto.setVisibility(View.VISIBLE);
            }
        }
    }

/**
 * Gets the tapped view and an id: the user's id for the avatar, or an empty string for the follow
 * button.
 */
public interface onCommentListener {
    public void comment(View v, String id);
}
}
