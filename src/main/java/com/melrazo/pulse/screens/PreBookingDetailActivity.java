/*
 * Shows one pre-booking as a list of label/value rows and lets the organizer accept it with an
 * allotted date and time, change that time, or reject it. onCreate reads the booking, event title,
 * event id and position from the intent and renders them at once. It then listens on
 * events/<account>/<eventId>/prebookings/<position> and re-renders on every change until onDestroy
 * removes the same listener. Accepting and re-allotting both go through acceptPreBooking, which
 * fetches a token and submits dateStamp+hourStamp; isAccepting only chooses the messages shown.
 * The pickers, the dialog, rendering and submission all read and write dateStamp and hourStamp,
 * and isDestroyed stops token callbacks from acting once the screen is gone.
 */
package com.melrazo.pulse.screens;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.auth0.api.callback.RefreshIdTokenCallback;
import com.melrazo.pulse.OrganizerApplication;
import com.melrazo.pulse.R;
import com.melrazo.pulse.data.EventPreBookingObject;
import com.melrazo.pulse.fragments.DatePickerFragment;
import com.melrazo.pulse.fragments.TimePickerFragment;
import com.melrazo.pulse.network.AcceptPreBooking;
import com.melrazo.pulse.network.RejectPreBookingRequest;
import com.melrazo.pulse.user.Preferences;
import com.melrazo.pulse.utils.DateTimeUtils;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

public class PreBookingDetailActivity extends BaseActivity {



    /**
     * Progress dialog for the accept and reject requests; the network callbacks dismiss it, and
     * onDestroy does too if it is still showing.
     */
    ProgressDialog dialog;
    /**
     * Set in onDestroy so token callbacks that arrive later skip the request and the toast.
     */
    boolean isDestroyed;
    EventPreBookingObject preBookingObject;
    /**
     * Index of this booking under the event's prebookings node; onCreate and onDestroy both build
     * the listener path from it, so it must not change in between.
     */
    int preBookingPosition = -1;
    String eId, eventTitle;
    Dialog allottedTimeDialog;
    /**
     * dateStamp holds the date part and hourStamp the time-of-day part of the allotted time; their
     * sum is what gets submitted, and zero in either means nothing chosen yet.
     */
    long dateStamp, hourStamp;
    /**
     * True only when the flow started from the Accept button; false when the allotted-time row was
     * tapped. It picks the progress and toast text and is cleared after a successful submit.
     */
    boolean isAccepting;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_details);
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("PreBooking Details");
        preBookingObject = getIntent().getParcelableExtra("prebooking_obj");
        eventTitle = getIntent().getStringExtra("event_title");
        eId = getIntent().getStringExtra("event_id");
        // A missing position extra falls back to 0, which points the listener at the first
        // pre-booking of the event.
        preBookingPosition = getIntent().getIntExtra("position", 0);
        // Renders the intent copy straight away, so the screen is filled before the database
        // listener first fires.
        setPrebookingData();
        String userId = Preferences.getInstance(this).getUserAccountId();
        // This path must match the one rebuilt in onDestroy, or the listener is never detached.
        FirebaseDatabase.getInstance().getReference("events/"+userId+"/"+eId+"/prebookings/"+preBookingPosition).
                addValueEventListener(listener);
    }

    ValueEventListener listener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            // An empty snapshot leaves the current object on screen instead of replacing it with
            // an empty one.
            if (dataSnapshot != null && dataSnapshot.getValue() != null) {
                preBookingObject = new EventPreBookingObject(dataSnapshot);
                setPrebookingData();

            }

        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
            // Only a permission error closes the screen; other cancellations leave the last data
            // showing.
            if(databaseError.getCode() == DatabaseError.PERMISSION_DENIED) {
                finish();
            }
        }
    };

    /**
     * Rebuilds every row from preBookingObject and rebinds the Accept and Reject buttons. It runs
     * at creation, on each database change and after each successful accept or reject, so it must
     * be safe to call repeatedly.
     */
    public void setPrebookingData() {
        LinearLayout action_layout = (LinearLayout)findViewById(R.id.action_btn_layout);
        action_layout.setVisibility(View.VISIBLE);
        findViewById(R.id.reject_action).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reportActionToAnalytics("rejectPreBooking", null);
                rejectBookingAlert();
            }
        });

        findViewById(R.id.accept_action).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reportActionToAnalytics("acceptPreBooking", null);
                isAccepting = true;
                // An allotted time is sent straight away as dateStamp+hourStamp; without one, the
                // allotted-time dialog asks for a date and time first.
                if (dateStamp != 0) acceptPreBooking(); else showAllottedDateTime();
            }
        });
        LinearLayout detailContainer = (LinearLayout)findViewById(R.id.attendee_detail_container);
        // Clearing first keeps repeated calls from stacking duplicate rows.
        detailContainer.removeAllViews();

        View itemLayout = LayoutInflater.from(this).inflate(R.layout.attendee_detail_item_layout, detailContainer, false);
        ((TextView)itemLayout.findViewById(R.id.key_name)).setText("Booking Id");
        ((TextView)itemLayout.findViewById(R.id.key_value)).setText(preBookingObject.getBookingId());
        TextView bookingStatusTV = (TextView) itemLayout.findViewById(R.id.booking_status);
        bookingStatusTV.setVisibility(View.VISIBLE);
        // The status badge shows only for an approved booking and is hidden otherwise.
        if(preBookingObject.isApproved()) {
            bookingStatusTV.setVisibility(View.VISIBLE);
            bookingStatusTV.setText("Approved");
            bookingStatusTV.setBackground(getResources().getDrawable(R.drawable.green_rounded_cormer_bg));
        } else {
            bookingStatusTV.setVisibility(View.GONE);
        }
        detailContainer.addView(itemLayout);

        itemLayout = LayoutInflater.from(this).inflate(R.layout.attendee_detail_item_layout, detailContainer, false);
        ((TextView)itemLayout.findViewById(R.id.key_name)).setText("Event");
        ((TextView)itemLayout.findViewById(R.id.key_value)).setText(eventTitle);
        detailContainer.addView(itemLayout);

        // A zero timestamp means no time has been allotted yet
        if(preBookingObject.getEventDateTimes() != null && preBookingObject.getEventDateTimes().size() > 0 &&
                preBookingObject.getEventDateTimes().get(0) != 0) {
            // The allotted-time row is tappable, and tapping it opens the dialog in edit mode.
            // isAccepting is cleared after the dialog is shown, which is fine because the dialog
            // waits for user input.
            itemLayout = LayoutInflater.from(this).inflate(R.layout.attendee_detail_item_layout, detailContainer, false);
            ((ImageView)itemLayout.findViewById(R.id.edit_image)).setVisibility(View.VISIBLE);
            itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showAllottedDateTime();
                    isAccepting = false;
                }
            });
            // Split the allotted timestamp into its date part and time-of-day part
            dateStamp = DateTimeUtils.getDateMillisFromMillisTime(preBookingObject.getEventDateTimes().get(0));
            // hourStamp is the remainder after removing the date part, so dateStamp+hourStamp
            // gives back the stored timestamp exactly. Both fields are written only when a nonzero
            // time exists, so when there is none they keep their earlier values.
            hourStamp = preBookingObject.getEventDateTimes().get(0)- DateTimeUtils.getDateMillisFromMillisTime(preBookingObject.getEventDateTimes().get(0));
            ((TextView)itemLayout.findViewById(R.id.key_name)).setText("Allotted Time");
            ((TextView)itemLayout.findViewById(R.id.key_value)).setText(DateTimeUtils.getDateFromTime(preBookingObject.getEventDateTimes().get(0)));
            detailContainer.addView(itemLayout);
        }


        itemLayout = LayoutInflater.from(this).inflate(R.layout.attendee_detail_item_layout, detailContainer, false);
        ((TextView)itemLayout.findViewById(R.id.key_name)).setText("Name");
        ((TextView)itemLayout.findViewById(R.id.key_value)).setText(preBookingObject.getName());
        detailContainer.addView(itemLayout);

        itemLayout = LayoutInflater.from(this).inflate(R.layout.attendee_detail_item_layout, detailContainer, false);
        ((TextView)itemLayout.findViewById(R.id.key_name)).setText("Email");
        ((TextView)itemLayout.findViewById(R.id.key_value)).setText(preBookingObject.getEmail());
        itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendEmail(preBookingObject.getEmail());
            }
        });
        detailContainer.addView(itemLayout);

        itemLayout = LayoutInflater.from(this).inflate(R.layout.attendee_detail_item_layout, detailContainer, false);
        ((TextView)itemLayout.findViewById(R.id.key_name)).setText("Mobile");
        ((TextView)itemLayout.findViewById(R.id.key_value)).setText(preBookingObject.getMobile());
        itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callPhone(preBookingObject.getMobile());
            }
        });
        detailContainer.addView(itemLayout);

        itemLayout = LayoutInflater.from(this).inflate(R.layout.attendee_detail_item_layout, detailContainer, false);
        ((TextView)itemLayout.findViewById(R.id.key_name)).setText("Ticket Type");
        ((TextView)itemLayout.findViewById(R.id.key_value)).setText(preBookingObject.getTicketType());
        detailContainer.addView(itemLayout);

        itemLayout = LayoutInflater.from(this).inflate(R.layout.attendee_detail_item_layout, detailContainer, false);
        ((TextView)itemLayout.findViewById(R.id.key_name)).setText("Amount");
        ((TextView)itemLayout.findViewById(R.id.key_value)).setText(""+"\u20B9"+preBookingObject.getAmount());
        detailContainer.addView(itemLayout);

        itemLayout = LayoutInflater.from(this).inflate(R.layout.attendee_detail_item_layout, detailContainer, false);
        ((TextView)itemLayout.findViewById(R.id.key_name)).setText("Booked On");
        ((TextView)itemLayout.findViewById(R.id.key_value)).setText(DateTimeUtils.getDateFromTime(preBookingObject.getBookedOnTs()));
        detailContainer.addView(itemLayout);


    }

    /**
     * Opens the date picker on the chosen date, or on now if none is set. A picked date replaces
     * dateStamp, updates the dialog's date view and then opens the time picker straight away, so
     * one tap walks through both choices.
     */
    public void showAcceptBookingFlow(final TextView startDateView, final TextView startTimeView) {
        DatePickerFragment pickerFragment = DatePickerFragment.newInstance(dateStamp!=0 ?
                dateStamp : System.currentTimeMillis(), false, -1, -1, false);
        pickerFragment.setOnDateSelectedlistener(new DatePickerFragment.OnDateSelected() {
            @Override
            public void onDateSelected(int year, int month, int day) {
                dateStamp = DateTimeUtils.componentTimeToTimestamp(year,month,day);
                startDateView.setText(DateTimeUtils.getDayDateFormat(dateStamp));
                showTimeSelectDialog(startTimeView);

            }
        });
        pickerFragment.show(getSupportFragmentManager(), "startDatePicker");
    }


    /**
     * Opens the time picker from hourStamp and saves the picked time back into hourStamp, updating
     * the dialog's time view. It is reached both after a date is picked and from tapping the time
     * view directly.
     */
    public void showTimeSelectDialog(final TextView startTimeView) {
        TimePickerFragment pickerFragment =
                TimePickerFragment.
                        newInstance(hourStamp != 0 ? hourStamp : 0, false);
        pickerFragment.setOnTimeSelectedlistener(new TimePickerFragment.OnTimeSelected() {
            @Override
            public void onTimeSelected(int hour, int minute, int secs) {
                hourStamp = DateTimeUtils.timeToTimestamp(hour,minute,secs);
                startTimeView.setText(DateTimeUtils.getTimeStringFromTimeStamp(hourStamp));
            }
        });
        pickerFragment.show(getSupportFragmentManager(), "startTimePicker");
    }

    /**
     * Builds a new dialog on every call and pre-fills its date and time views from the current
     * fields, so a retry or an edit starts from the last choice. Submit goes ahead only when both
     * parts are nonzero.
     */
    public void showAllottedDateTime() {
        allottedTimeDialog = new Dialog(this, R.style.Theme_Dialog);
        allottedTimeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        allottedTimeDialog.setContentView(R.layout.selected_datetime_dialog_layout);
        allottedTimeDialog.setTitle("Allot Date & Time");
        TextView submitAllotTime = (TextView)allottedTimeDialog.findViewById(R.id.submit_allotted_time);
        final TextView startDateView =   (TextView)
                allottedTimeDialog.findViewById(R.id.start_date);
        final TextView startTimeView =  (TextView)
                allottedTimeDialog.findViewById(R.id.start_time);

        if(dateStamp != 0)
            startDateView.setText(DateTimeUtils.getDayDateFormat(dateStamp));
        startDateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAcceptBookingFlow(startDateView, startTimeView);

            }
        });

        if(hourStamp != 0)
            startTimeView.setText(DateTimeUtils.getTimeStringFromTimeStamp(hourStamp));
        startTimeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimeSelectDialog(startTimeView);

            }
        });
        submitAllotTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A zero hourStamp counts as no time chosen, just as a zero dateStamp counts as no
                // date chosen. The dialog is dismissed before the request starts.
                if(dateStamp != 0) {
                    if(hourStamp != 0) {
                        allottedTimeDialog.dismiss();
                        acceptPreBooking();
                    } else {
                        Toast.makeText(PreBookingDetailActivity.this, "Please select a time", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(PreBookingDetailActivity.this, "Please select a date", Toast.LENGTH_SHORT).show();
                }
            }
        });
        allottedTimeDialog.show();
    }

    /**
     * Shared by first acceptance and later time changes: it shows progress, gets a fresh ID token,
     * then submits the booking id with the combined timestamp.
     */
    public void acceptPreBooking() {

        dialog = ProgressDialog.show(this, null, isAccepting
                 ? "Accepting Booking request.Please wait.." : "Updating booking time.Please wait..");
        OrganizerApplication application = ((OrganizerApplication) getApplication());
        application.getToken(new RefreshIdTokenCallback() {
            @Override
            public void onSuccess(String s, String s1, int i) {
                // The token may arrive after the activity has been destroyed; in that case no
                // request is sent.
                if (!isDestroyed) {
                    AcceptPreBooking.submit(PreBookingDetailActivity.this, preBookingObject.getBookingId(),
                            dateStamp+hourStamp, s, Request.Priority.IMMEDIATE, new Response.Listener<Void>() {
                                @Override
                                public void onResponse(Void aVoid, boolean flag) {
                                    // Stores the submitted time locally as a one-element list so
                                    // the re-render shows it without waiting for the database
                                    // listener.
                                    ArrayList<Long> timestamps = new ArrayList<>();
                                    timestamps.add(dateStamp+ hourStamp);
                                    preBookingObject.setEventDateTimes(timestamps);
                                    dialog.dismiss();
                                    setPrebookingData();
                                    Toast.makeText(PreBookingDetailActivity.this, isAccepting ? "Status updated successfully." :
                                            "Allotted time updated.", Toast.LENGTH_SHORT).show();
                                    isAccepting = false;
                                }
                            }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError volleyError) {
                                    dialog.dismiss();
                                    Toast.makeText(PreBookingDetailActivity.this, "Action could not be completed.Please try again", Toast.LENGTH_SHORT).show();
                                    // On a server error the allotted-time dialog reopens with the
                                    // previous choice so the user can retry.
                                    showAllottedDateTime();
                                }
                            });
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                // Token failure only reports the problem; unlike a server error, it does not
                // reopen the dialog.
                if(!isDestroyed) {
                    Toast.makeText(PreBookingDetailActivity.this, "Some problem occurred. " +
                            "Please try again.", Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * Asks for confirmation first; only Yes sends the reject request.
     */
    public void rejectBookingAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Reject Booking").setMessage("Are you sure " +
                "you want to reject this booking ? ").
                setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                        dialog.dismiss();
                    }
                }).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                dialog.dismiss();
                makeRejectBookingRequest();

            }
        }).show();
    }

    /**
     * Same token-then-request pattern as acceptPreBooking, but it sends only the booking id.
     */
    public void makeRejectBookingRequest() {
        dialog = ProgressDialog.show(this, null, "Rejecting Booking request.Please wait..");
        OrganizerApplication application = ((OrganizerApplication) getApplication());
        application.getToken(new RefreshIdTokenCallback() {
            @Override
            public void onSuccess(String s, String s1, int i) {
                if (!isDestroyed) {
                    RejectPreBookingRequest.submit(PreBookingDetailActivity.this, preBookingObject.getBookingId(),
                            s, Request.Priority.IMMEDIATE, new Response.Listener<Void>() {
                                @Override
                                public void onResponse(Void aVoid, boolean flag) {
                                    // A single 0 entry is what setPrebookingData reads as no
                                    // allotted time, so the allotted-time row disappears on
                                    // re-render.
                                    ArrayList<Long> timestamps = new ArrayList<>();
                                    timestamps.add(0L);
                                    preBookingObject.setEventDateTimes(timestamps);

                                    dialog.dismiss();
                                    setPrebookingData();
                                    Toast.makeText(PreBookingDetailActivity.this, "Status updated successfully", Toast.LENGTH_SHORT).show();
                                }
                            }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError volleyError) {
                                    dialog.dismiss();
                                    Toast.makeText(PreBookingDetailActivity.this, "Action could not be completed.Please try again", Toast.LENGTH_SHORT).show();
                                }
                            });
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                if(!isDestroyed) {
                    Toast.makeText(PreBookingDetailActivity.this, "Some problem occurred. " +
                            "Please try again.", Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                }
            }
        });

    }

    @Override
    protected void onDestroy() {
        // Set first so any token callback still pending sees it and does nothing.
        isDestroyed = true;
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // Path rebuilt from the same pieces as in onCreate and the same listener instance, so this
        // removes exactly the registration made there.
        FirebaseDatabase.getInstance().getReference("events/"+Preferences.getInstance(this).getUserAccountId()+"/"+eId+"/prebookings/"+preBookingPosition).
                removeEventListener(listener);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()){
            // The toolbar's up arrow closes this screen.
            case android.R.id.home:
                finish();
                break;
        }

        return super.onOptionsItemSelected(item);
    }
}
