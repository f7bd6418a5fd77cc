/*
 * Shows one attendee ticket, passed in the launching intent, as a list of label and value rows,
 * and lets the organizer fill in a missing name, mobile number or email and send it to the server.
 * onCreate reads the ticket and builds the rows through setAttendeeData, which runs again after a
 * successful update so the rows show the new values. Each editable row swaps its text for an input
 * field and reveals the Submit menu item. Submit goes through makeUpdateDataRequest and
 * updateUserData, which gets a token before calling UpdateAttendeeDetails. A Firebase listener on
 * the event's followups node is attached in onCreate and removed in onDestroy, and going back asks
 * for confirmation while any input field holds text.
 */
package com.melrazo.pulse.screens;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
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
import com.melrazo.pulse.data.EventData;
import com.melrazo.pulse.network.UpdateAttendeeDetails;
import com.melrazo.pulse.user.Preferences;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The row views and input fields built by setAttendeeData are kept as fields so the menu, back and
 * submit handlers can read them later. They are replaced with new instances each time the rows are
 * rebuilt.
 */
public class UserDetailsActivity extends BaseActivity {

    /**
     * Request code used when starting RefundTicketActivity. onActivityResult closes this screen
     * only when a result comes back under this code with RESULT_OK.
     */
    public static final int REQUEST_RESULT_REFUND_TICKET = 153;
    ProgressDialog dialog;

    LinearLayout detailsContainer;
    EventData.AttendeeTicket attendeeTicket;

    TextView nameTextView;
    ImageView editNameImage;
    TextView emailTextView;
    ImageView editEmailImage;
    TextView mobileNoTextView;
    ImageView editMobileImage;

    /**
     * Input fields for the three editable rows. makeUpdateDataRequest and onBackPressed treat any
     * field with non-blank trimmed text as a pending change, whether or not that field is
     * currently shown.
     */
    EditText nameEditText;
    EditText mobileEditText;
    EditText emailEditText;

    /**
     * Set in onCreateOptionsMenu and shown or hidden by the edit and cancel icons, so those click
     * handlers rely on the menu having been created before they run.
     */
    MenuItem submitChanges;

    /**
     * Set in onDestroy and checked by onBackPressed before it builds a confirmation dialog.
     */
    boolean isDestroyed;

    /**
     * Kept so onDestroy can detach the same listener it was registered with.
     */
    DatabaseReference followupsRef;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_details);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Used only to build the Firebase path below. A missing extra gives null, which string
        // concatenation turns into the text null inside that path.
        final String eventId = getIntent().getStringExtra("event_id");

        // The action-button row is hidden here, so the REFUND styling applied below does not show
        // while it stays hidden. The refund link added by setAttendeeData is the visible route to
        // a refund.
        LinearLayout buttonsContainer = (LinearLayout) findViewById(R.id.action_btn_layout);
        buttonsContainer.setVisibility(View.GONE);

        findViewById(R.id.reject_action).setVisibility(View.GONE);
        findViewById(R.id.separator).setVisibility(View.GONE);

        TextView acceptAction = (TextView) findViewById(R.id.accept_action);
        acceptAction.setTextColor(Color.WHITE);
        acceptAction.setBackground(getResources().getDrawable(R.drawable.red_btn_bg));
        acceptAction.setText("REFUND");
        acceptAction.setTextSize(16);

        acceptAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });


        // The ticket must arrive as a parcelable under attendee_ticket. If it is absent,
        // setAttendeeData shows an error toast and builds no rows.
        attendeeTicket = getIntent().getParcelableExtra("attendee_ticket");

        setAttendeeData();


        String userAccountId = Preferences.getInstance(this).getUserAccountId();

        // Listens on followups/<account id>/<event id>. The listener stays attached until
        // onDestroy removes it.
        followupsRef = FirebaseDatabase.getInstance().getReference("followups/" + userAccountId + "/" + eventId);
        followupsRef.addValueEventListener(listener);
    }

    /**
     * Firebase delivers a snapshot once when the listener is attached and again after each change
     * under the node, and each one calls checkIsWaverFormSigned. Cancellation is ignored.
     */
    ValueEventListener listener = new ValueEventListener() {

        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            if (dataSnapshot != null) {
                checkIsWaverFormSigned();
            }
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {

        }
    };

    public void checkIsWaverFormSigned() {

    }

    /**
     * Clears the container and rebuilds every row from attendeeTicket, so it can be called again
     * after an update without duplicating rows. Each row is inflated with attachToRoot false and
     * then added explicitly, so the rows appear in the order they are added here.
     */
    public void setAttendeeData() {

        // The attendee's name becomes the toolbar title; a null or empty name falls back to the
        // booking id.
        if (attendeeTicket != null) {
            if (attendeeTicket.name != null && attendeeTicket.name.length() > 0) {
                getSupportActionBar().setTitle(attendeeTicket.name);
            } else {

                getSupportActionBar().setTitle(attendeeTicket.bookingId);
            }

            detailsContainer = (LinearLayout) UserDetailsActivity.this.findViewById(R.id.attendee_detail_container);
            detailsContainer.removeAllViews();

            View v = LayoutInflater.from(UserDetailsActivity.this).inflate(R.layout.attendee_detail_item_layout, detailsContainer, false);
            TextView keyTv = (TextView) v.findViewById(R.id.key_name);
            keyTv.setText("Booking Id");
            TextView valueTv = (TextView) v.findViewById(R.id.key_value);
            valueTv.setText(attendeeTicket.bookingId);
            detailsContainer.addView(v);

            v = LayoutInflater.from(UserDetailsActivity.this).inflate(R.layout.attendee_detail_item_layout, detailsContainer, false);
            keyTv = (TextView) v.findViewById(R.id.key_name);
            keyTv.setText("Name");
            nameTextView = (TextView) v.findViewById(R.id.key_value);
            editNameImage = (ImageView) v.findViewById(R.id.edit_image);

            // Cancel hides the input and brings back the text and the edit icon, but it does not
            // clear what was typed. That text still counts for Submit and for the unsaved-changes
            // check on back.
            final ImageView cancelNameEdit = (ImageView) v.findViewById(R.id.cancel_edit);
            cancelNameEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    submitChanges.setVisible(false);
                    nameEditText.setVisibility(View.GONE);
                    nameTextView.setVisibility(View.VISIBLE);
                    cancelNameEdit.setVisibility(View.GONE);
                    editNameImage.setVisibility(View.VISIBLE);
                    if (nameEditText != null) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(nameEditText.getWindowToken(), 0);
                    }
                }
            });

            nameEditText = (EditText) v.findViewById(R.id.key_value_edittext);
            nameEditText.setHint("Enter Name ");
            // Editing swaps the value text for the input field, shows Submit and the cancel icon,
            // focuses the field and asks the soft keyboard to open on it.
            editNameImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    submitChanges.setVisible(true);
                    nameEditText.setVisibility(View.VISIBLE);
                    nameTextView.setVisibility(View.GONE);
                    cancelNameEdit.setVisibility(View.VISIBLE);
                    editNameImage.setVisibility(View.GONE);
                    nameEditText.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.showSoftInput(nameEditText, InputMethodManager.SHOW_IMPLICIT);
                }
            });
            // The edit icon stays visible only when the ticket has no name, so this row can be
            // edited only to fill in a missing value. A null or empty name is shown as UNKNOWN.
            if (attendeeTicket.name != null && attendeeTicket.name.length() > 0) {
                nameTextView.setText(attendeeTicket.name);
                editNameImage.setVisibility(View.GONE);
            } else {
                editNameImage.setVisibility(View.VISIBLE);
                nameTextView.setText("UNKNOWN");
            }
            detailsContainer.addView(v);

            v = LayoutInflater.from(UserDetailsActivity.this).inflate(R.layout.attendee_detail_item_layout, detailsContainer, false);
            keyTv = (TextView) v.findViewById(R.id.key_name);
            keyTv.setText("Mobile");
            mobileNoTextView = (TextView) v.findViewById(R.id.key_value);
            editMobileImage = (ImageView) v.findViewById(R.id.edit_image);

            mobileEditText = (EditText) v.findViewById(R.id.key_value_edittext);
            mobileEditText.setHint("Enter Mobile no");
            // A number input type makes the soft keyboard offer digits for the mobile field.
            mobileEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
            final ImageView cancelMobileEdit = (ImageView) v.findViewById(R.id.cancel_edit);
            cancelMobileEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    submitChanges.setVisible(false);
                    mobileEditText.setVisibility(View.GONE);
                    mobileNoTextView.setVisibility(View.VISIBLE);
                    cancelMobileEdit.setVisibility(View.GONE);
                    editMobileImage.setVisibility(View.VISIBLE);
                    if (mobileEditText != null) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(mobileEditText.getWindowToken(), 0);
                    }
                }
            });
            editMobileImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    submitChanges.setVisible(true);
                    mobileEditText.setVisibility(View.VISIBLE);
                    mobileNoTextView.setVisibility(View.GONE);
                    cancelMobileEdit.setVisibility(View.VISIBLE);
                    editMobileImage.setVisibility(View.GONE);
                    mobileEditText.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.showSoftInput(mobileEditText, InputMethodManager.SHOW_IMPLICIT);
                }
            });
            // Same rule as the name row: the edit icon shows only for a null or empty mobile
            // number, which is displayed as UNKNOWN.
            if (attendeeTicket.mobile != null && attendeeTicket.mobile.length() > 0) {
                mobileNoTextView.setText(attendeeTicket.mobile);
                editMobileImage.setVisibility(View.GONE);
            } else {
                editMobileImage.setVisibility(View.VISIBLE);
                mobileNoTextView.setText("UNKNOWN");
            }
            // Tapping anywhere on the mobile row hands the number to callPhone, but only when the
            // ticket already holds one. The check reads the ticket, not the input field.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (attendeeTicket.mobile != null && attendeeTicket.mobile.length() > 0) {
                        callPhone(attendeeTicket.mobile);
                    }
                }
            });
            detailsContainer.addView(v);

            v = LayoutInflater.from(UserDetailsActivity.this).inflate(R.layout.attendee_detail_item_layout, detailsContainer, false);
            keyTv = (TextView) v.findViewById(R.id.key_name);
            keyTv.setText("Email");
            emailTextView = (TextView) v.findViewById(R.id.key_value);
            editEmailImage = (ImageView) v.findViewById(R.id.edit_image);

            emailEditText = (EditText) v.findViewById(R.id.key_value_edittext);
            emailEditText.setHint("Enter Email ");
            final ImageView cancelEmailEdit = (ImageView) v.findViewById(R.id.cancel_edit);
            cancelEmailEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The email cancel and edit handlers follow the same visibility sequence as
                    // the name and mobile rows, in a slightly different order that has the same
                    // result.
                    emailEditText.setVisibility(View.GONE);
                    emailTextView.setVisibility(View.VISIBLE);
                    submitChanges.setVisible(false);
                    cancelEmailEdit.setVisibility(View.GONE);
                    editEmailImage.setVisibility(View.VISIBLE);
                    if (emailEditText != null) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(emailEditText.getWindowToken(), 0);
                    }
                }
            });
            editEmailImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    emailEditText.setVisibility(View.VISIBLE);
                    emailTextView.setVisibility(View.GONE);
                    submitChanges.setVisible(true);
                    cancelEmailEdit.setVisibility(View.VISIBLE);
                    editEmailImage.setVisibility(View.GONE);
                    emailEditText.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.showSoftInput(emailEditText, InputMethodManager.SHOW_IMPLICIT);
                }
            });
            // The edit icon shows only for a null or empty email, which is displayed as UNKNOWN.
            if (attendeeTicket.email != null && attendeeTicket.email.length() > 0) {
                emailTextView.setText(attendeeTicket.email);
                editEmailImage.setVisibility(View.GONE);
            } else {
                editEmailImage.setVisibility(View.VISIBLE);
                emailTextView.setText("UNKNOWN");
            }
            // Tapping the email row hands the ticket's stored email to sendEmail, and only when
            // one exists.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (attendeeTicket.email != null && attendeeTicket.email.length() > 0) {
                        sendEmail(attendeeTicket.email);
                    }
                }
            });
            detailsContainer.addView(v);

            // The three-row breakdown appears when any one of sale amount, organizer amount or
            // commission is non-zero. Only when all three are zero does a single Amount row show
            // attendeeTicket.amount instead. Each value is rounded with Math.round, so 499.5 shows
            // as ₹ 500 and 0.4 as ₹ 0.
            if (attendeeTicket.saleAmount != 0
                || attendeeTicket.amountForOrganizer != 0
                || attendeeTicket.ehCommission != 0) {

                v = LayoutInflater.from(UserDetailsActivity.this).inflate(R.layout.attendee_detail_item_layout, detailsContainer, false);
                keyTv = (TextView) v.findViewById(R.id.key_name);
                keyTv.setText("Sale Amount");
                valueTv = (TextView) v.findViewById(R.id.key_value);
                valueTv.setText("₹ " + Math.round(attendeeTicket.saleAmount));
                detailsContainer.addView(v);

                v = LayoutInflater.from(UserDetailsActivity.this).inflate(R.layout.attendee_detail_item_layout, detailsContainer, false);
                keyTv = (TextView) v.findViewById(R.id.key_name);
                keyTv.setText("Eh Commission");
                valueTv = (TextView) v.findViewById(R.id.key_value);
                valueTv.setText("₹ " + Math.round(attendeeTicket.ehCommission));
                detailsContainer.addView(v);

                v = LayoutInflater.from(UserDetailsActivity.this).inflate(R.layout.attendee_detail_item_layout, detailsContainer, false);
                keyTv = (TextView) v.findViewById(R.id.key_name);
                keyTv.setText("Earnings");
                valueTv = (TextView) v.findViewById(R.id.key_value);
                valueTv.setText("₹ " + Math.round(attendeeTicket.amountForOrganizer));
                detailsContainer.addView(v);
            } else {
                v = LayoutInflater.from(UserDetailsActivity.this).inflate(R.layout.attendee_detail_item_layout, detailsContainer, false);
                keyTv = (TextView) v.findViewById(R.id.key_name);
                keyTv.setText("Amount");
                valueTv = (TextView) v.findViewById(R.id.key_value);
                valueTv.setText("₹ " + Math.round(attendeeTicket.amount));
                detailsContainer.addView(v);
            }

            // Organizer data, source and registration status rows are each added only when that
            // value is non-null and non-empty.
            if (attendeeTicket.organizerData != null && attendeeTicket.organizerData.length() > 0) {
                v = LayoutInflater.from(UserDetailsActivity.this).inflate(R.layout.attendee_detail_item_layout, detailsContainer, false);
                keyTv = (TextView) v.findViewById(R.id.key_name);
                keyTv.setText("Organizer  Data");
                valueTv = (TextView) v.findViewById(R.id.key_value);
                valueTv.setText(attendeeTicket.organizerData);
                detailsContainer.addView(v);
            }

            // Has Paid is added for every ticket, as Yes or No.
            v = LayoutInflater.from(UserDetailsActivity.this).inflate(R.layout.attendee_detail_item_layout, detailsContainer, false);
            keyTv = (TextView) v.findViewById(R.id.key_name);
            keyTv.setText("Has Paid");
            valueTv = (TextView) v.findViewById(R.id.key_value);
            valueTv.setText(attendeeTicket.hasPaid ? "Yes" : "No");
            detailsContainer.addView(v);

            if (attendeeTicket.src != null && attendeeTicket.src.length() > 0) {
                v = LayoutInflater.from(UserDetailsActivity.this).inflate(R.layout.attendee_detail_item_layout, detailsContainer, false);
                keyTv = (TextView) v.findViewById(R.id.key_name);
                keyTv.setText("Source");
                valueTv = (TextView) v.findViewById(R.id.key_value);
                valueTv.setText(attendeeTicket.src);
                detailsContainer.addView(v);
            }

            if (attendeeTicket.registrationStatus != null && attendeeTicket.registrationStatus.length() > 0) {
                v = LayoutInflater.from(UserDetailsActivity.this).inflate(R.layout.attendee_detail_item_layout, detailsContainer, false);
                keyTv = (TextView) v.findViewById(R.id.key_name);
                keyTv.setText("Registration Status");
                valueTv = (TextView) v.findViewById(R.id.key_value);
                valueTv.setText(attendeeTicket.registrationStatus);
                detailsContainer.addView(v);
            }

            // Iterates a copy of additionalDetails, so removing entries along the way leaves the
            // ticket's own map intact. The map must be non-null for the copy constructor, and
            // every key and value must be non-null because each is turned into text with toString.
            // Row order follows HashMap iteration, which has no defined order.
            Map<String, Object> dynamicForms = new HashMap<>(attendeeTicket.additionalDetails);
            Iterator it = dynamicForms.entrySet().iterator();
            while(it.hasNext()) {
                Map.Entry pair = (Map.Entry)it.next();
                v = LayoutInflater.from(UserDetailsActivity.this).inflate(R.layout.attendee_detail_item_layout, detailsContainer, false);
                keyTv = (TextView) v.findViewById(R.id.key_name);
                keyTv.setText(pair.getKey().toString());
                valueTv = (TextView) v.findViewById(R.id.key_value);
                valueTv.setText(pair.getValue().toString());
                detailsContainer.addView(v);
                // Removing through the iterator empties only the local copy.
                it.remove();
            }
        } else {
            Toast.makeText(this, "Something went wrong. Please try again.", Toast.LENGTH_SHORT).show();
        }

        // The refund link is offered only when the organizer's amount is above zero. It hands the
        // same ticket to RefundTicketActivity and waits for a result under
        // REQUEST_RESULT_REFUND_TICKET. The non-null check also guarantees detailsContainer was
        // assigned above.
        if (attendeeTicket != null && attendeeTicket.amountForOrganizer > 0) {
            View v = LayoutInflater.from(UserDetailsActivity.this).inflate(R.layout.refund_text_layout, detailsContainer, false);
            TextView refundTicketTv = (TextView) v.findViewById(R.id.refund_ticket);
            SpannableString content = new SpannableString("Click to Refund");
            // The underline runs from index 0 to the full length of the text, so the whole label
            // reads as a link.
            content.setSpan(new UnderlineSpan(), 0, content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            refundTicketTv.setText(content);
            refundTicketTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(UserDetailsActivity.this, RefundTicketActivity.class);
                    intent.putExtra("attendee_ticket", attendeeTicket);
                    startActivityForResult(intent, REQUEST_RESULT_REFUND_TICKET);
                }
            });
            detailsContainer.addView(v);
        }
    }

    /**
     * Clears the menu first so repeated calls do not stack items. The action_create_coupon item is
     * reused as the Submit item and kept hidden until an edit icon is tapped.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.clear();
        getMenuInflater().inflate(R.menu.menu_create_new_coupon, menu);
        submitChanges = menu.findItem(R.id.action_create_coupon);
        submitChanges.setTitle("Submit");
        submitChanges.setVisible(false);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up navigation goes through onBackPressed, so the unsaved-changes prompt applies there
        // too.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        } else if (item.getItemId() == R.id.action_create_coupon) {
            makeUpdateDataRequest();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Reads all three input fields, whichever rows are in edit mode. Each field gives its trimmed
     * text, or null when it is blank: "  new name " becomes "new name" and an untouched field
     * becomes null. Needs a non-null attendeeTicket for its booking id.
     */
    public void makeUpdateDataRequest() {
        String name, email, mobile;
        name = (nameEditText != null && nameEditText.getText().toString().trim().length() > 0) ? nameEditText.getText().toString().trim() : null;
        email = (emailEditText != null && emailEditText.getText().toString().trim().length() > 0) ? emailEditText.getText().toString().trim() : null;
        mobile = (mobileEditText != null && mobileEditText.getText().toString().trim().length() > 0) ? mobileEditText.getText().toString().trim() : null;
        updateUserData(attendeeTicket.bookingId, name, email, mobile);
    }

    /**
     * A new dialog is shown for each update and dismissed on every outcome: server success, server
     * error or token failure.
     */
    ProgressDialog progressBar;
    /**
     * Shows a blocking progress dialog, gets a token through OrganizerApplication, then submits at
     * high priority. Name, email and mobile are passed as given, nulls included. The booking id
     * sent has its last two characters removed, so ABC12345 is sent as ABC123; an id shorter than
     * two characters makes substring throw.
     */
    public void updateUserData(final String bookingId, final String name, final String email, final String mobile) {
        progressBar = ProgressDialog.show(UserDetailsActivity.this, null, "Updating data. Please wait...");
        ((OrganizerApplication) getApplication()).getToken(new RefreshIdTokenCallback() {
            @Override
            public void onSuccess(String s, String s1, int i) {
                UpdateAttendeeDetails.submit(UserDetailsActivity.this, s, bookingId.substring(0, bookingId.length() - 2), name, email, mobile,
                    Request.Priority.HIGH,
                    new Response.Listener<Void>() {
                        @Override
                        public void onResponse(Void response, boolean cached) {
                            // Copies the values that were sent into the ticket before rebuilding;
                            // a field left blank keeps the ticket's value.
                            if (name != null) {
                                attendeeTicket.setName(name);
                            }
                            if (email != null) {
                                attendeeTicket.setEmail(email);
                            }
                            if (mobile != null) {
                                attendeeTicket.setMobile(mobile);
                            }
                            // Rebuilding replaces the row views and points the input fields at
                            // new, empty ones. After a successful update the back-press check
                            // therefore sees no pending text, and the edit icons hide for values
                            // that are now filled.
                            setAttendeeData();
                            progressBar.dismiss();
                            Toast.makeText(UserDetailsActivity.this, "Organizer data updated successfully", Toast.LENGTH_SHORT).show();
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // A server error leaves the ticket and the typed text unchanged, so
                            // the user can submit again.
                            progressBar.dismiss();
                            Toast.makeText(UserDetailsActivity.this, "Some problem occurred. Please try again", Toast.LENGTH_SHORT).show();
                        }
                    });
            }

            @Override
            public void onFailure(Throwable throwable) {
                // A token failure ends the same way as a server error: nothing is sent and nothing
                // is changed.
                progressBar.dismiss();
                Toast.makeText(UserDetailsActivity.this, "Some problem occurred. Please try again", Toast.LENGTH_SHORT).show();
            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (followupsRef != null) {
            followupsRef.removeEventListener(listener);
        }
        isDestroyed = true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful refund closes this screen. Any other result, including a cancelled
        // refund, leaves it open.
        if (requestCode == REQUEST_RESULT_REFUND_TICKET && resultCode == RESULT_OK) {
            finish();
        }
    }

    /**
     * Prompts whenever any input field holds non-blank text, including fields whose edit was
     * cancelled, since cancel does not clear them. No keeps the screen open and Yes finishes it
     * without saving. With nothing typed it finishes at once. Once onDestroy has run, no dialog is
     * built and a back press with text present does nothing.
     */
    @Override
    public void onBackPressed() {
        if ((nameEditText != null && nameEditText.getText().toString().trim().length() > 0) || (emailEditText != null && emailEditText.getText().toString().trim().length() > 0) || (mobileEditText != null && mobileEditText.getText().toString().trim().length() > 0)) {
            if (!isDestroyed) {
                new AlertDialog.Builder(this)
                    .setTitle("Changes not saved")
                    .setMessage("You have unsaved data. Do you wish to continue ?")
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        UserDetailsActivity.this.finish();
                    }
                }).show();
            }
        } else {
            finish();
        }
    }
}
