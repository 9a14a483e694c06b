/*
 * Animated bottom share panel for a user or shop page. setActivity supplies the share kind and the
 * click callback, and setDataBean supplies the UserDetailBean; both must come before any button is
 * tapped, since the handlers read them without null checks. show and hide slide animationRoot in
 * and out, and the animationing flag makes either call a no-op while an animation runs. The weixin
 * and pengyouquan buttons build a link from the bean's id and send it through WXHelper. The qq
 * button hands off to the callback, and every button hides the panel afterwards.
 */
package com.ixtanix.together.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.ixtanix.bean.UserDetailBean;
import com.ixtanix.core.api.bean.Bean;
import com.ixtanix.core.util.Logger;
import com.ixtanix.together.App;
import com.ixtanix.together.R;
import com.ixtanix.together.listener.OnClickInterface;
import com.ixtanix.together.wxapi.WXHelper;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;

public class UserShareWidget extends LinearLayout {
    /**
     * Share kinds: RECIPE builds the user link path, SHOP builds the shop path.
     */
    public static final int SHARE_TYPE_RECIPE = 1;
    public static final int SHARE_TYPE_SHOP = 2;
    /**
     * Held weakly so the panel does not keep a finished activity alive.
     */
    private WeakReference<Activity> activityContext;
    /**
     * True from animation start to animation end; show and hide both return at once while it is
     * set.
     */
    private boolean animationing;
    private View animationRoot;

    private UserDetailBean recipe;
    private OnClickInterface onClickInterface;

    private View shareQQ, sharePyq, shareWX;
    private Bitmap bitmap;
    private int shareType = SHARE_TYPE_RECIPE;

    private class BaseUiListener implements IUiListener {

        @Override
        public void onComplete(Object o) {

        }

        @Override
        public void onError(UiError uiError) {
        }

        @Override
        public void onCancel() {

        }
    }

    public UserShareWidget(Context context) {
        super(context);
    }

    public UserShareWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UserShareWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Keeps only a weak reference to the activity; onClickInterface is read directly by the qq
     * button.
     */
    public void setActivity(Activity context, int shareType, OnClickInterface onClickInterface) {
        activityContext = new WeakReference<Activity>(context);
        this.onClickInterface = onClickInterface;
        this.shareType = shareType;
    }

    public void show() {
        if (!animationing) {
            // Made visible before animating so the slide-in is drawn; hide sets GONE only when its
            // own animation ends.
            setVisibility(View.VISIBLE);
            final Animation ani = AnimationUtils.loadAnimation(getContext(), R.anim.bottom_in);
            // 使用系统插值器
            ani.setInterpolator(AnimationUtils.loadInterpolator(getContext(),
                    android.R.anim.overshoot_interpolator));
            ani.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // Set in the start callback rather than on the call, so the guard takes effect
                    // once the animation begins.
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

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Views are looked up after inflation; the layout must provide animation_root, weixin,
        // pengyouquan, share_qq and cancel, or the listener calls below fail.
        animationRoot = findViewById(R.id.animation_root);

        // 初始化分享相关
        shareWX = findViewById(R.id.weixin);
        shareWX.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Share type 1 goes to weixin and type 2 goes to pengyouquan; hide runs after
                // share returns.
                share(1);
                hide();
            }
        });
        sharePyq = findViewById(R.id.pengyouquan);
        sharePyq.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                share(2);
                hide();
            }
        });
        shareQQ = findViewById(R.id.share_qq);
        shareQQ.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // This button bypasses share, so no analytics event is logged for it.
                onClickInterface.result(null);
                hide();
            }
        });

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                hide();
            }
        });

        findViewById(R.id.cancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                hide();
            }
        });
    }

    /**
     * Both share kinds cast the bean to UserDetailBean, so a bean of any other class throws
     * ClassCastException.
     */
    public void setDataBean(Bean bean) {
        if (shareType == SHARE_TYPE_RECIPE) {
            recipe = (UserDetailBean) bean;
        }else{
            recipe = (UserDetailBean) bean;
        }
    }

    private void share(int type) {
        // When the bean has a picture path, Glide loads it asynchronously into the bitmap field.
        // Otherwise the launcher icon is decoded at once. The link request below does not wait for
        // either.
        if(!TextUtils.isEmpty(recipe.p)){
            Glide.with(App.app).load(recipe.p).asBitmap().into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                    bitmap = resource;
                }
            });
        }else {
            bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
        }
        // Each branch records a sharePlatform analytics event before sending.
        if (type == 1) {
            // 微信
            MobclickAgent.onEvent(getContext(), "sharePlatform", "wxFriend");
            weixin();
        } else if (type == 2) {
            // 朋友圈
            MobclickAgent.onEvent(getContext(), "sharePlatform", "wxCircle");
            pengyouquan();
        } else if (type == 3) {
            // qq
            MobclickAgent.onEvent(getContext(), "sharePlatform", "QQ");
            QQ();
        }
    }

    private  void  QQ(){

        onClickInterface.result(null);
    }

    private void pengyouquan() {
        if (shareType == SHARE_TYPE_RECIPE) {

            // A final argument of 1 marks the pengyouquan target, and weixin passes 0. Both send
            // the shareimg, n and m fields, with the id appended as a query parameter.
            WXHelper.sendWebLinkRequest(App.app, recipe.shareimg, recipe.n,
                    "http://m.shareapp.example/user/view" + "?id=" + recipe.id, recipe.m,
                    1);
        }
        // A shareType matching neither constant sends nothing.
        if (shareType == SHARE_TYPE_SHOP) {

            WXHelper.sendWebLinkRequest(App.app, recipe.shareimg, recipe.n,
                    "http://m.shareapp.example/shop/view" + "?id=" + recipe.id, recipe.m,
                    1);
        }
    }

    /**
     * Returns WXHelper's result, or false when shareType matches neither constant.
     */
    private boolean weixin() {
        boolean result = false;
        if (shareType == SHARE_TYPE_RECIPE) {


            result = WXHelper.sendWebLinkRequest(App.app, recipe.shareimg, recipe.n,
                    "http://m.shareapp.example/user/view" + "?id=" + recipe.id, recipe.m,
                    0);
        } else if (shareType == SHARE_TYPE_SHOP) {

            result = WXHelper.sendWebLinkRequest(App.app, recipe.shareimg, recipe.n,
                    "http://m.shareapp.example/shop/view" + "?id=" + recipe.id, recipe.m,
                    0);
        }

        return result;
    }

    public void hide() {
        if (!animationing) {
            // Mirror of show with the anticipate interpolator; the panel is hidden only when the
            // animation ends, so a tap during the slide-out is ignored.
            final Animation ani = AnimationUtils.loadAnimation(getContext(), R.anim.bottom_out);
            // 使用系统插值器
            ani.setInterpolator(AnimationUtils.loadInterpolator(getContext(),
                    android.R.anim.anticipate_interpolator));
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
                    setVisibility(View.GONE);
                    animationing = false;
                }
            });
            animationRoot.startAnimation(ani);
        }
    }

}
