/*
 * Shows the attendees booked for one event on one date and lets staff check them in. onCreate
 * reads the event id, title and date from the intent, then Firebase listeners run in order: the
 * attendee tickets load and are narrowed to that date, their check-in flags are merged in, then
 * their waiver-signed flags, and only then is the list adapter built or refreshed. All three
 * listeners share the tickets list and stay registered, so a change at any of their paths reruns
 * the later steps. A scanned QR booking id opens a slide-up panel whose approve button writes the
 * check-in, and the menu exports the list to a file once storage permissions are granted.
 */
package com.melrazo.pulse.screens;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.melrazo.pulse.R;
import com.melrazo.pulse.data.EventData.AttendeeTicket;
import com.melrazo.pulse.data.EventSales;
import com.melrazo.pulse.ui.AutofitRecyclerView;
import com.melrazo.pulse.ui.EventCheckinAdapter;
import com.melrazo.pulse.user.Preferences;
import com.melrazo.pulse.utils.DateTimeUtils;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Check-in and waiver state live on the AttendeeTicket objects in tickets; the listeners change
 * them in place and the adapter reads them.
 */
public class EventCheckingActivity extends BaseActivity {

    private AutofitRecyclerView checkInList;

    /**
     * Holds only the tickets booked for dateTime, as chosen by computeDaySales. It is null until
     * the first attendee load succeeds, and the scan, refresh and export paths test for that
     * before using it.
     */
    private List<AttendeeTicket> tickets;

    /**
     * Toolbar title: "Check-In " followed by the date that DateTimeUtils formats from dateTime.
     */
    String checkIn = null;
    private String accountId;

    EditText searchParticipantEdittext;

    /**
     * Event date, in the same long form as each ticket's eventDateTimes entries. It is 0 when the
     * intent has no date_time, and then only tickets with a 0 entry match.
     */
    long dateTime;
    String eventId;
    String eventTitle;

    /**
     * Holds the attendeeTickets reference until check-ins load, then the checkins reference;
     * onDestroy removes the check-in listener from whichever one it holds.
     */
    DatabaseReference ref;

    private SwipeRefreshLayout swipeRefreshLayout;
    private ProgressBar progressBar;
    /**
     * Request code that onActivityResult uses to pick out the scanner's reply.
     */
    public static final int REQUEST_CODE_SCAN_QR = 66;

    LinearLayout userDetailsLayout;
    TextView bookingIdText, userNameText, userPhoneText,userTicketType;
    /**
     * Passed to each new adapter. It starts from the intent extra, becomes true once any
     * waiver-signed data arrives, and is never set back to false here.
     */
    boolean isWaiverFormToBeSigned;
    TextView cancelCheckIn, approveCheckIn;
    View dimView;
    /**
     * Ticket shown in the panel while it waits for approval; null when no scan is pending, and the
     * approve button then does nothing.
     */
    AttendeeTicket scannedBookingTicket;
    /**
     * Progress dialog for the PDF download; the success, failure and setup-error paths each
     * dismiss it.
     */
    ProgressDialog dialog;

    /**
     * Check-in listener at checkins/<account>/<event>, a map from booking id to boolean. Each
     * change updates the flags and then re-registers the waiver listener, and that listener is
     * what redraws the list.
     */
    ValueEventListener listener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            if (dataSnapshot.getValue() != null) {
                System.out.println(dataSnapshot.getValue());
                try {
                    // getValue() gives a map here, and its toString text has the form {id=true,
                    // ...}; org.json accepts '=' between a key and its value, so this text parses.
                    JSONObject obj = new JSONObject(dataSnapshot.getValue().toString());
                    updateCheckins(obj);
                    loadWaiverFormSignedData();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // With or without check-ins the waiver step runs next, so the list still appears
                // for an event where nobody has checked in.
                loadWaiverFormSignedData();
            }
            // Clearing both indicators here ends the first-load progress bar as well as any
            // pull-to-refresh spinner.
            progressBar.setVisibility(View.GONE);
            swipeRefreshLayout.setRefreshing(false);
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
            Log.i("Firebase Error", "Error while loading leads2");
            progressBar.setVisibility(View.GONE);
            swipeRefreshLayout.setRefreshing(false);
        }
    };

    /**
     * Attendee listener at attendeeTickets/<account>/<event>, where each child is one booking. It
     * stays registered, so any change to the bookings rebuilds tickets and restarts the check-in
     * step.
     */
    ValueEventListener eventListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            // A null value and a node with zero children both lead to the same no-attendees exit.
            if (dataSnapshot.getValue() != null && dataSnapshot.getChildrenCount() > 0) {
                List<AttendeeTicket> tickets1 = new ArrayList<AttendeeTicket>();
                for (DataSnapshot data : dataSnapshot.getChildren()) {
                    AttendeeTicket ticket = new AttendeeTicket(data);
                    tickets1.add(ticket);
                }
                // A null result means nobody booked this date, and the screen closes just as it
                // does for an empty node.
                tickets = computeDaySales(tickets1);
                if(tickets!=null) {
                    loadCheckinDataFromFirebase();
                }else{
                    Toast.makeText(EventCheckingActivity.this,
                            "No Attendees available",
                            Toast.LENGTH_SHORT).show();
                    finish();
                }

            } else {
                Toast.makeText(EventCheckingActivity.this, "No Attendees available",
                        Toast.LENGTH_SHORT).show();
                finish();
            }
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
            // Only a permission error shows a message; other cancellations show none.
            if (databaseError.getCode() == DatabaseError.PERMISSION_DENIED) {
                Toast.makeText(EventCheckingActivity.this,
                        "Permission Denied", Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Waiver listener at waiverFormSigned/<account>/<event>, mapping booking id to boolean. It is
     * the last step of the load chain, and it is the only caller of addCheckinsAdapterData.
     */
    ValueEventListener waverFormSignedListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            if (dataSnapshot.getValue() != null) {
                // Only an event that asks for waivers has signed flags, so they turn the waiver
                // options on, as the is_waiver_form_to_be_signed extra does.
                isWaiverFormToBeSigned = true;
                try {
                    JSONObject obj = new JSONObject(dataSnapshot.getValue().toString());
                    updateWaiverFormSigned(obj);
                    // The adapter is created on the first waiver result; later changes hand it
                    // the current tickets, filtered by the search text still in the box.
                    if (checkInList.getAdapter() == null) {
                        addCheckinsAdapterData();
                    } else {
                        EventCheckinAdapter adapter = (EventCheckinAdapter) checkInList.getAdapter();
                        adapter.setCheckInList(tickets);
                        adapter.getFilter().filter(searchParticipantEdittext.getText());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            else{
                // When there is no waiver data, every delivery builds a new adapter, and that also
                // empties the search box.
                addCheckinsAdapterData();
            }
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
            System.out.println();
            Log.i("Firebase Error", "Error while loading waiver data");
            // On an error the list is still shown once, just without waiver flags.
            if (checkInList.getAdapter() == null) {
                addCheckinsAdapterData();
            }
        }
    };

    /**
     * Vertical offset in pixels that the panel slides up from in the in-animation and down to in
     * the out-animation.
     */
    public static final int MOVE_VIEW_TO_POS = 2500;

    /**
     * Views and listeners are bound first and the data load starts last, so the callbacks find
     * every view they touch already set.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.event_checking_screen_layout);

        progressBar = (ProgressBar) this.findViewById(R.id.top_progress_bar);

        dateTime = getIntent().getLongExtra("date_time", 0);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        checkIn = "Check-In " + DateTimeUtils.getDateFromLongTime(dateTime);
        getSupportActionBar().setTitle(checkIn);

        // The account id is the middle segment of every database path used below.
        accountId = Preferences.getInstance(this).getUserAccountId();

        findViewById(R.id.scan_qr).setVisibility(View.VISIBLE);

        findViewById(R.id.scan_qr).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A scanned id can only be matched against loaded tickets, and tickets stays null
                // until the attendee load succeeds.
                if(tickets!=null) {
                    scanQRCodeActivity();
                }else{
                    Toast.makeText(EventCheckingActivity.this,
                            "No Attendees for this event",Toast.LENGTH_LONG).show();
                }
            }
        });

        eventId = getIntent().getStringExtra("event_id");
        eventTitle = getIntent().getStringExtra("event_title");

        isWaiverFormToBeSigned = getIntent().getBooleanExtra("is_waiver_form_to_be_signed", false);

        checkInList = (AutofitRecyclerView) findViewById(R.id.checkin_list);

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorPrimary));
        // Refresh re-registers the check-in listener, which fires again with the current data and
        // turns the spinner off in its onDataChange. Before tickets exist there is nothing to
        // reload.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (tickets != null) {
                    loadCheckinDataFromFirebase();
                    swipeRefreshLayout.setRefreshing(true);
                } else {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        });

        userDetailsLayout = (LinearLayout)findViewById(R.id.user_details_layout);
        dimView = findViewById(R.id.dim_view);
        bookingIdText = (TextView)findViewById(R.id.booking_id_text);
        userNameText = (TextView)findViewById(R.id.user_name_text);
        userPhoneText = (TextView)findViewById(R.id.user_phone_text);
        userTicketType = (TextView)findViewById(R.id.user_ticket_type);
        cancelCheckIn = (TextView)findViewById(R.id.cancel_checkin);
        approveCheckIn = (TextView)findViewById(R.id.approve_checkin);

        // Tapping the dimmed area closes the panel but, unlike cancel, leaves scannedBookingTicket
        // set.
        dimView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                animateUserDetailsLayoutOut();
            }
        });

        cancelCheckIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                scannedBookingTicket = null;
                animateUserDetailsLayoutOut();
            }
        });

        approveCheckIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(scannedBookingTicket!=null){
                    checkInUser(scannedBookingTicket.bookingId);
                }
            }
        });

        // The panel and the dim view start hidden; the in-animation makes them visible when it
        // starts.
        userDetailsLayout.setVisibility(View.GONE);
        dimView.setVisibility(View.GONE);

        loadEventDataFromFirebase();
    }

    /**
     * ScanQrCodeActivity answers through onActivityResult, which reads the booking_id extra from
     * its reply.
     */
    public void scanQRCodeActivity(){
        startActivityForResult(new Intent(this,ScanQrCodeActivity.class),REQUEST_CODE_SCAN_QR);
    }

    /**
     * Shows the progress bar, which the check-in listener hides later, and registers eventListener
     * to start the load chain.
     */
    public void loadEventDataFromFirebase(){
        progressBar.setVisibility(View.VISIBLE);
        ref = FirebaseDatabase.getInstance().getReference("attendeeTickets/" + accountId + "/" + eventId);
        ref.addValueEventListener(eventListener);
    }

    private void addToolbarView(Toolbar toolbar, long date) {
        View v = LayoutInflater.from(this).inflate(R.layout.checkin_list_toolbar_layout, toolbar, false);
        TextView tv = (TextView) v.findViewById(R.id.checkin_title);

        v.findViewById(R.id.export)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
        });
        v.findViewById(R.id.back_arrow).setVisibility(View.GONE);

        toolbar.addView(v);

    }

    /**
     * Removing before adding keeps exactly one registration when this runs again after a refresh
     * or a bookings change. Adding a value listener makes Firebase deliver the current value
     * straight away.
     */
    public void loadCheckinDataFromFirebase() {
        ref = FirebaseDatabase.getInstance().getReference("checkins/" + accountId + "/" + eventId);
        ref.removeEventListener(listener);
        ref.addValueEventListener(listener);
    }

    /**
     * Because the listener is removed and added again, each check-in change also re-delivers the
     * waiver data, and that redraws the list.
     */
    public void loadWaiverFormSignedData() {
        FirebaseDatabase database = FirebaseDatabase.getInstance();
        database.getReference("waiverFormSigned/" + accountId + "/" + eventId)
                .removeEventListener(waverFormSignedListener);
        database.getReference("waiverFormSigned/" + accountId + "/" + eventId)
                .addValueEventListener(waverFormSignedListener);
    }

    /**
     * Detaches all three listeners; the attendee and waiver references are built again from the
     * same paths used to register them.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ref.removeEventListener(listener);
        FirebaseDatabase.getInstance().getReference("attendeeTickets/" + accountId + "/" + eventId)
                .removeEventListener(eventListener);
        FirebaseDatabase.getInstance().getReference("waiverFormSigned/" + accountId + "/" + eventId)
                .removeEventListener(waverFormSignedListener);
    }

    /**
     * Booking ids missing from obj keep their current flag. For example, {B1=true} marks B1 as
     * signed and leaves B2 unchanged. tickets must already be loaded.
     */
    public void updateWaiverFormSigned(JSONObject obj) throws JSONException {
        for (AttendeeTicket ticket : tickets) {
            if (obj.has(ticket.bookingId)) {
                ticket.isWaiverFormSigned = obj.getBoolean(ticket.bookingId);
            }
        }
    }

    /**
     * For example, {B1=true, B2=false} marks B1 checked in and B2 not checked in, while a B3
     * ticket keeps its flag.
     */
    public void updateCheckins(JSONObject obj) throws JSONException {
        for (AttendeeTicket ticket : tickets) {
            if (obj.has(ticket.bookingId)) {
                ticket.checkedIn = obj.getBoolean(ticket.bookingId);
            }
        }
    }

    /**
     * Downloads the stamped PDF stored at pdfs/<event>/<booking> into a PDFS folder in the
     * external cache dir as <booking>_stamped_download.pdf, then hands it to a PDF viewer.
     */
    public void openSignedWaiverForm(String bookingId) {

        dialog = ProgressDialog.show(this, null,
                "Downloading PDF. Please wait..");

        FirebaseStorage storage = FirebaseStorage.getInstance();
        StorageReference storageRef = storage
                .getReferenceFromUrl("gs://your-project-id.appspot.com").child("pdfs/" + eventId + "/" + bookingId);
        // The catch covers errors raised while the file and the task are being set up; a failed
        // download itself arrives in the failure listener instead.
        try {
            File folder = new File(getExternalCacheDir() + "/PDFS");
            // The folder may already exist from an earlier download; the result of mkdirs is not
            // checked.
            folder.mkdirs();
            final File file = new File(folder, bookingId + "_stamped_download.pdf");
            storageRef.getFile(file).addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
                @Override
                public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    // A viewer app gets the PDF through the FileProvider; a file:// uri may not
                    // leave the app.
                    Uri path = FileProvider.getUriForFile(EventCheckingActivity.this,
                            getApplicationContext().getPackageName() + ".provider", file);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(path, "application/pdf");
                    // FLAG_GRANT_READ_URI_PERMISSION lets the chosen viewer read the content uri.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(EventCheckingActivity.this, "No Application available to view PDF",
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    Toast.makeText(EventCheckingActivity.this, "Problem downloading PDF. ", Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception e) {
            if (dialog != null) {
                dialog.dismiss();
            }
            Toast.makeText(this, "Problem downloading PDF. ", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds a fresh adapter over the current tickets, then wires its waiver callbacks and the
     * search box to it.
     */
    public void addCheckinsAdapterData() {
        // The box is emptied so that it matches the new adapter, which starts unfiltered. On the
        // first call the field is still null and is looked up further down.
        if (searchParticipantEdittext != null) {
            searchParticipantEdittext.setText("");
        }
        final EventCheckinAdapter evtCheckinAdapter = new EventCheckinAdapter(this, eventId,
                accountId, isWaiverFormToBeSigned);
        checkInList.setAdapter(evtCheckinAdapter);

        // Sign opens WaverFormSignActivity with the event and booking details; view downloads the
        // signed PDF through openSignedWaiverForm.
        evtCheckinAdapter.setOnWaiverOptionClickListener(
                new EventCheckinAdapter.OnWaiverOptionClick() {
                    @Override
                    public void onSignFormClick(String bookingId, String userName) {
                        Intent signActivity = new Intent(EventCheckingActivity.this,
                                WaverFormSignActivity.class);
                        signActivity.putExtra("event_id", eventId);
                        signActivity.putExtra("event_title", eventTitle);
                        signActivity.putExtra("booking_id", bookingId);
                        signActivity.putExtra("user_name", userName);
                        startActivity(signActivity);
                    }

                    @Override
                    public void onViewWaiverFormClick(String bookingId) {
                        openSignedWaiverForm(bookingId);
                    }
                }
        );
        evtCheckinAdapter.setCheckInList(tickets);
        searchParticipantEdittext =
                (EditText) findViewById(R.id.search_participant);

        searchParticipantEdittext.setOnFocusChangeListener(
                new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean hasFocus) {
                        if (hasFocus) {
                            reportActionToAnalytics("searchAttendeeClick", null);
                        }
                    }
                }
        );

        searchParticipantEdittext.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each text change filters this adapter's list by the full current text of the
                // box.
                evtCheckinAdapter.getFilter().filter(s);
            }
        });

    }

    /**
     * Export runs only after both permissions are granted: read (request
     * PERMISSION_READ_EXTERNAL_STORAGE), then write (PERMISSION_WRITE_EXTERNAL_STORAGE), then
     * createData. A denial at either step ends the chain silently.
     */
    public void checkReadPermissions() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    PERMISSION_READ_EXTERNAL_STORAGE);
        } else {
            checkWritePermission();
        }
    }

    public void checkWritePermission() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    PERMISSION_WRITE_EXTERNAL_STORAGE);
        } else {
            createData();
        }
    }

    /**
     * Clearing first means repeated calls still leave only the export menu's items.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.clear();
        getMenuInflater().inflate(R.menu.menu_export, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up closes the panel if it is open, as onBackPressed does, and otherwise leaves the
        // screen.
        if(item.getItemId() == android.R.id.home){
            if(isUserDetailsShown){
                animateUserDetailsLayoutOut();
            }else{
                finish();
            }
        }
        else if(item.getItemId() == R.id.action_export){

            // Export needs at least one ticket; this also keeps createData from running on a null
            // list.
            if(tickets!=null && tickets.size()>0) {
                reportActionToAnalytics("exportAttendeeList", null);
                checkReadPermissions();
            } else{
                Toast.makeText(this,"No data to export", Toast.LENGTH_SHORT).show();
            }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds one row per ticket plus a header row, then passes them to writeToSDFile together with
     * a date-based file name and a sheet title taken from the event title.
     */
    public void createData(){
        String fileName = "Attendee List - "+ DateTimeUtils.getDateFromLongTime(dateTime);
        String selectSheet = eventTitle + " Attendee List "
                ;

        List<List<String>> ticketData = new ArrayList<List<String>>();
        // One amount column is used only when no ticket has split amounts
        boolean useSingleAmountField = true;
        // One column per question that any ticket answers, in the order first seen.
        Map<String, Object> questions = new LinkedHashMap<String, Object>();
        if (tickets != null) {
            for (AttendeeTicket ticket : tickets) {
                if (ticket.additionalDetails != null) {
                    // putAll keeps the first-seen order even when a later ticket repeats a
                    // question, because putting an existing key again does not move it in a
                    // LinkedHashMap. For example, if A answers Size and B answers Size and Diet,
                    // the columns are Size then Diet.
                    questions.putAll(ticket.additionalDetails);
                }
                // If all three amounts are zero on every ticket, the header has 8 columns. A
                // single non-zero value on any ticket switches every row to 10 columns.
                if (ticket.saleAmount != 0 || ticket.ehCommission != 0
                        || ticket.amountForOrganizer != 0) {
                    useSingleAmountField = false;
                }
            }
            for (AttendeeTicket ticket : tickets) {
                List<String> data = new ArrayList<String>();
                // Commas in the name, email, answers and question headers are replaced with
                // spaces.
                data.add(ticket.name.replace(","," "));
                data.add(ticket.email.replace(",", " "));
                data.add(ticket.mobile);
                data.add("" + ticket.bookingId);
                data.add("" + ticket.numTickets);
                data.add(ticket.ticketType);

                // When no ticket has split amounts every row gets one AMOUNT column; otherwise
                // every row gets three columns: sale, commission and earnings.
                if(useSingleAmountField){
                    data.add("" + ticket.amount);
                }else{
                    data.add("" + ticket.saleAmount);
                    data.add("" + ticket.ehCommission);
                    data.add("" + ticket.amountForOrganizer);
                }

                // Checked-in rows read YES; all other rows leave the cell blank.
                data.add(ticket.checkedIn ? "YES" : "");
                // Each answer goes under its question's column; a question left unanswered gets an
                // empty cell.
                for (String question : questions.keySet()) {
                    // With the columns Size then Diet, A's row ends with M followed by an empty
                    // cell, and B's row ends with L then veg.
                    Object answer = ticket.additionalDetails != null ? ticket.additionalDetails.get(question) : null;
                    data.add(answer != null ? answer.toString().replace(",", " ") : "");
                }
                ticketData.add(data);

            }
        }

        String fields[] = null;

        if(useSingleAmountField) {
            fields = new String[]{"NAME", "EMAIL", "MOBILE NO", "BOOKING ID",
                    "NO. OF TICKETS", "TICKETS", "AMOUNT", "CHECK-IN"};
        }else{
            fields = new String[]{"NAME", "EMAIL", "MOBILE NO", "BOOKING ID",
                    "NO. OF TICKETS", "TICKETS", "SALE AMOUNT", "EH COMMISSION", "EARNINGS", "CHECK-IN"};
        }

        // Header extras are the questions, in the order the rows use.
        List<String> fieldsList = new ArrayList<>(Arrays.asList(fields));
        // The loop removes each entry after copying its key, so questions ends up empty. The rows
        // were built earlier and are not affected.
        if (questions.size() > 0) {
            Map<String, Object> map = questions;
            for (Iterator<Map.Entry<String, Object>> it = map.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry<String, Object> entry = it.next();
                fieldsList.add(entry.getKey().toString().replace(",", " "));
                it.remove();
            }
        }

        writeToSDFile(fileName, fieldsList , ticketData, selectSheet);

    }

    /**
     * Only a grant of the first requested permission moves the chain on; a denial or an empty
     * result stops it.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_READ_EXTERNAL_STORAGE: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    checkWritePermission();
                }
                // The return keeps the read case from falling through into the write case.
                return;
            }
            case PERMISSION_WRITE_EXTERNAL_STORAGE:{
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    createData();
                }
            }
        }
    }

    /**
     * Groups the tickets by each date they are booked for, then returns the group for dateTime, or
     * null if there is none. A ticket booked for several dates is added to each of those groups.
     * For example, with dateTime T2, X on [T1, T2] and Y on [T1], the groups are T1: [X, Y] and
     * T2: [X], so the result is [X].
     */
    public List<AttendeeTicket> computeDaySales(List<AttendeeTicket> attendeeTickets) {

        HashMap<Long, EventSales> salesMap = new HashMap<Long, EventSales>();

        for (int i = 0; i < attendeeTickets.size(); i++) {
            AttendeeTicket ticket = attendeeTickets.get(i);
            for (int j = 0; j < ticket.eventDateTimes.size(); j++) {
                if (salesMap.containsKey(ticket.eventDateTimes.get(j))) {
                    salesMap.get(ticket.eventDateTimes.get(j)).attendeeTickets.add(ticket);
                } else {
                    // This local list shadows the tickets field; the field only changes when the
                    // caller assigns the result.
                    ArrayList<AttendeeTicket> tickets = new ArrayList<AttendeeTicket>();
                    tickets.add(ticket);
                    EventSales eventSale = new EventSales(ticket.eventDateTimes.get(j).longValue(),
                            tickets);
                    salesMap.put(ticket.eventDateTimes.get(j), eventSale);
                }
            }
        }
        // dateTime autoboxes to Long, so keys are matched by value.
        if(salesMap.containsKey(dateTime)){
            return salesMap.get(dateTime).attendeeTickets;
        }

        return null;

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other reply from the scanner shows the error toast, including a return without
        // RESULT_OK, such as a back press.
        if(requestCode == REQUEST_CODE_SCAN_QR){
            if(resultCode == RESULT_OK && data!=null){
                checkQRCodeValidity(data.getStringExtra("booking_id"));
            }
            else{
                Toast.makeText(this,"Some problem scanning QR Code", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Matches the scanned id to a booking, ignoring case, and stops at the first match. A ticket
     * not yet checked in opens the panel; a checked-in one only shows a toast. tickets must be
     * non-null, which the scan button checks before scanning.
     */
    public void checkQRCodeValidity(String bookingId){
        for (AttendeeTicket ticket : tickets) {
            if (ticket.bookingId.equalsIgnoreCase(bookingId)) {
                if(!ticket.checkedIn){
                    scannedBookingTicket = ticket;
                    setUserDetailsLayoutData(scannedBookingTicket);
                    animateUserDetailsLayoutIn();
                }else{
                    Toast.makeText(this, ticket.name + " has already checked in", Toast.LENGTH_SHORT).show();
                    scannedBookingTicket = null;
                }
                return;
            }
        }
        scannedBookingTicket = null;
        Toast.makeText(this,"QR Code not for this event. Please check again.", Toast.LENGTH_SHORT)
                .show();
    }

    public void setUserDetailsLayoutData(AttendeeTicket ticket){
        SpannableString spannableString = new SpannableString("Booking Id: " + ticket.getBookingId());
        // "Booking Id:" covers characters 0 to 10, so it is made bold. The space at index 11 is
        // left unstyled, and the colour runs from 12 to the end, which covers the id itself.
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, 11,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#CE4a46")), 12, spannableString.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        bookingIdText.setText(spannableString);

        userNameText.setText(ticket.getName());
        userPhoneText.setText(ticket.getMobile());
        userTicketType.setText(ticket.getTicketType());
    }

    /**
     * Writes true under the booking at checkins. The check-in listener then receives the change,
     * sets checkedIn and redraws the list, so a second scan of the same code reports that the
     * person has already checked in. The toast reads scannedBookingTicket's name, so the field is
     * cleared only after the toast.
     */
    public void checkInUser(String bookingId){
        FirebaseDatabase database = FirebaseDatabase.getInstance();
        database.getReference("checkins/" + accountId + "/" + eventId + "/" + bookingId)
                .setValue(true);
        Toast.makeText(this,scannedBookingTicket.name + " checked in successfully",
                Toast.LENGTH_LONG).show();
        scannedBookingTicket = null;
        animateUserDetailsLayoutOut();
    }

    /**
     * True while the panel is up. It is set when the in-animation starts and cleared when the
     * out-animation ends, and the back and Up handlers read it.
     */
    boolean isUserDetailsShown = false;

    /**
     * With a duration of 0 the panel appears at once: it moves from MOVE_VIEW_TO_POS pixels below
     * its place to 0, while the dim view goes from transparent to opaque.
     */
    public void animateUserDetailsLayoutIn(){

        ObjectAnimator moveUp = ObjectAnimator.ofFloat(userDetailsLayout, View.TRANSLATION_Y,
                MOVE_VIEW_TO_POS, 0);
        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(dimView, View.ALPHA, 0f, 1f);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(0);
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());

        animatorSet.playTogether(moveUp,alphaAnim);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Both views are GONE until this point, so they are made visible when the
                // animation starts.
                userDetailsLayout.setVisibility(View.VISIBLE);
                dimView.setVisibility(View.VISIBLE);
                isUserDetailsShown = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animatorSet.start();
    }

    /**
     * Over 300 ms the panel slides down by MOVE_VIEW_TO_POS while the dim view fades out; the
     * views are hidden only when the animation ends.
     */
    public void animateUserDetailsLayoutOut(){

        ObjectAnimator moveDown = ObjectAnimator.ofFloat(userDetailsLayout, View.TRANSLATION_Y,
                0, MOVE_VIEW_TO_POS);
        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(dimView, View.ALPHA, 1f, 0f);


        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(300);
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorSet.playTogether(moveDown,alphaAnim);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                userDetailsLayout.setVisibility(View.GONE);
                dimView.setVisibility(View.GONE);
                // Until this runs the flag stays true, so a back press during the slide starts
                // another out-animation.
                isUserDetailsShown = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animatorSet.start();

    }

    @Override
    public void onBackPressed() {
        // Back first closes the panel, and only with the panel closed does it leave the screen.
        if(isUserDetailsShown){
            animateUserDetailsLayoutOut();
        }else{
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
