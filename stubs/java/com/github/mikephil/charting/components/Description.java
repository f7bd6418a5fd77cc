/*
 * Plain renderer stand-in for MPAndroidChart (not served). It keeps what the app sets and draws
 * plain bars and lines; there is no touch handling or animation.
 */
package com.github.mikephil.charting.components;

/**
 * The chart's description; the stand-in keeps only whether it is enabled.
 */
public class Description extends ComponentBase {
}
