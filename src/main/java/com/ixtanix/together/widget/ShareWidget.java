/*
 * A bottom share sheet that sends a recipe or a feed post as a web link through WXHelper. The host
 * calls setActivity with a share type, then setDataBean, which casts the bean according to that
 * type, then show. The two link buttons each log an analytics event and send with their own scene
 * value. The QQ button only calls back the host's OnClickInterface. As in the other sheets, show
 * and hide share the animationing flag so overlapping slides are skipped, and visibility turns
 * GONE only when the slide-out ends.
 */
package com.ixtanix.together.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.ixtanix.core.api.bean.Bean;
import com.ixtanix.core.util.Logger;
import com.ixtanix.together.App;
import com.ixtanix.together.R;
import com.ixtanix.together.bean.FeedDetailBean;
import com.ixtanix.together.bean.RecipeBean;
import com.ixtanix.together.listener.OnClickInterface;
import com.ixtanix.together.util.StringUtils;
import com.ixtanix.together.wxapi.WXHelper;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;

public class ShareWidget extends LinearLayout {

	private View shareWX;
	private View sharePyq;
	private View shareQQ;
	private boolean animationing;
	private View animationRoot;
	/**
	 * Held through a WeakReference so this view does not keep the activity strongly reachable.
	 */
	private WeakReference<Activity> activityContext;
	public static final int SHARE_TYPE_RECIPE = 1;
	public static final int SHARE_FEED = 2;
	/**
	 * Decides how setDataBean casts its argument and which bean weixin and pengyouquan read; the
	 * default is the recipe type.
	 */
	private int shareType = SHARE_TYPE_RECIPE;
	private RecipeBean recipe;
	private OnClickInterface onClickInterface;
	private FeedDetailBean feedDetailBean;

	public ShareWidget(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ShareWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ShareWidget(Context context) {
		super(context);
	}
	
	/**
	 * Must be called before setDataBean, because the cast there depends on the type stored here.
	 */
	public void setActivity(Activity activity,int type,OnClickInterface onClickInterface){
		WeakReference<Activity> weakReference = new WeakReference<Activity>(activity);
		this.onClickInterface = onClickInterface;
		this.activityContext = weakReference;
		this.shareType = type;
	}
	
	public void show(){
		if(!animationing){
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
			animationRoot.startAnimation(ani);
		}
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		animationRoot = findViewById(R.id.animation_root);
		shareWX = findViewById(R.id.weixin);
		shareWX.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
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
				// Sharing through this button is left to the host: the callback receives null and
				// the sheet hides.
				onClickInterface.result(null);
				hide();
			}
		});
		setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				hide();
			}
		});
		findViewById(R.id.cancel).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				hide();
			}
		});
	}
	
	/**
	 * Stores the bean in the field that matches shareType; any other type value stores nothing.
	 * The bean's class must match the type, or the cast throws ClassCastException.
	 */
	public void setDataBean(Bean bean) {
		if(shareType == SHARE_TYPE_RECIPE){
			recipe = (RecipeBean) bean;
		}else if(shareType == SHARE_FEED){
			feedDetailBean = (FeedDetailBean) bean;
		}
	}

	/**
	 * Index 1 goes to weixin and 2 goes to pengyouquan; any other index sends nothing.
	 */
	private void share(int index) {
		if (index == 1) {
			weixin();
		} else if (index == 2) {
			pengyouquan();
		}
	}

	/**
	 * Sends with scene argument 1, where weixin sends 0. The feed variant passes an empty image
	 * string and builds its title from the author name, with one wording when video is empty and
	 * another when it is set.
	 */
	private void pengyouquan() {
		MobclickAgent.onEvent(getContext(), "sharePlatform", "wxFriend");
		if(shareType == SHARE_TYPE_RECIPE){
			WXHelper.sendWebLinkRequest(App.app, recipe.getShareImage(), recipe.title, 
					"http://m.app.example/cook/detail?id="+recipe.id, recipe.de, 1);
		}else if(shareType == SHARE_FEED){
			WXHelper.sendWebLinkRequest(App.app, "", StringUtils.isEmpty(feedDetailBean.video)?"分享@" + feedDetailBean.u.n + "的一块烘焙图片动态":"分享@"+feedDetailBean.u.n+"的一块烘焙视频动态"
					, "http://m.app.example/feed/detail?id="+feedDetailBean.id, feedDetailBean.c, 1);
		}
	}

	private boolean weixin(){
		MobclickAgent.onEvent(getContext(), "sharePlatform", "wxCircle");
		// Stays false when shareType matches neither constant, so no send took place; share does
		// not read the returned value.
		boolean sendWebLinkRequest = false;
		if(shareType == SHARE_TYPE_RECIPE){
			sendWebLinkRequest = WXHelper.sendWebLinkRequest(App.app, recipe.getShareImage(), recipe.title, 
					"http://m.app.example/cook/detail?id="+recipe.id, recipe.de, 0);
		}else if(shareType == SHARE_FEED){
			sendWebLinkRequest = WXHelper.sendWebLinkRequest(App.app,"", StringUtils.isEmpty(feedDetailBean.video)?"分享@" + feedDetailBean.u.n + "的一块烘焙图片动态":"分享@"+feedDetailBean.u.n+"的一块烘焙视频动态"
					, "http://m.app.example/feed/detail?id="+feedDetailBean.id, feedDetailBean.c, 0);
		}
		return sendWebLinkRequest;
	}
	
	/**
	 * Leaves the sheet visible until the anticipate slide-out ends, then sets it to GONE and
	 * clears animationing.
	 */
	public void hide(){
		if(!animationing){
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
					setVisibility(View.GONE);
					animationing = false;
				}
			});
			animationRoot.startAnimation(ani);
		}
	}


}
