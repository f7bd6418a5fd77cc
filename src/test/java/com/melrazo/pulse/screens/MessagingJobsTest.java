/*
 * Sends SMS messages and emails to an event's attendees and emails to phone contacts through the
 * real screens under Robolectric, and checks what the server rule recorded. Most tests open
 * ev5002's detail screen, click one of its cards and build the started activity from the resulting
 * Intent; some build that Intent directly to pick the event's dates. Sends run asynchronously, so
 * awaitSent polls the server tree under __sent/<kind> for exactly one message and awaitFinishing
 * polls for the screen closing. The static helpers clickCard, awaitCard, bind and text are also
 * called from the integration tests in this package.
 */
package com.melrazo.pulse.screens;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.melrazo.pulse.R;
import com.melrazo.pulse.StubServerRule;
import com.melrazo.pulse.data.EventTiming;
import com.melrazo.pulse.ui.DataType;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Messages to attendees and contacts, reached from the event detail screen's cards, against the
 * stub server's seed (ev5002: upcoming, one date, two bookings).
 */
@RunWith(RobolectricTestRunner.class)
public class MessagingJobsTest {

    /**
     * The seed organizer's account id, used in server tree paths.
     */
    private static final String ACCOUNT = StubServerRule.ACCOUNT_ID;

    /** ev5002's date, which its two bookings are for, and a second date that has none. */
    private static final long SEED_DATE = 1931315400000L;
    /**
     * Offered as a second date of ev5002; no booking is for it, so sends for it reach no
     * attendees.
     */
    private static final long SECOND_DATE = 1931920200000L;

    /**
     * A fresh rule per test, so the __sent records and counters start empty each time.
     */
    @Rule
    public StubServerRule server = new StubServerRule();

    @Before
    public void signedIn() {
        // Runs before every test, so each screen acts for the seed organizer.
        StubServerRule.signIn();
    }

    /** SMS card, template, fields, preview, "Send To All": the attendees' mobiles get the filled text. */
    @Test
    public void smsFromTheDetailCardGoesToTheAttendees() throws Exception {
        Intent templates = clickCard(server, "ev5002", DataType.EVENT_DETAIL_SEND_SMS_TO_ATTENDEES, R.id.sms_to_attendees);
        SelectSMSTemplateActivity select = Robolectric.buildActivity(SelectSMSTemplateActivity.class, templates).setup().get();
        RecyclerView list = (RecyclerView) select.findViewById(R.id.sms_templates);
        // The template whose card text contains "seats" is chosen among the SMS template cards.
        int position = awaitCard(server, list, DataType.SMS_TEMPLATE_CARD, "seats");
        bind(list, position).findViewById(R.id.card_parent).performClick();

        // Built from the Intent the template click started, so it carries the template, event and
        // dates along.
        AddSMSContentActivity compose = Robolectric.buildActivity(AddSMSContentActivity.class,
                shadowOf(select).getNextStartedActivity()).setup().get();
        // Fields are found by their hint, which is the template's field name.
        input(compose, "seats").getEditText().setText("12");
        input(compose, "event").getEditText().setText("Pitch Day");
        // With a single date the preview goes straight to a confirmation dialog, with no date
        // choice.
        compose.findViewById(R.id.show_preview).performClick();
        AlertDialog preview = (AlertDialog) ShadowDialog.getLatestDialog();
        // The positive button is "Send To All".
        preview.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        JsonObject sms = awaitSent("sms");
        // The template's seats and event fields are replaced by 12 and "Pitch Day".
        assertEquals("Only 12 seats left for Pitch Day. Book now!", sms.get("text").getAsString());
        // The mobiles of ev5002's two bookings, in that order.
        assertEquals("[\"9845000001\",\"9845000002\"]", sms.get("to").toString());
        awaitFinishing(compose);
    }

    /**
     * For an event with two dates: the compose screen leads to choosing the date; "Send To
     * All" names it and the server sends to that date's attendees; both screens close.
     */
    @Test
    public void smsForOneOccurrenceGoesToThatDatesAttendees() throws Exception {
        // Two dates make the preview lead to a date choice instead of a dialog.
        AddSMSContentActivity compose = composeSms("seats", SEED_DATE, SECOND_DATE);
        input(compose, "seats").getEditText().setText("3");
        input(compose, "event").getEditText().setText("Pitch");
        compose.findViewById(R.id.show_preview).performClick();
        // The compose screen starts the date chooser for a result; its Intent is kept to hand the
        // result back.
        Intent chooser = shadowOf(compose).getNextStartedActivityForResult().intent;
        SelectOccurrencesActivity occurrences = Robolectric.buildActivity(SelectOccurrencesActivity.class, chooser).setup().get();
        // The chooser's own preview button stays hidden until a date is checked.
        assertEquals(View.GONE, occurrences.findViewById(R.id.show_preview).getVisibility());

        ((RadioGroup) occurrences.findViewById(R.id.radiogroup)).check(1);
        // Radio button id 1 is checked, which the server then reports as the second date.
        occurrences.findViewById(R.id.show_preview).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        JsonObject sms = awaitSent("sms");
        assertEquals(SECOND_DATE, sms.get("eventOccurrenceTs").getAsLong());
        // Nobody booked that date, so the message goes to no one.
        assertFalse(sms.has("to"));
        awaitFinishing(occurrences);
        // Passes the chooser's result code back, as the framework would, so the compose screen can
        // close too.
        shadowOf(compose).receiveResult(chooser, shadowOf(occurrences).getResultCode(), null);
        assertTrue(compose.isFinishing());
    }

    /** A template field left empty is named and nothing is previewed or sent; a test send goes to the organizer alone. */
    @Test
    public void smsNeedsEveryFieldAndTestGoesToTheOrganizer() throws Exception {
        // This template has seats and event fields; only event is filled, so preview must refuse.
        AddSMSContentActivity compose = composeSms("seats", SEED_DATE);
        input(compose, "event").getEditText().setText("Pitch");
        compose.findViewById(R.id.show_preview).performClick();
        // The refusal names the first empty field.
        assertEquals("Please enter seats", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        input(compose, "seats").getEditText().setText("3");
        compose.findViewById(R.id.show_preview).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The negative button sends a test, recorded with isTest set.
        JsonObject sms = awaitSent("sms");
        assertTrue(sms.get("isTest").getAsBoolean());
        // A test send goes only to the organizer's own number.
        assertEquals("[\"9876543210\"]", sms.get("to").toString());
    }

    /** A template's date and time fields are filled from the pickers, the time shown in 12-hour form. */
    @Test
    public void smsDateAndTimeFieldsComeFromThePickers() throws Exception {
        AddSMSContentActivity compose = composeSms("gate", SEED_DATE);
        input(compose, "event").getEditText().setText("Pitch Day");
        compose.findViewById(R.id.show_preview).performClick();
        // Only the prefix is checked because both the date and time fields are still empty.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Please enter "));

        // The label is found by its visible text "date", among the rows of the template's fields.
        label(compose, R.id.select_date, "date").performClick();
        // Idling lets the click's picker dialog be shown before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The picker counts months from zero, so 1 means February, and the template shows the date
        // with its weekday.
        date.updateDate(2031, 1, 2);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        label(compose, R.id.select_time, "time").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // 18:05 is shown in 12-hour form as 6:05 PM.
        time.updateTime(18, 5);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        compose.findViewById(R.id.show_preview).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The preview dialog's text is read from its standard message view.
        TextView preview = (TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("Hi, Pitch Day starts at 6:05 PM on Sun, 02 Feb 2031. Show your ticket at the gate.",
                preview.getText().toString());
    }

    /**
     * Email card, date, subject, body written in the rich text editor, Send: the date's
     * attendees get it, the event counts one more email, and the screen closes.
     */
    @Test
    public void attendeeEmailFromTheDetailCardWithEditedBody() throws Exception {
        Intent intent = clickCard(server, "ev5002", DataType.EVENT_DETAIL_SEND_EMAIL_TO_ATTENDEES, R.id.attendee_email_layout);
        SendEmailActivity email = Robolectric.buildActivity(SendEmailActivity.class, intent).setup().get();
        ((Spinner) email.findViewById(R.id.event_timings)).setSelection(1);
        ((TextInputLayout) email.findViewById(R.id.subject)).getEditText().setText("Doors open at 9");
        // The body is written in a separate editor screen, started for a result.
        email.findViewById(R.id.edit_email).performClick();
        Intent edit = shadowOf(email).getNextStartedActivityForResult().intent;
        RichTextEditorActivity editor = Robolectric.buildActivity(RichTextEditorActivity.class, edit).setup().get();
        ((EditText) editor.findViewById(R.id.rich_text_editor)).setText("Bring your ticket");
        editor.findViewById(R.id.done_editing).performClick();
        // The editor's result Intent carries the body back into the email screen.
        shadowOf(email).receiveResult(edit, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        email.findViewById(R.id.send).performClick();

        JsonObject sent = awaitSent("attendeeEmails");
        assertEquals("ATTENDEE", sent.get("mailType").getAsString());
        // The chosen spinner position's date is sent as the occurrence timestamp.
        assertEquals(SEED_DATE, sent.get("eventOccurrenceTs").getAsLong());
        assertEquals("Doors open at 9", sent.get("subject").getAsString());
        assertTrue(sent.get("content").getAsString().contains("Bring your ticket"));
        // The email addresses of ev5002's two bookings, in that order.
        assertEquals("[\"nisha@example.com\",\"arjun@example.com\"]", sent.get("to").toString());
        // The event's sent-email counter starts empty and goes to 1 after one real send.
        assertEquals(1, server.tree().get("eventCards/" + ACCOUNT + "/ev5002/totalEmailRequestSent").getAsInt());
        awaitFinishing(email);
    }

    /**
     * A real send needs a date and well-formed extra addresses; a test send needs neither, goes to
     * the organizer and keeps the screen; a refused send says so and keeps it too.
     */
    @Test
    public void attendeeEmailRulesAndTestSend() throws Exception {
        ArrayList<EventTiming> timings = new ArrayList<>();
        // One date, ending seven hours after it starts.
        timings.add(new EventTiming(SEED_DATE, SEED_DATE + 7 * 3600000L));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SendEmailActivity.class);
        intent.putExtra("event_id", "ev5002");
        intent.putParcelableArrayListExtra("event_timings", timings);
        SendEmailActivity email = Robolectric.buildActivity(SendEmailActivity.class, intent).setup().get();
        ((TextInputLayout) email.findViewById(R.id.subject)).getEditText().setText("Parking");
        email.findViewById(R.id.edit_email).performClick();
        // Hands an edited body back directly, without building the editor screen.
        shadowOf(email).receiveResult(shadowOf(email).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().putExtra("content", "<p>Use gate 2</p>"));

        email.findViewById(R.id.send).performClick();
        // With the spinner still at position 0, the real send is refused.
        assertEquals("Please select an event occurrence", ShadowToast.getTextOfLatestToast());
        ((Spinner) email.findViewById(R.id.event_timings)).setSelection(1);
        ((TextInputLayout) email.findViewById(R.id.additional_recipients)).getEditText().setText("ok@example.com,not-an-address");
        email.findViewById(R.id.send).performClick();
        // One malformed address in the comma-separated extra recipients refuses the whole send.
        assertEquals("Email format is not valid. Please check and Try again.", ShadowToast.getTextOfLatestToast());

        // The test send goes out although the extra recipients are still malformed.
        email.findViewById(R.id.send_test_email).performClick();
        JsonObject sent = awaitSent("attendeeEmails");
        assertEquals("TEST", sent.get("mailType").getAsString());
        // A test email goes to the organizer's address only.
        assertEquals("[\"organizer@example.com\"]", sent.get("to").toString());
        // Unlike a real send, a test send leaves the screen open.
        assertFalse(email.isFinishing());

        // With the event's email counter at 3, the server refuses the next real send.
        server.tree().set("eventCards/" + ACCOUNT + "/ev5002/totalEmailRequestSent", new JsonPrimitive(3));
        ((TextInputLayout) email.findViewById(R.id.additional_recipients)).getEditText().setText("");
        email.findViewById(R.id.send).performClick();
        // The refusal only shows once the server's answer comes back, so the toast is polled for.
        server.await("the refusal", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Some problem occurred. Please try again.".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertFalse(email.isFinishing());
    }

    /**
     * The contacts card lists the phone's email addresses once each; "select all" and Send
     * email the event to them all.
     */
    @Test
    public void eventEmailedToContactsFromTheDetailCard() throws Exception {
        // Registers the fake contacts under the contacts authority so the screen's query reaches
        // it.
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        // Without this permission the screen could not read the contacts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        Intent intent = clickCard(server, "ev5002", DataType.EVENT_DETAIL_SEND_EMAIL_TO_CONTACTS, R.id.email_to_contacts);
        SelectEmailsActivity select = Robolectric.buildActivity(SelectEmailsActivity.class, intent).setup().get();
        RecyclerView list = (RecyclerView) select.findViewById(R.id.emails_list);
        // Three rows: the row at position 0 that the next line clicks, and the two addresses, the
        // upper-case duplicate dropped.
        assertEquals(3, list.getAdapter().getItemCount());
        bind(list, 0).findViewById(R.id.email_parent).performClick();
        // This menu item is the Send action on the email selection screen.
        shadowOf(select).clickMenuItem(R.id.action_write_review);

        JsonObject sent = awaitSent("contactEmails");
        // The lower-case form of the duplicated address is the one kept.
        assertEquals("[\"ana@example.com\",\"raj@example.com\"]", sent.get("to").toString());
        // The subject is the event's title and venue joined by "at".
        assertEquals("Startup Pitch Day at Koramangala Hub", sent.get("subject").getAsString());
        awaitFinishing(select);
    }

    /** Nothing ticked is refused; a phone with no addresses says so and closes the screen. */
    @Test
    public void contactsEmailNeedsASelectionAndAddresses() throws Exception {
        // No contacts provider is registered yet, so the screen finds no addresses.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectEmailsActivity.class);
        intent.putExtra("event_id", "ev5002");
        intent.putExtra("event_title", "Startup Pitch Day");
        intent.putExtra("event_venue", "Koramangala Hub");
        SelectEmailsActivity none = Robolectric.buildActivity(SelectEmailsActivity.class, intent).setup().get();
        assertEquals("No email addresses found in contacts", ShadowToast.getTextOfLatestToast());
        // With no addresses the screen closes itself at once.
        assertTrue(none.isFinishing());

        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        SelectEmailsActivity select = Robolectric.buildActivity(SelectEmailsActivity.class, intent).setup().get();
        // Send with nothing ticked.
        shadowOf(select).clickMenuItem(R.id.action_write_review);
        assertEquals("Please select at least one email.", ShadowToast.getTextOfLatestToast());
        // The selection screen stays open after the refusal.
        assertFalse(select.isFinishing());
    }

    /** The phone's contacts: two addresses, one of them twice in another case. */
    public static class ContactsProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            // Returning true reports the provider ready to answer queries.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Rows are laid out against the caller's projection by position, so the screen's query
            // must ask for five columns in the order these values fill; MatrixCursor rejects a row
            // of another length.
            MatrixCursor cursor = new MatrixCursor(projection);
            // Every query returns these same three rows, whatever uri, selection or order is asked
            // for.
            cursor.addRow(new Object[]{1, "Ana", 0, "ana@example.com", 11});
            cursor.addRow(new Object[]{2, "Raj", 0, "raj@example.com", 12});
            cursor.addRow(new Object[]{3, "Raj (work)", 0, "RAJ@example.com", 12});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Only query is used; the other operations do nothing.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The SMS compose screen for the template with the word, opened from the template list as the SMS card opens it for ev5002 with these dates. */
    private AddSMSContentActivity composeSms(String word, long... dates) throws Exception {
        // Each date becomes a timing that ends seven hours later.
        ArrayList<EventTiming> timings = new ArrayList<>();
        for (long date : dates) {
            timings.add(new EventTiming(date, date + 7 * 3600000L));
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectSMSTemplateActivity.class);
        intent.putExtra("event_id", "ev5002");
        intent.putExtra("event_title", "Startup Pitch Day");
        intent.putParcelableArrayListExtra("event_timings", timings);
        SelectSMSTemplateActivity select = Robolectric.buildActivity(SelectSMSTemplateActivity.class, intent).setup().get();
        RecyclerView list = (RecyclerView) select.findViewById(R.id.sms_templates);
        // Clicks the first template card whose text contains the word.
        bind(list, awaitCard(server, list, DataType.SMS_TEMPLATE_CARD, word)).findViewById(R.id.card_parent).performClick();
        // The compose screen is built from the Intent the template click started.
        return Robolectric.buildActivity(AddSMSContentActivity.class, shadowOf(select).getNextStartedActivity()).setup().get();
    }

    /** Opens the event's detail screen and clicks the view of the card of this type; returns the Intent it starts. */
    static Intent clickCard(StubServerRule server, String eventId, DataType type, int viewId) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewEventDetailActivity2.class);
        intent.putExtra("event_id", eventId);
        NewEventDetailActivity2 detail = Robolectric.buildActivity(NewEventDetailActivity2.class, intent).setup().get();
        RecyclerView list = (RecyclerView) detail.findViewById(R.id.reviews_list);
        // A null word accepts the first card of the type, whatever its text.
        int position = awaitCard(server, list, type, null);
        bind(list, position).findViewById(viewId).performClick();
        return shadowOf(detail).getNextStartedActivity();
    }

    /** Waits for a card of the type (whose text contains the word, when one is given); returns its position. */
    static int awaitCard(StubServerRule server, final RecyclerView list, final DataType type, final String word) throws Exception {
        // A one-element array, because the anonymous Callable can only capture final locals but
        // must report the position out.
        final int[] found = {-1};
        server.await(type + " card", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Stops at the first match, since found[0] is no longer negative.
                for (int i = 0; i < list.getAdapter().getItemCount() && found[0] < 0; i++) {
                    // Compares the adapter's view type with the enum's typeId, and binds a row
                    // only when the word must be checked.
                    if (list.getAdapter().getItemViewType(i) == type.typeId
                            && (word == null || text(bind(list, i)).contains(word))) {
                        found[0] = i;
                    }
                }
                // Keeps polling while no card matches, for example while the adapter is still
                // loading.
                return found[0] >= 0;
            }
        });
        // The position of the first matching card.
        return found[0];
    }

    /** A fresh holder of the list's row, bound as the list would bind it. */
    @SuppressWarnings("unchecked")
    static View bind(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        // The holder is made fresh and never attached to the list, so the row can be read and
        // clicked whether or not the list has laid it out.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    /** All text shown in a view and its children. */
    static String text(View view) {
        // A TextView gives only its own text.
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // A newline follows each child's text, so adjacent children read as separate
                // lines.
                all.append(text(((ViewGroup) view).getChildAt(i))).append('\n');
            }
        }
        // A view that is neither text nor a group gives an empty string.
        return all.toString();
    }

    /** The SMS screen's input for a template field, found by its hint. */
    private static TextInputLayout input(AddSMSContentActivity compose, String key) {
        ViewGroup container = (ViewGroup) compose.findViewById(R.id.sms_content_container);
        for (int i = 0; i < container.getChildCount(); i++) {
            View field = container.getChildAt(i).findViewById(R.id.text_value);
            // String.valueOf turns a missing hint into "null", so such a row never matches a real
            // field name.
            if (field != null && key.equals(String.valueOf(((TextInputLayout) field).getHint()))) {
                return (TextInputLayout) field;
            }
        }
        // Fails the test at once when the template has no field with that name.
        throw new AssertionError("no input " + key);
    }

    /** The SMS screen's date or time picker label for a template field, found by its text. */
    private static View label(AddSMSContentActivity compose, int id, String key) {
        ViewGroup container = (ViewGroup) compose.findViewById(R.id.sms_content_container);
        for (int i = 0; i < container.getChildCount(); i++) {
            View field = container.getChildAt(i).findViewById(id);
            // Hidden labels are skipped; only a visible label whose whole text equals the key
            // matches.
            if (field != null && field.getVisibility() == View.VISIBLE && key.equals(text(field))) {
                return field;
            }
        }
        throw new AssertionError("no picker " + key);
    }

    /** Waits until the screen closes (after the server's answer arrives). */
    private void awaitFinishing(final Activity activity) throws Exception {
        // Polls the screen's finishing flag until the server's answer has closed it.
        server.await(activity.getLocalClassName() + " closing", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        });
    }

    /** Waits for the server to record one message under __sent/<kind>; returns it. */
    private JsonObject awaitSent(final String kind) throws Exception {
        server.await("a message in __sent/" + kind, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits for anything to be recorded under the kind.
                return server.tree().get("__sent/" + kind) != null;
            }
        });
        JsonObject sent = server.tree().getObject("__sent/" + kind);
        // Exactly one message must be recorded, so a double send fails the test.
        assertEquals(1, sent.size());
        // Returns the one entry's value, whatever key the server stored it under.
        return sent.entrySet().iterator().next().getValue().getAsJsonObject();
    }
}
