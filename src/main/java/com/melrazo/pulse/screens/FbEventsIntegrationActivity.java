/*
 * Screen where an organizer links Facebook accounts and sees the linked accounts, their pages,
 * events already on the service, and Facebook events that can still be imported. onCreate starts
 * makeGetFbOrganizerEvents, which gets an id token from the application, fetches the organizer
 * data, and hands it to setUpDataIntoViews to rebuild four lists. A login button press runs the
 * Facebook login. Its result comes back through onActivityResult to the registered callback, then
 * requestUserProfile reads the Facebook id and addFbOrganizerData links the account on the server
 * before a reload. All steps share one progress dialog field and check isDestroyed before touching
 * views after an async reply.
 */
package com.melrazo.pulse.screens;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.auth0.api.callback.RefreshIdTokenCallback;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.melrazo.pulse.OrganizerApplication;
import com.melrazo.pulse.R;
import com.melrazo.pulse.data.FbDiyOrganizerObject;
import com.melrazo.pulse.network.AddFbDiyOrganizerInEHRequest;
import com.melrazo.pulse.network.GetFbEventsDataRequestApi;
import com.melrazo.pulse.network.ImportEventFromFbRequestApi;
import com.melrazo.pulse.user.Preferences;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class FbEventsIntegrationActivity extends BaseActivity {

    /**
     * Created anew on each login attempt; onActivityResult forwards results to it only when it is
     * non-null.
     */
    CallbackManager callbackManager;
    /**
     * True from the start of requestUserProfile until the profile lookup or the account linking
     * ends, in success or failure; a second login success while it is true skips starting another
     * profile request.
     */
    boolean isRequestingUserProfile = false;
    /**
     * A single dialog shared by every step; each new show overwrites the reference, so later
     * dismiss calls reach only the most recently shown dialog.
     */
    ProgressDialog dialog;
    /**
     * Last successful Facebook login; requestUserProfile reads its access token, so it must be set
     * before that method runs.
     */
    LoginResult loginResult;

    /**
     * Set in onDestroy; token, network and image callbacks check it so they neither show UI nor
     * start requests for a destroyed screen.
     */
    boolean isDestroyed;

    /**
     * Shown while organizer data loads, with fbDiyLayout hidden until data arrives.
     */
    View progressBar;

    ScrollView fbDiyLayout;

    /**
     * Containers that receive one inflated row per account, page or event; each is cleared before
     * being refilled.
     */
    LinearLayout accountsContainer, pagesContainer, eventsOnEhContainer, eventsNotOnEhContainer;
    /**
     * Section wrappers around the containers; each one is hidden when its list is null or empty.
     */
    LinearLayout accountsLayout, pagesLayout, eventsOnEhLayout, eventsNotOnEhLayout;
    /**
     * Shown in place of accountsLayout when the server reports no linked accounts.
     */
    LinearLayout noUserLoggedInLayout;

    /**
     * Starts the same login flow as the main Facebook button, so another account can be linked.
     */
    TextView addMoreAccounts;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fb_events_integration_layout);

        progressBar = findViewById(R.id.top_progress_bar);

        getSupportActionBar().setTitle("Facebook Events");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The SDK is initialized here, before either button can reach LoginManager.
        FacebookSdk.sdkInitialize(this);

        findViewById(R.id.fb_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fbLoginButtonPressed();
            }
        });

        fbDiyLayout = (ScrollView) findViewById(R.id.fb_diy_layout);

        accountsContainer = (LinearLayout) findViewById(R.id.accounts_container);
        pagesContainer = (LinearLayout) findViewById(R.id.pages_container);
        eventsOnEhContainer = (LinearLayout) findViewById(R.id.events_on_eh_container);
        eventsNotOnEhContainer = (LinearLayout) findViewById(R.id.events_not_on_eh_container);

        accountsLayout = (LinearLayout) findViewById(R.id.linked_fb_accounts_layout);
        pagesLayout = (LinearLayout) findViewById(R.id.linked_fb_pages_layout);
        eventsOnEhLayout = (LinearLayout) findViewById(R.id.events_on_eh_layout);
        eventsNotOnEhLayout = (LinearLayout) findViewById(R.id.events_not_on_eh_layout);

        noUserLoggedInLayout = (LinearLayout) findViewById(R.id.no_user_logged_in_layout);

        addMoreAccounts = (TextView) findViewById(R.id.add_more_accounts);

        addMoreAccounts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fbLoginButtonPressed();
            }
        });

        // Loads immediately on open, whether or not a Facebook login has happened; the progress
        // bar shows until the reply.
        makeGetFbOrganizerEvents();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow closes this screen; the item is still passed to the superclass.
        if (item.getItemId() == android.R.id.home)
            finish();
        return super.onOptionsItemSelected(item);
    }

    /**
     * Starts a fresh Facebook login and registers the callback that continues into
     * requestUserProfile when login succeeds.
     */
    void fbLoginButtonPressed() {

        reportActionToAnalytics("fbLoginBtnClicked", null);

        dialog = ProgressDialog.show(FbEventsIntegrationActivity.this,
                null,
                "Fetching info. Please wait...");

        // Clears any current Facebook session so the login starts fresh instead of reusing the
        // last account.
        LoginManager.getInstance().logOut();

        LoginManager loginManager = LoginManager.getInstance();
        // Read permissions and the page-management publish permission are requested by two
        // separate login calls.
        loginManager.logInWithReadPermissions(this, Arrays.asList("public_profile", "email", "user_friends"));
        loginManager.logInWithPublishPermissions(this, Arrays.asList("manage_pages"));
        // A new callback manager replaces the old one; the login result arrives later through
        // onActivityResult, which forwards it here.
        callbackManager = CallbackManager.Factory.create();

        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        // The fetching dialog closes before requestUserProfile opens its own
                        // signing-in dialog in the same field.
                        dialog.dismiss();

                        FbEventsIntegrationActivity.this.loginResult = loginResult;

                        // Prevents a second profile request and account link while one is still in
                        // flight.
                        if (!isRequestingUserProfile)
                            requestUserProfile();

                    }

                    @Override
                    public void onCancel() {
                        dialog.dismiss();
                        Toast.makeText(FbEventsIntegrationActivity.this, "Login Cancelled",
                                Toast.LENGTH_SHORT).show();

                    }

                    @Override
                    public void onError(FacebookException error) {
                        dialog.dismiss();
                        Log.e("Problem conn fb", error.toString());
                        Toast.makeText(FbEventsIntegrationActivity.this, "Problem connecting to Facebook",
                                Toast.LENGTH_SHORT).show();

                    }
                });
    }

    /**
     * Requests only the page-management permission; on success it just stores the login result and
     * starts neither a profile request nor a reload.
     */
    public void loginForPagesPermission() {

        dialog = ProgressDialog.show(FbEventsIntegrationActivity.this,
                null,
                "Requesting pages info. Please wait...");
        LoginManager.getInstance().logInWithPublishPermissions(this, Arrays.asList("manage_pages"));

        callbackManager = CallbackManager.Factory.create();

        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        dialog.dismiss();
                        FbEventsIntegrationActivity.this.loginResult = loginResult;
                    }

                    @Override
                    public void onCancel() {
                        dialog.dismiss();
                        Toast.makeText(FbEventsIntegrationActivity.this, "Login Cancelled",
                                Toast.LENGTH_SHORT).show();

                    }

                    @Override
                    public void onError(FacebookException error) {
                        dialog.dismiss();
                        Log.e("Problem conn fb", error.toString());
                        Toast.makeText(FbEventsIntegrationActivity.this, "Problem connecting to Facebook",
                                Toast.LENGTH_SHORT).show();

                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The superclass call and the forwarding both run only when a login has created the
        // callback manager and the result carries data; the callback manager then routes the
        // result to the registered FacebookCallback.
        if (callbackManager != null && data != null) {
            super.onActivityResult(requestCode, resultCode, data);
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Asks the Graph API for the logged-in user and passes the user's Facebook id, together with
     * the login's access token, to addFbOrganizerData.
     */
    void requestUserProfile() {
        isRequestingUserProfile = true;

        dialog = ProgressDialog.show(FbEventsIntegrationActivity.this,
                null,
                "Signing in. Please wait...");
        System.out.println("onSuccess");

        // Captured here as a string because the callback forwards it to the server for linking.
        String accessToken = loginResult.getAccessToken().getToken();
        // A "me" request returns the current user's JSON object, whose "id" field is read below.
        GraphRequest request = GraphRequest.newMeRequest(
                loginResult.getAccessToken(),
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {

                        Log.i("LoginActivity",
                                response.toString());
                        // A null object means the request produced no user data, so the dialog
                        // closes and the guard flag is reset; nothing is shown to the user.
                        if (object != null) {
                            String fbId = "";
                            try {
                                fbId = object.getString("id");
                                // addFbOrganizerData shows its own dialog
                                dialog.dismiss();
                                addFbOrganizerData(accessToken, fbId);
                            } catch (JSONException e) {
                                dialog.dismiss();
                                isRequestingUserProfile = false;
                                Log.i("User Profile", "JSON Exception");

                            }
                            Log.e("obj ", object.toString());

                        } else {
                            dialog.dismiss();
                            isRequestingUserProfile = false;
                        }
                    }
                });
        request.executeAsync();
    }

    /**
     * Gets a fresh id token from the application, then sends the user account id from Preferences,
     * the Facebook id and the Facebook access token to the server. On success it reloads the
     * screen.
     */
    public void addFbOrganizerData(final String accessToken, final String fbId) {

        dialog = ProgressDialog.show(FbEventsIntegrationActivity.this,
                null,
                "Connecting Facebook account to Events High");

        ((OrganizerApplication) getApplication()).getToken(new RefreshIdTokenCallback() {
            @Override
            public void onSuccess(String idToken, String s1, int i) {
                // If the screen was destroyed while the token was pending, no request is sent;
                // onDestroy has already closed the dialog.
                if (!isDestroyed) {
                    String userAccountId = Preferences.getInstance(FbEventsIntegrationActivity.this).getUserAccountId();
                    AddFbDiyOrganizerInEHRequest.submit(FbEventsIntegrationActivity.this, idToken, userAccountId, Request.Priority.IMMEDIATE, fbId, accessToken, new Response.Listener<Void>() {
                        @Override
                        public void onResponse(Void response, boolean changed) {

                            dialog.dismiss();
                            // The flag is reset on every outcome, so a later login can start a new
                            // profile request.
                            isRequestingUserProfile = false;
                            // Reloads so the newly linked account appears in the accounts section.
                            makeGetFbOrganizerEvents();
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            dialog.dismiss();
                            isRequestingUserProfile = false;

                            Toast.makeText(FbEventsIntegrationActivity.this, "Some problem occurred. Please try again.", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }

            @Override
            public void onFailure(Throwable throwable) {

                if (!isDestroyed) {
                    // A token failure also resets the flag, so the user can retry by logging in
                    // again.
                    isRequestingUserProfile = false;
                    Toast.makeText(FbEventsIntegrationActivity.this, "Some problem occurred. Please try again.", Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                }
            }
        });
    }


    /**
     * Hides the content and shows the progress bar, gets an id token, then requests the
     * organizer's Facebook data for the stored user account id.
     */
    public void makeGetFbOrganizerEvents() {
        fbDiyLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        ((OrganizerApplication) getApplication()).getToken(new RefreshIdTokenCallback() {
            @Override
            public void onSuccess(String idToken, String s1, int i) {
                if (!isDestroyed) {
                    String userId = Preferences.getInstance(FbEventsIntegrationActivity.this).getUserAccountId();
                    GetFbEventsDataRequestApi.submit(FbEventsIntegrationActivity.this,
                            idToken,
                            userId,
                            Request.Priority.IMMEDIATE,
                            new Response.Listener<FbDiyOrganizerObject>() {
                                @Override
                                public void onResponse(FbDiyOrganizerObject diyOrganizerObject, boolean changed) {
                                    // The bar is hidden even when the object is null; in that case
                                    // fbDiyLayout stays hidden and the screen is blank.
                                    progressBar.setVisibility(View.GONE);
                                    if (diyOrganizerObject != null) {
                                        setUpDataIntoViews(diyOrganizerObject);
                                    }
                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    // Errors show a toast and hide the bar, again leaving the
                                    // content section hidden.
                                    if (!isDestroyed) {
                                        Toast.makeText(FbEventsIntegrationActivity.this, "Some problem occurred. Please try again.", Toast.LENGTH_SHORT).show();
                                        progressBar.setVisibility(View.GONE);
                                    }
                                }
                            });
                }
            }

            @Override
            public void onFailure(Throwable throwable) {

                if (!isDestroyed) {
                    Toast.makeText(FbEventsIntegrationActivity.this, "Some problem occurred. Please try again.", Toast.LENGTH_SHORT).show();
                    progressBar.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Closes any dialog still showing so its window is not left attached to the finished
        // activity.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        super.onDestroy();
        // Set after the superclass call; every async callback that runs later sees true and skips
        // its UI work.
        isDestroyed = true;
    }

    /**
     * Rebuilds all four sections from the given object. Each container is cleared first, so
     * repeated reloads do not duplicate rows. A null or empty list hides its section. Every row
     * uses the same row layout; the city label and import button are switched on only in the event
     * sections.
     */
    public void setUpDataIntoViews(final FbDiyOrganizerObject diyOrganizerObject) {
        fbDiyLayout.setVisibility(View.VISIBLE);

        accountsContainer.removeAllViews();
        if (diyOrganizerObject.getAccounts() != null && diyOrganizerObject.getAccounts().size() > 0) {

            // With at least one linked account the no-user notice is hidden; otherwise the else
            // branch shows it instead of the accounts section.
            noUserLoggedInLayout.setVisibility(View.GONE);
            accountsLayout.setVisibility(View.VISIBLE);

            for (int i = 0; i < diyOrganizerObject.getAccounts().size(); i++) {
                final FbDiyOrganizerObject.FbUser userObj = diyOrganizerObject.getAccounts().get(i);
                View view = LayoutInflater.from(this).inflate(R.layout.fb_diy_account_layout, accountsContainer, false);
                ImageView imageView = (ImageView) view.findViewById(R.id.image);
                TextView textView = (TextView) view.findViewById(R.id.textView);

                // The image load is skipped once the activity is destroyed, because Glide does not
                // accept loads for a destroyed activity.
                if (!isDestroyed) {
                    Glide.with(this)
                            .load(userObj.getProfile_pic())
                            .placeholder(R.drawable.eh_default_event)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .crossFade()
                            .centerCrop()
                            .into(imageView);
                }

                textView.setText(userObj.getName());

                TextView notLoggedInText = (TextView) view.findViewById(R.id.not_logged_in);
                // The not-logged-in label shows when the account is flagged expired, or when its
                // validity timestamp is non-zero and not in the future. A timestamp of 0 means no
                // time check, and a timestamp equal to the current millisecond counts as expired.
                if (userObj.isTokenExpired()) {
                    notLoggedInText.setVisibility(View.VISIBLE);
                } else if (userObj.getTokenValidityTimeStamp() != 0 && userObj.getTokenValidityTimeStamp() <= System.currentTimeMillis()) {
                    notLoggedInText.setVisibility(View.VISIBLE);
                } else {
                    notLoggedInText.setVisibility(View.GONE);
                }

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Tapping re-runs login only under the timestamp test; an account marked
                        // only by isTokenExpired shows the label but ignores taps.
                        if (userObj.getTokenValidityTimeStamp() != 0 && userObj.getTokenValidityTimeStamp() <= System.currentTimeMillis()) {
                            fbLoginButtonPressed();
                        }
                    }
                });

                View separatorView = view.findViewById(R.id.separator_view);
                // The separator is hidden on the last row only; with three accounts, rows 0 and 1
                // show it and row 2 hides it.
                if (i == diyOrganizerObject.getAccounts().size() - 1) {
                    separatorView.setVisibility(View.GONE);
                } else {
                    separatorView.setVisibility(View.VISIBLE);
                }

                accountsContainer.addView(view);
            }

        } else {
            noUserLoggedInLayout.setVisibility(View.VISIBLE);
            accountsLayout.setVisibility(View.GONE);
        }

        // Page rows show an image, a name and a separator; they have no click action.
        pagesContainer.removeAllViews();
        if (diyOrganizerObject.getPages() != null && diyOrganizerObject.getPages().size() > 0) {
            pagesLayout.setVisibility(View.VISIBLE);

            for (int i = 0; i < diyOrganizerObject.getPages().size(); i++) {
                View view = LayoutInflater.from(this).inflate(R.layout.fb_diy_account_layout, pagesContainer, false);
                ImageView imageView = (ImageView) view.findViewById(R.id.image);
                TextView textView = (TextView) view.findViewById(R.id.textView);
                if (!isDestroyed) {
                    Glide.with(this)
                            .load(diyOrganizerObject.getPages().get(i).getPageImgUrl())
                            .placeholder(R.drawable.eh_default_event)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .crossFade()
                            .centerCrop()
                            .into(imageView);
                }

                textView.setText(diyOrganizerObject.getPages().get(i).getPageName());

                View separatorView = view.findViewById(R.id.separator_view);
                if (i == diyOrganizerObject.getPages().size() - 1) {
                    separatorView.setVisibility(View.GONE);
                } else {
                    separatorView.setVisibility(View.VISIBLE);
                }

                pagesContainer.addView(view);
            }
        } else {
            pagesLayout.setVisibility(View.GONE);
        }

        // Events already on the service open the event detail screen when tapped.
        eventsOnEhContainer.removeAllViews();
        if (diyOrganizerObject.getEhEvents() != null && diyOrganizerObject.getEhEvents().size() > 0) {
            eventsOnEhLayout.setVisibility(View.VISIBLE);

            for (int i = 0; i < diyOrganizerObject.getEhEvents().size(); i++) {
                final FbDiyOrganizerObject.FbEventObject eventObject = diyOrganizerObject.getEhEvents().get(i);
                View view = LayoutInflater.from(this).inflate(R.layout.fb_diy_account_layout, eventsOnEhContainer, false);
                ImageView imageView = (ImageView) view.findViewById(R.id.image);
                TextView textView = (TextView) view.findViewById(R.id.textView);
                if (!isDestroyed) {
                    Glide.with(this)
                            .load(eventObject.getImgUrl())
                            .placeholder(R.drawable.eh_default_event)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .crossFade()
                            .centerCrop()
                            .into(imageView);
                }

                textView.setText(eventObject.getName());

                TextView cityName = (TextView) view.findViewById(R.id.city_name);
                // The city text is set only when present, but the label is always made visible, so
                // a null city leaves whatever text the layout defines.
                if (eventObject.getCity() != null) {
                    cityName.setText(eventObject.getCity());
                }
                cityName.setVisibility(View.VISIBLE);

                View separatorView = view.findViewById(R.id.separator_view);
                if (i == diyOrganizerObject.getEhEvents().size() - 1) {
                    separatorView.setVisibility(View.GONE);
                } else {
                    separatorView.setVisibility(View.VISIBLE);
                }

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(FbEventsIntegrationActivity.this, NewEventDetailActivity2.class);
                        // The event is identified to the detail screen only by its id under the
                        // "event_id" key.
                        intent.putExtra("event_id", eventObject.geteId());
                        startActivity(intent);
                    }
                });

                eventsOnEhContainer.addView(view);
            }
        } else {
            eventsOnEhLayout.setVisibility(View.GONE);
        }
        // Facebook events not yet on the service get an import button instead of a row click.
        eventsNotOnEhContainer.removeAllViews();
        if (diyOrganizerObject.getFbEvents() != null && diyOrganizerObject.getFbEvents().size() > 0) {
            eventsNotOnEhLayout.setVisibility(View.VISIBLE);

            for (int i = 0; i < diyOrganizerObject.getFbEvents().size(); i++) {
                final FbDiyOrganizerObject.FbEventObject eventObject = diyOrganizerObject.getFbEvents().get(i);
                View view = LayoutInflater.from(this).inflate(R.layout.fb_diy_account_layout, eventsNotOnEhContainer, false);
                ImageView imageView = (ImageView) view.findViewById(R.id.image);
                TextView textView = (TextView) view.findViewById(R.id.textView);

                if (!isDestroyed) {
                    Glide.with(this)
                            .load(eventObject.getImgUrl())
                            .placeholder(R.drawable.eh_default_event)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .crossFade()
                            .centerCrop()
                            .into(imageView);
                }

                textView.setText(eventObject.getName());

                TextView cityName = (TextView) view.findViewById(R.id.city_name);
                if (eventObject.getCity() != null) {
                    cityName.setText(eventObject.getCity());
                }
                cityName.setVisibility(View.VISIBLE);

                ImageView importBtn = (ImageView) view.findViewById(R.id.import_event);
                importBtn.setVisibility(View.VISIBLE);
                importBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The import is keyed by the event's Facebook URL, captured per row by the
                        // final local.
                        makeImportEventRequest(eventObject.getFbEventUrl());
                    }
                });

                View separatorView = view.findViewById(R.id.separator_view);
                if (i == diyOrganizerObject.getFbEvents().size() - 1) {
                    separatorView.setVisibility(View.GONE);
                } else {
                    separatorView.setVisibility(View.VISIBLE);
                }

                eventsNotOnEhContainer.addView(view);
            }
        } else {
            eventsNotOnEhLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Shows the importing dialog, gets an id token, and submits the Facebook event URL for import.
     * On success, importDoneRunnable runs after a 3000 ms delay; on a request error the dialog
     * only closes, with no message.
     */
    public void makeImportEventRequest(final String fbEventUrl) {
        dialog = ProgressDialog.show(FbEventsIntegrationActivity.this,
                null,
                "Importing event. Please wait..");

        ((OrganizerApplication) getApplication()).getToken(new RefreshIdTokenCallback() {
            @Override
            public void onSuccess(String idToken, String s1, int i) {
                if (!isDestroyed) {
                    ImportEventFromFbRequestApi.submit(FbEventsIntegrationActivity.this, idToken, fbEventUrl, Request.Priority.IMMEDIATE, new Response.Listener<Void>() {
                        @Override
                        public void onResponse(Void response, boolean notModified) {

                            if (!isDestroyed) {
                                // The delay keeps the dialog up for three more seconds before the
                                // confirmation and reload; the destroyed check happens here, when
                                // the runnable is posted.
                                new Handler().postDelayed(importDoneRunnable, 3000);
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if (!isDestroyed) {
                                dialog.dismiss();
                            }
                        }
                    });
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                if (!isDestroyed) {
                    // A token failure shows a toast and closes the dialog; no import request is
                    // sent.
                    Toast.makeText(FbEventsIntegrationActivity.this, "Some problem occurred. Please try again.", Toast.LENGTH_SHORT).show();

                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * Finishes a successful import by closing the current dialog, showing a confirmation, and
     * reloading the organizer data so all four sections are rebuilt from the server.
     */
    Runnable importDoneRunnable = new Runnable() {
        @Override
        public void run() {
            dialog.dismiss();
            Toast.makeText(FbEventsIntegrationActivity.this, "Import Successful", Toast.LENGTH_SHORT).show();
            makeGetFbOrganizerEvents();
        }
    };
}
