/*
 * Bottom share panel: show() slides animationRoot in from below, and each button runs its action
 * before hide() slides the panel out and sets it GONE. setActivity supplies the activity, share
 * type and callback, and setDataBean supplies the content; the click listeners set in
 * onFinishInflate read both later, so both calls belong before a tap. The two chat buttons go
 * through share(), which sends a club as a page link or a recipe through weixin() or
 * pengyouquan(). The QQ button passes null to the callback, and the save button downloads the
 * recipe cover with Glide into the gallery. show() and hide() share the animationing flag, so a
 * call made while either slide is running is ignored.
 */
package com.ixtanix.together.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.ixtanix.core.api.bean.Bean;
import com.ixtanix.core.util.Logger;
import com.ixtanix.together.App;
import com.ixtanix.together.R;
import com.ixtanix.together.bean.ChosenBean;
import com.ixtanix.together.bean.GangBean;
import com.ixtanix.together.listener.OnClickInterface;
import com.ixtanix.together.util.MakeImages;
import com.ixtanix.together.util.TogetherCommon;
import com.ixtanix.together.wxapi.WXHelper;
import com.ixtanix.user.UserInfoInstance;
import com.umeng.analytics.MobclickAgent;

public class ClubShareWidget extends LinearLayout {

    /**
     * The only share type defined here; setDataBean, weixin and pengyouquan act on recipe data
     * only when shareType equals it.
     */
    public static final int SHARE_TYPE_RECIPE = 1;

    private int shareType = SHARE_TYPE_RECIPE;
    private View shareWX;
    private View sharePyq;
    private View shareQQ;
    private View shareSave;
    private View animationRoot;
    private ChosenBean recipe;
    private GangBean club;
    /**
     * Set when a show or hide animation starts and cleared when it ends; taps during a slide are
     * dropped, not queued.
     */
    private boolean animationing;

    public ClubShareWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClubShareWidget(Context context) {
        super(context);
    }

    public ClubShareWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Set by share() to the downloaded recipe cover or to the launcher icon.
     */
    private Bitmap bitmap;

    private Activity activityContext;
    private OnClickInterface onClickInterface;

    /**
     * The constructors set none of these. The activity is used for the save toast and gallery
     * write, and the callback is fired by the QQ button and by QQ().
     */
    public void setActivity(Activity activityP, int shareTypeP, OnClickInterface onClickInterface) {
        this.activityContext = activityP;
        this.onClickInterface = onClickInterface;
        shareType = shareTypeP;
    }

    /**
     * The panel is made visible before the animation starts so the slide-in is drawn; the
     * overshoot interpolator lets it move slightly past its end position before settling.
     */
    public void show() {
        if (!animationing) {
            setVisibility(View.VISIBLE);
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
            // Only the inner panel is animated, so the surrounding area of the widget stays in
            // place while it slides.
            animationRoot.startAnimation(ani);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        animationRoot = findViewById(R.id.animation_root);

        shareWX = findViewById(R.id.weixin);
        shareWX.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Type 1 is the chat-session target: share() subtracts one for a club, giving
                // scene 0, or calls weixin() for a recipe.
                share(1);
                hide();
            }
        });

        sharePyq = findViewById(R.id.pengyouquan);
        sharePyq.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Type 2 is the timeline target: 2 - 1 = scene 1 for a club, or pengyouquan() for
                // a recipe.
                share(2);
                hide();
            }
        });

        shareQQ = findViewById(R.id.share_qq);
        shareQQ.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // QQ sharing is left entirely to the caller's callback, which receives null.
                onClickInterface.result(null);
                hide();
            }

        });

        shareSave = findViewById(R.id.share_save);
        shareSave.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The panel hides at once while the Glide download continues; the gallery write
                // and toast run only when the bitmap arrives, and nothing is loaded without a
                // recipe.
                MobclickAgent.onEvent(getContext(), "saveImg");
                if (recipe != null) {
                    Glide.with(App.app).load(recipe.cover).asBitmap().into(new SimpleTarget<Bitmap>() {

                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            MakeImages.saveImageToGallery(activityContext, resource);
                            TogetherCommon.showToast(activityContext, "图片已保存到本地相册", 1);
                        }
                    });
                }
                hide();
            }
        });

        // Taps that reach the widget itself rather than a button dismiss the panel like a
        // backdrop.
        setOnClickListener(new View.OnClickListener() {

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
     * A GangBean is kept as the club to share. Otherwise only recipe shares store the bean, and it
     * must then be a ChosenBean or the cast throws. Call
     * setActivity first, because shareType is read here; until then it defaults to
     * SHARE_TYPE_RECIPE.
     */
    public void setDataBean(Bean bean) {
        if (bean instanceof GangBean) {
            club = (GangBean) bean;
        } else if (shareType == SHARE_TYPE_RECIPE) {
            recipe = (ChosenBean) bean;
        }
    }

    private void share(int type) {
        // A club (BangMainActivity's) goes to WeChat as the link of its page, with its logo.
        if (club != null && type != 3) {
            WXHelper.sendWebLinkRequest(App.app, club.shareimg, club.name,
                    "http://m.sample-app.example/group/view?id=" + club.id, club.desc, type - 1);
            return;
        }
        // TextUtils.isEmpty is true for both null and "", so either case falls back to decoding
        // the launcher icon synchronously; otherwise the cover is loaded into bitmap in Glide's
        // callback.
        if (!TextUtils.isEmpty(recipe.cover)) {
            Glide.with(App.app).load(recipe.cover).asBitmap().into(new SimpleTarget<Bitmap>() {

                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                    bitmap = resource;
                }

                @Override
                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                    super.onLoadFailed(e, errorDrawable);
                }
            });
        } else {
            bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
        }

        // Dispatches on the button type; 3 goes to QQ(), which fires the same callback as the QQ
        // button.
        if (type == 1) {
            weixin();
        } else if (type == 2) {
            pengyouquan();
        } else if (type == 3) {
            QQ();
        }
    }

    private void QQ() {
        MobclickAgent.onEvent(getContext(), "sharePlatform", "QQ");
        onClickInterface.result(null);
    }

    // last argument of sendWebLinkRequest: 0 = chat session, 1 = moments timeline
    private void pengyouquan() {
        MobclickAgent.onEvent(getContext(), "sharePlatform", "wxCircle");
        // The title is the logged-in user's name, or a fixed first-person opening when logged out,
        // followed by the recipe title and content; the link carries recipe.id and the description
        // is subContent.
        if (shareType == SHARE_TYPE_RECIPE) {
            if (UserInfoInstance.getInstance(App.app).hasLogin()) {
                WXHelper.sendWebLinkRequest(App.app, recipe.locaImg,
                        UserInfoInstance.getInstance(App.app).getN() + "邀请你一起学习" + recipe.title + " " + recipe.content,
                        "http://m.recipes.example/beginer/cook?id=" + recipe.id, recipe.subContent,
                        1);
            } else {
                WXHelper.sendWebLinkRequest(App.app, recipe.locaImg, "我邀请你一起学习" + recipe.title + " " + recipe.content,
                        "http://m.recipes.example/beginer/cook?id=" + recipe.id, recipe.subContent,
                        1);
            }
        }
    }

    /**
     * Builds the same message as pengyouquan() but sends it with scene 0. Returns the send result,
     * or false when shareType is not a recipe share.
     */
    private boolean weixin() {
        MobclickAgent.onEvent(getContext(), "sharePlatform", "wxFriend");
        if (shareType == SHARE_TYPE_RECIPE) {
            if (UserInfoInstance.getInstance(App.app).hasLogin()) {
                return WXHelper.sendWebLinkRequest(App.app, recipe.locaImg,
                        UserInfoInstance.getInstance(App.app).getN() + "邀请你一起学习" + recipe.title + " " + recipe.content,
                        "http://m.recipes.example/beginer/cook?id=" + recipe.id, recipe.subContent,
                        0);
            } else {
                return WXHelper.sendWebLinkRequest(App.app, recipe.locaImg, "我邀请你一起学习" + recipe.title + " " + recipe.content,
                        "http://m.recipes.example/beginer/cook?id=" + recipe.id, recipe.subContent,
                        0);
            }
        }

        return false;
    }

    /**
     * Mirrors show(): the anticipate interpolator pulls back slightly before the slide down.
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
                    // The view turns GONE only after the slide ends, so it stays visible for the
                    // whole animation.
                    setVisibility(View.GONE);
                    animationing = false;
                }
            });
            animationRoot.startAnimation(ani);
        }
    }
}
