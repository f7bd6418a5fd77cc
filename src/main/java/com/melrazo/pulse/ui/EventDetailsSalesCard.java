/*
 * Fills a recycler card with an event's ticket sales and organizer payments, and shows each
 * section only when its list is non-empty. bindData computes the totals with the sum helpers
 * below. It wires a two-page graph pager to the earnings and payments stat tiles, and inflates up
 * to three payment rows, with a link to the full list when there are more. Click listeners capture
 * the host activity, event id and title, and open the sales or payments list screens.
 */
package com.melrazo.pulse.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrazo.pulse.R;
import com.melrazo.pulse.data.EventSalesAndPayments;
import com.melrazo.pulse.data.PaymentsObject;
import com.melrazo.pulse.data.SalesObject;
import com.melrazo.pulse.fragments.SalesGraphWebviewFragment;
import com.melrazo.pulse.screens.AllEventPaymentsActivity;
import com.melrazo.pulse.screens.EventSalesListActivity;
import com.melrazo.pulse.screens.NewEventDetailActivity2;
import com.melrazo.pulse.utils.DateTimeUtils;
import com.melrazo.pulse.views.NonSwipeableViewPager;

import java.util.List;

public class EventDetailsSalesCard extends RecyclerView.ViewHolder {
    public static final String FRAGMENT_SALES_GRAPH = "SalesGraphFragment";

    TextView totalTicketsSold;

    LinearLayout salesContainer;

    LinearLayout salesLayout;
    LinearLayout paymentsLayout;

    TextView totalPayments;

    TextView viewAllPayments;
    LinearLayout paymentsContainer;

    TextView viewAllTransactions;

    /**
     * Page 0 is the earnings graph and page 1 the payments graph, matching
     * GraphsPagerAdapter.getItem; the stat tiles switch between them.
     */
    NonSwipeableViewPager pager;

    LinearLayout dotsView;
    TextView graphDuration;

    TextView numPayments;
    TextView numEarnings;

    LinearLayout numPaymentsLayout;
    LinearLayout numEarningsLayout;

    /**
     * Inflates without attaching to the parent, because the RecyclerView attaches the holder's
     * view itself.
     */
    public static EventDetailsSalesCard newInstance(Activity activity, ViewGroup parent) {
        View view = activity.getLayoutInflater().inflate(R.layout.event_details_sales_card_layout, parent, false);

        return new EventDetailsSalesCard(view);
    }

    public EventDetailsSalesCard(View view) {
        super(view);

        totalTicketsSold = (TextView)view.findViewById(R.id.total_tickets);

        salesContainer = (LinearLayout)view.findViewById(R.id.sales_container);

        salesLayout = (LinearLayout)view.findViewById(R.id.sales_layout);
        paymentsLayout = (LinearLayout)view.findViewById(R.id.payments_layout);

        totalPayments = (TextView)view.findViewById(R.id.total_payment);

        viewAllPayments = (TextView)view.findViewById(R.id.view_all_payments);
        paymentsContainer = (LinearLayout)view.findViewById(R.id.payments_container);

        viewAllTransactions = (TextView)view.findViewById(R.id.view_all_sales);

        pager = (NonSwipeableViewPager)view.findViewById(R.id.graphs_pager);

        dotsView = (LinearLayout)view.findViewById(R.id.dots_parent);
        graphDuration = (TextView)view.findViewById(R.id.graph_duration);

        numPayments = (TextView)view.findViewById(R.id.num_payments);
        numEarnings = (TextView)view.findViewById(R.id.num_earnings);

        numPaymentsLayout = (LinearLayout)view.findViewById(R.id.num_payments_stats);
        numEarningsLayout = (LinearLayout)view.findViewById(R.id.num_earnings_stats);
    }

    /**
     * The sales and payments sections are decided independently, and a null salesAndPayments hides
     * both. Listeners are assigned again on every bind, so a recycled card does not keep the
     * previous event's ids.
     */
    public void bindData(String eventTitle, String eventId, final NewEventDetailActivity2 activity, EventSalesAndPayments salesAndPayments) {

        if(salesAndPayments != null && salesAndPayments.sales != null && salesAndPayments.sales.size() > 0) {
            salesLayout.setVisibility(View.VISIBLE);

            totalTicketsSold.setText("" + getNumTickets(salesAndPayments.sales));

            // A new adapter is built on every bind from the activity's fragment manager, so the
            // pager asks for fragments for the current eventId.
            final GraphsPagerAdapter adapter = new GraphsPagerAdapter(activity.getSupportFragmentManager(), eventId);
            pager.setAdapter(adapter);

            graphDuration.setVisibility(View.GONE);

            // Earnings are sales minus commission. The payments tile uses the payments list, which
            // may be null or empty here and then shows ₹ 0. Math.round makes a whole number, so
            // 720.5 shows as 721.
            numEarnings.setText("₹ " + Math.round(getEarnings(salesAndPayments.sales)));
            numPayments.setText("₹ " + Math.round(getPayments(salesAndPayments.payments)));

            numPaymentsLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    pager.setCurrentItem(1);

                    numPaymentsLayout.setSelected(true);
                    numEarningsLayout.setSelected(false);
                }
            });

            numEarningsLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    pager.setCurrentItem(0);

                    numPaymentsLayout.setSelected(false);
                    numEarningsLayout.setSelected(true);
                }
            });

            // The earnings tile starts selected, matching the pager's first page, 0.
            numPaymentsLayout.setSelected(false);

            numEarningsLayout.setSelected(true);

            viewAllTransactions.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.reportActionToAnalytics("viewAllTransactions", null);

                    Intent intent = new Intent(activity, EventSalesListActivity.class);
                    intent.putExtra("event_id", eventId);
                    intent.putExtra("event_title", eventTitle);
                    activity.startActivity(intent);
                }
            });

        }
        else {
            salesLayout.setVisibility(View.GONE);
        }

        if(salesAndPayments != null && salesAndPayments.payments != null && salesAndPayments.payments.size() > 0) {
            paymentsLayout.setVisibility(View.VISIBLE);

            totalPayments.setText("₹ " + Math.round(getTotalPayment(salesAndPayments.payments)));

            // Hidden first so that a rebind with three or fewer payments does not keep the link
            // from an earlier bind that had more.
            viewAllPayments.setVisibility(View.GONE);

            // Cleared first because the holder is recycled; otherwise rows from a previous bind
            // would pile up.
            paymentsContainer.removeAllViews();

            for(int i = 0; i < salesAndPayments.payments.size(); i++) {

                // Only the first three payments are shown inline; the rest are behind "view all"
                if(i == 3) {
                    viewAllPayments.setVisibility(View.VISIBLE);

                    viewAllPayments.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            activity.reportActionToAnalytics("viewAllPayments", null);

                            Intent intent = new Intent(activity, AllEventPaymentsActivity.class);
                            intent.putExtra("event_id", eventId);
                            activity.startActivity(intent);
                        }
                    });
                    // This ends the whole method, not just the loop. That works only because the
                    // payments block is the last step, so code added after this loop would be
                    // skipped whenever there are more than three payments.
                    return;
                }

                PaymentsObject payment = salesAndPayments.payments.get(i);

                View paymentView = activity.getLayoutInflater().inflate(R.layout.card_payment_layout, paymentsContainer, false);

                TextView date = (TextView)paymentView.findViewById(R.id.payment_date);
                TextView amount = (TextView)paymentView.findViewById(R.id.payment_amount);

                // The row date is the transfer timestamp formatted by DateTimeUtils, and the
                // amount is the organizer-payable value, rounded like the totals.
                date.setText(DateTimeUtils.getDayDateFromLongTime(payment.getTransferedTimestamp()));
                amount.setText("₹ " + Math.round(payment.getOrganizerPayable()));

                paymentsContainer.addView(paymentView);
            }

        }
        else {
            paymentsLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Returns a pseudo-random int from 111 to 10109: Math.random() * 9999 truncates to 0..9998,
     * and then 111 is added. Two calls can return the same value.
     */
    public int getUniqueId() {
        return ((int) (Math.random() * 9999)) + 111;
    }

    /**
     * Sales with an amount of zero or above add their tickets, and sales below zero subtract
     * theirs. For example, +5 tickets at 500 and 2 tickets at -500 give 3. The list must be
     * non-null; bindData only calls this after checking that.
     */
    public int getNumTickets(List<SalesObject> sales) {
        int totalTickets = 0;

        for (SalesObject sale : sales) {
            if (sale.getSales() >= 0.0D) {
                totalTickets += sale.getNumTickets();
            } else {
                totalTickets -= sale.getNumTickets();
            }
        }
        return totalTickets;
    }

    /**
     * Sums sales minus commission for each entry and returns 0.0 for a null list. For example,
     * sales 500 with commission 50 plus sales 300 with commission 30 gives 720.0.
     */
    public Double getEarnings(List<SalesObject> sales) {
        Double earnings = Double.valueOf(0.0D);
        if (sales != null) {
            for (SalesObject sale : sales) {
                earnings = Double.valueOf(earnings.doubleValue() + (sale.getSales() - sale.getCommission()));
            }
        }
        return earnings;
    }

    /**
     * Adds each payment's organizer-payable amount and returns 0.0 for null or empty input.
     */
    public Double getPayments(List<PaymentsObject> salesPayment) {
        Double payment = Double.valueOf(0.0D);
        if (salesPayment != null) {
            for (PaymentsObject payToOrganizer : salesPayment) {
                payment = Double.valueOf(payment.doubleValue() + payToOrganizer.getOrganizerPayable());
            }
        }
        return payment;
    }

    /**
     * Gives the same sum as getPayments, but as a primitive and with no null check, so the list
     * must be non-null; bindData calls it only after checking the size.
     */
    public double getTotalPayment(List<PaymentsObject> listPayments) {
        double totalPayments = 0.0D;
        for (PaymentsObject payment : listPayments) {
            totalPayments += payment.getOrganizerPayable();
        }
        return totalPayments;
    }


    /**
     * A non-static inner class, so each instance keeps a reference to its card. It supplies the
     * two graph pages for one event.
     */
    public class GraphsPagerAdapter extends FragmentStatePagerAdapter {
        String eventId;

        public GraphsPagerAdapter(FragmentManager fm, String eventId) {
            super(fm);

            this.eventId = eventId;
        }

        @Override
        public Fragment getItem(int position) {
            // Position 0 asks SalesGraphWebviewFragment for the earnings graph, and any other
            // position (only 1, since getCount is 2) asks for payments. Both pages carry the same
            // event_id.
            Fragment fragment = null;
            Bundle bundle = new Bundle();

            if(position == 0) {
                bundle.putString("type", "earnings");
            }
            else {
                bundle.putString("type", "payments");
            }

            bundle.putString("event_id", eventId);
            fragment = SalesGraphWebviewFragment.newInstance(bundle);

            return fragment;
        }

        @Override
        public int getCount() {
            return 2;
        }
    }


}
