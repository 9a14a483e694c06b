/*
 * A bottom sheet of actions for one item. The host calls setActivity with the item id and whether
 * it is recommended, then calls show. Each button either sends a recommend request with a floor
 * code or sends a delete request through TogetherWebAPI, and the sheet slides out at once. Network
 * results are posted to the handler, which dismisses the shared progress dialog and then calls the
 * recommend or delete listener, or shows an exception toast. The animationing flag is shared by
 * show and hide, so a new slide is not started while one is running.
 */
package com.ixtanix.together.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.ixtanix.bean.DamaiBaseBean;
import com.ixtanix.core.api.bean.Bean;
import com.ixtanix.core.net.OnJsonProtocolResult;
import com.ixtanix.core.net.Protocol;
import com.ixtanix.core.util.Logger;
import com.ixtanix.together.App;
import com.ixtanix.together.R;
import com.ixtanix.together.net.TogetherWebAPI;
import com.ixtanix.together.util.TogetherCommon;

import java.lang.ref.WeakReference;

public class SetInformationWidget extends RelativeLayout {

	/**
	 * True from the start of an animation to its end; show and hide do nothing while it is set, so
	 * taps during a slide are ignored.
	 */
	private boolean animationing;
	private View animationRoot;
	private Activity activityContext;
	
	private Button btn_recommend_3;
	private Button btn_recommend_5;
	private Button btn_recommend_8;
	private Button btn_recommend_top;
	private Button btn_cancel_recomend;
	private Button btn_delete;
	
	private Button btn_cancel;
	
	private OnRecommendListener onRecommendListener;
	private Protocol setProtocol;
	/**
	 * Bound to the thread that builds the view; network callbacks post through it so dialog and
	 * listener work runs there.
	 */
	private Handler handler = new Handler();
	private String id;
	private boolean isRecommend;
	private Protocol deleteProtocol;
	private OnDeleteListener onDeleteListener;
	
	public SetInformationWidget(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public SetInformationWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SetInformationWidget(Context context) {
		super(context);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		animationRoot = findViewById(R.id.animation_root);
		btn_recommend_3 = (Button)findViewById(R.id.btn_recommend_3);
		btn_recommend_5 = (Button)findViewById(R.id.btn_recommend_5);
		btn_recommend_8 = (Button)findViewById(R.id.btn_recommend_8);
		btn_recommend_top = (Button)findViewById(R.id.btn_recommend_top);
		btn_cancel_recomend = (Button)findViewById(R.id.btn_cancel_recommend);
		btn_cancel = (Button)findViewById(R.id.btn_cancel);
		btn_delete = (Button)findViewById(R.id.btn_delete);
		// Each action button starts its request and then hides at once; the request keeps running
		// after the sheet is gone, and its result arrives through a listener.
		btn_delete.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				deleteInformation();
				hide();
			}
		});
		btn_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				hide();
			}
		});
		btn_recommend_top.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Floor codes sent by the buttons are "1" for top, "0" for cancel, and "3", "5"
				// and "8" for the numbered buttons; the same string is handed back to
				// OnRecommendListener.
				setInformation("1");
				hide();
			}
		});
		btn_cancel_recomend.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setInformation("0");
				hide();
			}
		});
		btn_recommend_3.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setInformation("3");
				hide();
			}
		});
		btn_recommend_5.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setInformation("5");
				hide();
			}
		});
		btn_recommend_8.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setInformation("8");
				hide();
			}
		});
		// A tap on the widget's own background, outside the child buttons, dismisses the sheet.
		setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				hide();
			}
		});
	}
	
	/**
	 * Must be called before any button is tapped, because the requests read id and
	 * activityContext. The cancel-recommend button is visible only when isRecommend is true.
	 */
	public void setActivity(Activity activity, String id, boolean isRecommend){
		new WeakReference<Activity>(activity);
		this.activityContext = activity;
		this.id = id;
		this.isRecommend = isRecommend;
		if(isRecommend){
			btn_cancel_recomend.setVisibility(View.VISIBLE);
		}else{
			btn_cancel_recomend.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Makes the widget visible first so the slide-in can be drawn; the overshoot interpolator
	 * carries the panel past its end point and back.
	 */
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
	
	/**
	 * Visibility becomes GONE only in onAnimationEnd, so the panel stays on screen until the
	 * slide-out finishes.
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
	
	/**
	 * Stores the listener that setInformation calls after a successful recommend request.
	 */
	public void setOnCommentListener(OnRecommendListener onRecommendListener){
		this.onRecommendListener = onRecommendListener;
	}
	
	public void setOnDeleteListener(OnDeleteListener onDeleteListener){
		this.onDeleteListener = onDeleteListener;
	}
	
	/**
	 * Cancels any delete request still in flight before starting a new one, so only the latest
	 * delete can reach the listener.
	 */
	private void deleteInformation(){
		TogetherCommon.showProgress(activityContext);
		if (deleteProtocol != null) {
			deleteProtocol.cancel();
			deleteProtocol = null;
		}
		deleteProtocol = TogetherWebAPI.deleteWxartic(App.app, id);
		deleteProtocol.startTrans(new OnJsonProtocolResult(DamaiBaseBean.class) {

			@Override
			public void onResult(Bean bean) {
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						TogetherCommon.dimissProgres();
						// The view argument is always null here, so listeners get only the id.
						onDeleteListener.delete(null, id);
					}
				});
			}
			
			@Override
			public void onException(final Exception e) {
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						TogetherCommon.dimissProgres();
						TogetherCommon.showExceptionToast(activityContext, e,0);
					}
				});
			}
		});
	}
	
	/**
	 * Uses the same cancel-then-start pattern as deleteInformation, but on setProtocol, so a
	 * pending delete and a pending recommend do not cancel each other.
	 */
	private void setInformation(final String floor){
		TogetherCommon.showProgress(activityContext);
		if (setProtocol != null) {
			setProtocol.cancel();
			setProtocol = null;
		}
		setProtocol = TogetherWebAPI.setWxartic(App.app, id,floor);
		setProtocol.startTrans(new OnJsonProtocolResult(DamaiBaseBean.class) {

			@Override
			public void onResult(Bean bean) {
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						TogetherCommon.dimissProgres();
						// floor is final so the callback reports the same code the request was
						// sent with.
						onRecommendListener.recommend(null, id,floor);
					}
				});
			}
			
			@Override
			public void onException(final Exception e) {
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						TogetherCommon.dimissProgres();
						TogetherCommon.showExceptionToast(activityContext, e,0);
					}
				});
			}
		});
	}
	

	public interface OnRecommendListener{
		void recommend(View view,String id,String floor);
	}
	
	public interface OnDeleteListener{
		void delete(View view,String id);
	}
	
	
}
