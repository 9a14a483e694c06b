/*
 * Shows one row of a follower list. onFinishInflate finds the nickname and photo views and loads a
 * default photo, and refresh fills them from the user held in a UserFSBean.UserFBean.
 */
package com.ixtanix.together.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtanix.together.R;
import com.ixtanix.together.bean.UserFSBean;
import com.ixtanix.together.bean.UserSimpleBean;
import com.ixtanix.together.util.glide.GlideUtil;

public class FansListWidget extends LinearLayout {

    private TextView userNick;
    private ImageView imgPhoto;
    private Drawable defaultUserPhoto;

    public FansListWidget(Context context) {
        super(context);
    }

    public FansListWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FansListWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        defaultUserPhoto = getResources().getDrawable(R.drawable.defalut_user_photo);
        userNick = (TextView) findViewById(R.id.user_nick);
        imgPhoto = (ImageView) findViewById(R.id.user_photo);

    }

    public void refresh(UserFSBean.UserFBean followsBean) {
        // With a null u nothing is updated, so a reused row keeps the previous user's name and
        // photo.
        if (null != followsBean.u) {
            UserSimpleBean user = followsBean.u;
            // An empty or null p shows the default photo directly; otherwise the default drawable
            // is passed to GlideUtil along with p.
            if (!TextUtils.isEmpty(user.p)) {
                GlideUtil.loadImageView(getContext(), user.p, imgPhoto, defaultUserPhoto);
            } else {
                imgPhoto.setImageDrawable(defaultUserPhoto);
            }
            userNick.setText(user.n);
        }

    }

}
