/*
 * Plain renderer stand-in for MPAndroidChart (not served). It keeps what the app sets and draws
 * plain bars and lines; there is no touch handling or animation.
 */
package com.github.mikephil.charting.components;

/**
 * A y axis, on the left or right of the chart.
 */
public class YAxis extends AxisBase {

    /**
     * The side a y axis (and the data sets drawn against it) belongs to.
     */
    public enum AxisDependency {
        LEFT, RIGHT
    }

    /**
     * Whether the labels sit outside or inside the data area.
     */
    public enum YAxisLabelPosition {
        OUTSIDE_CHART, INSIDE_CHART
    }

    private final AxisDependency axisDependency;
    private YAxisLabelPosition position = YAxisLabelPosition.OUTSIDE_CHART;

    public YAxis(AxisDependency axisDependency) {
        this.axisDependency = axisDependency;
        yOffset = 0f;
    }

    public AxisDependency getAxisDependency() {
        return axisDependency;
    }

    /**
     * Sets whether the labels sit outside or inside the data area.
     */
    public void setPosition(YAxisLabelPosition position) {
        this.position = position;
    }

    public YAxisLabelPosition getLabelPosition() {
        return position;
    }
}
