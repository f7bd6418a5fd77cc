/*
 * Runs the first screen: a four-page onboarding pager with matching dots, and a login button that
 * leads into a sign-in chain. The login button first requests GET_ACCOUNTS if needed, then opens
 * LockActivity. A local broadcast named "Lock.Authentication" delivers a profile and token. If the
 * profile has an email, the profile is saved, the token is stored on the application, and the
 * token's ID token is exchanged with the server for a custom Firebase token. Signing in to
 * FirebaseAuth with that token then opens OrganizerHome. The fields dialog and loginBtn are shared
 * across these asynchronous steps: the button is hidden and the progress dialog shown while the
 * chain runs, and both are restored or dismissed on each failure path.
 */
package com.melrazo.pulse.screens;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.auth0.core.Token;
import com.auth0.core.UserProfile;
import com.auth0.lock.LockActivity;
import com.melrazo.pulse.OrganizerApplication;
import com.melrazo.pulse.R;
import com.melrazo.pulse.fragments.OnBoardingFragment;
import com.melrazo.pulse.network.RequestFirebaseToken;
import com.melrazo.pulse.user.Preferences;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.messaging.FirebaseMessaging;

public class SplashActivity extends BaseActivity {

    /**
     * Created in requestServerForFirebaseToken and dismissed by the server error path, the
     * Firebase failure path, or startHomeActivity.
     */
    ProgressDialog dialog;
    boolean isDestroyed;

    TextView loginBtn;
    LinearLayout dotsView;

    private FirebaseAuth mAuth;
    /**
     * Request code sent with the GET_ACCOUNTS request; onRequestPermissionsResult matches on this
     * value to reopen the lock screen.
     */
    private final int PERMISSIONS_GET_ACCOUNTS = 101;


    /**
     * Built in the constructor so it is non-null by the time onCreate registers it; unregistered
     * in onDestroy.
     */
    private BroadcastReceiver authenticationReceiver;

    private String TAG = "FIREBASE_SAVE_TOKEN";

    public SplashActivity() {
            authenticationReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    UserProfile profile = intent.getParcelableExtra("profile");

                    // A null email and an empty email are both routed to the dialog, and in that
                    // case nothing is saved or stored.
                    if(profile.getEmail() == null || profile.getEmail().length() <= 0) {
                        showNoEmailReceivedDialog();
                    } else {
                        // The profile is saved before the token exchange, because
                        // saveTokenOnFirebase later reads the account ID back from Preferences.
                        Preferences.getInstance(SplashActivity.this).saveUserProfile(profile);
                        Token token = intent.getParcelableExtra("token");
                        ((OrganizerApplication) getApplication()).storeToken(token);
                        requestServerForFirebaseToken(token);
                    }
                }
            };
     }


    /**
     * OK reopens the lock screen for another attempt; Cancel or a back press only closes the
     * dialog, leaving the onboarding screen in place.
     */
    public void showNoEmailReceivedDialog() {
            new AlertDialog.Builder(this).setTitle("No email address found")
                .setMessage(getString(R.string.fb_sign_in_error_email_string))
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showLoginLockScreen();
                        dialog.dismiss();
                    }
                }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setCancelable(true).show();
    }

    /**
     * Hides the login button so a second sign-in cannot start while the request runs. The response
     * string is treated as the custom Firebase token and passed to saveTokenOnFirebase. On a
     * network error, the button is shown again and the dialog is closed.
     */
    public void requestServerForFirebaseToken(Token token) {
        if(loginBtn != null) {
            loginBtn.setVisibility(View.GONE);
        }

        // Each call replaces the reference, so only the most recent dialog is dismissed by later
        // steps.
        dialog = ProgressDialog.show(this, null,  "Great. Getting your info. This won't take long");

        RequestFirebaseToken.submit(this, Request.Priority.IMMEDIATE, token.getIdToken(), null, new Response.Listener<String>() {

                @Override
                public void onResponse(String response, boolean isCache) {

                    Log.i("Firebase Token received", "Response received");
                        saveTokenOnFirebase(response);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    if(loginBtn != null) {
                        loginBtn.setVisibility(View.VISIBLE);
                    }

                    if(dialog != null) {
                        dialog.dismiss();
                    }

                    Log.i("Volley Token Response", "Response failed");
                }
            });
    }

    /**
     * Needs mAuth, which is assigned only at the end of onCreate.
     */
    public void saveTokenOnFirebase(String customToken) {

            mAuth.signInWithCustomToken(customToken)
                    .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                        @Override
                        public void onComplete(@NonNull Task<AuthResult> task) {
                            // The listener is bound to this activity, so the Tasks API drops it if
                            // the activity stops before sign-in completes.
                            if (task.isSuccessful()) {
                                String accountId = Preferences.getInstance(SplashActivity.this).getUserAccountId();
                                if(!accountId.contains("@")) {
                                    FirebaseMessaging.getInstance().subscribeToTopic(accountId);
                                }
                                startHomeActivity();
                            } else {
                                if(loginBtn != null) {
                                    loginBtn.setVisibility(View.VISIBLE);
                                }
                                // If sign in fails, display a message to the user.
                                Log.w(TAG, "signInWithCustomToken", task.getException());
                                Toast.makeText(SplashActivity.this, "Authentication failed.",
                                        Toast.LENGTH_SHORT).show();
                                if(dialog != null) {
                                    dialog.dismiss();
                                }
                            }
                        }
                    });
    }


    private LocalBroadcastManager mBroadcastManager;
    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Remove title bar
        super.onCreate(savedInstanceState);
        // The window feature has to be requested before setContentView, which is why it sits
        // between super.onCreate and the layout call.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_main);

        ViewPager pager = (ViewPager) findViewById(R.id.onboarding_flow);
        dotsView = (LinearLayout) findViewById(R.id.dots_parent);

        OnBoardingPagerAdapter adapter = new OnBoardingPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(adapter);

        // Inflates one dot per adapter page and marks only the first as selected. With getCount
        // returning 4, dots 0 to 3 are added and dot 0 is lit.
        dotsView.removeAllViews();
        int noPages = adapter.getCount();
        for(int i=0; i<noPages; i++) {
            View dot = getLayoutInflater().inflate(R.layout.view_dot_featured, dotsView, false);
            dot.setSelected(i==0);
            dotsView.addView(dot);
        }

        // Clearing first leaves exactly one DotsSelector attached to the pager.
        pager.clearOnPageChangeListeners();
        pager.addOnPageChangeListener(new DotsSelector());

        loginBtn = (TextView) findViewById(R.id.loginBtn);

        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reportActionToAnalytics("loginClick", null);

                // When the permission is missing, the lock screen opens later from
                // onRequestPermissionsResult instead of here.
                if (ContextCompat.checkSelfPermission(SplashActivity.this, Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(SplashActivity.this,
                            new String[]{Manifest.permission.GET_ACCOUNTS},
                            PERMISSIONS_GET_ACCOUNTS);
                } else {
                    // Permission has already been granted
                    showLoginLockScreen();
                }
            }
        });

        mBroadcastManager = LocalBroadcastManager.getInstance(this);
        // The action string must equal the one the authentication broadcast is sent with, or
        // onReceive never fires.
        mBroadcastManager.registerReceiver(authenticationReceiver, new IntentFilter("Lock.Authentication"));

        mAuth = FirebaseAuth.getInstance();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isDestroyed = true;
        mBroadcastManager.unregisterReceiver(authenticationReceiver);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[], @NonNull int[] grantResults) {
        // grantResults is not checked, so the lock screen opens whether GET_ACCOUNTS was granted
        // or denied.
        switch (requestCode) {
            case PERMISSIONS_GET_ACCOUNTS: {
                showLoginLockScreen();
            }
        }
    }

    private void showLoginLockScreen() {
        Intent intent = new Intent(this, LockActivity.class);
        startActivity(intent);
    }

    private void startHomeActivity() {
        if(dialog != null) {
            dialog.dismiss();
        }

        Intent intent = new Intent(this, OrganizerHome.class);
        // CLEAR_TASK together with NEW_TASK makes OrganizerHome the root of a fresh task, so Back
        // cannot return to this screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Supplies a fixed four pages, each an OnBoardingFragment built from its position; the dot row
     * in onCreate is sized from this count.
     */
    public class OnBoardingPagerAdapter extends FragmentStatePagerAdapter {

        public OnBoardingPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return OnBoardingFragment.newInstance(position);
        }

        @Override
        public int getCount() {
            return 4;
        }
    }

    /**
     * Lights the dot whose index equals the selected page and clears all others; this relies on
     * the dot count matching the page count.
     */
    private class DotsSelector implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            int noDots = dotsView.getChildCount();
            for(int i=0; i<noDots; i++) {
                dotsView.getChildAt(i).setSelected(i==position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }
}
