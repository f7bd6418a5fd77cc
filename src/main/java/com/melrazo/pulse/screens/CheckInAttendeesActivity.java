package com.melrazo.pulse.screens;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.melrazo.pulse.R;
import com.melrazo.pulse.data.EventData;
import com.melrazo.pulse.data.EventSales;
import com.melrazo.pulse.firebaseUtils.AttendeeTicketsUtils;
import com.melrazo.pulse.ui.AutofitRecyclerView;
import com.melrazo.pulse.ui.EventSalesComparator;
import com.melrazo.pulse.ui.EventsAdapter;
import com.melrazo.pulse.user.Preferences;
import com.google.firebase.database.DatabaseError;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * The "view all" of the event detail check-in card: every occurrence of the event ("event_id",
 * "event_title") with its attendee count, upcoming ones first. A row opens EventCheckingActivity
 * for that date. The list follows attendeeTickets/<accountId>/<eventId> while the screen is open.
 */
public class CheckInAttendeesActivity extends BaseActivity
        implements AttendeeTicketsUtils.OnAttendeeTicketsLoadListener {

    String eventId;
    String eventTitle;
    boolean isWaiverFormToBeSigned;
    EventsAdapter adapter;
    View progressBar;
    AttendeeTicketsUtils attendeeTicketsUtils;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_in_attendees);

        eventId = getIntent().getStringExtra("event_id");
        eventTitle = getIntent().getStringExtra("event_title");
        // Handed on to EventCheckingActivity under the key it reads; callers that do not send it
        // leave the waiver options off, as on the detail card.
        isWaiverFormToBeSigned = getIntent().getBooleanExtra("is_waiver_form_to_be_signed", false);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.check_in_attendees_title));
        getSupportActionBar().setSubtitle(eventTitle);

        progressBar = findViewById(R.id.top_progress_bar);
        AutofitRecyclerView occurrencesList = (AutofitRecyclerView) findViewById(R.id.check_in_dates_list);
        adapter = new EventsAdapter(this);
        occurrencesList.setAdapter(adapter);

        progressBar.setVisibility(View.VISIBLE);
        String accountId = Preferences.getInstance(this).getUserAccountId();
        attendeeTicketsUtils = new AttendeeTicketsUtils(accountId, eventId, this);
    }

    @Override
    public void onAttendeeTicketsLoadComplete(List<EventData.AttendeeTicket> list) {
        progressBar.setVisibility(View.GONE);
        adapter.setCheckInAttendeesDateWiseList(computeDaySales(list), eventId, eventTitle,
                isWaiverFormToBeSigned);
    }

    @Override
    public void onAttendeeTicketsLoadEmpty() {
        progressBar.setVisibility(View.GONE);
        adapter.setNullCaseItem(getString(R.string.no_attendees), R.drawable.ic_no_customers, null, false);
    }

    @Override
    public void onAttendeeTicketsLoadError(DatabaseError databaseError) {
        progressBar.setVisibility(View.GONE);
        if (databaseError.getCode() == DatabaseError.PERMISSION_DENIED) {
            Toast.makeText(this, "You don't have the permission to view the details", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            Toast.makeText(this, "No internet available", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Groups the tickets by each date in their eventDateTimes, so a ticket valid on two dates
     * counts on both. Upcoming dates come first, soonest first, then past dates, latest first.
     */
    public List<EventSales> computeDaySales(List<EventData.AttendeeTicket> attendeeTickets) {
        HashMap<Long, EventSales> salesMap = new HashMap<>();
        for (EventData.AttendeeTicket ticket : attendeeTickets) {
            for (Long date : ticket.eventDateTimes) {
                if (!salesMap.containsKey(date)) {
                    salesMap.put(date, new EventSales(date, new ArrayList<EventData.AttendeeTicket>()));
                }
                salesMap.get(date).attendeeTickets.add(ticket);
            }
        }
        List<EventSales> future = new ArrayList<>();
        List<EventSales> past = new ArrayList<>();
        for (EventSales sales : salesMap.values()) {
            if (sales.date < System.currentTimeMillis()) {
                past.add(sales);
            } else {
                future.add(sales);
            }
        }
        Collections.sort(future, new EventSalesComparator(EventSalesComparator.STATE_SORT_UPCOMING));
        Collections.sort(past, new EventSalesComparator(EventSalesComparator.STATE_SORT_PAST));
        List<EventSales> allSales = new ArrayList<>(future);
        allSales.addAll(past);
        return allSales;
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
        attendeeTicketsUtils.removeRef();
        super.onDestroy();
    }
}
