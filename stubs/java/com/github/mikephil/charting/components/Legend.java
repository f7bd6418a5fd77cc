/*
 * Plain renderer stand-in for MPAndroidChart (not served). It keeps what the app sets and draws
 * plain bars and lines; there is no touch handling or animation.
 */
package com.github.mikephil.charting.components;

/**
 * The chart's legend: each data set's colour and label, drawn below the chart when enabled.
 */
public class Legend extends ComponentBase {
}
