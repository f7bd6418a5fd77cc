/*
 * RecyclerView that lays items out in a grid whose column count follows its measured width. The
 * constructors read column width and spacing from XML attributes, install a GridLayoutManager
 * starting at one span, and add a decoration that spaces items using the spacing fields. Each
 * measure pass divides the width by the column width to reset the span count. An adapter
 * implementing SpanAllColumnLookup can make chosen positions fill the whole row.
 */
package com.melrazo.pulse.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

public class AutofitRecyclerView extends RecyclerView {
    private GridLayoutManager gridLayoutManager;
    /**
     * Target pixel width of one column; 0 or less turns off automatic span counting in onMeasure.
     */
    private int columnWidth;
    private int horizontalSpacing = 0;
    private int verticalSpacing = 0;

    /**
     * Built from code, no attributes are read, so columnWidth stays 0 and the grid stays at one
     * span.
     */
    public AutofitRecyclerView(final Context context) {
        super(context);

        setHasFixedSize(true);
        gridLayoutManager = new GridLayoutManager(context, /*spanCount*/1);
        setLayoutManager(gridLayoutManager);

        // Offsets are read from the fields on each layout pass: right spacing only when there are
        // several columns, and bottom spacing on every item, so a single column gets vertical gaps
        // but no side gap.
        addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
                outRect.left = 0;
                outRect.right = getSpanCount() > 1 ? horizontalSpacing : 0;
                outRect.bottom = verticalSpacing;
                outRect.top = 0;
            }
        });
    }


    public AutofitRecyclerView(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        if (attrs != null) {
            // A column width missing from the XML comes back as -1; missing spacing comes back as 0.
            columnWidth = getDimensionPixelSize(context, attrs, android.R.attr.columnWidth, -1);
            horizontalSpacing = getDimensionPixelSize(context, attrs, android.R.attr.horizontalSpacing, 0);
            verticalSpacing = getDimensionPixelSize(context, attrs, android.R.attr.verticalSpacing, 0);
        }

        // Tells RecyclerView that adapter changes do not alter this view's own size, so it can
        // skip resizing itself.
        setHasFixedSize(true);
        gridLayoutManager = new GridLayoutManager(context, /*spanCount*/1);
        setLayoutManager(gridLayoutManager);

        addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
                outRect.left = 0;
                outRect.right = getSpanCount() > 1 ? horizontalSpacing : 0;
                outRect.bottom = verticalSpacing;
                outRect.top = 0;
            }
        });
    }


    public AutofitRecyclerView(final Context context, final AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        if (attrs != null) {
            columnWidth = getDimensionPixelSize(context, attrs, android.R.attr.columnWidth, -1);
            horizontalSpacing = getDimensionPixelSize(context, attrs, android.R.attr.horizontalSpacing, 0);
            verticalSpacing = getDimensionPixelSize(context, attrs, android.R.attr.verticalSpacing, 0);
        }

        setHasFixedSize(true);
        gridLayoutManager = new GridLayoutManager(context, /*spanCount*/1);
        setLayoutManager(gridLayoutManager);

        addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
                outRect.left = 0;
                outRect.right = getSpanCount() > 1 ? horizontalSpacing : 0;
                outRect.bottom = verticalSpacing;
                outRect.top = 0;
            }
        });
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, heightSpec);
        if (columnWidth > 0) {
            // super.onMeasure must run first so getMeasuredWidth holds this pass's width; 1080 px
            // over a 300 px column gives 3 spans, while 200 px gives 0, which Math.max raises to
            // 1.
            int spanCount = Math.max(1, getMeasuredWidth() / columnWidth);
            gridLayoutManager.setSpanCount(spanCount);
        }
    }

    public void setHorizontalSpacing(int horizontalSpacing) {
        this.horizontalSpacing = horizontalSpacing;
    }

    public void setVerticalSpacing(int verticalSpacing) {
        this.verticalSpacing = verticalSpacing;
    }

    /**
     * Reads one dimension attribute by requesting it alone, hence index 0, and falls back to
     * defaultValue when it is absent.
     */
    private int getDimensionPixelSize(Context context, AttributeSet attrs, int attribute, int defaultValue) {
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{attribute});
        int value = a.getDimensionPixelSize(0, defaultValue);
        // recycle hands the TypedArray back to the framework, so the value must be read before
        // this call.
        a.recycle();
        return value;
    }

    public int getSpanCount() {
        return gridLayoutManager.getSpanCount();
    }

    @Override
    public void setAdapter(Adapter adapter) {
        super.setAdapter(adapter);

        // Adapters without SpanAllColumnLookup keep whatever lookup the manager already has, by
        // default one span per item.
        if (adapter instanceof SpanAllColumnLookup) {
            gridLayoutManager.setSpanSizeLookup(new AllSpanSizeLookup((SpanAllColumnLookup) adapter));
        }
    }

    private class AllSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
        private final SpanAllColumnLookup spanAllColumnLookup;

        private AllSpanSizeLookup(SpanAllColumnLookup spanAllColumnLookup) {
            this.spanAllColumnLookup = spanAllColumnLookup;
        }

        @Override
        public int getSpanSize(int position) {
            boolean spanAllColumns = spanAllColumnLookup.spanAllColumns(position);
            // getSpanCount is read on every call, so full-width items follow the latest measure,
            // e.g. 3 spans in a 3-column grid.
            int spanSize = spanAllColumns ? getSpanCount() : 1;
            return spanSize;
        }
    }

    /**
     * Implemented by an adapter to say which positions take the whole row instead of one column.
     */
    public interface SpanAllColumnLookup {
        public boolean spanAllColumns(int position);
    }
}
