/*
 * Exercises the organizer's reporting screens (the sales report and its duration filter,
 * customers, leads and reviews) under Robolectric against the stub server. Before each test the
 * organizer is signed in, and the profile and user name that sign-in stores are saved; reply
 * authorship and the leads export file name draw on these. Tests rewrite parts of the server tree
 * and start a screen with no extras. They then wait with awaitRows or server.await, drive rows,
 * menu items and permission grants, and check started Intents, results, the tree and exported CSV
 * files. Shared helpers come from JobScreens, and local ones seed a sales ledger, wait for chart
 * pages and run the export flow.
 */
package com.melrazo.pulse.screens;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.auth0.core.UserProfile;
import com.melrazo.pulse.R;
import com.melrazo.pulse.StubServerRule;
import com.melrazo.pulse.fragments.SalesGraphWebviewFragment;
import com.melrazo.pulse.user.Preferences;
import com.melrazo.pulse.utils.DateTimeUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.melrazo.pulse.screens.JobScreens.awaitRows;
import static com.melrazo.pulse.screens.JobScreens.finished;
import static com.melrazo.pulse.screens.JobScreens.json;
import static com.melrazo.pulse.screens.JobScreens.row;
import static com.melrazo.pulse.screens.JobScreens.rowWith;
import static com.melrazo.pulse.screens.JobScreens.started;
import static com.melrazo.pulse.screens.JobScreens.textsOf;
import static org.robolectric.Shadows.shadowOf;

/**
 * The sales report with its duration filter, all leads, customers and reviews,
 * each opened from the drawer (no extras) against the stub server's seed.
 */
@RunWith(RobolectricTestRunner.class)
public class SalesCustomersJobsTest {

    /**
     * Public, as JUnit needs for a rule field; it gives each test a stub server tree.
     */
    @Rule
    public StubServerRule server = new StubServerRule();

    /** Signed in as the seed organizer, with the profile and name that sign-in stores. */
    @Before
    public void signedIn() {
        StubServerRule.signIn();
        Preferences preferences = Preferences.getInstance(RuntimeEnvironment.getApplication());
        // The name saved here is what a review reply stores as its author.
        preferences.saveUserProfile(new UserProfile(StubServerRule.EMAIL, "Asha Rao", "Asha Rao", null));
        preferences.recordUserName("Asha Rao");
    }

    /**
     * The last seven days' totals, one card per event (largest first) that opens the event,
     * chart pages for the range; the duration filter's "Yesterday" narrows all of it.
     */
    @Test
    public void salesReportTotalsEventCardsAndDurationFilter() throws Exception {
        // The filter's Yesterday is later asserted to equal this value minus one day, so both
        // values come from the same DateTimeUtils call.
        long today = DateTimeUtils.getDateMillisFromMillisTime(System.currentTimeMillis());
        long yesterday = today - DAY;
        // The seed puts the 1000 booking and the 950 payout on yesterday and the 250 booking three
        // days ago, all inside the last seven days.
        salesSince(yesterday);
        ActivityController<SalesGraphActivity> controller = Robolectric.buildActivity(SalesGraphActivity.class).setup();
        SalesGraphActivity sales = controller.get();
        final RecyclerView list = (RecyclerView) sales.findViewById(R.id.sales_graph);
        // Three rows: the totals card, then one card per event.
        awaitRows(server, list, 3);
        // Seven-day totals: 3 tickets, 1250 in sales, 1188 (1250 less 50 and 12.5 commission is
        // 1187.5, shown rounded) and the 950 payout.
        assertTexts(row(list, 0), "3", "₹ 1250", "₹ 1188", "₹ 950");
        // ev5001's card comes first because its 1000 is larger than ev5002's 250: sales 1000,
        // commission 50, and 1000 minus 50 is 950.
        assertTexts(row(list, 1), "₹ 1000.0", "₹ 50.0", "₹ 950.0");
        // The title is polled for instead of asserted at once, because it may show up after the
        // figures.
        server.await("the event's title", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return textsOf(row(list, 1)).contains("Monsoon Jazz Night");
            }
        });
        assertTrue(textsOf(row(list, 2)).contains("₹ 250.0"));
        // From six days back to the start of tomorrow: today - 6 * DAY up to today + DAY covers
        // seven whole days.
        awaitChartsFor(sales, list, today - 6 * DAY, today + DAY);

        row(list, 1).findViewById(R.id.card_parent).performClick();
        Intent event = started(sales);
        assertEquals(NewEventDetailActivity2.class.getName(), event.getComponent().getClassName());
        assertEquals("ev5001", event.getStringExtra("event_id"));

        sales.findViewById(R.id.selected_date).performClick();
        Intent filter = shadowOf(sales).getNextStartedActivityForResult().intent;
        assertFalse(filter.getBooleanExtra("show_all_filter", true));
        // The filter is built from the Intent the report started, the way the platform would start
        // it.
        DurationFilterActivity duration = Robolectric.buildActivity(DurationFilterActivity.class, filter).setup().get();
        RecyclerView days = (RecyclerView) duration.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.radioGroup);
        rowWith(days, "Yesterday").performClick();
        shadowOf(duration).clickMenuItem(R.id.action_save);
        Intent range = shadowOf(duration).getResultIntent();
        assertEquals(yesterday, range.getLongExtra("start_time", -1));
        // A single-day pick saves its day as the start and 0 as the end.
        assertEquals(0, range.getLongExtra("end_time", -1));

        // The result is delivered between pause and resume, the order in which a returning
        // activity gets onActivityResult.
        controller.pause();
        shadowOf(sales).receiveResult(filter, Activity.RESULT_OK, range);
        controller.resume();
        awaitRows(server, list, 2);
        // Yesterday only: 2 tickets, 1000 in sales, 950 after commission and 950 paid out;
        // ev5002's older sale falls outside the range.
        assertTexts(row(list, 0), "2", "₹ 1000", "₹ 950", "₹ 950");
        assertEquals(DateTimeUtils.getDayDateFromLongTime(yesterday), ((TextView) sales.findViewById(R.id.selected_date)).getText().toString());
        // With the end of 0, the charts span yesterday to today, a single day.
        awaitChartsFor(sales, list, yesterday, today);
    }

    /**
     * When the new range's sales arrive after the old cards have left the list, the reused card
     * still shows chart pages for the new range.
     */
    @Test
    public void chartsFollowANewRangeAnsweredAfterTheOldCardsLeft() throws Exception {
        long yesterday = DateTimeUtils.getDateMillisFromMillisTime(System.currentTimeMillis()) - DAY;
        salesSince(yesterday);
        ActivityController<SalesGraphActivity> controller = Robolectric.buildActivity(SalesGraphActivity.class).setup();
        SalesGraphActivity sales = controller.get();
        RecyclerView list = (RecyclerView) sales.findViewById(R.id.sales_graph);
        awaitRows(server, list, 3);
        rowWith(list, "");
        Intent range = new Intent().putExtra("start_time", yesterday).putExtra("end_time", 0L)
                .putExtra("date_string", DateTimeUtils.getDayDateFromLongTime(yesterday));

        controller.pause();
        // Calls onActivityResult directly with the report's request code while the activity is
        // paused.
        sales.onActivityResult(SalesGraphActivity.RESULT_REQUEST_CHOOSE_DATE_FILTER, Activity.RESULT_OK, range);
        // Synchronizing on the tree object holds off the stub server's reply while this block
        // runs, as the comment inside relies on.
        synchronized (server.tree()) {
            // The server answers only once the old cards have left the list.
            controller.resume();
            rowWith(list, "");
            // Moves the main looper's clock on by one second so posted and delayed work runs,
            // including the removal of the old cards.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            rowWith(list, "");
        }
        awaitRows(server, list, 2);
        // Yesterday alone: the range starts yesterday and ends one day later.
        awaitChartsFor(sales, list, yesterday, yesterday + DAY);
    }

    /** A range with no sales shows the "No Sales" card; a server failure shows the retry view. */
    @Test
    public void salesReportEmptyRangeAndFailure() throws Exception {
        // With both the sales and the tickets emptied, the default range has nothing to show, so
        // the list holds a single No Sales card.
        server.tree().delete("salesPayments/" + StubServerRule.ACCOUNT_ID);
        server.tree().delete("attendeeTickets/" + StubServerRule.ACCOUNT_ID);
        SalesGraphActivity sales = Robolectric.buildActivity(SalesGraphActivity.class).setup().get();
        RecyclerView list = (RecyclerView) sales.findViewById(R.id.sales_graph);
        awaitRows(server, list, 1);
        assertTrue(textsOf(row(list, 0)).contains("No Sales"));

        String base = System.getProperty("pulse.server");
        // Pointing the server property at port 1 on localhost makes the next request fail, which
        // puts the screen into its retry state.
        System.setProperty("pulse.server", "http://127.0.0.1:1");
        sales.findViewById(R.id.retry).performClick();
        final View retry = sales.findViewById(R.id.view_retry);
        server.await("the retry view", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return retry.getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(View.GONE, sales.findViewById(R.id.selected_date).getVisibility());
        // Restoring the original address before the second retry lets that request succeed, and
        // the normal view comes back.
        System.setProperty("pulse.server", base);
        sales.findViewById(R.id.retry).performClick();
        awaitRows(server, list, 1);
        assertEquals(View.GONE, retry.getVisibility());
        assertEquals(View.VISIBLE, sales.findViewById(R.id.selected_date).getVisibility());
    }

    /** The custom range's date pickers: the start can't pass the end, the end can't pass today. */
    @Test
    public void customRangeDatePickersKeepTheRangeInOrder() {
        Intent filter = new Intent(RuntimeEnvironment.getApplication(), DurationFilterActivity.class);
        filter.putExtra("show_all_filter", true);
        DurationFilterActivity duration = Robolectric.buildActivity(DurationFilterActivity.class, filter).setup().get();
        ViewPager pager = (ViewPager) duration.findViewById(R.id.viewpager);
        // With show_all_filter true the pager holds five pages, and page 3 is the custom range.
        assertEquals(5, pager.getAdapter().getCount());
        pager.setCurrentItem(3);
        RecyclerView custom = (RecyclerView) duration.getSupportFragmentManager().getFragments().get(3).getView().findViewById(R.id.radioGroup);
        long today = DateTimeUtils.getDateMillisFromMillisTime(System.currentTimeMillis());

        rowWith(custom, "Start Date").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog start = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The start picker's maximum is today, checked within one day because the picker's limit
        // need not fall on a day boundary.
        assertEquals(today, start.getDatePicker().getMaxDate(), DAY);
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(today - 10 * DAY);
        // Picks the day ten days ago.
        start.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        start.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        rowWith(custom, "End Date").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog end = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Once the start is set it becomes the end picker's minimum, so the end cannot come before
        // the start.
        assertEquals(today - 10 * DAY, end.getDatePicker().getMinDate(), DAY);
        assertTrue(end.getDatePicker().getMaxDate() <= System.currentTimeMillis());
        day.setTimeInMillis(today - 3 * DAY);
        end.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        end.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        shadowOf(duration).clickMenuItem(R.id.action_save);
        Intent range = shadowOf(duration).getResultIntent();
        // A two-hour tolerance (2 × 3,600,000 ms) allows the saved times to differ from these day
        // values by less than that.
        assertEquals(today - 10 * DAY, range.getLongExtra("start_time", -1), 2 * 3600000L);
        assertEquals(today - 3 * DAY, range.getLongExtra("end_time", -1), 2 * 3600000L);
    }

    /** The duration screen, recreated (turned) before the pick, still saves the picked day. */
    @Test
    public void durationFilterSavesAfterTheScreenIsRecreated() {
        Intent filter = new Intent(RuntimeEnvironment.getApplication(), DurationFilterActivity.class);
        ActivityController<DurationFilterActivity> controller = Robolectric.buildActivity(DurationFilterActivity.class, filter).setup();
        // recreate destroys and rebuilds the activity as a configuration change would, so the
        // fragments looked up next belong to the rebuilt screen.
        controller.recreate();
        DurationFilterActivity duration = controller.get();
        RecyclerView days = (RecyclerView) duration.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.radioGroup);
        rowWith(days, "Yesterday").performClick();
        shadowOf(duration).clickMenuItem(R.id.action_save);
        long yesterday = DateTimeUtils.getDateMillisFromMillisTime(System.currentTimeMillis()) - DAY;
        assertEquals(yesterday, shadowOf(duration).getResultIntent().getLongExtra("start_time", -1));
    }

    /** The reviews list; replying to the unanswered review shows the reply on it afterwards. */
    @Test
    public void reviewReplyShowsOnTheReviewAfterwards() throws Exception {
        UserReviewsActivity reviews = Robolectric.buildActivity(UserReviewsActivity.class).setup().get();
        final RecyclerView list = (RecyclerView) reviews.findViewById(R.id.reviews_list);
        // Two seed reviews; only the unanswered one shows the reply box.
        awaitRows(server, list, 2);
        View meera = rowWith(list, "Meera Joshi reviewed Monsoon Jazz Night");
        View ravi = rowWith(list, "Ravi Kulkarni reviewed Monsoon Jazz Night");
        assertEquals(View.GONE, ravi.findViewById(R.id.reply_editttext_layout).getVisibility());
        assertEquals(View.VISIBLE, meera.findViewById(R.id.reply_editttext_layout).getVisibility());

        meera.findViewById(R.id.reply_editttext_layout).performClick();
        Intent write = shadowOf(reviews).getNextStartedActivityForResult().intent;
        WriteReviewCommentActivity reply = Robolectric.buildActivity(WriteReviewCommentActivity.class, write).setup().get();
        ((EditText) reply.findViewById(R.id.reply_editttext)).setText("  Thanks, we will add a second door.  ");
        shadowOf(reply).clickMenuItem(R.id.action_write_review);
        server.await("the reply", finished(reply));
        assertEquals(Activity.RESULT_OK, shadowOf(reply).getResultCode());
        // The reply's author is the stored user name, saved as the first comment (index 0) under
        // review R3002.
        assertEquals("Asha Rao", server.tree().get("reviews/" + StubServerRule.ACCOUNT_ID + "/R3002/comments/0/commentBy").getAsString());

        // RESULT_OK with no data is enough for the list to reload.
        shadowOf(reviews).receiveResult(write, Activity.RESULT_OK, null);
        server.await("the reply on the review", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The row is fetched again on each poll, because the reload may bind a different
                // view.
                View row = rowWith(list, "Meera Joshi reviewed Monsoon Jazz Night");
                return row != null && textsOf(row).contains("Thanks, we will add a second door.");
            }
        });
        assertEquals(View.GONE, rowWith(list, "Meera Joshi reviewed Monsoon Jazz Night").findViewById(R.id.reply_editttext_layout).getVisibility());
    }

    /** A blank reply is refused on the device and nothing reaches the server. */
    @Test
    public void blankReplyIsRefused() {
        Intent write = new Intent(RuntimeEnvironment.getApplication(), WriteReviewCommentActivity.class);
        WriteReviewCommentActivity reply = Robolectric.buildActivity(WriteReviewCommentActivity.class, write).setup().get();
        ((EditText) reply.findViewById(R.id.reply_editttext)).setText("   ");
        shadowOf(reply).clickMenuItem(R.id.action_write_review);
        // The toast and the screen staying open show that three spaces count as blank and were
        // refused before any write.
        assertEquals("Please write a reply", ShadowToast.getTextOfLatestToast());
        assertFalse(reply.isFinishing());
    }

    /** Customers gathered from paid bookings, largest payer first; search; CSV export. */
    @Test
    public void customersListSearchAndExport() throws Exception {
        // Adds a second paid booking for an existing seed customer under the same email in another
        // letter case, plus an unpaid booking that must not count.
        server.tree().set("attendeeTickets/" + StubServerRule.ACCOUNT_ID + "/ev5002/7345103-1", json(
                "{bookingId:'7345103-1', name:'Ravi Kulkarni', email:'RAVI@example.com', mobile:'9822000001', amount:250, hasPaid:true}"));
        server.tree().set("attendeeTickets/" + StubServerRule.ACCOUNT_ID + "/ev5002/7345104-1", json(
                "{bookingId:'7345104-1', name:'Unpaid Guest', email:'unpaid@example.com', amount:250, hasPaid:false}"));
        UserCustomersActivity customers = Robolectric.buildActivity(UserCustomersActivity.class).setup().get();
        RecyclerView list = (RecyclerView) customers.findViewById(R.id.checkin_list);
        // Five customers: the unpaid booking adds no one.
        awaitRows(server, list, 5);
        assertEquals(View.VISIBLE, customers.findViewById(R.id.search_layout).getVisibility());
        // The top payer has two transactions totalling 1250, including the added 250.
        assertTrue(textsOf(row(list, 0)).contains("Amount Paid: ₹1250 ( 2 Transactions )"));
        assertTrue(textsOf(row(list, 4)).contains("Arjun Rao"));

        ((EditText) customers.findViewById(R.id.search_participant)).setText("MEERA");
        awaitRows(server, list, 1);
        assertTrue(textsOf(row(list, 0)).contains("meera@example.com"));
        ((EditText) customers.findViewById(R.id.search_participant)).setText("");
        awaitRows(server, list, 5);

        List<String> csv = export(customers, "Customers");
        assertEquals("NAME,EMAIL,MOBILE NO,NO. OF TRANSACTIONS,AMOUNT PAID", csv.get(0));
        // The top payer's line merges both paid bookings: 2 transactions and 1250.
        assertEquals("Ravi Kulkarni,RAVI@example.com,9822000001,2,1250", csv.get(1));
        // The header plus one line for each of the five customers makes 6.
        assertEquals(6, csv.size());
    }

    /** Every event's leads, newest first, labelled with the event title; CSV export. */
    @Test
    public void allLeadsListedWithEventTitlesAndExported() throws Exception {
        AllLeadsActivity leads = Robolectric.buildActivity(AllLeadsActivity.class).setup().get();
        RecyclerView list = (RecyclerView) leads.findViewById(R.id.leads_list);
        awaitRows(server, list, 3);
        // Newest first, and each lead is labelled with its event's title.
        assertTrue(textsOf(row(list, 0)).contains("Event: Startup Pitch Day"));
        assertTrue(textsOf(row(list, 2)).contains("Event: Monsoon Jazz Night"));

        // The export file name includes the stored user name.
        List<String> csv = export(leads, "Leads List - Asha Rao");
        assertEquals("EVENT,NAME,EMAIL,MOBILE NO", csv.get(0));
        assertEquals("Startup Pitch Day,Lina George,lina@example.com,9811100003", csv.get(1));
        // The header plus the three leads makes 4.
        assertEquals(4, csv.size());
    }

    /** With no leads All Leads says so; leads that arrive while it is open are each listed once. */
    @Test
    public void noLeadsThenArrivingLeadsListedOnce() throws Exception {
        String leads = "leads/" + StubServerRule.ACCOUNT_ID;
        server.tree().delete(leads);
        AllLeadsActivity all = Robolectric.buildActivity(AllLeadsActivity.class).setup().get();
        final RecyclerView list = (RecyclerView) all.findViewById(R.id.leads_list);
        server.await("the empty list", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rowWith(list, "No Leads") != null;
            }
        });
        // Once the empty state shows, the progress bar is hidden.
        assertEquals(View.GONE, all.findViewById(R.id.top_progress_bar).getVisibility());

        // Leads are added one at a time under different events while the screen is open.
        server.tree().set(leads + "/ev5002/-OCc1lead0000000004", json(
                "{name:'Omar Sheikh', mobileNo:'9811100004', action:'call', timestamp:1797000000000, eventId:'ev5002'}"));
        server.await("the first lead", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rowWith(list, "Omar Sheikh") != null;
            }
        });
        server.tree().set(leads + "/ev5001/-OCc1lead0000000005", json(
                "{name:'Rhea Das', email:'rhea@example.com', action:'enquiry', timestamp:1797100000000, eventId:'ev5001'}"));
        server.await("the second lead", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rowWith(list, "Rhea Das") != null;
            }
        });
        // Exactly two rows: the No Leads row is gone and neither lead is listed twice after two
        // live updates.
        assertEquals(2, list.getAdapter().getItemCount());
        // Row 1 holds the lead with the earlier timestamp, labelled with ev5002's title.
        assertTrue(textsOf(row(list, 1)).contains("Event: Startup Pitch Day"));
    }

    // ---- helpers ----

    private static final long DAY = 24 * 60 * 60 * 1000L;

    /**
     * Replaces the seed's sales with two bookings and a payout: ev5001 two tickets for 1000 (50
     * commission) and a payout of 950 on the given day, ev5002 one ticket for 250 two days earlier.
     */
    private void salesSince(long day) {
        String ledger = "salesPayments/" + StubServerRule.ACCOUNT_ID;
        // Clearing both the ledger and the tickets means only the entries below feed the report.
        server.tree().delete(ledger);
        server.tree().delete("attendeeTickets/" + StubServerRule.ACCOUNT_ID);
        // The booking is placed 10 × 3,600,000 ms, ten hours, after the given day starts.
        server.tree().set(ledger + "/ev5001/sales/S1", json("{bookingId:'S1', eventId:'ev5001', eventName:'Monsoon Jazz Night',"
                + " numTickets:2, sales:1000, commission:50, bookingTimestamp:" + (day + 10 * 3600000L) + "}"));
        // Two days earlier at the same hour, so it falls inside a seven-day range but outside a
        // one-day range.
        server.tree().set(ledger + "/ev5002/sales/S2", json("{bookingId:'S2', eventId:'ev5002', eventName:'Startup Pitch Day',"
                + " numTickets:1, sales:250, commission:12.5, bookingTimestamp:" + (day - 2 * DAY + 10 * 3600000L) + "}"));
        // The payout lands one hour after the ev5001 booking, on the same day.
        server.tree().set(ledger + "/ev5001/payments/P1", json("{eventId:'ev5001', organizerPayable:950,"
                + " transferedTimestamp:" + (day + 11 * 3600000L) + "}"));
    }

    /** Waits until the report's chart pager shows its four pages for the range from start up to end. */
    private void awaitChartsFor(final SalesGraphActivity sales, final RecyclerView list, final long start, final long end) throws Exception {
        server.await("charts from " + start + " to " + end, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The pager is looked up afresh on each poll, because the card may have been
                // rebound.
                ViewPager pager = pagerIn(row(list, 0));
                int pages = 0;
                for (Fragment fragment : sales.getSupportFragmentManager().getFragments()) {
                    // Counts only chart fragments whose view sits directly in this card's pager,
                    // skipping fragments left over from cards that have left the list.
                    if (fragment instanceof SalesGraphWebviewFragment && fragment.getView() != null
                            && fragment.getView().getParent() == pager) {
                        String url = shadowOf((WebView) fragment.getView().findViewById(R.id.graph_webview)).getLastLoadedUrl();
                        // Any attached page still showing another range fails the poll; the
                        // trailing & keeps an end value from matching as a prefix of a longer one.
                        if (url == null || !url.contains("start=" + start + "&end=" + end + "&")) {
                            return false;
                        }
                        pages++;
                    }
                }
                // All four chart pages must show the range.
                return pages == 4;
            }
        });
    }

    /**
     * Depth-first search that returns the first ViewPager found in the view tree, or null if there
     * is none.
     */
    private static ViewPager pagerIn(View view) {
        if (view instanceof ViewPager) {
            return (ViewPager) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ViewPager pager = pagerIn(((ViewGroup) view).getChildAt(i));
                if (pager != null) {
                    return pager;
                }
            }
        }
        return null;
    }

    /** The row shows each of the texts. */
    private static void assertTexts(View row, String... texts) {
        List<String> shown = textsOf(row);
        for (String text : texts) {
            assertTrue(text + " in " + shown, shown.contains(text));
        }
    }

    /**
     * Taps Export, grants the storage permissions the screen asks for (read, then write), and
     * returns the lines of the CSV file that the share Intent carries.
     */
    private static List<String> export(Activity activity, String fileName) throws Exception {
        // FileProvider keeps its paths in a static cache, which would still name an earlier test's
        // temporary directory.
        java.lang.reflect.Field cache = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
        // Export asks for read permission first, and only after that is granted does it ask for
        // write. Each grant is followed by a direct call to onRequestPermissionsResult using
        // BaseActivity's request code and a result of 0, PERMISSION_GRANTED.
        shadowOf(activity).clickMenuItem(R.id.action_export);
        String[] read = {Manifest.permission.READ_EXTERNAL_STORAGE};
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(activity).grantPermissions(read);
        activity.onRequestPermissionsResult(BaseActivity.PERMISSION_READ_EXTERNAL_STORAGE, read, new int[]{0});
        String[] write = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Checking this request only after the read grant confirms that the two permissions are
        // asked for in that order.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(activity).grantPermissions(write);
        activity.onRequestPermissionsResult(BaseActivity.PERMISSION_WRITE_EXTERNAL_STORAGE, write, new int[]{0});

        Intent share = started(activity);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The file name is URI-encoded in the shared content URI, so a name with spaces, like the
        // leads file's, must match its encoded form.
        assertTrue(stream.toString().endsWith(Uri.encode(fileName + ".csv")));
        List<String> lines = new ArrayList<String>();
        // The lines are read from the app's external cache directory under EhCSV, not through the
        // shared URI.
        Scanner scanner = new Scanner(new java.io.File(activity.getExternalCacheDir(), "EhCSV/" + fileName + ".csv"), "UTF-8");
        while (scanner.hasNextLine()) {
            lines.add(scanner.nextLine());
        }
        scanner.close();
        return lines;
    }
}
