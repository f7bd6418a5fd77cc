/*
 * Sets up process-wide services at start: an Auth0 Lock with Facebook and Google identity
 * providers, Firebase offline persistence when a Firebase app exists, a private preferences file
 * for credentials, and Crashlytics on a background task. The static getInstance hands the running
 * instance to the rest of the app. Being logged in means a refresh token is stored in that
 * preferences file. getToken serves an in-memory id token while it is unexpired and otherwise
 * trades the stored refresh token for a new one, caching it and its expiry before passing it on.
 * storeToken must run after login so that isLoggedIn and getToken can find a token.
 */
package com.melrazo.pulse;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.support.multidex.MultiDex;
import android.util.Log;

import com.auth0.api.ParameterBuilder;
import com.auth0.api.callback.RefreshIdTokenCallback;
import com.auth0.core.Strategies;
import com.auth0.core.Token;
import com.auth0.facebook.FacebookIdentityProvider;
import com.auth0.googleplus.GooglePlusIdentityProvider;
import com.auth0.lock.Lock;
import com.auth0.lock.LockProvider;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.melrazo.pulse.receivers.UpdateReceiver;
import com.melrazo.pulse.user.Preferences;
import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

import io.fabric.sdk.android.Fabric;

import java.util.Map;

public class OrganizerApplication extends Application implements LockProvider {

  private static OrganizerApplication mInstance;
  private static final String AUTH_PREF_FILE_NAME = "eh_user_lock";
  private static final String PARAM_REFESH_TOKEN = "refreshToken";

  private Lock lock;
  private FirebaseAuth mAuth;
  private FirebaseAuth.AuthStateListener mAuthListener;
  private SharedPreferences mAuthPref;
  private String idToken;
  private long idTokenExpireAt;
  /**
   * Only stored and returned here; stays 0 until a caller sets it.
   */
  private long lastCouldNotRefreshToastTimestamp = 0;
  private String TAG = "Auth state changed";

  @Override
  protected void attachBaseContext(Context base) {
    super.attachBaseContext(base);
    // Runs in attachBaseContext so secondary dex files are loaded before onCreate executes code
    // that may live in them.
    MultiDex.install(this);
  }

  @Override public void onCreate() {
    super.onCreate();
    mInstance = this;

    // Built in onCreate, so getLock returns null before then; the same authentication parameters
    // are sent again on token refresh.
    lock = new Lock.Builder()
            .loadFromApplication(this)
            .withIdentityProvider(Strategies.Facebook, new FacebookIdentityProvider(this))
            .withIdentityProvider(Strategies.GooglePlus, new GooglePlusIdentityProvider(this))
            .authenticationParameters(getAuthParams())
            .closable(true)
            .loginAfterSignUp(true)
            .useEmail(false)
            .build();

    // Persistence must be enabled before any other use of the database instance, and it is skipped
    // when no FirebaseApp has been initialized.
    if (!FirebaseApp.getApps(this).isEmpty()) {
      FirebaseDatabase.getInstance().setPersistenceEnabled(true);
    }
    
    // Assigned here, so the token and login methods below rely on onCreate having run first.
    mAuthPref = getSharedPreferences(AUTH_PREF_FILE_NAME, Context.MODE_PRIVATE);
    new InitailizeSdks().execute();
  }

  public static synchronized OrganizerApplication getInstance() {
    return mInstance;
  }

  // method to set the connectivity listener
  public void setConnectivityListener(UpdateReceiver.ConnectivityReceiverListener listener) {
    // Writes a static field on UpdateReceiver, so there is one listener for the whole app and each
    // call replaces the previous one.
    UpdateReceiver.connectivityReceiverListener = listener;
  }

  public void setLastCouldNotRefreshToastTimestamp(long lastCouldNotRefreshToastTimestamp) {
    this.lastCouldNotRefreshToastTimestamp = lastCouldNotRefreshToastTimestamp;
  }

  public long getLastCouldNotRefreshToastTimestamp() {
    return lastCouldNotRefreshToastTimestamp;
  }

  @Override public Lock getLock() {
    return lock;
  }

  public void storeToken(Token token) {
    // Only the refresh token is persisted; the id token lives in memory and is rebuilt from it by
    // getToken.
    mAuthPref.edit().putString(PARAM_REFESH_TOKEN, token.getRefreshToken()).apply();
  }

  public void deleteToken() {
    // Nulling the cached id token is enough to force a refresh, because the cache check in
    // getToken needs a non-null token regardless of idTokenExpireAt.
    idToken = null;
    mAuthPref.edit().remove(PARAM_REFESH_TOKEN).apply();
  }

  public void clearAuthPref(){
    if(mAuthPref != null){
      // Uses a synchronous commit, unlike the apply calls elsewhere, and the null check covers
      // calls made before onCreate.
      mAuthPref.edit().clear().commit();
    }
  }

  public boolean isLoggedIn() {
    // Checks only that a refresh token is present, not that the server would still accept it.
    return mAuthPref.getString(PARAM_REFESH_TOKEN, null) != null;
  }

  public void getToken(final RefreshIdTokenCallback callback) {

    // Cache hit: the remaining milliseconds are converted to seconds, with no token type; e.g.
    // 90,500 ms left reports 90.
    if (idToken != null && idTokenExpireAt > System.currentTimeMillis()) {
      callback.onSuccess(idToken, null , (int) (idTokenExpireAt - System.currentTimeMillis())/1000);
      return;
    }

    String refreshToken = mAuthPref.getString(PARAM_REFESH_TOKEN, null);
    getLock().getAuthenticationAPIClient()
            .delegationWithRefreshToken(refreshToken)
            .addParameters(getAuthParams())
            .start(new RefreshIdTokenCallback() {
              @Override public void onSuccess(final String idToken, final String tokenType,
                      final int expiresIn) {
                Log.i("delegateToken " + tokenType, "Token refreshed");
                OrganizerApplication.this.idToken = idToken;
                // Multiplying by 1000L keeps the millisecond product in long arithmetic; e.g.
                // expiresIn 36000 sets the expiry 36,000,000 ms from now.
                OrganizerApplication.this.idTokenExpireAt =
                        System.currentTimeMillis() + (expiresIn * 1000L);
                callback.onSuccess(idToken, tokenType, expiresIn);
              }

              @Override public void onFailure(final Throwable error) {
                // A failed refresh leaves the cached token and expiry untouched and just forwards
                // the error.
                callback.onFailure(error);
              }
            });
  }


  /**
   * Shared by Lock login and by token refresh; the offline_access scope is what asks the server
   * for a refresh token.
   */
  private Map<String, Object> getAuthParams() {
    return ParameterBuilder.newBuilder()
            .setScope("openid email name offline_access")
            .setDevice(Build.MODEL)
            .set("access_type", "offline")
            .asDictionary();
  }

  public class InitailizeSdks extends AsyncTask<Void,Void,Void>{

    @Override
    protected Void doInBackground(Void... voids) {
      // Runs off the main thread; the user id is set on the same core instance that was passed to
      // Fabric.with, so crash reports carry it.
      CrashlyticsCore core = new CrashlyticsCore.Builder().build();
      String currentUserId = Preferences.getInstance(OrganizerApplication.this).getUserAccountId();
      Fabric.with(OrganizerApplication.this, new Crashlytics.Builder().core(core).build());
      if (currentUserId != null) {
        core.setUserIdentifier(currentUserId);
      }
      return null;
    }
  }
}
