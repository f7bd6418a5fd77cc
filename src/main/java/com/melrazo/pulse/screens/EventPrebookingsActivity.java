/*
 * Shows an event's pre-bookings in a searchable grid, with data supplied through PreBookingsUtils.
 * The activity passes itself as the load listener, so results come back through three callbacks: a
 * loaded list goes to the adapter, while an empty result or a read error shows a toast and closes
 * the screen. Typing in the search box filters the adapter's current data, and onDestroy asks the
 * helper to release its database reference.
 */
package com.melrazo.pulse.screens;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.melrazo.pulse.R;
import com.melrazo.pulse.data.EventPreBookingObject;
import com.melrazo.pulse.firebaseUtils.PreBookingsUtils;
import com.melrazo.pulse.ui.AutofitRecyclerView;
import com.melrazo.pulse.ui.EventPrebookingAdapter;
import com.melrazo.pulse.user.Preferences;
import com.google.firebase.database.DatabaseError;

import java.util.List;

public class EventPrebookingsActivity extends BaseActivity implements PreBookingsUtils.OnPreBookingsLoadListener {
    private AutofitRecyclerView preBookingsList;

    String eId;
    String eventTitle;

    EventPrebookingAdapter adapter;

    private String accountId;

    PreBookingsUtils preBookingsUtils;

    private ProgressBar progressBar;
    private SwipeRefreshLayout swipeRefreshLayout;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.event_checking_screen_layout);

        progressBar = (ProgressBar) findViewById(R.id.top_progress_bar);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("PreBookings");

        eventTitle = getIntent().getStringExtra("event_title");
        eId = getIntent().getStringExtra("event_id");

        accountId = Preferences.getInstance(this).getUserAccountId();

        preBookingsList = (AutofitRecyclerView) findViewById(R.id.checkin_list);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorPrimary));
        // Pull-to-refresh is switched off, so the colour scheme set above has no visible effect.
        swipeRefreshLayout.setEnabled(false);

        adapter = new EventPrebookingAdapter(this, eId, eventTitle);
        preBookingsList.setAdapter(adapter);

        EditText searchParticipant = (EditText) findViewById(R.id.search_participant);
        // Analytics gets one report each time the search box gains focus, not one per keystroke.
        searchParticipant.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    reportActionToAnalytics("searchAttendeeClick", null);
                }
            }
        });
        searchParticipant.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit reruns the adapter's filter with the full current text; an emptied
                // box passes an empty query.
                adapter.getFilter().filter(s);
            }
        });

        String userAccountId = Preferences.getInstance(this).getUserAccountId();
        // The helper is keyed by account and event id and reports back to this activity through
        // the listener interface.
        preBookingsUtils = new PreBookingsUtils(userAccountId, eId, this);

    }

    @Override
    protected void onDestroy() {
        // The helper's database reference is released before the activity itself is torn down.
        preBookingsUtils.removeRef();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onPreBookingsLoadComplete(List<EventPreBookingObject> preBookingsDataList) {
        // Each load replaces the adapter's data with the new list.
        adapter.setPreBookingData(preBookingsDataList);
    }

    @Override
    public void onPreBookingsLoadEmpty() {
        Toast.makeText(EventPrebookingsActivity.this, "No Pre-Bookings", Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    public void onPreBookingsLoadError(DatabaseError error) {
        // Only network and permission errors get a message; any other error code closes the screen
        // without one.
        if (error.getCode() == DatabaseError.NETWORK_ERROR) {
            Toast.makeText(EventPrebookingsActivity.this, "No internet available", Toast.LENGTH_SHORT).show();
        } else if (error.getCode() == DatabaseError.PERMISSION_DENIED) {
            Toast.makeText(EventPrebookingsActivity.this, "You don't have the permission to view the details", Toast.LENGTH_SHORT).show();
        }
        finish();
    }
}
