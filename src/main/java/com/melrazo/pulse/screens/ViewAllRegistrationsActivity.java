/*
 * Three listener methods receive the results from AttendeeTicketsUtils: a load with tickets sorts
 * them and hands them to the adapter, an empty result clears the adapter and shows the null-case
 * text, and an error shows a toast. The adapter, the null-case view and the search watcher are all
 * set up before AttendeeTicketsUtils is built, so they are ready before the first callback.
 * isLoaded is the state shared between the load callback and the search watcher. onDestroy hands
 * the reference back through removeRef.
 */
package com.melrazo.pulse.screens;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.melrazo.pulse.R;
import com.melrazo.pulse.data.EventData;
import com.melrazo.pulse.data.EventRegistrationsComparator;
import com.melrazo.pulse.firebaseUtils.AttendeeTicketsUtils;
import com.melrazo.pulse.ui.AutofitRecyclerView;
import com.melrazo.pulse.ui.ViewAllRegistrationsAdapter;
import com.melrazo.pulse.user.Preferences;
import com.google.firebase.database.DatabaseError;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Every attendee ticket of the event ("event_id"), newest booking first, searchable by name,
 * mobile, booking id or email. A row opens UserDetailsActivity for that ticket. The list follows
 * attendeeTickets/<accountId>/<eventId> while the screen is open.
 */
public class ViewAllRegistrationsActivity extends BaseActivity
        implements AttendeeTicketsUtils.OnAttendeeTicketsLoadListener {

    ViewAllRegistrationsAdapter adapter;
    View progressBar;
    TextView nullCaseText;
    EditText searchRegistrations;
    AttendeeTicketsUtils attendeeTicketsUtils;
    /**
     * Only onAttendeeTicketsLoadComplete sets this, and nothing clears it; after an empty result
     * alone it stays false, so typing does not filter.
     */
    boolean isLoaded;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_all_registrations);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.all_registrations_title));

        String eventId = getIntent().getStringExtra("event_id");
        progressBar = findViewById(R.id.top_progress_bar);
        nullCaseText = (TextView) findViewById(R.id.null_case_textview);
        AutofitRecyclerView registrationsList = (AutofitRecyclerView) findViewById(R.id.registrations_list);
        adapter = new ViewAllRegistrationsAdapter(this);
        registrationsList.setAdapter(adapter);

        searchRegistrations = (EditText) findViewById(R.id.search_registrations);
        searchRegistrations.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The adapter's filter reads the full list, which exists only after the first
                // load; onAttendeeTicketsLoadComplete applies text typed before then.
                if (isLoaded) {
                    adapter.getFilter().filter(s);
                }
            }
        });

        // The progress bar shows until one of the three callbacks hides it.
        progressBar.setVisibility(View.VISIBLE);
        String accountId = Preferences.getInstance(this).getUserAccountId();
        // Building this object with the activity as listener is the only load set up in this
        // class; the same object is released in onDestroy.
        attendeeTicketsUtils = new AttendeeTicketsUtils(accountId, eventId, this);
    }

    @Override
    public void onAttendeeTicketsLoadComplete(List<EventData.AttendeeTicket> list) {
        progressBar.setVisibility(View.GONE);
        // The listener can fire again, so text left by an earlier empty result is hidden once
        // tickets exist.
        nullCaseText.setVisibility(View.GONE);
        // The list passed in is sorted in place, with the order set by
        // EventRegistrationsComparator, before the adapter receives it.
        Collections.sort(list, new EventRegistrationsComparator());
        adapter.setRegistrations(list);
        isLoaded = true;
        // A search typed before this load is applied to the new list.
        if (searchRegistrations.getText().length() > 0) {
            adapter.getFilter().filter(searchRegistrations.getText());
        }
    }

    @Override
    public void onAttendeeTicketsLoadEmpty() {
        progressBar.setVisibility(View.GONE);
        // An empty list replaces any rows from an earlier load, so a later update that leaves no
        // tickets does not keep showing old entries.
        adapter.setRegistrations(new ArrayList<EventData.AttendeeTicket>());
        nullCaseText.setText(getString(R.string.no_registrations));
        nullCaseText.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAttendeeTicketsLoadError(DatabaseError databaseError) {
        progressBar.setVisibility(View.GONE);
        // Permission denied closes the screen; any other error keeps it open with whatever rows it
        // already shows.
        if (databaseError.getCode() == DatabaseError.PERMISSION_DENIED) {
            Toast.makeText(this, "You don't have the permission to view the details", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            Toast.makeText(this, "No internet available", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // The reference is released before super.onDestroy so no later update calls into a
        // destroyed screen.
        attendeeTicketsUtils.removeRef();
        super.onDestroy();
    }
}
