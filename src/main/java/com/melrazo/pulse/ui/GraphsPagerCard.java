/*
 * Shows one RecyclerView card with four summary tiles (tickets, sales, earnings, payments) above a
 * pager of four web-view graph pages. bindData fills the tiles and keeps the current
 * GraphsPagerAdapter or makes a new one for the range and event. It also wires each tile so that a
 * tap moves the pager to that page and marks only that tile selected. The inner adapter builds
 * pages from the card's current startTime, endTime and cached HTML fields. Each page reports its
 * loaded HTML back through the shared listener, which fills those fields for the next time that
 * page is created.
 */
package com.melrazo.pulse.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrazo.pulse.R;
import com.melrazo.pulse.fragments.SalesGraphWebviewFragment;
import com.melrazo.pulse.screens.BaseActivity;
import com.melrazo.pulse.screens.SalesGraphActivity;
import com.melrazo.pulse.utils.DateTimeUtils;
import com.melrazo.pulse.views.NonSwipeableViewPager;

public class GraphsPagerCard extends RecyclerView.ViewHolder{

    /**
     * Kept across binds and replaced only when the range or event changes; its eid is compared
     * with the new one on each bind.
     */
    GraphsPagerAdapter adapter;
    /**
     * Index of the page the tiles want shown, 0 to 3; updateViewpagerPos applies it only when the
     * pager's adapter has more pages than this value.
     */
    int viewPagerPos;
    private LinearLayout ticketsLayout;
    private LinearLayout salesLayout;
    private LinearLayout earningsLayout;
    private LinearLayout paymentsLayout;
    private TextView numTickets;
    private TextView numSales;
    private TextView numEarnings;
    private TextView numPayments;
    private TextView graphDuration;
    /**
     * Range of the last bind, compared with the next bind's range to decide on a new adapter, and
     * read by getItem for every page it builds.
     */
    long startTime;
    long endTime;
    /**
     * Last HTML reported by each page, in page order: tickets, sales, earnings, payments. Passed
     * as the "html" argument when that page's fragment is next created.
     */
    String ticketsHtml;
    String salesHtml;
    String earningsHtml;
    String paymentsHtml;
    NonSwipeableViewPager pager;
    TextView viewAllSales;
    HorizontalScrollView scrollView;
    LinearLayout graphParent;

    /**
     * Inflates with attachToRoot false, leaving attachment to the RecyclerView, and wraps the view
     * in a new holder.
     */
    public static GraphsPagerCard newInstance(Activity activity, ViewGroup parent){
        View view = activity.getLayoutInflater().inflate(R.layout.graphs_pager, parent, false);
        GraphsPagerCard  ticketCard = new GraphsPagerCard(view);
        return ticketCard;
    }

    /**
     * Looks up every view once so bindData only sets content; if the layout lacks one of these ids
     * the field stays null and the first call on it in bindData throws.
     */
    public GraphsPagerCard(View itemView) {
        super(itemView);
        pager = (NonSwipeableViewPager) itemView.findViewById(R.id.graphs_pager);
        // Fragment pages find their container by id, and a replaced card's pager can still be in
        // the list while a new card fills, so each card's pager gets an id of its own.
        pager.setId(View.generateViewId());
        graphDuration = (TextView) itemView.findViewById(R.id.graph_duration);
        numTickets =  (TextView) itemView.findViewById(R.id.num_tickets);
        numSales =  (TextView) itemView.findViewById(R.id.num_sales);
        numEarnings =  (TextView) itemView.findViewById(R.id.num_earnings);
        ticketsLayout = (LinearLayout) itemView.findViewById(R.id.num_tickets_stats);
        salesLayout = (LinearLayout) itemView.findViewById(R.id.num_sales_stats);
        earningsLayout = (LinearLayout) itemView.findViewById(R.id.num_earnings_stats);
        graphParent = (LinearLayout) itemView.findViewById(R.id.graph_parent);
        scrollView = (HorizontalScrollView) itemView.findViewById(R.id.scrollview);
        viewAllSales = (TextView) itemView.findViewById(R.id.view_all_sales);
        paymentsLayout = (LinearLayout) itemView.findViewById(R.id.num_payments_stats);
        numPayments =  (TextView) itemView.findViewById(R.id.num_payments);

    }

    /**
     * Runs on every bind and recycle. The Double amounts are unboxed by Math.round, so a null
     * amount throws. eid reaches the adapter whenever a new adapter is made for a new range or event.
     */
    public void  bindData(final BaseActivity activity, int numberOfTickets, Double numberOfSales, Double earnings, Double payments, long startTime, long endTime, final String eid, boolean isShowDuration){
        // Set on every bind, so the card background is applied whatever a recycled view held
        // before.
        graphParent.setBackground(activity.getResources().getDrawable(R.drawable.card_item_bg));
        // Computed before the fields are overwritten, so it compares against the previous bind.
        // Example: same start but endTime one day later gives true, and a new adapter with fresh
        // pages follows.
        boolean isNewRange = startTime != this.startTime || endTime != this.endTime;
        this.startTime = startTime;
        this.endTime = endTime;
        // Cleared on every bind, even when the range is unchanged, so a page created after this
        // point has no html argument until its fragment reports again.
        ticketsHtml = null;
        salesHtml = null;
        earningsHtml = null;
        paymentsHtml = null;

        // One adapter per holder, range and event. startTime and endTime are read from this card's
        // fields at getItem time, but pages already made keep their range and event, so a new range
        // or event gets a new adapter and new pages.
        if(adapter == null || isNewRange || !TextUtils.equals(adapter.eid, eid)){
            adapter = new GraphsPagerAdapter(activity.getSupportFragmentManager(), startTime, endTime, eid);
            pager.storeAdapter(adapter);
        }
        // With four pages, a limit of 3 on each side keeps all of them alive, so tapping between
        // tiles does not rebuild the web views.
        pager.setOffscreenPageLimit(3);
        if(isShowDuration){
            // The label ignores the startTime and endTime passed in and uses the clock instead.
            // 6*24*60*60*1000 is 518,400,000 ms, six days, so the label spans seven days counting
            // today.
            long endTimeLong = DateTimeUtils.getDateMillisFromMillisTime(System.currentTimeMillis());
            long startTimeLong = endTimeLong - 6*24*60*60*1000;
            String startDayMonth = "Last Week :"+  DateTimeUtils.getDayMonthFromLongTime(startTimeLong);
            String endDayMonth = DateTimeUtils.getDayMonthFromLongTime(endTimeLong);
            String duration = startDayMonth + " - " + endDayMonth;
            SpannableString str = new SpannableString(duration);
            // Characters 0 to 11 are exactly the 11 characters of "Last Week :", so only that
            // prefix is bold and the dates stay plain.
            str.setSpan(new StyleSpan(Typeface.BOLD),0,11, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            graphDuration.setText(str );
            graphDuration.setVisibility(View.VISIBLE);
            // Set only in this branch; when the duration is hidden the link is GONE, so no tap can
            // reach an earlier listener.
            viewAllSales.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, SalesGraphActivity.class);
                    activity.startActivity(intent);
                }
            });
            viewAllSales.setVisibility(View.VISIBLE);
        }else{
            graphDuration.setVisibility(View.GONE);
            viewAllSales.setVisibility(View.GONE);
        }
        // Removes page listeners that earlier binds may have left on this pager; this method adds
        // none back, so the tile highlight changes only on tile taps and binds.
        pager.clearOnPageChangeListeners();
        // Counts are shown as given, and money is rounded half up to whole rupees; for example
        // 1234.5 shows as "₹ 1235".
        numTickets.setText(""+numberOfTickets);
        numSales.setText("₹ "+Math.round(numberOfSales));
        numEarnings.setText("₹ "+Math.round(earnings));
        numPayments.setText("₹ "+Math.round(payments));
        // Each tile listener has the same four steps: record the index, move the pager, select
        // only that tile, and scroll the strip to the tile's x position so it is in view.
        ticketsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPagerPos = 0;
                pager.setCurrentItem(0);
                ticketsLayout.setSelected(true);
                salesLayout.setSelected(false);
                paymentsLayout.setSelected(false);
                earningsLayout.setSelected(false);
                scrollView.scrollTo((int) ticketsLayout.getX(), 0);
            }
        });
        salesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPagerPos = 1;
                pager.setCurrentItem(1);
                ticketsLayout.setSelected(false);
                salesLayout.setSelected(true);
                earningsLayout.setSelected(false);
                paymentsLayout.setSelected(false);
                scrollView.scrollTo((int) salesLayout.getX(), 0);
            }
        });
        earningsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPagerPos = 2;
                pager.setCurrentItem(2);
                ticketsLayout.setSelected(false);
                salesLayout.setSelected(false);
                earningsLayout.setSelected(true);
                paymentsLayout.setSelected(false);
                scrollView.scrollTo((int) earningsLayout.getX(), 0);
            }
        });
        paymentsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPagerPos = 3;
                pager.setCurrentItem(3);
                ticketsLayout.setSelected(false);
                salesLayout.setSelected(false);
                earningsLayout.setSelected(false);
                paymentsLayout.setSelected(true);
                scrollView.scrollTo((int) paymentsLayout.getX(), 0);
            }
        });
        // Every bind resets the selection to the tickets tile. The pager is moved there now if it
        // has an adapter, and again when the last page is created.
        viewPagerPos = 0;
        ticketsLayout.setSelected(true);
        salesLayout.setSelected(false);
        earningsLayout.setSelected(false);
        paymentsLayout.setSelected(false);
        updateViewpagerPos();
    }

    /**
     * With no adapter yet, or a position past the last page, nothing happens; viewPagerPos keeps
     * waiting for the next call, such as the one getItem makes when it builds the last page.
     */
    public void  updateViewpagerPos(){
        if(pager != null && pager.getAdapter()!= null && pager.getAdapter().getCount() > viewPagerPos){
            pager.setCurrentItem(viewPagerPos);
        }
    }

    /**
     * Maps a selected page index to the tile highlight, the same four selection states the tile
     * taps set.
     */
    private class DotsSelector implements ViewPager.OnPageChangeListener {

        private final BaseActivity activity;

        private DotsSelector(BaseActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onPageScrolled(int i, float v, int i1) {

        }

        @Override
        public void onPageSelected(int i) {
            // Pages 0 to 2 select tickets, sales and earnings; any other index, 3 included,
            // selects payments.
            if(i==0){
                ticketsLayout.setSelected(true);
                salesLayout.setSelected(false);
                earningsLayout.setSelected(false);
                paymentsLayout.setSelected(false);
            }else if(i==1){
                ticketsLayout.setSelected(false);
                salesLayout.setSelected(true);
                earningsLayout.setSelected(false);
                paymentsLayout.setSelected(false);
            }else if(i==2){
                ticketsLayout.setSelected(false);
                salesLayout.setSelected(false);
                earningsLayout.setSelected(true);
                paymentsLayout.setSelected(false);
            }else{
                ticketsLayout.setSelected(false);
                salesLayout.setSelected(false);
                earningsLayout.setSelected(false);
                paymentsLayout.setSelected(true);
            }
        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }

    }

    /**
     * Caches HTML by the type name the fragment reports, compared case-insensitively. Any type
     * other than the first three lands in paymentsHtml, and a null type throws.
     */
    SalesGraphWebviewFragment.OnWebViewLoadComplete listener = new SalesGraphWebviewFragment.OnWebViewLoadComplete() {
        @Override
        public void onWebviewLoadComplete(String html, String type) {
            if(type.equalsIgnoreCase("tickets")){
                ticketsHtml = html;
            }else if(type.equalsIgnoreCase("sales")){
                salesHtml = html;
            }else if(type.equalsIgnoreCase("earnings")){
                earningsHtml = html;
            }else{
                paymentsHtml = html;
            }
        }
    };

    /**
     * As a FragmentStatePagerAdapter it can drop a page's fragment and call getItem again later,
     * and that is when the cached HTML is handed back.
     */
    public class GraphsPagerAdapter extends FragmentStatePagerAdapter {

        String eid;
        public GraphsPagerAdapter(FragmentManager fm, long startTime, long endTime, String eid) {
            super(fm);
            this.eid = eid;
        }

        @Override
        public Fragment getItem(int position) {
            // Arguments are read from the card's fields when the page is built, not when the
            // adapter was made.
            Bundle args = new Bundle();
            args.putLong("start_time", startTime);
            args.putLong("end_time", endTime);
            args.putString("event_id", eid);
            // Position picks the type: 0 tickets, 1 sales, 2 earnings, anything else payments. The
            // html key is added only when a cached value exists, so a first load has none.
            if(position==0){
                args.putString("type", "tickets");
                if(ticketsHtml != null) {
                    args.putString("html", ticketsHtml);
                }
            }else if(position==1){
                args.putString("type", "sales");
                if(salesHtml != null) {
                    args.putString("html", salesHtml);
                }
            }else if(position==2){
                args.putString("type", "earnings");
                if(earningsHtml != null) {
                    args.putString("html", earningsHtml);
                }
            }else{
                args.putString("type", "payments");
                if(paymentsHtml != null) {
                    args.putString("html", paymentsHtml);
                }
            }
            // getCount()-1 is 3, so building the last page re-applies the pending viewPagerPos
            // once the pager has an adapter with all four pages.
            if(position==getCount()-1){
                updateViewpagerPos();
            }
            Log.i("SalesWebViewFragment", "" + position);
            SalesGraphWebviewFragment graphWebview = SalesGraphWebviewFragment.newInstance(args);
            // Every new fragment reports back through the card's listener, which refills the cached
            // HTML fields.
            graphWebview.setOnWebViewLoadComplete(listener);
            return graphWebview;
        }

        @Override
        public int getCount() {
            // Fixed at four, matching the four tiles and the indexes 0 to 3 that bindData and the
            // tile listeners use.
            return 4;
        }
    }
}
