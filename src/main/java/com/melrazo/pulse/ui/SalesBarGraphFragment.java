/*
 * Shows a line chart of ticket counts, sales values or earnings over the time span given in the
 * fragment arguments. onCreate reads the start and end times and whichever single map the
 * arguments hold; each map is keyed by millisecond timestamps. onViewCreated configures the chart
 * and then calls setData, which sums the map values into fixed time buckets and installs them as
 * one data set. The axis setup after setData depends on that result: the y maximum reads the
 * loaded data, and the x label formatter turns bucket indexes back into dates using dateType,
 * which setData assigns. All state passes through fields, so the call order in onViewCreated
 * matters.
 */
package com.melrazo.pulse.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melrazo.pulse.R;
import com.melrazo.pulse.utils.DateTimeUtils;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.utils.ColorTemplate;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public class SalesBarGraphFragment extends Fragment {

    /**
     * Graph kinds stored in type, which setData compares against to choose the map it buckets.
     * These are instance fields, not static constants, so they are read through an instance.
     */
    public final int TYPE_GRAPH_TICKETS = 0;
    public final int TYPE_GRAPH_SALES = 1;
    public final int TYPE_GRAPH_EARNINGS = 2;



    /**
     * onCreate assigns only one of these three maps, chosen by which argument key is present, and
     * the other two stay null. Keys are timestamps in milliseconds and values are the amounts
     * summed into the bucket that contains that time.
     */
    HashMap<Long, Integer> numTicktesMap;
    HashMap<Long, Double> salesValueMap;
    HashMap<Long, Double> earningsMap;

    /**
     * Bounds of the charted span in milliseconds, read from the arguments. Their difference
     * chooses the bucket size, while startTime anchors the first bucket.
     */
    long startTime;
    long endTime;

    /**
     * Span categories stored in dateType. setData assigns HOURS or DAYS for the spans it buckets,
     * and the x axis formatter treats any value other than HOURS as one-day steps.
     */
    private int HOURS = 1;
    private int DAYS = 2;
    private int WEEKS = 3;
    private int MONTHS = 4;


    /**
     * Zero until setData runs, and zero matches none of the span categories above.
     */
    int dateType = 0;


    /**
     * Chart view from the inflated layout, assigned in onViewCreated before any configuration or
     * data is applied to it.
     */
    LineChart mChart;
    /**
     * One of the TYPE_GRAPH_ values, set in onCreate from whichever map key the arguments hold.
     */
    private int type;

    /**
     * The bundle needs start_time, end_time and one of tickets_map, sales_map or earnings_map
     * holding a HashMap. onCreate dereferences getArguments() directly, so the bundle must not be
     * null.
     */
    public static SalesBarGraphFragment newInstance(Bundle args) {
        SalesBarGraphFragment fragment = new SalesBarGraphFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Bundle.getLong yields 0 for a missing key, so both times need to be supplied for the
        // span tests in setData to mean anything.
        startTime = getArguments().getLong("start_time");
        endTime = getArguments().getLong("end_time");

        // The keys are checked in the order tickets, sales, earnings, and the first one present
        // wins. Earnings is the fallback whenever neither of the first two keys is present,
        // whether or not earnings_map exists.
        if (getArguments().containsKey("tickets_map")) {
            type = TYPE_GRAPH_TICKETS;
            // The generic types are not checked at run time. Values of another type show up as a
            // ClassCastException only when setData unboxes them.
            numTicktesMap = (HashMap<Long, Integer>) getArguments().getSerializable("tickets_map");
        } else if (getArguments().containsKey("sales_map")) {
            type = TYPE_GRAPH_SALES;
            salesValueMap = (HashMap<Long, Double>) getArguments().getSerializable("sales_map");
        } else {
            type = TYPE_GRAPH_EARNINGS;
            earningsMap = (HashMap<Long, Double>) getArguments().getSerializable("earnings_map");
        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.line_graph_layout, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);



        // chart1 in line_graph_layout must be a LineChart, and every setting below applies to this
        // instance.
        mChart = view.findViewById(R.id.chart1);

        // no description text
        mChart.getDescription().setEnabled(false);

        mChart.setTouchEnabled(false);

        mChart.setTouchEnabled(true);

        // In the library's 0 to 1 range, higher coefficients make a flung chart lose speed more
        // slowly, so 0.9 keeps it gliding for a while after a drag.
        mChart.setDragDecelerationFrictionCoef(0.9f);

        // enable dragging
        mChart.setDragEnabled(true);

        // enable scaling and dragging
        mChart.setScaleEnabled(true);
        // There is no grid background fill. With highlight-per-drag enabled, dragging moves the
        // highlighted entry along the line.
        mChart.setDrawGridBackground(false);
        mChart.setHighlightPerDragEnabled(true);

        // set an alternative background color
        mChart.setBackgroundColor(Color.WHITE);

        // Zero offsets let the plot fill the whole view, so axis labels draw over the data area
        // instead of in reserved margins. The y labels are placed inside the chart further down to
        // match.
        mChart.setViewPortOffsets(0f, 0f, 0f, 0f);



        // add data
        setData();

        mChart.invalidate();


        // get the legend (only possible after setting data)
        Legend l = mChart.getLegend();

        // modify the legend ...
        l.setEnabled(false);


        // // Setup X Axis
        XAxis xAxis = mChart.getXAxis();
        // X labels sit below the plot in black 10-point text, rotated 45 degrees so the long date
        // and time strings overlap less.
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTextSize(10f);
        xAxis.setTextColor(Color.BLACK);
        xAxis.setDrawAxisLine(true);
        xAxis.setAxisLineColor(Color.BLACK);
        xAxis.setLabelRotationAngle(45f);
        xAxis.setYOffset(1f);
        // Limits zooming so that between 3 and 7 x units are visible at once. Four hourly buckets
        // span x 0 to 3, a range of 3, and seven day buckets span 0 to 6, a range of 6, so either
        // series fits at the widest setting.
        mChart.setVisibleXRange(3f,7f);

        // Centered labels sit between grid lines, so the formatter can receive fractional indexes
        // such as 1.5, which it truncates to bucket 1. Granularity 1 keeps the label step at one
        // bucket.
        xAxis.setCenterAxisLabels(true);
        xAxis.setGranularity(1f);
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            // Labels show day, short month name and 24-hour time, in the device's default locale
            // and time zone.
            private SimpleDateFormat mFormat = new SimpleDateFormat("dd MMM HH:mm");
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // Maps the bucket index back to its start: 6-hour steps from startTime, or day
                // steps from the start of startTime's day. The long cast drops any fraction.
                long bucketStart = dateType == HOURS ? startTime : DateTimeUtils.getDateMillisFromMillisTime(startTime);
                long bucketSize = dateType == HOURS ? TimeUnit.HOURS.toMillis(6) : TimeUnit.DAYS.toMillis(1);
                // With dateType HOURS and value 2, millis is startTime + 2 × 21,600,000, which is
                // startTime plus 12 hours, the start of the third bucket. With any other dateType,
                // each index adds 86,400,000 ms.
                long millis = bucketStart + bucketSize * (long) value;
                return mFormat.format(new Date(millis));
            }

            @Override
            public int getDecimalDigits() {
                // Zero decimal digits, which suits whole-number bucket indexes.
                return 0;
            }
        });

        // // Setup Y Axis
        YAxis yAxis = mChart.getAxisLeft();
        // Labels are drawn inside the plot, matching the zero viewport offsets set earlier.
        yAxis.setPosition(YAxis.YAxisLabelPosition.INSIDE_CHART);
        yAxis.setDrawAxisLine(true);
        yAxis.setGranularityEnabled(true);
        // The y range starts at 0 and reaches at least 170, further when the data goes higher.
        yAxis.setAxisMinimum(0);
        // Reads back the data installed by setData, so setData must run before this line. For
        // example, a yMax of 120 gives 170, and a yMax of 250.5 gives 250.5.
        yAxis.setAxisMaximum(Math.max(170f, mChart.getData().getYMax()));
        yAxis.setYOffset(-9f);
        yAxis.setTextColor(Color.BLACK);

        YAxis rightAxis = mChart.getAxisRight();
        // Only the left axis is shown, and setData ties the data set to it through
        // setAxisDependency(LEFT).
        rightAxis.setEnabled(false);


    }

    /**
     * Builds the chart data from whichever map onCreate picked. A span of up to 24 h gives four
     * 6-hour buckets from startTime. Up to 7 days gives seven day buckets from the start of
     * startTime's day. Must run after mChart is assigned.
     */
    public void setData() {

        // Collected entries use the bucket index as x and the bucket total as y.
        ArrayList<Entry> values = new ArrayList<>();
        // 86,400,000 ms is 24 hours, and a span of exactly 24 hours still counts as hourly. For
        // example, a start at 08:00 and an end at 20:00 differ by 43,200,000, so the span gets
        // HOURS.
        if (endTime - startTime <= 86400000) {
            // display hourly data in four 6-hour buckets
            dateType = HOURS;

            // Hourly buckets are anchored at startTime itself, not at a clock boundary, so bucket
            // 0 runs from startTime to startTime plus 6 hours.
            long initialTime = startTime;
            if (type == TYPE_GRAPH_TICKETS) {
                // Maps bucket index to running total. Each key is tested against the windows
                // [0,6), [6,12) and [12,18) hours after initialTime in turn. Any other key goes to
                // bucket 3, including keys before initialTime and keys 18 or more hours after it.
                // For example, a key 7 hours after the start lands in bucket 1.
                HashMap<Integer, Integer> entryMap = new HashMap<>();

                for (Long key : numTicktesMap.keySet()) {

                    if (key >= initialTime && key < initialTime + (1000l * 60l * 60l * 6l)) {
                        if (entryMap.containsKey(0)) {
                            // Every branch follows the same pattern: the first value in a bucket
                            // is stored as it is, and each later value is added to the stored
                            // total.
                            entryMap.put(0, entryMap.get(0) + numTicktesMap.get(key));
                        } else {
                            entryMap.put(0, numTicktesMap.get(key));
                        }
                    } else if (key >= initialTime + (1000l * 60l * 60l * 6l) && key < initialTime + (1000l * 60l * 60l * 12l)) {
                        if (entryMap.containsKey(1)) {
                            entryMap.put(1, entryMap.get(1) + numTicktesMap.get(key));
                        } else {
                            entryMap.put(1, numTicktesMap.get(key));
                        }
                    } else if (key >= initialTime + (1000l * 60l * 60l * 12l) && key < initialTime + (1000l * 60l * 60l * 18l)) {
                        if (entryMap.containsKey(2)) {
                            entryMap.put(2, entryMap.get(2) + numTicktesMap.get(key));
                        } else {
                            entryMap.put(2, numTicktesMap.get(key));
                        }

                    } else {
                        if (entryMap.containsKey(3)) {
                            entryMap.put(3, entryMap.get(3) + numTicktesMap.get(key));
                        } else {
                            entryMap.put(3, numTicktesMap.get(key));
                        }
                    }
                }


                // iterate through
                for (int i = 0; i < 4; i++) {

                    // Every bucket from 0 to 3 gets an entry, with 0 when no key fell into it, so
                    // this branch yields exactly four points. The Integer total is unboxed and
                    // widened to float.
                    values.add(new Entry(i, entryMap.containsKey(i) ? entryMap.get(i) : 0));
                }
            } else if (type == TYPE_GRAPH_SALES) {

                // Uses the same four windows as the tickets branch, but sums Double sales values.
                HashMap<Integer, Double> entryMap = new HashMap<>();

                for (Long key : salesValueMap.keySet()) {
                    if (key >= initialTime && key < initialTime + (1000l * 60l * 60l * 6l)) {
                        if (entryMap.containsKey(0)) {
                            entryMap.put(0, entryMap.get(0) + salesValueMap.get(key));
                        } else {
                            entryMap.put(0, salesValueMap.get(key));
                        }
                    } else if (key >= initialTime + (1000l * 60l * 60l * 6l) && key < initialTime + (1000l * 60l * 60l * 12l)) {
                        if (entryMap.containsKey(1)) {
                            entryMap.put(1, entryMap.get(1) + salesValueMap.get(key));
                        } else {
                            entryMap.put(1, salesValueMap.get(key));
                        }
                    } else if (key >= initialTime + (1000l * 60l * 60l * 12l) && key < initialTime + (1000l * 60l * 60l * 18l)) {
                        if (entryMap.containsKey(2)) {
                            entryMap.put(2, entryMap.get(2) + salesValueMap.get(key));
                        } else {
                            entryMap.put(2, salesValueMap.get(key));
                        }
                    } else {
                        if (entryMap.containsKey(3)) {
                            entryMap.put(3, entryMap.get(3) + salesValueMap.get(key));
                        } else {
                            entryMap.put(3, salesValueMap.get(key));
                        }
                    }

                }
                // iterate through
                for (int i = 0; i < 4; i++) {

                    // Totals are narrowed to float for the chart, and buckets with no keys plot as
                    // 0f.
                    values.add(new Entry(i, entryMap.containsKey(i) ? entryMap.get(i).floatValue() : 0f));
                }
            } else {

                // sales earnings data
                HashMap<Integer, Double> entryMap = new HashMap<>();
                // Uses the same windows and summing for earnings. This branch runs for any type
                // that is neither tickets nor sales.
                for (Long key : earningsMap.keySet()) {
                    if (key >= initialTime && key < initialTime + (1000l * 60l * 60l * 6l)) {
                        if (entryMap.containsKey(0)) {
                            entryMap.put(0, entryMap.get(0) + earningsMap.get(key));
                        } else {
                            entryMap.put(0, earningsMap.get(key));
                        }
                    } else if (key >= initialTime + (1000l * 60l * 60l * 6l) && key < initialTime + (1000l * 60l * 60l * 12l)) {
                        if (entryMap.containsKey(1)) {
                            entryMap.put(1, entryMap.get(1) + earningsMap.get(key));
                        } else {
                            entryMap.put(1, earningsMap.get(key));
                        }
                    } else if (key >= initialTime + (1000l * 60l * 60l * 12l) && key < initialTime + (1000l * 60l * 60l * 18l)) {
                        if (entryMap.containsKey(2)) {
                            entryMap.put(2, entryMap.get(2) + earningsMap.get(key));
                        } else {
                            entryMap.put(2, earningsMap.get(key));
                        }
                    } else {
                        if (entryMap.containsKey(3)) {
                            entryMap.put(3, entryMap.get(3) + earningsMap.get(key));
                        } else {
                            entryMap.put(3, earningsMap.get(key));
                        }
                    }

                }
                // iterate through
                for (int i = 0; i < 4; i++) {

                    values.add(new Entry(i, entryMap.containsKey(i) ? entryMap.get(i).floatValue() : 0f));
                }

            }


        } else if (endTime - startTime <= (7 * 86400000)) {
            // display daily data in seven buckets starting from the first day
            dateType = DAYS;
            // Day buckets start at the beginning of startTime's day from DateTimeUtils. The 7-day
            // limit, 7 * 86400000 = 604,800,000, fits in an int; the week
            // test below needs 4L because 2,419,200,000 does not.
            long dayStartTime = DateTimeUtils.getDateMillisFromMillisTime(startTime);

            // Spans longer than 24 hours and up to 604,800,000 ms reach this branch; for example,
            // three days is 259,200,000 ms.
            if (type == TYPE_GRAPH_TICKETS) {
                // tickets graph

                HashMap<Integer, Integer> entryMap = new HashMap<>();
                // Day windows are fixed 24-hour multiples of dayStartTime, not calendar days:
                // offsets in [0,24) hours go to bucket 0, and so on up to [120,144) hours for
                // bucket 5. For example, if dayStartTime is 00:00 on day D, a key at 09:00 on D+1
                // sits 33 hours in and lands in bucket 1.
                for (Long key : numTicktesMap.keySet()) {

                    if (key >= dayStartTime && key < dayStartTime + (1000l * 60l * 60l * 24l)) {
                        if (entryMap.containsKey(0)) {
                            entryMap.put(0, entryMap.get(0) + numTicktesMap.get(key));
                        } else {
                            entryMap.put(0, numTicktesMap.get(key));
                        }
                    } else if (key >= dayStartTime + (1000l * 60l * 60l * 24l) && key < dayStartTime + (1000l * 60l * 60l * 48l)) {
                        if (entryMap.containsKey(1)) {
                            entryMap.put(1, entryMap.get(1) + numTicktesMap.get(key));
                        } else {
                            entryMap.put(1, numTicktesMap.get(key));
                        }
                    } else if (key >= dayStartTime + (1000l * 60l * 60l * 48l) && key < dayStartTime + (1000l * 60l * 60l * 72l)) {
                        if (entryMap.containsKey(2)) {
                            entryMap.put(2, entryMap.get(2) + numTicktesMap.get(key));
                        } else {
                            entryMap.put(2, numTicktesMap.get(key));
                        }
                    } else if (key >= dayStartTime + (1000l * 60l * 60l * 72l) && key < dayStartTime + (1000l * 60l * 60l * 96l)) {
                        if (entryMap.containsKey(3)) {
                            entryMap.put(3, entryMap.get(3) + numTicktesMap.get(key));
                        } else {
                            entryMap.put(3, numTicktesMap.get(key));
                        }
                    } else if (key >= dayStartTime + (1000l * 60l * 60l * 96l) && key < dayStartTime + (1000l * 60l * 60l * 120l)) {
                        if (entryMap.containsKey(4)) {
                            entryMap.put(4, entryMap.get(4) + numTicktesMap.get(key));
                        } else {
                            entryMap.put(4, numTicktesMap.get(key));
                        }
                    } else if (key >= dayStartTime + (1000l * 60l * 60l * 120l) && key < dayStartTime + (1000l * 60l * 60l * 144l)) {
                        if (entryMap.containsKey(5)) {
                            entryMap.put(5, entryMap.get(5) + numTicktesMap.get(key));
                        } else {
                            entryMap.put(5, numTicktesMap.get(key));
                        }
                    } else {
                        // Keys before the first day, or six or more days after its start, all fall
                        // into this last bucket.
                        if (entryMap.containsKey(6)) {
                            entryMap.put(6, entryMap.get(6) + numTicktesMap.get(key));
                        } else {
                            entryMap.put(6, numTicktesMap.get(key));
                        }
                    }

                }
                // iterate through
                for (int i = 0; i < 7; i++) {

                    // Always seven entries, x 0 to 6, with 0 for any day window that received no
                    // keys.
                    values.add(new Entry(i, entryMap.containsKey(i) ? entryMap.get(i) : 0));
                }


            } else if (type == TYPE_GRAPH_SALES) {
                // sales graph
                HashMap<Integer, Double> entryMap = new HashMap<>();

                // Sales are summed per day window exactly as in the tickets branch.
                for (Long key : salesValueMap.keySet()) {
                    if (key >= dayStartTime && key < dayStartTime + (1000l * 60l * 60l * 24l)) {
                        if (entryMap.containsKey(0)) {
                            entryMap.put(0, entryMap.get(0) + salesValueMap.get(key));
                        } else {
                            entryMap.put(0, salesValueMap.get(key));
                        }
                    } else if (key >= dayStartTime + (1000l * 60l * 60l * 24l) && key < dayStartTime + (1000l * 60l * 60l * 48l)) {
                        if (entryMap.containsKey(1)) {
                            entryMap.put(1, entryMap.get(1) + salesValueMap.get(key));
                        } else {
                            entryMap.put(1, salesValueMap.get(key));
                        }
                    } else if (key >= dayStartTime + (1000l * 60l * 60l * 48l) && key < dayStartTime + (1000l * 60l * 60l * 72l)) {
                        if (entryMap.containsKey(2)) {
                            entryMap.put(2, entryMap.get(2) + salesValueMap.get(key));
                        } else {
                            entryMap.put(2, salesValueMap.get(key));
                        }
                    } else if (key >= dayStartTime + (1000l * 60l * 60l * 72l) && key < dayStartTime + (1000l * 60l * 60l * 96l)) {
                        if (entryMap.containsKey(3)) {
                            entryMap.put(3, entryMap.get(3) + salesValueMap.get(key));
                        } else {
                            entryMap.put(3, salesValueMap.get(key));
                        }
                    } else if (key >= dayStartTime + (1000l * 60l * 60l * 96l) && key < dayStartTime + (1000l * 60l * 60l * 120l)) {
                        if (entryMap.containsKey(4)) {
                            entryMap.put(4, entryMap.get(4) + salesValueMap.get(key));
                        } else {
                            entryMap.put(4, salesValueMap.get(key));
                        }
                    } else if (key >= dayStartTime + (1000l * 60l * 60l * 120l) && key < dayStartTime + (1000l * 60l * 60l * 144l)) {
                        if (entryMap.containsKey(5)) {
                            entryMap.put(5, entryMap.get(5) + salesValueMap.get(key));
                        } else {
                            entryMap.put(5, salesValueMap.get(key));
                        }
                    } else {
                        if (entryMap.containsKey(6)) {
                            entryMap.put(6, entryMap.get(6) + salesValueMap.get(key));
                        } else {
                            entryMap.put(6, salesValueMap.get(key));
                        }
                    }

                }
                // iterate through
                for (int i = 0; i < 7; i++) {

                    values.add(new Entry(i, entryMap.containsKey(i) ? entryMap.get(i).floatValue() : 0f));
                }
            } else {
                // sales earnings graph

                HashMap<Integer, Double> entryMap = new HashMap<>();
                // Earnings are summed per day window, and keys outside the first six windows
                // collect in bucket 6 as in the other branches.
                for (Long key : earningsMap.keySet()) {
                    if (key >= dayStartTime && key < dayStartTime + (1000l * 60l * 60l * 24l)) {
                        if (entryMap.containsKey(0)) {
                            entryMap.put(0, entryMap.get(0) + earningsMap.get(key));
                        } else {
                            entryMap.put(0, earningsMap.get(key));
                        }
                    } else if (key >= dayStartTime + (1000l * 60l * 60l * 24l) && key < dayStartTime + (1000l * 60l * 60l * 48l)) {
                        if (entryMap.containsKey(1)) {
                            entryMap.put(1, entryMap.get(1) + earningsMap.get(key));
                        } else {
                            entryMap.put(1, earningsMap.get(key));
                        }
                    } else if (key >= dayStartTime + (1000l * 60l * 60l * 48l) && key < dayStartTime + (1000l * 60l * 60l * 72l)) {
                        if (entryMap.containsKey(2)) {
                            entryMap.put(2, entryMap.get(2) + earningsMap.get(key));
                        } else {
                            entryMap.put(2, earningsMap.get(key));
                        }
                    } else if (key >= dayStartTime + (1000l * 60l * 60l * 72l) && key < dayStartTime + (1000l * 60l * 60l * 96l)) {
                        if (entryMap.containsKey(3)) {
                            entryMap.put(3, entryMap.get(3) + earningsMap.get(key));
                        } else {
                            entryMap.put(3, earningsMap.get(key));
                        }
                    } else if (key >= dayStartTime + (1000l * 60l * 60l * 96l) && key < dayStartTime + (1000l * 60l * 60l * 120l)) {
                        if (entryMap.containsKey(4)) {
                            entryMap.put(4, entryMap.get(4) + earningsMap.get(key));
                        } else {
                            entryMap.put(4, earningsMap.get(key));
                        }
                    } else if (key >= dayStartTime + (1000l * 60l * 60l * 120l) && key < dayStartTime + (1000l * 60l * 60l * 144l)) {
                        if (entryMap.containsKey(5)) {
                            entryMap.put(5, entryMap.get(5) + earningsMap.get(key));
                        } else {
                            entryMap.put(5, earningsMap.get(key));
                        }
                    } else {
                        if (entryMap.containsKey(6)) {
                            entryMap.put(6, entryMap.get(6) + earningsMap.get(key));
                        } else {
                            entryMap.put(6, earningsMap.get(key));
                        }
                    }

                }
                // iterate through
                for (int i = 0; i < 7; i++) {

                    values.add(new Entry(i, entryMap.containsKey(i) ? entryMap.get(i).floatValue() : 0f));
                }
            }


        } else if (endTime - startTime > (7 * 86400000) && endTime - startTime < (4L * 7 * 86400000)) {
            // weeks range
            dateType = WEEKS;

        } else if (endTime - startTime >= (4L * 7 * 86400000)) {
            // months range
            dateType = MONTHS;
        }

        LineDataSet dataSet;


        // The null label is never shown because onViewCreated disables the legend.
        dataSet = new LineDataSet(values, null);

        // Styled as a single blue line with no point markers and no value text. The highlight
        // color marks the selected entry while highlighting is active.
        dataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
        dataSet.setColor(ColorTemplate.getHoloBlue());
        dataSet.setValueTextColor(ColorTemplate.getHoloBlue());
        dataSet.setLineWidth(1.5f);
        dataSet.setDrawCircles(false);
        dataSet.setDrawValues(false);
        dataSet.setFillAlpha(65);
        dataSet.setFillColor(ColorTemplate.getHoloBlue());
        dataSet.setHighLightColor(Color.rgb(244, 117, 117));
        dataSet.setDrawCircleHole(false);


        // create a data object with the datasets
        LineData data = new LineData(dataSet);
        data.setValueTextColor(Color.WHITE);
        data.setValueTextSize(9f);

        // set data
        mChart.setData(data);
    }

    protected float getRandom(float range, float startsfrom) {
        return (float) (Math.random() * range) + startsfrom;
    }



}
