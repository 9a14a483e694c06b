/*
 * Animated bottom share panel for a web page. setDataBean stores the url and title, and the weixin
 * and pengyouquan buttons send them as a link through WXHelper, with a fixed label string as the
 * image and description arguments. setActivity must come first, since the qq button calls its
 * callback directly. show and hide slide animationRoot, and the animationing flag ignores either
 * call while an animation runs. Every button and the background close the panel.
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

public class WebShareWidget extends LinearLayout {
	/**
	 * The only share kind that sends anything; any other value set through setActivity makes both
	 * share buttons do nothing.
	 */
	public static final int SHARE_TYPE_RECIPE = 1;
	/**
	 * Weak so the panel does not keep a finished activity alive.
	 */
	private WeakReference<Activity> activityContext;
	private boolean animationing;
	private View animationRoot;

	private OnClickInterface onClickInterface;

	private View shareQQ, sharePyq, shareWX;
	private int shareType = SHARE_TYPE_RECIPE;
	/**
	 * Set by setDataBean and read at tap time, so they may change between show calls.
	 */
	private String url;
	private String title;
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

	public WebShareWidget(Context context) {
		super(context);
	}

	public WebShareWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WebShareWidget(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void setActivity(Activity context, int shareType, OnClickInterface onClickInterface) {
		activityContext = new WeakReference<Activity>(context);
		this.onClickInterface = onClickInterface;
		this.shareType = shareType;
	}

	public void show() {
		if (!animationing) {
			// Made visible first so the slide-in is drawn; hide sets GONE only after its animation
			// ends.
			setVisibility(View.VISIBLE);
			final Animation ani = AnimationUtils.loadAnimation(getContext(), R.anim.bottom_in);
			// 使用系统插值器
			ani.setInterpolator(AnimationUtils.loadInterpolator(getContext(),
					android.R.anim.overshoot_interpolator));
			ani.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					// The guard is raised on start and cleared on end; calls made in between are
					// ignored.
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
		animationRoot = findViewById(R.id.animation_root);

		// 初始化分享相关
		shareWX = findViewById(R.id.weixin);
		shareWX.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Type 1 selects weixin and type 2 selects pengyouquan; hide follows once share
				// returns.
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
				// Bypasses share, so no analytics event is logged for this button.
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

	public void setDataBean(String url, String title) {
		this.url = url;
		this.title = title;

	}

	/**
	 * Logs a sharePlatform event first and then sends; the event is logged even when shareType
	 * blocks sending.
	 */
	private void share(int type) {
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
			// A last argument of 1 targets pengyouquan, while weixin passes 0; url and title are
			// passed exactly as set.
			WXHelper.sendWebLinkRequest(App.app, "示例应用", title,
					url, "示例应用",1);
		}
	}

	/**
	 * Returns WXHelper's result, or false for any other share kind.
	 */
	private boolean weixin() {
		boolean result = false;
		if (shareType == SHARE_TYPE_RECIPE) {
			result = WXHelper.sendWebLinkRequest(App.app, "示例应用", title,
					url, "示例应用",0);
		}

		return result;
	}

	public void hide() {
		if (!animationing) {
			// Mirror of show with the anticipate interpolator; the view goes GONE when the
			// slide-out ends.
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
