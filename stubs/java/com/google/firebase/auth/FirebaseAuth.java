/*
 * Plain stand-in for Firebase Auth. Firebase Auth is a sign-in service that is not served as a
 * support-library build, so the real library is not used. signInWithCustomToken asks the stub
 * server (POST <pulse.server>/__auth/signInWithCustomToken), which accepts
 * only custom tokens that it issued. The signed-in user is kept in the application's preferences,
 * so it outlives a restart as with the real library.
 */
package com.google.firebase.auth;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.FirebaseApp;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Signs the app in to Firebase and tells listeners when the signed-in user changes.
 */
public class FirebaseAuth {

    private static final String TAG = "FirebaseAuth stand-in";
    private static final String PREFS = "firebase_auth_stand_in";
    private static final String KEY_UID = "uid";

    private static FirebaseAuth instance;

    private final FirebaseApp app;
    private final SharedPreferences preferences;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<AuthStateListener> listeners = new CopyOnWriteArrayList<AuthStateListener>();
    private FirebaseUser currentUser;

    /**
     * Told on the main thread when the listener is added and whenever the user signs in or out.
     */
    public interface AuthStateListener {
        void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth);
    }

    private FirebaseAuth(FirebaseApp app) {
        this.app = app;
        preferences = app.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String uid = preferences.getString(KEY_UID, null);
        currentUser = uid != null ? new FirebaseUser(uid) : null;
    }

    /**
     * Returns the instance of the default FirebaseApp.
     */
    public static synchronized FirebaseAuth getInstance() {
        FirebaseApp app = FirebaseApp.getInstance();
        if (instance == null || instance.app != app) {
            instance = new FirebaseAuth(app);
        }
        return instance;
    }

    /**
     * Returns the signed-in user, or null.
     */
    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /**
     * Signs in with a custom token; the task succeeds when the stub server issued that token and
     * fails otherwise. The user is set, and the listeners told, before the task completes.
     */
    public Task<AuthResult> signInWithCustomToken(final String token) {
        final TaskCompletionSource<AuthResult> source = new TaskCompletionSource<AuthResult>();
        new Thread(new Runnable() {
            @Override
            public void run() {
                String uid = null;
                Exception error = null;
                try {
                    uid = askServer(token);
                } catch (Exception e) {
                    error = e;
                }
                final String signedInUid = uid;
                final Exception failure = error;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (failure != null) {
                            Log.i(TAG, "Custom token refused: " + failure.getMessage());
                            source.setException(failure);
                            return;
                        }
                        final FirebaseUser user = new FirebaseUser(signedInUid);
                        setCurrentUser(user);
                        source.setResult(new AuthResult() {
                            @Override
                            public FirebaseUser getUser() {
                                return user;
                            }
                        });
                    }
                });
            }
        }, "FirebaseAuth sign-in").start();
        return source.getTask();
    }

    /**
     * Signs the user out and tells the listeners.
     */
    public void signOut() {
        setCurrentUser(null);
    }

    /**
     * Adds a listener; it is told the current state right away, on the main thread.
     */
    public void addAuthStateListener(@NonNull final AuthStateListener listener) {
        listeners.add(listener);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listeners.contains(listener)) {
                    listener.onAuthStateChanged(FirebaseAuth.this);
                }
            }
        });
    }

    /**
     * Removes a listener.
     */
    public void removeAuthStateListener(@NonNull AuthStateListener listener) {
        listeners.remove(listener);
    }

    private void setCurrentUser(FirebaseUser user) {
        currentUser = user;
        if (user != null) {
            preferences.edit().putString(KEY_UID, user.getUid()).apply();
        } else {
            preferences.edit().remove(KEY_UID).apply();
        }
        for (final AuthStateListener listener : listeners) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (listeners.contains(listener)) {
                        listener.onAuthStateChanged(FirebaseAuth.this);
                    }
                }
            });
        }
    }

    /**
     * Posts the custom token to the stub server and returns the uid it answers with.
     */
    private static String askServer(String token) throws IOException, JSONException {
        String base = System.getProperty("pulse.server", "http://127.0.0.1:8089");
        HttpURLConnection connection = (HttpURLConnection) new URL(base + "/__auth/signInWithCustomToken").openConnection();
        try {
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = connection.getOutputStream();
            out.write(new JSONObject().put("token", token).toString().getBytes("UTF-8"));
            out.close();
            int code = connection.getResponseCode();
            if (code != 200) {
                throw new IOException("The custom token was refused (HTTP " + code + ")");
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                body.write(buffer, 0, n);
            }
            in.close();
            return new JSONObject(body.toString("UTF-8")).getString("uid");
        } finally {
            connection.disconnect();
        }
    }
}
