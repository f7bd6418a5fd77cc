/*
 * Fragment that draws a seven-day bar chart of one series, chosen by which map its arguments
 * carry: ticket counts, sales or earnings, each keyed by day millis. onCreate picks the series and
 * reads its map. onViewCreated finds the chart, passes the map to the matching builder, then
 * styles the chart and x axis. Each builder sets the left axis scale on the shared chart, then
 * turns the map into one bar per day from six days ago to today, using zero for days missing from
 * the map.
 */
package com.melrazo.pulse.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melrazo.pulse.R;
import com.melrazo.pulse.utils.DateTimeUtils;
import com.melrazo.pulse.utils.DayAxisValueFormatter;
import com.melrazo.pulse.utils.TicketsValueFormatter;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public class BarGraphFragment extends Fragment {
    BarChart barChart;
    /**
     * onCreate fills only the map that matches type; the other two stay null.
     */
    HashMap<Long, Integer> numTicktesMap;
    HashMap<Long, Double> salesValueMap;
    HashMap<Long, Double> earningsMap;

    /**
     * Instance fields, not static ones, compared against type to pick the data builder.
     */
    public final int TYPE_GRAPH_TICKETS = 0;
    public final int TYPE_GRAPH_SALES = 1;
    public final int TYPE_GRAPH_EARNINGS = 2;


    private int type;


    /**
     * The bundle must hold tickets_map, sales_map or earnings_map as a serializable HashMap,
     * because onCreate reads it from the arguments.
     */
    public static BarGraphFragment newInstance(Bundle extras) {
        BarGraphFragment barGraphFragment = new BarGraphFragment();
        barGraphFragment.setArguments(extras);
        return barGraphFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Checks run in order, so tickets_map wins over sales_map, and a bundle with neither falls
        // through to earnings, leaving earningsMap null if that key is also absent.
        if (getArguments().containsKey("tickets_map")) {
            type = TYPE_GRAPH_TICKETS;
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
        return inflater.inflate(R.layout.bar_graph_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        barChart = (BarChart) view.findViewById(R.id.chart1);
        barChart.getDescription().setEnabled(false);
        barChart.setTouchEnabled(false);

        // Each builder configures barChart's left axis, so they can only run after barChart is
        // found above.
        if (type == TYPE_GRAPH_SALES) {
            ArrayList<Long> keyList = new ArrayList<Long>(salesValueMap.keySet());
            BarData salesBarData = getSalesBarData(keyList, salesValueMap);
            barChart.setData(salesBarData);
        } else if (type == TYPE_GRAPH_TICKETS) {
            ArrayList<Long> keyList = new ArrayList<Long>(numTicktesMap.keySet());
            BarData ticketsBarData = getTicketsBarData(keyList, numTicktesMap);
            barChart.setData(ticketsBarData);

        } else if (type == TYPE_GRAPH_EARNINGS) {
            ArrayList<Long> keyList = new ArrayList<Long>(earningsMap.keySet());
            BarData ticketsBarData = getEarningsBarData(keyList, earningsMap);
            barChart.setData(ticketsBarData);
        }
        barChart.setFitBars(true);
        barChart.getLegend().setEnabled(false);
        barChart.getAxisRight().setEnabled(false);

        // Bars grow up from the x axis over 300 ms.
        barChart.animateY(300);

        DayAxisValueFormatter xAxisFormatter = new DayAxisValueFormatter();

        XAxis xAxis = barChart.getXAxis();
        xAxis.setAvoidFirstLastClipping(true);
        xAxis.setDrawGridLines(false);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setValueFormatter(xAxisFormatter);
        xAxis.setEnabled(true);
        xAxis.setAvoidFirstLastClipping(true);
        xAxis.setCenterAxisLabels(false);
        // Redraws so the data and axis settings applied above take effect.
        barChart.invalidate();
    }

    protected BarData getTicketsBarData(List<Long> xValues, HashMap<Long, Integer> values) {
        // Works out to the largest count plus 4, truncated: a maximum of 10 gives (2.5 + 1) * 4 =
        // 14, and an empty map gives 4.
        int maxAxis = (int) ((getMaximumTicketSale(values.values()) / 4f + 1f) * 4f);

        YAxis leftAxis = barChart.getAxisLeft();
        leftAxis.setDrawGridLines(true);
        leftAxis.setAxisMinValue(0f);
        leftAxis.setAxisMaxValue(maxAxis);
        // Integer division sets the label step: 14 / 4 gives 3, and 4 / 4 gives 1.
        leftAxis.setGranularity(maxAxis / 4);

        barChart.setDrawGridBackground(false);
        barChart.setDrawBarShadow(false);

        ArrayList<IBarDataSet> dataSets = new ArrayList<IBarDataSet>();
        BarDataSet set;

        ArrayList<BarEntry> values1 = new ArrayList<BarEntry>();
        // Keys are matched by exact equality with today's value minus whole multiples of
        // 86,400,000 ms; the int product peaks at 518,400,000 for i = 6, within int range.
        long todayDateMillis = DateTimeUtils.getDateMillisFromMillisTime(System.currentTimeMillis());
        // one bar per day for the last seven days, today last
        for (int i = 6; i >= 0; i--)
            values1.add(new BarEntry(6 - i, values.containsKey(todayDateMillis - i * 24 * 3600 * 1000) ? values.get(todayDateMillis - i * 24 * 3600 * 1000).intValue() : 0f));

        // The label is not shown, since onViewCreated turns the legend off.
        set = new BarDataSet(values1, "Tickets Sold");
        set.setColors(new int[] {getActivity().getResources().getColor(R.color.colorPrimary)});
        // Only the ticket series gets this formatter for the value printed above each bar.
        set.setValueFormatter(new TicketsValueFormatter());
        dataSets.add(set);

        set.setValueTextSize(8);

        BarData data = new BarData(dataSets);
        // Each day takes one x unit, so a width of 0.8 leaves a 0.2 gap between bars.
        data.setBarWidth(0.8f);

        return data;
    }

    /**
     * Starts at 0, so an empty collection or only negative counts give 0.
     */
    private int getMaximumTicketSale(Collection<Integer> values) {
        int max = 0;
        for (int num : values) {
            if (max < num)
                max = num;
        }

        return max;
    }

    private double getMaximumSale(Collection<Double> values) {
        double max = 0;
        for (double num : values) {
            if (max < num)
                max = num;
        }
        return max;
    }

    protected BarData getEarningsBarData(List<Long> xValues, HashMap<Long, Double> values) {
        // The double maximum passes through float before the same max-plus-4 rule: 10.5 gives
        // 14.5, truncated to 14.
        int maxAxis = (int) (((float) getMaximumSale(values.values()) / 4f + 1f) * 4f);

        YAxis leftAxis = barChart.getAxisLeft();
        leftAxis.setDrawGridLines(true);
        leftAxis.setAxisMinValue(0f);
        leftAxis.setAxisMaxValue(maxAxis);
        leftAxis.setGranularity(maxAxis / 4);


        barChart.setDrawGridBackground(false);
        barChart.setDrawBarShadow(false);

        ArrayList<IBarDataSet> dataSets = new ArrayList<IBarDataSet>();
        BarDataSet set;
        ArrayList<BarEntry> values1 = new ArrayList<BarEntry>();
        long todayDateMillis = DateTimeUtils.getDateMillisFromMillisTime(System.currentTimeMillis());
        // longValue drops fractions before plotting, so an earning of 12.75 shows as a bar of 12.
        for (int i = 6; i >= 0; i--)
            values1.add(new BarEntry(6 - i, values.containsKey(todayDateMillis - i * 24 * 3600 * 1000) ? values.get(todayDateMillis - i * 24 * 3600 * 1000).longValue() : 0f));


        set = new BarDataSet(values1, "Earnings");
        set.setColors(new int[] {getActivity().getResources().getColor(R.color.colorPrimary)});
        set.setValueTextSize(8);
        dataSets.add(set);

        BarData data = new BarData(dataSets);
        data.setBarWidth(0.8f);

        return data;
    }

    protected BarData getSalesBarData(List<Long> xValues, HashMap<Long, Double> values) {
        int maxAxis = (int) (((float) getMaximumSale(values.values()) / 4f + 1f) * 4f);

        YAxis leftAxis = barChart.getAxisLeft();
        leftAxis.setDrawGridLines(true);
        leftAxis.setAxisMinValue(0f);
        leftAxis.setAxisMaxValue(maxAxis);
        leftAxis.setGranularity(maxAxis / 4);


        barChart.setDrawGridBackground(false);
        barChart.setDrawBarShadow(false);

        ArrayList<IBarDataSet> dataSets = new ArrayList<IBarDataSet>();
        BarDataSet set;
        ArrayList<BarEntry> values1 = new ArrayList<BarEntry>();
        long todayDateMillis = DateTimeUtils.getDateMillisFromMillisTime(System.currentTimeMillis());
        // Same seven-day walk as the earnings builder, and it also truncates each amount with
        // longValue.
        for (int i = 6; i >= 0; i--)
            values1.add(new BarEntry(6 - i, values.containsKey(todayDateMillis - i * 24 * 3600 * 1000) ? values.get(todayDateMillis - i * 24 * 3600 * 1000).longValue() : 0f));


        set = new BarDataSet(values1, "Sales");
        set.setColors(new int[] {getActivity().getResources().getColor(R.color.colorPrimary)});
        set.setValueTextSize(8);
        dataSets.add(set);

        BarData data = new BarData(dataSets);
        data.setBarWidth(0.8f);

        return data;
    }

    /**
     * Builds dataSets series of count bars with random heights from range / 4 up to just under
     * 1.25 * range, e.g. 10 to 50 when range is 40.
     */
    protected BarData generateBarData(int dataSets, float range, int count) {
        barChart.setDrawGridBackground(false);
        barChart.setDrawBarShadow(false);

        ArrayList<IBarDataSet> sets = new ArrayList<IBarDataSet>();
        BarDataSet set;

        for (int i = 0; i < dataSets; i++) {
            ArrayList<BarEntry> values = new ArrayList<BarEntry>();
            for (int j = 0; j < count; j++)
                values.add(new BarEntry(j, (float) (Math.random() * range) + range / 4));

            // More than six data sets would index past the six labels.
            String label = getLabel(i);
            set = new BarDataSet(values, label);
            set.setColors(new int[] {getActivity().getResources().getColor(R.color.colorPrimary)});
            sets.add(set);
        }

        BarData data = new BarData(sets);

        return data;
    }

    /**
     * sets the names that appear
     */
    private String[] mLabels = new String[] { "Company A", "Company B", "Company C", "Company D", "Company E", "Company F" };

    /**
     * i must be 0 to 5.
     */
    private String getLabel(int i) {
        return mLabels[i];
    }

}
