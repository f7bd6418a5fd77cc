/*
 * Places visible children in rows that wrap at the available width. onMeasure sums each row's
 * child widths and keeps the tallest child per row, and onLayout repeats the same wrap rule
 * against the final width using the sizes measured there, so a measure pass must come first. Both
 * passes start a new row only once the current row already holds a child, so a child wider than
 * the row gets a row of its own and is never dropped. Margins are not counted.
 */
package com.melrazo.pulse.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * A ViewGroup that places its children left to right and starts a new row when the next child
 * does not fit the width. Each row is as tall as its tallest child; children that are GONE take no
 * room.
 */
public class ZFlowLayout extends ViewGroup {

    public ZFlowLayout(Context context) {
        super(context);
    }

    public ZFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        // With an UNSPECIFIED width the spec's size is no limit, so wrapping is off and every
        // child goes on one row; the measured width is then the sum of their widths.
        boolean wraps = widthMode != MeasureSpec.UNSPECIFIED;

        int rowWidth = 0;
        int rowHeight = 0;
        int widest = 0;
        int totalHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // measureChild takes this view's padding out of the parent specs, so each child is
            // measured against the inner width.
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            // Example: maxWidth 100, children 60 and 50 wide: 60 + 50 > 100, so the first row
            // closes at width 60 and the 50 starts row two; total height is the two rows' heights
            // added.
            if (wraps && rowWidth > 0 && rowWidth + childWidth > maxWidth) {
                widest = Math.max(widest, rowWidth);
                totalHeight += rowHeight;
                rowWidth = 0;
                rowHeight = 0;
            }
            rowWidth += childWidth;
            rowHeight = Math.max(rowHeight, childHeight);
        }
        // The loop never closes the last row, so it is counted here; with no visible children both
        // stay 0 and the size is just the padding.
        widest = Math.max(widest, rowWidth);
        totalHeight += rowHeight;

        // resolveSize keeps the content size under AT_MOST unless it exceeds the limit, and takes
        // the given size under EXACTLY.
        int width = resolveSize(widest + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize(totalHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Child coordinates are relative to this view, so the right edge is the width less the
        // right padding, not r.
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            // Same rule as onMeasure: x above the left padding means the row already has a child,
            // so a too-wide first child is placed anyway.
            if (x > getPaddingLeft() && x + childWidth > maxRight) {
                x = getPaddingLeft();
                y += rowHeight;
                rowHeight = 0;
            }
            child.layout(x, y, x + childWidth, y + childHeight);
            x += childWidth;
            rowHeight = Math.max(rowHeight, childHeight);
        }
    }
}
