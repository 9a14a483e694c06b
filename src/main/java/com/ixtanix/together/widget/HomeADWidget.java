/*
 * A slide-in image advert panel that sits over other views and hides itself when its close button
 * is tapped. After inflation, the close button calls hide() and the image tap calls
 * URLJumpHelper.jump with the activity and jump URL stored by setActivity, so setActivity must run
 * before the image can be tapped usefully. show() and hide() share the animationing flag, which is
 * set when an animation starts and cleared when it ends, and while it is set both calls do
 * nothing. The widget becomes visible before its entry animation and becomes GONE only after its
 * exit animation.
 */
package com.ixtanix.together.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.ixtanix.core.util.Logger;
import com.ixtanix.together.R;
import com.ixtanix.together.util.StringUtils;
import com.ixtanix.together.util.URLJumpHelper;
import com.ixtanix.together.widget.roundedimageview.RoundedImageView;

public class HomeADWidget extends RelativeLayout {
    /**
     * True from an animation's start callback until its end callback, covering both the entry and
     * the exit animation.
     */
    private boolean animationing;
    private RoundedImageView img_pic;
    private ImageButton btn_close;
    private View animationRoot;

    /**
     * Read only by the image click listener, and null until setActivity has run.
     */
    private Activity activityContext;
    private String imgUrl;
    private String jumpUrl;

    public HomeADWidget(Context context)
    {
        super(context);

    }

    public HomeADWidget(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public HomeADWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The child that is animated, so the slide moves the content while the widget itself only
        // switches between VISIBLE and GONE.
        animationRoot = findViewById(R.id.animation_root);

        btn_close = (ImageButton) findViewById(R.id.btn_close_Ad);

        img_pic = (RoundedImageView) findViewById(R.id.img_ad);


        animationRoot = findViewById(R.id.animation_root);

        btn_close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                hide();
            }
        });
        img_pic.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the stored activity and URL together with an empty string as the third
                // argument.
                URLJumpHelper.jump(activityContext, jumpUrl, "");
            }
        });
        // Consume clicks so they don't reach the views underneath
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
    }

    /**
     * Stores the values and returns whether or not imgUrl is empty; no image is loaded here, and
     * getView returns the image view.
     */
    public void setActivity(Activity activity, String imgUrl, String jumpUrl)
    {
        this.activityContext = activity;
        this.imgUrl = imgUrl;
        this.jumpUrl = jumpUrl;

        if (StringUtils.isEmpty(this.imgUrl))
            return;
    }

    public RoundedImageView getView()
    {
        return img_pic;
    }

    public void show()
    {
        if (!animationing) {
            // Made visible before the animation starts, because an animation on a GONE view would
            // not be drawn.
            this.setVisibility(View.VISIBLE);
            Animation ani = AnimationUtils.loadAnimation(getContext(), R.anim.top_in);
            // The overshoot interpolator carries the panel slightly past its end position before
            // it settles.
            ani.setInterpolator(AnimationUtils.loadInterpolator(getContext(), android.R.anim.overshoot_interpolator));
            ani.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    animationing = true;
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    animationing = false;
                    // Clearing the flag here lets the next show() or hide() call run.
                    Logger.e("onAnimationEnd : ");
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            Logger.e("startAnimation : ");

            animationRoot.startAnimation(ani);
        }

    }

    public void hide()
    {
        if (!animationing) {
            Animation ani = AnimationUtils.loadAnimation(getContext(), R.anim.top_out);
            // The anticipate interpolator pulls the panel back slightly before it slides out.
            ani.setInterpolator(AnimationUtils.loadInterpolator(getContext(), android.R.anim.anticipate_interpolator));
            ani.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    animationing = true;
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Hidden only at the end, so the exit animation stays visible; the flag is
                    // then cleared so show() can run again.
                    setVisibility(View.GONE);
                    animationing = false;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            animationRoot.startAnimation(ani);
        }

    }
}
