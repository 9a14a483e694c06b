/*
 * Shows a swipeable full-screen gallery of image URLs passed in the Intent, starting at a given
 * index, with a current/total counter. Each page is a zoomable PhotoView loaded through GlideUtil,
 * and tapping an image closes the screen. onClick downloads the current image as a Bitmap, stamps
 * it with a watermark and the current title through MakeImages, and saves it to the gallery.
 */
package com.ixtanix.together.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.ixtanix.core.util.Logger;
import com.ixtanix.together.App;
import com.ixtanix.together.BaseActivity;
import com.ixtanix.together.R;
import com.ixtanix.together.util.MakeImages;
import com.ixtanix.together.util.TogetherCommon;
import com.ixtanix.together.util.glide.GlideUtil;
import com.ixtanix.together.widget.ViewPagerFixed;
import com.ddtapp.treyo.afinal.annotation.view.ViewInject;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class ImagesBrowseActivity extends BaseActivity implements View.OnClickListener {

	private ViewPagerFixed viewPager;
	private PagerAdapter viewPagerAdapter;
	/**
	 * The URL list comes from the "images" extra; the "image_titles" extra is read into titles,
	 * which onClick indexes with the same currIndex.
	 */
	private ArrayList<String> images;
	private ArrayList<String> titles;
	private TextView textCurrent;
	/**
	 * currIndex is zero-based; it starts from the "image_index" extra and follows onPageSelected.
	 */
	private int currIndex = 0;
	@ViewInject(id = R.id.imgBtn_down)
	private ImageButton img_down;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_images_browse);

		try {
			images = getIntent().getStringArrayListExtra("images");
			titles = getIntent().getStringArrayListExtra("image_titles");
			currIndex = getIntent().getIntExtra("image_index", 0);
			// A missing or empty URL list, or any exception while reading the extras, shows an
			// error toast and finishes before initUI, so the pager is never built without data.
			if (images == null || images.isEmpty()) {
				TogetherCommon.showToast(activityContext, "数据错误", Toast.LENGTH_LONG);
				finish();
				return;
			}
		} catch (Exception ex) {
			Logger.w(ex);
			TogetherCommon.showToast(activityContext, "数据错误", Toast.LENGTH_LONG);
			finish();
			return;
		}
		initUI();
	}

	private void initUI() {

		findViewById(R.id.title_container).setVisibility(View.VISIBLE);
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		textCurrent = (TextView) findViewById(R.id.current_number);
		((TextView) findViewById(R.id.total_count)).setText("" + images.size());

		viewPager = (ViewPagerFixed) findViewById(R.id.viewpager);

		viewPagerAdapter = new PagerAdapter() {

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// Pages are the inflated layouts themselves, so the view/object match is plain
				// identity.
				return view == object;
			}

			@Override
			public int getCount() {
				return images.size();
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {

				// A fresh page layout is inflated for each position; destroyItem removes it from
				// the container when the pager drops it.
				String url = images.get(position);
				View layout = View.inflate(App.app, R.layout.v_photo_widget, null);
				PhotoView imageView = (PhotoView) layout.findViewById(R.id.image);
				GlideUtil.loadImageView(activityContext, url, (ImageView) layout.findViewById(R.id
						.image));
				imageView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
					@Override
					public void onViewTap(View view, float x, float y) {
						finish();
					}
				});
				// The page is added filling the container, and the same layout is returned as the
				// page key that isViewFromObject matches.
				container.addView(layout, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
				return layout;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object view) {
				container.removeView((View) view);
			}
		};

		// 获取数据并启动显示

		viewPager.setAdapter(viewPagerAdapter);
		// The start page is set before the listener is attached, so the counter is set once by the
		// direct updateCurrentText call.
		viewPager.setCurrentItem(currIndex);
		updateCurrentText();
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				currIndex = position;
				updateCurrentText();
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	private void updateCurrentText() {
		if (textCurrent != null) {
			// The displayed number is one-based: currIndex 0 shows "1".
			textCurrent.setText("" + (currIndex + 1));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (viewPagerAdapter != null) {
			// notifyDataSetChanged on resume asks the pager to re-check its pages against the
			// adapter.
			viewPagerAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Saves the page currently shown, because currIndex tracks the selected page; a progress
	 * dialog stays up until the load finishes or fails.
	 */
	@Override
	public void onClick(View v) {
		MobclickAgent.onEvent(activityContext, "saveImg");
		TogetherCommon.showProgress(activityContext);
		// Glide delivers the decoded Bitmap asynchronously to this SimpleTarget, and the save
		// happens inside that callback.
		Glide.with(App.app).load(images.get(currIndex)).asBitmap().into(new SimpleTarget<Bitmap>() {
			@Override
			public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap>
					glideAnimation) {
				if (resource != null) {
					Bitmap mark1 = BitmapFactory.decodeResource(getResources(), R.mipmap.watermark);
					// The watermark bitmap, an "@" plus the title at currIndex, and a fixed
					// caption are combined into a new bitmap, and that new bitmap is what gets
					// saved.
					Bitmap newMap = MakeImages.createBitmap(resource, mark1, "@" + titles.get
							(currIndex), "来自应用：一块烘焙");
					MakeImages.saveImageToGallery(ImagesBrowseActivity.this, newMap);
					TogetherCommon.dimissProgres();
					TogetherCommon.showToast(ImagesBrowseActivity.this, "推广图片已生成并保存到本地相册", Toast.LENGTH_SHORT);
				} else {
					TogetherCommon.showToast(ImagesBrowseActivity.this, "sorry,出错啦," +
							"请稍后再试试吧~", Toast.LENGTH_SHORT);
				}
			}

			// If the download fails, the progress dialog is dismissed and a retry-later toast is
			// shown.
			@Override
			public void onLoadFailed(Exception e, Drawable errorDrawable) {
				super.onLoadFailed(e, errorDrawable);
				TogetherCommon.dimissProgres();
				TogetherCommon.showToast(ImagesBrowseActivity.this, "sorry,图片下载失败啦,请稍后再试试吧~", Toast.LENGTH_SHORT);
			}
		});
	}
}
