/*
 * Exercises the profile, mobile-number and contact-us screens as the seed organizer, with the
 * sign-in state set up before each test. Robolectric records started screens without launching
 * them, so each next screen is built from the intent the previous one started. Asynchronous
 * results are awaited through server.await: toasts by the latest toast text, next screens through
 * the activity's shadow. Server writes are checked by reading the rule's tree, and the code the
 * server last sent is read from its __otp node, so a test can enter a right or a wrong code.
 */
package com.melrazo.pulse.screens;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.auth0.core.UserProfile;
import com.melrazo.pulse.R;
import com.melrazo.pulse.StubServerRule;
import com.melrazo.pulse.user.Preferences;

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
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The profile screen, adding and verifying a mobile number, and contact us, as
 * the seed organizer (Asha Rao, mobile 9876543210) signed in as SplashActivity leaves the app.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * Path of the seed organizer's node in the server tree.
     */
    private static final String ORGANIZER = "organizers/" + StubServerRule.ACCOUNT_ID;

    @Rule
    public StubServerRule server = new StubServerRule();

    private Context app;

    @Before
    public void signedIn() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WAKE_LOCK);
        StubServerRule.signIn();
        // Stores the profile on the device as a finished sign-in would.
        Preferences.getInstance(app).saveUserProfile(new UserProfile(StubServerRule.EMAIL, "Asha Rao", "Asha", null));
    }

    /** The profile shows the organizer's details; an edited name is saved. */
    @Test
    public void profileShowsDetailsAndSavesName() throws Exception {
        UserProfileActivity profile = profile();
        assertEquals("Asha Rao", field(profile, R.id.name).getText().toString());
        assertEquals(StubServerRule.EMAIL, field(profile, R.id.email).getText().toString());
        assertEquals("9876543210", field(profile, R.id.phone_no).getText().toString());
        assertEquals("State : Maharashtra", ((TextView) profile.findViewById(R.id.state)).getText().toString());
        // The verify control stays hidden while no new number awaits its code.
        assertEquals(View.GONE, profile.findViewById(R.id.verify_otp).getVisibility());

        // Edit must come first: menu() asserts the item is visible, and Save appears only in edit
        // mode.
        menu(profile, profile.editItem);
        field(profile, R.id.name).setText("Asha R. Rao");
        menu(profile, profile.acceptItem);
        awaitToast("Name updated successfully");
        assertEquals("Asha R. Rao", server.tree().get(ORGANIZER + "/name").getAsString());
        assertEquals("Asha R. Rao", Preferences.getInstance(app).getUserName());
        // Saving only the name leaves no pending number on the server.
        assertNull(server.tree().get(ORGANIZER + "/unverifiedMobile"));
    }

    /** A new mobile number on the profile waits for its code; a short name is refused. */
    @Test
    public void profileMobileChangeOpensVerificationAndShortNameIsRefused() throws Exception {
        UserProfileActivity profile = profile();
        menu(profile, profile.editItem);
        field(profile, R.id.name).setText("As");
        menu(profile, profile.acceptItem);
        // The two-letter name is refused on the spot, so the toast is read without waiting.
        assertEquals("Name should have at least 3 characters", ShadowToast.getTextOfLatestToast());

        field(profile, R.id.name).setText("Asha Rao");
        field(profile, R.id.phone_no).setText("9000000003");
        menu(profile, profile.acceptItem);
        // A changed number goes to unverifiedMobile and opens OTPVerifyScreen, while the verified
        // mobile stays as it was.
        Intent verify = awaitStarted(profile);
        assertEquals(OTPVerifyScreen.class.getName(), verify.getComponent().getClassName());
        assertEquals("9000000003", verify.getStringExtra("mobile_num"));
        assertEquals("9000000003", server.tree().get(ORGANIZER + "/unverifiedMobile").getAsString());
        assertEquals("9876543210", server.tree().get(ORGANIZER + "/mobile").getAsString());
    }

    /** A new name saved together with a new mobile number is kept on the device too. */
    @Test
    public void profileNameSavedWithANewMobile() throws Exception {
        UserProfileActivity profile = profile();
        menu(profile, profile.editItem);
        field(profile, R.id.name).setText("Asha R. Rao");
        field(profile, R.id.phone_no).setText("9000000003");
        menu(profile, profile.acceptItem);
        assertEquals(OTPVerifyScreen.class.getName(), awaitStarted(profile).getComponent().getClassName());
        assertEquals("Asha R. Rao", server.tree().get(ORGANIZER + "/name").getAsString());
        assertEquals("Asha R. Rao", Preferences.getInstance(app).getUserName());
    }

    /**
     * A number added on RequestPhoneNumberActivity (10 digits) is verified on
     * OTPVerifyScreen, which can go back to change it; a wrong code is refused, a resent one works.
     */
    @Test
    public void addedNumberIsVerifiedWithItsCode() throws Exception {
        // Starts with no mobile recorded on the device.
        Preferences.getInstance(app).recordUserMobile(null);
        RequestPhoneNumberActivity request = Robolectric.buildActivity(RequestPhoneNumberActivity.class,
                new Intent(app, RequestPhoneNumberActivity.class)).setup().get();
        ((EditText) request.findViewById(R.id.phonenum_et)).setText("90000");
        request.findViewById(R.id.add_phone_num_btn).performClick();
        // Five digits fail the ten-digit check at once, so the toast is read without waiting.
        assertEquals("Please enter a valid 10 digit mobile number.", ShadowToast.getTextOfLatestToast());
        ((EditText) request.findViewById(R.id.phonenum_et)).setText("9000000004");
        request.findViewById(R.id.add_phone_num_btn).performClick();
        Intent verifyIntent = awaitStarted(request);
        assertEquals("9000000004", Preferences.getInstance(app).getUserUnverifiedMobile());

        OTPVerifyScreen verify = Robolectric.buildActivity(OTPVerifyScreen.class, verifyIntent).setup().get();
        assertEquals("OTP sent to 9000000004", ((TextView) verify.findViewById(R.id.otp_to_mobile_text)).getText().toString());
        verify.findViewById(R.id.change_mobile_btn).performClick();
        // Change mobile hands the number back in "mobile_num" so it can be edited.
        assertEquals("9000000004", shadowOf(verify).getNextStartedActivity().getStringExtra("mobile_num"));
        String first = code();
        // A code is picked that differs from the one sent: "654321" if the sent code is "123456",
        // else "123456".
        enterCode(verify, first.equals("123456") ? "654321" : "123456");
        awaitToast("Incorrect OTP. Please try again");
        // A wrong code leaves the number pending.
        assertEquals("9000000004", Preferences.getInstance(app).getUserUnverifiedMobile());

        // Resending makes the server send a fresh code, so code() is read again below.
        verify.findViewById(R.id.resend_btn).performClick();
        awaitToast("OTP sent successfully.");
        enterCode(verify, code());
        awaitToast("Mobile number verified successfully.");
        assertEquals("9000000004", Preferences.getInstance(app).getUserMobile());
        assertNull(Preferences.getInstance(app).getUserUnverifiedMobile());
        assertEquals("9000000004", server.tree().get(ORGANIZER + "/mobile").getAsString());
        assertNull(server.tree().get(ORGANIZER + "/unverifiedMobile"));
        // The screen finishes only through delayed main-looper work; advancing the clock by two
        // seconds runs it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(verify.isFinishing());
    }

    /** Contact us refuses an empty message and opens nothing. */
    @Test
    public void emptyFeedbackIsRefused() {
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class,
                new Intent(app, FeedbackActivity.class)).setup().get();
        ((EditText) feedback.findViewById(R.id.feedback_text)).setText("   ");
        feedback.findViewById(R.id.send_feedback).performClick();
        assertEquals(feedback.getString(R.string.feedback_empty), ShadowToast.getTextOfLatestToast());
        // Nothing was started, as the blank message was refused.
        assertNull(shadowOf(feedback).getNextStartedActivity());
    }

    /**
     * The profile screen as the drawer opens it, once its details have loaded; they arrive before
     * its menu is built, and the menu then shows Edit, not Save.
     */
    private UserProfileActivity profile() throws Exception {
        // The controller stops short of visible() so the details can load first; visible() then
        // builds the menu, and idle() runs what that posted.
        ActivityController<UserProfileActivity> screen = Robolectric.buildActivity(UserProfileActivity.class,
                new Intent(app, UserProfileActivity.class)).create().start().postCreate(null).resume();
        final UserProfileActivity profile = screen.get();
        server.await("the profile", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The parent view becomes VISIBLE once the details have loaded.
                return profile.findViewById(R.id.profile_parent).getVisibility() == View.VISIBLE;
            }
        });
        screen.visible();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(field(profile, R.id.name).isEnabled());
        assertTrue(profile.editItem.isVisible());
        assertFalse(profile.acceptItem.isVisible());
        return profile;
    }

    private static EditText field(UserProfileActivity profile, int id) {
        // Each profile field is a TextInputLayout, and its EditText is the text to read or set.
        return ((TextInputLayout) profile.findViewById(id)).getEditText();
    }

    private static void menu(UserProfileActivity profile, MenuItem item) {
        assertTrue(item.isVisible());
        // Calls the handler directly, as a tap on the menu item would.
        profile.onOptionsItemSelected(item);
    }

    private void enterCode(OTPVerifyScreen verify, String code) {
        ((EditText) verify.findViewById(R.id.otp_et)).setText(code);
        verify.findViewById(R.id.verify_btn).performClick();
    }

    /** The code that the server last sent by SMS. */
    private String code() {
        return server.tree().get("__otp/" + StubServerRule.ACCOUNT_ID + "/code").getAsString();
    }

    private void awaitToast(final String text) throws Exception {
        server.await(text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Only the latest toast counts; an earlier toast with the same text ends the wait
                // at once.
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    private Intent awaitStarted(final android.app.Activity activity) throws Exception {
        final Intent[] started = new Intent[1];
        server.await("the next screen", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // getNextStartedActivity hands each intent out once, so it is kept here to return.
                started[0] = shadowOf(activity).getNextStartedActivity();
                return started[0] != null;
            }
        });
        return started[0];
    }
}
