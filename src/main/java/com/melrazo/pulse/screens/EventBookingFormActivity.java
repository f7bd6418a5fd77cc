/*
 * Shows an event's booking-form settings and lets the organizer edit them before sending the whole
 * event back to the server. EventDetailsUtils delivers the event through the load callbacks, and
 * setData then binds two switches and the question list to that shared Event object. Every later
 * edit (a switch toggle, a delete, or a question returned from AddNewQuestionActivity) changes
 * that object in place and calls changeContentEditedState(true), which shows the save menu item.
 * Saving fetches an ID token and submits the event with UpdateEventRequest. The isDestroyed flag
 * keeps late network callbacks from touching the UI once the screen is gone.
 */
package com.melrazo.pulse.screens;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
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
import com.melrazo.pulse.data.EventAdditionalDetails;
import com.melrazo.pulse.firebaseUtils.EventDetailsUtils;
import com.melrazo.pulse.network.UpdateEventRequest;
import com.melrazo.pulse.user.Preferences;
import com.google.firebase.database.DatabaseError;

import java.util.ArrayList;
import java.util.List;

public class EventBookingFormActivity extends BaseActivity implements EventDetailsUtils.OnEventDetailsLoadListener {

    /**
     * Request code shared by the add-question and edit-question launches, so onActivityResult
     * handles both in one branch.
     */
    public static final int REQUEST_RESPONSE_FOR_ADD_QUESTION = 1;
    LinearLayout requestPerAttendeeLayout;
    LinearLayout showBookingAfterPaymentLayout;
    Switch requestPerAttendeeSwitch;
    Switch showBookingAfterPaymentSwitch;
    TextView noQuestionsText;
    LinearLayout questionsContainer;
    /**
     * Null until onEventDetailsLoadComplete runs; every edit handler changes this object directly,
     * and updateEvent sends it as a whole.
     */
    Event event;
    /**
     * True while there are local changes not yet saved; it decides whether back shows the
     * unsaved-data prompt and whether the save item is visible.
     */
    boolean isContentEdited;
    /**
     * Stays null until onCreateOptionsMenu runs, so changeContentEditedState must tolerate it
     * being missing.
     */
    MenuItem actionDone;
    EventDetailsUtils eventDetailsUtils;
    ProgressDialog dialog;
    /**
     * Set in onDestroy and checked by the asynchronous token and request callbacks before they
     * show toasts or dismiss the dialog.
     */
    boolean isDestroyed;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_booking_forms_layout);
        getSupportActionBar().setTitle("Booking Form");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        final String eventId = getIntent().getStringExtra("event_id");
        final String accountId = Preferences.getInstance(this).getUserAccountId();
        // Passing this as the listener routes the loaded event, an empty result or a database
        // error to the three onEventDetailsLoad callbacks below.
        eventDetailsUtils = new EventDetailsUtils(accountId, eventId, this);
        requestPerAttendeeLayout = (LinearLayout) findViewById(R.id.request_per_attendee_layout);
        showBookingAfterPaymentLayout = (LinearLayout) findViewById(R.id.show_booking_after_payment_layout);
        requestPerAttendeeSwitch = (Switch) findViewById(R.id.switch1);
        showBookingAfterPaymentSwitch = (Switch) findViewById(R.id.switch2);
        noQuestionsText = (TextView) findViewById(R.id.no_questions_text);
        questionsContainer = (LinearLayout) findViewById(R.id.questions_container);
        // A new question is launched without an edit_position extra, so the result comes back as
        // -1 and onActivityResult appends it.
        findViewById(R.id.add_new_question).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(EventBookingFormActivity.this, AddNewQuestionActivity.class);
                intent.putExtra("event_id", eventId);
                startActivityForResult(intent, REQUEST_RESPONSE_FOR_ADD_QUESTION);
            }
        });

    }

    /**
     * Called once the event has loaded; it needs a non-null event field.
     */
    public void setData() {

        // The switches take their values before any change listener is attached, so loading the
        // stored values does not mark the form as edited.
        requestPerAttendeeSwitch.setChecked(event.requestPerAttendeeData);
        // This switch is bound to skipAttendeeData; the same field is written back in its listener
        // below.
        showBookingAfterPaymentSwitch.setChecked(event.skipAttendeeData);

        // Tapping anywhere on the row flips the switch, and that fires the switch's change
        // listener, which updates the event and the edited flag.
        requestPerAttendeeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestPerAttendeeSwitch.setChecked(!requestPerAttendeeSwitch.isChecked());
            }
        });

        showBookingAfterPaymentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBookingAfterPaymentSwitch.setChecked(!showBookingAfterPaymentSwitch.isChecked());
            }
        });

        // Each toggle writes straight into the shared Event, so the change is only kept if the
        // user later saves through updateEvent.
        requestPerAttendeeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                event.requestPerAttendeeData = isChecked;
                changeContentEditedState(true);
            }
        });

        showBookingAfterPaymentSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                event.skipAttendeeData = isChecked;
                changeContentEditedState(true);
            }
        });

        updateQuestionsList();
    }

    /**
     * Rebuilds the whole list from event.additionalFields each time, so row indices always match
     * list positions after an add, edit or delete.
     */
    public void updateQuestionsList(){
        // A null or empty list shows the placeholder text and hides the container instead of
        // building rows.
        if (event.additionalFields != null && event.additionalFields.size() > 0) {
            noQuestionsText.setVisibility(View.GONE);
            // Old rows are cleared before rebuilding so a refresh after an edit or delete does not
            // duplicate them.
            questionsContainer.removeAllViews();
            questionsContainer.setVisibility(View.VISIBLE);
            for (int i = 0; i < event.additionalFields.size(); i++) {
                final EventAdditionalDetails additionalDetails = event.additionalFields.get(i);
                View additionFieldView = LayoutInflater.from(this).inflate(R.layout.event_additional_field_layout, questionsContainer, false);

                TextView question = (TextView) additionFieldView.findViewById(R.id.question_text);
                TextView type = (TextView) additionFieldView.findViewById(R.id.question_type);
                TextView applicableOn = (TextView) additionFieldView.findViewById(R.id.applicable_on_text);
                TextView optional = (TextView) additionFieldView.findViewById(R.id.is_optional_text);

                // The optional marker is shown only for questions flagged isOptional.
                if (additionalDetails.isOptional) {
                    optional.setVisibility(View.VISIBLE);
                } else {
                    optional.setVisibility(View.GONE);
                }
                question.setText(additionalDetails.name);

                // Normalize the field type and show its display label
                if (additionalDetails.type.toLowerCase().replace("-","_").equalsIgnoreCase("TEXT".toLowerCase())) {
                    type.setText("Text Box");
                    additionalDetails.type = "TEXT";
                } else if (additionalDetails.type.toLowerCase().replace("-","_").equalsIgnoreCase("NUMBER".toLowerCase())) {
                    type.setText("Number Box (Allows only Numeric Values)");
                    additionalDetails.type = "NUMBER";
                } else if (additionalDetails.type.toLowerCase().replace("-","_").equalsIgnoreCase("PHONE_NUMBER".toLowerCase())) {
                    type.setText("Mobile Number (Allows only Mobile Numbers)");
                    additionalDetails.type = "PHONE_NUMBER";
                } else if (additionalDetails.type.toLowerCase().replace("-","_").equalsIgnoreCase("ONE_OF".toLowerCase())) {
                    type.setText("Dropdown");
                    additionalDetails.type = "ONE_OF";
                } else if (additionalDetails.type.toLowerCase().replace("-","_").equalsIgnoreCase("RADIO".toLowerCase())) {
                    type.setText("Radio Buttons");
                    additionalDetails.type = "RADIO";
                } else if (additionalDetails.type.toLowerCase().replace("-","_").equalsIgnoreCase("DATE".toLowerCase())) {
                    type.setText("Date Box");
                    additionalDetails.type = "DATE";
                } else if (additionalDetails.type.toLowerCase().replace("-","_").equalsIgnoreCase("FILE".toLowerCase())) {
                    type.setText("File Box (Allows file upload)");
                    additionalDetails.type = "FILE";
                } else if (additionalDetails.type.toLowerCase().replace("-","_").equalsIgnoreCase("CHECKBOX".toLowerCase())) {
                    type.setText("Checkbox");
                    additionalDetails.type = "CHECKBOX";
                } else if (additionalDetails.type.toLowerCase().replace("-","_").equalsIgnoreCase("EMAIL".toLowerCase())) {
                    type.setText("Email");
                    additionalDetails.type = "EMAIL";
                } else if (additionalDetails.type.toLowerCase().replace("-","_").equalsIgnoreCase("URL".toLowerCase())) {
                    type.setText("URL");
                    additionalDetails.type = "URL";
                } else if (additionalDetails.type.toLowerCase().replace("-","_").equalsIgnoreCase("TERMS_CONDITIONS".toLowerCase())) {
                    type.setText("Terms & Conditions");
                    additionalDetails.type = "TERMS_CONDITIONS";
                } else if (additionalDetails.type.toLowerCase().replace("-","_").equalsIgnoreCase("Textarea".toLowerCase()) || additionalDetails.type.toLowerCase().replace("-","_").equalsIgnoreCase("TEXT_AREA".toLowerCase())) {
                    type.setText("Text Area");
                    additionalDetails.type = "TEXT_AREA";
                } else if (additionalDetails.type.toLowerCase().replace("-","_").equalsIgnoreCase("MULTI_SELECT".toLowerCase())) {
                    type.setText("Multi-select");
                    additionalDetails.type = "MULTI_SELECT";
                }

                // A specific ticket list is shown only when the first price slab is non-blank.
                // Otherwise the question counts as applying to all tickets.
                if (additionalDetails.priceSlabs != null && additionalDetails.priceSlabs.size() > 0 && additionalDetails.priceSlabs.get(0).trim().length() > 0) {
                    SpannableString spannableString = new SpannableString("Applicable On : " + getPriceSlabsString(additionalDetails.priceSlabs));
                    // Characters 0 to 15 cover exactly "Applicable On :" (15 characters), so only
                    // the label is bold and dark, and the slab names keep the default style.
                    spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, 15, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#333333")), 0, 15, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    applicableOn.setText(spannableString);
                } else {
                    SpannableString spannableString = new SpannableString("Applicable On : All Tickets");
                    spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, 15, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#333333")), 0, 15, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // Index 16 skips the space after the colon, so only "All Tickets" is drawn
                    // green.
                    spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#0B9F4E")), 16, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    applicableOn.setText(spannableString);
                }

                // The index is captured per row for the delete handler. This is valid because any
                // delete rebuilds the list and so re-captures every index.
                final int pos = i;
                additionFieldView.findViewById(R.id.delete_additional_field).setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                new AlertDialog.Builder(EventBookingFormActivity.this).setTitle("Delete Additional Question").setMessage("Are you sure you want to delete this question?"
                                ).
                                        setNegativeButton("No", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                dialogInterface.dismiss();
                                            }
                                        }).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        reportActionToAnalytics("deleteTicketTypeClick", null);
                                        dialogInterface.dismiss();
                                        // The item is removed only after the user confirms Yes; No
                                        // just closes the dialog.
                                        removeSelectedItem(pos);
                                    }
                                }).show();

                            }
                        }
                );
                // The row index is stored on the edit button and read back in onClick. It travels
                // to AddNewQuestionActivity as edit_position and returns in the result so the
                // edited question replaces the same slot.
                additionFieldView.findViewById(R.id.edit_addition_field).setTag(i);
                additionFieldView.findViewById(R.id.edit_addition_field).setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                reportActionToAnalytics("editTicketTypeClick", null);
                                Intent intent = new Intent(EventBookingFormActivity.this, AddNewQuestionActivity.class);
                                intent.putExtra("event_id", event.id);
                                intent.putExtra("edit_position", (int) v.getTag());
                                startActivityForResult(intent, REQUEST_RESPONSE_FOR_ADD_QUESTION);
                            }
                        }
                );

                questionsContainer.addView(additionFieldView);

            }
        } else {
            noQuestionsText.setVisibility(View.VISIBLE);
            questionsContainer.setVisibility(View.GONE);
        }
    }


    /**
     * Marks the form edited and rebuilds the list. The bounds check means an index past the end
     * removes nothing; for example, with size 3, deleteAt 2 passes (3 >= 3) and deleteAt 3 does
     * not.
     */
    private void removeSelectedItem(int deleteAt) {
        changeContentEditedState(true);
        if (event.additionalFields != null && event.additionalFields.size() >= deleteAt + 1) {
            event.additionalFields.remove(deleteAt);
        }
        updateQuestionsList();
    }

    /**
     * Joins the slab names with ", " and adds no trailing separator; for example, ["VIP", "Early
     * Bird"] gives "VIP, Early Bird", and an empty list gives "".
     */
    public String getPriceSlabsString(List<String> priceSlabs){
        StringBuilder priceSlabNames = new StringBuilder();
        for (int i = 0; i < priceSlabs.size(); i++) {
            priceSlabNames.append(priceSlabs.get(i));
            if (i != priceSlabs.size() - 1) {
                priceSlabNames.append(", ");
            }
        }
        return priceSlabNames.toString();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow goes through onBackPressed, so it also gets the unsaved-changes prompt.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }else if (item.getItemId() == R.id.action_create_coupon) {
            reportActionToAnalytics("updateEventClick",null);
            updateEvent();
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Shows a blocking progress dialog, obtains an ID token from the application, then submits the
     * full event. Every outcome path dismisses the dialog, unless the activity was destroyed
     * first, in which case onDestroy has already dismissed it.
     */
    public void updateEvent(){
        dialog = ProgressDialog.show(this,null,"Updating event. Please wait..");
        ((OrganizerApplication)getApplication()).getToken(new RefreshIdTokenCallback() {
            @Override
            public void onSuccess(String idToken, String tokenType, int expiresIn) {
                // If the screen closed while the token was being fetched, no request is sent.
                if (!isDestroyed) {
                    UpdateEventRequest.submit(EventBookingFormActivity.this, event, Request.Priority.IMMEDIATE, idToken, new Response.Listener<Void>() {
                        @Override
                        public void onResponse(Void response, boolean flag) {
                            // The edited flag is cleared on success even when the activity is
                            // already gone; only the UI work is guarded by isDestroyed.
                            changeContentEditedState(false);
                            if (!isDestroyed) {
                                dialog.dismiss();
                                Toast.makeText(EventBookingFormActivity.this, "Event updated successfully. It could take a few seconds to reflect here.", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if(!isDestroyed) {
                                dialog.dismiss();
                                Toast.makeText(EventBookingFormActivity.this, "Some problem occurred. Please try again.", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            }

            @Override
            public void onFailure(Throwable error) {
                if(!isDestroyed) {
                    Toast.makeText(EventBookingFormActivity.this, "Some problem occurred. Please try again.", Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // With unsaved edits, Yes finishes the activity and drops the local changes to the event,
        // and No stays on the screen.
        if (isContentEdited) {
            new android.app.AlertDialog.Builder(this).setTitle("Unsaved Data").
                    setMessage("You have unsaved changes. Are you sure you want to continue ? ").setNegativeButton("No", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            }).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                    finish();
                }
            }).show();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The event != null guard covers a result that arrives before the event has loaded or
        // after an empty load.
        if (requestCode == REQUEST_RESPONSE_FOR_ADD_QUESTION && resultCode == RESULT_OK && event != null) {
            EventAdditionalDetails question = data.getParcelableExtra("question");
            // -1 is the sentinel for a newly added question, because only the edit flow sends an
            // edit_position extra.
            int editPosition = data.getIntExtra("edit_position", -1);
            if (editPosition != -1) {
                // Remove followed by add at the same index replaces the question in place and
                // keeps the order of the other questions.
                event.additionalFields.remove(editPosition);
                event.additionalFields.add(editPosition,question);
            } else {
                // The list is created on demand because an event with no questions may carry a
                // null list.
                if (event.additionalFields == null) {
                    event.additionalFields = new ArrayList<>();
                }
                event.additionalFields.add(question);
            }
            updateQuestionsList();
            changeContentEditedState(true);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Clearing first keeps repeated menu creation from adding duplicate items.
        menu.clear();
        getMenuInflater().inflate(R.menu.menu_create_new_coupon, menu);
        actionDone = menu.findItem(R.id.action_create_coupon);
        // The save item starts hidden and only appears once something is edited.
        changeContentEditedState(false);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // The reference is released and isDestroyed is set before the dialog is dismissed, so any
        // callback that arrives later sees the flag and skips the UI.
        eventDetailsUtils.removeRef();
        isDestroyed = true;
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * The flag is stored even when the menu item does not exist yet; the item's visibility follows
     * the flag whenever the item is present.
     */
    public void changeContentEditedState(boolean isContentEditedState) {
        this.isContentEdited = isContentEditedState;
        if (actionDone != null) {
            if (isContentEdited) {
                actionDone.setVisible(true);
            } else {
                actionDone.setVisible(false);
            }
        }
    }

    @Override
    public void onEventDetailsLoadComplete(Event event) {
        this.event = event;
        setData();
    }

    @Override
    public void onEventDetailsLoadEmpty() {
        Toast.makeText(this, "No event found.", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onEventDetailsLoadError(DatabaseError databaseError) {
        // Only network and permission errors get a message; other error codes close the screen
        // without any notice.
        if (databaseError.getCode() == DatabaseError.NETWORK_ERROR) {
            Toast.makeText(this, "No internet available", Toast.LENGTH_SHORT).show();
        } else if (databaseError.getCode() == DatabaseError.PERMISSION_DENIED) {
            Toast.makeText(this, "You don't have the permission.", Toast.LENGTH_SHORT).show();
        }
        // Any load error closes the screen, because there is no event to edit.
        finish();
    }
}
