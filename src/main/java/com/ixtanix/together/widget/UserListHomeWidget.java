/*
 * Shows a user row with an avatar, a nickname and a badge, which is the VIP icon, a remote level
 * image or nothing. refresh binds a list entry's user and leaves the view unchanged when that user
 * is null. refresh1 binds a user directly, also shows or hides the manifesto, and makes the whole
 * row open either the user page or the shop page. onFinishInflate must run first to look up the
 * child views.
 */
package com.ixtanix.together.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtanix.core.util.Device;
import com.ixtanix.together.App;
import com.ixtanix.together.R;
import com.ixtanix.together.bean.UserListsBean;
import com.ixtanix.together.bean.UserSimpleBean;
import com.ixtanix.together.ui.ShopActivity;
import com.ixtanix.together.ui.UserActivity;
import com.ixtanix.together.util.StringUtils;
import com.ixtanix.together.util.glide.GlideUtil;
import com.ixtanix.together.widget.roundedimageview.RoundedImageView;

public class UserListHomeWidget extends LinearLayout {

    private RoundedImageView userPhoto;
    private TextView userNick;
    private ImageView leveIcon;
    private int[] lvR = {R.mipmap.hz1, R.mipmap.hz2, R.mipmap.hz3, R.mipmap.hz4, R.mipmap.hz5, R.mipmap.hz6, R.mipmap.hz7, R.mipmap.hz8, R.mipmap.hz9, R.mipmap.hz10, R.mipmap.hz11, R.mipmap.hz12};
    private Drawable defaultUserPhoto;
    private int imageWidth = 0;
    private TextView manifesto;

    public UserListHomeWidget(Context context) {
        super(context);
    }

    public UserListHomeWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UserListHomeWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        defaultUserPhoto = getResources().getDrawable(R.drawable.defalut_user_photo);
        // The device width less 48 dp is split into six. If dip2px gives 144 px at density 3 on a
        // 1080 px screen, the result is (1080 - 144) / 6 = 156.
        imageWidth = (Device.getInstance(App.app).getDeviceWidth() - Device.dip2px(App.app, 52 - 4)) / 6;
        userPhoto = findViewById(R.id.user_photo);
        userNick = findViewById(R.id.user_nick);
        leveIcon = findViewById(R.id.recommend);
        manifesto=findViewById(R.id.manifesto);
    }

    private onCommentListener onCommentListener;

    public void setOnCommentListener(onCommentListener onCommentListener) {
        this.onCommentListener = onCommentListener;
    }

    /**
     * Nothing changes when entry.u is null, so a reused view keeps the previous user's avatar,
     * name and badge.
     */
    public void refresh(UserListsBean.UserListBean entry) {
        if (entry.u != null) {
            final UserSimpleBean userSimpleBean = entry.u;
            if (!TextUtils.isEmpty(userSimpleBean.p)) {
                // An empty avatar URL falls back to the bundled default photo. Otherwise the URL
                // is loaded, with the default drawable passed to the loader.
                GlideUtil.loadImageView(getContext(), userSimpleBean.p, userPhoto, defaultUserPhoto);
            } else {
                userPhoto.setImageResource(R.drawable.defalut_user_photo);
            }
            userNick.setText(userSimpleBean.n);

            // The VIP flag wins over a level image URL. The badge is cleared when neither applies,
            // so a reused view drops its old badge.
            if (userSimpleBean.iv == 1) {
                leveIcon.setImageResource(R.mipmap.icon_vip);
            } else if (!TextUtils.isEmpty(userSimpleBean.lv)) {
                GlideUtil.loadImageView(getContext(), userSimpleBean.lv, leveIcon);
            } else {
                leveIcon.setImageDrawable(null);
            }
        }
    }

    public void refresh1(final Activity activity, final UserSimpleBean userSimpleBean) {

        if (!TextUtils.isEmpty(userSimpleBean.p)) {
            GlideUtil.loadImageView(getContext(), userSimpleBean.p, userPhoto, defaultUserPhoto);
        } else {
            userPhoto.setImageResource(R.drawable.defalut_user_photo);
        }
        userNick.setText(userSimpleBean.n);

        // An empty manifesto hides the view. A non-empty one shows the view and sets the text.
        if(StringUtils.isEmpty(userSimpleBean.m)){
            manifesto.setVisibility(GONE);
        }else{
            manifesto.setVisibility(VISIBLE);
            manifesto.setText(userSimpleBean.m);
        }
        if (userSimpleBean.iv == 1) {
            leveIcon.setImageResource(R.mipmap.icon_vip);
        } else if (!TextUtils.isEmpty(userSimpleBean.lv)) {
            GlideUtil.loadImageView(getContext(), userSimpleBean.lv, leveIcon);
        } else {
            leveIcon.setImageDrawable(null);
        }

        // The listener is replaced on each bind and captures this user. A store value of "0" opens
        // UserActivity; any other value opens ShopActivity. Both receive the user id.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(userSimpleBean.store.equals("0")){
                    activity.startActivity(new Intent(activity, UserActivity.class).putExtra("user_id", userSimpleBean.id));
                }else{
                    activity.startActivity(new Intent(activity, ShopActivity.class).putExtra("user_id", userSimpleBean.id));
                }
            }
        });
    }

    public interface onCommentListener {
        void comment(View v, String str);
    }
}
