/*
 * Exercises an event's detail screen and the screens it opens (sales list, duration filter,
 * payments, pre-bookings and their detail, link editing, go live) in Robolectric against the stub
 * server's tree. Each test seeds or edits the tree, builds a screen from an Intent, and waits
 * through server.await until the cards, rows, toasts or stored values match. Detail cards are read
 * through bind, which creates and binds a fresh holder, while list rows come from rowOf, which
 * first lays the RecyclerView out at a fixed size. Screens that another screen starts are found
 * with started or the shadow's next started Intent and built by hand, and results are handed back
 * with receiveResult between pause and resume.
 */
package com.melrazo.pulse.screens;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.melrazo.pulse.R;
import com.melrazo.pulse.StubServerRule;
import com.melrazo.pulse.data.AllEvents;
import com.melrazo.pulse.data.EventCardObject;
import com.melrazo.pulse.fragments.DatePickerFragment;
import com.melrazo.pulse.fragments.DayFilterFragment;
import com.melrazo.pulse.fragments.TimePickerFragment;
import com.melrazo.pulse.ui.DataType;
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
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * An event's detail screen (opened with "event_id", as the home and My events cards do) and the
 * screens of its sales, payments and pre-bookings, against the stub server's seed: ev5001 past
 * with three bookings, ev5002 upcoming with pre-bookings, ev5003 under review.
 */
@RunWith(RobolectricTestRunner.class)
public class EventDetailJobsTest {

    private static final String ACCOUNT = StubServerRule.ACCOUNT_ID;

    @Rule
    public StubServerRule server = new StubServerRule();

    @Before
    public void signedIn() {
        StubServerRule.signIn();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WAKE_LOCK);
        Preferences preferences = Preferences.getInstance(RuntimeEnvironment.getApplication());
        // The email is recorded but both mobile numbers are cleared, so go live starts with no
        // number until a test records one.
        preferences.recordUserEmail(StubServerRule.EMAIL);
        preferences.recordUserMobile(null);
        preferences.recordUserUnverifiedMobile(null);
    }

    /** The cards the upcoming event qualifies for, the share sheet and the issue-ticket card. */
    @Test
    public void detailScreenShowsCardsSharesLinksAndIssuesTickets() throws Exception {
        // ev5002 is upcoming and has pre-bookings, and its pre-bookings card comes last, so
        // waiting for it means the earlier cards are in place.
        NewEventDetailActivity2 activity = open("ev5002");
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.reviews_list);
        awaitCard(list, DataType.EVENT_DETAIL_PREBOOKINGS_CARD);
        List<String> cards = types(list);
        // The first six card types are fixed in order, and the three promotion cards may sit
        // anywhere after them.
        assertEquals("[EVENT_DETAILS_BASIC_CARD, EVENT_DETAIL_CHECKIN_CARD, EVENT_DETAILS_VIEW_ALL_REGISTRATIONS_CARD,"
                + " ISSUE_TICKET_CARD, EVENT_DETAIL_SALES_PAYMENTS, EVENT_DETAIL_LEADS_CARD]", cards.subList(0, 6).toString());
        assertTrue(cards.toString(), cards.containsAll(Arrays.asList("EVENT_DETAIL_SELL_TICKETS_ON_FB",
                "EVENT_DETAIL_SEND_SMS_TO_ATTENDEES", "EVENT_DETAIL_SEND_EMAIL_TO_ATTENDEES")));
        assertEquals("EVENT_DETAIL_PREBOOKINGS_CARD", cards.get(cards.size() - 1));

        // Row 0 is the basic card that holds the event's links.
        View header = bind(list, 0);
        assertEquals("https://tix.example/ev5002", ((TextView) header.findViewById(R.id.event_link)).getText().toString());
        // The share buttons open a sheet whose buttons belong to the activity, so they are found
        // on the activity.
        header.findViewById(R.id.share_event_short_url).performClick();
        activity.findViewById(R.id.share_email).performClick();
        assertEquals("https://tix.example/ev5002", shadowOf(activity).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
        // With no app installed under the target package, sharing there only shows a toast.
        activity.findViewById(R.id.share_whatsapp).performClick();
        assertEquals("WhatsApp app is not available", ShadowToast.getTextOfLatestToast());

        // Installing a package by that name makes the next share Intent name it as its package.
        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        shadowOf(activity.getPackageManager()).installPackage(whatsapp);
        // This share sends the payment link, which differs from the event link by its path.
        header.findViewById(R.id.share_payment_short_url).performClick();
        activity.findViewById(R.id.share_whatsapp).performClick();
        Intent shared = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.whatsapp", shared.getPackage());
        assertEquals("https://tix.example/c/ev5002", shared.getStringExtra(Intent.EXTRA_TEXT));
        // The QR button opens a view Intent that carries the shared link in its chl parameter.
        activity.findViewById(R.id.view_qr).performClick();
        assertEquals("https://tix.example/c/ev5002",
                shadowOf(activity).getNextStartedActivity().getData().getQueryParameter("chl"));

        // Issuing a ticket opens a view Intent with the event id in eid and a token beginning with
        // idt.
        bind(list, indexOf(list, DataType.ISSUE_TICKET_CARD)).findViewById(R.id.create_new_ticket).performClick();
        Intent checkout = started(activity);
        assertEquals(Intent.ACTION_VIEW, checkout.getAction());
        assertEquals("ev5002", checkout.getData().getQueryParameter("eid"));
        assertTrue(checkout.getData().getQueryParameter("token").startsWith("idt."));

        // Manage on the first pre-booking opens its detail screen with the event's id and title.
        View preBookings = bind(list, indexOf(list, DataType.EVENT_DETAIL_PREBOOKINGS_CARD));
        ((ViewGroup) preBookings.findViewById(R.id.prebookings_container)).getChildAt(0)
                .findViewById(R.id.manage_prebooking).performClick();
        Intent manage = shadowOf(activity).getNextStartedActivity();
        assertEquals(PreBookingDetailActivity.class.getName(), manage.getComponent().getClassName());
        assertEquals("ev5002", manage.getStringExtra("event_id"));
        assertEquals("Startup Pitch Day", manage.getStringExtra("event_title"));
    }

    /** Go live: with a mobile number the event is published and its card loses the banner. */
    @Test
    public void goLivePublishesTheEvent() throws Exception {
        // Clearing the review flag lets ev5003's basic card show the publish banner with go live.
        server.tree().set("eventCards/" + ACCOUNT + "/ev5003/isUnderReview", new JsonPrimitive(false));
        // With a mobile number recorded, go live publishes without asking for one.
        Preferences.getInstance(RuntimeEnvironment.getApplication()).recordUserMobile("9876543210");
        NewEventDetailActivity2 activity = open("ev5003");
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.reviews_list);
        awaitCard(list, DataType.EVENT_DETAILS_BASIC_CARD);
        View header = bind(list, 0);
        assertEquals(View.VISIBLE, header.findViewById(R.id.publish_event).getVisibility());

        header.findViewById(R.id.go_live).performClick();
        server.await("published", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // bind rebinds row 0 on every poll, so the check sees the card's current state
                // instead of an old view.
                return bind(list, 0).findViewById(R.id.publish_event).getVisibility() == View.GONE;
            }
        });
        // Both the event card and the event details store the published flag.
        assertTrue(server.tree().get("eventCards/" + ACCOUNT + "/ev5003/isPublished").getAsBoolean());
        assertTrue(server.tree().get("eventsDetails/" + ACCOUNT + "/ev5003/isPublished").getAsBoolean());
    }

    /**
     * Go live's phone checks: an unverified number goes to OTP verification, no number to its
     * registration, and an organizer the server has no number for is refused.
     */
    @Test
    public void goLiveChecksTheMobileNumber() throws Exception {
        server.tree().set("eventCards/" + ACCOUNT + "/ev5003/isUnderReview", new JsonPrimitive(false));
        Preferences preferences = Preferences.getInstance(RuntimeEnvironment.getApplication());
        NewEventDetailActivity2 activity = open("ev5003");
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.reviews_list);
        awaitCard(list, DataType.EVENT_DETAILS_BASIC_CARD);

        // With no number recorded, go live asks first, and confirming starts the phone number
        // screen.
        bind(list, 0).findViewById(R.id.go_live).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(RequestPhoneNumberActivity.class.getName(), started(activity).getComponent().getClassName());

        // An unverified number goes to OTP verification instead, carrying that number.
        preferences.recordUserUnverifiedMobile("9000000001");
        bind(list, 0).findViewById(R.id.go_live).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent otp = started(activity);
        assertEquals(OTPVerifyScreen.class.getName(), otp.getComponent().getClassName());
        assertEquals("9000000001", otp.getStringExtra("mobile_num"));

        preferences.recordUserUnverifiedMobile(null);
        preferences.recordUserMobile("9876543210");
        // The number is verified locally but missing from the server's organizer record, so go
        // live is refused and the event stays unpublished.
        server.tree().delete("organizers/" + ACCOUNT + "/mobile");
        bind(list, 0).findViewById(R.id.go_live).performClick();
        server.await("refusal", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Could not publish event. Try again.".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertFalse(server.tree().get("eventCards/" + ACCOUNT + "/ev5003/isPublished").getAsBoolean());
    }

    /** The event link: a new last segment is saved and the detail card shows it; a taken one is refused. */
    @Test
    public void eventLinkGetsANewNameUnlessTaken() throws Exception {
        NewEventDetailActivity2 activity = open("ev5002");
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.reviews_list);
        awaitCard(list, DataType.EVENT_DETAILS_BASIC_CARD);
        bind(list, 0).findViewById(R.id.edit_short_url).performClick();
        Intent edit = started(activity);
        assertEquals("detail", edit.getStringExtra("edit_url_scope"));

        // Both attempts are built from the same edit Intent, each as a new activity, and ev5001 is
        // refused because that segment is already taken.
        UpdateShortUrlActivity taken = Robolectric.buildActivity(UpdateShortUrlActivity.class, edit).setup().get();
        ((EditText) taken.findViewById(R.id.new_short_url)).setText("ev5001");
        taken.findViewById(R.id.update_short_url).performClick();
        awaitToast("Event link could not be updated");

        UpdateShortUrlActivity update = Robolectric.buildActivity(UpdateShortUrlActivity.class, edit).setup().get();
        ((EditText) update.findViewById(R.id.new_short_url)).setText("pitch-day");
        // A free segment is saved, and the basic card is rebound until it shows the new last
        // segment.
        update.findViewById(R.id.update_short_url).performClick();
        server.await("the new link", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "https://tix.example/pitch-day".equals(
                        ((TextView) bind(list, 0).findViewById(R.id.event_link)).getText().toString());
            }
        });
    }

    /**
     * The pre-bookings list and its search; the found booking opens as itself, and an
     * accepted booking shows as approved.
     */
    @Test
    public void preBookingsAreSearchedAndAccepted() throws Exception {
        // ev5002 has two seeded pre-bookings.
        EventPrebookingsActivity bookings = openPreBookings();
        RecyclerView list = (RecyclerView) bookings.findViewById(R.id.checkin_list);
        awaitRows(list, 2);
        ((EditText) bookings.findViewById(R.id.search_participant)).setText("dev");
        // Typing in the search narrows the list to one booking, with no submit step.
        awaitRows(list, 1);
        PreBookingDetailActivity dev = manage(bookings, list, 0);
        // The opened detail is the booking the search found, PB9002, not the first one in the full
        // list.
        assertEquals("PB9002", value(dev, "Booking Id"));
        assertEquals("Dev Malhotra", value(dev, "Name"));

        ((EditText) bookings.findViewById(R.id.search_participant)).setText("");
        // Clearing the search brings both bookings back, and row 0 is the booking at index 0 of
        // the stored array, shown as not yet approved.
        awaitRows(list, 2);
        final PreBookingDetailActivity tara = manage(bookings, list, 0);
        assertEquals(View.GONE, row(tara, "Booking Id").findViewById(R.id.booking_status).getVisibility());
        // Accepting a booking that already has a time writes approved and leaves its single stored
        // time as it was.
        tara.findViewById(R.id.accept_action).performClick();
        server.await("approved", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return row(tara, "Booking Id").findViewById(R.id.booking_status).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals("Status updated successfully.", ShadowToast.getTextOfLatestToast());
        assertTrue(server.tree().get("prebookings/" + ACCOUNT + "/ev5002/0/approved").getAsBoolean());
        assertEquals("[1931315400000]", server.tree().get("prebookings/" + ACCOUNT + "/ev5002/0/eventDateTimes").toString());
    }

    /**
     * A booking without an allotted time is not accepted until one is picked; a rejected booking
     * loses its approval and its time.
     */
    @Test
    public void preBookingNeedsATimeAndCanBeRejected() throws Exception {
        // [0] as the only time marks the booking as not allotted, and it is set in both copies:
        // the pre-bookings path and the one under events.
        JsonElement noTime = JsonParser.parseString("[0]");
        server.tree().set("prebookings/" + ACCOUNT + "/ev5002/0/eventDateTimes", noTime);
        server.tree().set("events/" + ACCOUNT + "/ev5002/prebookings/0/eventDateTimes", noTime);
        EventPrebookingsActivity bookings = openPreBookings();
        RecyclerView list = (RecyclerView) bookings.findViewById(R.id.checkin_list);
        awaitRows(list, 2);

        final PreBookingDetailActivity tara = manage(bookings, list, 0);
        tara.findViewById(R.id.accept_action).performClick();
        // Accept opens the allotted-time dialog instead of writing, so approved stays false and no
        // toast has shown.
        server.await("the time dialog", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                        && ShadowDialog.getLatestDialog().findViewById(R.id.submit_allotted_time) != null;
            }
        });
        assertFalse(server.tree().get("prebookings/" + ACCOUNT + "/ev5002/0/approved").getAsBoolean());
        assertNull("asked before any request", ShadowToast.getTextOfLatestToast());
        android.app.Dialog allot = ShadowDialog.getLatestDialog();
        // The pickers are fragments of the detail activity, tagged as in the event form, and month
        // 0 is January.
        allot.findViewById(R.id.start_date).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((DatePickerFragment) tara.getSupportFragmentManager().findFragmentByTag("startDatePicker")).onDateSet(null, 2027, 0, 15);
        shadowOf(Looper.getMainLooper()).idle();
        ((TimePickerFragment) tara.getSupportFragmentManager().findFragmentByTag("startTimePicker")).onTimeSet(null, 18, 30);
        allot.findViewById(R.id.submit_allotted_time).performClick();
        // The stored time is the picked day's timestamp plus the offset of the time of day,
        // written as a one-element array, [sum].
        final long allotted = DateTimeUtils.componentTimeToTimestamp(2027, 0, 15) + DateTimeUtils.timeToTimestamp(18, 30, 0);
        awaitTree("prebookings/" + ACCOUNT + "/ev5002/0/eventDateTimes", "[" + allotted + "]");
        // The copy under events is approved as well.
        assertTrue(server.tree().get("events/" + ACCOUNT + "/ev5002/prebookings/0/approved").getAsBoolean());

        final PreBookingDetailActivity dev = manage(bookings, list, 1);
        // The second booking is rejected, and its confirmation is a framework AlertDialog, not the
        // support one.
        dev.findViewById(R.id.reject_action).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Rejection hides the approved status and removes the Allotted Time row, which value
        // reports as ?.
        server.await("rejected", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return row(dev, "Booking Id").findViewById(R.id.booking_status).getVisibility() == View.GONE
                        && value(dev, "Allotted Time").equals("?");
            }
        });
        assertFalse(server.tree().get("prebookings/" + ACCOUNT + "/ev5002/1/approved").getAsBoolean());
        // On the server its time goes back to [0].
        assertEquals("[0]", server.tree().get("prebookings/" + ACCOUNT + "/ev5002/1/eventDateTimes").toString());
    }

    /** A closed detail screen no longer follows the in-memory events list. */
    @Test
    public void closedDetailStopsFollowingTheEventsList() throws Exception {
        // AllEvents is a shared in-memory list that is loaded and awaited before the detail opens.
        AllEvents.getInstance().queryData(ACCOUNT);
        awaitTitle("Monsoon Jazz Night");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewEventDetailActivity2.class);
        ActivityController<NewEventDetailActivity2> detail = Robolectric.buildActivity(NewEventDetailActivity2.class,
                intent.putExtra("event_id", "ev5001")).setup();
        // The detail goes through pause, stop and destroy; the later title change reaches
        // AllEvents, but the destroyed screen's card keeps the old title.
        detail.pause().stop().destroy();
        server.tree().set("eventCards/" + ACCOUNT + "/ev5001/title", new JsonPrimitive("Monsoon Jazz Finale"));
        awaitTitle("Monsoon Jazz Finale");
        assertEquals("Monsoon Jazz Night", detail.get().eventCardObj.title);
    }

    private void awaitTitle(final String title) throws Exception {
        server.await("ev5001 titled " + title, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // getSpecificEvent can return null before the list holds ev5001, and null counts
                // as not yet.
                EventCardObject card = AllEvents.getInstance().getSpecificEvent("ev5001");
                return card != null && title.equals(card.title);
            }
        });
    }

    /**
     * The transactions from the sales card, newest first, searched and filtered by day,
     * week and all; the payments from the card's "view all".
     */
    @Test
    public void transactionsAreSearchedAndFilteredAndPaymentsListed() throws Exception {
        long now = System.currentTimeMillis();
        // One sale from a minute ago and one an hour into the day three days before today join the
        // seed's three, making five rows.
        addSale("7345010", "Asha Pillai", now - 60000);
        addSale("7345011", "Rohan Das", DateTimeUtils.getDateMillisFromMillisTime(now) - 3 * 86400000L + 3600000);
        // Three payments are added one day apart, with ids PAY7702 to PAY7704.
        for (int i = 2; i <= 4; i++) {
            server.tree().set("salesPayments/" + ACCOUNT + "/ev5001/payments/PAY770" + i, JsonParser.parseString(
                    "{eventId:'ev5001', paymentReference:'UTR77" + i + "', organizerPayable:100, transferedTimestamp:" + (1753421400000L + i * 86400000L) + "}"));
        }
        NewEventDetailActivity2 detail = open("ev5001");
        RecyclerView cards = (RecyclerView) detail.findViewById(R.id.reviews_list);
        awaitCard(cards, DataType.EVENT_DETAIL_SALES_PAYMENTS);
        View salesCard = bind(cards, indexOf(cards, DataType.EVENT_DETAIL_SALES_PAYMENTS));
        salesCard.findViewById(R.id.view_all_sales).performClick();
        // started is this file's own helper, which takes the next Intent the detail screen
        // started.
        ActivityController<EventSalesListActivity> sales = Robolectric.buildActivity(EventSalesListActivity.class,
                started(detail)).setup();
        RecyclerView list = (RecyclerView) sales.get().findViewById(R.id.sales_list);
        awaitRows(list, 5);
        // Rows run newest first: the sale from a minute ago at 0 and the oldest seed sale at 4.
        assertEquals("Asha Pillai", saleName(list, 0));
        assertEquals("Ravi Kulkarni", saleName(list, 4));

        ((EditText) sales.get().findViewById(R.id.search_sale)).setText("meera");
        // A typed search narrows the five rows to one.
        awaitRows(list, 1);
        // The first row of the day tab leaves one row, the sale from a minute ago, and the earlier
        // search text no longer narrows the list.
        filter(sales, 0, 0);
        awaitRows(list, 1);
        assertEquals("Asha Pillai", saleName(list, 0));
        // The first row of the week tab keeps two sales, the one from a minute ago and the one
        // three days back, and the subtitle spans from today's start minus 6 days to today.
        filter(sales, 1, 0);
        awaitRows(list, 2);
        assertEquals(DateTimeUtils.getDayDateFromLongTime(DateTimeUtils.getDateMillisFromMillisTime(now) - 6 * 86400000L)
                + " - " + DateTimeUtils.getDayDateFromLongTime(DateTimeUtils.getDateMillisFromMillisTime(now)),
                sales.get().getSupportActionBar().getSubtitle());
        // Tab 4, all dates, brings all five rows back.
        filter(sales, 4, 0);
        awaitRows(list, 5);

        salesCard.findViewById(R.id.view_all_payments).performClick();
        AllEventPaymentsActivity payments = Robolectric.buildActivity(AllEventPaymentsActivity.class, started(detail)).setup().get();
        awaitRows((RecyclerView) payments.findViewById(R.id.payments_list), 4);
    }

    /** A duration without sales shows "No Sales", and searching it then finds nothing. */
    @Test
    public void durationWithoutSalesShowsNoSales() throws Exception {
        // Opened straight with the event id and title, so the list holds the seed's three sales.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EventSalesListActivity.class);
        intent.putExtra("event_id", "ev5001");
        intent.putExtra("event_title", "Monsoon Jazz Night");
        ActivityController<EventSalesListActivity> sales = Robolectric.buildActivity(EventSalesListActivity.class, intent).setup();
        RecyclerView list = (RecyclerView) sales.get().findViewById(R.id.sales_list);
        awaitRows(list, 3);
        // Row 1 of the day tab picks a duration with no sales, which leaves one placeholder row
        // reading No Sales.
        filter(sales, 0, 1);
        awaitRows(list, 1);
        assertEquals("No Sales", ((TextView) rowOf(list, 0).findViewById(R.id.null_case_textview)).getText().toString());
        ((EditText) sales.get().findViewById(R.id.search_sale)).setText("ravi");
        // Searching the empty duration removes even the placeholder, leaving 0 rows.
        awaitRows(list, 0);
    }

    /** The sales card counts a free booking's tickets with the paid ones: 5 paid and 2 free give 7. */
    @Test
    public void salesCardCountsFreeTickets() throws Exception {
        // A free booking of 2 tickets with every amount at zero; the seed's paid bookings hold 5
        // tickets, so the card shows 5 + 2 = 7.
        server.tree().set("salesPayments/" + ACCOUNT + "/ev5001/sales/7345012", JsonParser.parseString(
                "{bookingId:'7345012', eventId:'ev5001', userName:'Free Guest', numTickets:2,"
                        + " bookingTimestamp:" + System.currentTimeMillis() + ", sales:0, commission:0, earning:0}"));
        NewEventDetailActivity2 detail = open("ev5001");
        RecyclerView cards = (RecyclerView) detail.findViewById(R.id.reviews_list);
        awaitCard(cards, DataType.EVENT_DETAIL_SALES_PAYMENTS);
        View salesCard = bind(cards, indexOf(cards, DataType.EVENT_DETAIL_SALES_PAYMENTS));
        assertEquals("7", ((TextView) salesCard.findViewById(R.id.total_tickets)).getText().toString());
    }

    /**
     * Each added sale is one ticket sold for 500, with 25 commission and 475 earning, at the time
     * the caller gives.
     */
    private void addSale(String bookingId, String name, long time) {
        server.tree().set("salesPayments/" + ACCOUNT + "/ev5001/sales/" + bookingId, JsonParser.parseString(
                "{bookingId:'" + bookingId + "', eventId:'ev5001', userName:'" + name + "', numTickets:1,"
                        + " bookingTimestamp:" + time + ", sales:500, commission:25, earning:475}"));
    }

    /** Picks the row of the duration screen's tab, saves, and hands the result back as Android does. */
    private void filter(ActivityController<EventSalesListActivity> sales, int tab, int row) {
        // The filter button starts the duration screen for a result, with show_all_filter set to
        // true.
        sales.get().findViewById(R.id.filter_events).performClick();
        Intent intent = shadowOf(sales.get()).getNextStartedActivityForResult().intent;
        assertTrue(intent.getBooleanExtra("show_all_filter", false));
        DurationFilterActivity duration = Robolectric.buildActivity(DurationFilterActivity.class, intent).setup().get();
        ((ViewPager) duration.findViewById(R.id.viewpager)).setCurrentItem(tab);
        // Changing the page and then idling lets the tab's fragment create its view before its
        // rows are read.
        shadowOf(Looper.getMainLooper()).idle();
        // The array is indexed by the same tab number as the pager, from 0 for day to 4 for all
        // dates.
        DayFilterFragment[] tabs = {duration.dayFragment, duration.weekFragment, duration.monthFragment,
                duration.customDateFragment, duration.allDatesFragment};
        RecyclerView rows = (RecyclerView) tabs[tab].getView().findViewById(R.id.radioGroup);
        rowOf(rows, row).findViewById(R.id.attribute_parent).performClick();
        shadowOf(duration).clickMenuItem(R.id.action_save);
        // The result is delivered while the sales screen is paused, and the screen then resumes,
        // in the order Android uses.
        sales.pause();
        shadowOf(sales.get()).receiveResult(intent, shadowOf(duration).getResultCode(), shadowOf(duration).getResultIntent());
        sales.resume();
    }

    private static String saleName(RecyclerView list, int position) {
        return ((TextView) rowOf(list, position).findViewById(R.id.user_name)).getText().toString();
    }

    private EventPrebookingsActivity openPreBookings() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EventPrebookingsActivity.class);
        intent.putExtra("event_title", "Startup Pitch Day");
        intent.putExtra("event_id", "ev5002");
        return Robolectric.buildActivity(EventPrebookingsActivity.class, intent).setup().get();
    }

    /** Taps the row's "manage" and opens the pre-booking it starts. */
    private PreBookingDetailActivity manage(EventPrebookingsActivity bookings, RecyclerView list, int position) {
        rowOf(list, position).findViewById(R.id.manage_prebooking).performClick();
        PreBookingDetailActivity detail = Robolectric.buildActivity(PreBookingDetailActivity.class,
                shadowOf(bookings).getNextStartedActivity()).setup().get();
        // Idling after setup runs the work the detail screen posted before the caller reads it.
        shadowOf(Looper.getMainLooper()).idle();
        return detail;
    }

    /** The pre-booking screen's row with the key, or null. */
    private static View row(PreBookingDetailActivity detail, String key) {
        // Rows are matched on their key label text, and the first match is returned.
        ViewGroup rows = (ViewGroup) detail.findViewById(R.id.attendee_detail_container);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (key.equals(((TextView) rows.getChildAt(i).findViewById(R.id.key_name)).getText().toString())) {
                return rows.getChildAt(i);
            }
        }
        return null;
    }

    /** The value of the pre-booking screen's row, or "?" when it has none. */
    private static String value(PreBookingDetailActivity detail, String key) {
        View row = row(detail, key);
        return row == null ? "?" : ((TextView) row.findViewById(R.id.key_value)).getText().toString();
    }

    private void awaitToast(final String text) throws Exception {
        server.await("toast " + text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Only the text of the latest toast is compared.
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    private void awaitTree(final String path, final String value) throws Exception {
        server.await(path + " = " + value, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                JsonElement node = server.tree().get(path);
                // Values compare by their JSON text, so an array matches as [0] or [n].
                return node != null && node.toString().equals(value);
            }
        });
    }

    private void awaitRows(final RecyclerView list, final int count) throws Exception {
        server.await(count + " rows", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A null adapter counts as not ready instead of failing.
                return list.getAdapter() != null && list.getAdapter().getItemCount() == count;
            }
        });
    }

    /** Lays the list out and returns the row view at the position. */
    private static View rowOf(RecyclerView list, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        // An exact 1080 by 4000 size and a layout make the list create holders for the positions
        // that fit, which findViewHolderForAdapterPosition needs.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private NewEventDetailActivity2 open(String eventId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewEventDetailActivity2.class);
        intent.putExtra("event_id", eventId);
        return Robolectric.buildActivity(NewEventDetailActivity2.class, intent).setup().get();
    }

    /** Waits for the next screen or app that the activity starts and returns its Intent. */
    private Intent started(final NewEventDetailActivity2 activity) throws Exception {
        // The one-element array lets the anonymous Callable pass the Intent out, and each poll
        // takes the next started Intent.
        final Intent[] intent = new Intent[1];
        server.await("a started activity", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                intent[0] = shadowOf(activity).getNextStartedActivity();
                return intent[0] != null;
            }
        });
        return intent[0];
    }

    private void awaitCard(final RecyclerView list, final DataType type) throws Exception {
        server.await(type + " card", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return indexOf(list, type) >= 0;
            }
        });
    }

    private static int indexOf(RecyclerView list, DataType type) {
        // Returns the first position whose view type is the type's id, or -1 when there is none.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            if (list.getAdapter().getItemViewType(i) == type.typeId) {
                return i;
            }
        }
        return -1;
    }

    private static List<String> types(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Each view type is mapped back to its DataType name, and an id with no matching
            // constant adds nothing.
            for (DataType type : DataType.values()) {
                if (type.typeId == list.getAdapter().getItemViewType(i)) {
                    names.add(type.name());
                }
            }
        }
        return names;
    }

    /** A fresh holder of the list's row, bound as the list would bind it. */
    @SuppressWarnings("unchecked")
    private static View bind(RecyclerView list, int position) {
        // The holder is never attached to the list, so reading it does not depend on which rows
        // the list has laid out; the raw Adapter type is why the unchecked warning is suppressed.
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }
}
