/*
 * Lets the user replace the final path segment of an event or payment short link. The intent
 * supplies a scope, an event ID and the current short URL. The URL is split at its last "/": the
 * prefix is shown in two header views, and the old segment becomes the input hint. A non-blank
 * entry is sent with a fresh ID token from the application. Success shows a toast and closes the
 * screen two seconds later.
 */
package com.melrazo.pulse.screens;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.auth0.api.callback.RefreshIdTokenCallback;
import com.melrazo.pulse.OrganizerApplication;
import com.melrazo.pulse.R;
import com.melrazo.pulse.network.UpdateShortUrlRequest;

public class UpdateShortUrlActivity extends BaseActivity {

    EditText newShortUrl;
    String shortUrl;
    String eventId;
    ProgressDialog progress;
    String scope;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_update_shorturl_layout);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // This extra is required, since equalsIgnoreCase is called on it directly. A
        // case-insensitive "checkout" selects payment wording here and in every message; any other
        // value uses event wording.
        scope = getIntent().getStringExtra("edit_url_scope");
        if(scope.equalsIgnoreCase("checkout")) {
            getSupportActionBar().setTitle("Customize your payment link");
        } else {
            getSupportActionBar().setTitle("Customize your event link");
        }
        eventId = getIntent().getStringExtra("event_id");
        shortUrl = getIntent().getStringExtra("short_url");

        newShortUrl = (EditText) findViewById(R.id.new_short_url);

        TextView shortUrlHost = (TextView) findViewById(R.id.short_url_header);
        TextView shortUrlHost2 = (TextView) findViewById(R.id.short_url_header1);

        newShortUrl.setHint(getPreviousShortUrl());

        shortUrlHost.setText(getShortUrlHost());
        shortUrlHost2.setText(getShortUrlHost());


        findViewById(R.id.update_short_url).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Input that is empty or only whitespace shows a toast and sends nothing.
                if(newShortUrl.getText() == null || newShortUrl.getText().toString().trim().length() <= 0) {
                        Toast.makeText(UpdateShortUrlActivity.this, "Please add a short url", Toast.LENGTH_SHORT).show();
                } else{
                    makeUpdateShortUrlRequest();
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if(item.getItemId() == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Keeps everything up to and including the last "/". For example, "host/e/old" gives
     * "host/e/"; with no "/", lastIndexOf returns -1 and the result is "".
     */
    public String getShortUrlHost() {
        return shortUrl.substring(0,shortUrl.lastIndexOf("/") + 1);
    }

    /**
     * Returns the text after the last "/". For example, "host/e/old" gives "old"; with no "/", the
     * whole string is returned.
     */
    public String getPreviousShortUrl() {
        return shortUrl.substring(shortUrl.lastIndexOf("/") + 1, shortUrl.length());
    }


    public void makeUpdateShortUrlRequest() {

        // The dialog is dismissed on all three outcomes: token failure, request error, and
        // success.
        progress = ProgressDialog.show(UpdateShortUrlActivity.this, null,  "Updating " + (
                scope.equalsIgnoreCase("checkout")? "Payment" : "Event") + " link. Please wait..");

        ((OrganizerApplication) getApplication()).getToken(new RefreshIdTokenCallback() {
            @Override
            public void onSuccess(String idToken, String accessToken, int tokenType) {
                // Sends both the current short URL and the trimmed new segment, along with the
                // event ID and scope.
                UpdateShortUrlRequest.submit(UpdateShortUrlActivity.this, eventId, shortUrl,
                        newShortUrl.getText().toString().trim(), scope, idToken, Request.Priority.IMMEDIATE, new Response.Listener<Void>() {

                    @Override
                    public void onResponse(Void response, boolean isCache) {
                        if (progress != null) {
                            progress.dismiss();
                        }

                        Toast.makeText(UpdateShortUrlActivity.this,  (scope.equalsIgnoreCase("checkout")? "Payment" : "Event") + " link has been updated", Toast.LENGTH_SHORT).show();

                        closeAtivityAfterTime();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (progress != null) {
                            progress.dismiss();
                        }

                        Toast.makeText(UpdateShortUrlActivity.this,  (scope.equalsIgnoreCase("checkout")? "Payment" : "Event") + " link could not be updated", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onFailure(Throwable error) {
                if (progress != null) {
                    progress.dismiss();
                }

                Toast.makeText(UpdateShortUrlActivity.this,  (scope.equalsIgnoreCase("checkout")? "Payment" : "Event") + " link could not be updated", Toast.LENGTH_SHORT).show();
            }
        });



    }


    /**
     * The Handler is created on the calling thread, here the main thread, so finish runs there
     * 2000 ms later.
     */
    public void closeAtivityAfterTime() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 2000);
    }


}
