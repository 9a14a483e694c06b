/*
 * Status footer made of four child panels: more items, progress, no data and list end. The panels
 * are looked up by id in onFinishInflate, so this view has to come from an inflated layout that
 * holds those ids. Each show or hide method sets the state field, makes at most one panel visible
 * and either starts or clears the animation image inside the progress panel. Every show and hide
 * body is wrapped in a try block that drops any exception without a trace, so a missing child or a
 * wrong cast leaves the view in whatever state it reached. Only taps on the more-items panel reach
 * the registered listener.
 */
package com.ixtanix.together.widget.listview;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtanix.together.R;

/** 
 * 
 * 类功能说明  列表下推状态View
 *
 */
public class NetWorkView extends RelativeLayout {

	/**
	 * Receives taps on the more-items panel and nothing else.
	 */
	public static interface NetWorkViewClickListener {
		public void onClick(View view);
	}

	private View moreItemView;
	private View progressView;
	private View noDataView;
	private View listEndView;

	/**
	 * Values stored in state by the show and hide methods.
	 */
	public static final int STATE_MORE_ITEMS = 0;
	public static final int STATE_PROGRESS = 1;
	public static final int STATE_NO_DATA = 2;
	public static final int STATE_HIDE = 3;

	public NetWorkView(Context context) {
		super(context);
	}

	public NetWorkView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Starts as STATE_MORE_ITEMS, and each show or hide call overwrites it.
	 */
	private int state = STATE_MORE_ITEMS;
	private NetWorkViewClickListener listener;

	public void setNetWorkViewClickListener(NetWorkViewClickListener l) {
		this.listener = l;
	}

	/** {@inheritDoc} */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// If the layout lacks this id, findViewById returns null and setOnClickListener throws
		// here, outside any try block.
		moreItemView = findViewById(R.id.more_items);
		moreItemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener is optional, so a tap with none set does nothing.
				if (listener != null) {
					listener.onClick(v);
				}
			}
		});
		progressView = findViewById(R.id.progress);
		// Setting a click listener makes the panel clickable, so taps on it are consumed here and
		// do nothing.
		progressView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});
		noDataView = findViewById(R.id.no_data);
		noDataView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});
		listEndView = findViewById(R.id.list_ending);
		listEndView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {}
		});
	}

	/**
	 * Hides all four panels and records STATE_HIDE.
	 */
	public void hide() {
		try {
			state = STATE_HIDE;

			moreItemView.setVisibility(View.GONE);
			progressView.setVisibility(View.GONE);
			noDataView.setVisibility(View.GONE);
			listEndView.setVisibility(View.GONE);

			// The cast requires the anim_image drawable to be an AnimationDrawable; otherwise the
			// exception is dropped by the catch.
			ImageView animImageView = (ImageView) progressView
					.findViewById(R.id.anim_image);
			AnimationDrawable draw = (AnimationDrawable) animImageView
					.getDrawable();
			draw.start();
		} catch (Exception e) {
		}

	}
	/**
	 * Shows only the progress panel and starts its frame animation.
	 */
	public void showProgress() {
		try {
			state = STATE_PROGRESS;

			moreItemView.setVisibility(View.GONE);
			progressView.setVisibility(View.VISIBLE);
			noDataView.setVisibility(View.GONE);
			listEndView.setVisibility(View.GONE);

			ImageView animImageView = (ImageView) progressView
					.findViewById(R.id.anim_image);
			AnimationDrawable draw = (AnimationDrawable) animImageView
					.getDrawable();
			draw.start();
		} catch (Exception e) {
		}
	}

	/**
	 * Shows only the more-items panel and keeps whatever text it already has.
	 */
	public void showMoreItem() {
		try {
			state = STATE_MORE_ITEMS;

			moreItemView.setVisibility(View.VISIBLE);
			progressView.setVisibility(View.GONE);
			noDataView.setVisibility(View.GONE);
			listEndView.setVisibility(View.GONE);

			ImageView animImageView = (ImageView) progressView
					.findViewById(R.id.anim_image);
			animImageView.clearAnimation();
		} catch (Exception e) {
		}
	}

	/**
	 * Like showMoreItem(), but it also sets the more_items_text label, and that text remains after
	 * later calls to the no-argument version.
	 */
	public void showMoreItem(String msg) {
		try {
			state = STATE_MORE_ITEMS;

			moreItemView.setVisibility(View.VISIBLE);
			TextView tx = (TextView) moreItemView
					.findViewById(R.id.more_items_text);
			tx.setText(msg);
			progressView.setVisibility(View.GONE);
			noDataView.setVisibility(View.GONE);
			listEndView.setVisibility(View.GONE);

			ImageView animImageView = (ImageView) progressView
					.findViewById(R.id.anim_image);
			animImageView.clearAnimation();
		} catch (Exception e) {
		}
	}

	/**
	 * Changes the panels in the same way as showProgress().
	 */
	public void showProgress(String msg) {
		try {
			state = STATE_PROGRESS;

			moreItemView.setVisibility(View.GONE);
			progressView.setVisibility(View.VISIBLE);
			noDataView.setVisibility(View.GONE);
			listEndView.setVisibility(View.GONE);

			ImageView animImageView = (ImageView) progressView
					.findViewById(R.id.anim_image);
			AnimationDrawable draw = (AnimationDrawable) animImageView
					.getDrawable();
			draw.start();
		} catch (Exception e) {
		}
	}

	/**
	 * Shows only the no-data panel with msg as its no_data_text label.
	 */
	public void showNoData(String msg) {
		try {
			state = STATE_NO_DATA;

			moreItemView.setVisibility(View.GONE);
			progressView.setVisibility(View.GONE);
			noDataView.setVisibility(View.VISIBLE);
			listEndView.setVisibility(View.GONE);

			TextView tx = (TextView) noDataView
					.findViewById(R.id.no_data_text);
			tx.setText(msg);

			ImageView animImageView = (ImageView) progressView
					.findViewById(R.id.anim_image);
			animImageView.clearAnimation();
		} catch (Exception e) {
		}
	}

	/**
	 * Shows only the list-end panel but records STATE_NO_DATA, the same value that showNoData
	 * stores.
	 */
	public void showEnding() {
		try {
			state = STATE_NO_DATA;

			moreItemView.setVisibility(View.GONE);
			progressView.setVisibility(View.GONE);
			noDataView.setVisibility(View.GONE);
			listEndView.setVisibility(View.VISIBLE);

			ImageView animImageView = (ImageView) progressView
					.findViewById(R.id.anim_image);
			animImageView.clearAnimation();
		} catch (Exception e) {
		}

	}
}
