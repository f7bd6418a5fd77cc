/*
 * Submits FetchUserProfileRequest with an id token made for the seed organizer and waits until
 * either its success or its error listener fires. It then checks that no error came, that the
 * profile was delivered on the main looper's thread, that its fields match the seed, and that the
 * request also stored the name and commission in Preferences.
 */
package com.melrazo.pulse.network;

import android.os.Looper;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.auth0.api.authentication.AuthenticationAPIClient;
import com.melrazo.pulse.StubServerRule;
import com.melrazo.pulse.user.Preferences;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class FetchUserProfileRequestTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void fetchesTheSignedInOrganizersProfileOnTheMainThread() throws Exception {
        // Slot 0 holds the profile, slot 1 the thread that delivered it, slot 2 any error.
        final Object[] result = new Object[3];
        FetchUserProfileRequest.submit(RuntimeEnvironment.getApplication(), AuthenticationAPIClient.newIdToken(StubServerRule.EMAIL),
                Request.Priority.IMMEDIATE, new Response.Listener<FetchUserProfileRequest.UserProfileObject>() {
                    @Override
                    public void onResponse(FetchUserProfileRequest.UserProfileObject profile, boolean fromCache) {
                        result[0] = profile;
                        result[1] = Thread.currentThread();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        result[2] = error;
                    }
                });
        // Ends on either outcome, so an error fails at assertNull instead of as a timeout.
        server.await("the profile", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return result[0] != null || result[2] != null;
            }
        });

        assertNull(result[2]);
        // Delivery on the main thread is also why the await, which runs the main looper, is what
        // lets the response arrive.
        assertSame(Looper.getMainLooper().getThread(), result[1]);
        FetchUserProfileRequest.UserProfileObject profile = (FetchUserProfileRequest.UserProfileObject) result[0];
        assertEquals("Asha Rao", profile.getName());
        assertEquals(StubServerRule.EMAIL, profile.getEmail());
        assertEquals("9876543210", profile.getPhoneNo());
        assertEquals("Maharashtra", profile.getState());
        // A delta of 0 makes the float comparison exact.
        assertEquals(5f, profile.getCommission(), 0f);
        assertFalse(profile.isBlacklisted());
        // The same request must have written the profile into Preferences as a side effect.
        Preferences preferences = Preferences.getInstance(RuntimeEnvironment.getApplication());
        assertEquals("Asha Rao", preferences.getUserName());
        assertEquals(5f, preferences.getPrefOrganizerCommission(), 0f);
    }
}
