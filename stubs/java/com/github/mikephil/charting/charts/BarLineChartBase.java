/*
 * Plain renderer stand-in for MPAndroidChart (not served). It keeps what the app sets and draws
 * plain bars and lines; there is no touch handling or animation.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * A chart with an x axis and left and right y axes. It draws the grid, axes, labels and legend;
 * subclasses draw the data.
 */
public abstract class BarLineChartBase<T extends ChartData<?>> extends View {

    protected T mData;
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final ViewPortHandler viewPortHandler = new ViewPortHandler();

    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    private final YAxis axisRight = new YAxis(YAxis.AxisDependency.RIGHT);

    private boolean touchEnabled = true;
    private boolean dragEnabled = true;
    private boolean scaleEnabled = true;
    private boolean highlightPerDragEnabled = true;
    private boolean drawGridBackground;
    private float dragDecelerationFrictionCoef = 0.9f;
    private float[] customViewPortOffsets;
    private float visibleXRangeMaximum;
    private int animationDurationY;

    /** The x and y values at the content area's edges, set for each draw. */
    private float xLow;
    private float xHigh;
    private float yLow;
    private float yHigh;

    public BarLineChartBase(Context context) {
        super(context);
    }

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarLineChartBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Sets the data and redraws.
     */
    public void setData(T data) {
        mData = data;
        invalidate();
    }

    public T getData() {
        return mData;
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    /**
     * Sets whether the chart takes touches (kept; the stand-in has no gestures).
     */
    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    /**
     * Sets whether the chart can be dragged (kept; the stand-in has no gestures).
     */
    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    /**
     * Sets whether the chart can be zoomed (kept; the stand-in has no gestures).
     */
    public void setScaleEnabled(boolean enabled) {
        scaleEnabled = enabled;
    }

    /**
     * Sets whether dragging highlights entries (kept; the stand-in has no gestures).
     */
    public void setHighlightPerDragEnabled(boolean enabled) {
        highlightPerDragEnabled = enabled;
    }

    /**
     * Sets how fast a fling slows down (kept; the stand-in has no gestures).
     */
    public void setDragDecelerationFrictionCoef(float coef) {
        dragDecelerationFrictionCoef = coef;
    }

    /**
     * Sets whether the data area gets a grey background.
     */
    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    /**
     * Fixes the margins around the data area, in dp.
     */
    public void setViewPortOffsets(float left, float top, float right, float bottom) {
        customViewPortOffsets = new float[] {left, top, right, bottom};
        invalidate();
    }

    /**
     * Sets how many x units show at least and at most; the stand-in shows at most maxXRange
     * units, from the lowest x on.
     */
    public void setVisibleXRange(float minXRange, float maxXRange) {
        visibleXRangeMaximum = maxXRange;
        invalidate();
    }

    /**
     * Asks for the y values to grow into place over the duration; the stand-in draws them at once.
     */
    public void animateY(int durationMillis) {
        animationDurationY = durationMillis;
        invalidate();
    }

    /**
     * Returns the x units added at each side of the data (half a bar for bar charts).
     */
    protected abstract float getXPadding();

    /**
     * Draws the data sets in the content area.
     */
    protected abstract void drawData(Canvas canvas);

    /**
     * Returns the view x of an x value.
     */
    protected float toPixelX(float x) {
        RectF content = viewPortHandler.getContentRect();
        return content.left + (x - xLow) / (xHigh - xLow) * content.width();
    }

    /**
     * Returns the view y of a y value of the left axis.
     */
    protected float toPixelY(float y) {
        RectF content = viewPortHandler.getContentRect();
        return content.bottom - (y - yLow) / (yHigh - yLow) * content.height();
    }

    protected float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    /**
     * Draws the value of an entry, centred at (x, y), with the data set's formatter and text.
     */
    protected void drawValue(Canvas canvas, IDataSet<? extends Entry> set, int dataSetIndex, Entry entry,
            float x, float y) {
        IValueFormatter formatter = set.getValueFormatter();
        String text = formatter != null
                ? formatter.getFormattedValue(entry.getY(), entry, dataSetIndex, viewPortHandler)
                : axisLeft.getFormattedLabel(entry.getY());
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(set.getValueTextColor());
        paint.setTextSize(dp(set.getValueTextSize()));
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(text, x, y, paint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setTextAlign(Paint.Align.CENTER);
        if (mData == null || mData.getEntryCount() == 0) {
            paint.setColor(Color.rgb(247, 189, 51));
            paint.setTextSize(dp(12));
            canvas.drawText("No chart data available.", getWidth() / 2f, getHeight() / 2f, paint);
            return;
        }
        layOut();
        RectF content = viewPortHandler.getContentRect();
        if (drawGridBackground) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(content, paint);
        }
        drawYAxis(canvas, content);
        drawXAxis(canvas, content);
        canvas.save();
        canvas.clipRect(content.left, 0, content.right, getHeight());
        drawData(canvas);
        canvas.restore();
        drawLegend(canvas);
    }

    /**
     * Works out the content area and the value ranges at its edges.
     */
    private void layOut() {
        float[] bounds = mData.getBounds();
        xLow = bounds[0] - getXPadding();
        xHigh = bounds[1] + getXPadding();
        if (visibleXRangeMaximum > 0 && xHigh - xLow > visibleXRangeMaximum) {
            xHigh = xLow + visibleXRangeMaximum;
        }
        if (xHigh <= xLow) {
            xHigh = xLow + 1f;
        }
        yLow = axisLeft.isAxisMinCustom() ? axisLeft.getAxisMinimum() : Math.min(0f, bounds[2]);
        yHigh = axisLeft.isAxisMaxCustom() ? axisLeft.getAxisMaximum() : bounds[3] + Math.abs(bounds[3]) * 0.1f;
        if (yHigh <= yLow) {
            yHigh = yLow + 1f;
        }
        float left;
        float top;
        float right;
        float bottom;
        if (customViewPortOffsets != null) {
            left = dp(customViewPortOffsets[0]);
            top = dp(customViewPortOffsets[1]);
            right = dp(customViewPortOffsets[2]);
            bottom = dp(customViewPortOffsets[3]);
        } else {
            boolean leftLabelsOutside = axisLeft.isEnabled()
                    && axisLeft.getLabelPosition() == YAxis.YAxisLabelPosition.OUTSIDE_CHART;
            boolean rightLabelsOutside = axisRight.isEnabled()
                    && axisRight.getLabelPosition() == YAxis.YAxisLabelPosition.OUTSIDE_CHART;
            left = dp(leftLabelsOutside ? 40 : 10);
            right = dp(rightLabelsOutside ? 40 : 10);
            boolean xBottom = xAxis.isEnabled() && xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
            boolean xTop = xAxis.isEnabled() && xAxis.getPosition() == XAxis.XAxisPosition.TOP;
            top = dp(xTop ? 30 : 15);
            bottom = dp(xBottom ? 30 : 10) + (legend.isEnabled() ? dp(20) : 0);
        }
        viewPortHandler.setContentRect(left, top, getWidth() - right, getHeight() - bottom);
    }

    /**
     * Returns the step between labels: a fifth of the range, at least the granularity if set.
     */
    private static float labelStep(float granularity, boolean granularityEnabled, float range) {
        float step = range / 5f;
        if (granularityEnabled && granularity > 0 && step < granularity) {
            step = granularity;
        }
        return step;
    }

    private void drawYAxis(Canvas canvas, RectF content) {
        float step = labelStep(axisLeft.getGranularity(), axisLeft.isGranularityEnabled(), yHigh - yLow);
        if (step <= 0) {
            return;
        }
        paint.setTextSize(dp(axisLeft.getTextSize()));
        boolean inside = axisLeft.getLabelPosition() == YAxis.YAxisLabelPosition.INSIDE_CHART;
        paint.setTextAlign(inside ? Paint.Align.LEFT : Paint.Align.RIGHT);
        for (float v = (float) Math.ceil(yLow / step) * step; v <= yHigh + step / 1000f; v += step) {
            float y = toPixelY(v);
            if (axisLeft.isDrawGridLinesEnabled()) {
                paint.setColor(Color.LTGRAY);
                paint.setStrokeWidth(dp(0.5f));
                canvas.drawLine(content.left, y, content.right, y, paint);
            }
            if (axisLeft.isEnabled()) {
                paint.setColor(axisLeft.getTextColor());
                float labelY = y + dp(axisLeft.getYOffset()) + (inside ? -dp(2) : dp(3));
                canvas.drawText(axisLeft.getFormattedLabel(v),
                        inside ? content.left + dp(4) : content.left - dp(4), labelY, paint);
            }
        }
        if (axisLeft.isEnabled() && axisLeft.isDrawAxisLineEnabled()) {
            paint.setColor(axisLeft.getAxisLineColor());
            paint.setStrokeWidth(dp(1));
            canvas.drawLine(content.left, content.top, content.left, content.bottom, paint);
        }
        if (axisRight.isEnabled() && axisRight.isDrawAxisLineEnabled()) {
            paint.setColor(axisRight.getAxisLineColor());
            paint.setStrokeWidth(dp(1));
            canvas.drawLine(content.right, content.top, content.right, content.bottom, paint);
        }
    }

    private void drawXAxis(Canvas canvas, RectF content) {
        if (!xAxis.isEnabled()) {
            return;
        }
        boolean bottom = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
        float axisY = bottom ? content.bottom : content.top;
        if (xAxis.isDrawAxisLineEnabled()) {
            paint.setColor(xAxis.getAxisLineColor());
            paint.setStrokeWidth(dp(1));
            canvas.drawLine(content.left, axisY, content.right, axisY, paint);
        }
        float step = Math.max(xAxis.getGranularity(), labelStep(xAxis.getGranularity(),
                xAxis.isGranularityEnabled(), xHigh - xLow));
        if (step <= 0) {
            return;
        }
        paint.setTextSize(dp(xAxis.getTextSize()));
        float labelY = bottom ? axisY + dp(xAxis.getYOffset()) + dp(xAxis.getTextSize())
                : axisY - dp(xAxis.getYOffset());
        for (float v = (float) Math.ceil(xLow / step) * step; v <= xHigh; v += step) {
            float x = toPixelX(xAxis.isCenterAxisLabelsEnabled() ? v + step / 2f : v);
            if (xAxis.isDrawGridLinesEnabled()) {
                paint.setColor(Color.LTGRAY);
                paint.setStrokeWidth(dp(0.5f));
                canvas.drawLine(x, content.top, x, content.bottom, paint);
            }
            String label = xAxis.getFormattedLabel(v);
            paint.setColor(xAxis.getTextColor());
            paint.setTextAlign(Paint.Align.CENTER);
            if (xAxis.isAvoidFirstLastClippingEnabled()) {
                float half = paint.measureText(label) / 2f;
                x = Math.max(half, Math.min(getWidth() - half, x));
            }
            canvas.save();
            canvas.rotate(-xAxis.getLabelRotationAngle(), x, labelY);
            canvas.drawText(label, x, labelY, paint);
            canvas.restore();
        }
    }

    private void drawLegend(Canvas canvas) {
        if (!legend.isEnabled()) {
            return;
        }
        float x = dp(8);
        float y = getHeight() - dp(8);
        float box = dp(8);
        paint.setTextSize(dp(legend.getTextSize()));
        paint.setTextAlign(Paint.Align.LEFT);
        for (IDataSet<? extends Entry> set : mData.getDataSets()) {
            if (set.getLabel() == null) {
                continue;
            }
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(set.getColor(0));
            canvas.drawRect(x, y - box, x + box, y, paint);
            x += box + dp(4);
            paint.setColor(legend.getTextColor());
            canvas.drawText(set.getLabel(), x, y, paint);
            x += paint.measureText(set.getLabel()) + dp(12);
        }
    }
}
