/*
 * A ListView whose inflated head layout sits above the first row, hidden by a negative top
 * padding, and is pulled into view by dragging down while the list is at its top. onTouchEvent
 * records the start and latest Y of up to two pointers and combines them through getMoved. The
 * result, divided by RATIO, moves the state field between DONE, PULL_To_REFRESH and
 * RELEASE_To_REFRESH. Releasing past the threshold enters REFRESHING, and onRefresh starts the
 * animation and calls the OnRefreshListener; callers then call onRefreshComplete to return to
 * DONE. changeHeaderViewByState sets padding and ad-image visibility per state, and scroll
 * callbacks record the first visible row and are forwarded to two optional listeners.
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
import android.widget.ListView;

import com.ixtanix.core.util.Logger;
import com.ixtanix.together.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PullToRefreshListView2 extends ListView implements AbsListView.OnScrollListener {

    /**
     * Divisor applied to finger travel before it becomes head padding, so the head moves a third
     * as far as the finger; a 300 px drag reveals 100 px.
     */
    private static final int RATIO = 3;

    /**
     * Values for the state field. The touch code leaves REFRESHING and LOADING untouched, so a new
     * pull cannot start until the state returns to DONE.
     */
    private static final int RELEASE_To_REFRESH = 0;
    private static final int PULL_To_REFRESH = 1;
    private static final int REFRESHING = 2;
    private static final int DONE = 3;
    private static final int LOADING = 4;

    private AutoLoadListScrollListener autoLoadListScrollListener;
    private LayoutInflater inflater;
    private LinearLayout headView;
    ImageView listHeadAd;
    /**
     * When true, padding in DONE and during a drag also subtracts adHeight, so the ad image's
     * height stays above the visible area.
     */
    private boolean isLoadingAd = false;
    /**
     * When true, a second pointer's vertical travel is added to the first's, and lifted pointers
     * keep their travel in hasMovedY.
     */
    private boolean multipleEnable = true;

    private int adHeight;

    AnimationDrawable draw;

    /**
     * Set once a drag starts while row 0 is the first visible position; the start Y fields are
     * meaningful only while it is true, and it is cleared at the end of each gesture.
     */
    private boolean isRecored;

    /**
     * Refreshed by onScroll and on ACTION_DOWN; a drag is only recorded when it is 0, that is,
     * when the list is scrolled to its top.
     */
    private int firstItemIndex = -1;

    private int headContentWidth;
    /**
     * Measured once in init; used both as the amount hidden by negative padding and as the scaled
     * travel needed to reach RELEASE_To_REFRESH.
     */
    private int headContentHeight;

    private int firstPointerStartY;
    private int firstPointerTempY = 0;
    private int secondPointerStartY;
    private int secondPointerTempY = 0;
    /**
     * Travel of pointers lifted during the current gesture, kept so that raising one finger does
     * not shrink the pull already made.
     */
    private int hasMovedY = 0;
    private boolean isBack;

    private OnRefreshListener refreshListener;

    private OnPullListViewScrollListener onPullListViewScrollListener;

    /**
     * Gates the pull handling in onTouchEvent; false after init until a refresh listener is set or
     * setRefreshable(true) is called.
     */
    private boolean isRefreshable;

    private int state;

    public PullToRefreshListView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public void setMultipleEnable(boolean multipleEnable) {
        this.multipleEnable = multipleEnable;
    }

    public PullToRefreshListView2(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        setCacheColorHint(0);
        inflater = LayoutInflater.from(context);
        // The head is measured before it has a parent, since its height is needed to hide it
        // before the first layout.
        headView = (LinearLayout) inflater.inflate(R.layout.pull_refresh_list_view_head, null);
        measureView(headView);
        headContentHeight = headView.getMeasuredHeight();
        headContentWidth = headView.getMeasuredWidth();
        // A head measuring 150 px gets top padding -150, so it takes no visible space above the
        // first row.
        headView.setPadding(0, -1 * headContentHeight, 0, 0);
        headView.invalidate();
        addHeaderView(headView, null, false);
        setOnScrollListener(this);
        // The lookups come after addHeaderView so they reach views inside the head; the anim_image
        // drawable must be an AnimationDrawable or the cast fails.
        ImageView animImageView = (ImageView) findViewById(R.id.anim_image);
        listHeadAd = (ImageView) findViewById(R.id.list_head_ad);
        draw = (AnimationDrawable) animImageView.getDrawable();
        state = DONE;
        isRefreshable = false;
    }

    /**
     * Hides the ad image, re-hides the head by its content height, then finishes the refresh on
     * the given list and re-enables pulling on it.
     */
    public void cancelLoadingAd(PullToRefreshListView2 listView) {
        isLoadingAd = false;
        listHeadAd.setVisibility(View.GONE);

        measureView(headView);
        headView.setPadding(0, -1 * headContentHeight, 0, 0);
        headView.invalidate();
        listView.onRefreshComplete();
        listView.setRefreshable(true);
    }

    public void setOnPullScrollListener(OnPullListViewScrollListener l) {
        this.onPullListViewScrollListener = l;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisiableItem,
                         int visibleItemCount, int totalItemCount) {

        // Kept so that a move event can begin a drag only when the list is at its top.
        this.firstItemIndex = firstVisiableItem;

        if (onPullListViewScrollListener != null) {
            onPullListViewScrollListener.onScroll(view, firstVisiableItem, visibleItemCount, totalItemCount);
        }
        if (autoLoadListScrollListener != null)
            autoLoadListScrollListener.onScroll(view, firstVisiableItem, visibleItemCount, totalItemCount);
    }


    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (onPullListViewScrollListener != null) {
            onPullListViewScrollListener.onScrollStateChanged(view, scrollState);
        }
        if (autoLoadListScrollListener != null)
            autoLoadListScrollListener.onScrollStateChanged(view, scrollState);
    }


    /**
     * Starts a refresh without a gesture; as with a pull, onRefreshComplete must follow once the
     * work is done.
     */
    public void refresh() {
        state = REFRESHING;
        changeHeaderViewByState();
        onRefresh();
    }

    public static void touchEvent(String tag, MotionEvent event) {

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (isRefreshable) {

            switch (event.getAction()) {

                // A press only becomes a drag start at the top; if a second pointer is already
                // down, its start is read too, and a failure reading it is only logged.
                case MotionEvent.ACTION_DOWN:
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

                // On release a pull below the threshold collapses back to DONE and one past it
                // triggers a refresh; all per-gesture tracking is then reset.
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_OUTSIDE:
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
                    hasMovedY = 0;
                    isRecored = false;
                    isBack = false;
                    break;

                case MotionEvent.ACTION_MOVE:

                    try {
                        firstPointerTempY = (int) event.getY(0 /*坐标是相对第一根手指*/);

                        // When the list reached its top only during the gesture, no press was
                        // recorded, so the first move seen at the top becomes the start point.
                        if (!isRecored && firstItemIndex == 0) {

                            isRecored = true;
                            firstPointerStartY = firstPointerTempY;
                            if (event.getPointerCount() > 1 && multipleEnable) {
                                secondPointerTempY = (int) event.getY(1 /*坐标是相对第二根手指*/);
                                secondPointerStartY = secondPointerTempY;
                            }
                        }
                        if (isRecored && multipleEnable) {
                            if (event.getPointerCount() > 1) {
                                secondPointerTempY = (int) event.getY(1 /*坐标是相对第二根手指*/);
                            } else {
                                // With one pointer down, the second pointer's latest Y is set to
                                // its start, so it adds zero to getMoved.
                                secondPointerTempY = secondPointerStartY;
                            }
                        }
                    } catch (Exception e) {
                        Logger.i("PullToRefreshListView===ACTION_MOVE======异常");
                    }

                    // Traced with headContentHeight 150 and RATIO 3: travel 300 gives 100 < 150,
                    // PULL_To_REFRESH, padding -50; travel 450 gives 150, RELEASE_To_REFRESH,
                    // padding 0; travel 600 gives padding +50, stretching the head past its
                    // height.
                    if (state != REFRESHING && isRecored && state != LOADING) {
                        if (state == RELEASE_To_REFRESH) {
                            // Keeps the list pinned at its top while the head is fully shown.
                            setSelection(0);
                            // Drops back to PULL_To_REFRESH only while combined travel is still
                            // downward; travel of zero or less collapses straight to DONE.
                            if ((getMoved() / RATIO < headContentHeight) && (secondPointerTempY - secondPointerStartY + firstPointerTempY - firstPointerStartY) > 0) {
                                state = PULL_To_REFRESH;
                                changeHeaderViewByState();
                            } else if (getMoved() <= 0) {
                                state = DONE;
                                changeHeaderViewByState();
                            }
                        }
                        if (state == PULL_To_REFRESH) {
                            if (getMoved() / RATIO >= headContentHeight) {
                                state = RELEASE_To_REFRESH;
                                isBack = true;
                                changeHeaderViewByState();
                            } else if (getMoved() <= 0) {
                                state = DONE;
                                changeHeaderViewByState();
                            }
                        }
                        // Any positive travel leaves DONE, so later moves run through the
                        // threshold checks above.
                        if (state == DONE && getMoved() > 0) {
                            state = PULL_To_REFRESH;
                            changeHeaderViewByState();
                        }
                        if (state == PULL_To_REFRESH || state == RELEASE_To_REFRESH) {
                            if (isLoadingAd) {
                                headView.setPadding(0, getMoved() / RATIO - (headContentHeight + adHeight), 0, 0);
                            } else {
                                headView.setPadding(0, (getMoved() / RATIO - headContentHeight), 0, 0);
                            }
                        }
                    }
                    break;

                // The lifted first pointer's travel is banked in hasMovedY and its start is
                // replaced by the second pointer's start.
                case MotionEvent.ACTION_POINTER_UP:
                    if (isRecored && multipleEnable) {
                        hasMovedY += firstPointerTempY - firstPointerStartY;
                        firstPointerStartY = secondPointerStartY;
                    }
                    break;

                case MotionEvent.ACTION_POINTER_DOWN:
                    if (isRecored && firstItemIndex == 0 && multipleEnable) {
                        firstPointerStartY = (int) event.getY();
                    }
                    break;

                // getAction keeps the pointer index bits, so this case matches only a pointer at
                // index 1 going down, while the ACTION_POINTER_DOWN case above matches only index
                // 0.
                case MotionEvent.ACTION_POINTER_2_DOWN:
                    if (isRecored && firstItemIndex == 0 && multipleEnable) {
                        secondPointerStartY = (int) event.getY(1);
                    }
                    break;
                case MotionEvent.ACTION_POINTER_2_UP:
                    if (isRecored && multipleEnable) {
                        hasMovedY += secondPointerTempY - secondPointerStartY;
                    }
                    break;
            }

        } else {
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

        // Every event still reaches ListView, so normal scrolling and clicks keep working during a
        // pull.
        return super.onTouchEvent(event);
    }

    /**
     * With multipleEnable, first travel 200, second 100 and banked 50 give 350; otherwise only the
     * first pointer counts.
     */
    private int getMoved() {
        return multipleEnable ? (secondPointerTempY - secondPointerStartY + firstPointerTempY - firstPointerStartY + hasMovedY)
                : firstPointerTempY - firstPointerStartY;
    }

    /**
     * The two pull states change nothing here because their padding follows the finger in
     * onTouchEvent; REFRESHING shows the head at padding 0, or scrolls only the ad off, and clears
     * the banked travel.
     */
    private void changeHeaderViewByState() {
        switch (state) {
            case RELEASE_To_REFRESH:
                break;
            case PULL_To_REFRESH:
                break;

            case REFRESHING:
                hasMovedY = 0;
                if (isLoadingAd) {
                    listHeadAd.setVisibility(View.INVISIBLE);
                    headView.setPadding(0, -1 * adHeight, 0, 0);
                } else {
                    listHeadAd.setVisibility(View.GONE);
                    headView.setPadding(0, 0, 0, 0);
                }
                break;
            case DONE:
                if (isLoadingAd) {
                    headView.setPadding(0, -1 * (headContentHeight + adHeight), 0, 0);
                    listHeadAd.setVisibility(View.VISIBLE);
                } else {
                    headView.setPadding(0, -1 * headContentHeight, 0, 0);
                    listHeadAd.setVisibility(View.GONE);
                }

                break;
        }
    }

    /**
     * Registering a listener also turns pulling on.
     */
    public void setOnRefreshListener(OnRefreshListener refreshListener) {
        this.refreshListener = refreshListener;
        isRefreshable = true;
    }

    public void setRefreshable(boolean isRefreshable) {
        this.isRefreshable = isRefreshable;
    }

    /**
     * Stops the animation and hides the head again; the state stays REFRESHING until this is
     * called.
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

    public interface OnRefreshListener {
        public void onRefresh();
    }

    /**
     * Without a listener nothing happens, not even the animation, though the head stays shown in
     * REFRESHING.
     */
    public void onRefresh() {
        if (refreshListener != null) {
            draw.start();
            refreshListener.onRefresh();
        }
    }

    /**
     * Measures a view before layout: width from its layout params against a zero parent size,
     * height exact if a positive height is set, otherwise UNSPECIFIED so the view reports its
     * natural height.
     */
    private void measureView(View child) {
        ViewGroup.LayoutParams p = child.getLayoutParams();
        if (p == null) {
            p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
        int lpHeight = p.height;
        int childHeightSpec;
        if (lpHeight > 0) {
            childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight,
                    MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = MeasureSpec.makeMeasureSpec(0,
                    MeasureSpec.UNSPECIFIED);
        }
        child.measure(childWidthSpec, childHeightSpec);
    }

    public void setAdapter(BaseAdapter adapter) {
        super.setAdapter(adapter);
    }

    /**
     * Receives both scroll callbacks forwarded from this list's own OnScrollListener methods.
     */
    public interface OnPullListViewScrollListener extends OnScrollListener {

    }

    /**
     * Exceptions thrown while drawing children are logged and dropped so drawing does not end the
     * process.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        try {
            super.dispatchDraw(canvas);
        } catch (Exception e) {
            Logger.w(e);
        }
    }

    /**
     * Returns false when the superclass throws, so the event counts as unhandled.
     */
    @Override
    public boolean dispatchTrackballEvent(MotionEvent event) {
        boolean result = false;
        try {
            result = super.dispatchTrackballEvent(event);
        } catch (Exception e) {
            Logger.w(e);
        }
        return result;
    }

    /**
     * As with trackball events, a thrown exception is logged and the touch reported as not
     * handled.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean result = false;
        try {
            result = super.dispatchTouchEvent(ev);
        } catch (Exception e) {
            Logger.w(e);
        }
        return result;
    }

    /**
     * Exceptions from laying out rows are logged and the pass ends without rethrowing.
     */
    @Override
    protected void layoutChildren() {
        try {
            super.layoutChildren();
        } catch (Exception e) {
            Logger.w(e);
        }
    }

    public void setAutoLoadListScrollListener(AutoLoadListScrollListener autoLoadListScrollListener) {
        this.autoLoadListScrollListener = autoLoadListScrollListener;
    }
}
