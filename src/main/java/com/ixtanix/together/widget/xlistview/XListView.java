/*
 * The constructor builds a header row whose text view starts at height 0, and setHeaderHeight
 * grows and collapses it as the list is pulled. The footer joins the list at the first setAdapter
 * call. dispatchTouchEvent records where each touch went down, and onTouchEvent measures the pull
 * from there. The refreshing and loading flags block repeat requests until stop() clears both.
 */
package com.ixtanix.together.widget.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A ListView with a refresh header (its row 0, above the adapter's rows) and a load-more footer.
 * Pulling the list down from its top past the header's height and releasing calls onRefresh;
 * clicking the footer, or pulling up at the end of the list, calls onLoadMore. Either request ends
 * with stopRefresh() or stopLoadMore().
 */
public class XListView extends ListView {
    private IXListViewListener listener;
    private boolean pullRefreshEnable = true;
    private boolean pullLoadEnable = true;
    private boolean refreshing;
    private boolean loading;
    private TextView headerText;
    private TextView footerText;
    private LinearLayout footer;
    private boolean footerAdded;
    private float downY;
    /**
     * 60dp in pixels, for example 120 at density 2: the halved pull needed to refresh, the
     * header's height while refreshing, and four times the footer's padding.
     */
    private final int threshold;

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        threshold = (int) (60 * getResources().getDisplayMetrics().density);
        LinearLayout header = new LinearLayout(context);
        headerText = new TextView(context);
        headerText.setGravity(Gravity.CENTER);
        // A height of 0 keeps the header invisible until a pull grows it.
        header.addView(headerText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
        // Added as not selectable, so the header can't be picked as an item.
        addHeaderView(header, null, false);
        footer = new LinearLayout(context);
        footerText = new TextView(context);
        footerText.setGravity(Gravity.CENTER);
        footerText.setText("查看更多");
        footerText.setPadding(0, threshold / 4, 0, threshold / 4);
        footerText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        footer.addView(footerText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The load-more footer comes after any footer the caller added.
        if (!footerAdded) {
            footerAdded = true;
            // The flag keeps repeated setAdapter calls from adding the footer twice.
            addFooterView(footer, null, false);
        }
        super.setAdapter(adapter);
    }

    public void setXListViewListener(IXListViewListener listener) {
        this.listener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnable = enable;
        // A header shown during a refresh is left open here; stop() collapses it later.
        if (!enable && !refreshing)
            setHeaderHeight(0);
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoadEnable = enable;
        // Clears a pending load so the footer shows its idle text and can request again.
        loading = false;
        footerText.setText("查看更多");
        footerText.setVisibility(enable ? VISIBLE : GONE);
    }

    /** Ends the running refresh or load more; the callers call either one after any request. */
    public void stopRefresh() {
        stop();
    }

    public void stopLoadMore() {
        stop();
    }

    /**
     * Both public stop methods end here, so either one clears both flags, collapses the header and
     * resets the footer text.
     */
    private void stop() {
        refreshing = false;
        loading = false;
        setHeaderHeight(0);
        footerText.setText("查看更多");
    }

    private void startLoadMore() {
        // Ignores clicks and pulls while loading or disabled, so onLoadMore runs once per request.
        if (!pullLoadEnable || loading)
            return;
        loading = true;
        footerText.setText("正在加载...");
        if (listener != null)
            listener.onLoadMore();
    }

    private void setHeaderHeight(int height) {
        // The cast holds because the constructor gave headerText LinearLayout params.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) headerText.getLayoutParams();
        lp.height = height;
        headerText.setLayoutParams(lp);
    }

    private boolean atTop() {
        // Position 0 is the header, and a first child not above the top padding means the list is
        // not scrolled at all.
        return getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN)
            downY = ev.getY();
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float pull = ev.getY() - downY;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                if (pullRefreshEnable && !refreshing && pull > 0 && atTop()) {
                    // The header grows at half the finger's travel; at density 2, a 300 px pull
                    // gives 150 px, which is past 120 and shows the release text.
                    setHeaderHeight((int) pull / 2);
                    headerText.setText(pull / 2 > threshold ? "松开刷新" : "下拉刷新");
                }
                break;
            case MotionEvent.ACTION_UP:
                // Uses the same halving as the move: releasing a 300 px pull at a 120 px threshold
                // starts a refresh, and the header stays open at 120.
                if (pullRefreshEnable && !refreshing && pull / 2 > threshold && atTop()) {
                    refreshing = true;
                    setHeaderHeight(threshold);
                    headerText.setText("正在刷新...");
                    if (listener != null)
                        listener.onRefresh();
                } else if (!refreshing) {
                    setHeaderHeight(0);
                    // A pull up of more than half the threshold (for example 80 px against 60)
                    // loads more only when the last position, the footer, is visible; getCount
                    // includes the header and footer.
                    if (-pull > threshold / 2 && getLastVisiblePosition() == getCount() - 1)
                        startLoadMore();
                }
                break;
            default:
                // Cancels and other actions collapse the header unless a refresh is running.
                if (!refreshing)
                    setHeaderHeight(0);
                break;
        }
        // Always passed on, so the list still scrolls, flings and clicks normally.
        return super.onTouchEvent(ev);
    }

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }
}
