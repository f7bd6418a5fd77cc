package com.melrazo.pulse.utils;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

/**
 * Labels the x axis of the seven-day bar graphs, where bar 6 is today and bar 0 six days before,
 * with the bar's day: on 12 Jan, 6 shows "12 Jan" and 0 shows "06 Jan".
 */
public class DayAxisValueFormatter implements IAxisValueFormatter {

    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        long today = DateTimeUtils.getDateMillisFromMillisTime(System.currentTimeMillis());
        int daysBack = 6 - Math.round(value);
        return DateTimeUtils.getDayMonthFromLongTime(today - daysBack * 24L * 60 * 60 * 1000);
    }

    @Override
    public int getDecimalDigits() {
        return 0;
    }
}
