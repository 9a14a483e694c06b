/*
 * Implements a tips panel that slides its inner content in with an overshoot and out with an
 * anticipate animation. After inflation from a layout, a caller passes a callback through setInfo
 * and calls show. Tapping the "tv_iknow" text starts hide and fires the callback with null. A tap
 * on the backdrop only hides. A shared animationing flag makes show and hide ignore calls made
 * while an animation runs.
 */
package com.ixtanix.together.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtanix.core.util.Logger;
import com.ixtanix.together.R;
import com.ixtanix.together.listener.OnClickInterface;

public class CouponTipsWidget extends LinearLayout {
    private OnClickInterface onClickInterface;
    private View animationRoot;
    private TextView tv_IKnow;
    /**
     * Set in onAnimationStart and cleared in onAnimationEnd; show and hide check it and return
     * early while it is true.
     */
    private boolean animationing;

    public CouponTipsWidget(Context context) {
        super(context);
    }

    public CouponTipsWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CouponTipsWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Child lookups happen here, so show and hide need the widget inflated from a layout with
     * animation_root.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        animationRoot = findViewById(R.id.animation_root);
        tv_IKnow = (TextView) findViewById(R.id.tv_iknow);
        tv_IKnow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // hide only starts the animation, so the callback fires immediately rather than
                // after the panel is gone.
                hide();
                onClickInterface.result(null);
            }
        });
        // Backdrop taps close the panel without notifying the caller.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });

    }

    /**
     * Needed before the tv_iknow text is tapped, since its handler calls onClickInterface without
     * a null check.
     */
    public void setInfo(OnClickInterface onClickInterface) {
        this.onClickInterface = onClickInterface;
    }

    /**
     * Visibility is set before animating so the slide-in of animationRoot is shown.
     */
    public void show() {
        if (!animationing) {
            setVisibility(VISIBLE);
            Animation ani = AnimationUtils.loadAnimation(getContext(), R.anim.bottom_in);
            ani.setInterpolator(AnimationUtils.loadInterpolator(getContext(), android.R.anim.overshoot_interpolator));
            ani.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                    animationing = true;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    animationing = false;
                    Logger.e("onAnimationEnd : ");
                }
            });
            Logger.e("startAnimation : ");
            animationRoot.startAnimation(ani);
        }
    }

    public void hide() {
        if (!animationing) {
            Animation ani = AnimationUtils.loadAnimation(getContext(), R.anim.bottom_out);
            ani.setInterpolator(AnimationUtils.loadInterpolator(getContext(), android.R.anim.anticipate_interpolator));
            ani.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                    animationing = true;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // GONE is applied at the end of the slide-out so the exit animation plays in
                    // full.
                    setVisibility(GONE);
                    animationing = false;
                }
            });
            animationRoot.startAnimation(ani);
        }
    }
}
