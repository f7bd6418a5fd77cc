/*
 * Shows an event's occurrences (start and end date-time pairs) in an upcoming list and a past
 * list, and lets the organizer add them, delete them and toggle ticketing on each. The event comes
 * either as a parcelable extra or, when an event id is given, from EventDetailsUtils, whose load
 * callback calls setDurationsData. Every later change edits event.durations in place and then
 * redraws everything through addEventTimings. The is_add_event flag picks between two modes. In
 * the wizard step, Next hands the event back to the caller and each pause saves it as a draft; in
 * the edit screen, Done uploads the whole event. The isContentEdited and isDestroyed flags and one
 * shared progress dialog tie together the menu actions, back navigation and the asynchronous token
 * and network callbacks.
 */
package com.melrazo.pulse.screens;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.auth0.api.callback.RefreshIdTokenCallback;
import com.melrazo.pulse.OrganizerApplication;
import com.melrazo.pulse.R;
import com.melrazo.pulse.data.Event;
import com.melrazo.pulse.data.EventDateTimeListComparator;
import com.melrazo.pulse.data.EventTiming;
import com.melrazo.pulse.firebaseUtils.EventDetailsUtils;
import com.melrazo.pulse.network.EnableOccurrenceTicketingApi;
import com.melrazo.pulse.network.UpdateEventRequest;
import com.melrazo.pulse.user.Preferences;
import com.melrazo.pulse.utils.DateTimeUtils;
import com.google.firebase.database.DatabaseError;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Lists the date time of the event
 */
public class EventDateTimeActivity extends BaseActivity implements
        EventDetailsUtils.OnEventDetailsLoadListener {

    /**
     * Request code used to start CreateEventDateTime; onActivityResult only acts on results that
     * carry this code.
     */
    public static final int REQUEST_CODE_CREATE_DATE_TIME = 1;

    /**
     * The event being shown. Its durations list is the single source for both occurrence lists and
     * is changed in place by add and delete before each redraw.
     */
    Event event;

    /**
     * Copied from event.newPreferenceId once the event is available, and passed to
     * saveEventToFirebase in onPause during the add flow.
     */
    String eventPreferenceId;

    /**
     * Header of the upcoming list; tapping it collapses or expands the list, and its right-hand
     * arrow drawable shows which.
     */
    TextView upcomingOccurrencesTab;

    /**
     * Header of the past list, working the same way as the upcoming tab but collapsing that tab
     * when it opens.
     */
    TextView pastOccurrencesTab;

    /**
     * Explanatory header whose first line is styled as a question in setDurationsData.
     */
    TextView dateTimeHeader;

    /**
     * Label on the add row, overwritten with the occurrence text when the views are bound.
     */
    TextView addCouponText;

    /**
     * Done action of the edit flow; null until onCreateOptionsMenu has run.
     */
    MenuItem actionDone;

    /**
     * Next action of the add flow; null until onCreateOptionsMenu has run.
     */
    MenuItem actionNext;

    /**
     * Holds one card per upcoming occurrence, or the single null-case card when there are no
     * occurrences.
     */
    LinearLayout upcomingDateTimeContainer;

    /**
     * Holds one card per past occurrence; emptied on every redraw.
     */
    LinearLayout pastDateTimeContainer;

    /**
     * Clickable row that opens CreateEventDateTime; hidden first, then shown once the event has
     * been applied.
     */
    LinearLayout createNewDateTime;

    /**
     * Outer scroll view, scrolled to its end when the past list is opened.
     */
    ScrollView parentScrollView;

    /**
     * Only created when an event id was passed; onDestroy calls removeRef on it.
     */
    EventDetailsUtils eventDetailsUtils;

    /**
     * True after an occurrence was added or deleted and not yet saved. It controls whether Done is
     * visible and whether Back shows the unsaved-data prompt.
     */
    boolean isContentEdited;

    /**
     * Set in onDestroy so token and network callbacks that arrive later skip their dialogs and
     * toasts.
     */
    boolean isDestroyed;

    /**
     * Read from the is_add_event extra: true for the wizard step, where Next returns the event;
     * false for the edit screen, where Done uploads it.
     */
    boolean isAddEvent;

    /**
     * One progress dialog shared by the ticketing toggles and the event update; each new flow
     * overwrites the reference, and onDestroy dismisses whichever is showing.
     */
    ProgressDialog dialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon_codes);

        // Defaults to false, so callers that omit the extra get the edit screen.
        isAddEvent = getIntent().getBooleanExtra("is_add_event" , false);

        // The title reflects the mode: a numbered step in the add flow, a plain title otherwise.
        if(isAddEvent) getSupportActionBar().setTitle("Step 4: Add Occurrence");
        else getSupportActionBar().setTitle("Date & Time");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // With an event id, the event is fetched asynchronously and setDurationsData runs later
        // from onEventDetailsLoadComplete. Until then event stays null and none of the view fields
        // are bound.
        String eventId = getIntent().getStringExtra("event_id");
        String userAccountId = Preferences.getInstance(this).getUserAccountId();
        if (eventId != null) eventDetailsUtils = new EventDetailsUtils(userAccountId, eventId, EventDateTimeActivity.this);
        else {
            // Without an id the parcelable extra is used at once; if it is missing,
            // setDurationsData shows an error toast and finishes.
            event = getIntent().getParcelableExtra("event");
            setDurationsData();
        }
    }

    /**
     * Binds the views, wires their listeners and renders the occurrences. It runs once the event
     * is known, either from onCreate or from the load callback; a null event closes the screen
     * instead.
     */
    public void setDurationsData() {
        if (event != null) {

            eventPreferenceId = event.newPreferenceId;
            parentScrollView = (ScrollView) findViewById(R.id.parent_scrollview);
            dateTimeHeader = (TextView) findViewById(R.id.no_coupon_header);
            upcomingDateTimeContainer = (LinearLayout) findViewById(R.id.upcoming_occurrences_container);
            pastDateTimeContainer = (LinearLayout) findViewById(R.id.past_occurrences_container);
            upcomingOccurrencesTab = (TextView) findViewById(R.id.upcoming_occurrences_tab);
            // The two tabs act as an accordion: opening one list collapses the other, and each
            // header's arrow is set up when its list is open and down when it is closed.
            upcomingOccurrencesTab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isShown is true only when the container and all its ancestors are visible,
                    // so tapping an open list hides it and turns its arrow down.
                    if (upcomingDateTimeContainer.isShown()) {
                        upcomingDateTimeContainer.setVisibility(View.GONE);
                        changeDrawable(upcomingOccurrencesTab,R.drawable.ic_arrow_down);
                    } else {
                        upcomingDateTimeContainer.setVisibility(View.VISIBLE);
                        changeDrawable(upcomingOccurrencesTab,R.drawable.ic_arrow_up);
                        pastDateTimeContainer.setVisibility(View.GONE);
                        changeDrawable(pastOccurrencesTab,R.drawable.ic_arrow_down);
                    }
                }
            });
            pastOccurrencesTab = (TextView) findViewById(R.id.past_occurrences_tab);
            pastOccurrencesTab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same toggle as the upcoming tab, except the parent scroll view is sent to
                    // its end before this list expands.
                    if (pastDateTimeContainer.isShown()) {
                        pastDateTimeContainer.setVisibility(View.GONE);
                        changeDrawable(pastOccurrencesTab,R.drawable.ic_arrow_down);
                    } else {
                        parentScrollView.fullScroll(View.FOCUS_DOWN);
                        pastDateTimeContainer.setVisibility(View.VISIBLE);
                        changeDrawable(pastOccurrencesTab,R.drawable.ic_arrow_up);
                        upcomingDateTimeContainer.setVisibility(View.GONE);
                        changeDrawable(upcomingOccurrencesTab,R.drawable.ic_arrow_down);
                    }
                }
            });
            createNewDateTime = (LinearLayout) findViewById(R.id.add_new_coupon);
            // Hidden here and made visible again in both branches below, after the event data has
            // been applied.
            createNewDateTime.setVisibility(View.GONE);
            addCouponText = (TextView) findViewById(R.id.add_coupon_text);
            addCouponText.setText("Add Event Occurrence ");
            createNewDateTime.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    reportActionToAnalytics("creatDateTimeClick", null);
                    Intent intent = new Intent(EventDateTimeActivity.this, CreateEventDateTime.class);

                    // The full event goes to the creation screen, which returns only the new
                    // timing as the event_timing extra.
                    intent.putExtra("event", event);

                    // When occurrences exist, the start of the last element of durations is passed
                    // as start_date_stamp. Sorting below works on copies, so this is the most
                    // recently appended timing, not necessarily the latest date.
                    if(event.durations != null && event.durations.size() > 0){
                        long startDateStamp = event.durations.get(event.durations.size()-1).getStartDateTime();
                        intent.putExtra("start_date_stamp",startDateStamp);
                    }

                    startActivityForResult(intent ,
                            REQUEST_CODE_CREATE_DATE_TIME);
                }
            });
            // The first 28 characters are exactly "When is the event happening?", so both spans
            // cover the question line and stop before the newline. That line is drawn in dark grey
            // at 1.2 times the base size, while the explanation keeps the default style.
            SpannableString spannableString = new SpannableString(
                    "When is the event happening?\nIf your event repeats on the same venue, you can add multiple occurrences. If your event repeats but at different venue, please create a new event.");
            spannableString
                    .setSpan(
                            new ForegroundColorSpan(Color.parseColor("#353535")), 0, 28, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString
                    .setSpan(
                            new RelativeSizeSpan(1.2f), 0, 28, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            dateTimeHeader.setText(spannableString);
            dateTimeHeader.setGravity(Gravity.CENTER_VERTICAL);
            // applyDimension converts 5dp to pixels for this display, and that pixel count goes to
            // setTextSize, which reads it as scaled pixels; at a density of 2.0 the value passed
            // is 10.
            dateTimeHeader.setTextSize(TypedValue
                    .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources()
                            .getDisplayMetrics()));
            // The add flow may have null durations, so it checks before use; with no occurrences
            // both tabs are hidden and only the null-case card shows.
            if(isAddEvent){
                createNewDateTime.setVisibility(View.VISIBLE);
                if(event.durations != null && event.durations.size() > 0) addEventTimings(event.durations);
                else {
                    upcomingOccurrencesTab.setVisibility(View.GONE);
                    pastOccurrencesTab.setVisibility(View.GONE);
                    addNullCaseText();
                }
            }else {
                createNewDateTime.setVisibility(View.VISIBLE);
                // This branch reads the size directly, so in the edit flow durations must be
                // non-null by the time the event arrives.
                if (event.durations.size() > 0) {
                    addEventTimings(event.durations);
                } else {
                    dateTimeHeader.setVisibility(View.VISIBLE);
                    addNullCaseText();
                }

            }
        } else{
            // Reached when neither the extra nor the load supplied an event.
            Toast.makeText(this, "Problem loading event. Try again", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Puts the drawable at the right end of the tab. setCompoundDrawables uses the drawable's
     * current bounds, so setBounds first sizes it to its intrinsic width and height.
     */
    public void changeDrawable(TextView tv, int id){
        Drawable img = getResources().getDrawable(id);
        img.setBounds(0, 0, img.getIntrinsicWidth(), img.getIntrinsicHeight());
        tv.setCompoundDrawables(null, null, img, null);
    }

    /**
     * Replaces the upcoming list's content with one "No event occurrence added yet" card, hides
     * that card's register section and makes the list visible.
     */
    public void addNullCaseText() {
        if (upcomingDateTimeContainer != null) upcomingDateTimeContainer.removeAllViews();
        // Inflated against the container with attachToRoot false, so the container's layout params
        // apply and the view is added explicitly afterwards.
        View view = LayoutInflater.from(this).inflate(R.layout.card_null_case, upcomingDateTimeContainer,false);
        TextView nullCase = (TextView) view.findViewById(R.id.null_case_textview);
        nullCase.setText("No event occurrence added yet");
        view.findViewById(R.id.register_layout).setVisibility(View.GONE);
        upcomingDateTimeContainer.addView(view);
        upcomingDateTimeContainer.setVisibility(View.VISIBLE);
    }


    /**
     * Rebuilds both lists from scratch: clears the containers, splits the timings by start time
     * against the clock, sorts each part and inflates one card per timing. Every add or delete
     * calls it again with event.durations, so the cards always mirror that list.
     */
    public void addEventTimings(final List<EventTiming> eventTimings) {
        if (upcomingDateTimeContainer != null) upcomingDateTimeContainer.removeAllViews();
        if (pastDateTimeContainer != null) pastDateTimeContainer.removeAllViews();

        // These flags decide which tabs stay visible once the split is done.
        boolean hasPastOccurrences = false;
        boolean hasUpcomingOccurrences = false;

        if (eventTimings != null && eventTimings.size() > 0) {
            List<EventTiming> upcomingEventTimings = new ArrayList<>();
            List<EventTiming> pastEventTimings = new ArrayList<>();
            for (EventTiming eventTiming : eventTimings) {

                // The clock is read for each timing, and a start exactly equal to now counts as
                // upcoming. For example, with now at 1000 ms, starts of 1000 and 1500 are upcoming
                // and 999 is past.
                long currentTime = System.currentTimeMillis();
                if (eventTiming.getStartDateTime() >= currentTime) {
                    hasUpcomingOccurrences = true;
                    upcomingEventTimings.add(eventTiming);
                } else {
                    hasPastOccurrences = true;
                    pastEventTimings.add(eventTiming);
                }
            }

            // Only the two new lists are sorted, so the order of event.durations is untouched. The
            // comparator is given 1 for the upcoming list and 2 for the past list.
            Collections.sort(upcomingEventTimings, new EventDateTimeListComparator(1));
            Collections.sort(pastEventTimings, new EventDateTimeListComparator(2));

            if (hasUpcomingOccurrences) {

                upcomingOccurrencesTab.setVisibility(View.VISIBLE);
                // The card code in this loop is repeated for past occurrences below, differing
                // only in the target container. Any change to a card has to be made in both
                // copies.
                for (final EventTiming eventTiming : upcomingEventTimings) {
                    View view = LayoutInflater.from(this).inflate(R.layout.card_event_date_time, upcomingDateTimeContainer, false);

                    TextView startDate = (TextView) view.findViewById(R.id.start_on);
                    // Dates and times are formatted separately by DateTimeUtils from the same
                    // millisecond stamps.
                    startDate.setText(DateTimeUtils.getDayDateFormat(eventTiming.getStartDateTime()));
                    TextView startTime = (TextView) view.findViewById(R.id.starts_on_time);
                    startTime.setText(DateTimeUtils.getTimeOnlyFormat(eventTiming.getStartDateTime()));

                    TextView endDate = (TextView) view.findViewById(R.id.ends_on);
                    endDate.setText(DateTimeUtils.getDayDateFormat(eventTiming.getEndDateTime()));
                    TextView endTime = (TextView) view.findViewById(R.id.ends_on_time);
                    endTime.setText(DateTimeUtils.getTimeOnlyFormat(eventTiming.getEndDateTime()));
                    ImageView delete = (ImageView)view.findViewById(R.id.delete_date_time);
                    // Delete asks for confirmation first. On Yes it marks the screen edited,
                    // removes this card's timing object from event.durations and redraws both
                    // lists. The removal stays local until makeUpdateEventRequest sends or returns
                    // the event.
                    delete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            reportActionToAnalytics("deleteEventDateTime",null);
                            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(EventDateTimeActivity.this)
                                    .setTitle("Delete event time")
                                    .setMessage("Are you sure you want to delete this event time?")
                                    .setNegativeButton("No",new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .setPositiveButton("Yes",new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                            changeContentEditedState(true);
                                            event.durations.remove(eventTiming);
                                            addEventTimings(event.durations);
                                            dialog.dismiss();
                                        }
                                    });
                            builder.show();
                        }
                    });
                    final Switch changeTicketingStatus = (Switch) view.findViewById(R.id.change_ticket_status);
                    // Only occurrences with a positive id can be toggled, since the toggle request
                    // is sent with that id. New, unsaved occurrences show as enabled but locked.
                    if(eventTiming.getId() > 0){
                        changeTicketingStatus.setEnabled(true);
                        changeTicketingStatus.setChecked(eventTiming.isTicketingEnabled());
                    } else{
                        changeTicketingStatus.setChecked(true);
                        changeTicketingStatus.setEnabled(false);
                    }
                    // The Switch has already flipped when onClick runs, so isChecked gives the
                    // requested state. Every path that does not end in a successful request flips
                    // the switch back: No, a token failure or a request error.
                    changeTicketingStatus.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            final boolean newStatus = changeTicketingStatus.isChecked();
                            AlertDialog.Builder builder = new AlertDialog.Builder(EventDateTimeActivity.this)
                                    .setTitle((newStatus?"Enable ":"Disable ") + "ticketing")
                                    .setMessage("Do you want to" + (newStatus?" enable":" disable") + " ticketing for this occurrence")
                                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface,final  int which) {
                                            dialogInterface.dismiss();
                                            // The dialog is kept in the shared field so onDestroy
                                            // can dismiss it if the screen closes while the
                                            // request is running.
                                            dialog = ProgressDialog.show(EventDateTimeActivity.this, null , (newStatus?"Enabling":"Disabling") + " ticketing. Please wait");
                                            ((OrganizerApplication)getApplication()).getToken(new RefreshIdTokenCallback() {
                                                @Override
                                                public void onSuccess(String idToken, String refreshToken, int tokenType) {
                                                    // The token may arrive after the screen has closed,
                                                    // so the request is only sent while isDestroyed is
                                                    // false.
                                                    if(!isDestroyed){
                                                        // Sends the event id, this occurrence's id and the
                                                        // requested status at high priority. On success the
                                                        // switch simply keeps the position the user chose.
                                                        EnableOccurrenceTicketingApi.submit(EventDateTimeActivity.this, event.id,
                                                                eventTiming.getId() ,newStatus, idToken, Request.Priority.HIGH,
                                                                new Response.Listener<Void>() {
                                                                    @Override
                                                                    public void onResponse(Void response, boolean fromCache) {
                                                                        if(dialog != null && !isDestroyed){
                                                                            dialog.dismiss();
                                                                            Toast.makeText(EventDateTimeActivity.this, "Status updated successfully", Toast.LENGTH_SHORT).show();
                                                                        }
                                                                    }
                                                                }, new Response.ErrorListener() {
                                                            @Override
                                                            public void onErrorResponse(VolleyError error) {
                                                                if(dialog != null && !isDestroyed){
                                                                    dialog.dismiss();
                                                                    Toast.makeText(EventDateTimeActivity.this, "Some problem occurred. Please try again.", Toast.LENGTH_SHORT).show();
                                                                }
                                                                // Undoes the user's flip because the server did not
                                                                // apply the new status.
                                                                changeTicketingStatus.setChecked(!changeTicketingStatus.isChecked());
                                                            }
                                                        });
                                                    }
                                                }

                                                @Override
                                                public void onFailure(Throwable exception) {
                                                    if(!isDestroyed){
                                                        Toast.makeText(EventDateTimeActivity.this, "Some problem occurred. Please try again.", Toast.LENGTH_SHORT).show();
                                                        // A token failure ends the flow before any request,
                                                        // so the dialog is closed here.
                                                        if(dialog != null) dialog.dismiss();
                                                        changeTicketingStatus.setChecked(!changeTicketingStatus.isChecked());
                                                    }
                                                }
                                            });

                                }
                            }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // Declining restores the switch to its state before the click.
                                    changeTicketingStatus.setChecked(!changeTicketingStatus.isChecked());
                                }
                            });
                            builder.show();
                    }
                    });



                    upcomingDateTimeContainer.addView(view);

                }
            } else upcomingOccurrencesTab.setVisibility(View.GONE);


            if (hasPastOccurrences) {
                pastOccurrencesTab.setVisibility(View.VISIBLE);
                // Same card as in the upcoming loop, built into the past container; past
                // occurrences can still be deleted and toggled.
                for (final EventTiming eventTiming : pastEventTimings) {
                    View view = LayoutInflater.from(this).inflate(R.layout.card_event_date_time, pastDateTimeContainer, false);

                    TextView startDate = (TextView) view.findViewById(R.id.start_on);
                    startDate.setText(DateTimeUtils.getDayDateFormat(eventTiming.getStartDateTime()));
                    TextView startTime = (TextView) view.findViewById(R.id.starts_on_time);
                    startTime.setText(DateTimeUtils.getTimeOnlyFormat(eventTiming.getStartDateTime()));

                    TextView endDate = (TextView) view.findViewById(R.id.ends_on);
                    endDate.setText(DateTimeUtils.getDayDateFormat(eventTiming.getEndDateTime()));
                    TextView endTime = (TextView) view.findViewById(R.id.ends_on_time);
                    endTime.setText(DateTimeUtils.getTimeOnlyFormat(eventTiming.getEndDateTime()));
                    ImageView delete = (ImageView)view.findViewById(R.id.delete_date_time);
                    delete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            reportActionToAnalytics("deleteEventDateTime",null);
                            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(EventDateTimeActivity.this)
                                    .setTitle("Delete event time")
                                    .setMessage("Are you sure you want to delete this event time?")
                                    .setNegativeButton("No",new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .setPositiveButton("Yes",new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            changeContentEditedState(true);
                                            event.durations.remove(eventTiming);
                                            addEventTimings(event.durations);
                                            dialog.dismiss();
                                        }
                                    });
                            builder.show();
                        }
                    });
                    final Switch changeTicketingStatus = (Switch) view.findViewById(R.id.change_ticket_status);
                    // Same rule as for upcoming cards: only saved occurrences with a positive id
                    // can be toggled.
                    if(eventTiming.getId() > 0){
                        changeTicketingStatus.setEnabled(true);
                        changeTicketingStatus.setChecked(eventTiming.isTicketingEnabled());
                    } else{
                        changeTicketingStatus.setChecked(true);
                        changeTicketingStatus.setEnabled(false);
                    }
                    changeTicketingStatus.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Same confirm-then-request flow as for upcoming cards, reverting the
                            // switch whenever the request does not succeed.
                            final boolean newStatus = changeTicketingStatus.isChecked();
                            AlertDialog.Builder builder = new AlertDialog.Builder(EventDateTimeActivity.this)
                                    .setTitle((newStatus?"Enable ":"Disable ") + "ticketing")
                                    .setMessage("Do you want to" + (newStatus?" enable":" disable") + " ticketing for this occurrence")
                                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface,final  int which) {
                                            dialogInterface.dismiss();
                                            dialog = ProgressDialog.show(EventDateTimeActivity.this, null , (newStatus?"Enabling":"Disabling") + " ticketing. Please wait");
                                            ((OrganizerApplication)getApplication()).getToken(new RefreshIdTokenCallback() {
                                                @Override
                                                public void onSuccess(String idToken, String refreshToken, int tokenType) {
                                                    if(!isDestroyed){
                                                        EnableOccurrenceTicketingApi.submit(EventDateTimeActivity.this, event.id,
                                                                eventTiming.getId() ,newStatus, idToken, Request.Priority.HIGH,
                                                                new Response.Listener<Void>() {
                                                                    @Override
                                                                    public void onResponse(Void response, boolean fromCache) {
                                                                        if(dialog != null && !isDestroyed){
                                                                            dialog.dismiss();
                                                                            Toast.makeText(EventDateTimeActivity.this, "Status updated successfully", Toast.LENGTH_SHORT).show();
                                                                        }
                                                                    }
                                                                }, new Response.ErrorListener() {
                                                            @Override
                                                            public void onErrorResponse(VolleyError error) {
                                                                if(dialog != null && !isDestroyed){
                                                                    dialog.dismiss();
                                                                    Toast.makeText(EventDateTimeActivity.this, "Some problem occurred. Please try again.", Toast.LENGTH_SHORT).show();
                                                                }
                                                                // Undoes the flip after a failed request, as in the
                                                                // upcoming loop.
                                                                changeTicketingStatus.setChecked(!changeTicketingStatus.isChecked());

                                                            }
                                                        });
                                                    }
                                                }

                                                @Override
                                                public void onFailure(Throwable exception) {
                                                    if(!isDestroyed){
                                                        Toast.makeText(EventDateTimeActivity.this, "Some problem occurred. Please try again.", Toast.LENGTH_SHORT).show();
                                                        if(dialog != null) dialog.dismiss();
                                                        changeTicketingStatus.setChecked(!changeTicketingStatus.isChecked());
                                                    }
                                                }
                                            });

                                        }
                                    }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    changeTicketingStatus.setChecked(!changeTicketingStatus.isChecked());
                                }
                            });
                            builder.show();
                        }
                    });
                    pastDateTimeContainer.addView(view);
                }
            } else pastOccurrencesTab.setVisibility(View.GONE);
        } else {
            // A null or empty list hides both tabs and the past container and falls back to the
            // null-case card.
            upcomingOccurrencesTab.setVisibility(View.GONE);
            pastOccurrencesTab.setVisibility(View.GONE);
            pastDateTimeContainer.setVisibility(View.GONE);
            addNullCaseText();
        }
    }


    /**
     * Records whether there are unsaved occurrence changes and chooses which menu action to show.
     * In the add flow Done is hidden and Next shown whatever the state; in the edit flow Next is
     * hidden and Done shows only while edits are pending. It is called with false from
     * onCreateOptionsMenu and with true after each add or delete.
     */
    public void changeContentEditedState(boolean state){
        isContentEdited = state;
        if(isAddEvent){
            if(actionDone != null){
                actionDone.setVisible(false);
            }
            actionNext.setVisible(true);
        } else{
            if(actionNext != null) actionNext.setVisible(false);
            if(actionDone != null){
                if(isContentEdited) actionDone.setVisible(true);
                else actionDone.setVisible(false);
            }
        }
    }

    /**
     * Handles both Done and Next, since both menu items route here. The add flow hands the event
     * back with RESULT_OK and closes; the edit flow fetches a token and submits the whole event
     * with UpdateEventRequest. Both require at least one occurrence and show a toast otherwise.
     */
    public void makeUpdateEventRequest(){

        if(isAddEvent){
            if (event.durations != null && event.durations.size() > 0) {
                Intent intent = new Intent();
                intent.putExtra("event", event);
                // The caller receives the edited event, durations included, under the event extra.
                setResult(RESULT_OK, intent);
                finish();
            }else{
                Toast.makeText(this, "Please add an event occurrence", Toast.LENGTH_SHORT).show();
            }
        } else{
            if (event.durations != null && event.durations.size() > 0) {
                reportActionToAnalytics("updateEventClick", null);
                // Shown before the token request and dismissed by whichever callback ends the
                // flow.
                dialog = ProgressDialog.show(this, null, "Updating event. Please wait..");
                ((OrganizerApplication)getApplication()).getToken(new RefreshIdTokenCallback() {
                    @Override
                    public void onSuccess(String idToken, String refreshToken, int tokenType) {
                        if(!isDestroyed) {
                            // The entire event, with its current durations list, is sent at
                            // immediate priority.
                            UpdateEventRequest.submit(EventDateTimeActivity.this, event, Request.Priority.IMMEDIATE, idToken, new Response.Listener<Void>() {
                                @Override
                                public void onResponse(Void response, boolean fromCache) {
                                    // The edited flag is cleared on success even if the screen is
                                    // already gone, so Done hides again; only the dialog and toast
                                    // wait on isDestroyed.
                                    changeContentEditedState(false);
                                    if (!isDestroyed) {
                                        dialog.dismiss();
                                        Toast.makeText(EventDateTimeActivity.this, "Event updated successfully. It could take a few seconds to reflect here.", Toast.LENGTH_SHORT).show();
                                    }

                                }
                            }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    // After a failure the edited flag stays set, so Done remains
                                    // visible and the user can retry.
                                    if (!isDestroyed) {
                                        dialog.dismiss();
                                        Toast.makeText(EventDateTimeActivity.this, "Some problem occurred. Please try again.", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public void onFailure(Throwable exception) {
                        if(!isDestroyed){
                            Toast.makeText(EventDateTimeActivity.this, "Some problem occurred. Please try again.", Toast.LENGTH_SHORT).show();
                            dialog.dismiss();
                        }

                    }
                });
            } else {
                Toast.makeText(this, "At least one event occurrence is required", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onDestroy() {
        if (eventDetailsUtils != null) {
            eventDetailsUtils.removeRef();
        }
        isDestroyed = true;
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Only the edit flow warns about unsaved changes; the add flow leaves directly, and its
        // onPause saves the event as a draft.
        if(isContentEdited && !isAddEvent) unsavedDataAlert();
        else super.onBackPressed();
    }

    /**
     * Confirmation before leaving: No stays on the screen, while Yes finishes the activity and
     * drops the pending edits.
     */
    public void unsavedDataAlert() {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this)
                .setTitle("Unsaved Data")
                .setMessage("You have unsaved changes. Are you sure you want to continue ? ")
                .setNegativeButton("No",new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("Yes",new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                });
        builder.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is cleared before inflating so that a repeated call doesn't duplicate the
        // items.
        menu.clear();
        getMenuInflater().inflate(R.menu.menu_create_new_coupon, menu);
        // Both items are looked up here, then changeContentEditedState(false) picks which one
        // shows for the current mode.
        actionDone = menu.findItem(R.id.action_create_coupon);
        actionNext = menu.findItem(R.id.action_next_step);
        changeContentEditedState(false);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Up behaves like Back, so it gets the same unsaved-changes prompt.
        if(item.getItemId() == android.R.id.home) onBackPressed();


        else if(item.getItemId() == R.id.action_create_coupon || item.getItemId() == R.id.action_next_step)
            makeUpdateEventRequest();
        // The result of the super call is returned for every item, including those handled above.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A newly created timing is appended to event.durations, the screen is marked edited and
        // the lists are redrawn; any other result code changes nothing.
        if (requestCode == REQUEST_CODE_CREATE_DATE_TIME) {
            if(resultCode == RESULT_OK){
                changeContentEditedState(true);
                EventTiming eventTiming = data.getParcelableExtra("event_timing");
                // Assumes the creating screen always supplies an event_timing extra with
                // RESULT_OK.
                event.durations.add(eventTiming);
                addEventTimings(event.durations);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // In the add flow the event is saved under eventPreferenceId every time the screen pauses,
        // including when CreateEventDateTime opens on top of it.
        if(isAddEvent) saveEventToFirebase(eventPreferenceId,event);
    }

    @Override
    public void onEventDetailsLoadComplete(Event event) {
        this.event = event;
        setDurationsData();
    }

    @Override
    public void onEventDetailsLoadEmpty() {
        Toast.makeText(this, "No event found", Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    public void onEventDetailsLoadError(DatabaseError firebaseErrorInfo) {
        // Network and permission errors get their own toasts; any other error code closes the
        // screen without a message.
        if (firebaseErrorInfo.getCode() == DatabaseError.NETWORK_ERROR)
            Toast.makeText(this, "No internet connection", Toast.LENGTH_SHORT).show();
        else if (firebaseErrorInfo.getCode() == DatabaseError.PERMISSION_DENIED)
            Toast.makeText(this, "You don't have the permission", Toast.LENGTH_SHORT).show();
        finish();
    }
}
