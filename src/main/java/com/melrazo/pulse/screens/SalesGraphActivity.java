/*
 * Shows an organizer's sales for a chosen date range. It loads sales and payments for that range
 * from the server and fills an EventsAdapter with a summary card and one card per event. The range
 * starts as the last seven dates, and the filter screen opened from the date label can replace it.
 * A new range arrives in onActivityResult but is only fetched in onResume, through the
 * shouldUpdateGraphs flag. Each fetch first gets a token from the application and then calls
 * GetAllSalesRequest; isDestroyed keeps late callbacks away from the views of a finished screen.
 */
package com.melrazo.pulse.screens;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.auth0.api.callback.RefreshIdTokenCallback;
import com.melrazo.pulse.OrganizerApplication;
import com.melrazo.pulse.R;
import com.melrazo.pulse.data.EventData;
import com.melrazo.pulse.data.EventWiseSalesComparator;
import com.melrazo.pulse.data.EventWiseSalesObject;
import com.melrazo.pulse.data.PaymentsObject;
import com.melrazo.pulse.data.SalesObject;
import com.melrazo.pulse.network.GetAllSalesRequest;
import com.melrazo.pulse.ui.AutofitRecyclerView;
import com.melrazo.pulse.ui.EventsAdapter;
import com.melrazo.pulse.utils.DateTimeUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class SalesGraphActivity extends BaseActivity {
    /**
     * Request code that onActivityResult matches to recognise the date filter's answer.
     */
    public static final int RESULT_REQUEST_CHOOSE_DATE_FILTER = 1;

    View progressBar;
    EventsAdapter mAdapter;
    View retryLayout;
    /**
     * Set in onDestroy and checked by every asynchronous callback before it touches views, because
     * token and network replies can arrive after the screen is gone.
     */
    boolean isDestroyed;
    /**
     * True from the start of makeSalesRequest until its success or error path ends; while it is
     * true, tapping the date label only shows a toast.
     */
    boolean isRequestLoading;

    int selectedFilterPos;
    TextView selectDate;
    String currentDateString;
    /**
     * The range is in milliseconds; endTime marks the last included day, and the request adds one
     * day to it for its upper bound.
     */
    long startTime;
    long endTime;

    /**
     * Set when a new range comes back from the filter screen, so onResume refetches once and then
     * clears it.
     */
    boolean shouldUpdateGraphs;
    List<EventData.AttendeeTicket> tickets;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sales_graph_layout);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Sales");

        progressBar = findViewById(R.id.top_progress_bar);
        selectDate = (TextView) findViewById(R.id.selected_date);

        retryLayout = findViewById(R.id.view_retry);
        findViewById(R.id.retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                makeSalesRequest();
            }
        });

        selectDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blocking the filter keeps startTime and endTime unchanged while a request for
                // them is in flight, since showSalesGraph reads those fields when the reply
                // arrives.
                if(isRequestLoading == false) {
                    reportActionToAnalytics("filterSales", null);
                    Intent intent = new Intent(SalesGraphActivity.this, DurationFilterActivity.class);
                    intent.putExtra("show_all_filter", false);
                    startActivityForResult(intent, RESULT_REQUEST_CHOOSE_DATE_FILTER);
                }else{
                    Toast.makeText(SalesGraphActivity.this, "Request in progress. Please wait..", Toast.LENGTH_SHORT).show();
                }
            }
        });

        AutofitRecyclerView mRecyclerView = (AutofitRecyclerView) findViewById(R.id.sales_graph);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new EventsAdapter(this);
        mRecyclerView.setAdapter(mAdapter);
        // The range must be set before the first request, because makeSalesRequest reads startTime
        // and endTime.
        setStartingWeekData();
        makeSalesRequest();
    }

    public void setStartingWeekData(){
        // Goes back six days (1000*60*60*24*6 = 518,400,000 ms, which fits in an int) from
        // endTime's value, so that together with today the range covers seven dates.
        startTime = DateTimeUtils.getDateMillisFromMillisTime(System.currentTimeMillis()) - 1000  * 60 * 60 * 24 * 6;
        endTime = DateTimeUtils.getDateMillisFromMillisTime(System.currentTimeMillis());
        currentDateString = DateTimeUtils.getDayDateFromLongTime(startTime) + " - " + DateTimeUtils.getDayDateFromLongTime(endTime);
        updateSelectDateText(currentDateString);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home){
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        isDestroyed = true;
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When returning from the filter screen, onActivityResult runs before onResume, so the
        // range it stored is fetched here; the flag limits this to once per chosen range.
        if(shouldUpdateGraphs){
            makeSalesRequest();
            shouldUpdateGraphs = false;
            updateSelectDateText(currentDateString);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == RESULT_REQUEST_CHOOSE_DATE_FILTER && resultCode == RESULT_OK){
            // Missing extras read as 0, and a missing end_time narrows the range to the single day
            // of start_time.
            startTime = data.getLongExtra("start_time", 0);
            endTime = data.getLongExtra("end_time", 0);
            if(endTime == 0){
                endTime = startTime;
            }
            currentDateString = data.getStringExtra("date_string");
            shouldUpdateGraphs = true;
        }
    }

    public void updateSelectDateText(String currentDateString){
        selectDate.setText(currentDateString);
    }

    public void makeSalesRequest(){
        // Puts the screen in its loading state and empties the adapter, so a retry or refetch
        // never shows cards from the previous range.
        progressBar.setVisibility(View.VISIBLE);
        retryLayout.setVisibility(View.GONE);
        isRequestLoading = true;
        selectDate.setVisibility(View.VISIBLE);
        mAdapter.clear();
        ((OrganizerApplication)getApplication()).getToken(new RefreshIdTokenCallback() {
            @Override
            public void onSuccess(String s, String s1, int i) {
                if(isDestroyed == false) {
                    // The upper bound is endTime plus one day (86,400,000 ms), so sales on the end
                    // date fall inside it; for a one-day range, where start equals end, this gives
                    // a 24-hour window.
                    GetAllSalesRequest.submit(SalesGraphActivity.this, s, startTime, endTime + 1000 * 60 * 60 * 24 , Request.Priority.IMMEDIATE, new Response.Listener<GetAllSalesRequest.SalesPaymentsObject>() {
                        @Override
                        public void onResponse(GetAllSalesRequest.SalesPaymentsObject response, boolean inCache) {
                            if (isDestroyed == false) {
                                // A null or empty sales list shows the No Sales card instead, even
                                // when payments exist.
                                if (response.getSalesObjects() != null && response.getSalesObjects().size() > 0) {
                                    computeSalesForGraph(response);

                                } else {
                                    mAdapter.setNullCaseItem("No Sales", R.drawable.ic_no_sales, null, false);
                                }
                                progressBar.setVisibility(View.GONE);
                                isRequestLoading = false;
                                selectDate.setVisibility(View.VISIBLE);
                                retryLayout.setVisibility(View.GONE);
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if (isDestroyed == false) {
                                isRequestLoading = false;
                                // The date label is hidden and the retry view shown; the retry
                                // button calls makeSalesRequest again with the same range.
                                selectDate.setVisibility(View.GONE);
                                progressBar.setVisibility(View.GONE);
                                retryLayout.setVisibility(View.VISIBLE);
                                Toast.makeText(SalesGraphActivity.this, "Some problem occurred. Please try again.", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            }

            @Override
            public void onFailure(Throwable error) {
                // A token failure ends the same way as a network error, with the retry view shown.
                if(isDestroyed == false){
                    isRequestLoading = false;
                    selectDate.setVisibility(View.GONE);
                    retryLayout.setVisibility(View.VISIBLE);
                    Toast.makeText(SalesGraphActivity.this, "Some problem occurred. Please try again.", Toast.LENGTH_SHORT).show();
                    progressBar.setVisibility(View.GONE);
                }

            }
        });
    }

    /**
     * Groups the sales by event id in one pass and sums sales, earnings and a ticket count, then
     * adds up organizer payables from the payments. An entry with negative sales subtracts its
     * tickets: +3 tickets at 300 plus a 1-ticket entry at -100 give 2 tickets and 200 in sales.
     */
    public void computeSalesForGraph(GetAllSalesRequest.SalesPaymentsObject response){
        Double totalSales = 0.0;
        Double totalEarning = 0.0;
        Double totalPayable = 0.0;
        int totalTickets = 0;

        HashMap<String, List<SalesObject>> eventWiseSales = new HashMap<>();

        if(response.getSalesObjects() != null) {
            for(SalesObject salesObject : response.getSalesObjects()){
                if(eventWiseSales.containsKey(salesObject.getEventId())){
                    eventWiseSales.get(salesObject.getEventId()).add(salesObject);
                }else{
                    List<SalesObject>temp = new ArrayList<>();
                    temp.add(salesObject);
                    eventWiseSales.put(salesObject.getEventId(), temp);
                }
                if(salesObject.getSales() < 0) {
                    totalTickets = totalTickets - salesObject.getNumTickets();
                }else{
                    totalTickets = totalTickets + salesObject.getNumTickets();
                }
                totalSales = totalSales + salesObject.getSales();
                totalEarning = totalEarning + salesObject.getEarning();
            }
        }

        // A null payments list leaves totalPayable at 0.0.
        if(response.getPaymentsObjects() != null) {
            for (PaymentsObject payment : response.getPaymentsObjects()) {
                totalPayable = totalPayable + payment.getOrganizerPayable();
            }
        }

        showSalesGraph(totalTickets, totalSales, totalEarning, totalPayable);
        showEventSalesMap(eventWiseSales);
    }

    /**
     * Builds one EventWiseSalesObject per event by summing that event's sales, commission and
     * earnings; the id and title come from the last entry, which shares the event id with the
     * others. HashMap order is arbitrary, so EventWiseSalesComparator sets the order before the
     * list reaches the adapter.
     */
    private void showEventSalesMap(HashMap<String, List<SalesObject>> eventWiseSales) {
        List<EventWiseSalesObject> salesList = new ArrayList<>();

        for(List<SalesObject> salesObjectList : eventWiseSales.values()){
            double totalSales = 0.0;
            double totalCommision = 0.0;
            double totalEarning = 0.0;
            String eventId = null;
            String eventTitle = null;
            for(SalesObject salesObject : salesObjectList){
                totalSales += salesObject.getSales();
                totalCommision += salesObject.getCommission();
                totalEarning += salesObject.getEarning();
                eventTitle = salesObject.getEventName();
                eventId = salesObject.getEventId();
            }

            salesList.add(new EventWiseSalesObject(eventId, eventTitle, totalSales, totalCommision, totalEarning));
        }

        Collections.sort(salesList, new EventWiseSalesComparator());
        mAdapter.setEventWiseSalesCard(salesList);
    }

    private void showSalesGraph(int totalTickets, Double totalSales, Double totalEarning, Double organizerPayable) {
        mAdapter.setSalesGraphs(0, totalTickets, totalSales, totalEarning, organizerPayable, startTime, endTime, null, false);
    }
}
