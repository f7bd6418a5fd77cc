/*
 * Drives the app's push-notification service, integration screens, Facebook event import and
 * promotion package list under Robolectric, against the seed data served by the server rule. Each
 * test builds real activities or the messaging service, clicks their views, then checks the
 * notifications shown, the Intents started, the files written or the server's data tree. Work that
 * finishes on background threads is polled with server.await until a condition holds. The helpers
 * at the end build push messages, deliver them one clock millisecond apart, and send raw
 * authorised HTTP requests whose status codes the refusal test checks.
 */
package com.melrazo.pulse.screens;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.auth0.api.authentication.AuthenticationAPIClient;
import com.auth0.core.UserProfile;
import com.facebook.FacebookActivity;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import com.melrazo.pulse.R;
import com.melrazo.pulse.StubServerRule;
import com.melrazo.pulse.services.MyFirebaseMessagingService;
import com.melrazo.pulse.ui.DataType;
import com.melrazo.pulse.user.Preferences;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Push notifications, integrations, Facebook events and promotion packages, against the stub
 * server's seed.
 */
@RunWith(RobolectricTestRunner.class)
public class IntegrationJobsTest {

    /**
     * The seed organizer's account id, used to build server tree paths such as
     * eventCards/<account>/<event>.
     */
    private static final String ACCOUNT = StubServerRule.ACCOUNT_ID;

    /**
     * A fresh rule instance per test, so each test starts from the same seed data.
     */
    @Rule
    public StubServerRule server = new StubServerRule();

    @Before
    public void signedIn() {
        // Runs before every test, so each screen opens as the seed organizer.
        StubServerRule.signIn();
    }

    /**
     * A message of each type shows its notification, with sound, and its tap opens the
     * screen the service names: sales of the event, reviews, the event, the promotion's page.
     */
    @Test
    public void pushOfEachTypeShowsItsNotificationAndTapOpensItsScreen() throws Exception {
        // Creates and starts the service through its lifecycle, so onMessageReceived can be called
        // directly as the messaging framework would.
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        // The extra pair puts event_id into the message data; the tap on this notification must
        // carry it on to the sales screen.
        receive(service, push("ticket_purchase", "Startup Pitch Day", "Nisha bought 2 tickets", "event_id", "ev5002"));
        receive(service, push("type_review_received", "New review", "5 stars for Monsoon Jazz Night"));
        receive(service, push("type_pre_event", "Tomorrow", "Weekend Pottery Workshop starts soon", "event_id", "ev5003"));
        receive(service, push("type_promotion", "Boost your event", "20% off packages", "url", "https://promo.example/offer"));

        List<Notification> shown = notifications().getAllNotifications();
        // Four messages of four different types give four notifications; only ticket sales of one
        // event merge, as the next test shows.
        assertEquals(4, shown.size());
        Map<String, Intent> taps = new HashMap<>();
        for (Notification notification : shown) {
            // Every type here uses the system default notification sound while the sound switch is
            // on.
            assertEquals(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), notification.sound);
            // Firing the content PendingIntent starts its activity, which the shadow application
            // then reports as the next started activity.
            notification.contentIntent.send();
            // Keyed by title because the order of getAllNotifications is not relied on.
            taps.put(notification.extras.getString(Notification.EXTRA_TITLE),
                    shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        }
        Intent sales = taps.get("Startup Pitch Day");
        assertEquals(EventSalesListActivity.class.getName(), sales.getComponent().getClassName());
        assertEquals("ev5002", sales.getStringExtra("event_id"));
        assertEquals(UserReviewsActivity.class.getName(), taps.get("New review").getComponent().getClassName());
        assertEquals(NewEventDetailActivity2.class.getName(), taps.get("Tomorrow").getComponent().getClassName());
        assertEquals("ev5003", taps.get("Tomorrow").getStringExtra("event_id"));
        // The promotion's tap carries the message's url as the Intent data, not as an extra.
        assertEquals("https://promo.example/offer", taps.get("Boost your event").getDataString());

        // The sales screen opened by the tap takes the event's lines and notification away.
        Robolectric.buildActivity(EventSalesListActivity.class, sales).setup();
        // Four minus the ticket-sales notification the sales screen cancelled.
        assertEquals(3, notifications().size());
        // The stored lines for ev5002 are cleared too, so a later sale starts a fresh
        // notification.
        assertNull(Preferences.getInstance(service).getEventTicketNotif("ev5002"));
    }

    /**
     * Ticket sales of one event gather in one notification, newest line first; the sound switch
     * off leaves the sound out; the show switch off shows nothing.
     */
    @Test
    public void ticketLinesGatherAndTheSettingsSwitchesAreHonoured() {
        // A fresh service, but the notification manager and preferences belong to the test's
        // application, which starts empty.
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        receive(service, push("ticket_purchase", "Startup Pitch Day", "Nisha bought 2 tickets", "event_id", "ev5002"));
        receive(service, push("ticket_purchase", "Startup Pitch Day", "Arjun bought 1 ticket", "event_id", "ev5002"));
        // Both sales are for ev5002, so the second replaces the first rather than adding one.
        assertEquals(1, notifications().size());
        Notification sales = notifications().getAllNotifications().get(0);
        // The newest line is the notification's main text.
        assertEquals("Arjun bought 1 ticket", sales.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The inbox style keeps one line per sale: two here.
        assertEquals(2, sales.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES).length);
        // Stored joined with '|', newest first; this string is what the next sale for the event
        // extends.
        assertEquals("Arjun bought 1 ticket|Nisha bought 2 tickets",
                Preferences.getInstance(service).getEventTicketNotif("ev5002"));

        // commit() writes synchronously, so the very next message already sees the sound switch
        // off.
        PreferenceManager.getDefaultSharedPreferences(service).edit().putBoolean("pref_key_sound_notification", false).commit();
        receive(service, push("type_pre_event", "Tomorrow", "Doors at 9", "event_id", "ev5003"));
        // The sales notification plus the new pre-event one.
        assertEquals(2, notifications().size());
        for (Notification notification : notifications().getAllNotifications()) {
            if ("Tomorrow".equals(notification.extras.getString(Notification.EXTRA_TITLE))) {
                assertNull(notification.sound);
            }
        }

        PreferenceManager.getDefaultSharedPreferences(service).edit().putBoolean("pref_key_show_notification", false).commit();
        receive(service, push("type_review_received", "New review", "4 stars"));
        // Still two: with the show switch off the review message adds no notification.
        assertEquals(2, notifications().size());
    }

    /**
     * The website card's code screen shows the widget snippet for this organizer and hands
     * it on as a file; the detail screen's "sell tickets on Facebook" card opens the event's
     * Facebook selling page.
     */
    @Test
    public void websiteCodeAndSellOnFacebookPages() throws Exception {
        IntegrationsActivity integrations = Robolectric.buildActivity(IntegrationsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), IntegrationsActivity.class)).setup().get();
        // Position 0 of this list is the website card whose code button is clicked next.
        RecyclerView cards = (RecyclerView) integrations.findViewById(R.id.integrations_list);
        MessagingJobsTest.bind(cards, 0).findViewById(R.id.get_integration_code).performClick();
        WebsiteIntegrationCodeActivity code = Robolectric.buildActivity(WebsiteIntegrationCodeActivity.class,
                shadowOf(integrations).getNextStartedActivity()).setup().get();
        String snippet = ((TextView) code.findViewById(R.id.script_text)).getText().toString();
        // The snippet's widget path ends in the account id followed by a quote, so a longer id
        // would not match.
        assertTrue(snippet.contains("/orwid/" + ACCOUNT + "'"));
        code.findViewById(R.id.send_code_to_developer).performClick();
        // The send-code button starts an ACTION_SEND share rather than writing the text anywhere
        // visible.
        Intent share = shadowOf(code).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The share's payload is a text file under the app's external cache directory; its bytes
        // must equal the snippet shown on screen.
        File file = new File(code.getExternalCacheDir(), "EhTxt/Script.txt");
        assertEquals(snippet, new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));

        Preferences.getInstance(code).recordUserEmail(StubServerRule.EMAIL);
        // Opens ev5002's detail screen and clicks its sell-on-Facebook card view.
        Intent page = MessagingJobsTest.clickCard(server, "ev5002", DataType.EVENT_DETAIL_SELL_TICKETS_ON_FB, R.id.sell_on_fb);
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        // The selling page is identified by the event id in eid and type=ticket.
        assertEquals("ev5002", page.getData().getQueryParameter("eid"));
        assertEquals("ticket", page.getData().getQueryParameter("type"));
    }

    /**
     * Signing in to Facebook links the account; its page and events are listed; importing
     * an event moves it to "on Events High" and puts it in My events.
     */
    @Test
    public void facebookEventsSignInListAndImport() throws Exception {
        final FbEventsIntegrationActivity fb = Robolectric.buildActivity(FbEventsIntegrationActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FbEventsIntegrationActivity.class)).setup().get();
        // The screen's first load ends with the layout visible, before any account is linked.
        server.await("the list with no account", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return fb.findViewById(R.id.fb_diy_layout).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(View.VISIBLE, fb.findViewById(R.id.no_user_logged_in_layout).getVisibility());

        fb.findViewById(R.id.fb_login).performClick();
        // The login button starts the Facebook login screen for a result, and its Intent is reused
        // to build that screen.
        Intent form = shadowOf(fb).getNextStartedActivityForResult().intent;
        FacebookActivity login = Robolectric.buildActivity(FacebookActivity.class, form).setup().get();
        ((EditText) login.getWindow().getDecorView().findViewWithTag("user_id")).setText("10150001");
        // The login screen's views are found by tag, not by id.
        login.getWindow().getDecorView().findViewWithTag("login").performClick();
        // Hands the login's result code and Intent back to the integration screen as
        // onActivityResult would, which links the account and reloads.
        shadowOf(fb).receiveResult(form, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        // Events of the linked account not yet on the platform are listed in this container.
        final LinearLayout toImport = (LinearLayout) fb.findViewById(R.id.events_not_on_eh_container);
        server.await("the linked account's events", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return toImport.getChildCount() == 1;
            }
        });
        assertTrue(MessagingJobsTest.text(fb.findViewById(R.id.accounts_container)).contains("Asha Rao"));
        assertTrue(MessagingJobsTest.text(fb.findViewById(R.id.pages_container)).contains("Asha Events Page"));
        // text() ends each child's text with a newline, so the title and city appear as adjacent
        // lines of the row.
        assertTrue(MessagingJobsTest.text(toImport).contains("Sunday Open Mic\nPune"));

        toImport.getChildAt(0).findViewById(R.id.import_event).performClick();
        server.await("the import", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The import is first visible as the event's card written under the organizer's
                // account in the server tree.
                return server.tree().get("eventCards/" + ACCOUNT + "/fb30300001") != null;
            }
        });
        server.await("the import's answer", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Each poll advances the main looper's clock by three seconds, so posted and
                // delayed main-thread work, including the toast, gets to run.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
                return "Import Successful".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        final LinearLayout imported = (LinearLayout) fb.findViewById(R.id.events_on_eh_container);
        server.await("the event on Events High", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return imported.getChildCount() == 1;
            }
        });
        // With its only event imported, the to-import section is hidden.
        assertEquals(View.GONE, fb.findViewById(R.id.events_not_on_eh_layout).getVisibility());
        imported.getChildAt(0).performClick();
        // Clicking the imported row opens that event by its id, the fb-prefixed id the import
        // created.
        assertEquals("fb30300001", shadowOf(fb).getNextStartedActivity().getStringExtra("event_id"));

        EventsListActivity events = Robolectric.buildActivity(EventsListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), EventsListActivity.class)).setup().get();
        RecyclerView list = (RecyclerView) events.findViewById(R.id.events_list);
        // The imported event now appears as an EVENT card in My events.
        MessagingJobsTest.awaitCard(server, list, DataType.EVENT, "Sunday Open Mic");
    }

    /** Import and listing refuse another organizer's account, and an event of no linked account. */
    @Test
    public void facebookImportNeedsALinkedAccountsEvent() throws Exception {
        JsonObject body = new JsonObject();
        body.addProperty("fb_event_url", "https://www.facebook.com/events/30300001/");
        // Importing an event that belongs to no linked account gives 404.
        assertEquals(404, post("/api/import_fb_event_in_eh", body));
        // Listing events for organizer 999, which is not the signed-in organizer's, gives 403.
        assertEquals(403, get("/api/get_events_by_fb_diy_organizer/999"));
        JsonObject link = new JsonObject();
        link.addProperty("fb_id", "10150001");
        link.addProperty("organizer_account_name", ACCOUNT);
        link.addProperty("access_token", "fbt.20250001");
        // The link request with this access token is refused with 401.
        assertEquals(401, post("/api/add_fb_diy_organizer_in_eh", link));
        // None of the refused requests created the event's card.
        assertNull(server.tree().get("eventCards/" + ACCOUNT + "/fb30300001"));
    }

    /**
     * The packages from Firebase are listed with their price and features, then the
     * customized one; Buy Now opens the package's page for this organizer and event.
     */
    @Test
    public void promotionPackagesListedAndBuyNowOpensThePage() throws Exception {
        // The saved profile supplies the organizer email that Buy Now puts into the page's query.
        Preferences.getInstance(RuntimeEnvironment.getApplication()).saveUserProfile(
                new UserProfile(StubServerRule.EMAIL, "Asha Rao", null, null));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PromotionPackageActivity.class);
        intent.putExtra("event_id", "ev5002");
        PromotionPackageActivity promotions = Robolectric.buildActivity(PromotionPackageActivity.class, intent).setup().get();
        // The package list reuses the reviews_list view id.
        RecyclerView list = (RecyclerView) promotions.findViewById(R.id.reviews_list);
        int boost = MessagingJobsTest.awaitCard(server, list, DataType.PROMOTION_PACKAGE, "Boost");
        // The listed packages plus the customized entry make three rows, the customized one last
        // at position 2.
        assertEquals(3, list.getAdapter().getItemCount());
        View card = MessagingJobsTest.bind(list, boost);
        String shown = MessagingJobsTest.text(card);
        // The card's text is the failure message, so a mismatch shows what the card did show; the
        // price is checked with its currency sign.
        assertTrue(shown, shown.contains("\u20B9 2999") && shown.contains("Social media post") && shown.contains("25,000 people"));
        assertTrue(MessagingJobsTest.text(MessagingJobsTest.bind(list, 2)).contains("Customized"));

        card.findViewById(R.id.buy_now).performClick();
        // Buy Now opens the package page with the package, event and organizer as query
        // parameters.
        Uri page = shadowOf(promotions).getNextStartedActivity().getData();
        assertEquals("Boost", page.getQueryParameter("packageType"));
        assertEquals("ev5002", page.getQueryParameter("eid"));
        assertEquals(StubServerRule.EMAIL, page.getQueryParameter("organizerEmail"));
    }

    /** Sends a request as the signed-in organizer to the stub server; returns the status. */
    private static int send(String method, String path, JsonObject body) throws Exception {
        // The base address comes from the pulse.server system property, which must be set before
        // these requests run.
        HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("pulse.server") + path).openConnection();
        connection.setRequestMethod(method);
        // A bearer token made for the seed email makes the server treat the request as the
        // signed-in organizer's.
        connection.setRequestProperty("Authorization", "Bearer " + AuthenticationAPIClient.newIdToken(StubServerRule.EMAIL));
        // Only a non-null body switches the connection to output and writes the JSON as UTF-8; GET
        // passes null.
        if (body != null) {
            connection.setDoOutput(true);
            connection.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        // getResponseCode returns error statuses such as 401, 403 and 404 rather than throwing, so
        // the caller can compare them.
        int status = connection.getResponseCode();
        connection.disconnect();
        return status;
    }

    private static int post(String path, JsonObject body) throws Exception {
        return send("POST", path, body);
    }

    private static int get(String path) throws Exception {
        return send("GET", path, null);
    }

    /**
     * Hands the message to the service in a later millisecond than the last one: the service
     * numbers notifications by the clock's milliseconds.
     */
    private static void receive(MyFirebaseMessagingService service, RemoteMessage message) {
        long now = System.currentTimeMillis();
        // Spins until the clock shows a new millisecond; two messages in the same millisecond
        // would get the same notification id and the second would replace the first.
        while (System.currentTimeMillis() == now) {
            Thread.yield();
        }
        service.onMessageReceived(message);
    }

    /** A message with this type, title and text, and more data as key, value pairs. */
    private static RemoteMessage push(String type, String title, String message, String... more) {
        Map<String, String> data = new HashMap<>();
        data.put("type", type);
        data.put("title", title);
        data.put("message", message);
        // more must hold an even number of strings; an odd count makes more[i + 1] run past the
        // end of the array.
        for (int i = 0; i < more.length; i += 2) {
            data.put(more[i], more[i + 1]);
        }
        return new RemoteMessage(data);
    }

    /**
     * Reads the shadow of the application's system NotificationManager afresh on each call, so
     * counts reflect notifications added or cancelled since.
     */
    private static org.robolectric.shadows.ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
    }
}
