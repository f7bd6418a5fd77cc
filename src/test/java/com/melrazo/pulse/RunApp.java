/*
 * Drives the app's real start path in one Robolectric test. Robolectric records started activities
 * without launching them, so each screen is built from the intent the previous one started: the
 * splash's login button yields the sign-in form, and the home intent is then read from the splash,
 * which must stay alive. Waits poll by running the main looper and sleeping, so callbacks from
 * network threads get posted back. Sign-in fails the test on timeout or when the splash shows its
 * login button again; the home screen wait just ends at its deadline, and whatever has loaded is
 * printed.
 */
package com.melrazo.pulse;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.auth0.lock.LockActivity;
import com.melrazo.pulse.screens.JobScreens;
import com.melrazo.pulse.screens.OrganizerHome;
import com.melrazo.pulse.screens.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start command (see README): runs the app under Robolectric from SplashActivity
 * through the sign-in form to OrganizerHome, against the stub server already running at
 * pulse.server (default http://127.0.0.1:8089), and prints the screens reached and what the home
 * screen shows. The user signs in as pulse.email (default the seed organizer). Its name keeps it
 * out of surefire's default test patterns, so only -Dtest=RunApp runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

    /** How long to wait for the server's answers, in milliseconds. */
    private static final long WAIT = 30000;

    @Test
    public void run() throws Exception {
        // Both settings come from -D options on the command line, with the defaults given here.
        String server = System.getProperty("pulse.server", "http://127.0.0.1:8089");
        String email = System.getProperty("pulse.email", "organizer@example.com");
        System.out.println("Pulse under Robolectric, stub server " + server);
        // The device grants WAKE_LOCK; the user allows GET_ACCOUNTS when Login asks.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WAKE_LOCK,
                Manifest.permission.GET_ACCOUNTS);

        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ViewPager pages = (ViewPager) splash.findViewById(R.id.onboarding_flow);
        TextView login = (TextView) splash.findViewById(R.id.loginBtn);
        System.out.println("Screen: SplashActivity (" + pages.getAdapter().getCount() + " onboarding pages, \""
                + login.getText() + "\")");
        // The click makes the splash start the sign-in form; its intent is picked up next.
        login.performClick();

        Intent formIntent = shadowOf(splash).getNextStartedActivity();
        LockActivity form = Robolectric.buildActivity(LockActivity.class, formIntent).setup().get();
        System.out.println("Screen: LockActivity (sign-in form), signing in as " + email);
        ((EditText) form.getWindow().getDecorView().findViewWithTag("email")).setText(email);
        form.getWindow().getDecorView().findViewWithTag("login").performClick();

        Intent homeIntent = null;
        long deadline = System.currentTimeMillis() + WAIT;
        // Each pass runs pending main-thread work and then checks whether the splash has started
        // another screen.
        while (homeIntent == null) {
            idle();
            homeIntent = shadowOf(splash).getNextStartedActivity();
            // A visible login button on the splash means sign-in came back without a result, so
            // the loop stops early instead of waiting out the deadline.
            if (homeIntent == null && (login.getVisibility() == View.VISIBLE || System.currentTimeMillis() > deadline)) {
                fail("Sign-in did not reach the home screen: is the stub server running at " + server
                        + " (mvn -q compile exec:java@stub-server)?");
            }
        }

        // Keeps only the text after the last dot, e.g. ".screens.OrganizerHome" prints as
        // "OrganizerHome".
        System.out.println("Screen: " + homeIntent.getComponent().getShortClassName().replaceFirst(".*\\.", ""));
        OrganizerHome home = Robolectric.buildActivity(OrganizerHome.class, homeIntent).setup().get();
        View grid = home.findViewById(R.id.event_grid);
        deadline = System.currentTimeMillis() + WAIT;
        // Loaded means the top progress bar is GONE and some card shows "Request Payments"; past
        // the deadline the loop simply ends and the printout shows what is there.
        while (!(home.findViewById(R.id.top_progress_bar).getVisibility() == View.GONE
                && JobScreens.texts(grid).contains("Request Payments")) && System.currentTimeMillis() < deadline) {
            idle();
        }

        View header = ((NavigationView) home.findViewById(R.id.navigation_view_home)).getHeaderView(0);
        System.out.println("  Drawer: " + text(header, R.id.organizer_name) + " <" + text(header, R.id.organizer_email) + ">");
        // The drafts badge may be absent or hidden, and both cases print "none".
        View drafts = home.findViewById(R.id.actionbar_notifcation_textview);
        System.out.println("  Drafts: " + (drafts != null && drafts.getVisibility() == View.VISIBLE ? ((TextView) drafts).getText() : "none"));
        ViewGroup cards = (ViewGroup) grid;
        boolean salesShown = false;
        // A card holding num_attendees is the sales card and prints its four figures; any other
        // card prints its joined texts.
        for (int i = 0; i < cards.getChildCount(); i++) {
            View card = cards.getChildAt(i);
            if (card.findViewById(R.id.num_attendees) != null) {
                salesShown = true;
                System.out.println("  Sales (last 7 days): " + text(card, R.id.num_attendees) + " tickets, sales "
                        + text(card, R.id.sales_value) + ", earnings " + text(card, R.id.earnings_value)
                        + ", payments " + text(card, R.id.payments_value));
            } else {
                System.out.println("  Card: " + join(JobScreens.texts(card)));
            }
        }
        if (!salesShown) {
            System.out.println("  Sales (last 7 days): none");
        }
    }

    /** Runs what is due on the main thread, then gives the network threads a moment. */
    private static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(50);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Drops blank texts, trims the rest, turns line breaks into spaces and separates them with " |
     * ", e.g. ["A", " ", "B\nC"] gives "A | B C".
     */
    private static String join(List<String> texts) {
        StringBuilder line = new StringBuilder();
        for (String text : texts) {
            if (text.trim().length() > 0) {
                line.append(line.length() > 0 ? " | " : "").append(text.trim().replace('\n', ' '));
            }
        }
        return line.toString();
    }
}
