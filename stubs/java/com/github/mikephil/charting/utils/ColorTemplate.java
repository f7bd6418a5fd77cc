/*
 * Plain renderer stand-in for MPAndroidChart (not served). It keeps what the app sets and draws
 * plain bars and lines; there is no touch handling or animation.
 */
package com.github.mikephil.charting.utils;

import android.graphics.Color;

/**
 * Colours for charts.
 */
public final class ColorTemplate {

    private ColorTemplate() {
    }

    /**
     * Returns holo blue (#33B5E5).
     */
    public static int getHoloBlue() {
        return Color.rgb(51, 181, 229);
    }
}
