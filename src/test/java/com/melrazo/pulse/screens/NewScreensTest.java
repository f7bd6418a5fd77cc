/*
 * Drives single app screens under Robolectric against a stub server whose data tree StubServerRule
 * supplies to each test. Each screen is started from an Intent that carries the extras its real
 * caller puts in. A @Before step stores the stub account id in Preferences, so screens that scope
 * their reads by organizer load that account's seed data. Tests click views and then poll with
 * server.await until asynchronously loaded data or a write shows up. They check results through
 * started Intents, result codes, preferences or the server tree. The row and awaitRows helpers
 * force a RecyclerView layout and wait for an adapter count, because rows can be read only after a
 * measure and layout pass.
 */
package com.melrazo.pulse.screens;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.melrazo.pulse.R;
import com.melrazo.pulse.StubServerRule;
import com.melrazo.pulse.data.Event;
import com.melrazo.pulse.data.EventData;
import com.melrazo.pulse.user.Preferences;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The screens that the code starts and the first commit lacked, each opened with its caller's
 * Intent against the stub server's seed (organizer 5066549580791808: ev5001 is past, with three
 * bookings on one date; ev5002 and ev5003 are upcoming).
 */
@RunWith(RobolectricTestRunner.class)
public class NewScreensTest {

    /**
     * The account every test signs in as; the server paths built below start from it so they line
     * up with the seed data.
     */
    private static final String ACCOUNT = StubServerRule.ACCOUNT_ID;

    /**
     * JUnit needs rule fields to be public; the rule's tree() reads and edits server data and its
     * await() polls a condition.
     */
    @Rule
    public StubServerRule server = new StubServerRule();

    @Before
    public void signedIn() {
        // Stored before any activity is built, so each screen a test starts already finds this
        // account signed in.
        Preferences.getInstance(RuntimeEnvironment.getApplication()).recordUserAccountId(ACCOUNT);
    }

    /** The event description editor (EventBasicDetailsFragment's Intent): bold the first word and get the HTML back. */
    @Test
    public void richTextEditorReturnsTheEditedHtml() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RichTextEditorActivity.class);
        intent.putExtra("content", "<p>Hello world</p>");
        intent.putExtra("event", new Event());
        intent.putExtra("position", 0);
        // setup() runs create, start and resume, so the editor already holds the rendered HTML
        // when the first assertion reads it.
        RichTextEditorActivity activity = Robolectric.buildActivity(RichTextEditorActivity.class, intent).setup().get();

        EditText editor = (EditText) activity.findViewById(R.id.rich_text_editor);
        // The paragraph tags render as plain text, and trim drops any line break the paragraph
        // leaves, so only the two words remain.
        assertEquals("Hello world", editor.getText().toString().trim());
        // Selecting characters 0 to 5 covers exactly the first five-letter word, so bolding wraps
        // only it and the HTML should read <b>Hello</b> world.
        editor.setSelection(0, 5);
        activity.findViewById(R.id.format_bold).performClick();
        activity.findViewById(R.id.done_editing).performClick();

        // Under Robolectric, finish() records the result code and Intent on the shadow, and that
        // is where they are read from.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        String html = shadowOf(activity).getResultIntent().getStringExtra("content");
        assertTrue(html, html.contains("<b>Hello</b> world"));
        assertTrue(activity.isFinishing());
    }

    /** The drawer's integrations: the website card opens the code screen, the Facebook card this organizer's page. */
    @Test
    public void integrationsCardsOpenWebsiteCodeAndFacebookPage() {
        // A bare Intent, as the drawer starts this screen with no extras.
        IntegrationsActivity activity = Robolectric.buildActivity(IntegrationsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), IntegrationsActivity.class)).setup().get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.integrations_list);
        // One card per integration: position 0 is the website card and position 1 is the Facebook
        // card.
        assertEquals(2, list.getAdapter().getItemCount());

        row(list, 0).findViewById(R.id.get_integration_code).performClick();
        // getNextStartedActivity takes Intents off a queue, so the next call returns the Intent
        // the second click starts, not this one.
        assertEquals(WebsiteIntegrationCodeActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        row(list, 1).findViewById(R.id.fb_integration_card_parent).performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        // The page link carries the signed-in account as its organizer query parameter.
        assertEquals(ACCOUNT, page.getData().getQueryParameter("organizer"));
    }

    /**
     * The check-in card's "view all": one row per date with its ticket count, upcoming first; a
     * row opens check-in for its date.
     */
    @Test
    public void checkInAttendeesListsDatesWithCountsAndOpensCheckIn() throws Exception {
        // Adds a fourth ev5001 booking with three tickets on a later date, so the list should show
        // two date rows: this new upcoming date and the seed's shared date.
        server.tree().set("attendeeTickets/" + ACCOUNT + "/ev5001/7345009-1", json(
                "{bookingId:'7345009-1', name:'Tara Sen', numTickets:3, bookedOnTs:1752900000000,"
                        + " eventDateTimes:[1931315400000]}"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CheckInAttendeesActivity.class);
        intent.putExtra("event_id", "ev5001");
        intent.putExtra("event_title", "Monsoon Jazz Night");
        CheckInAttendeesActivity activity = Robolectric.buildActivity(CheckInAttendeesActivity.class, intent).setup().get();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.check_in_dates_list);
        // The dates load asynchronously, so the test waits for both rows before reading them.
        awaitRows(list, 2);

        // Upcoming dates come first: row 0 is the added date with its 3 tickets, and row 1 is the
        // seed date whose three bookings add up to 5.
        assertEquals("3", ((TextView) row(list, 0).findViewById(R.id.sales_count)).getText().toString());
        assertEquals("5", ((TextView) row(list, 1).findViewById(R.id.sales_count)).getText().toString());
        row(list, 1).findViewById(R.id.checking_layout).performClick();
        Intent checkIn = shadowOf(activity).getNextStartedActivity();
        assertEquals(EventCheckingActivity.class.getName(), checkIn.getComponent().getClassName());
        // Row 1's date travels as date_time, and the event id and title are passed through
        // unchanged from this screen's own extras.
        assertEquals(1753018200000L, checkIn.getLongExtra("date_time", 0));
        assertEquals("ev5001", checkIn.getStringExtra("event_id"));
        assertEquals("Monsoon Jazz Night", checkIn.getStringExtra("event_title"));
    }

    /** All registrations: newest booking first, the search narrows the list, a row opens the attendee. */
    @Test
    public void viewAllRegistrationsListsSearchesAndOpensAttendee() throws Exception {
        // The helper is given the event and the three seed bookings it should list.
        ViewAllRegistrationsActivity activity = JobScreens.openRegistrations(server, "ev5001", 3);
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.registrations_list);
        // Newest booking first, so rows 0 and 2 hold the newest and oldest of the three.
        assertEquals("Kabir Shah", ((TextView) row(list, 0).findViewById(R.id.name)).getText().toString());
        assertEquals("Ravi Kulkarni", ((TextView) row(list, 2).findViewById(R.id.name)).getText().toString());

        ((EditText) activity.findViewById(R.id.search_registrations)).setText("meera");
        // The search runs on text change and narrows the list to the one matching booking.
        awaitRows(list, 1);
        row(list, 0).findViewById(R.id.registration_card_parent).performClick();
        Intent attendee = shadowOf(activity).getNextStartedActivity();
        assertEquals(UserDetailsActivity.class.getName(), attendee.getComponent().getClassName());
        // The attendee screen receives the whole AttendeeTicket parcel, and its booking id shows
        // which registration was opened.
        assertEquals("7345002-1", ((EventData.AttendeeTicket) attendee.getParcelableExtra("attendee_ticket")).bookingId);
    }

    /**
     * Signing the waiver (EventCheckingActivity's Intent): an unsigned save is refused; a signed
     * one stores the PDF where EventCheckingActivity downloads it and sets the signed flag.
     */
    @Test
    public void waiverSignatureStoresPdfAndSignedFlag() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WaverFormSignActivity.class);
        intent.putExtra("event_id", "ev5001");
        intent.putExtra("event_title", "Monsoon Jazz Night");
        intent.putExtra("booking_id", "7345002-1");
        intent.putExtra("user_name", "Meera Joshi");
        final WaverFormSignActivity activity = Robolectric.buildActivity(WaverFormSignActivity.class, intent).setup().get();
        // Where the signed flag is written: account, then event, then booking, the same ids passed
        // as extras.
        final String flag = "waiverFormSigned/" + ACCOUNT + "/ev5001/7345002-1";

        // A save with an empty pad must show the toast and write nothing, so the flag path stays
        // absent.
        activity.findViewById(R.id.save_signature).performClick();
        assertEquals("Please sign the form first", ShadowToast.getTextOfLatestToast());
        assertNull(server.tree().get(flag));

        // The signature pad is taken as the container's first child.
        View pad = ((FrameLayout) activity.findViewById(R.id.signature_container)).getChildAt(0);
        // A down, move and up sequence draws one stroke, so the pad is no longer empty when save
        // is clicked again.
        touch(pad, MotionEvent.ACTION_DOWN, 10, 10);
        touch(pad, MotionEvent.ACTION_MOVE, 60, 40);
        touch(pad, MotionEvent.ACTION_UP, 90, 20);
        activity.findViewById(R.id.save_signature).performClick();
        // The save is asynchronous, so the test waits until the flag reads true and the screen is
        // finishing.
        server.await("signed flag", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                JsonElement signed = server.tree().get(flag);
                return signed != null && signed.getAsBoolean() && activity.isFinishing();
            }
        });

        File pdf = new File(activity.getCacheDir(), "signed.pdf");
        // Downloads from the storage path the screen writes to, pdfs/<event>/<booking>.
        final FileDownloadTask download = FirebaseStorage.getInstance()
                .getReferenceFromUrl("gs://your-project-id.appspot.com").child("pdfs/ev5001/7345002-1").getFile(pdf);
        // The download task completes on its own schedule, so it is polled before its success is
        // checked.
        server.await("pdf download", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return download.isComplete();
            }
        });
        assertTrue(download.isSuccessful());
        // ISO-8859-1 maps every byte to one char, so binary parts of the PDF decode without error
        // and the text operators can be searched.
        String text = new String(Files.readAllBytes(pdf.toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(text.startsWith("%PDF-"));
        // Matching the raw Tj text-drawing operator works only if the page content is stored
        // uncompressed.
        assertTrue(text.contains("(Booking Id: 7345002-1) Tj"));
        assertTrue(text.contains("Meera Joshi"));
        assertTrue(text.trim().endsWith("%%EOF"));
    }

    /** Settings: turning notifications off stores the key the messaging service reads and disables the sound switch. */
    @Test
    public void settingsSwitchStoresWhatTheMessagingServiceReads() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class)).setup().get();
        // Idles the main looper so the fragment transaction posted during setup commits before the
        // fragment is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        SettingsActivity.SettingsFragment fragment =
                (SettingsActivity.SettingsFragment) activity.getFragmentManager().findFragmentById(R.id.container);
        SwitchPreference show = (SwitchPreference) fragment.findPreference("pref_key_show_notification");
        // The switch starts checked.
        assertTrue(show.isChecked());

        ListView list = (ListView) fragment.getView().findViewById(android.R.id.list);
        // Row 0 is the category header, row 1 the show switch.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, list.getAdapter().getItemId(1));

        // The default of true means only a stored false can pass this check.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("pref_key_show_notification", true));
        // Switching notifications off also disables the dependent sound preference.
        assertFalse(fragment.findPreference("pref_key_sound_notification").isEnabled());
    }

    /** Contact us: the message goes to a mail app, addressed to support, with the account id. */
    @Test
    public void feedbackHandsTheMessageToAMailApp() {
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FeedbackActivity.class)).setup().get();
        ((EditText) activity.findViewById(R.id.feedback_text)).setText("The check-in list is slow");
        activity.findViewById(R.id.send_feedback).performClick();

        // The screen wraps its email Intent in a chooser, so the real Intent is taken from
        // EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[]{"support@organizer.example"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).startsWith("The check-in list is slow"));
        // The body starts with the typed message and also includes the account id.
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).contains(ACCOUNT));
    }

    /** My events: all three seed events, then the filter dialog's "Past" keeps ev5001 and retitles the screen. */
    @Test
    public void eventsListShowsEventsAndFiltersPast() throws Exception {
        EventsListActivity activity = openEventsList();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.events_list);

        activity.findViewById(R.id.filter_events).performClick();
        // Lets the filter dialog appear before the latest dialog is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The click uses the fragment's TAB_PAST constant as both position and id, so the dialog's
        // choice order follows the fragment's tab numbering.
        choices.performItemClick(null, NewEventsFragment.TAB_PAST, NewEventsFragment.TAB_PAST);
        // Only the one past event is left.
        awaitRows(list, 1);
        assertEquals("Monsoon Jazz Night", ((TextView) row(list, 0).findViewById(R.id.event_title)).getText().toString());
        // The action bar title names the chosen filter inside the parentheses.
        assertEquals("My Events( Past )", activity.getSupportActionBar().getTitle());
    }

    /** My events: once the organizer's events are deleted, the list shows "No events" instead of them. */
    @Test
    public void eventsListEmptiesWhenTheEventsAreDeleted() throws Exception {
        RecyclerView list = (RecyclerView) openEventsList().findViewById(R.id.events_list);
        // Deleting the organizer's events while the screen is open tests live updates: the three
        // event rows give way to a single placeholder row.
        server.tree().delete("eventCards/" + ACCOUNT);
        awaitRows(list, 1);
        assertTrue(JobScreens.textsOf(row(list, 0)).contains("No events"));
    }

    /** Opens My events and waits for the three seed events. */
    private EventsListActivity openEventsList() throws Exception {
        EventsListActivity activity = Robolectric.buildActivity(EventsListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), EventsListActivity.class)).setup().get();
        // Waits for the three seed events, so each test starts from a fully loaded list.
        awaitRows((RecyclerView) activity.findViewById(R.id.events_list), 3);
        return activity;
    }

    /** The event coupon screen's "create" opens the coupon form for its event. */
    @Test
    public void couponCodesCreateOpensTheCouponForm() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CouponCodesActivity.class);
        intent.putExtra("event_id", "ev5001");
        CouponCodesActivity activity = Robolectric.buildActivity(CouponCodesActivity.class, intent).setup().get();
        // The create button passes this screen's event id on to the coupon form.
        activity.findViewById(R.id.add_new_coupon).performClick();

        Intent form = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewCreateCouponCodeActivity.class.getName(), form.getComponent().getClassName());
        assertEquals("ev5001", form.getStringExtra("event_id"));
    }

    /** An event without coupons shows the "none yet" header. */
    @Test
    public void couponCodesShowTheHeaderForAnEventWithNone() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CouponCodesActivity.class);
        intent.putExtra("event_id", "ev5003");
        final CouponCodesActivity activity = Robolectric.buildActivity(CouponCodesActivity.class, intent).setup().get();
        // The header appears only after the event's empty coupon list arrives, so the test polls
        // for it; after that the coupon container must be hidden.
        server.await("the header", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.findViewById(R.id.no_coupon_header).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(View.GONE, activity.findViewById(R.id.coupons_container).getVisibility());
    }

    /**
     * Gson's parseString is lenient: it accepts the unquoted keys and single-quoted strings used
     * in the test literals.
     */
    private static JsonElement json(String lenient) {
        return JsonParser.parseString(lenient);
    }

    /** Lays the list out and returns the row view at the position. */
    private static View row(RecyclerView list, int position) {
        // Idling first lets pending adapter changes reach the list.
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric performs no real layout pass, so the list is measured and laid out by hand
        // at 1080 by 4000 pixels, tall enough that every row a test reads gets bound;
        // findViewHolderForAdapterPosition gives null for a row that is not bound.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Polls through the rule until the adapter reports exactly count items; a list that overshoots
     * the count keeps the wait going instead of passing.
     */
    private void awaitRows(final RecyclerView list, final int count) throws Exception {
        server.await(count + " rows", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getItemCount() == count;
            }
        });
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Builds a single-pointer event at (x, y) with equal down and event times and no meta
        // state, sends it straight to the view, then returns it to the pool with recycle().
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
