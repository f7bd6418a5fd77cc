package com.melrazo.pulse;

import android.os.Looper;

import com.auth0.api.authentication.AuthenticationAPIClient;
import com.auth0.core.Token;
import com.melrazo.pulse.data.AllEvents;
import com.melrazo.pulse.user.Preferences;

import org.robolectric.RuntimeEnvironment;

import org.junit.rules.ExternalResource;

import java.io.File;
import java.util.concurrent.Callable;

import stubserver.StubServer;
import stubserver.Tree;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the stub server in-process for one test: a free port, a fresh copy of
 * stubs/server/seed.json, and the pulse.server setting pointing the app at it. The app's
 * singletons (Preferences, AllEvents) outlive a test, so each test starts and ends with them empty.
 */
public class StubServerRule extends ExternalResource {

    /** The seed organizer's account id and e-mail. */
    public static final String ACCOUNT_ID = "5066549580791808";
    public static final String EMAIL = "organizer@example.com";

    private StubServer server;
    private String previousServer;

    @Override
    protected void before() throws Throwable {
        forgetApp();
        server = new StubServer(StubServer.readSeed(new File("stubs/server/seed.json")));
        int port = server.start(0);
        previousServer = System.getProperty("pulse.server");
        System.setProperty("pulse.server", "http://127.0.0.1:" + port);
    }

    @Override
    protected void after() {
        forgetApp();
        server.stop();
        if (previousServer == null) {
            System.clearProperty("pulse.server");
        } else {
            System.setProperty("pulse.server", previousServer);
        }
    }

    private static void forgetApp() {
        Preferences.getInstance(RuntimeEnvironment.getApplication()).clear();
        AllEvents.getInstance().removeInstance();
    }

    /** The server's tree, to read or change in a test. */
    public Tree tree() {
        return server.tree();
    }

    /**
     * Leaves the app signed in as the seed organizer, as SplashActivity does after sign-in: the
     * refresh token stored by the application and the account id recorded in Preferences.
     */
    public static void signIn() {
        OrganizerApplication app = (OrganizerApplication) RuntimeEnvironment.getApplication();
        app.storeToken(new Token(AuthenticationAPIClient.newIdToken(EMAIL), "Bearer",
                AuthenticationAPIClient.newRefreshToken(EMAIL)));
        Preferences.getInstance(app).recordUserAccountId(ACCOUNT_ID);
    }

    /** Runs the main looper until the condition holds; fails after 10 s. */
    public void await(String what, Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                fail("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }
}
