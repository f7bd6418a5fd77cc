/*
 * Runs a multi-step event-creation screen. It holds one Event and opens a separate sub-screen for
 * each of six steps: basic details, images, venue, categories, timings and ticket prices. Each
 * sub-screen returns an updated Event, which is taken back in. After every change,
 * checkFilledDetails recomputes the per-step flags, switches each step's filled or empty marker,
 * decides whether a questionnaire row appears, and sets the bottom button's label and mode. The
 * button either opens the first unfilled step or, when all six flags are set, fetches a token and
 * submits the event, then deletes the matching draft node in Firebase. The draft id goes out with
 * every sub-screen intent.
 */
package com.melrazo.pulse.screens;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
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
import com.melrazo.pulse.data.Event;
import com.melrazo.pulse.data.EventCategory;
import com.melrazo.pulse.data.EventTiming;
import com.melrazo.pulse.network.UpdateEventRequest;
import com.melrazo.pulse.user.Preferences;
import com.google.firebase.database.FirebaseDatabase;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class AddEventActivity extends BaseActivity {

    /**
     * Button modes set by getSubmitBtnState; the click handler compares only against SUBMIT, so
     * any other value takes the continue path.
     */
    public static final int SUBMIT_BTN_STATE_CONTINUE = 1;
    public static final int SUBMIT_BTN_STATE_GET_STARTED = 1;
    public static final int SUBMIT_BTN_STATE_SUBMIT = 3;
    /**
     * Request codes for the sub-screens; onActivityResult handles all seven in one shared branch.
     */
    public static final int REQUEST_CODE_BASIC_DETAILS_ACTIVITY = 1;
    public static final int REQUEST_CODE_IMAGES_ACTIVITY = 2;
    public static final int REQUEST_CODE_VENUE_ACTIVITY = 3;
    public static final int REQUEST_CODE_CATEGORY_ACTIVITY = 4;
    public static final int REQUEST_CODE_DATE_TIME_ACTIVITY = 5;
    public static final int REQUEST_CODE_ONLINE_RESERVATIONS_ACTIVITY = 6;

    public static final int REQUEST_CODE_QUESTION_TEMPLATE = 7;


    /**
     * Epoch-millisecond bounds, start inclusive and end exclusive, that isInNewYearWindow compares
     * each timing's start time against.
     */
    public static final long NEW_YEAR_QUESTIONNAIRE_START_WINDOW = 1514140200000L;
    public static final long NEW_YEAR_QUESTIONNAIRE_END_WINDOW = 1514745000000L;

    /**
     * Written only by getSubmitBtnState and read by the bottom button's click handler.
     */
    private int submitBtnState;
    LinearLayout questionTemplateLayout;
    /**
     * Completion flags for the six steps, written only by checkFilledDetails from the current
     * event fields.
     */
    boolean isBasicDetailsFilled;
    boolean isImagesAdded;
    boolean isVenueAdded;
    boolean isCategoryAdded;
    boolean isDurationAdded;
    boolean isTicketTypesAdded;
    /**
     * Each step has an empty marker and a filled image; checkFilledDetails shows exactly one of
     * each pair.
     */
    TextView step1Empty;
    TextView step2Empty;
    TextView step3Empty;
    TextView step4Empty;
    TextView step5Empty;
    TextView step6Empty;
    ImageView step1Filled;
    ImageView step2Filled;
    ImageView step3Filled;
    ImageView step4Filled;
    ImageView step5Filled;
    ImageView step6Filled;
    public TextView questionTemplateTitle;



    TextView submitEventBtn;


    /**
     * The event being built; onActivityResult replaces it with the Event parcel each sub-screen
     * returns.
     */
    Event event;
    /**
     * Draft key: a millisecond timestamp for a new event, or the passed event's newPreferenceId
     * when resuming. It is also the child node removed under draftEvents after a successful
     * submit.
     */
    String eventPreferenceId;

    /**
     * Shown by createEvent and dismissed in each of its callbacks and in onDestroy.
     */
    ProgressDialog dialog;

    /**
     * Set in onDestroy; every async callback in createEvent checks it before touching the dialog
     * or finishing the screen.
     */
    boolean isDestroyed;


    /**
     * Without an event_pref_id extra, a fresh Event gets a timestamp id; for example,
     * currentTimeMillis of 1234 gives the id "1234". With the extra, the fresh Event is replaced
     * by the "event" parcel, and the id is read from that parcel, not from the extra's value.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_new_event);
        event = new Event();
        eventPreferenceId = getIntent().getStringExtra("event_pref_id");
        if (eventPreferenceId == null) {
            eventPreferenceId = "" + System.currentTimeMillis();
            event.setNewPreferenceId(eventPreferenceId);
        } else {
            event = getIntent().getParcelableExtra("event");
            eventPreferenceId = event.newPreferenceId;
        }


        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Create Event");

        submitEventBtn = (TextView) findViewById(R.id.submit_event_btn);


        // In SUBMIT mode this posts the event. Otherwise it first recomputes the flags, so
        // startNextActivity picks the first unfilled step from current data.
        submitEventBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (submitBtnState == SUBMIT_BTN_STATE_SUBMIT) {
                    reportActionToAnalytics("createEventSubmitClick", null);
                    createEvent();
                } else {
                    reportActionToAnalytics("createEventContinueClick", null);
                    checkFilledDetails();
                    startNextActivity();
                }
            }
        });

        LinearLayout basicDetailsBtn = (LinearLayout) findViewById(R.id.basic_details_btn);
        LinearLayout imagesBtn = (LinearLayout) findViewById(R.id.images);
        LinearLayout venueBtn = (LinearLayout) findViewById(R.id.venue);
        LinearLayout categoryBtn = (LinearLayout) findViewById(R.id.category);
        LinearLayout dateTimeBtn = (LinearLayout) findViewById(R.id.date_time);
        LinearLayout onlineReservationsBtn = (LinearLayout) findViewById(R.id.online_reservations);
        questionTemplateLayout = (LinearLayout) findViewById(R.id.question_template);
        questionTemplateTitle = (TextView) findViewById(R.id.question_template_title);

        // Each step row opens its sub-screen with the current event, the is_add_event flag and the
        // draft id, and waits for a result under that step's request code.
        basicDetailsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reportActionToAnalytics("createEventBasicDetailsClick", null);
                Intent basicDetailsIntent = new Intent(AddEventActivity.this, BasicDetailsActivity.class);
                basicDetailsIntent.putExtra("is_add_event", true);
                basicDetailsIntent.putExtra("event", event);
                basicDetailsIntent.putExtra("event_preference_count", eventPreferenceId);
                startActivityForResult(basicDetailsIntent, REQUEST_CODE_BASIC_DETAILS_ACTIVITY);
            }
        });

        imagesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reportActionToAnalytics("createEventImagesClick", null);
                Intent eventImagesIntent = new Intent(AddEventActivity.this, EventImagesActivity.class);
                eventImagesIntent.putExtra("event", event);
                eventImagesIntent.putExtra("is_add_event", true);
                eventImagesIntent.putExtra("event_preference_count", eventPreferenceId);
                startActivityForResult(eventImagesIntent, REQUEST_CODE_IMAGES_ACTIVITY);
            }
        });

        venueBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reportActionToAnalytics("createEventVenueClick", null);
                Intent eventVenueIntent = new Intent(AddEventActivity.this, EventVenueActivity.class);
                eventVenueIntent.putExtra("event", event);
                eventVenueIntent.putExtra("is_add_event", true);
                eventVenueIntent.putExtra("event_preference_count", eventPreferenceId);
                startActivityForResult(eventVenueIntent, REQUEST_CODE_VENUE_ACTIVITY);
            }
        });

        categoryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reportActionToAnalytics("createEventCategoryClick", null);
                Intent eventCategoryIntent = new Intent(AddEventActivity.this, EventCategoryActivity.class);
                eventCategoryIntent.putExtra("event", event);
                eventCategoryIntent.putExtra("is_add_event", true);
                eventCategoryIntent.putExtra("event_preference_count", eventPreferenceId);
                startActivityForResult(eventCategoryIntent, REQUEST_CODE_CATEGORY_ACTIVITY);
            }
        });

        dateTimeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reportActionToAnalytics("createEventDateTimeClick", null);
                Intent eventDateTimeIntent = new Intent(AddEventActivity.this, EventDateTimeActivity.class);
                eventDateTimeIntent.putExtra("event", event);
                eventDateTimeIntent.putExtra("is_add_event", true);
                eventDateTimeIntent.putExtra("event_preference_count", eventPreferenceId);
                startActivityForResult(eventDateTimeIntent,REQUEST_CODE_DATE_TIME_ACTIVITY);
            }
        });

        onlineReservationsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reportActionToAnalytics("createEventOnlineReservationsClick", null);
                Intent onlineReservationsIntent = new Intent(AddEventActivity.this,OnlineReservationsActivity.class);
                onlineReservationsIntent.putExtra("event", event);
                onlineReservationsIntent.putExtra("is_add_event", true);
                onlineReservationsIntent.putExtra("event_preference_count", eventPreferenceId);
                startActivityForResult(onlineReservationsIntent,REQUEST_CODE_ONLINE_RESERVATIONS_ACTIVITY);
            }
        });

        step1Empty = (TextView) findViewById(R.id.step1_empty);
        step2Empty = (TextView) findViewById(R.id.step2_empty);
        step3Empty = (TextView) findViewById(R.id.step3_empty);
        step4Empty = (TextView) findViewById(R.id.step4_empty);
        step5Empty = (TextView) findViewById(R.id.step5_empty);
        step6Empty = (TextView) findViewById(R.id.step6_empty);

        step1Filled = (ImageView) findViewById(R.id.step1_filled);
        step2Filled = (ImageView) findViewById(R.id.step2_filled);
        step3Filled = (ImageView) findViewById(R.id.step3_filled);
        step4Filled = (ImageView) findViewById(R.id.step4_filled);
        step5Filled = (ImageView) findViewById(R.id.step5_filled);
        step6Filled = (ImageView) findViewById(R.id.step6_filled);
        // Runs here so the markers and button text match a resumed draft from the start; onResume
        // runs it again.
        checkFilledDetails();

    }

    /**
     * Derives each flag from event fields. Step 1 needs a non-empty title and description. Step 2
     * needs at least one image. Step 3 needs a non-empty venue and city. Step 4 needs a category.
     * Step 5 needs the evergreen flag or at least one timing. Step 6 needs at least one price
     * entry. getSubmitBtnState is called last because it reads these flags.
     */
    public void checkFilledDetails() {
        if (event.title != null && event.title.length() > 0
                && event.description != null && event.description.length() > 0) {
            step1Filled.setVisibility(View.VISIBLE);
            step1Empty.setVisibility(View.GONE);
            isBasicDetailsFilled = true;
        } else {
            isBasicDetailsFilled = false;
            step1Filled.setVisibility(View.GONE);
            step1Empty.setVisibility(View.VISIBLE);
        }

        if (event.images != null && event.images.size() > 0) {
            isImagesAdded = true;
            step2Filled.setVisibility(View.VISIBLE);
            step2Empty.setVisibility(View.GONE);
        } else {
            isImagesAdded = false;
            step2Filled.setVisibility(View.GONE);
            step2Empty.setVisibility(View.VISIBLE);
        }

        if (event.venue != null && event.city != null && event.city.length() > 0
                && event.venue.length() > 0) {
            step3Filled.setVisibility(View.VISIBLE);
            step3Empty.setVisibility(View.GONE);
            isVenueAdded = true;
        } else {
            isVenueAdded = false;
            step3Filled.setVisibility(View.GONE);
            step3Empty.setVisibility(View.VISIBLE);
        }

        if (event.categories != null && event.categories.size() > 0) {
            step4Filled.setVisibility(View.VISIBLE);
            step4Empty.setVisibility(View.GONE);
            isCategoryAdded = true;
        } else {
            isCategoryAdded = false;
            step4Filled.setVisibility(View.GONE);
            step4Empty.setVisibility(View.VISIBLE);
        }

        // Evergreen events count as timed even with no durations, so isEverGreen true with
        // durations null still sets the flag.
        if (event.isEverGreen || (event.durations != null && event.durations.size() > 0)) {
            isDurationAdded = true;
            step5Filled.setVisibility(View.VISIBLE);
            step5Empty.setVisibility(View.GONE);
        } else {
            isDurationAdded = false;
            step5Filled.setVisibility(View.GONE);
            step5Empty.setVisibility(View.VISIBLE);
        }

        if (event.ehPrices != null && event.ehPrices.size() > 0) {
            step6Filled.setVisibility(View.VISIBLE);
            step6Empty.setVisibility(View.GONE);
            isTicketTypesAdded = true;
        } else {
            step6Filled.setVisibility(View.GONE);
            step6Empty.setVisibility(View.VISIBLE);
            isTicketTypesAdded = false;
        }

        // The questionnaire row is chosen in order. The New Year category beats Outdoors, so
        // categories holding both show the New Year question. The timing window is tested only
        // when neither category is present.
        if(isCategoryAdded && event.categories != null && event.categories.size() > 0 && event.categories.contains(EventCategory.NEW_YEAR_PARTIES.categoryName)) {
            questionTemplateTitle.setText("Is it a New Year Event?");
            questionTemplateLayout.setVisibility(View.VISIBLE);
            addClickListenerToQuestionTemplate("new_year_party_event");
        } else if(isCategoryAdded && event.categories != null && event.categories.size() > 0 && event.categories.contains(EventCategory.OUTDOORS.categoryName)) {
            questionTemplateTitle.setText("Is it an Outdoor Event?");
            questionTemplateLayout.setVisibility(View.VISIBLE);
            addClickListenerToQuestionTemplate("new_year_getaway_event");
        } else if(isDurationAdded && event.durations != null && event.durations.size() > 0 && isInNewYearWindow()) {
            questionTemplateTitle.setText("Is it a New Year Event?");
            questionTemplateLayout.setVisibility(View.VISIBLE);
            addClickListenerToQuestionTemplate("new_year_party_event");
        } else {
            questionTemplateLayout.setVisibility(View.GONE);
        }

            // Enabled on every pass whatever the flags; getSubmitBtnState below then sets only the
            // mode and label.
            submitEventBtn.setEnabled(true);

        getSubmitBtnState();
    }

    /**
     * Each call replaces the row's listener, so the node sent as node_type is always the one from
     * the latest checkFilledDetails pass.
     */
    public void addClickListenerToQuestionTemplate(final String node) {
        questionTemplateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reportActionToAnalytics("createEventQuestionnaireClick", null);
                Intent questionTemplateIntent = new Intent(AddEventActivity.this, QuestionTemplateActivity.class);
                questionTemplateIntent.putExtra("node_type",node);
                questionTemplateIntent.putExtra("event", event);
                questionTemplateIntent.putExtra("is_add_event", true);
                questionTemplateIntent.putExtra("event_preference_count", eventPreferenceId);
                startActivityForResult(questionTemplateIntent,REQUEST_CODE_QUESTION_TEMPLATE);
            }
        });
    }

    // True if any timing starts inside the New Year questionnaire window.
    public boolean isInNewYearWindow() {
        // Linear scan that stops at the first timing starting inside the window; an empty list
        // returns false.
        boolean inNewYearWindow = false;
        for(EventTiming timing: event.durations) {
            if(timing.getStartDateTime() >= NEW_YEAR_QUESTIONNAIRE_START_WINDOW &&
                    timing.getStartDateTime() < NEW_YEAR_QUESTIONNAIRE_END_WINDOW) {
                inNewYearWindow = true;
                break;
            }
        }
        return inNewYearWindow;
    }



    public void setSubmitButtonState() {
        if (isBasicDetailsFilled && isImagesAdded && isVenueAdded && isDurationAdded && isTicketTypesAdded) {
            submitEventBtn.setEnabled(true);
        } else {
            submitEventBtn.setEnabled(false);
        }
    }

    /**
     * All six flags set gives Submit, none set gives Get Started, and any mix gives Continue. For
     * example, only images and venue filled gives Continue.
     */
    public void getSubmitBtnState() {
        if (isBasicDetailsFilled && isImagesAdded && isVenueAdded && isDurationAdded
                && isTicketTypesAdded && isCategoryAdded) {
            submitBtnState = SUBMIT_BTN_STATE_SUBMIT;
            submitEventBtn.setText("Submit");
        } else if (!isBasicDetailsFilled && !isImagesAdded && !isVenueAdded && !isDurationAdded
                && !isTicketTypesAdded && !isCategoryAdded) {
            submitBtnState = SUBMIT_BTN_STATE_GET_STARTED;
            submitEventBtn.setText("Get Started");
        } else {
            submitBtnState = SUBMIT_BTN_STATE_CONTINUE;
            submitEventBtn.setText("Continue");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes on each return to the screen, after onActivityResult has swapped in any
        // returned event.
        checkFilledDetails();

    }

    /**
     * Opens the first unfilled step in a fixed order: details, images, venue, category, timings,
     * then tickets. It relies on flags from the latest checkFilledDetails call. When every step is
     * filled, it opens nothing and only makes sure the button is enabled.
     */
    public void startNextActivity() {
        if (!isBasicDetailsFilled) {
            Intent basicDetailsIntent = new Intent(AddEventActivity.this, BasicDetailsActivity.class);
            basicDetailsIntent.putExtra("event", event);
            basicDetailsIntent.putExtra("is_add_event", true);
            basicDetailsIntent.putExtra("event_preference_count", eventPreferenceId);
            startActivityForResult(basicDetailsIntent, REQUEST_CODE_IMAGES_ACTIVITY);
        } else if (!isImagesAdded) {
            Intent imagesIntent = new Intent(AddEventActivity.this, EventImagesActivity.class);
            imagesIntent.putExtra("event", event);
            imagesIntent.putExtra("is_add_event", true);
            imagesIntent.putExtra("event_preference_count", eventPreferenceId);
            startActivityForResult(imagesIntent, REQUEST_CODE_IMAGES_ACTIVITY);
        } else if (!isVenueAdded) {
            Intent venueIntent = new Intent(AddEventActivity.this, EventVenueActivity.class);
            venueIntent.putExtra("event", event);
            venueIntent.putExtra("is_add_event", true);
            venueIntent.putExtra("event_preference_count", eventPreferenceId);
            startActivityForResult(venueIntent, REQUEST_CODE_VENUE_ACTIVITY);
        } else if (!isCategoryAdded) {
            Intent categoryIntent = new Intent(AddEventActivity.this, EventCategoryActivity.class);
            categoryIntent.putExtra("event", event);
            categoryIntent.putExtra("is_add_event", true);
            categoryIntent.putExtra("event_preference_count", eventPreferenceId);
            startActivityForResult(categoryIntent, REQUEST_CODE_CATEGORY_ACTIVITY);
        } else if (!isDurationAdded) {
            Intent eventDateTimeIntent = new Intent(AddEventActivity.this, EventDateTimeActivity.class);
            eventDateTimeIntent.putExtra("event", event);
            eventDateTimeIntent.putExtra("is_add_event", true);
            eventDateTimeIntent.putExtra("event_preference_count", eventPreferenceId);
            startActivityForResult(eventDateTimeIntent, REQUEST_CODE_DATE_TIME_ACTIVITY);
        } else if (!isTicketTypesAdded) {
            Intent onlineReservationsIntent = new Intent(AddEventActivity.this, OnlineReservationsActivity.class);
            onlineReservationsIntent.putExtra("event", event);
            onlineReservationsIntent.putExtra("is_add_event", true);
            onlineReservationsIntent.putExtra("event_preference_count", eventPreferenceId);
            startActivityForResult(onlineReservationsIntent, REQUEST_CODE_ONLINE_RESERVATIONS_ACTIVITY);
        }else {
            if (!submitEventBtn.isEnabled()) {
                submitEventBtn.setEnabled(true);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK with a non-null data intent is acted on, so a cancelled sub-screen leaves
        // event unchanged. A handled result adopts the returned event, refreshes the screen and
        // chains straight to the next missing step.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_BASIC_DETAILS_ACTIVITY:
                case REQUEST_CODE_IMAGES_ACTIVITY:
                case REQUEST_CODE_CATEGORY_ACTIVITY:
                case REQUEST_CODE_DATE_TIME_ACTIVITY:
                case REQUEST_CODE_ONLINE_RESERVATIONS_ACTIVITY:
                case REQUEST_CODE_QUESTION_TEMPLATE:
                case REQUEST_CODE_VENUE_ACTIVITY:

                    if (data != null) {
                        // Expects the returned intent to carry the edited event under the same
                        // "event" key used when launching.
                        event = data.getParcelableExtra("event");
                        checkFilledDetails();
                        startNextActivity();
                    }
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Dismisses the dialog before the activity goes away so its window is not left attached;
        // the flag set afterwards stops pending callbacks.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        super.onDestroy();
        isDestroyed = true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Routes the up arrow through onBackPressed so it shows the same draft toast as the back
        // key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows a progress dialog and asks the application for a token. The first string the token
     * callback receives goes to UpdateEventRequest, along with the event, at immediate priority.
     * On success it removes the draft, shows a toast and closes the screen. A request error shows
     * the server's message, and a token failure shows a generic toast.
     */
    public void createEvent() {
        dialog = ProgressDialog.show(this, null, "Creating Event.Please wait..");
        ((OrganizerApplication) getApplication()).getToken(new RefreshIdTokenCallback() {
            @Override
            public void onSuccess(String s, String s1, int i) {
                if(!isDestroyed) {
                    UpdateEventRequest.submit(AddEventActivity.this, event, Request.Priority.IMMEDIATE, s, new Response.Listener<Void>() {
                        @Override
                        public void onResponse(Void response, boolean responseFlag) {
                            if (!isDestroyed) {
                                dialog.dismiss();
                                removeEventFromFirebase(eventPreferenceId);
                                Toast.makeText(AddEventActivity.this, "Event created successfully.It could take a few seconds to reflect here.", Toast.LENGTH_SHORT).show();
                                finish();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if (!isDestroyed) {
                                dialog.dismiss();
                                parseNetworkError(error);
                            }
                        }
                    });
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                if(!isDestroyed) {
                    Toast.makeText(AddEventActivity.this, "Some problem occurred. Please try again.", Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * Decodes the error body as UTF-8 JSON and shows error.message with the literal
     * "java.io.IOException:" text removed. For example, a message of "java.io.IOException: Date in
     * past" shows " Date in past". A missing body or a body without error.message shows nothing,
     * and unparseable JSON shows the generic toast.
     */
    public void parseNetworkError(VolleyError volleyError) {
        try {
            if (volleyError != null && volleyError.networkResponse != null && volleyError.networkResponse.data != null) {
                String responseBody = new String(volleyError.networkResponse.data, "UTF-8");
                JSONObject errorObject = new JSONObject(responseBody);
                if (errorObject.has("error")) {
                    errorObject = errorObject.getJSONObject("error");
                    if (errorObject.has("message")) {
                        Toast.makeText(AddEventActivity.this, errorObject.getString("message").replace("java.io.IOException:", ""), Toast.LENGTH_LONG).show();
                    }
                }
            }
        } catch (JSONException | UnsupportedEncodingException e) {
            Toast.makeText(AddEventActivity.this, "Some problem occurred. Please try again.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Removes draftEvents/<account id>/<draft id> without waiting for the result, so a submitted
     * event no longer sits among the drafts.
     */
    public void removeEventFromFirebase(String id) {
        String userId = Preferences.getInstance(AddEventActivity.this).getUserAccountId();
        FirebaseDatabase.getInstance().getReference("draftEvents/" + userId + "/" + id).removeValue();
    }

    @Override
    public void onBackPressed() {
        // Only shows a message for a non-empty event; this method saves nothing itself before
        // handing off to the default back behaviour.
        if(!checkIfEventIsEmpty(event)) {
            Toast.makeText(this,"Event saved as draft",Toast.LENGTH_SHORT).show();
        }
        super.onBackPressed();
    }
}
