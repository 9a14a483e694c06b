/*
 * Row view for a recipe comment: onFinishInflate looks up the child views once, and refresh(bean)
 * fills them. It loads the dish image through GlideUtil, sets the commenter's photo and nickname
 * when bean.cu is present, and shows the score both as text and as stars.
 */
package com.ixtanix.together.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtanix.together.R;
import com.ixtanix.together.bean.RecipeCommentDetailBean;
import com.ixtanix.together.util.glide.GlideUtil;

public class CommentWidget extends LinearLayout {

    private ImageView dishImg;
    private TextView describe;
    private UserPhotoWidget userPhoto;
    private TextView userNick;
    private StarWidget starWidget;
    private TextView score;
    private ImageView level;

    public CommentWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CommentWidget(Context context) {
        super(context);
    }

    public CommentWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        dishImg = (ImageView) findViewById(R.id.img);
        userPhoto = (UserPhotoWidget) findViewById(R.id.user_photo);
        userNick = (TextView) findViewById(R.id.user_nick);
        starWidget = (StarWidget) findViewById(R.id.star);
        score = (TextView) findViewById(R.id.score);
        describe = (TextView) findViewById(R.id.descripe);

    }

    public void refresh(RecipeCommentDetailBean bean) {

        GlideUtil.loadImageView(getContext(), bean.iu, dishImg);

        // Without a commenter, the photo and nickname views are left untouched.
        if (bean.cu != null) {
            userPhoto.refershView(bean.cu.p, bean.cu.lev, bean.cu.iv);
            userNick.setText(bean.cu.n);
        }
        // The score is turned into a string by concatenation for the text view and passed
        // unchanged to the star widget.
        score.setText(bean.sc + "");
        starWidget.setScore(bean.sc);
        describe.setText(bean.cc);

    }

}
