/*
 * Collects a start and end date and time for one event occurrence, checks them, and returns the
 * result as an EventTiming. Date pickers set day stamps, and time pickers set separate time-of-day
 * stamps plus flags that record whether a time was picked. On save, each date stamp and its time
 * stamp are added together. The timing is appended to the event's durations and sent back through
 * setResult. makeUpdateEventRequest gets a token and submits the whole event, and its callbacks
 * check the isDestroyed flag that onDestroy sets.
 */
package com.melrazo.pulse.screens;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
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
import com.melrazo.pulse.data.Event;
import com.melrazo.pulse.data.EventTiming;
import com.melrazo.pulse.fragments.DatePickerFragment;
import com.melrazo.pulse.fragments.TimePickerFragment;
import com.melrazo.pulse.network.UpdateEventRequest;
import com.melrazo.pulse.utils.DateTimeUtils;

public class CreateEventDateTime extends BaseActivity {

    /**
     * Day part of the start, built by DateTimeUtils.componentTimeToTimestamp; checkIfValid treats
     * a value of zero or less as no date chosen.
     */
    private long startsAtDateStamp;
    private long endsAtDateStamp;
    /**
     * Time-of-day stamps stay 0 until picked, so the two selected flags, not these values, tell
     * checkIfValid whether a time was chosen.
     */
    private long endsAtTimeStamp;
    private long startAtTimeStamp;
    private boolean startTimeSelected;
    private boolean endTimeSelected;
    public static final int AM = 0;
    public static final int PM = 1;
    private TextView startDate;
    private TextView endDate;
    private TextView endTime;
    private TextView startTime;
    private Event event;
    /**
     * Set in onDestroy so that async token and network callbacks skip toasts and dismissals once
     * the activity is gone.
     */
    private boolean isDestroyed;
    /**
     * Kept in a field so the network callbacks and onDestroy can dismiss the same dialog.
     */
    ProgressDialog dialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_event_date_time);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Add Event Occurrence");
        // Falls back to 0 when the extra is absent, which leaves the start date unchosen; the end
        // date copies it so a same-day occurrence needs only one date pick.
        startsAtDateStamp = getIntent().getLongExtra("start_date_stamp", 0);
        endsAtDateStamp = startsAtDateStamp;
        // The event whose durations list receives the new timing on save and which
        // makeUpdateEventRequest submits.
        event = getIntent().getParcelableExtra("event");
        startDate = (TextView) findViewById(R.id.start_date);
        startTime = (TextView) findViewById(R.id.start_time);
        endDate = (TextView) findViewById(R.id.end_date);
        endTime = (TextView) findViewById(R.id.end_time);
        startDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens on the current start date stamp.
                DatePickerFragment datePickerFragment = DatePickerFragment.newInstance(startsAtDateStamp, false, -1, -1,false);
                datePickerFragment.setOnDateSelectedlistener(new DatePickerFragment.OnDateSelected() {
                    @Override
                    public void onDateSelected(int year, int month, int day) {
                        startsAtDateStamp = DateTimeUtils.componentTimeToTimestamp(year, month, day);
                        // Picking a start date overwrites any end date picked earlier, so the end
                        // date has to be chosen after the start date.
                        endsAtDateStamp = startsAtDateStamp;
                        startDate.setText(DateTimeUtils.getDayDateFormat(startsAtDateStamp));
                        endDate.setText(DateTimeUtils.getDayDateFormat(endsAtDateStamp));
                    }
                });
                datePickerFragment.show(getSupportFragmentManager(), "startDatePicker");
            }
        });
        startTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens on the last chosen start time, or on 0 before any pick.
                TimePickerFragment timePickerFragment = TimePickerFragment.newInstance(startAtTimeStamp, false);
                timePickerFragment.setOnTimeSelectedlistener(new TimePickerFragment.OnTimeSelected() {
                    @Override
                    public void onTimeSelected(int hour, int minute, int second) {
                        // The label takes the raw 24-hour values, while the stored stamp comes
                        // from DateTimeUtils.timeToTimestamp.
                        setTimeText(startTime, hour, minute);
                        startAtTimeStamp = DateTimeUtils.timeToTimestamp(hour, minute, second);
                        startTimeSelected = true;
                    }
                });
                timePickerFragment.show(getSupportFragmentManager(), "startTimePicker");
            }
        });

        endDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerFragment datePickerFragment = DatePickerFragment.newInstance(endsAtDateStamp, false, -1, -1,false);
                datePickerFragment.setOnDateSelectedlistener(new DatePickerFragment.OnDateSelected() {
                    @Override
                    public void onDateSelected(int year, int month, int day) {
                        endsAtDateStamp = DateTimeUtils.componentTimeToTimestamp(year, month, day);
                        endDate.setText(DateTimeUtils.getDayDateFormat(endsAtDateStamp));
                    }
                });
                datePickerFragment.show(getSupportFragmentManager(), "endDatePicker");
            }
        });
        endTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flow as the start time, but it writes the end fields, which checkIfValid
                // compares with the start time when both dates match.
                TimePickerFragment timePickerFragment = TimePickerFragment.newInstance(endsAtTimeStamp, false);
                timePickerFragment.setOnTimeSelectedlistener(new TimePickerFragment.OnTimeSelected() {
                    @Override
                    public void onTimeSelected(int hour, int minute, int second) {
                        setTimeText(endTime, hour, minute);
                        endsAtTimeStamp = DateTimeUtils.timeToTimestamp(hour, minute, second);
                        endTimeSelected = true;
                    }
                });
                timePickerFragment.show(getSupportFragmentManager(), "endTimePicker");
            }
        });
    }

    // Shows a 24-hour time as 12-hour time with AM/PM
    public void setTimeText(TextView textView, int hour, int minute){
        // Examples: hour 0 gives 12 AM, 12 gives 12 PM, 13 gives 1 PM, and 23 gives 11 PM; any
        // hour of 24 or more falls into the else branch and shows as 12 PM.
        int meridian=AM;
        if(hour>=12){
            meridian=PM;
            if(hour>=13 && hour <24){
                hour-=12;
            }else{
                hour=12;
            }
        }else if(hour==00){
            hour=12;
        }
        // Minutes below 10 get a leading zero, so hour 9 and minute 5 show as "9:05 AM".
        textView.setText(new StringBuilder().append(hour).append(":").append(minute>=10?minute:"0"+minute).append(" ").append(meridian==AM?"AM":"PM").toString());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.clear();
        // The action_create_coupon item from this menu acts as the save button handled in
        // onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.menu_create_new_coupon, menu);
        return super.onCreateOptionsMenu(menu);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else if(item.getItemId()==R.id.action_create_coupon){
            // The action is reported before validation, so failed save attempts are reported too.
            reportActionToAnalytics("createEventDateTime",null);
            if(checkIfValid()) {
                // Each end of the occurrence is its day stamp plus its time-of-day stamp, which is
                // how checkIfValid's separate date and time comparisons come to apply to the
                // combined values.
                EventTiming timing = new EventTiming(startsAtDateStamp + startAtTimeStamp, endsAtDateStamp + endsAtTimeStamp);
                // The local event copy is changed and the same timing is also returned in the
                // result Intent under "event_timing".
                event.durations.add(timing);
                Intent intent = new Intent();
                intent.putExtra("event_timing", timing);
                setResult(RESULT_OK, intent);
                finish();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    public boolean checkIfValid(){
        // A zero date stamp counts as not chosen; times count as chosen once picked. Fields are checked in the order start date, start
        // time, end date, end time, and only the first failing check is shown as a toast.
        if(startsAtDateStamp>0){
            if(startTimeSelected){
                if(endsAtDateStamp>0){
                    if(endTimeSelected){
                        if(startsAtDateStamp < endsAtDateStamp){
                            return true;
                        }else if (startsAtDateStamp == endsAtDateStamp){
                            if(startAtTimeStamp<endsAtTimeStamp){
                                return  true;
                            }else{
                                Toast.makeText(CreateEventDateTime.this, "Event Start Time should be before End time", Toast.LENGTH_SHORT).show();
                            }
                        }else{
                            Toast.makeText(CreateEventDateTime.this, "Event Start Date should be before End date", Toast.LENGTH_SHORT).show();
                        }
                    }else{
                        Toast.makeText(CreateEventDateTime.this, "Please select an end time", Toast.LENGTH_SHORT).show();
                    }
                }else{
                    Toast.makeText(CreateEventDateTime.this, "Please select an end date", Toast.LENGTH_SHORT).show();
                }
            }else{
                Toast.makeText(CreateEventDateTime.this, "Please select a start time", Toast.LENGTH_SHORT).show();
            }
        }else{
            Toast.makeText(CreateEventDateTime.this, "Please select a start date", Toast.LENGTH_SHORT).show();
        }
        return false;
    }


    public void makeUpdateEventRequest(){
        // The blocking dialog stays up until one of the callbacks below dismisses it or the
        // activity is destroyed.
        dialog = ProgressDialog.show(this, null, "Adding new event occurrence. Please wait..");
        ((OrganizerApplication)getApplication()).getToken(new RefreshIdTokenCallback() {
            @Override
            public void onSuccess(String s, String s2, int i) {
                // The token may arrive after the activity has closed, so nothing is submitted in
                // that case.
                if(!isDestroyed) {
                    // The whole event, including any durations added here, is sent at immediate
                    // priority with the first string from the token callback.
                    UpdateEventRequest.submit(CreateEventDateTime.this, event, Request.Priority.IMMEDIATE, s,
                            new Response.Listener<Void>() {
                                @Override
                                public void onResponse(Void aVoid, boolean isCached) {
                                    if (!isDestroyed) {
                                        // No result is set on this path, so the caller gets the
                                        // default result of RESULT_CANCELED unless setResult was
                                        // called earlier.
                                        dialog.dismiss();
                                        Toast.makeText(CreateEventDateTime.this, "New Event occurrence added successfully." +
                                                "It will be shown shortly", Toast.LENGTH_SHORT).show();
                                        finish();
                                    }
                                }
                            }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError volleyError) {
                                    if(!isDestroyed) {
                                        dialog.dismiss();
                                        // On error the activity stays open, so the user can try
                                        // again.
                                        Toast.makeText(CreateEventDateTime.this, "Some problem occurred. Please try again.", Toast.LENGTH_SHORT).show();
                                    }

                                }
                            });
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                if(!isDestroyed) {
                    Toast.makeText(CreateEventDateTime.this, "Some problem occurred. Please try again.", Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                }
            }
        });
    }
    @Override
    protected void onDestroy() {
        // Dismissing here keeps an open progress dialog from outliving its activity window.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        super.onDestroy();
        // The flag is set after super.onDestroy; callbacks that run later see it and do nothing.
        isDestroyed=true;
    }
}
