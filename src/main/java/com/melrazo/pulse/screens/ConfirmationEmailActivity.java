/*
 * Shows an event's ticket confirmation email as HTML in a WebView, lets the organizer edit it in
 * RichTextEditorActivity, and saves the result back to the server. The event arrives through the
 * EventDetailsUtils load callbacks, which fill the preview unless the user has already edited it.
 * An edit comes back through onActivityResult, marks the content as edited and shows the done
 * action. Submitting copies currentContent into the event's ticketEmailSection, fetches a token
 * from the application and sends UpdateEventRequest, with a progress dialog shown until a callback
 * closes it.
 */
package com.melrazo.pulse.screens;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.auth0.api.callback.RefreshIdTokenCallback;
import com.melrazo.pulse.OrganizerApplication;
import com.melrazo.pulse.R;
import com.melrazo.pulse.data.Event;
import com.melrazo.pulse.data.EventTicketEmailObject;
import com.melrazo.pulse.firebaseUtils.EventDetailsUtils;
import com.melrazo.pulse.network.UpdateEventRequest;
import com.melrazo.pulse.user.Preferences;
import com.google.firebase.database.DatabaseError;

import java.io.File;

public class ConfirmationEmailActivity extends BaseActivity implements EventDetailsUtils.OnEventDetailsLoadListener {

    WebView emailText;
    MenuItem actionDone;
    ProgressDialog dialog;
    /**
     * Text that the done action submits. When the event has no email content it holds the
     * placeholder string, which checkIfValid rejects.
     */
    String currentContent;

    /**
     * True from the time an editor result is applied until a save succeeds. While true, the done
     * action is shown, back asks for confirmation, and later event loads do not overwrite the
     * preview.
     */
    boolean isEdited;

    Event event;
    EventDetailsUtils eventDetailsUtils;
    /**
     * Set in onDestroy and checked by the token and network callbacks, which can arrive after the
     * activity is gone.
     */
    boolean isDestroyed;

    /**
     * Used both as the startActivityForResult request code and as the match in onActivityResult.
     */
    public static final int RESULT_CODE_REQUEST_RICH_TEXT = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirmation_email);
        String eventId = getIntent().getStringExtra("event_id");
        emailText = (WebView) findViewById(R.id.email_text);
        setUpWebView(emailText);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Confirmation Email");
        findViewById(R.id.edit_email).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reportActionToAnalytics("editConfirmationEmailClick", null);
                Intent intent = new Intent(ConfirmationEmailActivity.this, RichTextEditorActivity.class);
                // Existing content is passed only when it is present. The event extra is always
                // added, so the editor gets null if it opens before the load completes.
                if(event != null && event.ticketEmailSection != null && event.ticketEmailSection.content != null)
                    intent.putExtra("content", event.ticketEmailSection.content);
                intent.putExtra("event", event);
                startActivityForResult(intent, RESULT_CODE_REQUEST_RICH_TEXT);
            }
        });
        String organizerId = Preferences.getInstance(ConfirmationEmailActivity.this).getUserAccountId();
        // The activity registers itself as the listener, so the event reaches this screen only
        // through the load callbacks near the end of the class.
        eventDetailsUtils = new EventDetailsUtils(organizerId, eventId, this);
    }

    @Override
    protected void onDestroy() {
        isDestroyed = true;
        // Paired with the helper created in onCreate, so it is released together with the
        // activity.
        eventDetailsUtils.removeRef();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Requires a loaded event. Non-empty content goes through formatHtmlToString and iframe
     * stripping, and gets an img rule that scales images to the view width. Otherwise the
     * placeholder is both displayed and stored in currentContent, so submitting without editing
     * fails checkIfValid.
     */
    public void setData() {
        if(event.ticketEmailSection != null && event.ticketEmailSection.content != null && event.ticketEmailSection.content.length() > 0) {
            currentContent = event.ticketEmailSection.content;
            String html = formatHtmlToString(currentContent);
            html = toHtmlNoFrame(html);
            String htmlStyled = "<style>img{display: inline;height: auto;max-width: 100%;}</style>"+html;
            emailText.loadDataWithBaseURL(null, htmlStyled, "text/html", "utf-8", null);
        }
        else {
            currentContent = "Enter email content here";
            emailText.loadData(toHtmlNoFrame("Enter email content here"), "text/html; charset=utf-8", "utf-8");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.clear();
        getMenuInflater().inflate(R.menu.menu_create_new_coupon, menu);
        actionDone = menu.findItem(R.id.action_create_coupon);
        // Building the menu clears isEdited and hides the done item. actionDone stays null until
        // this runs, which changeContentEditedState allows for.
        changeContentEditedState(false);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        } else if (item.getItemId() == R.id.action_create_coupon) {
            // The done action reuses the coupon menu's create item id and submits whatever
            // currentContent holds.
            submitChanges(currentContent);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK return from the editor is applied. A cancelled edit leaves the preview
        // and the edited state unchanged.
        if(requestCode == RESULT_CODE_REQUEST_RICH_TEXT && resultCode == RESULT_OK) {
            changeContentEditedState(true);
            currentContent = data.getStringExtra("content");
            String html = formatHtmlToString(currentContent);
            html = toHtmlNoFrame(html);
            String htmlStyled = "<style>img{display: inline;height: auto;max-width: 100%;}</style>"+html;
            emailText.loadDataWithBaseURL(null, htmlStyled, "text/html", "utf-8", null);
        }
    }

    /**
     * Does nothing while the event is still loading. A failed check shows its own toast. The email
     * section is created when missing and written into the event object, and then the whole event
     * is sent.
     */
    public void submitChanges(String content) {
        if (event != null && checkIfValid()) {
            reportActionToAnalytics("updateEventClick", null);
            if (event.ticketEmailSection == null)
                event.ticketEmailSection = new EventTicketEmailObject();
            event.ticketEmailSection.setContent(content);
            updateEventRequest();
        }
    }

    public void updateEventRequest() {
        // Kept in a field so that onDestroy can dismiss it if the activity closes mid-request.
        dialog = ProgressDialog.show(ConfirmationEmailActivity.this, null, "Updating Email Text. Please wait..");

        ((OrganizerApplication) getApplication()).getToken(new RefreshIdTokenCallback() {
            @Override
            public void onSuccess(String token, String tokenType, int expiresIn) {
                // If the activity was destroyed while the token was being fetched, no request is
                // sent; onDestroy has already dismissed the dialog.
                if (!isDestroyed) {
                    UpdateEventRequest.submit(ConfirmationEmailActivity.this, event, Request.Priority.IMMEDIATE, token,
                            new Response.Listener<Void>() {
                                @Override
                                public void onResponse(Void aVoid, boolean fromCache) {
                                    if (isDestroyed)
                                        return;
                                    dialog.dismiss();
                                    Toast.makeText(ConfirmationEmailActivity.this, "Event updated successfully. It could take some time to reflect here.", Toast.LENGTH_SHORT).show();
                                    // Clears isEdited and hides done, so back no longer warns. The
                                    // preview is not reloaded here.
                                    changeContentEditedState(false);
                                }
                            }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            if (isDestroyed)
                                return;
                            dialog.dismiss();
                            Toast.makeText(ConfirmationEmailActivity.this, "Some problem occurred. Please try again.", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                if (isDestroyed)
                    return;
                Toast.makeText(ConfirmationEmailActivity.this, "Some problem occurred. Please try again.", Toast.LENGTH_SHORT).show();
                dialog.dismiss();
            }
        });
    }

    /**
     * Rejects null, empty, and the placeholder in any letter case, so "ENTER EMAIL CONTENT HERE"
     * also fails and shows the toast.
     */
    public boolean checkIfValid() {
        if (currentContent == null || currentContent.length() <= 0 || currentContent.equalsIgnoreCase("Enter email content here")) {
            Toast.makeText(ConfirmationEmailActivity.this, "Please enter email text", Toast.LENGTH_SHORT).show();
            return false;
        } else
            return true;
    }

    // Strips embedded iframes and wraps the content in a body tag
    private static String toHtmlNoFrame(String html) {
        // The pattern is greedy and '.' does not cross line breaks. On a single line, everything
        // from the first '<iframe' to the last '/iframe>' is removed, including text between two
        // frames.
        html = html.replaceAll("<iframe.*/iframe>", "");
        return "<body>" + html + "</body>";
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void setUpWebView(WebView webView) {
        WebSettings webSettings = webView.getSettings();
        webSettings.setDefaultFontSize(14);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setJavaScriptEnabled(false);
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0)
            WebView.setWebContentsDebuggingEnabled(true);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            webSettings.setTextZoom(100);

        // The cache directory is created if it is missing before being set as the app cache path.
        File dir = getCacheDir();
        if (!dir.exists())
            dir.mkdirs();
        webSettings.setAppCachePath(dir.getPath());
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setAppCacheEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowContentAccess(true);
        webSettings.setBlockNetworkImage(false);
        webSettings.setBlockNetworkLoads(false);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLoadsImagesAutomatically(true);
        webView.setWebChromeClient(new WebChromeClient());
        webSettings.setPluginState(WebSettings.PluginState.ON);
    }

    /**
     * Removes every U+00C2 character, turns each CRLF into one break, and then turns each
     * remaining double LF into two breaks. For example, "a\r\nb\n\nc" becomes
     * "a<br/>b<br/><br/>c". A lone "\n" is left unchanged.
     */
    public String formatHtmlToString(String content) {
        content = content.replaceAll("\u00c2", "");
        content = content.replaceAll("\r\n", "<br/>");
        content = content.replaceAll("\n\n", "<br/><br/>");
        return content;
    }

    /**
     * Stores the flag and makes the done item's visibility follow it, once the menu exists.
     */
    public void changeContentEditedState(boolean isEdited) {
        this.isEdited = isEdited;
        if (actionDone != null) {
            if (this.isEdited)
                actionDone.setVisible(true);
            else
                actionDone.setVisible(false);
        }
    }

    @Override
    public void onBackPressed() {
        // Asks for confirmation only while there are unsaved edits.
        if (isEdited)
            showUnsavedChangesAlert();
        else
            super.onBackPressed();
    }

    /**
     * Yes finishes the activity and drops the edit. No only closes the dialog.
     */
    public void showUnsavedChangesAlert() {
        new AlertDialog.Builder(ConfirmationEmailActivity.this)
                .setTitle("Unsaved Data")
                .setMessage("You have unsaved changes. Are you sure you want to continue ? ")
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        }).show();
    }

    @Override
    public void onEventDetailsLoadComplete(Event event) {
        this.event = event;
        if (!isEdited)
            setData();
    }

    @Override
    public void onEventDetailsLoadEmpty() {
        Toast.makeText(ConfirmationEmailActivity.this, "No event available", Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    public void onEventDetailsLoadError(DatabaseError error) {
        if(error.getCode() == DatabaseError.PERMISSION_DENIED)
            Toast.makeText(ConfirmationEmailActivity.this, "Permission Denied", Toast.LENGTH_SHORT).show();
        else if(error.getCode() == DatabaseError.NETWORK_ERROR)
            Toast.makeText(ConfirmationEmailActivity.this, "Oops! Something went wrong. Try again", Toast.LENGTH_SHORT).show();
        finish();
    }
}
