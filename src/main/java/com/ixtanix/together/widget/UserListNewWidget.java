/*
 * Binds one user entry into a row inflated from XML. onFinishInflate looks up the child views by
 * id and wires the follow button. Then one of three refresh methods copies fields into those
 * views, taking a UserListsBean.UserListBean, a bare UserSimpleBean or a UserFSBean.UserFBean. All
 * three follow the same path: avatar through GlideUtil or a fallback, nickname, a badge chosen by
 * iv, a follower-count line, the m text and a follow label chosen by f. The views must be inflated
 * before any refresh call, and taps on the follow button reach the listener that
 * setOnCommentListener stored last.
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
import com.ixtanix.together.bean.UserFSBean;
import com.ixtanix.together.bean.UserListsBean;
import com.ixtanix.together.bean.UserSimpleBean;
import com.ixtanix.together.util.glide.GlideUtil;
import com.ixtanix.together.widget.roundedimageview.RoundedImageView;

/**
 * Each refresh sets or clears every view it touches, so one instance can be rebound to another
 * user without earlier content staying in those views.
 */
public class UserListNewWidget extends RelativeLayout {

    private RoundedImageView userPhoto;
    private TextView userNick;
    private ImageView leveIcon;
    private TextView leveTitle;
    private TextView cityAndFollows;
    private TextView manifesto;
    private TextView follow_button;

    /**
     * Fallback avatar drawable, set in onFinishInflate and null until inflation finishes.
     */
    private Drawable defaultUserPhoto;
    private ImageView recommend;

    public UserListNewWidget(Context context) {
        super(context);
    }

    public UserListNewWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UserListNewWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Loaded once per inflate, so every avatar request can pass the same drawable instead of
        // resolving the resource each time.
        defaultUserPhoto = getResources().getDrawable(R.drawable.defalut_user_photo);

        // Usable width is the device width less 48dp converted to pixels, split into six; for
        // example, a 1080px screen where dip2px gives 144 yields (1080 - 144) / 6 = 156.
        int width = Device.getInstance(App.app).getDeviceWidth() - Device.dip2px(App.app, 48);
        imageWidth = width / 6;

        userPhoto = (RoundedImageView) findViewById(R.id.user_photo);
        userNick = (TextView) findViewById(R.id.user_nick);
        leveIcon = (ImageView) findViewById(R.id.level_icon);
        leveTitle = (TextView) findViewById(R.id.level_title);
        cityAndFollows = (TextView) findViewById(R.id.city_follow);
        follow_button = (TextView) findViewById(R.id.follow_button);
        manifesto = (TextView) findViewById(R.id.manifesto);
        recommend = (ImageView)findViewById(R.id.recommend);

        follow_button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap passes the tapped view and an empty string to the listener from
                // setOnCommentListener, so the host decides what the tap does; the listener has to
                // be set before the first tap.
                onCommentListener.comment(view, "");
            }
        });
    }

    /**
     * Callback for follow-button taps; the widget supplies the tapped view and, in the code here,
     * an empty string.
     */
    public interface onCommentListener {
        void comment(View view, String str);
    }

    private onCommentListener onCommentListener;

    public void setOnCommentListener(onCommentListener onCommentListener) {
        this.onCommentListener = onCommentListener;
    }

    /**
     * When u is null nothing is written, so the views keep what the previous call put there;
     * otherwise every step reads from u except the follow label, which reads f on the list item
     * itself.
     */
    public void refresh(UserListsBean.UserListBean item) {
        if (item.u != null) {
            final UserSimpleBean user = item.u;
            // An empty or null p falls back to the bundled default avatar resource, so a row
            // rebound from a user with a photo does not keep the old image.
            if (!TextUtils.isEmpty(user.p)) {
                GlideUtil.loadImageView(getContext(), user.p, userPhoto,defaultUserPhoto);
            } else {
                userPhoto.setImageResource(R.drawable.defalut_user_photo);
            }
            userNick.setText(user.n);


            // Badge precedence: an iv of 1 wins over lv, a non-empty lv is fetched as an image,
            // and with neither the icon is cleared rather than left from an earlier bind.
            if (user.iv == 1) {
                leveIcon.setImageResource(R.mipmap.icon_vip);
            } else if (!TextUtils.isEmpty(user.lv)) {
                GlideUtil.loadImageView(getContext(), user.lv, leveIcon);
            } else {
                leveIcon.setImageDrawable(null);
            }
            leveTitle.setText(user.l);
            if (user.iv == 1) {
                recommend.setImageResource(R.mipmap.icon_vip);
            } else if (!TextUtils.isEmpty("" + user.lev)) {
                // lev is used directly as an index into the 12-entry lvR, so 0 shows hz1 and 11
                // shows hz12.
                recommend.setImageResource(lvR[user.lev]);
            }

            StringBuilder cityfollow = new StringBuilder();

                // Only the follower count feeds this line: with fs of 25 the text is 粉丝数:25, and
                // with fs of 0 or less nothing is appended and the view is hidden below.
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
            // GONE rather than INVISIBLE, so an empty m takes no layout space in the row.
            if (TextUtils.isEmpty(user.m)) {
                manifesto.setVisibility(View.GONE);
            } else {
                manifesto.setVisibility(View.VISIBLE);
            }

            // An f of 0 labels the button +关注; any other value, negatives included, shows 已关注.
            if (item.f == 0) {
                follow_button.setText("+关注");
            } else {
                follow_button.setText("已关注");
            }
        }
    }

    /**
     * One sixth of the usable screen width, set in onFinishInflate; it stays 0 before that.
     */
    private int imageWidth = 0;

    /**
     * Same binding as refresh but fed a UserSimpleBean directly, so f is read from that bean; a
     * null argument leaves every view unchanged.
     */
    public void refresh2(UserSimpleBean item) {
        if (item != null) {
            final UserSimpleBean user = item;
            if (!TextUtils.isEmpty(user.p)) {
                GlideUtil.loadImageView(getContext(), user.p, userPhoto,defaultUserPhoto);
            } else {
                userPhoto.setImageResource(R.drawable.defalut_user_photo);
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

            if (user.iv == 1) {
                recommend.setImageResource(R.mipmap.icon_vip);
            } else if (!TextUtils.isEmpty("" + user.lev)) {
                recommend.setImageResource(lvR[user.lev]);
            }

            StringBuilder cityfollow = new StringBuilder();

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

            if (item.f == 0) {
                follow_button.setText("+关注");
            } else {
                follow_button.setText("已关注");
            }
        }
    }

    // Level badge images, indexed by the user's level
    private int[] lvR = new int[]{R.mipmap.hz1, R.mipmap.hz2, R.mipmap.hz3, R.mipmap.hz4, R.mipmap.hz5, R.mipmap.hz6, R.mipmap.hz7, R.mipmap.hz8, R.mipmap.hz9,
            R.mipmap.hz10, R.mipmap.hz11, R.mipmap.hz12};

    /**
     * Binding for a UserFSBean.UserFBean. Unlike refresh, an empty p clears the avatar to no
     * drawable instead of showing the default resource.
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
            // The manifesto is shown whether or not m is empty, and the follower line starts
            // hidden until the check at the end decides.
            manifesto.setVisibility(View.VISIBLE);
            cityAndFollows.setVisibility(View.GONE);

            if (user.iv == 1) {
                leveIcon.setImageResource(R.mipmap.icon_vip);
            } else if (!TextUtils.isEmpty(user.lv)) {
                GlideUtil.loadImageView(getContext(), user.lv, leveIcon);
            } else {
                leveIcon.setImageDrawable(null);
            }
            manifesto.setText(user.m);

            StringBuilder cityfollow = new StringBuilder();
            if (user.fs > 0) {
                cityfollow.append("粉丝数:" + user.fs);
            }
            if (item.f == 0) {
                follow_button.setText("+关注");
            } else {
                follow_button.setText("已关注");
            }

            // Overrides the earlier GONE only when fs is positive, which makes the follower line
            // visible again.
            if (!TextUtils.isEmpty(cityfollow)) {
                cityAndFollows.setVisibility(View.VISIBLE);
                cityAndFollows.setText(cityfollow);
            } else {
                cityAndFollows.setVisibility(View.GONE);
            }
        }
    }

}
