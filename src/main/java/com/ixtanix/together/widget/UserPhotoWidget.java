/*
 * Shows a user's avatar with a badge over it. onFinishInflate resolves the two child views and
 * loads the fallback avatar, and refershView then fills them. The bean form of refershView
 * forwards p, lev and iv to the form that takes a URL, level and iv directly.
 */
package com.ixtanix.together.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixtanix.together.R;
import com.ixtanix.together.bean.UserSimpleBean;
import com.ixtanix.together.util.glide.GlideUtil;
import com.ixtanix.together.widget.roundedimageview.RoundedImageView;

public class UserPhotoWidget extends RelativeLayout {

    private RoundedImageView userPhoto;
    private ImageView levelIcon;


    private Drawable drUsePhoto;

    public UserPhotoWidget(Context context) {
        super(context);
    }

    public UserPhotoWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UserPhotoWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initView();
        // Both initView and this drawable must be in place before refershView, which uses the two
        // views and drUsePhoto.
        drUsePhoto = getResources().getDrawable(R.drawable.defalut_user_photo);
    }

    public void refershView(UserSimpleBean user) {
        // A null user leaves the current avatar and badge as they are.
        if (null != user) {
            refershView(user.p, user.lev,user.iv);
        }
    }

    public void refershView(String pUrl, int level,int iv) {
        // An empty URL sets the fallback drawable directly instead of going through GlideUtil.
        if (TextUtils.isEmpty(pUrl)) {
			userPhoto.setImageDrawable(drUsePhoto);
		} else {
			GlideUtil.loadImageView(getContext(), pUrl, userPhoto,drUsePhoto);
		}

        // iv: -1 hides the badge, 1 shows the VIP badge, otherwise the level badge
        if (iv == -1) {
            levelIcon.setVisibility(View.GONE);
        } else if (iv == 1) {
            levelIcon.setVisibility(View.VISIBLE);
            levelIcon.setImageResource(R.mipmap.icon_vip);
        } else {
            levelIcon.setVisibility(View.VISIBLE);
            // level indexes the 12-entry lvR, so level 0 shows hz1 and level 11 shows hz12.
            levelIcon.setImageResource(lvR[level]);
        }

    }

    /**
     * Static, so one badge table serves every instance; it is read only when iv is neither -1 nor
     * 1.
     */
    public static int[] lvR = new int[]{R.mipmap.hz1, R.mipmap.hz2, R.mipmap.hz3, R.mipmap.hz4, R.mipmap.hz5, R.mipmap.hz6, R.mipmap.hz7, R.mipmap.hz8, R.mipmap.hz9,
            R.mipmap.hz10, R.mipmap.hz11, R.mipmap.hz12};


    private void initView() {
        userPhoto = (RoundedImageView) findViewById(R.id.photo);
        levelIcon = (ImageView) findViewById(R.id.level_icon);
    }

}
