/*
 * Shows a card with rounded earnings and payments totals above a two-page graph pager that the
 * user switches by tapping a total instead of swiping. The totals, the background choice and the
 * event id come from the arguments read in onCreate. onViewCreated binds the views, attaches
 * GraphsPagerAdapter and wires the two totals, so each tap moves the pager and flips which total
 * is selected. The adapter builds a SalesGraphWebviewFragment for each page, tagged with the graph
 * type and the event id.
 */
package com.melrazo.pulse.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrazo.pulse.R;
import com.melrazo.pulse.views.NonSwipeableViewPager;

public class GraphsPagerFragment extends Fragment {
    NonSwipeableViewPager pager;
    private LinearLayout dotsView;
    private TextView graphDuration;
    private TextView numPayments;
    private TextView numEarnings;
    boolean showBackground;
    private double earningsValue;
    private int numTicketsValue;
    private double paymentsValue;
    private double salesValue;
    private LinearLayout paymentsLayout;
    private LinearLayout earningsLayout;
    String eventId;
    boolean hideNumTickets;

    /**
     * The caller's bundle becomes the arguments as is, so it must carry the keys read in onCreate.
     * Absent numbers read as 0 and an absent flag reads as false.
     */
    public static GraphsPagerFragment newInstance(Bundle data){
        GraphsPagerFragment graphsPagerFragment = new GraphsPagerFragment();

        graphsPagerFragment.setArguments(data);
        return graphsPagerFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showBackground = getArguments().getBoolean("show_background");
        earningsValue = getArguments().getDouble("earnings_value");
        paymentsValue = getArguments().getDouble("payments_value");

        eventId = getArguments().getString("event_id");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_graph_pager, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (showBackground) {
            // The card background is applied only when the arguments ask for it; otherwise any
            // background from the layout is cleared.
            view.findViewById(R.id.graph_parent).setBackground(getResources().getDrawable(R.drawable.card_item_bg));
        } else {
            view.findViewById(R.id.graph_parent).setBackground(null);
        }

        pager = (NonSwipeableViewPager) view.findViewById(R.id.graphs_pager);
        dotsView = (LinearLayout) view.findViewById(R.id.dots_parent);
        graphDuration = (TextView) view.findViewById(R.id.graph_duration);
        numPayments = (TextView) view.findViewById(R.id.num_payments);
        numEarnings = (TextView) view.findViewById(R.id.num_earnings);
        paymentsLayout = (LinearLayout) view.findViewById(R.id.num_payments_stats);
        earningsLayout = (LinearLayout) view.findViewById(R.id.num_earnings_stats);

        // The child fragment manager makes the graph pages belong to this fragment rather than to
        // its activity.
        GraphsPagerAdapter graphsPagerAdapter = new GraphsPagerAdapter(getChildFragmentManager(), eventId);
        pager.setAdapter(graphsPagerAdapter);
        graphDuration.setVisibility(View.GONE);
        // Totals are rounded to whole units, so 1234.5 shows as "₹ 1235".
        numEarnings.setText("₹ "+Math.round(earningsValue));
        numPayments.setText("₹ "+Math.round(paymentsValue));

        paymentsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Page 1 is the payments graph and page 0 the earnings graph, matching the order
                // in GraphsPagerAdapter.getItem.
                pager.setCurrentItem(1);
                paymentsLayout.setSelected(true);
                earningsLayout.setSelected(false);
            }
        });

        earningsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pager.setCurrentItem(0);
                paymentsLayout.setSelected(false);
                earningsLayout.setSelected(true);
            }
        });

        // Starts with earnings selected, which matches the pager's initial page 0.
        paymentsLayout.setSelected(false);
        earningsLayout.setSelected(true);
    }

    public class GraphsPagerAdapter extends FragmentStatePagerAdapter{
        String eventId;

        public GraphsPagerAdapter(FragmentManager fm, String eventId) {
            super(fm);
            this.eventId = eventId;
        }

        /**
         * Creates a new page fragment each time it is called. Position 0 asks for the earnings
         * graph and any other position asks for payments. No start or end time is put in the
         * bundle, so both read as 0 on that page.
         */
        @Override
        public Fragment getItem(int position) {
            Bundle data = new Bundle();
            if (position == 0){
                data.putString("type", "earnings");
            } else {
                data.putString("type", "payments");
            }
            data.putString("event_id", eventId);
            return SalesGraphWebviewFragment.newInstance(data);
        }

        @Override
        public int getCount() {
            return 2;
        }
    }
}
