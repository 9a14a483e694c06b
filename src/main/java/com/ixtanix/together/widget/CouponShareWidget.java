/*
 * Implements a share panel that slides its inner content in and out with animations and offers
 * share targets plus cancel. Callers inflate it from a layout, then call setActivity and
 * setDataBean before show. The two chat-app tiles log an analytics event and send a web-link
 * request through WXHelper with the stored url. The QQ tile passes null to the caller's
 * OnClickInterface. Every tap, including cancel and a tap on the backdrop, ends by calling hide,
 * and a shared animationing flag makes show and hide ignore each other while an animation runs.
 */
package com.ixtanix.together.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.ixtanix.core.util.Logger;
import com.ixtanix.together.App;
import com.ixtanix.together.R;
import com.ixtanix.together.listener.OnClickInterface;
import com.ixtanix.together.wxapi.WXHelper;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;

public class CouponShareWidget extends LinearLayout {
    /**
     * Held weakly, so this widget does not keep the activity alive after it is destroyed.
     */
    private WeakReference<Activity> activityContext;
    private OnClickInterface onClickInterface;
    private View animationRoot;
    /**
     * True from the start to the end of a show or hide animation; both show and hide return
     * without doing anything while it is set.
     */
    private boolean animationing;
    private View shareWX;
    private View sharePyq;
    private View shareQQ;
    private String url;
    /**
     * Defaults to SHARE_TYPE_RECIPE, so the link tiles send their request even if setActivity is
     * never called.
     */
    private int shareType = 1;
    public static final int SHARE_TYPE_RECIPE = 1;

    public CouponShareWidget(Context context) {
        super(context);
    }

    public CouponShareWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CouponShareWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Must run before the QQ tile is tapped, because that handler calls onClickInterface without a
     * null check.
     */
    public void setActivity(Activity activity, int type, OnClickInterface onClickInterface) {
        activityContext = new WeakReference<Activity>(activity);
        this.onClickInterface = onClickInterface;
        shareType = type;
    }

    /**
     * Makes the panel visible first so the slide-in can be seen, then animates only animationRoot,
     * leaving the widget itself still as a backdrop.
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
            // animationRoot comes from onFinishInflate, so the widget must be inflated from a
            // layout containing animation_root before show is called.
            animationRoot.startAnimation(ani);
        }
    }

    /**
     * Looks up the child views once inflation is done and wires each tile so it acts and then
     * hides the panel.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        animationRoot = findViewById(R.id.animation_root);
        shareWX = findViewById(R.id.weixin);
        shareWX.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share(1);
                hide();
            }
        });
        sharePyq = findViewById(R.id.pengyouquan);
        sharePyq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share(2);
                hide();
            }
        });
        shareQQ = findViewById(R.id.share_qq);
        shareQQ.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This tile skips share and its analytics event and hands control to the caller
                // with a null argument.
                onClickInterface.result(null);
                hide();
            }
        });
        // Taps on the widget outside children that handle their own clicks close the panel.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
    }

    /**
     * Stores the link used by both web-link requests; set it before the panel's tiles are tapped.
     */
    public void setDataBean(String url) {
        this.url = url;
    }

    /**
     * Index 1 and 2 map to the two link tiles; for any other value that is not 3 nothing is logged
     * or sent.
     */
    private void share(int index) {
        if (index == 1) {
            MobclickAgent.onEvent(getContext(), "sharePlatform", "wxFriend");
            weixin();
        } else if (index == 2) {
            MobclickAgent.onEvent(getContext(), "sharePlatform", "wxCircle");
            pengyouquan();
        } else if (index == 3) {
            MobclickAgent.onEvent(getContext(), "sharePlatform", "QQ");
            QQ();
        }
    }

    private void QQ() {
        onClickInterface.result(null);

    }

    private void pengyouquan() {
        if (shareType == SHARE_TYPE_RECIPE) {
            // Same request as weixin except the final argument is 1 rather than 0, and the result
            // is discarded.
            WXHelper.sendWebLinkRequest(App.app, "", "一块烘焙", url, "我帮你抢到了烘焙优品的优惠券", 1);
        }

    }

    /**
     * Returns WXHelper's result, or false without sending anything when shareType is not
     * SHARE_TYPE_RECIPE.
     */
    private boolean weixin() {
        if (shareType == SHARE_TYPE_RECIPE) {
            return WXHelper.sendWebLinkRequest(App.app, "", "一块烘焙", url, "我帮你抢到了烘焙优品的优惠券", 0);
        } else {
            return false;
        }
    }

    /**
     * All three callbacks are empty, so an instance of it reacts to no outcome.
     */
    private class BaseUiListener implements IUiListener {

        @Override
        public void onComplete(Object response) {
        }

        @Override
        public void onError(UiError e) {
        }

        @Override
        public void onCancel() {
        }
    }

    /**
     * Ignored while any animation is running, so tapping a tile during the slide-in leaves the
     * panel visible.
     */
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
                    // Visibility drops to GONE only after the slide-out finishes, so the exit
                    // animation is seen before the panel disappears.
                    setVisibility(GONE);
                    animationing = false;
                }
            });
            animationRoot.startAnimation(ani);
        }
    }
}
