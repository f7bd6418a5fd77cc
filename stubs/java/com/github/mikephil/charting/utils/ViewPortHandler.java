/*
 * Plain renderer stand-in for MPAndroidChart (not served). It keeps what the app sets and draws
 * plain bars and lines; there is no touch handling or animation.
 */
package com.github.mikephil.charting.utils;

import android.graphics.RectF;

/**
 * The area of the chart that the data is drawn in.
 */
public class ViewPortHandler {

    private final RectF contentRect = new RectF();

    /**
     * Returns the area the data is drawn in, in view pixels.
     */
    public RectF getContentRect() {
        return contentRect;
    }

    /**
     * Sets the area the data is drawn in.
     */
    public void setContentRect(float left, float top, float right, float bottom) {
        contentRect.set(left, top, right, bottom);
    }
}
