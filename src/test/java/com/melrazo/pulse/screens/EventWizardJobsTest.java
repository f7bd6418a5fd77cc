/*
 * Runs the organizer's event screens under Robolectric against the server rule, building each
 * activity from the Intent its caller would send and feeding results back by hand with
 * receiveResult. Wizard steps are driven by helpers that open the step from the Intent the wizard
 * started, fill it in as a user would, and return it through finishStep, so the wizard's event
 * grows step by step. Every Intent crossing screens passes through copy, which marshals it through
 * a Parcel. Asynchronous loads, uploads and replies are waited on with server.await and a
 * condition, and stored data is checked in server.tree(). The @Before sign-in must run before any
 * activity is built.
 */
package com.melrazo.pulse.screens;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.auth0.api.authentication.AuthenticationAPIClient;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.melrazo.pulse.R;
import com.melrazo.pulse.StubServerRule;
import com.melrazo.pulse.data.Event;
import com.melrazo.pulse.data.EventCategory;
import com.melrazo.pulse.fragments.DatePickerFragment;
import com.melrazo.pulse.fragments.EventBasicDetailsFragment;
import com.melrazo.pulse.fragments.TimePickerFragment;
import com.melrazo.pulse.network.UpdateEventRequest;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Calendar;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * My events, drafts and the create-event wizard, each started with its caller's Intent
 * against the stub server's seed (ev5001 past, ev5002 and ev5003 upcoming; one draft in Delhi with
 * everything but images). Intents between screens are marshalled as on a device, so each screen
 * works on its own copy of the event.
 */
@RunWith(RobolectricTestRunner.class)
public class EventWizardJobsTest {

    /**
     * Account under which every checked path is built, as collection/ACCOUNT/id.
     */
    private static final String ACCOUNT = StubServerRule.ACCOUNT_ID;
    /**
     * Key of the seed's only draft under draftEvents/ACCOUNT, used by seedDraft and awaitDraft.
     */
    private static final String SEED_DRAFT = "1797258600000";

    /**
     * The rule gives each test the server's JSON tree and the await helper used throughout.
     */
    @Rule
    public StubServerRule server = new StubServerRule();

    /**
     * Runs before every test so that each screen built afterwards finds a signed-in organizer.
     */
    @Before
    public void signedIn() {
        StubServerRule.signIn();
    }

    /** My events lists the organizer's events; the search narrows them; a tap opens the event. */
    @Test
    public void myEventsSearchesAndOpensAnEvent() throws Exception {
        // setup() takes the activity through create, start and resume, which starts loading the
        // list.
        EventsListActivity activity = Robolectric.buildActivity(EventsListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), EventsListActivity.class)).setup().get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.events_list);
        // The seed holds three events for the account, so the list settles at three rows.
        awaitRows(list, 3);

        ((EditText) activity.findViewById(R.id.search_events)).setText("koramangala");
        // The search text leaves only one of the three events, which is then opened.
        awaitRows(list, 1);
        assertEquals("Startup Pitch Day", text(row(list, 0), R.id.event_title));
        row(list, 0).performClick();
        // The detail screen is expected to be started with the event's id as the event_id extra.
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewEventDetailActivity2.class.getName(), detail.getComponent().getClassName());
        assertEquals("ev5002", detail.getStringExtra("event_id"));
    }

    /** The drafts list shows each draft, opens it in the wizard where it was left, and deletes one. */
    @Test
    public void draftsOpenInTheWizardAndDelete() throws Exception {
        // The drafts screen is opened with a plain Intent, as its caller sends it.
        EventDraftsActivity drafts = Robolectric.buildActivity(EventDraftsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), EventDraftsActivity.class)).setup().get();
        RecyclerView list = (RecyclerView) drafts.findViewById(R.id.event_grid);
        // One row, since the seed has a single draft.
        awaitRows(list, 1);
        assertEquals("New Year Comedy Special", text(row(list, 0), R.id.event_title));
        // The venue row joins the venue name and the city as stored, here upper case.
        assertEquals("Laugh Club, DELHI", text(row(list, 0), R.id.event_venue));

        // Tapping the card starts the wizard; the Intent is copied so the wizard gets its own
        // event.
        row(list, 0).performClick();
        Intent open = shadowOf(drafts).getNextStartedActivity();
        AddEventActivity wizard = Robolectric.buildActivity(AddEventActivity.class, copy(open)).setup().get();
        // The draft has everything but images, so step 1 shows as filled, step 2 as empty and step
        // 6 as filled.
        assertEquals(View.VISIBLE, wizard.findViewById(R.id.step1_filled).getVisibility());
        assertEquals(View.VISIBLE, wizard.findViewById(R.id.step2_empty).getVisibility());
        assertEquals(View.VISIBLE, wizard.findViewById(R.id.step6_filled).getVisibility());
        // A partly filled draft labels the button Continue, where a new wizard shows Get Started.
        assertEquals("Continue", text(wizard, R.id.submit_event_btn));

        // The delete icon asks for confirmation, and the positive button carries it out.
        row(list, 0).findViewById(R.id.delete_draft).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // With the only draft gone the list shows its empty text.
        awaitRowText(list, R.id.null_case_textview, "No events in drafts");
        // Removing the last draft leaves no node for the account under draftEvents.
        assertNull(server.tree().get("draftEvents/" + ACCOUNT));
    }

    /**
     * The wizard from the home screen's button, through each step (the draft saved on the
     * way), to Submit: the event is stored and shows in My events, and its draft is gone.
     */
    @Test
    public void wizardCreatesTheEventThroughEachStep() throws Exception {
        AddEventActivity wizard = Robolectric.buildActivity(AddEventActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AddEventActivity.class)).setup().get();
        // A wizard opened without a draft starts at Get Started.
        assertEquals("Get Started", text(wizard, R.id.submit_event_btn));
        wizard.findViewById(R.id.submit_event_btn).performClick();

        // Each next() takes the screen the wizard started after the previous step's result was
        // handed back, so the steps must run in this order; basicDetails returns the draft id the
        // first step created.
        String draftId = basicDetails(wizard, next(wizard, BasicDetailsActivity.class));
        // The draft is written when the step is left (finishStep pauses it), so its title shows up
        // under the returned id.
        awaitDraft(draftId, "title", "Rooftop Jazz Evening");
        String image = images(wizard, next(wizard, EventImagesActivity.class));
        venue(wizard, next(wizard, EventVenueActivity.class));
        category(wizard, next(wizard, EventCategoryActivity.class));
        // The kept occurrence's start is returned so it can be compared with the stored durations.
        long start = dateTime(wizard, next(wizard, EventDateTimeActivity.class));
        tickets(wizard, next(wizard, OnlineReservationsActivity.class));

        assertEquals("Submit", text(wizard, R.id.submit_event_btn));
        wizard.findViewById(R.id.submit_event_btn).performClick();
        // Submitting finishes the wizard only after the server answers, so this waits rather than
        // asserting at once.
        awaitFinished(wizard);
        assertEquals("Event created successfully.It could take a few seconds to reflect here.", ShadowToast.getTextOfLatestToast());

        // The seed already uses ev5001 to ev5003, and the test expects the new event under ev5004.
        JsonObject event = server.tree().getObject("eventsDetails/" + ACCOUNT + "/ev5004");
        assertEquals("Rooftop Jazz Evening", event.get("title").getAsString());
        assertEquals(image, event.getAsJsonArray("images").get(0).getAsString());
        assertEquals("Line-up", event.getAsJsonArray("descriptionSections").get(0).getAsJsonObject().get("title").getAsString());
        assertEquals("Hauz Khas Village, Delhi", event.get("address").getAsString());
        // The first element of latLng is compared with a 1e-9 tolerance, as a double.
        assertEquals(28.5535, event.getAsJsonArray("latLng").get(0).getAsDouble(), 1e-9);
        // Comparing the JSON text checks both values and their order.
        assertEquals("[\"Comedy\",\"Stand-up\"]", event.get("categories").toString());
        assertEquals("[\"Asha Trio\",\"Ravi Band\"]", event.get("participants").toString());
        // Only one duration, because dateTime deleted the first of its two occurrences.
        assertEquals(1, event.getAsJsonArray("durations").size());
        assertEquals(start, event.getAsJsonArray("durations").get(0).getAsJsonObject().get("startDateTime").getAsLong());
        assertEquals("Standard", event.getAsJsonArray("ehPrices").get(0).getAsJsonObject().get("name").getAsString());
        // The booking text is the spinner's entry at position 1 chosen in tickets.
        assertEquals("Book Tickets", event.get("bookingText").getAsString());
        JsonObject card = server.tree().getObject("eventCards/" + ACCOUNT + "/ev5004");
        assertEquals(image, card.get("imgUrl").getAsString());
        // A newly created event's card is stored with isUnderReview set.
        assertTrue(card.get("isUnderReview").getAsBoolean());
        // The draft built along the way is removed once the event exists.
        awaitGone("draftEvents/" + ACCOUNT + "/" + draftId);

        EventsListActivity myEvents = Robolectric.buildActivity(EventsListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), EventsListActivity.class)).setup().get();
        RecyclerView list = (RecyclerView) myEvents.findViewById(R.id.events_list);
        // The new event makes four rows in My events with the seed's three.
        awaitRows(list, 4);
        awaitRowText(list, R.id.event_title, "Rooftop Jazz Evening");
    }

    /** Rule: a step left empty keeps Submit from going on; it opens that step, whose Next refuses. */
    @Test
    public void anEmptyStepKeepsSubmitFromGoingOn() throws Exception {
        // The seed draft has no images, so the wizard opens with it as a resumed draft.
        AddEventActivity wizard = Robolectric.buildActivity(AddEventActivity.class, draftIntent(seedDraft())).setup().get();
        assertEquals("Continue", text(wizard, R.id.submit_event_btn));
        wizard.findViewById(R.id.submit_event_btn).performClick();

        // Continue skips the filled first step and starts the images step, the first empty one.
        IntentForResult step = next(wizard, EventImagesActivity.class);
        EventImagesActivity images = Robolectric.buildActivity(EventImagesActivity.class, step.intent).setup().get();
        // Next with no image set shows the toast below instead of returning a result.
        shadowOf(images).clickMenuItem(R.id.action_next_step);
        assertEquals("At least one image is required ", ShadowToast.getTextOfLatestToast());
        // The screen stays open, so the wizard never receives an event.
        assertFalse(images.isFinishing());
        // Still only the seed's three cards, so nothing was created.
        assertEquals(3, server.tree().getObject("eventCards/" + ACCOUNT).size());
    }

    /**
     * A New Year party gets the question template from the server; the answers go into the
     * event, and the outdoors category asks the outdoor questions instead.
     */
    @Test
    public void questionTemplateAnswersGoIntoTheEvent() throws Exception {
        Event draft = seedDraft();
        // A New Year party category makes the wizard offer the New Year question template.
        draft.categories.add(EventCategory.NEW_YEAR_PARTIES.categoryName);
        AddEventActivity wizard = Robolectric.buildActivity(AddEventActivity.class, draftIntent(draft)).setup().get();
        assertEquals("Is it a New Year Event?", wizard.questionTemplateTitle.getText().toString());
        wizard.findViewById(R.id.question_template).performClick();
        IntentForResult step = next(wizard, QuestionTemplateActivity.class);
        // node_type names the template node that the questions screen loads.
        assertEquals("new_year_party_event", step.intent.getStringExtra("node_type"));

        ActivityController<QuestionTemplateActivity> answering = Robolectric.buildActivity(QuestionTemplateActivity.class, step.intent).setup();
        QuestionTemplateActivity questions = answering.get();
        final LinearLayout container = (LinearLayout) questions.findViewById(R.id.container_layout);
        // The questions arrive asynchronously; the container is empty until they are laid out.
        server.await("the questions", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return container.getChildCount() > 0;
            }
        });
        // Each answer view is tagged with the dotted path of its config key; this template has no
        // view tagged with venue_capacity.
        assertNull(container.findViewWithTag("configs.new_year_party_event.venue_capacity"));
        View dressCode = container.findViewWithTag("configs.new_year_party_event.is_countdown_party.dress_code");
        // The dress code question sits under is_countdown_party and stays hidden until that is
        // answered yes.
        assertEquals(View.GONE, dressCode.getVisibility());
        container.findViewWithTag("configs.new_year_party_event.is_countdown_party").findViewById(R.id.yes_rb).performClick();
        assertEquals(View.VISIBLE, dressCode.getVisibility());
        EditText dress = (EditText) dressCode.findViewById(R.id.edittext);
        // The field is focused before typing, as a user would focus it.
        dress.requestFocus();
        dress.setText("Black and gold");
        // This menu item sets the screen's result with the answers.
        shadowOf(questions).clickMenuItem(R.id.action_create_coupon);
        finishStep(wizard, step, answering);
        // The template JSON is passed as the message so a failure shows what was stored.
        assertTrue(wizard.event.questionsTemplate, wizard.event.questionsTemplate.contains("\"value\":\"true\""));
        // The draft saved on pause must hold exactly the template string the wizard received.
        awaitDraft(SEED_DRAFT, "questionsTemplate", wizard.event.questionsTemplate);
        assertTrue(wizard.event.questionsTemplate.contains("\"value\":\"Black and gold\""));

        // The same draft object is reused with only the category swapped; draftIntent copies it
        // again, so the first wizard is unaffected.
        draft.categories.clear();
        draft.categories.add(EventCategory.OUTDOORS.categoryName);
        AddEventActivity outdoors = Robolectric.buildActivity(AddEventActivity.class, draftIntent(draft)).setup().get();
        assertEquals("Is it an Outdoor Event?", outdoors.questionTemplateTitle.getText().toString());
    }

    /** Basic details: deleting a section drops it from the event and keeps the other pages' text. */
    @Test
    public void deletingASectionKeepsTheOtherPages() throws Exception {
        // Page 0 holds title and description; the two sections land on pages 1 and 2.
        BasicDetailsActivity basic = basicDetailsWithSections("Line-up", "Food and drinks");
        // The title is changed before the delete to check that other pages keep edits.
        basic.detailFragments.get(0).getTitleText().setText("Comedy Special: New Year");
        // Deleting page 1 moves Food and drinks from page 2 to page 1.
        deleteSection(basic, 1);
        assertEquals("Food and drinks", basic.detailFragments.get(1).getTitleText().getText().toString());

        shadowOf(basic).clickMenuItem(R.id.action_next_step);
        // The result is copied so the event is read as the next screen would receive it.
        Event event = copy(shadowOf(basic).getResultIntent()).getParcelableExtra("event");
        assertEquals("Comedy Special: New Year", event.title);
        // One section left out of the two added.
        assertEquals(1, event.descriptionSections.size());
        assertEquals("Food and drinks", event.descriptionSections.get(0).title);
    }

    /** Basic details: a later section of several is deleted too, not kept in the event. */
    @Test
    public void deletingALaterSectionDropsIt() throws Exception {
        // Sections occupy pages 1 to 4, so page 4 is the last one, Dress code.
        BasicDetailsActivity basic = basicDetailsWithSections("Line-up", "Food and drinks", "Parking", "Dress code");
        deleteSection(basic, 4);

        shadowOf(basic).clickMenuItem(R.id.action_next_step);
        Event event = copy(shadowOf(basic).getResultIntent()).getParcelableExtra("event");
        // Three sections remain, with Parking as the last of them.
        assertEquals(3, event.descriptionSections.size());
        assertEquals("Parking", event.descriptionSections.get(2).title);
    }

    /** Opens basic details on the seed draft in the add flow and adds one section per title. */
    private BasicDetailsActivity basicDetailsWithSections(String... titles) throws Exception {
        // The seed draft is used so the other fields are already valid.
        Event draft = seedDraft();
        // The description must reach the 450 characters that longText produces.
        draft.description = longText("Stand-up night to close the year. ");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BasicDetailsActivity.class);
        // is_add_event puts the screen in the add flow, as the wizard opens it.
        intent.putExtra("is_add_event", true);
        intent.putExtra("event", draft);
        BasicDetailsActivity basic = Robolectric.buildActivity(BasicDetailsActivity.class, copy(intent)).setup().get();
        // Idling the main looper lets the pages' fragments attach before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        for (String title : titles) {
            basic.findViewById(R.id.add_new_section).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // TABS.size() - 1 is the newest page; after the first click there are two tabs, so
            // page 1 gets the title.
            basic.detailFragments.get(basic.TABS.size() - 1).getTitleText().setText(title);
        }
        return basic;
    }

    /** Deletes the section on the given page and confirms. */
    private void deleteSection(BasicDetailsActivity basic, int page) {
        // page indexes detailFragments, where 0 is the basic details page and sections start at 1.
        basic.detailFragments.get(page).getView().findViewById(R.id.delete_section).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the pager drop the page before the caller reads the remaining ones.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The shared update path (events/v3/update) for an existing event: the changes are stored, the
     * server keeps its own state, and a published event marked for review goes under review; an
     * id the organizer doesn't own is refused.
     */
    @Test
    public void updateKeepsServerStateAndPutsAReviewedEventUnderReview() throws Exception {
        // The stored event is read back through the database so that all its fields go with the
        // update.
        Event event = readEvent("ev5002");
        event.venue = "Indiranagar Social";
        // The client sends isPublished false and asks for the review flag; the server decides what
        // is stored.
        event.isPublished = false;
        event.isEventSubjectedToReview = true;
        event.sectionsSubjectedToReview = "Event-Venue";
        // submit blocks until the request's listener or error listener has run.
        assertEquals("ok", submit(event));

        JsonObject stored = server.tree().getObject("eventsDetails/" + ACCOUNT + "/ev5002");
        assertEquals("Indiranagar Social", stored.get("venue").getAsString());
        // isPublished stays true: the server keeps its own value, not the one sent.
        assertTrue(stored.get("isPublished").getAsBoolean());
        // Because isEventSubjectedToReview was sent, the stored event gets isUnderReview.
        assertTrue(stored.get("isUnderReview").getAsBoolean());
        // Server-side stats such as the 150 views are kept, not overwritten from the request.
        assertEquals(150, stored.getAsJsonObject("stats").get("numViews").getAsInt());
        JsonObject card = server.tree().getObject("eventCards/" + ACCOUNT + "/ev5002");
        assertEquals("Indiranagar Social", card.get("venue").getAsString());
        // The card's comment names the section given in sectionsSubjectedToReview.
        assertEquals("Waiting for review of the Event-Venue", card.get("eventStateComment").getAsString());
        // attendeesCount on the card is the server's count and survives the update.
        assertEquals(2, card.get("attendeesCount").getAsInt());
        // Prebookings under events/ are left in place by the update.
        assertNotNull(server.tree().get("events/" + ACCOUNT + "/ev5002/prebookings"));

        // An id the account does not own is answered with 404 and nothing is written for it.
        event.id = "ev9999";
        assertEquals("error 404", submit(event));
        assertNull(server.tree().get("eventsDetails/" + ACCOUNT + "/ev9999"));
    }

    // ---- the wizard's steps, each run as a user would from the Intent the wizard sent ----

    /** Title and a description written in the rich text editor; returns the draft id. */
    private String basicDetails(AddEventActivity wizard, IntentForResult step) throws Exception {
        // The step is built from the Intent the wizard sent, so it edits the wizard's event.
        ActivityController<BasicDetailsActivity> controller = Robolectric.buildActivity(BasicDetailsActivity.class, step.intent).setup();
        BasicDetailsActivity basic = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        // The first fragment in the manager is the title and description page.
        EventBasicDetailsFragment page = (EventBasicDetailsFragment) basic.getSupportFragmentManager().getFragments().get(0);
        page.getTitleText().setText("Rooftop Jazz Evening");
        // The edit_email view opens the rich text editor for the description.
        page.getView().findViewById(R.id.edit_email).performClick();
        // sent copies the Intent, so the editor works on its own data.
        IntentForResult editing = sent(shadowOf(basic).getNextStartedActivityForResult());
        RichTextEditorActivity editor = Robolectric.buildActivity(RichTextEditorActivity.class, editing.intent).setup().get();
        ((EditText) editor.findViewById(R.id.rich_text_editor)).setText(longText("Three bands play jazz on the roof under the stars. "));
        editor.findViewById(R.id.done_editing).performClick();
        // The editor's result is handed back under the same Intent, so the request code matches.
        shadowOf(basic).receiveResult(editing.intent, Activity.RESULT_OK, copy(shadowOf(editor).getResultIntent()));
        // The new section becomes page 1, after the basic page.
        basic.findViewById(R.id.add_new_section).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        basic.detailFragments.get(1).getTitleText().setText("Line-up");

        shadowOf(basic).clickMenuItem(R.id.action_next_step);
        // newPreferenceId in the returned event is the draft id assigned during this step.
        return finishStep(wizard, step, controller).newPreferenceId;
    }

    /** Picks an image, crops it, uploads it, deletes it and uploads it again; returns its processed address. */
    private String images(AddEventActivity wizard, IntentForResult step) throws Exception {
        // The permission is granted up front so the upload button goes straight to the chooser.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        ActivityController<EventImagesActivity> controller = Robolectric.buildActivity(EventImagesActivity.class, step.intent).setup();
        EventImagesActivity images = controller.get();
        File poster = new File(RuntimeEnvironment.getApplication().getCacheDir(), "poster.jpg");
        // A blank 1000 by 800 JPEG is written to the cache directory to serve as the picked
        // picture.
        ImageIO.write(new BufferedImage(1000, 800, BufferedImage.TYPE_INT_RGB), "jpg", poster);
        LinearLayout cards = (LinearLayout) images.findViewById(R.id.images_container);

        // Upload, delete with confirmation, and upload again: after the delete the empty text
        // shows, and afterwards exactly one card is left.
        upload(images, poster);
        cards.getChildAt(0).findViewById(R.id.delete_image).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("No event images", text(cards, R.id.null_case_textview));
        upload(images, poster);
        assertEquals(1, cards.getChildCount());

        shadowOf(images).clickMenuItem(R.id.action_next_step);
        Event event = finishStep(wizard, step, controller);
        assertEquals(1, event.images.size());
        // The stored address points to the processed copy under the server address taken from the
        // pulse.server property.
        assertTrue(event.images.get(0), event.images.get(0).startsWith(System.getProperty("pulse.server") + "/__storage/processed/"));
        return event.images.get(0);
    }

    private void upload(EventImagesActivity images, File picture) throws Exception {
        // The button starts a chooser for a result, then the crop screen once a picture comes
        // back.
        images.findViewById(R.id.upload_img).performClick();
        IntentForResult pick = shadowOf(images).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, pick.intent.getAction());
        // The picked file is returned as a file Uri in the result's data.
        shadowOf(images).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        IntentForResult crop = sent(shadowOf(images).getNextStartedActivityForResult());
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        // The crop action is found by its view tag in the crop screen's window.
        cropper.getWindow().getDecorView().findViewWithTag("crop").performClick();
        // Clearing toasts keeps the wait below from matching the success toast of an earlier
        // upload.
        ShadowToast.reset();
        // The crop screen's own result code and copied result are passed on unchanged.
        shadowOf(images).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), copy(shadowOf(cropper).getResultIntent()));
        server.await("the upload", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Image uploaded successfully".equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /** Chooses Delhi, finds the venue through Places and takes its address. */
    private void venue(AddEventActivity wizard, IntentForResult step) throws Exception {
        ActivityController<EventVenueActivity> controller = Robolectric.buildActivity(EventVenueActivity.class, step.intent).setup();
        EventVenueActivity venue = controller.get();
        // The city opens a list dialog; position 2 is chosen, which the test expects to be Delhi.
        venue.findViewById(R.id.event_city).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 2, 2);
        final EditText address = ((TextInputLayout) venue.findViewById(R.id.event_address)).getEditText();
        // The address field must be focusable once a city is chosen.
        assertTrue(address.isFocusable());

        final AutoCompleteTextView place = (AutoCompleteTextView) venue.findViewById(R.id.event_venue);
        place.requestFocus();
        // Typing into the focused venue field asks for place suggestions, which arrive
        // asynchronously.
        place.setText("laugh");
        server.await("suggestions", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return place.getAdapter().getCount() == 1;
            }
        });
        // The item click listener takes an AdapterView, so a ListView over the field's adapter
        // supplies the chosen suggestion at position 0.
        ListView suggestions = new ListView(venue);
        suggestions.setAdapter(place.getAdapter());
        place.getOnItemClickListener().onItemClick(suggestions, null, 0, 0);
        // Choosing a suggestion fetches the place's details, which fill in the address.
        server.await("the place", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Hauz Khas Village, Delhi".equals(address.getText().toString());
            }
        });
        // The venue field is left showing the place's name.
        assertEquals("Laugh Club", place.getText().toString());

        shadowOf(venue).clickMenuItem(R.id.action_next_step);
        Event event = finishStep(wizard, step, controller);
        // The city is stored upper case in the event.
        assertEquals("DELHI", event.city);
    }

    /** A category, a sub-category and two performers. */
    private void category(AddEventActivity wizard, IntentForResult step) throws Exception {
        ActivityController<EventCategoryActivity> controller = Robolectric.buildActivity(EventCategoryActivity.class, step.intent).setup();
        // Each box opens a multi-choice dialog; category item 1 and sub-category item 0 are
        // ticked.
        EventCategoryActivity category = controller.get();
        category.findViewById(R.id.cat_box).performClick();
        chooseAndClose(1);
        category.findViewById(R.id.subcat_box).performClick();
        chooseAndClose(0);
        assertEquals("Comedy", text(category, R.id.cat_box));
        assertEquals("Stand-up", text(category, R.id.subcat_box));
        // The performers field is opened for editing before text is entered.
        category.findViewById(R.id.edit_performers).performClick();
        ((EditText) category.findViewById(R.id.performers)).setText("Asha Trio, Ravi Band");
        // Performers are entered comma-separated and stored as a list, as the wizard test checks.
        shadowOf(category).clickMenuItem(R.id.action_next_step);
        finishStep(wizard, step, controller);
    }

    /** Adds occurrences 10 and 20 days ahead and deletes the first; returns the start of the one kept. */
    private long dateTime(AddEventActivity wizard, IntentForResult step) throws Exception {
        ActivityController<EventDateTimeActivity> controller = Robolectric.buildActivity(EventDateTimeActivity.class, step.intent).setup();
        EventDateTimeActivity dates = controller.get();
        // One Calendar is advanced in place, so the two occurrences are 10 and 20 days from now.
        Calendar day = Calendar.getInstance();
        long start = 0;
        for (int i = 0; i < 2; i++) {
            day.add(Calendar.DAY_OF_MONTH, 10);
            // start keeps the last occurrence's start, the 20-day one, which is the one kept
            // below.
            start = addOccurrence(dates, day);
        }
        LinearLayout upcoming = (LinearLayout) dates.findViewById(R.id.upcoming_occurrences_container);
        assertEquals(2, upcoming.getChildCount());
        // The first row, the 10-day occurrence, is deleted after confirmation.
        upcoming.getChildAt(0).findViewById(R.id.delete_date_time).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, upcoming.getChildCount());

        shadowOf(dates).clickMenuItem(R.id.action_next_step);
        finishStep(wizard, step, controller);
        return start;
    }

    /** One occurrence on the day, 19:00 to 22:30; returns its start. */
    private long addOccurrence(EventDateTimeActivity dates, Calendar day) {
        // The add_new_coupon view starts the occurrence editor for a result.
        dates.findViewById(R.id.add_new_coupon).performClick();
        IntentForResult add = sent(shadowOf(dates).getNextStartedActivityForResult());
        CreateEventDateTime create = Robolectric.buildActivity(CreateEventDateTime.class, add.intent).setup().get();
        // The month from Calendar is zero-based, the form onDateSet receives it in.
        int year = day.get(Calendar.YEAR);
        int month = day.get(Calendar.MONTH);
        int date = day.get(Calendar.DAY_OF_MONTH);
        pickDate(create, R.id.start_date, "startDatePicker", year, month, date);
        pickTime(create, R.id.start_time, "startTimePicker", 19, 0);
        pickDate(create, R.id.end_date, "endDatePicker", year, month, date);
        pickTime(create, R.id.end_time, "endTimePicker", 22, 30);
        // This menu item sets the editor's result with the new occurrence.
        shadowOf(create).clickMenuItem(R.id.action_create_coupon);
        // The editor's result is copied and handed back under the request it was started with.
        shadowOf(dates).receiveResult(add.intent, shadowOf(create).getResultCode(), copy(shadowOf(create).getResultIntent()));
        // clear() zeroes every field, seconds and milliseconds included, so the value is exactly
        // 19:00 on that day in the default time zone.
        Calendar start = Calendar.getInstance();
        start.clear();
        start.set(year, month, date, 19, 0);
        return start.getTimeInMillis();
    }

    /** A paid ticket type and the booking button's text. */
    private void tickets(AddEventActivity wizard, IntentForResult step) throws Exception {
        ActivityController<OnlineReservationsActivity> controller = Robolectric.buildActivity(OnlineReservationsActivity.class, step.intent).setup();
        OnlineReservationsActivity reservations = controller.get();
        // The ticket editor is started for a result; a paid type named Standard at 499 is entered.
        reservations.findViewById(R.id.add_ticket_type).performClick();
        IntentForResult add = sent(shadowOf(reservations).getNextStartedActivityForResult());
        CreateNewTicketTypeActivity ticket = Robolectric.buildActivity(CreateNewTicketTypeActivity.class, add.intent).setup().get();
        ((RadioButton) ticket.findViewById(R.id.paid_event)).performClick();
        ((TextInputLayout) ticket.findViewById(R.id.ticket_name)).getEditText().setText("Standard");
        ((TextInputLayout) ticket.findViewById(R.id.ticket_price)).getEditText().setText("499");
        shadowOf(ticket).clickMenuItem(R.id.action_create_coupon);
        shadowOf(reservations).receiveResult(add.intent, shadowOf(ticket).getResultCode(), copy(shadowOf(ticket).getResultIntent()));
        // The new ticket type shows its name in the list of types.
        assertEquals("Standard", text(reservations.findViewById(R.id.ticket_types_container), R.id.price_name));

        ((Spinner) reservations.findViewById(R.id.booking_text_spinner)).setSelection(1);
        // Next returns the event with the ticket type and the chosen booking text.
        shadowOf(reservations).clickMenuItem(R.id.action_next_step);
        finishStep(wizard, step, controller);
    }

    /**
     * Leaves a step that set its result as the system would (pause, which saves the draft), hands
     * the result to the wizard and returns the step's event.
     */
    private Event finishStep(AddEventActivity wizard, IntentForResult step, ActivityController<? extends Activity> controller) {
        // The step must already have set RESULT_OK and called finish, as its Next does.
        Activity screen = controller.get();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
        // Pausing is what a device does on leaving the screen; per the doc comment it writes the
        // draft.
        controller.pause();
        // The copy gives the wizard its own event instance, as a device would.
        Intent result = copy(shadowOf(screen).getResultIntent());
        // Passing the step's own Intent routes the result to the request the wizard made.
        shadowOf(wizard).receiveResult(step.intent, Activity.RESULT_OK, result);
        // The event in the result is returned so callers can check what the step produced.
        return result.getParcelableExtra("event");
    }

    /** The screen that the wizard started last, checked to be of the class. */
    private static IntentForResult next(AddEventActivity wizard, Class<? extends Activity> screen) {
        // getNextStartedActivityForResult takes the next queued start, so each call moves on to
        // the next screen.
        IntentForResult started = sent(shadowOf(wizard).getNextStartedActivityForResult());
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        return started;
    }

    /** Ticks the item of the open multi-choice dialog and presses Done. */
    private static void chooseAndClose(int item) {
        // item is passed as both position and id of the clicked row.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, item, item);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the dialog's positive action reach the screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Clicking the field shows a DatePickerFragment under the tag; the looper is idled so the
     * fragment is added before it is looked up, and onDateSet is called with no picker view.
     */
    private static void pickDate(CreateEventDateTime activity, int viewId, String tag, int year, int month, int day) {
        activity.findViewById(viewId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((DatePickerFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).onDateSet(null, year, month, day);
    }

    /**
     * Same as pickDate with a TimePickerFragment, called with 24-hour hours and minutes.
     */
    private static void pickTime(CreateEventDateTime activity, int viewId, String tag, int hours, int minutes) {
        activity.findViewById(viewId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((TimePickerFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).onTimeSet(null, hours, minutes);
    }

    // ---- drafts, events and server helpers ----

    /** The sentence repeated to the 450 characters that a description needs. */
    private static String longText(String sentence) {
        // Whole sentences are appended until the length reaches 450, so it can go over: a
        // 34-character sentence is appended 14 times, giving 476 characters.
        StringBuilder text = new StringBuilder();
        while (text.length() < 450) {
            text.append(sentence);
        }
        return text.toString();
    }

    /** The seed's draft as the drafts list reads it. */
    private Event seedDraft() throws Exception {
        // The draft is read with isDraft set, so its key becomes the event's newPreferenceId.
        return read("draftEvents/" + ACCOUNT + "/" + SEED_DRAFT, true);
    }

    private Event readEvent(String id) throws Exception {
        return read("eventsDetails/" + ACCOUNT + "/" + id, false);
    }

    /**
     * A one-element array lets the anonymous listener hand back the event it builds.
     */
    private Event read(String path, final boolean isDraft) throws Exception {
        final Event[] event = new Event[1];
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // The event is built from the snapshot at the path.
                event[0] = new Event(snapshot);
                if (isDraft) {
                    // For a draft the snapshot key, the draft id, is set as newPreferenceId.
                    event[0].setNewPreferenceId(snapshot.getKey());
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        // The read is asynchronous; this waits until the listener has filled the array.
        server.await(path, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return event[0] != null;
            }
        });
        return event[0];
    }

    /** The Intent that a draft's card sends to the wizard. */
    private static Intent draftIntent(Event draft) {
        // event_pref_id carries the draft id; the copy gives the wizard its own event.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddEventActivity.class);
        intent.putExtra("event_pref_id", draft.newPreferenceId);
        intent.putExtra("event", draft);
        return copy(intent);
    }

    /** Sends the event to events/v3/update; "ok" or "error &lt;status&gt;". */
    private String submit(Event event) throws Exception {
        // The outcome array is set by whichever listener runs and awaited before returning.
        final String[] outcome = new String[1];
        // The request uses IMMEDIATE priority and an id token issued for the rule's email.
        UpdateEventRequest.submit(RuntimeEnvironment.getApplication(), event, Request.Priority.IMMEDIATE,
                AuthenticationAPIClient.newIdToken(StubServerRule.EMAIL), new Response.Listener<Void>() {
                    @Override
                    public void onResponse(Void response, boolean flag) {
                        outcome[0] = "ok";
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The HTTP status of the failed reply is kept, so a 404 gives "error 404".
                        outcome[0] = "error " + error.networkResponse.statusCode;
                    }
                });
        // Blocks until one of the listeners has written an outcome.
        awaitOutcome(outcome);
        return outcome[0];
    }

    private void awaitOutcome(final String[] outcome) throws Exception {
        server.await("the answer", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return outcome[0] != null;
            }
        });
    }

    /** Waits until the draft's key holds the text. */
    private void awaitDraft(String draftId, String key, final String text) throws Exception {
        // The path points at a single key inside the draft, such as its title.
        final String path = "draftEvents/" + ACCOUNT + "/" + draftId + "/" + key;
        server.await(path, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The value is compared as a string; a missing key returns null and keeps the wait
                // going.
                JsonElement value = server.tree().get(path);
                return value != null && text.equals(value.getAsString());
            }
        });
    }

    /**
     * Waits until nothing is stored at the path.
     */
    private void awaitGone(final String path) throws Exception {
        server.await(path + " removed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.tree().get(path) == null;
            }
        });
    }

    /**
     * Waits until the activity has called finish, which happens after an asynchronous reply.
     */
    private void awaitFinished(final Activity activity) throws Exception {
        server.await("the screen to finish", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        });
    }

    /**
     * Waits for the exact count, so a list that stops short of it or goes past it never satisfies
     * the wait.
     */
    private void awaitRows(final RecyclerView list, final int count) throws Exception {
        server.await(count + " rows", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getItemCount() == count;
            }
        });
    }

    /** Waits until a row of the list shows the text in its view of the id. */
    private void awaitRowText(final RecyclerView list, final int id, final String text) throws Exception {
        // Every row is laid out and its view with the id checked; rows without that view are
        // skipped, and the first match ends the wait.
        server.await(text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
                    TextView view = (TextView) row(list, i).findViewById(id);
                    if (view != null && text.equals(view.getText().toString())) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    /** Lays the list out and returns the row view at the position. */
    private static View row(RecyclerView list, int position) {
        // Pending work is run first, then the list is measured and laid out at 1080 by 4000 pixels
        // so it binds rows; only a row that fits in that height has a view holder.
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * The view with the id is read as a TextView.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * As above, but looked up under a given parent view.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The Intent as the receiving screen gets it on a device: marshalled, so its extras are copies. */
    private static Intent copy(Intent intent) {
        // The Intent is written to a Parcel and read back from position 0, so Parcelable extras
        // such as Event come back as new objects; the parcel is then recycled.
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }

    /**
     * The started Intent is copied while its request code and options are kept, so results still
     * match the request.
     */
    private static IntentForResult sent(IntentForResult started) {
        return new IntentForResult(copy(started.intent), started.requestCode, started.options);
    }
}
