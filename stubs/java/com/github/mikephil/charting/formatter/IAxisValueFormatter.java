/*
 * Plain renderer stand-in for MPAndroidChart (not served). It keeps what the app sets and draws
 * plain bars and lines; there is no touch handling or animation.
 */
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.AxisBase;

/**
 * Turns an axis value into its label.
 */
public interface IAxisValueFormatter {

    /**
     * Returns the label of the value on the axis.
     */
    String getFormattedValue(float value, AxisBase axis);

    /**
     * Returns the number of decimal digits the labels show.
     */
    int getDecimalDigits();
}
