/*
 * Robolectric tests that walk an organizer through the app's start screen, sign-in form, home
 * screen, drawer, logout, blocked-account dialog and offline colouring, against a StubServerRule
 * whose data tree each test edits before or during the run. Most tests go through home(). It calls
 * signIn(), which chains splash(), openForm() and fillForm() and then waits for the activity the
 * start screen opens next. home() then builds OrganizerHome from that Intent and waits for its
 * cards. Anything that happens later is waited for with server.await and a polling Callable, not
 * asserted at once. The controller is kept in homeScreen so tests can drive the lifecycle
 * afterwards.
 */
package com.melrazo.pulse.screens;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.auth0.lock.LockActivity;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.melrazo.pulse.OrganizerApplication;
import com.melrazo.pulse.R;
import com.melrazo.pulse.StubServerRule;
import com.melrazo.pulse.user.Preferences;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start and sign-in, the home screen, its drawer, logout, the
 * blocked account and the connectivity colouring, run from SplashActivity against the stub
 * server's seed (organizer@example.com, "Asha Rao"; ev5002 and ev5003 upcoming, one draft).
 */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

    /**
     * The seeded organizer's account id. Tests use it to build data-tree paths such as
     * "organizers/<id>/...", and they expect it back as the Firebase uid and as a messaging topic.
     */
    private static final String ACCOUNT = StubServerRule.ACCOUNT_ID;

    @Rule
    public StubServerRule server = new StubServerRule();

    /**
     * Set by home() and by the blocked-account test, and left null in tests that open no home
     * screen. Tests use it to pause, stop, restart or destroy the home screen after their checks
     * on it.
     */
    private ActivityController<OrganizerHome> homeScreen;

    /** Login, the sign-in form, get_token and the Firebase sign-in lead to the home screen. */
    @Test
    public void signInOpensHome() throws Exception {
        // An empty name leaves the form's name field blank, so only the seeded email identifies
        // the organizer.
        Intent home = signIn(StubServerRule.EMAIL, "");

        assertEquals(OrganizerHome.class.getName(), home.getComponent().getClassName());
        // These checks cover the state that sign-in leaves behind: the saved account id and
        // profile email, the application's logged-in flag, the Firebase user and the messaging
        // topic named by the account id.
        Context app = RuntimeEnvironment.getApplication();
        assertEquals(ACCOUNT, Preferences.getInstance(app).getUserAccountId());
        assertEquals(StubServerRule.EMAIL, Preferences.getInstance(app).getUserProfile().getEmail());
        assertTrue(((OrganizerApplication) app).isLoggedIn());
        assertEquals(ACCOUNT, FirebaseAuth.getInstance().getCurrentUser().getUid());
        assertTrue(FirebaseMessaging.getInstance().getTopics().contains(ACCOUNT));
    }

    /** A profile without an email is not signed in; the dialog's OK opens the form again. */
    @Test
    public void profileWithoutEmailShowsTheDialog() throws Exception {
        SplashActivity splash = splash();
        LockActivity lock = openForm(splash);
        ((EditText) lock.getWindow().getDecorView().findViewWithTag("name")).setText("Asha");
        // Only the name is typed here, not fillForm, so the email field is never filled and the
        // resulting profile has no email.
        lock.getWindow().getDecorView().findViewWithTag("login").performClick();
        // The dialog appears only after the login round trip, so the test polls for it rather than
        // reading it at once.
        server.await("the dialog", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != null;
            }
        });

        // This is the framework AlertDialog, unlike the support-library AlertDialog that the
        // home-screen dialogs are cast to below.
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("No email address found", shadowOf(dialog).getTitle().toString());
        assertFalse(((OrganizerApplication) splash.getApplication()).isLoggedIn());
        dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work that the OK click posted, so the started activity
        // can be seen.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LockActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    /** When get_token fails, Login shows again and nothing opens. */
    @Test
    public void failedGetTokenShowsLoginAgain() throws Exception {
        final SplashActivity splash = splash();
        LockActivity lock = openForm(splash);
        // The property is pointed at loopback port 1 after the form is open and before it is
        // submitted, and the test relies on this to make get_token fail.
        System.setProperty("pulse.server", "http://127.0.0.1:1");
        fillForm(lock, StubServerRule.EMAIL, "");
        server.await("Login again", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both conditions must hold: the Login button is visible again and the start
                // screen's own dialog is no longer showing.
                return splash.findViewById(R.id.loginBtn).getVisibility() == View.VISIBLE
                        && !splash.dialog.isShowing();
            }
        });
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }

    /**
     * The profile card, the upcoming events, the last 7 days' sales (opening the report),
     * the drafts badge and the create-event button.
     */
    @Test
    public void homeShowsProfileUpcomingEventsSalesAndDrafts() throws Exception {
        long now = System.currentTimeMillis();
        // A sale made one hour ago (3600000 ms) falls inside the last 7 days. Its sales 2000 minus
        // commission 100 gives the 1900 that the home screen is expected to show.
        server.tree().set("salesPayments/" + ACCOUNT + "/ev5002/sales/7345199", JsonParser.parseString(
                "{bookingId:'7345199', eventId:'ev5002', userName:'Ira Das', numTickets:4, bookingTimestamp:"
                        + (now - 3600000) + ", sales:2000, commission:100}"));
        // A payment two hours ago (7200000 ms) supplies the expected "₹ 1500".
        server.tree().set("salesPayments/" + ACCOUNT + "/ev5002/payments/PAY7799", JsonParser.parseString(
                "{paymentReference:'UTR7799', organizerPayable:1500, transferedTimestamp:" + (now - 7200000) + "}"));
        OrganizerHome home = home();

        // JobScreens.texts returns a List<String> read from the grid, and the index comparisons
        // below rely on that list's order.
        List<String> texts = JobScreens.texts(home.findViewById(R.id.event_grid));
        assertTrue(texts.toString(), texts.contains("Hello Asha Rao"));
        // The seeded upcoming events must appear in this order.
        assertTrue(texts.toString(), texts.indexOf("Startup Pitch Day") < texts.indexOf("Weekend Pottery Workshop"));
        // The "3 attendees" card matches the count that the sync test rebuilds from the seeded
        // sales records.
        assertTrue(texts.toString(), texts.contains("3 attendees"));
        assertTrue(texts.toString(), texts.contains("₹ 2000") && texts.contains("₹ 1900") && texts.contains("₹ 1500"));
        // The seed holds exactly one draft, so the badge starts at "1".
        assertEquals("1", home.draftsCount.getText().toString());

        // Deleting the whole drafts node while the screen is open checks that the badge follows
        // live changes: it falls to "0" and the drafts button hides.
        server.tree().delete("draftEvents/" + ACCOUNT);
        awaitText(home.draftsCount, "0");
        assertFalse(home.draftsBtn.isVisible());

        // The sales card's "view all" control opens the report, and the create button opens the
        // event editor. Each started Intent is popped in turn.
        find(home.findViewById(R.id.event_grid), R.id.view_all_sales).performClick();
        assertEquals(SalesGraphActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.create_new_event).performClick();
        assertEquals(AddEventActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * A new organizer, named on the sign-in form, is greeted by name and gets the
     * create-event card, which asks for a mobile number first and sends it its code.
     */
    @Test
    public void newOrganizerRegistersAMobileBeforeTheFirstEvent() throws Exception {
        // home() can't be used here because it always signs in with the seeded email. The Intent
        // from signIn is built straight into the home screen.
        final OrganizerHome home = Robolectric.buildActivity(OrganizerHome.class,
                signIn("tarun.bhatt@kitefest.example", "Tarun Bhatt")).setup().get();
        server.await("the create-event card", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return JobScreens.texts(home.findViewById(R.id.event_grid)).contains("Create New Event");
            }
        });
        // The new organizer's account id isn't known beforehand, so it is read from Preferences
        // after sign-in to build the server path.
        String organizer = "organizers/" + Preferences.getInstance(home).getUserAccountId();
        assertEquals("tarun.bhatt@kitefest.example", server.tree().get(organizer + "/email").getAsString());
        assertTrue(JobScreens.texts(home.findViewById(R.id.event_grid)).contains("Hello Tarun Bhatt"));
        find(home.findViewById(R.id.event_grid), R.id.card_parent).performClick();
        // The toast text is compared exactly, spacing included.
        assertEquals("Please  register your Mobile number first.", ShadowToast.getTextOfLatestToast());
        Intent requestIntent = shadowOf(home).getNextStartedActivity();
        assertEquals(RequestPhoneNumberActivity.class.getName(), requestIntent.getComponent().getClassName());

        // The phone-number screen is built from the exact Intent that the home screen started, so
        // any extras it carries are kept.
        RequestPhoneNumberActivity request = Robolectric.buildActivity(RequestPhoneNumberActivity.class, requestIntent).setup().get();
        ((EditText) request.findViewById(R.id.phonenum_et)).setText("9000000005");
        request.findViewById(R.id.add_phone_num_btn).performClick();
        awaitToast("OTP sent successfully.");
        // The number is stored as unverifiedMobile, which is the state that the verification test
        // below seeds by hand.
        assertEquals("9000000005", server.tree().get(organizer + "/unverifiedMobile").getAsString());
    }

    /** Unsigned terms ask for agreement; "I Agree" signs them on the server. */
    @Test
    public void unsignedTermsAreSignedFromTheDialog() throws Exception {
        // Setting isTermsSigned to false before the home screen opens makes it show the terms
        // dialog on load.
        server.tree().set("organizers/" + ACCOUNT + "/isTermsSigned", new JsonPrimitive(false));
        home();

        AlertDialog terms = (AlertDialog) ShadowDialog.getLatestDialog();
        terms.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        awaitToast("Terms signed successfully");
        // Agreement must be recorded both on the server and in the local Preferences.
        assertTrue(server.tree().get("organizers/" + ACCOUNT + "/isTermsSigned").getAsBoolean());
        assertTrue(Preferences.getInstance(RuntimeEnvironment.getApplication()).isTermsSigned());
    }

    /** An unverified mobile number is asked to be verified first, before the terms. */
    @Test
    public void unverifiedMobileOpensVerification() throws Exception {
        // Both the unverified mobile and the unsigned terms are seeded. The latest dialog being
        // the mobile one is what shows that the mobile check comes first.
        server.tree().set("organizers/" + ACCOUNT + "/unverifiedMobile", new JsonPrimitive("9000000001"));
        server.tree().set("organizers/" + ACCOUNT + "/isTermsSigned", new JsonPrimitive(false));
        OrganizerHome home = home();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Please verify your mobile number first", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent verify = shadowOf(home).getNextStartedActivity();
        assertEquals(OTPVerifyScreen.class.getName(), verify.getComponent().getClassName());
        // The verification screen receives the number through the "mobile_num" extra.
        assertEquals("9000000001", verify.getStringExtra("mobile_num"));
    }

    /**
     * An event that ended in the last 12 hours offers one review request card, also after
     * the event cards change; sending it marks the event.
     */
    @Test
    public void reviewRequestForAJustEndedEvent() throws Exception {
        // The end time is set one hour back, which is inside the 12-hour window for a review
        // request.
        endEv5001AnHourAgo();
        final OrganizerHome home = home();
        // Renaming another event's card makes the screen rebuild its cards. The test then checks
        // that the rebuild didn't add a second review card.
        server.tree().set("eventCards/" + ACCOUNT + "/ev5003/title", new JsonPrimitive("Pottery Weekend"));
        server.await("the changed card", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return JobScreens.texts(home.findViewById(R.id.event_grid)).contains("Pottery Weekend");
            }
        });
        List<String> texts = JobScreens.texts(home.findViewById(R.id.event_grid));
        // Equal first and last indexes mean "Request Review" occurs at most once. The find below
        // asserts that it occurs at all.
        assertEquals(texts.indexOf("Request Review"), texts.lastIndexOf("Request Review"));

        View button = find(home.findViewById(R.id.event_grid), R.id.request_review_btn);
        button.performClick();
        // The test waits first for the server flag, then for the toast that the answer produces on
        // the screen.
        awaitReviewRequested();
        awaitToast("Review request submitted successfully");
    }

    /** A review request answered after the home screen has closed is dropped. */
    @Test
    public void reviewRequestAnsweredAfterHomeClosesIsDropped() throws Exception {
        endEv5001AnHourAgo();
        OrganizerHome home = home();
        find(home.findViewById(R.id.event_grid), R.id.request_review_btn).performClick();
        // The home screen is destroyed right after the click, before the server's answer comes
        // back.
        homeScreen.pause().stop().destroy();
        awaitReviewRequested();
        // The sleep and idle give the answer time to reach the destroyed screen and run whatever
        // it posted. The test has no assertion and passes as long as nothing throws.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** ev5001 ended an hour ago and has no review request yet. */
    private void endEv5001AnHourAgo() {
        // Clearing isFeedbackRequested and moving the first duration's end to one hour ago makes
        // ev5001 eligible for a request.
        server.tree().set("eventCards/" + ACCOUNT + "/ev5001/isFeedbackRequested", new JsonPrimitive(false));
        server.tree().set("eventCards/" + ACCOUNT + "/ev5001/durations/0/endDateTime", new JsonPrimitive(System.currentTimeMillis() - 3600000));
    }

    /**
     * Polls the server tree until ev5001's isFeedbackRequested becomes true.
     */
    private void awaitReviewRequested() throws Exception {
        server.await("the review request", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.tree().get("eventCards/" + ACCOUNT + "/ev5001/isFeedbackRequested").getAsBoolean();
            }
        });
    }

    /** Sync refreshes the event cards from the server's records, and may be run again. */
    @Test
    public void syncRefreshesEventCards() throws Exception {
        // Zeroing the card's ticket count means "3 attendees" can only reappear once sync has
        // rebuilt the card from the server's records.
        server.tree().set("eventCards/" + ACCOUNT + "/ev5002/numTickets", new JsonPrimitive(0));
        final OrganizerHome home = home();

        // The menu handler is called directly with the sync MenuItem held by the screen.
        home.onOptionsItemSelected(home.syncBtn);
        assertEquals("Syncing started", ShadowToast.getTextOfLatestToast());
        server.await("the refreshed card", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waiting for isSyncInProgress to clear means the second sync below starts only
                // after the first has finished, which shows that sync can be run again.
                return !home.isSyncInProgress && JobScreens.texts(home.findViewById(R.id.event_grid)).contains("3 attendees");
            }
        });
        home.onOptionsItemSelected(home.syncBtn);
        assertEquals("Syncing started", ShadowToast.getTextOfLatestToast());
    }

    /**
     * The drawer's header shows the signed-in user, with the profile's name once the home
     * screen shows again, and each item opens its screen.
     */
    @Test
    public void drawerShowsOrganizerAndOpensEachScreen() throws Exception {
        OrganizerHome home = home();
        NavigationView drawer = (NavigationView) home.findViewById(R.id.navigation_view_home);
        View header = drawer.getHeaderView(0);
        // Before the screen resumes, the header shows "organizer". The profile's name appears only
        // after the pause and resume.
        assertEquals("organizer", ((TextView) header.findViewById(R.id.organizer_name)).getText().toString());
        homeScreen.pause().resume();
        assertEquals("Asha Rao", ((TextView) header.findViewById(R.id.organizer_name)).getText().toString());
        assertEquals(StubServerRule.EMAIL, ((TextView) header.findViewById(R.id.organizer_email)).getText().toString());

        // The items array and the screens array are parallel: each index pairs a drawer item with
        // the activity it must open, so additions go to both at the same position.
        int[] items = {R.id.profile, R.id.discounts, R.id.sales, R.id.customers, R.id.leads, R.id.events,
                R.id.integrations, R.id.reviews, R.id.contact_us, R.id.settings, R.id.request_payments};
        Class<?>[] screens = {UserProfileActivity.class, OrganizerCouponCodeActivity.class, SalesGraphActivity.class,
                UserCustomersActivity.class, AllLeadsActivity.class, EventsListActivity.class, IntegrationsActivity.class,
                UserReviewsActivity.class, FeedbackActivity.class, SettingsActivity.class, RequestPaymentsActivity.class};
        for (int i = 0; i < items.length; i++) {
            // With flags 0, performIdentifierAction runs the drawer's item listener as a tap
            // would, and each started Intent is popped before the next item.
            drawer.getMenu().performIdentifierAction(items[i], 0);
            assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
    }

    /** Logout from the drawer clears the session and returns to the start screen. */
    @Test
    public void logoutFromDrawerReturnsToStart() throws Exception {
        final OrganizerHome home = home();
        ((NavigationView) home.findViewById(R.id.navigation_view_home)).getMenu().performIdentifierAction(R.id.logout, 0);
        assertSignedOutAtStart(home);
    }

    /** A blocked organizer sees the dialog on every screen; its Logout returns to the start. */
    @Test
    public void blockedAccountIsLoggedOutFromTheDialog() throws Exception {
        // The flag is set before sign-in, so the home screen meets a blocked account from its
        // first load.
        server.tree().set("organizers/" + ACCOUNT + "/isBlacklisted", new JsonPrimitive(true));
        homeScreen = Robolectric.buildActivity(OrganizerHome.class, signIn(StubServerRule.EMAIL, "")).setup();
        awaitBlockedDialog();
        // Pausing and stopping the home screen stands in for the user moving to another screen.
        homeScreen.pause().stop();

        // Settings is opened from the home screen's context and must show the blocked dialog too.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
                new Intent(homeScreen.get(), SettingsActivity.class)).setup().get();
        AlertDialog blocked = awaitBlockedDialog();
        // The positive button is the dialog's Logout, and it finishes the current screen.
        blocked.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(settings.isFinishing());
        // Bringing the home screen back lets it act on the logout, finish and open the start
        // screen.
        homeScreen.restart().resume();
        assertSignedOutAtStart(homeScreen.get());
    }

    /** Losing the connection greys the action bar and the sync icon; regaining it restores them. */
    @Test
    public void connectivityColoursTheActionBar() throws Exception {
        OrganizerHome home = home();
        // With no connection the toolbar turns gray500, and sync shows the no-internet message.
        setConnected(false);
        assertEquals(home.getResources().getColor(R.color.gray500), barColour(home));
        home.onOptionsItemSelected(home.syncBtn);
        assertEquals(home.getString(R.string.no_internet_available_text), ShadowToast.getTextOfLatestToast());

        setConnected(true);
        // Once the connection returns, the toolbar goes back to colorPrimary.
        assertEquals(home.getResources().getColor(R.color.colorPrimary), barColour(home));
    }

    /**
     * Waits for the home screen to finish, then checks that logout cleared everything sign-in set
     * up: the next screen is the start screen, and there is no Firebase user, no logged-in flag,
     * no saved account id and no topic subscription.
     */
    private void assertSignedOutAtStart(final OrganizerHome home) throws Exception {
        server.await("the start screen", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return home.isFinishing();
            }
        });
        assertEquals(SplashActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertFalse(((OrganizerApplication) home.getApplication()).isLoggedIn());
        assertNull(Preferences.getInstance(home).getUserAccountId());
        assertFalse(FirebaseMessaging.getInstance().getTopics().contains(ACCOUNT));
    }

    /**
     * Polls for a showing support AlertDialog titled "Account Blocked", reading the title through
     * its alertTitle view. It returns the latest dialog, which is the one matched unless a newer
     * dialog has appeared since.
     */
    private AlertDialog awaitBlockedDialog() throws Exception {
        server.await("the blocked dialog", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                return dialog instanceof AlertDialog && dialog.isShowing() && "Account Blocked".equals(
                        ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
            }
        });
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Assumes the toolbar's background is a ColorDrawable; any other drawable fails the cast.
     */
    private int barColour(OrganizerHome home) {
        View bar = home.findViewById(R.id.toolbar);
        return ((ColorDrawable) bar.getBackground()).getColor();
    }

    /**
     * Setting the shadow's active network alone notifies no one. The CONNECTIVITY_ACTION broadcast
     * lets the app's receivers react, and idling the main looper runs them before the caller
     * asserts.
     */
    private void setConnected(boolean connected) {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    // ---- the start, as the user goes through it ----

    /** The start screen, with the permissions that the device grants. */
    static SplashActivity splash() {
        // The permissions are granted before the start screen is built, so it sees them as already
        // held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS, Manifest.permission.WAKE_LOCK);
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    /** Taps Login and opens the sign-in form that it starts. */
    static LockActivity openForm(SplashActivity splash) {
        // Clicking Login queues an Intent on the shadow. Popping it here means later reads of
        // getNextStartedActivity see only what comes after the form.
        splash.findViewById(R.id.loginBtn).performClick();
        Intent form = shadowOf(splash).getNextStartedActivity();
        assertEquals(LockActivity.class.getName(), form.getComponent().getClassName());
        // The form is built from the started Intent so that its extras reach LockActivity.
        return Robolectric.buildActivity(LockActivity.class, form).setup().get();
    }

    /**
     * Finds the email and name fields by view tag, sets both (an empty string leaves the field
     * blank) and clicks the view tagged "login".
     */
    static void fillForm(LockActivity lock, String email, String name) {
        ((EditText) lock.getWindow().getDecorView().findViewWithTag("email")).setText(email);
        ((EditText) lock.getWindow().getDecorView().findViewWithTag("name")).setText(name);
        lock.getWindow().getDecorView().findViewWithTag("login").performClick();
    }

    /** Signs in from the start screen and returns the Intent that it opens the home screen with. */
    Intent signIn(String email, String name) throws Exception {
        final SplashActivity splash = splash();
        fillForm(openForm(splash), email, name);
        // A one-element array lets the anonymous Callable hand the Intent back, since captured
        // locals must be final.
        final Intent[] next = new Intent[1];
        server.await("the home screen", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // getNextStartedActivity removes the Intent it returns. Because openForm already
                // took the form's Intent, the first non-null value is the one opened after
                // sign-in.
                next[0] = shadowOf(splash).getNextStartedActivity();
                return next[0] != null;
            }
        });
        return next[0];
    }

    /** Signs in and opens the home screen, waiting until its cards are loaded. */
    OrganizerHome home() throws Exception {
        // The controller is stored in homeScreen before setup returns its activity, so tests can
        // drive the lifecycle later.
        homeScreen = Robolectric.buildActivity(OrganizerHome.class, signIn(StubServerRule.EMAIL, "")).setup();
        final OrganizerHome home = homeScreen.get();
        server.await("the home cards", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                List<String> texts = JobScreens.texts(home.findViewById(R.id.event_grid));
                // The home screen counts as loaded once the top progress bar is GONE and both the
                // "Upcoming Events" and "Request Payments" labels are in the grid.
                return home.findViewById(R.id.top_progress_bar).getVisibility() == View.GONE
                        && texts.contains("Upcoming Events") && texts.contains("Request Payments");
            }
        });
        return home;
    }

    /**
     * Polls until the view's text equals the expected string exactly. The string also names the
     * wait.
     */
    private void awaitText(final TextView view, final String text) throws Exception {
        server.await(text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(view.getText().toString());
            }
        });
    }

    /**
     * Polls until the latest toast's text equals the given string. An earlier toast with the same
     * text also satisfies it.
     */
    private void awaitToast(final String text) throws Exception {
        server.await(text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /**
     * Reads the grid's texts before the lookup, then fails with the resource entry name when no
     * view with the id is found, instead of returning null.
     */
    static View find(View root, int id) {
        JobScreens.texts(root);
        View view = root.findViewById(id);
        assertTrue("no view " + root.getResources().getResourceEntryName(id), view != null);
        return view;
    }
}
