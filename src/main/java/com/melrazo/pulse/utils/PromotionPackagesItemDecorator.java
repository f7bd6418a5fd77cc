package com.melrazo.pulse.utils;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Gaps for the promotion package list: the spacing at the sides and below each package, and above
 * the first one only.
 */
public class PromotionPackagesItemDecorator extends RecyclerView.ItemDecoration {
    private int spacing;

    public PromotionPackagesItemDecorator(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.left = spacing;
        outRect.right = spacing;
        outRect.bottom = spacing;
        outRect.top = parent.getChildAdapterPosition(view) == 0 ? spacing : 0;
    }
}
