/*
 * Drives the coupon and payment-link screens of a signed-in organizer through Robolectric against
 * a stub server: it seeds or changes the server's JSON tree, acts on the views, and checks both
 * the screens and the stored tree. Each test builds every activity itself and feeds the Intent one
 * screen starts into the next screen it builds, so the path from list to template picker to form
 * and back to the list is walked by hand. The screens write to the server asynchronously, so each
 * check on the tree or on the views passes through server.await as a Callable, built by stored,
 * toast or the JobScreens helpers. fill, submit and afterSuccessToast hold the form's shared
 * sequence: fill the fields, press the create menu item, wait for the toast, then run the main
 * looper forward two seconds.
 */
package com.melrazo.pulse.screens;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.melrazo.pulse.R;
import com.melrazo.pulse.StubServerRule;
import com.melrazo.pulse.data.CouponCodeTypes;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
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
 * Coupons (organizer-wide from the drawer, per event from its edit settings),
 * creating and editing them, payment links and creating one, against the stub server's seed.
 */
@RunWith(RobolectricTestRunner.class)
public class CouponsPaymentLinksJobsTest {

    /**
     * Paths into the stub server's tree: the account's organizer coupons keyed by code, the
     * details of event ev5001 whose coupons form an array, and the account's payment links keyed
     * by link id.
     */
    private static final String ORGANIZER_COUPONS = "organizerCoupons/" + StubServerRule.ACCOUNT_ID;
    private static final String JAZZ = "eventsDetails/" + StubServerRule.ACCOUNT_ID + "/ev5001";
    private static final String LINKS = "paymentLinks/" + StubServerRule.ACCOUNT_ID;

    /**
     * JUnit creates a new test instance for each test method, so each test gets its own
     * StubServerRule instance.
     */
    @Rule
    public StubServerRule server = new StubServerRule();

    @Before
    public void signedIn() {
        StubServerRule.signIn();
    }

    /** The drawer's coupon list, its info dialog, and two deletes in a row. */
    @Test
    public void organizerCouponsListInfoAndTwoDeletes() throws Exception {
        // These two coupons join the seeded WELCOME20, which is why the list waits for three rows:
        // one flat amount per transaction, and one percentage with a five-ticket minimum.
        server.tree().set(ORGANIZER_COUPONS + "/FLAT100", json("{code:'FLAT100', discountFlatPerTransaction:100}"));
        server.tree().set(ORGANIZER_COUPONS + "/BULK5", json("{code:'BULK5', discountPercentage:5, numMinTickets:5}"));
        OrganizerCouponCodeActivity coupons = Robolectric.buildActivity(OrganizerCouponCodeActivity.class,
                organizerCouponsIntent()).setup().get();
        RecyclerView list = (RecyclerView) coupons.findViewById(R.id.stats_list);
        awaitRows(server, list, 3);
        // The card text joins the percentage and the minimum ticket count, and 20 renders as 20.0.
        assertTrue(textsOf(rowWith(list, "WELCOME20")).contains("20.0 % Off upon booking minimum 1 ticket(s)"));

        shadowOf(coupons).clickMenuItem(R.id.action_info);
        // ShadowDialog.getLatestDialog returns the last dialog shown, here the one the info menu
        // item opened.
        AlertDialog info = (AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertEquals(OrganizerCouponCodeActivity.ORGANIZER_COUPON_CODE_INFO_TEXT,
                ((TextView) info.findViewById(android.R.id.message)).getText().toString());
        info.dismiss();

        // Each delete waits for the row count to drop before the next one, so rowWith searches the
        // refreshed list and the second confirmation is a new dialog.
        delete(list, "WELCOME20");
        awaitRows(server, list, 2);
        delete(list, "BULK5");
        awaitRows(server, list, 1);
        assertNotNull(rowWith(list, "FLAT100"));
        // The server keeps only the surviving code as a key: three coupons minus two deletes.
        assertEquals("[FLAT100]", server.tree().getObject(ORGANIZER_COUPONS).keySet().toString());
    }

    /**
     * Per event, as the event's edit settings open it: its coupon list; a "Buy X
     * Tickets, Get Y Tickets Free" coupon for one ticket type is created and shows in the list,
     * then edited to cover a second type; deleting the seed coupon leaves the new one.
     */
    @Test
    public void eventCouponCreatedFromTemplateShowsAndDeleteLeavesIt() throws Exception {
        // The event page type plus event_id selects that event's coupons instead of the
        // organizer-wide ones, and ev5001 holds the single seed coupon JAZZ10.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrganizerCouponCodeActivity.class);
        intent.putExtra("coupon_page_type", OrganizerCouponCodeActivity.COUPON_PAGE_TYPE_EVENT);
        intent.putExtra("event_id", "ev5001");
        OrganizerCouponCodeActivity coupons = Robolectric.buildActivity(OrganizerCouponCodeActivity.class, intent).setup().get();
        final RecyclerView list = (RecyclerView) coupons.findViewById(R.id.stats_list);
        awaitRows(server, list, 1);
        assertNotNull(rowWith(list, "JAZZ10"));

        // On this screen the create button reuses the create_payment_link id, and started returns
        // the template picker Intent it launched.
        coupons.findViewById(R.id.create_payment_link).performClick();
        Intent select = started(coupons);
        SelectCouponCodeActivity templates = Robolectric.buildActivity(SelectCouponCodeActivity.class, select).setup().get();
        RecyclerView types = (RecyclerView) templates.findViewById(R.id.stats_list);
        // The event page offers every coupon type; the organizer page in the next test shows one
        // fewer.
        assertEquals(CouponCodeTypes.values().length, types.getAdapter().getItemCount());
        rowWith(types, "Buy X Tickets, Get Y Tickets Free").findViewById(R.id.coupon_code_parent).performClick();

        NewCreateCouponCodeActivity form = Robolectric.buildActivity(NewCreateCouponCodeActivity.class,
                started(templates)).setup().get();
        ViewGroup ticketTypes = (ViewGroup) form.findViewById(R.id.ticket_types_container);
        // ev5001 has two ticket types with one checkbox row each, and the stored discount names
        // index 1 Couple.
        assertEquals(2, ticketTypes.getChildCount());
        // The code is typed in lower case and stored as GROUP3; X is 2 tickets bought and Y is 1
        // ticket free.
        fill(form, "group3", "2", "1");
        ((CheckBox) ticketTypes.getChildAt(1).findViewById(R.id.checkbox)).setChecked(true);
        shadowOf(form).clickMenuItem(R.id.action_create_coupon);
        // The seed coupon sits at index 0 of the event's coupon array, so the new one is appended
        // at index 1.
        server.await("the new coupon", stored(JAZZ + "/coupons/1/code", "GROUP3"));
        // Buy 2 get 1 is stored as a minimum of 3 tickets (X + Y = 2 + 1) with 1 free ticket and
        // the other discounts at zero, one entry for each checked ticket type.
        assertEquals(json("[{ticketName:'Couple', minTicketCount:3, discountNumFreeTickets:1, discountFlatPerTicket:0,"
                + " discountPercentagePerTicket:0}]"), server.tree().get(JAZZ + "/coupons/1/additiveDiscounts"));
        // The returned Intent leads back to this event's coupon list and carries the same
        // event_id.
        Intent back = afterSuccessToast(form, "Coupon code created successfully");
        assertEquals(OrganizerCouponCodeActivity.class.getName(), back.getComponent().getClassName());
        assertEquals("ev5001", back.getStringExtra("event_id"));

        // The list that is already open grows to two rows without the returned Intent being
        // delivered to it, unlike the organizer page in the next test.
        awaitRows(server, list, 2);
        assertTrue(textsOf(rowWith(list, "GROUP3")).contains("Applicable On : Couple"));

        rowWith(list, "GROUP3").findViewById(R.id.edit_coupon).performClick();
        // The edit button starts the same form class, and the Couple box comes pre-checked from
        // the stored coupon.
        NewCreateCouponCodeActivity edit = Robolectric.buildActivity(NewCreateCouponCodeActivity.class, started(coupons)).setup().get();
        ViewGroup editTypes = (ViewGroup) edit.findViewById(R.id.ticket_types_container);
        assertTrue(((CheckBox) editTypes.getChildAt(1).findViewById(R.id.checkbox)).isChecked());
        ((CheckBox) editTypes.getChildAt(0).findViewById(R.id.checkbox)).setChecked(true);
        // Checking General (row 0) and saving adds a second additive discount at index 1 with the
        // same minimum of 3.
        shadowOf(edit).clickMenuItem(R.id.action_create_coupon);
        server.await("the edited coupon", stored(JAZZ + "/coupons/1/additiveDiscounts/1/ticketName", "General"));
        assertEquals(3, server.tree().get(JAZZ + "/coupons/1/additiveDiscounts/1/minTicketCount").getAsInt());
        afterSuccessToast(edit, "Coupon code updated successfully");
        // The card lists the ticket types in array order, separated by commas.
        server.await("the edited card", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return textsOf(rowWith(list, "GROUP3")).contains("Applicable On : Couple, General");
            }
        });

        // Deleting JAZZ10 from index 0 leaves GROUP3 as the first element of the array.
        delete(list, "JAZZ10");
        awaitRows(server, list, 1);
        assertNotNull(rowWith(list, "GROUP3"));
        assertEquals("GROUP3", server.tree().get(JAZZ + "/coupons/0/code").getAsString());
    }

    /**
     * On the drawer's page: a "Rs. X Off Overall" coupon is created and shows after the form
     * returns to the list; then its edit form saves a new use count and message.
     */
    @Test
    public void organizerCouponCreatedThenEdited() throws Exception {
        // The controller is kept so the returned Intent can later be delivered to this same list
        // activity.
        ActivityController<OrganizerCouponCodeActivity> controller = Robolectric.buildActivity(
                OrganizerCouponCodeActivity.class, organizerCouponsIntent()).setup();
        RecyclerView list = (RecyclerView) controller.get().findViewById(R.id.stats_list);
        awaitRows(server, list, 1);
        controller.get().findViewById(R.id.create_payment_link).performClick();
        SelectCouponCodeActivity templates = Robolectric.buildActivity(SelectCouponCodeActivity.class,
                started(controller.get())).setup().get();
        RecyclerView types = (RecyclerView) templates.findViewById(R.id.stats_list);
        // The organizer page leaves the buy X get Y free type out of the picker.
        assertEquals(CouponCodeTypes.values().length - 1, types.getAdapter().getItemCount());
        assertNull(rowWith(types, CouponCodeTypes.BUY_X_TICKETS_GET_Y_TICKETS_FREE.couponCodeName));
        rowWith(types, "Rs. X Off Overall").findViewById(R.id.coupon_code_parent).performClick();

        NewCreateCouponCodeActivity form = Robolectric.buildActivity(NewCreateCouponCodeActivity.class,
                started(templates)).setup().get();
        fill(form, "FLAT150", "150", null);
        shadowOf(form).clickMenuItem(R.id.action_create_coupon);
        // stored compares getAsString, so the flat amount is checked in the form it is saved as,
        // 150.0, not 150 as typed.
        server.await("the new coupon", stored(ORGANIZER_COUPONS + "/FLAT150/discountFlatPerTransaction", "150.0"));
        Intent back = afterSuccessToast(form, "Coupon code created successfully");
        // Pause, newIntent and resume replay how Android hands the returned Intent to the running
        // list activity, before the list is awaited at two rows.
        controller.pause();
        controller.newIntent(back);
        controller.resume();
        awaitRows(server, list, 2);

        rowWith(list, "WELCOME20").findViewById(R.id.edit_coupon).performClick();
        NewCreateCouponCodeActivity edit = Robolectric.buildActivity(NewCreateCouponCodeActivity.class,
                started(controller.get())).setup().get();
        // When editing, the coupon details layout is hidden, while the use count and message
        // fields stay editable.
        assertEquals(View.GONE, edit.findViewById(R.id.coupon_details_layout).getVisibility());
        TextInputText uses = new TextInputText(edit, R.id.num_of_times);
        // The seed gives WELCOME20 50 uses, and saving 10 writes numRemaining.
        assertEquals("50", uses.get());
        uses.set("10");
        new TextInputText(edit, R.id.custome_message).set("Ten more at 20% off");
        shadowOf(edit).clickMenuItem(R.id.action_create_coupon);
        server.await("the edited coupon", stored(ORGANIZER_COUPONS + "/WELCOME20/numRemaining", "10"));
        assertEquals("Ten more at 20% off", server.tree().get(ORGANIZER_COUPONS + "/WELCOME20/message").getAsString());
        // The percentage the edit did not touch stays at 20.
        assertEquals(20.0, server.tree().get(ORGANIZER_COUPONS + "/WELCOME20/discountPercentage").getAsDouble(), 0);
        afterSuccessToast(edit, "Coupon code updated successfully");
    }

    /**
     * Every template shows its X field, and Y only where it has one; the form refuses a missing
     * code, X or Y. A code the organizer already has is refused with the server's message, and a
     * new code typed on the same form is then saved.
     */
    @Test
    public void couponFormChecksEachTypesFieldsAndRefusesADuplicate() throws Exception {
        // Each type is opened straight from an Intent that names it, skipping the list and the
        // template picker.
        for (CouponCodeTypes type : CouponCodeTypes.values()) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewCreateCouponCodeActivity.class);
            intent.putExtra("coupon_type", type.couponCodeName);
            intent.putExtra("coupon_page_type", OrganizerCouponCodeActivity.COUPON_PAGE_TYPE_ORGANIZER);
            NewCreateCouponCodeActivity form = Robolectric.buildActivity(NewCreateCouponCodeActivity.class, intent).setup().get();
            boolean hasY = form.findViewById(R.id.line2_layout).getVisibility() == View.VISIBLE;
            // Only types with ordinal 3 or more show a Y field, and the type name labels a failing
            // assertion.
            assertEquals(type.name(), type.ordinal() >= 3, hasY);

            // The checks run in the order code, X, Y: each submit fills one more field and expects
            // the refusal for the next one.
            submit(form, "", "", "");
            assertEquals("Please enter a coupon code", ShadowToast.getTextOfLatestToast());
            submit(form, "SAVE", "", "");
            assertEquals("Please enter a value for X.", ShadowToast.getTextOfLatestToast());
            if (hasY) {
                submit(form, "SAVE", "2", "");
                assertEquals("Please enter a value for Y.", ShadowToast.getTextOfLatestToast());
            }
            // No refusal starts another screen.
            assertEquals(null, started(form));
        }

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewCreateCouponCodeActivity.class);
        intent.putExtra("coupon_type", CouponCodeTypes.X_PERCENT_OFF.couponCodeName);
        intent.putExtra("coupon_page_type", OrganizerCouponCodeActivity.COUPON_PAGE_TYPE_ORGANIZER);
        NewCreateCouponCodeActivity form = Robolectric.buildActivity(NewCreateCouponCodeActivity.class, intent).setup().get();
        // The lower-case code clashes with the seeded WELCOME20, so codes are matched in upper
        // case.
        submit(form, "welcome20", "50", null);
        server.await("the refusal", toast("Coupon code WELCOME20 already exists"));
        // The refusal keeps the form open and leaves the existing coupon's 20 percent unchanged.
        assertFalse(form.isFinishing());
        assertEquals(20, server.tree().get(ORGANIZER_COUPONS + "/WELCOME20/discountPercentage").getAsInt());

        // Retried on the same form, the coupon is saved with the code and X typed after the refusal.
        submit(form, "half30", "30", null);
        server.await("the new coupon", stored(ORGANIZER_COUPONS + "/HALF30/code", "HALF30"));
        assertEquals(30.0, server.tree().get(ORGANIZER_COUPONS + "/HALF30/discountPercentage").getAsDouble(), 0);
        afterSuccessToast(form, "Coupon code created successfully");
    }

    /** Payment links newest first under the header; turning one off, and a refused switch. */
    @Test
    public void paymentLinksListAndSwitch() throws Exception {
        // The three rows are the header at 0 and the two seeded links, with the newest at 1.
        RequestPaymentsActivity payments = Robolectric.buildActivity(RequestPaymentsActivity.class).setup().get();
        RecyclerView list = (RecyclerView) payments.findViewById(R.id.stats_list);
        awaitRows(server, list, 3);
        assertTrue(textsOf(row(list, 1)).contains("Workshop deposit"));
        assertTrue(textsOf(row(list, 2)).contains("https://tix.example/p/PL4001"));
        // Row 2 is the older link, PL4001, and its switch starts on.
        final Switch stall = (Switch) row(list, 2).findViewById(R.id.request_payment_switch);
        assertTrue(stall.isChecked());

        stall.performClick();
        // The stored flag and the switch are awaited separately, and stored compares the flag as
        // the string false.
        server.await("the link off", stored(LINKS + "/PL4001/isEnabled", "false"));
        server.await("the switch off", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !stall.isChecked();
            }
        });

        final Switch workshop = (Switch) row(list, 1).findViewById(R.id.request_payment_switch);
        // With PL4002 deleted on the server, its toggle fails: the switch flips at once on the
        // click, then goes back after the refusal toast.
        server.tree().delete(LINKS + "/PL4002");
        workshop.performClick();
        assertTrue(workshop.isChecked());
        server.await("the refusal", toast("Something went wrong. Try again"));
        assertFalse(workshop.isChecked());
    }

    /** A link's card shows its amount as charged: 499.75 with its paise, 2500 as a whole amount. */
    @Test
    public void paymentLinkCardShowsTheAmountCharged() throws Exception {
        // Only PL4002's amount is changed to a fraction; PL4001 keeps its whole 2500.
        server.tree().set(LINKS + "/PL4002/amount", json("499.75"));
        RequestPaymentsActivity payments = Robolectric.buildActivity(RequestPaymentsActivity.class).setup().get();
        RecyclerView list = (RecyclerView) payments.findViewById(R.id.stats_list);
        awaitRows(server, list, 3);
        // The card texts serve as the failure message, so a mismatch shows what was rendered.
        assertTrue(textsOf(row(list, 1)).toString(), textsOf(row(list, 1)).contains("Amount: ₹499.75"));
        assertTrue(textsOf(row(list, 2)).toString(), textsOf(row(list, 2)).contains("Amount: ₹2500"));
    }

    /**
     * An empty title or amount, or a short title, is refused; a new link is made and its
     * screen copies, shares and shows it as a QR code; the list then has it.
     */
    @Test
    public void createPaymentLinkThenCopyShareAndQr() throws Exception {
        // The controller keeps the list for receiveResult at the end, since create starts its form
        // for a result.
        ActivityController<RequestPaymentsActivity> controller = Robolectric.buildActivity(RequestPaymentsActivity.class).setup();
        RequestPaymentsActivity payments = controller.get();
        RecyclerView list = (RecyclerView) payments.findViewById(R.id.stats_list);
        awaitRows(server, list, 3);
        payments.findViewById(R.id.create_payment_link).performClick();
        Intent create = shadowOf(payments).getNextStartedActivityForResult().intent;
        CreatePaymentLinkActivity form = Robolectric.buildActivity(CreatePaymentLinkActivity.class, create).setup().get();
        TextInputText purpose = new TextInputText(form, R.id.purpose);
        TextInputText amount = new TextInputText(form, R.id.amount);

        // Validation runs empty purpose, then a purpose under 5 characters ('Fee ' is 4 with its
        // space), then a blank amount, where a single space counts as no amount.
        form.findViewById(R.id.next_btn).performClick();
        assertEquals("Please enter a purpose", ShadowToast.getTextOfLatestToast());
        purpose.set("Fee ");
        amount.set("300");
        form.findViewById(R.id.next_btn).performClick();
        assertEquals("Purpose should be atleast 5 characters long.", ShadowToast.getTextOfLatestToast());
        purpose.set("Hall rental advance");
        amount.set(" ");
        form.findViewById(R.id.next_btn).performClick();
        assertEquals("Please enter an amount", ShadowToast.getTextOfLatestToast());
        // No refusal reached the server, which still has its 2 seeded links.
        assertEquals(2, server.tree().getObject(LINKS).size());

        amount.set("1500");
        form.findViewById(R.id.next_btn).performClick();
        // The form finishes with RESULT_OK and also starts the share screen for the new link.
        server.await("the created link", finished(form));
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        Intent created = started(form);
        CreatedPaymentLinkActivity share = Robolectric.buildActivity(CreatedPaymentLinkActivity.class, created).setup().get();
        assertEquals("Hall rental advance", ((TextView) share.findViewById(R.id.purpose)).getText().toString());
        assertEquals("Amount: ₹1500", ((TextView) share.findViewById(R.id.amount)).getText().toString());
        String link = ((TextView) share.findViewById(R.id.payment_link)).getText().toString();
        // The link id follows lid=, whose 4 characters are skipped: for a link ending in lid=X1,
        // lid is X1.
        String lid = link.substring(link.indexOf("lid=") + 4);
        assertEquals(1500.0, server.tree().get(LINKS + "/" + lid + "/amount").getAsDouble(), 0);

        share.findViewById(R.id.copy_event_link).performClick();
        // Copying puts the link text in the clip's first item.
        ClipboardManager clipboard = (ClipboardManager) share.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(link, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        share.findViewById(R.id.share_whatsapp).performClick();
        // With no app installed under the target package, sharing is refused with a toast; after a
        // package of that name is installed, the share Intent names it.
        assertEquals("WhatsApp app is not available", ShadowToast.getTextOfLatestToast());
        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        shadowOf(share.getPackageManager()).installPackage(whatsApp);
        share.findViewById(R.id.share_whatsapp).performClick();
        Intent sent = started(share);
        assertEquals("com.whatsapp", sent.getPackage());
        assertEquals(link, sent.getStringExtra(Intent.EXTRA_TEXT));
        // The QR button opens a view Intent whose chl query parameter holds the link.
        share.findViewById(R.id.view_qr).performClick();
        Intent qr = started(share);
        assertEquals(Intent.ACTION_VIEW, qr.getAction());
        assertEquals(link, qr.getData().getQueryParameter("chl"));

        // Handing RESULT_OK back to the list makes it reload: the header plus three links, with
        // the new one as the newest at row 1.
        shadowOf(payments).receiveResult(create, Activity.RESULT_OK, null);
        awaitRows(server, list, 4);
        assertTrue(textsOf(row(list, 1)).contains("Hall rental advance"));
    }

    /** Editing a link from its card changes purpose and amount in place. */
    @Test
    public void editPaymentLinkUpdatesIt() throws Exception {
        RequestPaymentsActivity payments = Robolectric.buildActivity(RequestPaymentsActivity.class).setup().get();
        RecyclerView list = (RecyclerView) payments.findViewById(R.id.stats_list);
        awaitRows(server, list, 3);
        // Row 2 is PL4001, and its edit button opens the same form for a result.
        row(list, 2).findViewById(R.id.edit_payment_link).performClick();
        Intent edit = shadowOf(payments).getNextStartedActivityForResult().intent;
        CreatePaymentLinkActivity form = Robolectric.buildActivity(CreatePaymentLinkActivity.class, edit).setup().get();
        // In edit mode the button reads UPDATE and the amount is prefilled with 2500.
        assertEquals("UPDATE", ((TextView) form.findViewById(R.id.next_btn)).getText().toString());
        assertEquals("2500", new TextInputText(form, R.id.amount).get());
        new TextInputText(form, R.id.amount).set("2750");
        form.findViewById(R.id.next_btn).performClick();
        server.await("the update", finished(form));
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        assertEquals(2750.0, server.tree().get(LINKS + "/PL4001/amount").getAsDouble(), 0);
        // The update changes PL4001 in place, so the link count stays at 2.
        assertEquals(2, server.tree().getObject(LINKS).size());
    }

    // ---- helpers ----

    private static Intent organizerCouponsIntent() {
        // The organizer page type with no event_id selects the account-wide coupons.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrganizerCouponCodeActivity.class);
        intent.putExtra("coupon_page_type", OrganizerCouponCodeActivity.COUPON_PAGE_TYPE_ORGANIZER);
        return intent;
    }

    /** Taps the coupon's delete icon and confirms. */
    private void delete(RecyclerView list, String code) {
        // The confirmation is the latest dialog, and idling the main looper runs what its positive
        // button posted before the caller waits on rows.
        rowWith(list, code).findViewById(R.id.delete_coupon).performClick();
        AlertDialog confirm = (AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Fills the coupon form's code, X and (when not null) Y. */
    private static void fill(NewCreateCouponCodeActivity form, String code, String x, String y) {
        // The code field sits inside a TextInputLayout, while X and Y are plain EditTexts.
        new TextInputText(form, R.id.coupon_code).set(code);
        ((EditText) form.findViewById(R.id.line_1_edittext)).setText(x);
        if (y != null) {
            ((EditText) form.findViewById(R.id.line_2_edittext)).setText(y);
        }
    }

    /**
     * Fills the form, then presses the create menu item without awaiting anything, so callers
     * check the toast or the tree afterwards.
     */
    private static void submit(NewCreateCouponCodeActivity form, String code, String x, String y) {
        fill(form, code, x, y);
        shadowOf(form).clickMenuItem(R.id.action_create_coupon);
    }

    /** After the success toast, the form waits two seconds, then returns to the list and closes. */
    private Intent afterSuccessToast(Activity form, String toast) throws Exception {
        // The toast is awaited first; the two seconds then run on the main looper's clock without
        // real waiting.
        server.await(toast, toast(toast));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(form.isFinishing());
        Intent back = started(form);
        // The Intent back to the list must carry FLAG_ACTIVITY_CLEAR_TOP, checked by masking the
        // flags.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        return back;
    }

    /** The EditText inside a TextInputLayout. */
    private static class TextInputText {
        /**
         * Holds the EditText returned by the layout, on which get and set work directly.
         */
        final EditText text;

        TextInputText(Activity activity, int layoutId) {
            // The cast throws ClassCastException if the id is not a TextInputLayout.
            text = ((android.support.design.widget.TextInputLayout) activity.findViewById(layoutId)).getEditText();
        }

        String get() {
            return text.getText().toString();
        }

        void set(String value) {
            text.setText(value);
        }
    }

    /**
     * A missing path counts as false until it is written, and values compare as strings, so
     * numbers and booleans match their text, such as 10, 150.0 or false.
     */
    private Callable<Boolean> stored(final String path, final String value) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                JsonElement node = server.tree().get(path);
                return node != null && node.getAsString().equals(value);
            }
        };
    }

    /**
     * Only the latest toast counts, so an earlier toast with this text stops matching once another
     * one shows.
     */
    private static Callable<Boolean> toast(final String text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        };
    }
}
