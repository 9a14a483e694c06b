/*
 * A flow layout whose measure and layout passes both run place(). onMeasure calls it to measure
 * the children, then sizes the group from contentWidth and the returned height. onLayout calls it
 * again with the final width to position the children, using the sizes measured before.
 */
package com.ixtanix.together.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out left to right and starts a new row where the next child doesn't fit.
 * With setSingLine(true) only the first row is shown; children that don't fit are not laid out.
 */
public class AutoWrapWidget extends ViewGroup {
    private boolean singleLine;
    /**
     * The widest row found by the last place() pass, margins included and padding excluded.
     */
    private int contentWidth;

    public AutoWrapWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSingLine(boolean singleLine) {
        this.singleLine = singleLine;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With no width limit nothing wraps, and all children sit on one row.
        int maxWidth = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int height = place(maxWidth, false, widthMeasureSpec);
        setMeasuredDimension(resolveSize(contentWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Lays out with the group's real inner width; no spec is passed because this pass measures
        // nothing.
        place(r - l - getPaddingLeft() - getPaddingRight(), true, 0);
    }

    /** Measures (or lays out) the visible children in rows and returns the height they take. */
    private int place(int maxWidth, boolean layout, int widthMeasureSpec) {
        int x = 0, y = 0, rowHeight = 0;
        contentWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE)
                continue;
            // callers may set plain LayoutParams on a child after adding it (the tag screens do)
            LayoutParams p = child.getLayoutParams();
            // Plain params are wrapped with zero margins, so the arithmetic below needs only one
            // path.
            MarginLayoutParams lp = p instanceof MarginLayoutParams ? (MarginLayoutParams) p : new MarginLayoutParams(p);
            // Heights are measured UNSPECIFIED, so each child takes its natural height; widths
            // follow the group's spec minus its padding.
            if (!layout && p instanceof MarginLayoutParams)
                measureChildWithMargins(child, widthMeasureSpec, 0, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0);
            else if (!layout)
                measureChild(child, widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            int w = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int h = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            // The x > 0 test places a child wider than the row on a row of its own instead of
            // wrapping it endlessly. For example, with maxWidth 300 and widths 120, 120, 120, the
            // third child starts at 240; since 360 > 300, it opens row two.
            if (x > 0 && x + w > maxWidth) {
                if (singleLine) {
                    // Zero-size bounds hide a skipped child. Because x does not advance, a
                    // narrower later child can still fit: widths 200, 150 and 80 in a 300-wide row
                    // put the 80 at x 200.
                    if (layout)
                        child.layout(0, 0, 0, 0);
                    continue;
                }
                x = 0;
                y += rowHeight;
                rowHeight = 0;
            }
            if (layout) {
                int left = getPaddingLeft() + x + lp.leftMargin;
                int top = getPaddingTop() + y + lp.topMargin;
                child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            }
            x += w;
            contentWidth = Math.max(contentWidth, x);
            rowHeight = Math.max(rowHeight, h);
        }
        // The total height of all rows; 0 when no child is visible.
        return y + rowHeight;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams ? new MarginLayoutParams((MarginLayoutParams) p) : new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        // Plain params fail this check, so addView converts them through generateLayoutParams(p).
        return p instanceof MarginLayoutParams;
    }
}
