/*
 * A list with a pull-down header that triggers a refresh. init inflates and measures the header,
 * hides it with negative top padding, registers the list as its own scroll listener, and forwards
 * every scroll event to two optional listeners. onTouchEvent tracks the Y position of up to two
 * pointers. getMoved turns that into a pull distance, which drives the header padding and moves
 * the state among DONE, PULL_To_REFRESH and RELEASE_To_REFRESH. Releasing in RELEASE_To_REFRESH
 * enters REFRESHING and calls the listener, and the header stays open until onRefreshComplete
 * returns the state to DONE.
 */
package com.ixtanix.together.widget.listview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixtanix.core.util.Logger;
import com.ixtanix.together.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**  
 * 类功能说明  下拉ListView
 *
 */
public class PullToRefreshListView extends SimpleSwipeListView implements
		AbsListView.OnScrollListener {

	/**
	 * While the state is REFRESHING or LOADING, touch events do not move the header.
	 */
	private final static int RELEASE_To_REFRESH = 0; // 释放刷新
	private final static int PULL_To_REFRESH = 1; // 下拉刷新
	private final static int REFRESHING = 2; // 正在刷新
	private final static int DONE = 3; // 完成
	private final static int LOADING = 4; // 加载

	// 实际的padding的距离与界面上偏移距离的比例
	private final static int RATIO = 3;

	private LayoutInflater inflater;

	private LinearLayout headView;

	/**
	 * Measured once in init.
	 */
	private int headContentWidth;
	/**
	 * The header's hidden offset, and also the pull threshold after dividing by RATIO.
	 */
	private int headContentHeight;

	/**
	 * True once a start Y has been recorded for the current gesture, which happens only while the
	 * first item is at the top.
	 */
	private boolean isRecored;
	/**
	 * While this is true, every header offset also subtracts adHeight.
	 */
	private boolean isLoadingAd = false;
	private int adHeight;

	private int state;

	private boolean isBack;

	/**
	 * Turned on by setOnRefreshListener; while it is false, onTouchEvent only settles a pending
	 * pull.
	 */
	private boolean isRefreshable;
	
	// 是否支持多指下拉
	private boolean multipleEnable = true;

	private OnRefreshListener refreshListener;

	public PullToRefreshListView(Context context) {
		super(context);
		init(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * @param multipleEnable
	 *            the multipleEnable to set
	 */
	public void setMultipleEnable(boolean multipleEnable) {
		this.multipleEnable = multipleEnable;
	}

	private OnPullListViewScrollListener onPullListViewScrollListener;

	private AutoLoadListScrollListener autoLoadListScrollListener;

	/**
	 * The header has to be measured before any layout pass so that its height can be used to hide
	 * it.
	 */
	private void init(Context context) {
		setCacheColorHint(0);
		inflater = LayoutInflater.from(context);

		headView = (LinearLayout) inflater.inflate(
				R.layout.pull_refresh_list_view_head, null);
		measureView(headView);
		headContentHeight = headView.getMeasuredHeight();
		headContentWidth = headView.getMeasuredWidth();

		// A top padding of minus the header height pushes the whole header above the list.
		headView.setPadding(0, -1 * headContentHeight, 0, 0);
		headView.invalidate();

		// false makes the header non-selectable.
		addHeaderView(headView, null, false);
		// The list is its own scroll listener, so other code should use setOnPullScrollListener;
		// calling setOnScrollListener again would replace this one.
		setOnScrollListener(this);
		ImageView animImageView = (ImageView) findViewById(R.id.anim_image);
		listHeadAd = (ImageView) findViewById(R.id.list_head_ad);
		// The cast requires anim_image to hold an AnimationDrawable.
		draw = (AnimationDrawable) animImageView.getDrawable();
		state = DONE;
		isRefreshable = false;
	}

	/**
	 * Stays -1 until the first scroll event or touch down.
	 */
	private int firstItemIndex = -1;

	/**
	 * Hides the ad and this list's header, then completes the refresh and re-enables pulling on
	 * the list that is passed in.
	 */
	public void cancelLoadingAd(PullToRefreshListView pullToRefreshListView) {
		isLoadingAd = false;
		listHeadAd.setVisibility(View.GONE);

		measureView(headView);
		headView.setPadding(0, -1 * headContentHeight, 0, 0);
		headView.invalidate();
		pullToRefreshListView.onRefreshComplete();
		pullToRefreshListView.setRefreshable(true);
	}

	public void setOnPullScrollListener(OnPullListViewScrollListener l) {
		this.onPullListViewScrollListener = l;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisiableItem,
			int visibleItemCount, int totalItemCount) {
		firstItemIndex = firstVisiableItem;
		if (onPullListViewScrollListener != null) {
			onPullListViewScrollListener.onScroll(view, firstVisiableItem,
					visibleItemCount, totalItemCount);
		}
		if (autoLoadListScrollListener != null) {
			autoLoadListScrollListener.onScroll(view, firstVisiableItem,
					visibleItemCount, totalItemCount);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (onPullListViewScrollListener != null) {
			onPullListViewScrollListener.onScrollStateChanged(view, scrollState);
		}
		if (autoLoadListScrollListener != null) {
			autoLoadListScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	private int firstPointerStartY;
	private int secondPointerStartY;

	/**
	 * Starts a refresh from code: it opens the header fully and notifies the listener without
	 * checking isRefreshable.
	 */
	public void refresh() {
		state = REFRESHING;
		changeHeaderViewByState();
		onRefresh();
	}

	public static void touchEvent(String tag, MotionEvent ev) {
	}

	/**
	 * Last seen Y of each pointer; hasMovedY keeps the travel of pointers lifted mid-gesture so
	 * the pull does not jump back.
	 */
	private int firstPointerTempY = 0;
	private int secondPointerTempY = 0;
	private int hasMovedY = 0;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (isRefreshable) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// A start point is recorded only when the first item is at the top.
				firstItemIndex = getFirstVisiblePosition();
				if (firstItemIndex == 0 && !isRecored) {
					isRecored = true;
					firstPointerStartY = (int) event.getY();
					try {
						if (event.getPointerCount() > 1) {
							secondPointerStartY = (int) event.getY(1);
						}
					} catch (Exception e) {
						Logger.w(e);
					}
				}
				break;

			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_OUTSIDE:
				// On release, PULL_To_REFRESH falls back to a hidden header and RELEASE_To_REFRESH
				// starts a refresh.
				if (state != REFRESHING && state != LOADING) {
					if (state == DONE) {
					}
					if (state == PULL_To_REFRESH) {
						state = DONE;
						changeHeaderViewByState();
					}
					if (state == RELEASE_To_REFRESH) {
						state = REFRESHING;
						changeHeaderViewByState();
						onRefresh();
					}

				}

				// Resets the gesture state so the next touch starts fresh.
				isRecored = false;
				isBack = false;
				hasMovedY = 0;
				break;

			// getAction() is not masked, so this case sees only events for pointer index 0; index
			// 1 arrives as ACTION_POINTER_2_DOWN.
			case MotionEvent.ACTION_POINTER_DOWN:
				if (isRecored && firstItemIndex == 0 && multipleEnable) {
					firstPointerStartY = (int) event.getY();
				}
				break;
			case MotionEvent.ACTION_POINTER_UP:
				if (isRecored && multipleEnable) {
					// Example: pointer 0 went from 100 to 160, so 60 is banked and the remaining
					// finger keeps the start Y of the second pointer.
					hasMovedY += firstPointerTempY - firstPointerStartY;
					firstPointerStartY = secondPointerStartY;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				try {
					// A failed getY is only logged, and the state logic below still runs on the
					// previous values.
					firstPointerTempY = (int) event.getY(0);
					if (!isRecored && firstItemIndex == 0) {
						isRecored = true;
						firstPointerStartY = firstPointerTempY;
						if (event.getPointerCount() > 1 && multipleEnable) {
							secondPointerTempY = (int) event.getY(1);
							secondPointerStartY = secondPointerTempY;
						}
					}
					if (isRecored && multipleEnable) {
						if (event.getPointerCount() > 1) {
							secondPointerTempY = (int) event.getY(1);
						} else {
							// With one finger the second delta is zero, so only the first pointer
							// counts.
							secondPointerTempY = secondPointerStartY;
						}
					}
				} catch (Exception e) {
					Logger.i("PullToRefreshListView===ACTION_MOVE======" + "异常");
				}

				if (state != REFRESHING && isRecored && state != LOADING) {

					if (state == RELEASE_To_REFRESH) {
						setSelection(0);
						// Goes back to the pull state when the distance divided by RATIO drops
						// below the header height while the two current pointer deltas still add
						// up to a downward pull.
						if (((getMoved() / RATIO) < headContentHeight)
								&& ((secondPointerTempY - secondPointerStartY) + (firstPointerTempY - firstPointerStartY)) > 0) {
							state = PULL_To_REFRESH;
							changeHeaderViewByState();
						} else if (getMoved() <= 0) {
							state = DONE;
							changeHeaderViewByState();
						}
					}
					if (state == PULL_To_REFRESH) {
						// Example: a 150 px header needs getMoved() >= 450 to arm a refresh.
						if (getMoved() / RATIO >= headContentHeight) {
							state = RELEASE_To_REFRESH;
							isBack = true;
							changeHeaderViewByState();
						} else if (getMoved() <= 0) {
							state = DONE;
							changeHeaderViewByState();
						}
					}
					if (state == DONE) {
						if (getMoved() > 0) {
							state = PULL_To_REFRESH;
							changeHeaderViewByState();
						}
					}

					if (state == PULL_To_REFRESH || state == RELEASE_To_REFRESH) {
						if (isLoadingAd) {
							// Example: moved 300, header 150 gives padding 300/3 - 150 = -50, so
							// 100 px of the header shows.
							headView.setPadding(0, getMoved() / RATIO
									- (headContentHeight + adHeight), 0, 0);
						} else {
							headView.setPadding(0, getMoved() / RATIO
									- headContentHeight, 0, 0);
						}

					}
				}
				break;
			case MotionEvent.ACTION_POINTER_2_DOWN:
				if (isRecored && firstItemIndex == 0 && multipleEnable) {
					secondPointerStartY = (int) event.getY(1);
				}
				break;
			case MotionEvent.ACTION_POINTER_2_UP:
				if (isRecored && multipleEnable) {
					// Banks the travel of the second pointer when it lifts.
					hasMovedY += secondPointerTempY - secondPointerStartY;
				}
				break;
			default:
				break;
			}
		} else {
			// With pulling disabled, any touch settles a pending pull the same way a release does.
			if (state != REFRESHING && state != LOADING) {
				if (state == DONE) {
				}
				if (state == PULL_To_REFRESH) {
					state = DONE;
					changeHeaderViewByState();
				}
				if (state == RELEASE_To_REFRESH) {
					state = REFRESHING;
					changeHeaderViewByState();
					onRefresh();
				}

			}

			isRecored = false;
			isBack = false;
		}
		// Always passed to the superclass so that normal scrolling still works.
		return super.onTouchEvent(event);
	}

	/**
	 * Example with two fingers: deltas of 40 and 50 plus 60 banked give 150.
	 */
	private int getMoved() {
		return multipleEnable ? ((secondPointerTempY - secondPointerStartY)
				+ (firstPointerTempY - firstPointerStartY) + hasMovedY)
				: firstPointerTempY - firstPointerStartY;
	}

	ImageView listHeadAd;
	AnimationDrawable draw;

	/**
	 * Only REFRESHING and DONE change the layout; in the pull states onTouchEvent sets the
	 * padding.
	 */
	private void changeHeaderViewByState() {
		switch (state) {
		case RELEASE_To_REFRESH:
			break;
		case PULL_To_REFRESH:
			break;
		case REFRESHING:
			// Clears banked travel so the next gesture starts at zero.
			hasMovedY = 0;
			if (isLoadingAd) {
				listHeadAd.setVisibility(INVISIBLE);
				headView.setPadding(0, -adHeight, 0, 0);
			} else {
				listHeadAd.setVisibility(GONE);
				// Zero padding shows the full header while refreshing.
				headView.setPadding(0, 0, 0, 0);
			}
			break;
		case DONE:
			if (isLoadingAd) {
				headView.setPadding(0, -(headContentHeight + adHeight), 0, 0);
				listHeadAd.setVisibility(VISIBLE);
			} else {
				// Hides the header again with the same offset used in init.
				headView.setPadding(0, -1 * headContentHeight, 0, 0);
				listHeadAd.setVisibility(GONE);
			}
			break;
		}
	}

	/**
	 * Registering a listener also enables pulling.
	 */
	public void setOnRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
		isRefreshable = true;
	}

	public void setRefreshable(boolean isRefreshable) {
		this.isRefreshable = isRefreshable;
	}

	/**
	 * Must be called after each refresh; until then the state stays REFRESHING and touches cannot
	 * move the header.
	 */
	public void onRefreshComplete() {
		draw.stop();
		state = DONE;
		changeHeaderViewByState();

	}

	private String getLastUpdateText() {
		SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm",
				Locale.getDefault());
		String time = dateFormat.format(new Date());
		return "最近更新：" + time;
	}

	public void onRefresh() {
		// Without a listener nothing runs, yet callers have already set the state to REFRESHING.
		if (refreshListener != null) {
			draw.start();
			refreshListener.onRefresh();
		}
	}

	// “估计”headView的width以及height
	private void measureView(View child) {
		// A header that has no layout params is measured as match-parent width and wrap-content
		// height.
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		// A parent spec of 0 is UNSPECIFIED, so the width is not limited by any parent.
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0 + 0, p.width);
		int lpHeight = p.height;
		int childHeightSpec;
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight,
					MeasureSpec.EXACTLY);
		} else {
			// A height that is not positive is measured unconstrained, so the header reports its
			// natural height.
			childHeightSpec = MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}

	public interface OnRefreshListener {
		public void onRefresh();
	}

	/**
	 * Same callbacks as AbsListView.OnScrollListener, used for the first forwarding slot in
	 * onScroll.
	 */
	public static interface OnPullListViewScrollListener extends
			AbsListView.OnScrollListener {

	}

	/**
	 * Accepts only a BaseAdapter and passes it to the superclass.
	 */
	public void setAdapter(BaseAdapter adapter) {
		super.setAdapter(adapter);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Exceptions from drawing, touch, trackball and layout dispatch are logged and dropped;
		// the touch and trackball versions then return false.
		try {
			super.dispatchDraw(canvas);
		} catch (Exception e) {
			Logger.w(e);
		}
	}

	@Override
	public boolean dispatchTrackballEvent(MotionEvent event) {
		try {
			return super.dispatchTrackballEvent(event);
		} catch (Exception e) {
			Logger.w(e);
		}
		return false;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		try {
			return super.dispatchTouchEvent(ev);
		} catch (Exception e) {
			Logger.w(e);
		}
		return false;
	}

	@Override
	protected void layoutChildren() {
		try {
			super.layoutChildren();
		} catch (Exception e) {
			Logger.w(e);
		}
	}

	/**
	 * Second forwarding slot in onScroll; its request() fires only while the flag set on it is
	 * true.
	 */
	public void setAutoLoadListScrollListener(AutoLoadListScrollListener l) {
		this.autoLoadListScrollListener = l;
	}
}
