/*
 * Plain stand-in for Firebase's FirebaseApp. Firebase is not served as a support-library build and
 * its servers can't be reached here, so the real library is not used. The default app stands for
 * the application; the Firebase stand-ins and replacements talk to the stub server instead.
 */
package com.google.firebase;

import android.content.Context;

import java.util.Collections;
import java.util.List;

/**
 * The default Firebase app of the running application.
 */
public class FirebaseApp {

    private static FirebaseApp defaultApp;

    private final Context applicationContext;

    private FirebaseApp(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    /**
     * Returns the apps of this application: the default app, set up for the application of the
     * given context if it was not yet.
     */
    public static synchronized List<FirebaseApp> getApps(Context context) {
        Context application = context.getApplicationContext();
        if (defaultApp == null || defaultApp.applicationContext != application) {
            defaultApp = new FirebaseApp(application);
        }
        return Collections.singletonList(defaultApp);
    }

    /**
     * Returns the default app; it throws IllegalStateException until getApps has set it up.
     */
    public static synchronized FirebaseApp getInstance() {
        if (defaultApp == null) {
            throw new IllegalStateException("Default FirebaseApp is not initialized in this process");
        }
        return defaultApp;
    }

    /**
     * Returns the application's context.
     */
    public Context getApplicationContext() {
        return applicationContext;
    }
}
