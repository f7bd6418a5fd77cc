package com.melrazo.pulse.utils;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Even gaps around the cards of the home grid: half the spacing on every side of each card, so
 * neighbouring cards are one full spacing apart.
 */
public class HomeItemDecorator extends RecyclerView.ItemDecoration {
    private int spacing;

    public HomeItemDecorator(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int half = spacing / 2;
        outRect.set(half, half, half, half);
    }
}
