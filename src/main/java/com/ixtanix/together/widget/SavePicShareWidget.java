/*
 * Bottom panel offering to save an image, share it or cancel. show makes the panel visible and
 * slides it in. hide slides it out and sets it to GONE when the slide ends. The animationing flag
 * makes either call a no-op while an animation runs. setActivity must supply the activity, image
 * URL and callback before any button is tapped. Saving downloads the image as a bitmap through
 * Glide and writes it to the gallery. Sharing hides the panel and fires the callback about 600 ms
 * later on the handler's thread.
 */
package com.ixtanix.together.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.ixtanix.core.util.Logger;
import com.ixtanix.together.App;
import com.ixtanix.together.R;
import com.ixtanix.together.listener.OnClickInterface;
import com.ixtanix.together.util.MakeImages;
import com.ixtanix.together.util.TogetherCommon;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;

/**
 * 保存图片与分享控件
 */
public class SavePicShareWidget extends RelativeLayout {

	private View animationRoot;
	/**
	 * True from the start to the end of a show or hide animation, and checked by both methods.
	 */
	private boolean animationing;
	private Button btn_cancel;
	private Button btn_savePic;
	private Button btn_share;
	/**
	 * Set only by setActivity and called without a null check when share is tapped.
	 */
	private OnClickInterface onClickInterface;
	private Activity activityContext;
	private String imgUrl;

	public SavePicShareWidget(Context context) {
		super(context);
	}

	public SavePicShareWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SavePicShareWidget(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Expects children with the animation_root, btn_share, btn_cancel and btn_save_pic ids in the
	 * inflated layout.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		animationRoot = findViewById(R.id.animation_root);
		btn_share = (Button) findViewById(R.id.btn_share);
		btn_cancel = (Button) findViewById(R.id.btn_cancel);
		btn_savePic = (Button) findViewById(R.id.btn_save_pic);

		btn_savePic.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(activityContext, "saveImg");

				// Loaded with the application context, so the download is not tied to the
				// activity. The save and the toast happen only when the bitmap is ready.
				Glide.with(App.app)
						.load(imgUrl)
						.asBitmap()
						.into(new SimpleTarget<Bitmap>() {
							@Override
							public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
								MakeImages.saveImageToGallery(activityContext, resource);
								TogetherCommon.showToast(activityContext, "图片已保存到本地相册", Toast.LENGTH_LONG);
							}
						});
				// The panel starts hiding at once, without waiting for the download.
				hide();
			}
		});

		btn_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hide();
			}
		});

		btn_share.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				hide();


				// Sleeps about 600 ms off the main thread and then posts the callback, so it fires
				// after the hide animation has had that long to run.
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							Thread.sleep(600);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						handler.post(new Runnable() {
							@Override
							public void run() {
								// Passes null, so the receiver gets only the signal to share and
								// no data.
								onClickInterface.result(null);
							}
						});
					}
				}).start();
			}
		});

		// Taps that reach the widget itself, outside the buttons, also hide the panel.
		this.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hide();
			}
		});
	}

	/**
	 * Initialized during construction, so posts run on the thread that built the view.
	 */
	private Handler handler = new Handler();

	public void setActivity(Activity context, String imgUrl, OnClickInterface onClickInterface) {
		WeakReference<Activity> weakReference = new WeakReference<Activity>(context);
		this.onClickInterface = onClickInterface;
		// A strong reference is what the click handlers actually use.
		this.activityContext = context;
		this.imgUrl = imgUrl;
	}

	public void show() {
		if (animationing) {
			return;
		}
		// Made visible before the animation starts, so the panel is drawn while it slides in.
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

	public void hide() {
		if (animationing) {
			return;
		}
		// Visibility changes only when the slide-out ends, so the panel stays drawn while it
		// leaves.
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
