/*
 * Lists an event's sales transactions fetched over the network, with text search and a duration
 * filter. setContentData reads the event from the intent, clears a matching ticket notification
 * and calls requestSalesData, which first obtains an id token from the application and then
 * submits the sales request. Results are sorted, kept in totalSales and shown, while failures show
 * a retry view. Picking a range on the filter screen stores start and end times in
 * onActivityResult, and onResume then narrows totalSales to that range. The isDestroyed flag stops
 * late token or network callbacks from touching views.
 */
package com.melrazo.pulse.screens;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.auth0.api.callback.RefreshIdTokenCallback;
import com.melrazo.pulse.OrganizerApplication;
import com.melrazo.pulse.R;
import com.melrazo.pulse.data.EventSalesComparator;
import com.melrazo.pulse.data.SalesObject;
import com.melrazo.pulse.network.GetEventSalesRequest;
import com.melrazo.pulse.ui.AutofitRecyclerView;
import com.melrazo.pulse.ui.EventSalesListAdapter;
import com.melrazo.pulse.user.Preferences;
import com.melrazo.pulse.utils.DateTimeUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EventSalesListActivity extends BaseActivity {
    /**
     * Request code matched in onActivityResult to recognise the duration filter screen's result.
     */
    public static final int REQUEST_FILTER_SALES = 9;

    AutofitRecyclerView salesList;
    String eventId;
    String eventTitle;
    boolean isDestroyed;
    View progressBar;
    View retryLayout;
    /**
     * Full sorted result of the last successful fetch; the duration filter always starts from this
     * list, never from the adapter's filtered view.
     */
    List<SalesObject> totalSales;
    EditText searchET;
    EventSalesListAdapter mAdapter;

    LinearLayout searchLayout;

    /**
     * Range bounds in milliseconds, compared with booking timestamps; a result from the filter
     * screen overwrites both before the filter reads them.
     */
    long startTime = 1482085800000l;
    long endTime = 1484677800000l;
    /**
     * Set by onActivityResult and consumed once in onResume, which runs after the result is
     * delivered.
     */
    boolean isSetNewFilterContent;
    boolean isNotfication;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_sales_list_layout);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Transactions");

        progressBar = findViewById(R.id.top_progress_bar);

        salesList = (AutofitRecyclerView) findViewById(R.id.sales_list);

        searchET = (EditText) findViewById(R.id.search_sale);

        findViewById(R.id.filter_events).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportActionToAnalytics("filterTransactions", null);
                Intent intent = new Intent(EventSalesListActivity.this, DurationFilterActivity.class);
                // The extra asks the filter screen to include its show-all option.
                intent.putExtra("show_all_filter", true);
                startActivityForResult(intent, REQUEST_FILTER_SALES);

            }
        });

        searchET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Text search filters within the adapter's current data, which may already be
                // narrowed by duration.
                mAdapter.getFilter().filter(s);
            }
        });

        findViewById(R.id.retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A retry repeats the whole token-then-request sequence.
                requestSalesData();
            }
        });

        retryLayout = findViewById(R.id.view_retry);

        searchLayout = (LinearLayout) findViewById(R.id.search_layout);

        mAdapter = new EventSalesListAdapter(this);
        salesList.setAdapter(mAdapter);

        setContentData();
    }


    public void setContentData() {
        eventId = getIntent().getStringExtra("event_id");
        eventTitle = getIntent().getStringExtra("event_title");
        isNotfication = getIntent().getBooleanExtra("is_notification", false);
        // Runs for every intent, including ones delivered through onNewIntent, so each
        // notification launch clears its own tray entry.
        removeEventTicketNotifications(eventId);

        if (eventTitle != null) {
            getSupportActionBar().setSubtitle(eventTitle);
        }

        requestSalesData();
    }

    /**
     * The new intent replaces the current one so setContentData reads the new event's extras and
     * fetches again.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        setContentData();
    }


    public void removeEventTicketNotifications(String eventId) {
        // Only intents carrying this exact action, compared case-insensitively, record the ticket
        // notification and cancel it; other launches skip both.
        if (getIntent().getAction() != null && getIntent().getAction().equalsIgnoreCase("notification_actionaction_event_notif_ticket")) {
            //record event ticket notif
            Preferences.getInstance(this).recordEventTicketNotif(null, eventId);
            //remove notification from the notification tray
            cancelNotif(eventId);
        }
    }


    public void cancelNotif(String id) {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification id is looked up from preferences by event id, so cancelling removes
        // only that event's tray entry.
        manager.cancel(Preferences.getInstance(this).getNotificationId(id));
    }

    public void onRetry() {
        requestSalesData();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // onActivityResult runs before onResume, so a new range set there is applied here once and
        // the flag is reset.
        if (isSetNewFilterContent) {
            filterSalesForDuration();
            setSubtitleText();
            isSetNewFilterContent = false;
        }
    }


    public void requestSalesData() {
        // Search and retry are hidden and progress shown while the request is in flight; each
        // callback below restores the views for its outcome.
        searchLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        retryLayout.setVisibility(View.GONE);
        ((OrganizerApplication) getApplication()).getToken(new RefreshIdTokenCallback() {
            @Override
            public void onSuccess(String idToken, String refreshToken, int approxValidDuration) {
                // The token callback may arrive after the screen is gone; in that case no request
                // is submitted.
                if (!isDestroyed) {
                    GetEventSalesRequest.submit(EventSalesListActivity.this, idToken, eventId, Request.Priority.IMMEDIATE, new Response.Listener<List<SalesObject>>() {
                        @Override
                        public void onResponse(List<SalesObject> totalSales, boolean fromCache) {
                            if (!isDestroyed) {
                                if (totalSales != null && totalSales.size() > 0) {
                                    // The parameter shadows the field, hence the qualified name;
                                    // the field keeps the sorted list for later duration
                                    // filtering.
                                    EventSalesListActivity.this.totalSales = totalSales;
                                    Collections.sort(EventSalesListActivity.this.totalSales, new EventSalesComparator());
                                    setAdapterContent(EventSalesListActivity.this.totalSales);
                                    searchLayout.setVisibility(View.VISIBLE);
                                } else {
                                    // A null or empty response shows the adapter's null-case item
                                    // and keeps search hidden, as there is nothing to search.
                                    mAdapter.setNullCaseItem("No Sales", R.drawable.ic_no_sales, null, false);
                                    searchLayout.setVisibility(View.GONE);
                                }

                                progressBar.setVisibility(View.GONE);
                                retryLayout.setVisibility(View.GONE);
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if (!isDestroyed) {
                                // A request error and a token failure end the same way: retry
                                // shown, search and progress hidden, and a toast.
                                retryLayout.setVisibility(View.VISIBLE);
                                searchLayout.setVisibility(View.GONE);
                                progressBar.setVisibility(View.GONE);
                                Toast.makeText(EventSalesListActivity.this, "Some problem occurred. Please try again.", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                if (!isDestroyed) {
                    retryLayout.setVisibility(View.VISIBLE);
                    searchLayout.setVisibility(View.GONE);
                    Toast.makeText(EventSalesListActivity.this, "Some problem occurred. Please try again.", Toast.LENGTH_SHORT).show();
                    progressBar.setVisibility(View.GONE);
                }
            }
        });
    }

    public void setAdapterContent(List<SalesObject> sales) {
        mAdapter.setSalesData(sales);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Set after super.onDestroy; every async callback above checks it before touching views.
        isDestroyed = true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_FILTER_SALES && resultCode == Activity.RESULT_OK) {
            // A missing extra reads as 0; with both bounds 0 the filter and subtitle treat the
            // range as all sales.
            startTime = data.getLongExtra("start_time", 0);
            endTime = data.getLongExtra("end_time", 0);
            // Clearing the box fires the text watcher with an empty query before onResume replaces
            // the adapter data with the duration-filtered list.
            searchET.setText("");
            isSetNewFilterContent = true;
        }
    }

    public void setSubtitleText() {
        // Both bounds 0 means no range, so the subtitle is cleared; an endTime of 0 alone shows
        // just the start day.
        if (startTime == 0 && endTime == 0) {
            getSupportActionBar().setSubtitle(null);
        } else {
            StringBuilder durationText = new StringBuilder();
            durationText.append(DateTimeUtils.getDayDateFromLongTime(startTime));
            if (endTime > 0) {
                durationText.append(" - ");
                // The end is the start of the last included day.
                durationText.append(DateTimeUtils.getDayDateFromLongTime(endTime));
            }
            getSupportActionBar().setSubtitle(durationText.toString());
        }
    }


    public void filterSalesForDuration() {
        List<SalesObject> finalList = new ArrayList<>();

        // With startTime S and endTime 0 a sale is kept when S <= t < S + 86,400,000; with endTime
        // E > 0 it must satisfy S <= t < E + 86,400,000, so equal start and end days span one full
        // day. Both bounds 0 copy every sale unfiltered.
        if (startTime == 0 && endTime == 0) {
            if (totalSales != null) {
                finalList.addAll(totalSales);
            }
        } else {
            if (totalSales != null) {
                for (SalesObject sale : totalSales) {
                    // The range runs to the end of its last day, endTime's day or, for a single
                    // day (endTime 0), startTime's.
                    if (sale.getBookingTimestamp() >= startTime
                            && sale.getBookingTimestamp() < (endTime > 0 ? endTime : startTime) + 24 * 60 * 60 * 1000) {
                        finalList.add(sale);
                    }
                }
            }
        }

        // When nothing falls in the range, or no sales were ever loaded, the null-case item
        // replaces the list.
        if (finalList.size() > 0) {
            mAdapter.setSalesData(finalList);

        } else {

            mAdapter.setNullCaseItem("No Sales", R.drawable.ic_no_sales, null, false);
        }
    }

    @Override
    public void onBackPressed() {
        // When opened from a notification with a known event, back opens the event detail screen
        // and finishes this one instead of returning to the previous screen.
        if (isNotfication && eventId != null) {
            Intent notifIntent = new Intent(this, NewEventDetailActivity2.class);
            notifIntent.putExtra("event_id", eventId);
            startActivity(notifIntent);
            finish();
        } else {
            super.onBackPressed();
        }
    }
}
