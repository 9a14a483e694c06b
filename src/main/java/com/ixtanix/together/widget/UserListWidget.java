/*
 * Binds a user entry plus a strip of thumbnail images into a LinearLayout row. onFinishInflate
 * resolves the child views and computes the thumbnail size, and refresh or refresh1 then fill them
 * from a UserListsBean.UserListBean or a UserFSBean.UserFBean. Both methods run the same steps:
 * avatar, nickname, badge, level title, a recommend marker driven by re, a combined location and
 * follower line, the m text and the image strip. The strip keeps its ImageView children between
 * calls, reusing and hiding them, and this class only ever adds children to it, never removes
 * them.
 */
package com.ixtanix.together.widget;

import android.content.Context;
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
import com.ixtanix.together.bean.UserFSBean;
import com.ixtanix.together.bean.UserListsBean;
import com.ixtanix.together.bean.UserSimpleBean;
import com.ixtanix.together.util.glide.GlideUtil;
import com.ixtanix.together.widget.roundedimageview.RoundedImageView;

public class UserListWidget extends LinearLayout {

    private RoundedImageView userPhoto;
    private TextView userNick;
    private ImageView leveIcon;
    private TextView leveTitle;
    private TextView cityAndFollows;
    private TextView manifesto;
    private LinearLayout imgContainer;
    private Drawable defaultUserPhoto;
    private View recommend;

    public UserListWidget(Context context) {
        super(context);
    }

    public UserListWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UserListWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // A single drawable is loaded up front and passed along with every avatar request made by
        // both refresh methods.
        defaultUserPhoto = getResources().getDrawable(R.drawable.defalut_user_photo);

        // Thumbnail side is a sixth of the device width minus 48dp: with a 1080px screen and
        // dip2px returning 144, each square is (1080 - 144) / 6 = 156px; the value is fixed at
        // inflate time.
        int width = Device.getInstance(App.app).getDeviceWidth() - Device.dip2px(App.app, 48);
        imageWidth = width / 6;

        userPhoto = (RoundedImageView) findViewById(R.id.user_photo);
        userNick = (TextView) findViewById(R.id.user_nick);
        leveIcon = (ImageView) findViewById(R.id.level_icon);
        leveTitle = (TextView) findViewById(R.id.level_title);
        cityAndFollows = (TextView) findViewById(R.id.city_follow);
        manifesto = (TextView) findViewById(R.id.manifesto);
        // img_container must hold only ImageView children, because both refresh methods cast each
        // existing child to ImageView.
        imgContainer = (LinearLayout) findViewById(R.id.img_container);
        recommend = findViewById(R.id.recommend);
    }

    /**
     * When u is null no view is touched. imgs is read with isEmpty, so it must be non-null
     * whenever u is set.
     */
    public void refresh(UserListsBean.UserListBean item) {
        if (item.u != null) {
            final UserSimpleBean user = item.u;
            if (!TextUtils.isEmpty(user.p)) {
                GlideUtil.loadImageView(getContext(), user.p, userPhoto,defaultUserPhoto);
            } else {
                // An empty p clears the avatar to no drawable here rather than showing the default
                // image.
                userPhoto.setImageDrawable(null);
            }
            userNick.setText(user.n);


            // An iv of 1 takes precedence over lv; with neither set the icon is cleared so a
            // rebound row shows no old badge.
            if (user.iv == 1) {
                leveIcon.setImageResource(R.mipmap.icon_vip);
            } else if (!TextUtils.isEmpty(user.lv)) {
                GlideUtil.loadImageView(getContext(), user.lv, leveIcon);
            } else {
                leveIcon.setImageDrawable(null);
            }
            leveTitle.setText(user.l);

            // Only re equal to 1 shows the recommend view; every other value collapses it, so a
            // rebound row never keeps a stale marker.
            if (item.re == 1) {
                recommend.setVisibility(View.VISIBLE);
            } else {
                recommend.setVisibility(View.GONE);
            }

            // The line joins up to two parts: with ct Shanghai and fs 12 it reads 所在地:Shanghai |
            // 粉丝数:12, with only fs 12 it is 粉丝数:12, and with no ct and fs of 0 it stays empty and
            // the view is hidden.
            StringBuilder cityfollow = new StringBuilder();
            if (!TextUtils.isEmpty(user.ct)) {
                cityfollow.append("所在地:" + user.ct);
            }
            // The separator is appended only when both parts are present, so a single part never
            // carries a dangling bar.
            if (!TextUtils.isEmpty(user.ct) && user.fs > 0) {
                cityfollow.append(" | ");
            }
            if (user.fs > 0) {
                cityfollow.append("粉丝数:" + user.fs);
            }

            if (!TextUtils.isEmpty(cityfollow)) {
                cityAndFollows.setVisibility(View.VISIBLE);
                cityAndFollows.setText(cityfollow);
            } else {
                cityAndFollows.setVisibility(View.GONE);
            }


            manifesto.setText(user.m);
            if (TextUtils.isEmpty(user.m)) {
                manifesto.setVisibility(View.GONE);
            } else {
                manifesto.setVisibility(View.VISIBLE);
            }

            // An empty list hides the whole container but keeps its children for a later call to
            // reuse.
            if (item.imgs.isEmpty()) {
                imgContainer.setVisibility(View.GONE);
            } else {
                imgContainer.setVisibility(View.VISIBLE);
                // childCount is read before any addView, so it counts only views left by earlier
                // calls, and the hiding loop below depends on that.
                int childCount = imgContainer.getChildCount();
                int count = item.imgs.size();
                // Reuse existing image views, create new ones as needed
                for (int i = 0; i < count; i++) {
                    ImageView imageView;
                    if (i < childCount) {
                        imageView = (ImageView) imgContainer.getChildAt(i);
                        imageView.setVisibility(View.VISIBLE);
                    } else {
                        // Views are created only past the existing children: with 2 children and 4
                        // images, indexes 2 and 3 are built here as imageWidth squares with 2dp
                        // side margins and appended, so child i lines up with imgs position i.
                        imageView = new ImageView(App.app);
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(imageWidth, imageWidth);
                        layoutParams.leftMargin = Device.dip2px(App.app, 2);
                        layoutParams.rightMargin = Device.dip2px(App.app, 2);

                        imageView.setLayoutParams(layoutParams);
                        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        imgContainer.addView(imageView);
                    }

                    // Reused and new views are both loaded, so a reused view's earlier image is
                    // replaced by the one at position i.
                    GlideUtil.loadImageView(getContext(), item.imgs.get(i), imageView);
                }

                // Hide leftover image views
                for (int i = childCount - 1; i >= count; i--) {
                    imgContainer.getChildAt(i).setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Side length for new thumbnails, set in onFinishInflate; views created before that would be
     * sized 0.
     */
    private int imageWidth = 0;

    /**
     * Same steps as refresh for a UserFSBean.UserFBean, which carries its own u, re and imgs, so
     * the same non-null imgs requirement applies.
     */
    public void refresh1(UserFSBean.UserFBean item) {
        if (item.u != null) {
            final UserSimpleBean user = item.u;
            if (!TextUtils.isEmpty(user.p)) {
                GlideUtil.loadImageView(getContext(), user.p, userPhoto,defaultUserPhoto);
            } else {
                userPhoto.setImageDrawable(null);
            }
            userNick.setText(user.n);


            if (user.iv == 1) {
                leveIcon.setImageResource(R.mipmap.icon_vip);
            } else if (!TextUtils.isEmpty(user.lv)) {
                GlideUtil.loadImageView(getContext(), user.lv, leveIcon);
            } else {
                leveIcon.setImageDrawable(null);
            }
            leveTitle.setText(user.l);

            if (item.re == 1) {
                recommend.setVisibility(View.VISIBLE);
            } else {
                recommend.setVisibility(View.GONE);
            }

            StringBuilder cityfollow = new StringBuilder();
            if (!TextUtils.isEmpty(user.ct)) {
                cityfollow.append("所在地:" + user.ct);
            }
            if (!TextUtils.isEmpty(user.ct) && user.fs > 0) {
                cityfollow.append(" | ");
            }
            if (user.fs > 0) {
                cityfollow.append("粉丝数:" + user.fs);
            }

            if (!TextUtils.isEmpty(cityfollow)) {
                cityAndFollows.setVisibility(View.VISIBLE);
                cityAndFollows.setText(cityfollow);
            } else {
                cityAndFollows.setVisibility(View.GONE);
            }


            manifesto.setText(user.m);
            if (TextUtils.isEmpty(user.m)) {
                manifesto.setVisibility(View.GONE);
            } else {
                manifesto.setVisibility(View.VISIBLE);
            }

            // Same reuse scheme as in refresh: hide on empty, otherwise reuse, append and hide
            // leftovers against the children from earlier calls.
            if (item.imgs.isEmpty()) {
                imgContainer.setVisibility(View.GONE);
            } else {
                imgContainer.setVisibility(View.VISIBLE);
                int childCount = imgContainer.getChildCount();
                int count = item.imgs.size();
                // Reuse existing image views, create new ones as needed
                for (int i = 0; i < count; i++) {
                    ImageView imageView;
                    if (i < childCount) {
                        imageView = (ImageView) imgContainer.getChildAt(i);
                        imageView.setVisibility(View.VISIBLE);
                    } else {
                        imageView = new ImageView(App.app);
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(imageWidth, imageWidth);
                        layoutParams.leftMargin = Device.dip2px(App.app, 2);
                        layoutParams.rightMargin = Device.dip2px(App.app, 2);

                        imageView.setLayoutParams(layoutParams);
                        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        imgContainer.addView(imageView);
                    }

                    GlideUtil.loadImageView(getContext(), item.imgs.get(i), imageView);
                }

                // Hide leftover image views
                for (int i = childCount - 1; i >= count; i--) {
                    imgContainer.getChildAt(i).setVisibility(View.GONE);
                }
            }
        }
    }

}
