/*
 * Lets an organizer view, add, edit and delete an event's ticket types (its EhPrices entries),
 * pick the text shown on the booking button and choose whether the convenience fee is charged. The
 * event either arrives parcelled in the launching intent or is fetched by id through
 * EventDetailsUtils, and both paths end in setData, which builds the screen and draws the ticket
 * cards through manageCouponsList. Adds and edits happen in CreateNewTicketTypeActivity and come
 * back through onActivityResult, which patches event.ehPrices and redraws the list. In the
 * add-event flow the event is handed back to the caller and saved on every pause; otherwise
 * updateEvent sends it to the server after fetching a fresh token. The isContentEdited flag, set
 * by every change, drives the Done menu item and the unsaved-changes prompt on back.
 */
package com.melrazo.pulse.screens;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.auth0.api.callback.RefreshIdTokenCallback;
import com.melrazo.pulse.OrganizerApplication;
import com.melrazo.pulse.R;
import com.melrazo.pulse.data.EhPrices;
import com.melrazo.pulse.data.Event;
import com.melrazo.pulse.data.EventAdditionalDetails;
import com.melrazo.pulse.firebaseUtils.EventDetailsUtils;
import com.melrazo.pulse.network.UpdateEventRequest;
import com.melrazo.pulse.user.Preferences;
import com.google.firebase.database.DatabaseError;

import java.util.ArrayList;
import java.util.List;

public class OnlineReservationsActivity extends BaseActivity implements EventDetailsUtils.OnEventDetailsLoadListener {

    /**
     * Shared by both the add and the edit launch of the ticket editor; onActivityResult tells them
     * apart by the "edited_pos" extra, not by this code.
     */
    public static final int REQUEST_CODE_NEW_TICKET_TYPE = 9;
    LinearLayout ticketTypeContainer;
    /**
     * Spinner entries: index 0 is the "Select" placeholder that updateEvent refuses, and index 4
     * exists only when the event's stored booking text matches none of the three fixed choices.
     */
    ArrayList<String> bookingButtonTexts;
    Spinner bookingTextEt;
    TextView messageHeader, ticketsHeading, messageSubHeader;
    MenuItem actionDone, actionNext;
    LinearLayout addTicketType;
    private String onlineReservationText = "Do you know that <b>50%</b> of tickets are booked outside the business hours? Showbook can help you with online reservations so that you do not miss on them.<br><br>We collect name, email and mobile number of the people who purchase tickets on our platform. If you want to collect additional details like Blood Group, Age, Gender, etc please mail us at <font color=#1D426D><u>help@showbook.example</u></font>";
    /**
     * The %commission% placeholder is replaced with the organizer's stored commission in setData;
     * when that value is zero or less the sub-header keeps whatever text the layout gives it.
     */
    private String messageSubheaderText = "Important: You will be charged <b>%commission%</b> commission (inclusive of service tax) for tickets sold on Showbook platform. We do not charge for free registrations. This fees is also inclusive of payment gateway charges.";

    ProgressDialog dialog;
    /**
     * Set in onDestroy so token and network callbacks that arrive after the screen is gone skip
     * the dialog and the toasts.
     */
    private boolean isDestroyed;
    /**
     * True when this screen is one step of creating an event; it shows Next instead of Done, skips
     * the unsaved prompt, hands the event back as a result and makes onPause save the draft.
     */
    boolean isAddEvent;
    Event event;
    private boolean isContentEdited;
    private CheckBox commissionCheck;
    EventDetailsUtils eventDetailsUtils;
    /**
     * Copied from the event in setData and used as the key when onPause saves the in-progress
     * event.
     */
    String eventPreferenceId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_online_reservations);
        isAddEvent = getIntent().getBooleanExtra("is_add_event", false);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if (isAddEvent) {
            getSupportActionBar().setTitle("Step 5: Add Ticket Types");
        } else {
            getSupportActionBar().setTitle("Ticket Types");
        }

        // With an id the event must be fetched; EventDetailsUtils reports back through the three
        // OnEventDetailsLoadListener callbacks at the end of this class, which either call setData
        // or finish.
        String eventId = getIntent().getStringExtra("event_id");
        if (eventId != null) {
            Preferences preferences = Preferences.getInstance(this);
            String organizerId = preferences.getUserAccountId();
             eventDetailsUtils = new EventDetailsUtils(organizerId,eventId,this);
        } else {
            event = (Event) getIntent().getParcelableExtra("event");
            if (event != null) {
                setData();
            } else {
                Toast.makeText(this, "No detail found", Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }

    /**
     * Builds the whole screen from event, so event must already be set; onCreate and
     * onEventDetailsLoadComplete both call it only after assigning it.
     */
    public void setData() {
        // Makes the spinner listener ignore its first onItemSelected, which comes from the
        // setSelection call at the end of this method rather than from the user.
        skipSelectionCheck = true;
        eventPreferenceId = event.newPreferenceId;
        ticketTypeContainer = (LinearLayout) findViewById(R.id.ticket_types_container);

        commissionCheck = (CheckBox) findViewById(R.id.commision_fee_check);
        // onBackPressed compares the box against event.chargeConvenienceFee, so seeding it from
        // the stored value makes an untouched box count as unchanged.
        commissionCheck.setChecked(event.chargeConvenienceFee);
        commissionCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeContentEditedState(true);
            }
        });
        addTicketType = (LinearLayout) findViewById(R.id.add_ticket_type);
        messageHeader = (TextView) findViewById(R.id.message_header);
        messageHeader.setText(Html.fromHtml(onlineReservationText));

        messageSubHeader = (TextView) findViewById(R.id.message_sub_header);
        Preferences pref = Preferences.getInstance(this);
        float commission = pref.getPrefOrganizerCommission();
        if (commission > 0) {
            messageSubHeader.setText(Html.fromHtml(messageSubheaderText.replace("%commission%", "" + commission)));
        }
        addTicketType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportActionToAnalytics("createTicketTypeClick", null);
                Intent activity = new Intent(OnlineReservationsActivity.this, CreateNewTicketTypeActivity.class);
                activity.putExtra("event", event);
                startActivityForResult(activity, REQUEST_CODE_NEW_TICKET_TYPE);
            }
        });
        ticketsHeading = (TextView) findViewById(R.id.tickets_heading);
        SpannableString content = new SpannableString("Tickets");
        content.setSpan(new UnderlineSpan(), 0, content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ticketsHeading.setText(content);

        bookingTextEt = (Spinner) findViewById(R.id.booking_text_spinner);
        TextView header = (TextView) findViewById(R.id.booking_text_header);
        SpannableString s = new SpannableString("Call to action This text will appear on the booking button");
        // Characters 0 to 14 are "Call to action", which is bolded and enlarged; from index 15,
        // just past the space, the rest is greyed as a hint.
        s.setSpan(new StyleSpan(Typeface.BOLD), 0, 14, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        s.setSpan(new RelativeSizeSpan(1.2f), 0, 14, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        s.setSpan(new ForegroundColorSpan(Color.parseColor("#696969")), 15, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        header.setText(s);

        bookingButtonTexts = new ArrayList<>();
        bookingButtonTexts.add("Select");
        bookingButtonTexts.add("Book Tickets");
        bookingButtonTexts.add("Register Now");
        bookingButtonTexts.add("RSVP");

        int index = 0;
        // Detaches any listener set by an earlier setData call, so attaching the new adapter below
        // cannot mark the content as edited.
        bookingTextEt.setOnItemSelectedListener(null);

        if (isAddEvent) {
            if (event.ehPrices != null && event.ehPrices.size() > 0) {
                manageCouponsList(event.ehPrices);
                ticketsHeading.setVisibility(View.VISIBLE);
            } else {
                ticketsHeading.setVisibility(View.GONE);
                messageHeader.setVisibility(View.VISIBLE);
                ticketTypeContainer.setVisibility(View.GONE);
            }
            // The add flow always starts on the placeholder, so the user has to pick a button text
            // before updateEvent accepts the step.
            index = 0;
        } else {

            if (event.ehPrices != null && event.ehPrices.size() > 0) {
                manageCouponsList(event.ehPrices);
                ticketsHeading.setVisibility(View.VISIBLE);
            } else {
                ticketsHeading.setVisibility(View.GONE);
                messageHeader.setVisibility(View.VISIBLE);
                ticketTypeContainer.setVisibility(View.GONE);
            }

            // Matching ignores case, so a stored "rsvp" selects index 3; any other text, for
            // example "Join Waitlist", is appended as a fifth entry and selected at index 4, which
            // keeps the existing value when saving.
            if (event.bookingText.equalsIgnoreCase("Book Tickets")) {
                index = 1;
            } else if (event.bookingText.equalsIgnoreCase("Register Now")) {
                index = 2;
            } else if (event.bookingText.equalsIgnoreCase("RSVP")) {
                index = 3;
            } else {
                index = 4;
                bookingButtonTexts.add(event.bookingText);
            }
        }
        ArrayAdapter aa = new ArrayAdapter(this,android.R.layout.simple_spinner_item,bookingButtonTexts.toArray());
        aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        bookingTextEt.setAdapter(aa);

        bookingTextEt.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The first callback comes from the initial selection, not from the user
                if (skipSelectionCheck)
                    skipSelectionCheck = false;
                else
                    changeContentEditedState(true);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Done only after the listener is attached; the callback it triggers is the one
        // skipSelectionCheck swallows.
        bookingTextEt.setSelection(index);
    }

    boolean skipSelectionCheck = false;

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Rebuilds every card from scratch on each call, and removeAllViews keeps cards from being
     * duplicated. This is the single redraw path after an add, edit or delete, so the index each
     * card captures always matches its current position in event.ehPrices.
     */
    public void manageCouponsList(List<EhPrices> coupons) {
        ticketTypeContainer.setVisibility(View.VISIBLE);
        ticketTypeContainer.removeAllViews();

        for (int i = 0; i < coupons.size(); i++) {

            EhPrices coupon = coupons.get(i);
            View view = LayoutInflater.from(this)
                    .inflate(R.layout.card_ehprice_layout, ticketTypeContainer, false);
            TextView couponName = (TextView) view.findViewById(R.id.price_name);
            TextView couponPrice = (TextView) view.findViewById(R.id.price_value);

            couponName.setText(coupon.name);
            // Shows the price after a rupee sign.
            couponPrice.setText("\u20B9 " + coupon.price);

            TextView couponNote = (TextView) view.findViewById(R.id.price_note);

            if (coupon.note != null && coupon.note.length() > 0) {
                couponNote.setVisibility(View.VISIBLE);
                couponNote.setText(coupon.note);
            } else {
                couponNote.setVisibility(View.GONE);
            }

            // Captured for the delete dialog; it stays valid because every removal redraws the
            // list.
            final int pos = i;
            view.findViewById(R.id.delete_ticket_type).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new AlertDialog.Builder(OnlineReservationsActivity.this)
                            .setTitle("Delete ticket type")
                            .setMessage("Are you sure you want to delete this ticket type?")
                            .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            reportActionToAnalytics("deleteTicketTypeClick", null);
                            dialog.dismiss();
                            removeSelectedItem(pos);
                        }
                    })
                            .show();

                }
            });
            // The edit button carries its index as a tag, read back on click and sent as
            // "edit_position" so the editor knows which entry to change.
            view.findViewById(R.id.edit_ticket_type).setTag(i);
            view.findViewById(R.id.edit_ticket_type).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    reportActionToAnalytics("editTicketTypeClick", null);
                    Intent activity = new Intent(OnlineReservationsActivity.this, CreateNewTicketTypeActivity.class);
                    activity.putExtra("event", event);
                    activity.putExtra("edit_position", (int) view.getTag());
                    startActivityForResult(activity, REQUEST_CODE_NEW_TICKET_TYPE);

                }
            });
            ticketTypeContainer.addView(view);
        }
    }

    /**
     * Order matters: checkAdditionalFields reads the entry's name at pos, so it must run before
     * the entry is removed. Passing a null price with isEdit false only strips that name from the
     * additional fields.
     */
    private void removeSelectedItem(int pos) {
        changeContentEditedState(true);
        checkAdditionalFields(pos, null, false);
        event.ehPrices.remove(pos);

        manageCouponsList(event.ehPrices);

    }

    @Override
    protected void onDestroy() {
        // eventDetailsUtils exists only when the screen was opened with an event id, hence the
        // null check before removeRef.
        isDestroyed = true;
        if(eventDetailsUtils!=null){
            eventDetailsUtils.removeRef();
        }

        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Clearing first keeps repeated calls from stacking items. The
        // changeContentEditedState(false) call below then sets the initial visibility of Done and
        // Next and also resets isContentEdited to false.
        menu.clear();
        getMenuInflater().inflate(R.menu.menu_create_new_coupon, menu);
        actionDone = menu.findItem(R.id.action_create_coupon);
        actionNext = menu.findItem(R.id.action_next_step);
        changeContentEditedState(false);

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Records whether there are unsaved edits and syncs the menu: the add flow always shows Next
     * and hides Done, while the edit flow hides Next and shows Done only while edited. The null
     * checks cover calls made before the menu has been inflated.
     */
    public void changeContentEditedState(boolean isModified) {
        this.isContentEdited = isModified;

        if (isAddEvent) {
            if (actionNext != null) actionNext.setVisible(true);

            if (actionDone != null) actionDone.setVisible(false);
        } else {
            if (actionNext != null) actionNext.setVisible(false);

            if (actionDone != null) {

                if (isContentEdited)
                    actionDone.setVisible(true);
                else
                    actionDone.setVisible(false);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
        } else if (item.getItemId() == R.id.action_create_coupon || id == R.id.action_next_step) {
            reportActionToAnalytics("updateEventClick", null);
            updateEvent();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Leaves without asking when the screen was never built (commissionCheck is null), when
        // nothing changed, or in the add flow, where onPause saves the draft. Ticking the box and
        // then unticking it leaves it equal to the stored value, but the click already set
        // isContentEdited, so the prompt still appears.
        if (commissionCheck == null || (commissionCheck.isChecked() == event.chargeConvenienceFee && !isContentEdited) || isAddEvent) {
            finish();

        } else {
            new AlertDialog.Builder(this)
                    .setTitle("Unsaved Data")
                    .setMessage("You have unsaved changes. Are you sure you want to continue ? ")
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            OnlineReservationsActivity.this.finish();
                        }
                    })
                    .show();

        }
    }

    public void updateEvent() {
        // Position 0 is the "Select" placeholder, and nothing is saved until a real text is
        // chosen.
        if (bookingTextEt.getSelectedItemPosition() != 0) {
            // The choice and the fee box are written into event before branching, so both the
            // returned event and the uploaded one carry them.
            event.bookingText = bookingButtonTexts.get(bookingTextEt.getSelectedItemPosition());
            event.setChargeConvenienceFee(commissionCheck.isChecked());
            if (isAddEvent) {
                // The add flow needs at least one ticket type before it returns the event to the
                // caller with RESULT_OK and finishes.
                if (event.ehPrices != null && event.ehPrices.size() > 0) {
                    Intent i = new Intent();
                    i.putExtra("event", event);
                    setResult(RESULT_OK, i);
                    finish();
                } else {
                    Toast.makeText(OnlineReservationsActivity.this, "Please add at least one ticket type", Toast.LENGTH_SHORT).show();

                }
            } else {
                // The progress dialog stays up until one of the callbacks below dismisses it; the
                // token comes first because UpdateEventRequest needs it.
                dialog = ProgressDialog.show(this, null, "Updating event. Please wait..");
                ((OrganizerApplication) getApplication()).getToken(new RefreshIdTokenCallback() {
                    @Override
                    public void onSuccess(String idToken, String refreshToken, int tokenType) {
                        if (!isDestroyed) {
                            UpdateEventRequest.submit(OnlineReservationsActivity.this, event, Request.Priority.IMMEDIATE, idToken,
                                    new Response.Listener<Void>() {
                                        @Override
                                        public void onResponse(Void response, boolean isConnectedToServer) {
                                            // Runs even after destroy, so a late success still
                                            // clears the edited flag; only the UI work is guarded.
                                            changeContentEditedState(false);
                                            if (!isDestroyed) {
                                                dialog.dismiss();
                                                Toast.makeText(OnlineReservationsActivity.this, "Event updated successfully. It could take a few seconds to reflect here.", Toast.LENGTH_SHORT).show();

                                            }
                                        }
                                    }, new Response.ErrorListener() {
                                        @Override
                                        public void onErrorResponse(VolleyError error) {

                                            if (!isDestroyed) {
                                                dialog.dismiss();
                                                Toast.makeText(OnlineReservationsActivity.this, "Some problem occurred. Please try again.", Toast.LENGTH_SHORT).show();

                                            }
                                        }
                                    });
                        }
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        if (!isDestroyed) {
                            Toast.makeText(OnlineReservationsActivity.this, "Some problem occurred. Please try again.", Toast.LENGTH_SHORT).show();
                            dialog.dismiss();
                        }
                    }
                });
            }

        } else {
            Toast.makeText(OnlineReservationsActivity.this, "Please select book button text.", Toast.LENGTH_SHORT).show();

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == REQUEST_CODE_NEW_TICKET_TYPE && resultCode == RESULT_OK) {
            changeContentEditedState(true);
            EhPrices price = data.getParcelableExtra("price");
            // A value of -1 marks a new ticket type, which is appended, creating the list if the
            // event had none. Any other value replaces the entry at that index in place.
            int pos = data.getIntExtra("edited_pos", -1);

            if (pos != -1) {
                // The rename has to be passed on before the old entry is replaced, because
                // checkAdditionalFields looks up the old name at pos.
                checkAdditionalFields(pos, price, true);
                event.ehPrices.remove(pos);
                event.ehPrices.add(pos, price);
            } else {
                if (event.ehPrices == null) {
                    event.ehPrices = new ArrayList<>();
                }
                event.ehPrices.add(price);
            }

            manageCouponsList(event.ehPrices);
        }

    }

    /**
     * Keeps each additional field's priceSlabs name list in step with a rename or delete of the
     * ticket type at pos. It reads the current name at pos, removes the first case-insensitive
     * match in each field, and on an edit puts price's name back at the same index. For example,
     * slabs ["Early","VIP"] with "vip" renamed to "Gold" become ["Early","Gold"]. When isEdit is
     * true, price must be non-null.
     */
    public void checkAdditionalFields(int pos, EhPrices price, boolean isEdit) {
        String priceName = event.ehPrices.get(pos).getName();
        if (event.additionalFields != null && event.additionalFields.size() > 0) {
            for (EventAdditionalDetails eventAdditionalDetail : event.additionalFields) {
                for (int i = 0; i < eventAdditionalDetail.priceSlabs.size(); i++) {
                    if (eventAdditionalDetail.priceSlabs.get(i).equalsIgnoreCase(priceName)) {
                        eventAdditionalDetail.priceSlabs.remove(i);
                        if (isEdit) {
                            eventAdditionalDetail.priceSlabs.add(i, price.getName());
                        }
                        break;
                    }
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // In the add flow the draft is saved every time the screen leaves the foreground,
        // including on the way to the ticket editor, under eventPreferenceId.
        if (isAddEvent) {
            event.setChargeConvenienceFee(commissionCheck.isChecked());
            saveEventToFirebase(eventPreferenceId
                    ,event);
        }
    }

    /**
     * Marks the screen edited on every text change; the before and after hooks do nothing.
     */
    TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            changeContentEditedState(true);
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @Override
    public void onEventDetailsLoadComplete(Event event) {
        this.event=event;
        setData();
    }

    @Override
    public void onEventDetailsLoadEmpty() {
        Toast.makeText(this,"No detail found",Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    public void onEventDetailsLoadError(DatabaseError databaseError) {
        // Permission and network errors get their own messages and any other code closes without
        // one; every error finishes the screen.
        if(databaseError.getCode()==DatabaseError.PERMISSION_DENIED) {
            Toast.makeText(this,"Permission Denied",Toast.LENGTH_SHORT).show();
        }else if(databaseError.getCode()==DatabaseError.NETWORK_ERROR){
            Toast.makeText(this,"Oops! Something went wrong. Try again",Toast.LENGTH_SHORT).show();

        }

        finish();
    }
    }
