/*
 * When a creator is set before setAdapter, the caller's adapter is wrapped in MenuAdapter, which
 * places each of its views in a SwipeRow with a menu built once by the creator. dispatchTouchEvent
 * follows each gesture: the down picks the row under the finger, and a mostly horizontal drag past
 * the touch slop is taken from the list and turned into that row's offset. On release, the offset
 * snaps fully open or closed. openRow remembers the row left open, and a touch that starts
 * anywhere else closes it. setOffset and place are the only code that moves a row's content and
 * menu.
 */
package com.ixtanix.together.widget.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import com.ixtanix.together.widget.xlistview.XListView;

/**
 * An XListView whose rows, once a menu creator is set, show a menu on their right when swiped
 * left. Swiping past half the menu's width opens it; clicking one of its items closes it and calls
 * onMenuItemClick(adapter position, menu, item index).
 */
public class SwipeMenuListView extends XListView {
    /**
     * Read in setAdapter and each time MenuAdapter builds a new row; while it is null, rows are
     * not wrapped.
     */
    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener menuItemClickListener;
    /**
     * Distance in pixels a drag must exceed before it counts as a swipe.
     */
    private final int touchSlop;
    private float downX;
    private float downY;
    /**
     * The touched row's offset at the down, so dragging an open row continues from its open
     * position and not from zero.
     */
    private int startOffset;
    /**
     * True from the move that claims the gesture until the up or cancel; while it is true, moves
     * go to the row and never reach the list.
     */
    private boolean swiping;
    private SwipeRow touchedRow;
    private SwipeRow openRow;

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.menuItemClickListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Wrapping happens only here, so a creator set after setAdapter has no effect until an
        // adapter is set again.
        super.setAdapter(menuCreator == null ? adapter : new MenuAdapter(adapter));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                swiping = false;
                // Null when the finger is on the header, the footer, or below the last row.
                touchedRow = rowAt((int) downX, (int) downY);
                // A touch anywhere other than the open row closes that row's menu before anything
                // else happens.
                if (openRow != null && openRow != touchedRow) {
                    openRow.setOffset(0);
                    openRow = null;
                }
                startOffset = touchedRow == null ? 0 : touchedRow.offset;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                // Claims the gesture only if horizontal travel beats both the slop and the
                // vertical travel, so vertical scrolling keeps working.
                if (!swiping && touchedRow != null && Math.abs(dx) > touchSlop
                        && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                    swiping = true;
                    // The list has already seen the down and maybe some moves; a copy marked
                    // ACTION_CANCEL ends its own press, scroll and pull tracking, so it does not
                    // also act on this gesture.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                }
                if (swiping) {
                    // Dragging left makes dx negative, which grows the offset; for example, an
                    // open row at 200 dragged 50 px right goes to 150, and setOffset clamps the
                    // result.
                    touchedRow.setOffset(startOffset - (int) dx);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (swiping) {
                    swiping = false;
                    int menuWidth = touchedRow.menuView.getMeasuredWidth();
                    // With a 200 px menu, an offset of 120 is past 100 and snaps open to 200,
                    // while 90 snaps closed to 0.
                    boolean open = touchedRow.offset > menuWidth / 2;
                    touchedRow.setOffset(open ? menuWidth : 0);
                    openRow = open ? touchedRow : null;
                    // Returning without calling super keeps the up away from the list, so a swipe
                    // never also counts as a row click.
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private SwipeRow rowAt(int x, int y) {
        // pointToPosition counts the header as a position, and subtracting the first visible
        // position turns it into a child index.
        int position = pointToPosition(x, y);
        if (position == INVALID_POSITION)
            return null;
        View child = getChildAt(position - getFirstVisiblePosition());
        return child instanceof SwipeRow ? (SwipeRow) child : null;
    }

    /**
     * Closes the row and forgets it as the open row before calling the listener, so the listener
     * sees the list with no menu open.
     */
    private void onMenuItemClick(SwipeRow row, int index) {
        row.setOffset(0);
        if (openRow == row)
            openRow = null;
        if (menuItemClickListener != null)
            menuItemClickListener.onMenuItemClick(row.position, row.menu, index);
    }

    public interface OnMenuItemClickListener {
        void onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    /** A row: the adapter's view, and its menu to the right of it, shifted left by offset. */
    private class SwipeRow extends ViewGroup {
        final SwipeMenu menu;
        final LinearLayout menuView;
        View content;
        /**
         * The position the row last showed; MenuAdapter compares it to decide whether a recycled
         * row must be closed.
         */
        int position;
        /**
         * Pixels the content is shifted left: 0 when closed, the menu's measured width when fully
         * open.
         */
        int offset;

        SwipeRow(SwipeMenu menu) {
            super(SwipeMenuListView.this.getContext());
            this.menu = menu;
            menuView = new LinearLayout(getContext());
            // Builds one TextView per item, in menu order; each keeps its own index for its click.
            for (int i = 0; i < menu.getMenuItems().size(); i++) {
                SwipeMenuItem item = menu.getMenuItems().get(i);
                TextView view = new TextView(getContext());
                view.setText(item.title);
                // A size of 0 means none was set, so the TextView keeps its default size;
                // otherwise setTextSize treats the value as sp.
                if (item.titleSize > 0)
                    view.setTextSize(item.titleSize);
                view.setTextColor(item.titleColor);
                view.setBackgroundDrawable(item.background);
                view.setGravity(Gravity.CENTER);
                final int index = i;
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onMenuItemClick(SwipeRow.this, index);
                    }
                });
                // Each button is the item's width in pixels and as tall as the row.
                menuView.addView(view, new LinearLayout.LayoutParams(item.width, LinearLayout.LayoutParams.MATCH_PARENT));
            }
            addView(menuView);
        }

        /**
         * Swaps views only when the adapter returned a different one, and inserting at index 0
         * keeps the content ahead of the menu among the children.
         */
        void setContent(View view) {
            if (content != view) {
                if (content != null)
                    removeView(content);
                content = view;
                addView(view, 0);
            }
        }

        void setOffset(int offset) {
            // Clamps to the range 0 to the menu width; with a 200 px menu, -30 becomes 0 and 260
            // becomes 200. Before the first measure the width is 0, so every offset becomes 0.
            this.offset = Math.max(0, Math.min(menuView.getMeasuredWidth(), offset));
            place();
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // The content fills the row's width exactly, and the row takes the content's height;
            // content must be set before the first measure.
            content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
            int height = content.getMeasuredHeight();
            // UNSPECIFIED lets the menu measure to the sum of its item widths at the row's height.
            menuView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            setMeasuredDimension(width, height);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            place();
        }

        private void place() {
            int width = getMeasuredWidth();
            int height = getMeasuredHeight();
            // With a width of 1080 and an offset of 200, the content spans -200 to 880 and the
            // menu spans 880 to 1080, just past the content.
            content.layout(-offset, 0, width - offset, height);
            menuView.layout(width - offset, 0, width - offset + menuView.getMeasuredWidth(), height);
        }
    }

    /** Hands out the adapter's views wrapped in rows that carry the creator's menu. */
    private class MenuAdapter implements WrapperListAdapter {
        private final ListAdapter adapter;

        MenuAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SwipeRow row;
            // The creator runs only for new rows, so a recycled row keeps the menu it was built
            // with.
            if (convertView instanceof SwipeRow) {
                row = (SwipeRow) convertView;
                // A row reused for another position is closed, so an open menu does not follow the
                // view onto a different item.
                if (row.position != position)
                    row.setOffset(0);
            } else {
                SwipeMenu menu = new SwipeMenu(getContext());
                menuCreator.create(menu);
                row = new SwipeRow(menu);
            }
            // Passes the previous content back as convertView so the wrapped adapter can reuse it,
            // with the row as its parent.
            row.setContent(adapter.getView(position, row.content, row));
            // Updated only after the comparison above, which needs the old value.
            row.position = position;
            return row;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return adapter;
        }

        /**
         * This method and the ones that follow delegate unchanged, so counts, ids, enabled state
         * and view types are all the wrapped adapter's.
         */
        @Override
        public boolean areAllItemsEnabled() {
            return adapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return adapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return adapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return adapter.isEmpty();
        }
    }
}
