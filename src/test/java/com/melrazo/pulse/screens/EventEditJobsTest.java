/*
 * Drives the event-editing screens end to end under Robolectric, against a stub server rule whose
 * data tree each test reads and rewrites directly. A test opens a screen with an "event_id" extra,
 * or follows the Intent an earlier screen started. It then waits on server.await until the data
 * has arrived, acts through views, menu items, preference rows and dialogs, and asserts on the
 * tree and on a freshly reopened screen. Screens that return a result are built as separate
 * activities, and their result Intents are delivered back with receiveResult after a Parcel round
 * trip. The private helpers at the end find preference rows, press dialog buttons and wrap the
 * polling conditions.
 */
package com.melrazo.pulse.screens;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.melrazo.pulse.R;
import com.melrazo.pulse.StubServerRule;
import com.melrazo.pulse.data.Event;
import com.melrazo.pulse.fragments.DatePickerFragment;
import com.melrazo.pulse.fragments.EventBasicDetailsFragment;
import com.melrazo.pulse.fragments.TimePickerFragment;
import com.melrazo.pulse.user.Preferences;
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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Editing an event from its detail screen's Edit menu (EditEventActivity and its
 * settings), each sub-screen opened by "event_id" as the settings open it, the switches, delete,
 * the custom payment link and the event's coupons, against the stub server's seed (ev5001 past
 * with add-ons, ev5002 upcoming and published, ev5003 under review with two sessions and its
 * ticketing off). Intents between screens are marshalled as on a device.
 */
@RunWith(RobolectricTestRunner.class)
public class EventEditJobsTest {

    /**
     * Account id that the stub server's data is keyed by. Every tree path is built as
     * node/ACCOUNT/eventId.
     */
    private static final String ACCOUNT = StubServerRule.ACCOUNT_ID;
    /**
     * Tree path of ev5002's detail node. The eventCards paths for the same event are built inline
     * where they are needed.
     */
    private static final String EV2 = "eventsDetails/" + ACCOUNT + "/ev5002";
    /**
     * Toast text awaited by several saves. save compares toasts by exact equality, so screens
     * whose toast differs by a space or a word pass their own literal instead.
     */
    private static final String UPDATED = "Event updated successfully. It could take a few seconds to reflect here.";

    /**
     * JUnit builds a new instance of the test class for each test, so each test gets its own rule
     * instance and its own tree to modify.
     */
    @Rule
    public StubServerRule server = new StubServerRule();

    @Before
    public void signedIn() {
        // Signs in before any activity is built, so every screen opened in a test starts with the
        // account already set.
        StubServerRule.signIn();
    }

    /** The detail screen's Edit opens the settings, whose rows open their screens for the event. */
    @Test
    public void editSettingsRowsOpenTheirScreens() throws Exception {
        // Opens the detail screen with the same "event_id" extra the settings screens use. setup()
        // takes it through create, start and resume.
        Intent detail = new Intent(RuntimeEnvironment.getApplication(), NewEventDetailActivity2.class).putExtra("event_id", "ev5002");
        final NewEventDetailActivity2 event = Robolectric.buildActivity(NewEventDetailActivity2.class, detail).setup().get();
        // The card list fills only once the event has arrived. The Edit menu item is clicked only
        // after that, so it acts on a loaded event.
        server.await("the event card", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((RecyclerView) event.findViewById(R.id.reviews_list)).getAdapter().getItemCount() > 0;
            }
        });
        // clickMenuItem goes through the activity's options-item handling, which starts the
        // settings screen. The started Intent is read back on the next line.
        shadowOf(event).clickMenuItem(R.id.action_edit);
        // The started Intent is copied through a Parcel before the settings screen is built from
        // it. awaitLoaded then blocks until that screen's top progress bar is gone.
        EditEventActivity edit = awaitLoaded(Robolectric.buildActivity(EditEventActivity.class,
                copy(shadowOf(event).getNextStartedActivity())).setup().get());
        // Row titles in list order, categories included. The single session switch appears by its
        // key, key_date_time_pref1, because rows() uses keys for session rows. With one seeded
        // session there is exactly one such row.
        assertEquals("[Event Details, Basic Details, Event Type, Date and Time, Venue, Images, Confirmation Email,"
                + " Online Ticketing, Online Reservations, Coupon Codes, Addons, Booking Form, Taxes and Commission,"
                + " Ticketing Status, Enable Ticketing, key_date_time_pref1, Event Status, Publish Event, Delete Event]",
                rows(edit).toString());

        // Pairs of preference key and the activity class its row must start.
        // getNextStartedActivity consumes the queue, so each click must start exactly one
        // activity. A row that starts none gives null, and the test fails on it.
        Object[][] targets = {{"pref_key_basic_details", BasicDetailsActivity.class}, {"pref_key_event_type", EventCategoryActivity.class},
                {"pref_key_date_time", EventDateTimeActivity.class}, {"pref_key_venue", EventVenueActivity.class},
                {"pref_key_images", EventImagesActivity.class}, {"pref_key_confirmation_email", ConfirmationEmailActivity.class},
                {"pref_key_online_reservations", OnlineReservationsActivity.class}, {"pref_key_addons", EventAddonsActivity.class},
                {"pref_key_booking_form", EventBookingFormActivity.class}, {"pref_key_taxes", EventTaxesActivity.class}};
        for (Object[] target : targets) {
            click(edit, (String) target[0]);
            Intent started = shadowOf(edit).getNextStartedActivity();
            // Compared by class name, because the component of the started Intent holds a name
            // rather than a Class.
            assertEquals(((Class<?>) target[1]).getName(), started.getComponent().getClassName());
            assertEquals("ev5002", started.getStringExtra("event_id"));
        }
    }

    /**
     * The rows that the event decides: no ticket types, no Addons; a New Year party (by
     * category or by date) gets its question template; more than three sessions give three
     * switches and one "View All Occurrences" link, also after the event reloads.
     */
    @Test
    public void rowsFollowTheEvent() throws Exception {
        // Removing ehPrices leaves the event with no ticket types, which must hide the Addons row.
        server.tree().delete(EV2 + "/ehPrices");
        // Sets the category on the category route, so the question template row appears with the
        // party node type.
        server.tree().set(EV2 + "/categories", new JsonParser().parse("[\"New Year Parties\"]"));
        JsonArray sessions = new JsonArray();
        // Five sessions, each starting 86400000 ms (one day) after the previous one and each
        // lasting 1931340600000 − 1931315400000 = 25200000 ms. Five is more than three, so only
        // three switches and the link may show.
        for (int i = 1; i <= 5; i++) {
            sessions.add(new JsonParser().parse("{id:" + i + ", isTicketingEnabled:true, startDateTime:"
                    + (1931315400000L + i * 86400000L) + ", endDateTime:" + (1931340600000L + i * 86400000L) + "}"));
        }
        server.tree().set(EV2 + "/durations", sessions);
        // edit() waits for loading, so the row list below already reflects the modified tree.
        EditEventActivity party = edit("ev5002");
        List<String> rows = rows(party);
        assertFalse(rows.contains("Addons"));
        // Slice from Enable Ticketing up to, but not including, Publish Event. It holds three
        // session keys and then the link, although five sessions exist.
        assertEquals(Arrays.asList("Enable Ticketing", "key_date_time_pref1", "key_date_time_pref2", "key_date_time_pref3",
                "View All Occurrences", "Event Status"), rows.subList(rows.indexOf("Enable Ticketing"), rows.indexOf("Publish Event")));
        // The question template row forwards the node type to the screen it starts, as the
        // "node_type" extra.
        click(party, "pref_key_question_template");
        assertEquals("new_year_party_event", shadowOf(party).getNextStartedActivity().getStringExtra("node_type"));

        // Changes the tree under the open screen. The switch must follow the live value, and the
        // row count must stay the same, so a reload must not append session rows a second time.
        server.tree().set(EV2 + "/isTicketingEnabled", new JsonPrimitive(false));
        awaitChecked(party, "pref_key_enable_ticketing", false);
        assertEquals(rows.size(), rows(party).size());
        // The occurrences link is located by its title rather than through click(), which searches
        // rows by key.
        clickTitle(party, "View All Occurrences");
        Intent all = shadowOf(party).getNextStartedActivity();
        assertEquals(EventDateTimeActivity.class.getName(), all.getComponent().getClassName());
        assertEquals("ev5002", all.getStringExtra("event_id"));

        // The date route: ev5001's categories are left as they are, and only its first session's
        // start moves to a fixed instant. The edited array is then written back with set, so the
        // server holds the new value.
        JsonArray newYearsEve = server.tree().get("eventsDetails/" + ACCOUNT + "/ev5001/durations").getAsJsonArray();
        newYearsEve.get(0).getAsJsonObject().addProperty("startDateTime", 1514730600000L);
        server.tree().set("eventsDetails/" + ACCOUNT + "/ev5001/durations", newYearsEve);
        EditEventActivity byDate = edit("ev5001");
        // On the date route, the row's title asks the question instead of naming a template.
        assertEquals("Is it a New Year Party Event?", pref(byDate, "pref_key_question_template").getTitle());
        click(byDate, "pref_key_question_template");
        // The started Intent is copied as on a device. The container is then polled, because the
        // questions arrive from the server after setup.
        QuestionTemplateActivity questions = Robolectric.buildActivity(QuestionTemplateActivity.class,
                copy(shadowOf(byDate).getNextStartedActivity())).setup().get();
        final LinearLayout container = (LinearLayout) questions.findViewById(R.id.container_layout);
        server.await("the party questions", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Each question view is tagged with the dotted path of its question. Once this tag
                // appears, the party template has loaded.
                return container.findViewWithTag("configs.new_year_party_event.is_countdown_party") != null;
            }
        });
    }

    /**
     * Basic details, venue and event type of a published event are saved, put it under
     * review with the sections changed, and show when the screens open again.
     */
    @Test
    public void detailsVenueAndTypeAreSavedForReview() throws Exception {
        // longText repeats the sentence until the text reaches at least 450 characters. The seeded
        // description therefore starts out at least that long.
        server.tree().set(EV2 + "/description", new JsonPrimitive(longText("Ten startups pitch to investors. ")));
        final BasicDetailsActivity basic = open(BasicDetailsActivity.class, "ev5002");
        // awaitPage polls until the first page fragment exists and its title field is created.
        // Only then can the title be set.
        EventBasicDetailsFragment page = awaitPage(basic);
        page.getTitleText().setText("Startup Pitch Day 2031");
        // On this page the description is edited through the view with id edit_email, which starts
        // the rich text editor for a result.
        page.getView().findViewById(R.id.edit_email).performClick();
        IntentForResult editing = shadowOf(basic).getNextStartedActivityForResult();
        // The editor is built from a copy of the requested Intent, so it reads the current
        // description the way it would on a device.
        RichTextEditorActivity editor = Robolectric.buildActivity(RichTextEditorActivity.class, copy(editing.intent)).setup().get();
        ((EditText) editor.findViewById(R.id.rich_text_editor)).setText(longText("Twelve startups pitch to investors. "));
        // Done in the editor sets its result. That result Intent is copied and delivered back to
        // the basic details screen with RESULT_OK.
        editor.findViewById(R.id.done_editing).performClick();
        shadowOf(basic).receiveResult(editing.intent, Activity.RESULT_OK, copy(shadowOf(editor).getResultIntent()));
        // This screen's success toast has no space after the first full stop, so it is passed
        // literally instead of UPDATED.
        save(basic, "Event updated successfully.It could take a few seconds to reflect here.");
        assertTrue(server.tree().get(EV2 + "/description").getAsString().contains("Twelve startups"));
        // Saving a changed description on a published event records a state comment on the card
        // that names the changed section.
        assertEquals("Waiting for review of the Description", server.tree().get("eventCards/" + ACCOUNT + "/ev5002/eventStateComment").getAsString());
        // A newly opened screen reads the title back from the tree, which proves the save reached
        // the server and did not only change the open screen.
        assertEquals("Startup Pitch Day 2031", awaitPage(open(BasicDetailsActivity.class, "ev5002")).getTitleText().getText().toString());

        final EventVenueActivity venue = open(EventVenueActivity.class, "ev5002");
        final EditText place = (EditText) venue.findViewById(R.id.event_venue);
        // Waits for the seeded venue before typing, so a load that arrives late cannot replace the
        // typed text.
        awaitText(place, "Koramangala Hub");
        place.setText("Koramangala Hub, Hall B");
        save(venue, "Event Venue updated successfully successfully. It could take a few seconds to reflect here.");
        assertEquals("Koramangala Hub, Hall B", server.tree().get("eventCards/" + ACCOUNT + "/ev5002/venue").getAsString());
        // A changed venue puts the card under review, as the description change did.
        assertTrue(server.tree().get("eventCards/" + ACCOUNT + "/ev5002/isUnderReview").getAsBoolean());
        awaitText((TextView) open(EventVenueActivity.class, "ev5002").findViewById(R.id.event_venue), "Koramangala Hub, Hall B");

        EventCategoryActivity category = open(EventCategoryActivity.class, "ev5002");
        TextView categories = (TextView) category.findViewById(R.id.cat_box);
        awaitText(categories, "Technology");
        // Tapping the box opens a multi-choice AlertDialog. The idle lets it show before
        // getLatestDialog reads it.
        categories.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        android.app.AlertDialog choices = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        // Clicks list position 1 in the dialog. Together with the category already chosen, this
        // makes the two-item list asserted below.
        choices.getListView().performItemClick(null, 1, 1);
        // The positive button applies the choices to the box before Done is pressed.
        press(DialogInterface.BUTTON_POSITIVE);
        save(category, "Event type updated successfully.It could take a few seconds to reflect here.");
        // Compared as compact JSON text, so both the order and the quoting of the two names must
        // match exactly.
        assertEquals("[\"Technology\",\"Comedy\"]", server.tree().get(EV2 + "/categories").toString());
        awaitText((TextView) open(EventCategoryActivity.class, "ev5002").findViewById(R.id.cat_box), "Technology, Comedy");
    }

    /** Images: an uploaded image is added to the event's; with none left, Done is refused. */
    @Test
    public void imagesAreAddedAndOneIsRequired() throws Exception {
        // Granted up front, so the upload button goes straight to the picker and starts an
        // activity for a result.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        EventImagesActivity images = open(EventImagesActivity.class, "ev5002");
        final LinearLayout cards = (LinearLayout) images.findViewById(R.id.images_container);
        // One image is seeded, so one card must show before the upload starts.
        awaitChildren(cards, 1);
        File poster = new File(RuntimeEnvironment.getApplication().getCacheDir(), "poster.jpg");
        // A real 1000 by 800 JPEG in the app's cache directory gives the picker result a file that
        // the cropper can decode.
        ImageIO.write(new BufferedImage(1000, 800, BufferedImage.TYPE_INT_RGB), "jpg", poster);
        images.findViewById(R.id.upload_img).performClick();
        IntentForResult pick = shadowOf(images).getNextStartedActivityForResult();
        // The file's Uri is returned as the picker's data. The screen then starts the cropper for
        // a result.
        shadowOf(images).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(poster)));
        IntentForResult crop = shadowOf(images).getNextStartedActivityForResult();
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, copy(crop.intent)).setup().get();
        // The cropper's confirm control is found by its "crop" tag on the window's decor view and
        // clicked.
        cropper.getWindow().getDecorView().findViewWithTag("crop").performClick();
        // The cropper's own result code and copied Intent are forwarded, so the screen receives
        // exactly what the cropper set.
        shadowOf(images).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), copy(shadowOf(cropper).getResultIntent()));
        // The upload must finish before Done is pressed. Otherwise the saved list could lack the
        // new image.
        awaitToast("Image uploaded successfully");
        save(images, UPDATED);
        JsonArray stored = server.tree().get(EV2 + "/images").getAsJsonArray();
        assertEquals(2, stored.size());
        // The new image is appended after the seeded one at index 1, and its URL points into the
        // storage's processed path.
        assertTrue(stored.get(1).getAsString().contains("/__storage/processed/"));
        assertEquals("Waiting for review of the Event-Images", server.tree().get("eventCards/" + ACCOUNT + "/ev5002/eventStateComment").getAsString());

        // A newly opened screen must show both stored images as cards.
        EventImagesActivity again = open(EventImagesActivity.class, "ev5002");
        LinearLayout shown = (LinearLayout) again.findViewById(R.id.images_container);
        awaitChildren(shown, 2);
        for (int i = 0; i < 2; i++) {
            // Deletes child 0 twice. After each confirmed delete the remaining card moves up to
            // index 0, so both cards are removed.
            shown.getChildAt(0).findViewById(R.id.delete_image).performClick();
            press(DialogInterface.BUTTON_POSITIVE);
        }
        // Done with no images left only shows a toast. The tree still holds both images, because
        // nothing was saved.
        shadowOf(again).clickMenuItem(R.id.action_create_coupon);
        assertEquals("At least one image is required", ShadowToast.getTextOfLatestToast());
        assertEquals(2, server.tree().get(EV2 + "/images").getAsJsonArray().size());
    }

    /** A new session and a renamed ticket type (its booking question follows) are saved. */
    @Test
    public void sessionsAndTicketTypesAreSaved() throws Exception {
        EventDateTimeActivity dates = open(EventDateTimeActivity.class, "ev5002");
        LinearLayout upcoming = (LinearLayout) dates.findViewById(R.id.upcoming_occurrences_container);
        awaitChildren(upcoming, 1);
        dates.findViewById(R.id.add_new_coupon).performClick();
        // The add button starts the session creator for a result, whose Intent is captured here.
        IntentForResult add = shadowOf(dates).getNextStartedActivityForResult();
        CreateEventDateTime create = Robolectric.buildActivity(CreateEventDateTime.class, copy(add.intent)).setup().get();
        // pickDate passes month 2, which is zero-based and equals Calendar.MARCH, with day 22.
        // Start at 10 and end at 18 give an eight-hour session on one day.
        pickDate(create, R.id.start_date, "startDatePicker", 22);
        pickTime(create, R.id.start_time, "startTimePicker", 10);
        pickDate(create, R.id.end_date, "endDatePicker", 22);
        pickTime(create, R.id.end_time, "endTimePicker", 18);
        // Done on the creator sets its result. That result is copied and delivered back to the
        // dates screen before saving.
        shadowOf(create).clickMenuItem(R.id.action_create_coupon);
        shadowOf(dates).receiveResult(add.intent, shadowOf(create).getResultCode(), copy(shadowOf(create).getResultIntent()));
        save(dates, UPDATED);
        Calendar start = Calendar.getInstance();
        // clear() resets every field, so only the fields set next count. The expected start is
        // then exactly 10:00 in the default time zone, with zero seconds and milliseconds.
        start.clear();
        start.set(2031, Calendar.MARCH, 22, 10, 0);
        // The new session lands at index 1 with id 2, after the one seeded session. Its end is 8 ×
        // 3600000 = 28800000 ms after its start. Gson's JsonObject equality ignores member order,
        // so the differing key order is fine.
        assertEquals(new JsonParser().parse("{startDateTime:" + start.getTimeInMillis() + ", endDateTime:"
                + (start.getTimeInMillis() + 8 * 3600000L) + ", isTicketingEnabled:true, id:2}"), server.tree().get(EV2 + "/durations/1"));
        awaitChildren((LinearLayout) open(EventDateTimeActivity.class, "ev5002").findViewById(R.id.upcoming_occurrences_container), 2);

        OnlineReservationsActivity tickets = open(OnlineReservationsActivity.class, "ev5002");
        LinearLayout types = (LinearLayout) tickets.findViewById(R.id.ticket_types_container);
        awaitChildren(types, 1);
        // Edits the first and only ticket type through its card's edit button, which starts the
        // ticket editor for a result.
        types.getChildAt(0).findViewById(R.id.edit_ticket_type).performClick();
        IntentForResult edit = shadowOf(tickets).getNextStartedActivityForResult();
        CreateNewTicketTypeActivity ticket = Robolectric.buildActivity(CreateNewTicketTypeActivity.class, copy(edit.intent)).setup().get();
        ((TextInputLayout) ticket.findViewById(R.id.ticket_name)).getEditText().setText("Audience");
        ((TextInputLayout) ticket.findViewById(R.id.ticket_price)).getEditText().setText("300");
        shadowOf(ticket).clickMenuItem(R.id.action_create_coupon);
        shadowOf(tickets).receiveResult(edit.intent, shadowOf(ticket).getResultCode(), copy(shadowOf(ticket).getResultIntent()));
        ((Spinner) tickets.findViewById(R.id.booking_text_spinner)).setSelection(1);
        save(tickets, UPDATED);
        assertEquals("Audience", server.tree().get(EV2 + "/ehPrices/0/name").getAsString());
        assertEquals(300, server.tree().get(EV2 + "/ehPrices/0/price").getAsInt());
        // Renaming the ticket type also renames it in the first booking question's priceSlabs.
        assertEquals("[\"Audience\"]", server.tree().get(EV2 + "/additionalFields/0/priceSlabs").toString());
        assertEquals("Book Tickets", server.tree().get(EV2 + "/bookingText").getAsString());
        LinearLayout shown = (LinearLayout) open(OnlineReservationsActivity.class, "ev5002").findViewById(R.id.ticket_types_container);
        awaitChildren(shown, 1);
        assertEquals("Audience", ((TextView) shown.getChildAt(0).findViewById(R.id.price_name)).getText().toString());
    }

    /** An add-on, a booking question and the booking switch, and the taxes are saved. */
    @Test
    public void addonsBookingFormAndTaxesAreSaved() throws Exception {
        // ev5001 is seeded with one add-on, so one row must show before a second is added.
        EventAddonsActivity addons = open(EventAddonsActivity.class, "ev5001");
        LinearLayout rows = (LinearLayout) addons.findViewById(R.id.addons_container);
        awaitChildren(rows, 1);
        addons.findViewById(R.id.add_addon).performClick();
        IntentForResult add = shadowOf(addons).getNextStartedActivityForResult();
        AddAddonActivity addon = Robolectric.buildActivity(AddAddonActivity.class, copy(add.intent)).setup().get();
        ((TextInputLayout) addon.findViewById(R.id.ticket_name)).getEditText().setText("Parking");
        ((TextInputLayout) addon.findViewById(R.id.ticket_price)).getEditText().setText("100");
        shadowOf(addon).clickMenuItem(R.id.action_create_coupon);
        shadowOf(addons).receiveResult(add.intent, shadowOf(addon).getResultCode(), copy(shadowOf(addon).getResultIntent()));
        save(addons, UPDATED);
        // The new add-on is appended at index 1, after the seeded one.
        assertEquals("Parking", server.tree().get("eventsDetails/" + ACCOUNT + "/ev5001/ehPriceAddons/1/name").getAsString());
        awaitChildren((LinearLayout) open(EventAddonsActivity.class, "ev5001").findViewById(R.id.addons_container), 2);

        // ev5002 is seeded with one booking question, which is awaited before adding another.
        EventBookingFormActivity form = open(EventBookingFormActivity.class, "ev5002");
        awaitChildren((LinearLayout) form.findViewById(R.id.questions_container), 1);
        form.findViewById(R.id.add_new_question).performClick();
        add = shadowOf(form).getNextStartedActivityForResult();
        final AddNewQuestionActivity question = Robolectric.buildActivity(AddNewQuestionActivity.class, copy(add.intent)).setup().get();
        // event is a field the question screen sets once its event has loaded. The form is filled
        // only after that.
        server.await("the question form", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return question.event != null;
            }
        });
        ((TextInputLayout) question.findViewById(R.id.name)).getEditText().setText("T-shirt size");
        ((Spinner) question.findViewById(R.id.type_spinner)).setSelection(3);
        shadowOf(Looper.getMainLooper()).idle();
        ((TextInputLayout) question.findViewById(R.id.type_options)).getEditText().setText("S,M,L");
        shadowOf(question).clickMenuItem(R.id.action_create_coupon);
        shadowOf(form).receiveResult(add.intent, shadowOf(question).getResultCode(), copy(shadowOf(question).getResultIntent()));
        // switch2 toggles the booking switch, which is saved below as skipAttendeeData set to
        // true.
        form.findViewById(R.id.switch2).performClick();
        save(form, UPDATED);
        // The new question is stored at position 1, with index 2 and its options split on commas.
        // priceSlabs holds the event's ticket type name.
        assertEquals(new JsonParser().parse("{isOptional:false, name:'T-shirt size', type:'ONE_OF', index:2, options:['S','M','L'],"
                + " priceSlabs:['Visitor']}"), server.tree().get(EV2 + "/additionalFields/1"));
        assertTrue(server.tree().get(EV2 + "/skipAttendeeData").getAsBoolean());
        awaitChildren((LinearLayout) open(EventBookingFormActivity.class, "ev5002").findViewById(R.id.questions_container), 2);

        final EventTaxesActivity taxes = open(EventTaxesActivity.class, "ev5002");
        server.await("the taxes", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The seeded event has no taxes, so the no_gst button being checked shows that the
                // screen has loaded.
                return ((RadioButton) taxes.findViewById(R.id.no_gst)).isChecked();
            }
        });
        // Chooses the split tax option, then types 9 into both percentage fields.
        taxes.findViewById(R.id.cgst_sgst).performClick();
        ((TextInputLayout) taxes.findViewById(R.id.cgst_input)).getEditText().setText("9");
        ((TextInputLayout) taxes.findViewById(R.id.sgst_input)).getEditText().setText("9");
        save(taxes, "Event updated successfully.It could take a few seconds to reflect here.");
        // Each typed percentage is saved as a separate fee entry: CGST first, then SGST.
        assertEquals(new JsonParser().parse("[{name:'CGST', type:'Percentage of Ticket Value', value:9},"
                + " {name:'SGST', type:'Percentage of Ticket Value', value:9}]"), server.tree().get(EV2 + "/specialFees"));
        final EventTaxesActivity again = open(EventTaxesActivity.class, "ev5002");
        // The value is stored as the number 9 and comes back in the field as "9.0", so the awaited
        // text includes the decimal part.
        awaitText(((TextInputLayout) again.findViewById(R.id.sgst_input)).getEditText(), "9.0");
        assertTrue(((RadioButton) again.findViewById(R.id.cgst_sgst)).isChecked());
    }

    /** The question template's answers and the confirmation email are saved. */
    @Test
    public void questionTemplateAndConfirmationEmailAreSaved() throws Exception {
        // Opens the questionnaire directly with both extras, as the settings row would pass them.
        Intent party = new Intent(RuntimeEnvironment.getApplication(), QuestionTemplateActivity.class)
                .putExtra("node_type", "new_year_party_event").putExtra("event_id", "ev5002");
        QuestionTemplateActivity questions = Robolectric.buildActivity(QuestionTemplateActivity.class, party).setup().get();
        final LinearLayout container = (LinearLayout) questions.findViewById(R.id.container_layout);
        server.await("the questions", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return container.findViewWithTag("configs.new_year_party_event.is_countdown_party") != null;
            }
        });
        // The yes button is found inside the question's tagged view, so it belongs to that
        // question.
        container.findViewWithTag("configs.new_year_party_event.is_countdown_party").findViewById(R.id.yes_rb).performClick();
        // This screen's toast repeats a word, so its literal is passed rather than UPDATED.
        save(questions, "Event Questionnaire updated successfully successfully. It could take a few seconds to reflect here.");
        // questionsTemplate is stored as a JSON string. It is parsed again before walking down to
        // the question's value.
        JsonObject template = new JsonParser().parse(server.tree().get(EV2 + "/questionsTemplate").getAsString()).getAsJsonObject();
        assertEquals("true", template.getAsJsonObject("configs").getAsJsonObject("new_year_party_event")
                .getAsJsonObject("is_countdown_party").get("value").getAsString());

        ConfirmationEmailActivity email = open(ConfirmationEmailActivity.class, "ev5002");
        // For this screen, awaitLoaded waits on its event field rather than a progress bar.
        awaitLoaded(email);
        email.findViewById(R.id.edit_email).performClick();
        IntentForResult editing = shadowOf(email).getNextStartedActivityForResult();
        RichTextEditorActivity editor = Robolectric.buildActivity(RichTextEditorActivity.class, copy(editing.intent)).setup().get();
        ((EditText) editor.findViewById(R.id.rich_text_editor)).setText("Show this ticket at the door.");
        editor.findViewById(R.id.done_editing).performClick();
        shadowOf(email).receiveResult(editing.intent, Activity.RESULT_OK, copy(shadowOf(editor).getResultIntent()));
        save(email, "Event updated successfully. It could take some time to reflect here.");
        String content = server.tree().get(EV2 + "/ticketEmailSection/content").getAsString();
        // The stored content may wrap the typed text, so the check uses contains and prints the
        // content on failure.
        assertTrue(content, content.contains("Show this ticket at the door."));
        ConfirmationEmailActivity again = awaitLoaded(open(ConfirmationEmailActivity.class, "ev5002"));
        again.findViewById(R.id.edit_email).performClick();
        // A newly opened screen passes the stored content to the editor as the "content" extra. It
        // must equal the saved string exactly.
        assertEquals(content, shadowOf(again).getNextStartedActivityForResult().intent.getStringExtra("content"));
    }

    /** The ticketing switch and a session's switch reach the server and follow it. */
    @Test
    public void ticketingSwitchesReachTheServer() throws Exception {
        EditEventActivity edit = edit("ev5002");
        // key_date_time_pref1 is the first session's switch. Confirming its dialog turns ticketing
        // off for that session.
        click(edit, "key_date_time_pref1");
        press(DialogInterface.BUTTON_POSITIVE);
        awaitToast("Status updated successfully");
        // The session flag changes in three places: the details, the card, and the first ticket
        // type's first occurrence entry.
        assertEquals("false", server.tree().get(EV2 + "/durations/0/isTicketingEnabled").toString());
        assertEquals("false", server.tree().get("eventCards/" + ACCOUNT + "/ev5002/durations/0/isTicketingEnabled").toString());
        assertEquals("false", server.tree().get(EV2 + "/ehPrices/0/occurrences/0/isTicketingEnabled").toString());
        awaitChecked(edit, "key_date_time_pref1", false);

        // Turning ticketing off for the whole event goes through a confirm dialog as well.
        click(edit, "pref_key_enable_ticketing");
        press(DialogInterface.BUTTON_POSITIVE);
        awaitTree("eventCards/" + ACCOUNT + "/ev5002/isTicketingEnabled", "false");
        awaitTree(EV2 + "/isTicketingEnabled", "false");
        awaitChecked(edit, "pref_key_enable_ticketing", false);
        // With event ticketing off, the session switch row is disabled.
        assertFalse(pref(edit, "key_date_time_pref1").isEnabled());
    }

    /** Danger zone: ticketing is switched off, then on, and a reply after the screen closes is dropped. */
    @Test
    public void dangerZoneDropsAReplyAfterItCloses() throws Exception {
        // This screen takes the whole event as an extra, built here from the tree with Gson rather
        // than found by id.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DangerZoneActivity.class)
                .putExtra("event", new Gson().fromJson(server.tree().get(EV2), Event.class));
        ActivityController<DangerZoneActivity> zone = Robolectric.buildActivity(DangerZoneActivity.class, intent).setup();
        PreferenceFragment fragment = (PreferenceFragment) zone.get().getFragmentManager().findFragmentById(R.id.container);
        SwitchPreference ticketing = (SwitchPreference) fragment.findPreference("pref_key_enable_ticketing");
        // Setting the switch directly, with no dialog, is enough for this screen to send the
        // change.
        ticketing.setChecked(false);
        awaitToast("Status updated successfully");
        assertEquals("false", server.tree().get("eventCards/" + ACCOUNT + "/ev5002/isTicketingEnabled").toString());
        ticketing.setChecked(true);
        // The second change is sent, and then the screen is torn down before its reply can arrive.
        zone.pause().stop().destroy();
        awaitTree("eventCards/" + ACCOUNT + "/ev5002/isTicketingEnabled", "true");
        // The sleep and idle let the late reply reach the main looper after destroy. The test
        // passes only if handling the reply there does not throw.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Rules: a refused request (ticketing without ticket types) leaves the switch off and
     * the next toggle asks again and goes through; "No" leaves it as it was.
     */
    @Test
    public void aRefusedToggleLeavesTheSwitchAndTheNextWorks() throws Exception {
        // Removing ev5003's ticket types makes the server refuse to turn ticketing on.
        server.tree().delete("eventsDetails/" + ACCOUNT + "/ev5003/ehPrices");
        EditEventActivity edit = edit("ev5003");
        SwitchPreference ticketing = (SwitchPreference) pref(edit, "pref_key_enable_ticketing");
        click(edit, "pref_key_enable_ticketing");
        press(DialogInterface.BUTTON_POSITIVE);
        awaitToast("Some problem occurred. Please try again.");
        // After the refusal the switch stays off, and the card keeps false.
        assertFalse(ticketing.isChecked());
        assertEquals("false", server.tree().get("eventCards/" + ACCOUNT + "/ev5003/isTicketingEnabled").toString());

        click(edit, "pref_key_enable_ticketing");
        // "No" sends nothing and leaves the switch as it was.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(ticketing.isChecked());

        // Restores one ticket type, so the third toggle, which must ask again, goes through.
        server.tree().set("eventsDetails/" + ACCOUNT + "/ev5003/ehPrices", new JsonParser().parse("[{name:'Seat', price:1500}]"));
        click(edit, "pref_key_enable_ticketing");
        press(DialogInterface.BUTTON_POSITIVE);
        awaitTree("eventCards/" + ACCOUNT + "/ev5003/isTicketingEnabled", "true");
        // The switch follows the server's value once the change is accepted.
        awaitChecked(edit, "pref_key_enable_ticketing", true);
    }

    /**
     * Publish: without a verified number it sends the organizer to register or verify one
     * and stays as it was; a publish that the server refuses is undone, and the next one goes live.
     */
    @Test
    public void publishChecksThePhoneNumberFirst() throws Exception {
        // ev5003 is seeded under review. The flag is cleared first, because publishing is tested
        // from an event that is not under review.
        server.tree().set("eventsDetails/" + ACCOUNT + "/ev5003/isUnderReview", new JsonPrimitive(false));
        // Numbers are recorded through this Preferences instance, which the publish row reads.
        Preferences preferences = Preferences.getInstance(RuntimeEnvironment.getApplication());
        EditEventActivity edit = edit("ev5003");
        SwitchPreference publish = (SwitchPreference) pref(edit, "pref_key_publish_event");
        click(edit, "pref_key_publish_event");
        press(DialogInterface.BUTTON_POSITIVE);
        // With no number recorded, publishing starts the phone number request screen and leaves
        // the switch off.
        assertEquals(RequestPhoneNumberActivity.class.getName(), shadowOf(edit).getNextStartedActivity().getComponent().getClassName());
        assertFalse(publish.isChecked());

        // With only an unverified number recorded, publishing starts the code verification screen
        // and passes that number.
        preferences.recordUserUnverifiedMobile("9000000001");
        click(edit, "pref_key_publish_event");
        press(DialogInterface.BUTTON_POSITIVE);
        Intent verify = shadowOf(edit).getNextStartedActivity();
        assertEquals(OTPVerifyScreen.class.getName(), verify.getComponent().getClassName());
        assertEquals("9000000001", verify.getStringExtra("mobile_num"));
        assertFalse(publish.isChecked());

        preferences.recordUserUnverifiedMobile(null);
        // A verified number is recorded locally. The organizer's mobile is removed on the server
        // but kept, so it can be restored later.
        preferences.recordUserMobile("9876543210");
        JsonElement mobile = server.tree().get("organizers/" + ACCOUNT + "/mobile");
        server.tree().delete("organizers/" + ACCOUNT + "/mobile");
        click(edit, "pref_key_publish_event");
        press(DialogInterface.BUTTON_POSITIVE);
        awaitToast("Some problem occurred. Please try again.");
        assertFalse(publish.isChecked());
        // The refused publish is undone: the switch is off and the card stays unpublished.
        assertEquals("false", server.tree().get("eventCards/" + ACCOUNT + "/ev5003/isPublished").toString());

        // With the mobile restored, the next publish goes live, and the switch follows the server.
        server.tree().set("organizers/" + ACCOUNT + "/mobile", mobile);
        click(edit, "pref_key_publish_event");
        press(DialogInterface.BUTTON_POSITIVE);
        awaitTree("eventsDetails/" + ACCOUNT + "/ev5003/isPublished", "true");
        awaitChecked(edit, "pref_key_publish_event", true);
    }

    /** Delete asks first; confirmed, the event is gone from the server and from My events. */
    @Test
    public void deleteRemovesTheEvent() throws Exception {
        EditEventActivity edit = edit("ev5002");
        click(edit, "pref_key_delete_event");
        // The first delete is cancelled with "No". Only the second, confirmed one deletes.
        press(DialogInterface.BUTTON_NEGATIVE);
        click(edit, "pref_key_delete_event");
        press(DialogInterface.BUTTON_POSITIVE);
        awaitToast("Event Deleted Successfully. It may take a few seconds to reflect changes here");
        Intent list = shadowOf(edit).getNextStartedActivity();
        assertEquals(EventsListActivity.class.getName(), list.getComponent().getClassName());
        // The list screen is started with CLEAR_TOP, and the settings screen finishes.
        assertTrue((list.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(edit.isFinishing());
        assertNull(server.tree().get(EV2));
        assertNull(server.tree().get("eventCards/" + ACCOUNT + "/ev5002"));
        // A one-element array, so the anonymous listener can write a value the polling lambda can
        // read.
        final boolean[] gone = new boolean[1];
        // Listening through the app's own database client shows that the client sees the node
        // gone, not only the stub tree.
        FirebaseDatabase.getInstance().getReference(EV2).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                gone[0] = snapshot.getValue() == null;
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        server.await("the app to see the event gone", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return gone[0];
            }
        });
        // No later toast has replaced the delete confirmation.
        assertEquals("Event Deleted Successfully. It may take a few seconds to reflect changes here", ShadowToast.getTextOfLatestToast());

        // The list screen is built from the Intent that the delete started.
        final RecyclerView events = (RecyclerView) Robolectric.buildActivity(EventsListActivity.class, list).setup().get()
                .findViewById(R.id.events_list);
        server.await("My events without the event", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Two events remain in the list once the deleted one is gone.
                return events.getAdapter().getItemCount() == 2;
            }
        });
    }

    /** The payment link gets a new last segment, and the detail card shows it; blank is refused. */
    @Test
    public void paymentLinkGetsANewName() throws Exception {
        Intent detail = new Intent(RuntimeEnvironment.getApplication(), NewEventDetailActivity2.class).putExtra("event_id", "ev5002");
        NewEventDetailActivity2 event = Robolectric.buildActivity(NewEventDetailActivity2.class, detail).setup().get();
        final RecyclerView cards = (RecyclerView) event.findViewById(R.id.reviews_list);
        server.await("the event card", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return cards.getAdapter().getItemCount() > 0;
            }
        });
        // bind() binds a fresh holder for card 0, so the button is reached without relying on
        // laid-out children.
        bind(cards).findViewById(R.id.edit_payment_short_url).performClick();
        Intent edit = shadowOf(event).getNextStartedActivity();
        UpdateShortUrlActivity link = Robolectric.buildActivity(UpdateShortUrlActivity.class, edit).setup().get();
        assertEquals("Customize your payment link", link.getSupportActionBar().getTitle());
        EditText segment = (EditText) link.findViewById(R.id.new_short_url);
        // The hint shows the current last segment of the link, which is the event id.
        assertEquals("ev5002", segment.getHint().toString());
        // A text of only spaces counts as blank and is refused with a toast.
        segment.setText("  ");
        link.findViewById(R.id.update_short_url).performClick();
        assertEquals("Please add a short url", ShadowToast.getTextOfLatestToast());

        segment.setText("pitch-pay");
        link.findViewById(R.id.update_short_url).performClick();
        awaitToast("Payment link has been updated");
        // The card's stored shortUrl keeps its value. The new segment shows only on the detail
        // card, as checked next.
        assertEquals("https://tix.example/ev5002", server.tree().get("eventCards/" + ACCOUNT + "/ev5002/shortUrl").getAsString());
        server.await("the new payment link", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The card is bound again on each poll, so its link text reflects the latest data.
                return "https://tix.example/c/pitch-pay".equals(((TextView) bind(cards).findViewById(R.id.payment_link)).getText().toString());
            }
        });
    }

    /** The coupons row opens the coupon list of this event. */
    @Test
    public void couponsRowOpensTheEventsCoupons() throws Exception {
        EditEventActivity edit = edit("ev5002");
        click(edit, "pref_key_coupon_codes");
        Intent coupons = shadowOf(edit).getNextStartedActivity();
        assertEquals(OrganizerCouponCodeActivity.class.getName(), coupons.getComponent().getClassName());
        // The started Intent must carry the event page type. The default of 0 would show up here
        // as a mismatch.
        assertEquals(OrganizerCouponCodeActivity.COUPON_PAGE_TYPE_EVENT, coupons.getIntExtra("coupon_page_type", 0));
        final RecyclerView list = (RecyclerView) Robolectric.buildActivity(OrganizerCouponCodeActivity.class, copy(coupons))
                .setup().get().findViewById(R.id.stats_list);
        server.await("the event's coupon", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // One coupon shows for this event.
                return list.getAdapter().getItemCount() == 1;
            }
        });
    }

    // ---- the edit settings ----

    private EditEventActivity edit(String eventId) throws Exception {
        // Opens the settings screen for the event and waits until its event has loaded.
        return awaitLoaded(open(EditEventActivity.class, eventId));
    }

    /** Waits until the screen's event has loaded (its top progress bar gone, or its event set). */
    private <T extends Activity> T awaitLoaded(final T activity) throws Exception {
        server.await("the event", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // ConfirmationEmailActivity is judged by its event field. Every other screen
                // passed here must have a top_progress_bar view, or findViewById returns null and
                // the check throws.
                return activity instanceof ConfirmationEmailActivity ? ((ConfirmationEmailActivity) activity).event != null
                        : activity.findViewById(R.id.top_progress_bar).getVisibility() == View.GONE;
            }
        });
        return activity;
    }

    private static ListView list(EditEventActivity activity) {
        // android.R.id.list is the ListView built by a PreferenceFragment. Its adapter items are
        // Preference objects, categories included.
        return (ListView) fragment(activity).getView().findViewById(android.R.id.list);
    }

    private static PreferenceFragment fragment(EditEventActivity activity) {
        return (PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.container);
    }

    private static Preference pref(EditEventActivity activity, String key) {
        // findPreference returns null for a key that is not in the hierarchy. awaitChecked treats
        // that as not yet loaded.
        return fragment(activity).findPreference(key);
    }

    /** The titles of the rows shown, categories included; a session's switch by its key. */
    private static List<String> rows(EditEventActivity activity) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list(activity).getAdapter().getCount(); i++) {
            Preference row = (Preference) list(activity).getAdapter().getItem(i);
            // Session switches are listed by key rather than title, so tests can name one
            // session's switch exactly.
            titles.add(row.getKey() != null && row.getKey().startsWith("key_date_time_pref") ? row.getKey() : String.valueOf(row.getTitle()));
        }
        return titles;
    }

    private void awaitChecked(final EditEventActivity activity, final String key, final boolean checked) throws Exception {
        server.await(key + " " + checked, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Preference row = pref(activity, key);
                // A missing row counts as not yet. The cast assumes that every key passed here
                // belongs to a SwitchPreference.
                return row != null && ((SwitchPreference) row).isChecked() == checked;
            }
        });
    }

    /** Taps the row of the key as a user would, in the settings list. */
    private static void click(EditEventActivity activity, String key) {
        ListView list = list(activity);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // The row is looked up through the adapter, so the clicked position matches what a
            // user would tap, with categories counted.
            if (key.equals(((Preference) list.getAdapter().getItem(i)).getKey())) {
                list.performItemClick(null, i, i);
                // The idle runs work that the click posted, such as showing a dialog or starting
                // an activity, before the caller checks for it.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // Failing lists the rows that are present, so the message shows what the screen built
        // instead.
        throw new AssertionError("no row " + key + " in " + rows(activity));
    }

    private static void clickTitle(EditEventActivity activity, String title) {
        // Used for rows without a key, which click() cannot find.
        int row = rows(activity).indexOf(title);
        list(activity).performItemClick(null, row, row);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses a button of the dialog on top, of either AlertDialog kind, which must be showing. */
    private static void press(int button) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue("no dialog showing", dialog.isShowing());
        // The two AlertDialog classes do not share a type that has getButton, so the dialog is
        // cast to whichever kind is showing.
        if (dialog instanceof android.support.v7.app.AlertDialog) {
            ((android.support.v7.app.AlertDialog) dialog).getButton(button).performClick();
        } else {
            ((android.app.AlertDialog) dialog).getButton(button).performClick();
        }
        // The idle runs the button's handler and anything it posted before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // ---- the sub-screens ----

    private static <T extends Activity> T open(Class<T> screen, String eventId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("event_id", eventId);
        // Builds the screen as the settings rows start it, with only the "event_id" extra.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Presses the shown Done item and waits for the toast of a saved event. */
    private void save(Activity screen, String toast) throws Exception {
        // Done must be visible before it is pressed. Resetting the toasts first keeps an earlier
        // toast with the same text from satisfying the wait.
        assertTrue(shadowOf(screen).getOptionsMenu().findItem(R.id.action_create_coupon).isVisible());
        ShadowToast.reset();
        shadowOf(screen).clickMenuItem(R.id.action_create_coupon);
        awaitToast(toast);
    }

    private EventBasicDetailsFragment awaitPage(final BasicDetailsActivity basic) throws Exception {
        server.await("the first page", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The fragment list, its first page and that page's title field are checked in
                // order, so no step dereferences null.
                return basic.detailFragments != null && basic.detailFragments.get(0) != null
                        && basic.detailFragments.get(0).getTitleText() != null;
            }
        });
        return basic.detailFragments.get(0);
    }

    private static void pickDate(CreateEventDateTime activity, int viewId, String tag, int day) {
        activity.findViewById(viewId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((DatePickerFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).onDateSet(null, 2031, 2, day);
    }

    private static void pickTime(CreateEventDateTime activity, int viewId, String tag, int hours) {
        activity.findViewById(viewId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((TimePickerFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).onTimeSet(null, hours, 0);
    }

    private static String longText(String sentence) {
        StringBuilder text = new StringBuilder();
        // Whole sentences are appended until the length reaches 450. The 33-character sentence
        // above takes 14 copies (462 characters), because 13 give only 429.
        while (text.length() < 450) {
            text.append(sentence);
        }
        return text.toString();
    }

    /** The detail screen's first card, bound afresh. */
    private static View bind(RecyclerView list) {
        RecyclerView.Adapter adapter = list.getAdapter();
        // The holder is created for item 0's view type, so the layout matches that card.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(0));
        adapter.bindViewHolder(holder, 0);
        return holder.itemView;
    }

    // ---- waiting ----

    private void awaitToast(final String text) throws Exception {
        server.await("toast " + text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Only the latest toast counts. A matching earlier toast that has since been
                // replaced does not satisfy the wait.
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    private void awaitTree(final String path, final String json) throws Exception {
        server.await(path + " = " + json, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                JsonElement node = server.tree().get(path);
                // Compares the node's compact JSON text, so a boolean is passed as "false" and a
                // string would need its quotes. A missing node keeps waiting.
                return node != null && node.toString().equals(json);
            }
        });
    }

    private void awaitText(final TextView view, final String text) throws Exception {
        server.await("\"" + text + "\"", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Exact text match. Any difference in formatting, such as 9 against 9.0, keeps
                // waiting.
                return text.equals(view.getText().toString());
            }
        });
    }

    private void awaitChildren(final LinearLayout layout, final int count) throws Exception {
        server.await(count + " children", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Exact count, so a list showing more cards than expected does not pass.
                return layout.getChildCount() == count;
            }
        });
    }

    /** The Intent as the receiving screen gets it on a device: marshalled, so its extras are copies. */
    private static Intent copy(Intent intent) {
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        // The read position is rewound to 0 after writing. Reading would otherwise start at the
        // end of the data.
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        // Returns the parcel to the pool once the copy has been read out of it.
        parcel.recycle();
        return copy;
    }
}
