/*
 * Plain renderer stand-in for MPAndroidChart (not served). It keeps what the app sets and draws
 * plain bars and lines; there is no touch handling or animation.
 */
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IValueFormatter;

/**
 * What the chart reads from a data set to draw it.
 */
public interface IDataSet<T extends Entry> {

    int getEntryCount();

    T getEntryForIndex(int index);

    /**
     * Returns the label shown in the legend (may be null).
     */
    String getLabel();

    /**
     * Returns the colour of the entry at index (colours repeat).
     */
    int getColor(int index);

    boolean isDrawValuesEnabled();

    /**
     * Returns the formatter of the values drawn beside the entries (null for plain numbers).
     */
    IValueFormatter getValueFormatter();

    float getValueTextSize();

    int getValueTextColor();

    void setValueTextSize(float size);

    void setValueTextColor(int color);
}
