/*
 * Plain renderer stand-in for MPAndroidChart (not served). It keeps what the app sets and draws
 * plain bars and lines; there is no touch handling or animation.
 */
package com.github.mikephil.charting.components;

import android.graphics.Color;

/**
 * What every part of a chart (axes, legend, description) has: whether it shows, its text size and
 * colour, and its offsets.
 */
public abstract class ComponentBase {

    protected boolean enabled = true;
    protected float textSize = 10f;
    protected int textColor = Color.BLACK;
    protected float yOffset = 5f;

    /**
     * Sets whether the part is drawn.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Sets the text size, in dp.
     */
    public void setTextSize(float size) {
        textSize = size;
    }

    public float getTextSize() {
        return textSize;
    }

    /**
     * Sets the text colour.
     */
    public void setTextColor(int color) {
        textColor = color;
    }

    public int getTextColor() {
        return textColor;
    }

    /**
     * Sets the vertical offset of the labels, in dp.
     */
    public void setYOffset(float offset) {
        yOffset = offset;
    }

    public float getYOffset() {
        return yOffset;
    }
}
