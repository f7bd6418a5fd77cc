/*
 * Robolectric tests that open the attendee, check-in, waiver, refund, registration and lead
 * screens with the Intents their callers would send, and drive them through clicks, text and
 * touches against the stub server rule. Each test reads or edits the server's JSON tree directly,
 * then waits until a list's row count, a toast or a tree value reaches the expected state. Private
 * helpers build the shared routes: openCheckIn, then openTicket, then openRefund, each reusing the
 * one before. scanCode drives the real scanner screen with a generated QR image. row forces a
 * layout so that row views exist before their children are read.
 */
package com.melrazo.pulse.screens;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.FileProvider;
import android.support.design.widget.TextInputLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.melrazo.pulse.R;
import com.melrazo.pulse.StubServerRule;
import com.melrazo.pulse.ui.DataType;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The screens of an event's attendees and their tickets, each opened with the Intent its caller
 * builds, against the stub server's seed: ev5001's date 1753018200000 has Ravi (7345001-1, checked
 * in, waiver signed), Meera (7345002-1, checked in) and Kabir (7345003-1).
 */
@RunWith(RobolectricTestRunner.class)
public class AttendeeJobsTest {

    /**
     * Account segment of every tree path the tests read or write, such as
     * checkins/ACCOUNT/ev5001/bookingId.
     */
    private static final String ACCOUNT = StubServerRule.ACCOUNT_ID;
    /**
     * Sent as the date_time extra when the day's check-in screen opens; it is also formatted into
     * the expected action bar title.
     */
    private static final long DATE = 1753018200000L;
    /**
     * Base time for the three ev5002 bookings added in one test; each booking falls a whole number
     * of days after it.
     */
    private static final long UPCOMING = 1931315400000L;

    /**
     * Gives each test the stub server, with tree() for direct reads and writes and await(label,
     * condition) for waiting on asynchronous results.
     */
    @Rule
    public StubServerRule server = new StubServerRule();

    /**
     * Runs before every test, so each screen opens with a signed-in account.
     */
    @Before
    public void signedIn() throws Exception {
        StubServerRule.signIn();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WAKE_LOCK);
        // FileProvider keeps the roots of the first test's cache directory in a static map.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    @After
    public void noCamera() {
        // scanCode points the scanner at an image through this property; clearing it keeps the
        // image from carrying into later tests.
        System.clearProperty("pulse.camera.image");
    }

    /** The day's list, search, a check-in toggle, pull to refresh and the CSV export. */
    @Test
    public void checkInListSearchesTogglesRefreshesAndExports() throws Exception {
        EventCheckingActivity activity = openCheckIn();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.checkin_list);
        // Three rows are the three seeded bookings of ev5001 on DATE.
        awaitRows(list, 3);
        // The expected title uses the app's own date formatting, so this check follows any change
        // to that format.
        assertEquals("Check-In " + com.melrazo.pulse.utils.DateTimeUtils.getDateFromLongTime(DATE),
                activity.getSupportActionBar().getTitle());

        final SwipeRefreshLayout refresh = (SwipeRefreshLayout) activity.findViewById(R.id.swipe_refresh);
        // The refresh listener is private, so it is read by reflection and called directly to
        // stand in for a pull gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        // The indicator is on at once; the wait below checks that reloading the list clears it
        // again.
        assertTrue(refresh.isRefreshing());
        awaitRows(list, 3);
        server.await("refreshed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !refresh.isRefreshing();
            }
        });

        ((EditText) activity.findViewById(R.id.search_participant)).setText("kabir");
        awaitRows(list, 1);
        View kabir = row(list, 0);
        // An unselected image marks booking 7345003-1 as not yet checked in, as the seed has it.
        assertFalse(kabir.findViewById(R.id.checkin_img).isSelected());
        kabir.findViewById(R.id.checkin_btn).performClick();
        // Toggling writes true under checkins for that booking; awaitTree compares JSON text, so a
        // boolean is written bare.
        awaitTree("checkins/" + ACCOUNT + "/ev5001/7345003-1", "true");

        // Storage permissions are granted just before export, which writes the CSV file.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(activity).clickMenuItem(R.id.action_export);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri csv = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.melrazo.pulse.provider", csv.getAuthority());
        // The share URI only carries the file name; the file itself is read from the EhCSV folder
        // of the external cache directory.
        List<String> lines = Files.readAllLines(new File(activity.getExternalCacheDir(),
                "EhCSV/" + new File(csv.getPath()).getName()).toPath(), StandardCharsets.UTF_8);
        // One header line and one line per booking: 1 + 3 = 4.
        assertEquals(4, lines.size());
        assertEquals("NAME,EMAIL,MOBILE NO,BOOKING ID,NO. OF TICKETS,TICKETS,SALE AMOUNT,EH COMMISSION,EARNINGS,"
                + "CHECK-IN,Age,Seating", lines.get(0));
        // Lines are checked with contains, so row order is not part of the test. The money columns
        // hold: 900.0 sale, 45.0 commission, 855.0 earnings (900 − 45).
        assertTrue(lines.contains("Meera Joshi,meera@example.com,9822000002,7345002-1,2,Couple,900.0,45.0,855.0,YES,28,Front"));
        // YES because of the toggle above; the trailing comma leaves this booking's Seating column
        // empty.
        assertTrue(lines.contains("Kabir Shah,kabir@example.com,9822000003,7345003-1,1,General,500.0,25.0,475.0,YES,40,"));
    }

    /** A booking cancelled while the day's check-in list is open leaves the list. */
    @Test
    public void openCheckInListDropsACancelledBooking() throws Exception {
        EventCheckingActivity checking = openCheckIn();
        RecyclerView list = (RecyclerView) checking.findViewById(R.id.checkin_list);
        awaitRows(list, 3);
        // Deleting the ticket node while the screen is open must reach the list through the
        // server's change events alone.
        server.tree().delete("attendeeTickets/" + ACCOUNT + "/ev5001/7345003-1");
        awaitRows(list, 2);
    }

    /** A ticket's QR code is read by the camera and Approve checks its attendee in. */
    @Test
    public void scannedTicketIsApprovedForCheckIn() throws Exception {
        EventCheckingActivity checking = openCheckIn();
        awaitRows((RecyclerView) checking.findViewById(R.id.checkin_list), 3);
        // The shadow records the started Intent without launching the scanner; scanCode then
        // builds the scanner from that same Intent.
        checking.findViewById(R.id.scan_qr).performClick();
        Intent scan = shadowOf(checking).getNextStartedActivity();
        assertEquals(ScanQrCodeActivity.class.getName(), scan.getComponent().getClassName());

        Intent result = scanCode(scan, "7345003-1");
        // Hands the scanner's result to the check-in screen as if the scanner had returned to it.
        shadowOf(checking).receiveResult(scan, Activity.RESULT_OK, result);
        // A known booking that is not checked in shows the details panel instead of a toast.
        assertEquals(View.VISIBLE, checking.findViewById(R.id.user_details_layout).getVisibility());
        assertEquals("Kabir Shah", ((TextView) checking.findViewById(R.id.user_name_text)).getText().toString());
        checking.findViewById(R.id.approve_checkin).performClick();
        assertEquals("Kabir Shah checked in successfully", ShadowToast.getTextOfLatestToast());
        awaitTree("checkins/" + ACCOUNT + "/ev5001/7345003-1", "true");
    }

    /** A code that is no booking of the day is refused, and one already checked in is not approved again. */
    @Test
    public void scannedCodeOfNoBookingIsRefused() throws Exception {
        EventCheckingActivity checking = openCheckIn();
        awaitRows((RecyclerView) checking.findViewById(R.id.checkin_list), 3);
        checking.findViewById(R.id.scan_qr).performClick();
        Intent scan = shadowOf(checking).getNextStartedActivity();

        // Booking 9999999-1 is not in the day's list, so only a toast follows.
        shadowOf(checking).receiveResult(scan, Activity.RESULT_OK, scanCode(scan, "9999999-1"));
        assertEquals("QR Code not for this event. Please check again.", ShadowToast.getTextOfLatestToast());
        // Booking 7345001-1 is seeded as checked in, so it is reported as already checked in.
        shadowOf(checking).receiveResult(scan, Activity.RESULT_OK, scanCode(scan, "7345001-1"));
        assertEquals("Ravi Kulkarni has already checked in", ShadowToast.getTextOfLatestToast());
        // Neither refused code opens the details panel.
        assertEquals(View.GONE, checking.findViewById(R.id.user_details_layout).getVisibility());
    }

    /**
     * The event has waiver flags, so its check-in rows offer the waiver; Ravi's form is not
     * in storage and is refused, Meera signs hers and the signed form then opens as a PDF.
     */
    @Test
    public void waiverIsSignedFromCheckInAndThenViewed() throws Exception {
        final EventCheckingActivity checking = openCheckIn();
        final RecyclerView list = (RecyclerView) checking.findViewById(R.id.checkin_list);
        awaitRows(list, 3);
        // Row 0 is seeded with its waiver signed, so it offers viewing; its PDF is absent from
        // storage, so the download fails.
        assertEquals("View waiver form", waiverLabel(list, 0).getText().toString());
        waiverLabel(list, 0).performClick();
        server.await("the failed download", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Problem downloading PDF. ".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // The progress dialog shown for the download must be dismissed after the failure.
        assertFalse(checking.dialog.isShowing());
        TextView meera = waiverLabel(list, 1);
        assertEquals("Sign waiver form", meera.getText().toString());

        // Row 1 has no signature yet, so the tap starts the signing screen with the booking, name
        // and event title as extras.
        meera.performClick();
        Intent sign = shadowOf(checking).getNextStartedActivity();
        assertEquals(WaverFormSignActivity.class.getName(), sign.getComponent().getClassName());
        assertEquals("7345002-1", sign.getStringExtra("booking_id"));
        assertEquals("Meera Joshi", sign.getStringExtra("user_name"));
        assertEquals("Monsoon Jazz Night", sign.getStringExtra("event_title"));
        final WaverFormSignActivity signer = Robolectric.buildActivity(WaverFormSignActivity.class, sign).setup().get();
        // The signature pad is the container's first child.
        View pad = ((FrameLayout) signer.findViewById(R.id.signature_container)).getChildAt(0);
        // A down, move and up sequence draws one stroke, so the saved signature is not empty.
        touch(pad, MotionEvent.ACTION_DOWN, 10, 10);
        touch(pad, MotionEvent.ACTION_MOVE, 80, 40);
        touch(pad, MotionEvent.ACTION_UP, 90, 20);
        signer.findViewById(R.id.save_signature).performClick();
        // Saving finishes the signer, and the row's label changes to viewing once the signed form
        // is stored.
        server.await("the signed form", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return signer.isFinishing() && "View waiver form".equals(waiverLabel(list, 1).getText().toString());
            }
        });

        waiverLabel(list, 1).performClick();
        // A one-element array carries the Intent out of the anonymous Callable, which can only
        // capture final locals.
        final Intent[] viewer = new Intent[1];
        server.await("the PDF viewer", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // getNextStartedActivity removes the Intent it returns, so the loop keeps the
                // first non-null one.
                viewer[0] = shadowOf(checking).getNextStartedActivity();
                return viewer[0] != null;
            }
        });
        assertEquals(Intent.ACTION_VIEW, viewer[0].getAction());
        assertEquals("application/pdf", viewer[0].getType());
        // The viewer gets a provider URI for the stamped copy, named after booking id 7345002-1.
        assertEquals("content://com.melrazo.pulse.provider/pdf/7345002-1_stamped_download.pdf",
                viewer[0].getData().toString());
    }

    /**
     * The detail screen's check-in card lists three dates and opens check-in by date for
     * all of them; its registrations card opens every booking.
     */
    @Test
    public void checkInByDateAndAllRegistrationsOpenFromTheDetailScreen() throws Exception {
        // Adds bookings 7345201-1 to 7345203-1 to ev5002, each one day (86400000 ms) later. For
        // day 3 the date is UPCOMING + 259200000. Gson's parser is lenient, so single quotes and
        // bare keys parse.
        for (int day = 1; day <= 3; day++) {
            server.tree().set("attendeeTickets/" + ACCOUNT + "/ev5002/734520" + day + "-1", JsonParser.parseString(
                    "{bookingId:'734520" + day + "-1', eventId:'ev5002', name:'Guest " + day + "', numTickets:1,"
                            + " amount:250, bookedOnTs:1797000000000, eventDateTimes:[" + (UPCOMING + day * 86400000L) + "]}"));
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewEventDetailActivity2.class);
        intent.putExtra("event_id", "ev5002");
        NewEventDetailActivity2 detail = Robolectric.buildActivity(NewEventDetailActivity2.class, intent).setup().get();
        RecyclerView cards = (RecyclerView) detail.findViewById(R.id.reviews_list);
        // Cards load asynchronously, so awaitCard finds the check-in card's position before row
        // lays it out.
        View checkInCard = row(cards, awaitCard(cards, DataType.EVENT_DETAIL_CHECKIN_CARD));
        // One entry for each of the three dates added above.
        assertEquals(3, ((ViewGroup) checkInCard.findViewById(R.id.checkin_container)).getChildCount());
        checkInCard.findViewById(R.id.view_all_checkins).performClick();
        Intent byDate = shadowOf(detail).getNextStartedActivity();
        assertEquals("Startup Pitch Day", byDate.getStringExtra("event_title"));
        CheckInAttendeesActivity dates = Robolectric.buildActivity(CheckInAttendeesActivity.class, byDate).setup().get();
        RecyclerView dateList = (RecyclerView) dates.findViewById(R.id.check_in_dates_list);
        // The date list settles at four rows. The row at position 3 opens check-in with the third
        // added date, as the next assertion shows.
        awaitRows(dateList, 4);
        row(dateList, 3).findViewById(R.id.checking_layout).performClick();
        assertEquals(UPCOMING + 3 * 86400000L, shadowOf(dates).getNextStartedActivity().getLongExtra("date_time", 0));

        row(cards, awaitCard(cards, DataType.EVENT_DETAILS_VIEW_ALL_REGISTRATIONS_CARD))
                .findViewById(R.id.view_all_registrations).performClick();
        ViewAllRegistrationsActivity all = Robolectric.buildActivity(ViewAllRegistrationsActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        // Every booking of ev5002 is listed, the three added above among the five rows.
        awaitRows((RecyclerView) all.findViewById(R.id.registrations_list), 5);
    }

    /** When the event's last registration goes, the open registrations list is emptied. */
    @Test
    public void allRegistrationsEmptyWhenTheLastBookingGoes() throws Exception {
        ViewAllRegistrationsActivity all = JobScreens.openRegistrations(server, "ev5001", 3);
        RecyclerView list = (RecyclerView) all.findViewById(R.id.registrations_list);
        // Deleting the event's whole ticket node removes every booking at once.
        server.tree().delete("attendeeTickets/" + ACCOUNT + "/ev5001");
        awaitRows(list, 0);
        // With no rows left, the empty-state text is shown.
        assertEquals(View.VISIBLE, all.findViewById(R.id.null_case_textview).getVisibility());
    }

    /**
     * An attendee's ticket from the check-in list: the missing email is added (the known
     * name stays), the organizer's note is saved from the list, and the mobile and email rows
     * call and write.
     */
    @Test
    public void attendeeTicketDetailsAreEditedAndNoted() throws Exception {
        // The email is removed before the screen opens, so its row shows UNKNOWN and can be
        // edited.
        server.tree().delete("attendeeTickets/" + ACCOUNT + "/ev5001/7345003-1/email");
        EventCheckingActivity checking = openCheckIn();
        RecyclerView list = (RecyclerView) checking.findViewById(R.id.checkin_list);
        awaitRows(list, 3);
        row(list, 2).findViewById(R.id.attendee_detail).performClick();
        final UserDetailsActivity details = Robolectric.buildActivity(UserDetailsActivity.class,
                shadowOf(checking).getNextStartedActivity()).setup().get();
        assertEquals("Kabir Shah", details.getSupportActionBar().getTitle());
        // A known name has its edit icon hidden, so it cannot be changed.
        assertEquals(View.GONE, detailRow(details, "Name").findViewById(R.id.edit_image).getVisibility());
        View email = detailRow(details, "Email");
        assertEquals("UNKNOWN", ((TextView) email.findViewById(R.id.key_value)).getText().toString());

        email.findViewById(R.id.edit_image).performClick();
        ((EditText) email.findViewById(R.id.key_value_edittext)).setText("kabir@example.org");
        // On this screen the menu item with this id saves the edited fields.
        shadowOf(details).clickMenuItem(R.id.action_create_coupon);
        // awaitTree compares JSON text, so a string value is given with its quotes.
        awaitTree("attendeeTickets/" + ACCOUNT + "/ev5001/7345003-1/email", "\"kabir@example.org\"");
        server.await("the saved email", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The row shows the new address only after the save comes back from the server.
                return "kabir@example.org".equals(((TextView) detailRow(details, "Email").findViewById(R.id.key_value)).getText().toString());
            }
        });
        assertEquals("Kabir Shah", ((TextView) detailRow(details, "Name").findViewById(R.id.key_value)).getText().toString());

        // Calling needs CALL_PHONE; the tap on the Mobile row then starts ACTION_CALL with the
        // ticket's number.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        detailRow(details, "Mobile").performClick();
        Intent call = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:9822000003", call.getData().toString());
        detailRow(details, "Email").performClick();
        // The email tap starts a chooser; the email Intent itself sits in its EXTRA_INTENT.
        Intent write = shadowOf(details).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("kabir@example.org", write.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        // The check-in screen is still live, so its row 2 is laid out again and its note is edited
        // there.
        View kabir = row(list, 2);
        kabir.findViewById(R.id.text_comment_layout).performClick();
        ((EditText) kabir.findViewById(R.id.comment_edittext)).setText("Front row, wheelchair");
        kabir.findViewById(R.id.comment_accept).performClick();
        // The note is stored as organizerData on the ticket node.
        awaitTree("attendeeTickets/" + ACCOUNT + "/ev5001/7345003-1/organizerData", "\"Front row, wheelchair\"");
    }

    /** The server refuses an email address that is none; the ticket keeps its value. */
    @Test
    public void attendeeDetailsWithABadEmailAreRefused() throws Exception {
        server.tree().delete("attendeeTickets/" + ACCOUNT + "/ev5001/7345003-1/email");
        UserDetailsActivity details = openTicket("7345003-1");
        View email = detailRow(details, "Email");
        email.findViewById(R.id.edit_image).performClick();
        ((EditText) email.findViewById(R.id.key_value_edittext)).setText("kabir at home");
        shadowOf(details).clickMenuItem(R.id.action_create_coupon);
        server.await("the refusal", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Some problem occurred. Please try again".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // The field deleted above is still absent, so the refused value never reached the tree.
        assertEquals(null, server.tree().get("attendeeTickets/" + ACCOUNT + "/ev5001/7345003-1/email"));
    }

    /**
     * A full refund from the attendee's ticket cancels the booking: it leaves the check-in
     * list and the event's count, and the sales show the refund.
     */
    @Test
    public void fullRefundCancelsTheBooking() throws Exception {
        UserDetailsActivity details = openTicket("7345003-1");
        details.findViewById(R.id.refund_ticket).performClick();
        // The ticket screen starts the refund screen for a result, so the Intent comes from the
        // for-result record.
        Intent refundIntent = shadowOf(details).getNextStartedActivityForResult().intent;
        final RefundTicketActivity refund = Robolectric.buildActivity(RefundTicketActivity.class, refundIntent).setup().get();
        ((RadioButton) refund.findViewById(R.id.full_refund)).setChecked(true);
        // Choosing a full refund fills in the ticket's whole amount, 500.0 for booking 7345003-1.
        assertEquals("500.0", amount(refund).getText().toString());
        // The keep-or-cancel checkbox is disabled when the refund is full.
        assertFalse(refund.findViewById(R.id.cancel_ticket_checkbox).isEnabled());
        refund.findViewById(R.id.refund_action).performClick();
        server.await("the refund", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return refund.isFinishing();
            }
        });
        assertEquals(Activity.RESULT_OK, shadowOf(refund).getResultCode());
        // Sending RESULT_OK back to the ticket screen makes it close, since its booking is gone.
        shadowOf(details).receiveResult(refundIntent, Activity.RESULT_OK, null);
        assertTrue(details.isFinishing());

        assertEquals(null, server.tree().get("attendeeTickets/" + ACCOUNT + "/ev5001/7345003-1"));
        // The refund is recorded under the booking number plus R as a negative sale: −500.0.
        assertEquals(-500.0, server.tree().get("salesPayments/" + ACCOUNT + "/ev5001/sales/7345003R/sales").getAsDouble(), 0);
        // The event's attendee count drops from the seeded 3 to 2.
        assertEquals(2, server.tree().get("eventCards/" + ACCOUNT + "/ev5001/attendeesCount").getAsInt());
        // A freshly opened check-in list also shows only the two remaining bookings.
        awaitRows((RecyclerView) openCheckIn().findViewById(R.id.checkin_list), 2);
    }

    /**
     * Refund rules: a type must be chosen; a partial amount above the ticket's is refused, one
     * below it may keep the ticket; a booking is refunded once, so a later full refund less
     * commission (what the organizer got) is refused.
     */
    @Test
    public void refundAmountsAreCheckedAndGivenOnce() throws Exception {
        RefundTicketActivity refund = openRefund("7345002-1");
        // Tapping before any refund type is chosen only shows a toast.
        refund.findViewById(R.id.refund_action).performClick();
        assertEquals("Please select a refund type", ShadowToast.getTextOfLatestToast());

        ((RadioButton) refund.findViewById(R.id.partial_refund)).setChecked(true);
        // 901 is above the ticket's 900.0, so the toast names the limit and the screen stays open.
        amount(refund).setText("901");
        refund.findViewById(R.id.refund_action).performClick();
        assertEquals("Refund amount should be less than \u20b9 900.0", ShadowToast.getTextOfLatestToast());
        assertFalse(refund.isFinishing());

        amount(refund).setText("300");
        refund.findViewById(R.id.refund_action).performClick();
        // A partial refund of 300 is written as −300.0 under 7345002R.
        awaitTree("salesPayments/" + ACCOUNT + "/ev5001/sales/7345002R/sales", "-300.0");
        // The name is still on the ticket, so a partial refund kept the booking.
        assertEquals("Meera Joshi", server.tree().get("attendeeTickets/" + ACCOUNT + "/ev5001/7345002-1/name").getAsString());

        final RefundTicketActivity again = openRefund("7345002-1");
        ((RadioButton) again.findViewById(R.id.full_refund_except_commission)).setChecked(true);
        // Full less commission: 900.0 − 45.0 = 855.0.
        assertEquals("855.0", amount(again).getText().toString());
        again.findViewById(R.id.refund_action).performClick();
        server.await("the refusal", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // This refusal text ends with a period, unlike the one for a bad email; the wait
                // matches the exact text.
                return "Some problem occurred. Please try again.".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // The second refund is refused by the server, so the screen stays open and the ticket
        // remains.
        assertFalse(again.isFinishing());
        assertEquals("Meera Joshi", server.tree().get("attendeeTickets/" + ACCOUNT + "/ev5001/7345002-1/name").getAsString());
    }

    /** The event's leads from its detail card; a follow-up is marked and a comment saved. */
    @Test
    public void eventLeadsGetFollowUpsAndComments() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewEventDetailActivity2.class);
        intent.putExtra("event_id", "ev5001");
        NewEventDetailActivity2 detail = Robolectric.buildActivity(NewEventDetailActivity2.class, intent).setup().get();
        RecyclerView cards = (RecyclerView) detail.findViewById(R.id.reviews_list);
        // The leads card is found by type, and its view-all button starts the leads list.
        row(cards, awaitCard(cards, DataType.EVENT_DETAIL_LEADS_CARD)).findViewById(R.id.view_all_leads).performClick();
        EventLeadsListActivity leads = Robolectric.buildActivity(EventLeadsListActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        RecyclerView list = (RecyclerView) leads.findViewById(R.id.stats_list);
        // Two leads are seeded for ev5001.
        awaitRows(list, 2);

        View sameer = row(list, 0);
        assertEquals("Sameer Khan", ((TextView) sameer.findViewById(R.id.lead_name)).getText().toString());
        // "Follow up" marks a lead not yet called; one tap changes it to "Called" at once.
        assertEquals("Follow up", ((TextView) sameer.findViewById(R.id.followup_text)).getText().toString());
        assertEquals("Asked for a group discount", ((EditText) row(list, 1).findViewById(R.id.lead_comment)).getText().toString());
        sameer.findViewById(R.id.followup_layout).performClick();
        assertEquals("Called", ((TextView) sameer.findViewById(R.id.followup_text)).getText().toString());
        // The flag is stored under a key made of "mobile" and the lead's number.
        awaitTree("followups/" + ACCOUNT + "/ev5001/mobile9811100002", "true");

        EditText comment = (EditText) sameer.findViewById(R.id.lead_comment);
        // Focus is given first, as a user's tap would, before the text changes and the done button
        // is pressed.
        comment.requestFocus();
        comment.setText("Call after 6 pm");
        sameer.findViewById(R.id.comment_edit_done).performClick();
        // The comment is stored under the same mobile-number key in leadsComments.
        awaitTree("leadsComments/" + ACCOUNT + "/ev5001/mobile9811100002", "\"Call after 6 pm\"");
    }

    /** Opens a ticket of ev5001 as the check-in list's row does. */
    private UserDetailsActivity openTicket(String bookingId) throws Exception {
        EventCheckingActivity checking = openCheckIn();
        RecyclerView list = (RecyclerView) checking.findViewById(R.id.checkin_list);
        awaitRows(list, 3);
        // Only the three seeded rows are searched; the booking id text picks which row's detail
        // button is clicked.
        for (int i = 0; i < 3; i++) {
            View row = row(list, i);
            if (bookingId.equals(((TextView) row.findViewById(R.id.booking_id)).getText().toString())) {
                row.findViewById(R.id.attendee_detail).performClick();
            }
        }
        // The ticket screen is built from the Intent that the row's click recorded.
        return Robolectric.buildActivity(UserDetailsActivity.class, shadowOf(checking).getNextStartedActivity()).setup().get();
    }

    /** Opens the refund of a ticket of ev5001 as the attendee's ticket screen does. */
    private RefundTicketActivity openRefund(String bookingId) throws Exception {
        UserDetailsActivity details = openTicket(bookingId);
        details.findViewById(R.id.refund_ticket).performClick();
        return Robolectric.buildActivity(RefundTicketActivity.class,
                shadowOf(details).getNextStartedActivityForResult().intent).setup().get();
    }

    private static EditText amount(RefundTicketActivity refund) {
        // The amount field sits inside a TextInputLayout, so its EditText is read from that.
        return ((TextInputLayout) refund.findViewById(R.id.enter_amount)).getEditText();
    }

    /** The row of the attendee's ticket screen with the key. */
    private static View detailRow(UserDetailsActivity details, String key) {
        // Rows are matched by their key_name label, so tests find fields by text, not by position.
        ViewGroup rows = (ViewGroup) details.findViewById(R.id.attendee_detail_container);
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView name = (TextView) rows.getChildAt(i).findViewById(R.id.key_name);
            if (name != null && key.equals(name.getText().toString())) {
                return rows.getChildAt(i);
            }
        }
        // Failing here names the missing key, which makes a test failure clear.
        throw new AssertionError("no row " + key);
    }

    /** Runs the scanner on a camera image of a QR code holding the text; returns its result. */
    private Intent scanCode(Intent scan, String text) throws Exception {
        // The QR image goes to a temporary PNG, removed when the JVM exits.
        File image = File.createTempFile("ticket", ".png");
        image.deleteOnExit();
        // The encoder gives a 300 by 300 module grid. Set cells are drawn black, the rest white,
        // so the PNG is a plain QR image.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        BufferedImage png = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 300; x++) {
            for (int y = 0; y < 300; y++) {
                png.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
        }
        ImageIO.write(png, "png", image);
        // The image path goes in this system property for the scanner's camera; the @After method
        // clears it.
        System.setProperty("pulse.camera.image", image.getAbsolutePath());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);

        // setup() takes the scanner through its start-up lifecycle. The scanner gets the same
        // Intent the check-in screen started, so its result matches that request.
        ActivityController<ScanQrCodeActivity> controller = Robolectric.buildActivity(ScanQrCodeActivity.class, scan).setup();
        final ScanQrCodeActivity scanner = controller.get();
        SurfaceView camera = (SurfaceView) scanner.findViewById(R.id.camera_view);
        // Robolectric never creates a real surface, so each registered callback is told directly
        // that the surface exists, which starts the scan.
        for (SurfaceHolder.Callback callback : shadowOf(camera).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(camera.getHolder());
        }
        server.await("a scanned code", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The scanner finishes once it decodes a code, so finishing marks the end of the
                // scan.
                return scanner.isFinishing();
            }
        });
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        Intent result = shadowOf(scanner).getResultIntent();
        // The decoded text must come back unchanged as the booking_id extra.
        assertEquals(text, result.getStringExtra("booking_id"));
        // The scanner is paused, stopped and destroyed before its result is returned.
        controller.pause().stop().destroy();
        return result;
    }

    /** Opens the day's check-in as the detail screen's check-in card does. */
    private EventCheckingActivity openCheckIn() {
        // The same three extras the detail screen's check-in card sends: date, title and event id.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EventCheckingActivity.class);
        intent.putExtra("date_time", DATE);
        intent.putExtra("event_title", "Monsoon Jazz Night");
        intent.putExtra("event_id", "ev5001");
        return Robolectric.buildActivity(EventCheckingActivity.class, intent).setup().get();
    }

    private void awaitTree(final String path, final String value) throws Exception {
        server.await(path + " = " + value, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                JsonElement node = server.tree().get(path);
                // A missing node gives null. Otherwise the node's JSON text must match exactly:
                // strings quoted, booleans bare, doubles such as -300.0 with a decimal point.
                return node != null && node.toString().equals(value);
            }
        });
    }

    /** Waits for a card of the type on the detail screen and returns its position. */
    private int awaitCard(final RecyclerView cards, final DataType type) throws Exception {
        // -1 means no card found yet; the array lets the Callable write the position back.
        final int[] position = {-1};
        server.await(type + " card", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Every adapter position is scanned and the last one whose view type matches is
                // kept.
                for (int i = 0; i < cards.getAdapter().getItemCount(); i++) {
                    if (cards.getAdapter().getItemViewType(i) == type.typeId) {
                        position[0] = i;
                    }
                }
                return position[0] >= 0;
            }
        });
        return position[0];
    }

    private void awaitRows(final RecyclerView list, final int count) throws Exception {
        server.await(count + " rows", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The adapter may still be unset before the first load, so null counts as not
                // ready; the count must match exactly.
                return list.getAdapter() != null && list.getAdapter().getItemCount() == count;
            }
        });
    }

    private static TextView waiverLabel(RecyclerView list, int position) {
        return (TextView) row(list, position).findViewById(R.id.waiver_form_text);
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // An event with the same down and event time and no meta state is enough for the pad to
        // track a stroke.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        // The event is recycled once dispatched, since obtain takes it from a shared pool.
        event.recycle();
    }

    /** Lays the list out and returns the row view at the position. */
    private static View row(RecyclerView list, int position) {
        // Running the main looper's pending tasks first applies any adapter updates that were
        // posted.
        shadowOf(Looper.getMainLooper()).idle();
        // An exact 1080 by 4000 size is tall enough for every row in these lists to be laid out.
        // findViewHolderForAdapterPosition only returns holders that are laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
