/*
 * Lets the user write a reply to one review and post it. The review arrives as a parcelable extra.
 * The submit menu action shows a progress dialog, fetches an id token from the application and
 * then sends the trimmed text. On success it appends a local comment to the review, sets RESULT_OK
 * and closes. Back and the up button go through a discard prompt whenever the field holds text.
 */
package com.melrazo.pulse.screens;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.auth0.api.callback.RefreshIdTokenCallback;
import com.melrazo.pulse.OrganizerApplication;
import com.melrazo.pulse.R;
import com.melrazo.pulse.data.ReviewCommentObj;
import com.melrazo.pulse.data.ReviewObject;
import com.melrazo.pulse.network.PostCommentRequest;
import com.melrazo.pulse.user.Preferences;

import java.util.ArrayList;
import java.util.List;

public class WriteReviewCommentActivity extends BaseActivity {

    EditText replyEdittext;
    /**
     * Read once in onCreate from the "review_obj" extra; its id is sent with the reply, and its
     * comment list is updated after a successful post.
     */
    ReviewObject review;
    ProgressDialog progressDialog;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_write_review_layout);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        replyEdittext = (EditText) findViewById(R.id.reply_editttext);
        review = getIntent().getParcelableExtra("review_obj");
        // Focus comes first, so the soft keyboard opened next has this field to type into.
        replyEdittext.requestFocus();
        showKeyboard();
    }

    public void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.showSoftInput(replyEdittext, 0);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Clearing first keeps items from an earlier inflation from appearing twice when the menu
        // is rebuilt.
        menu.clear();
        getMenuInflater().inflate(R.menu.menu_write_review, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        } else if (item.getItemId() == R.id.action_write_review) {
            reportActionToAnalytics("reviewCommentSubmit", null);
            hideKeyboard();
            onSubmitCommentClick();
        }
        return super.onOptionsItemSelected(item);
    }

    public void hideKeyboard() {
        if (replyEdittext != null && replyEdittext.hasFocus()) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(replyEdittext.getWindowToken(), 0);
        }
    }

    public void onSubmitCommentClick() {
        // Because of the trim, a reply made only of spaces or newlines is rejected with the
        // "Please write a reply" toast and nothing is sent.
        if (replyEdittext.getText() != null && replyEdittext.getText().toString().trim().length() > 0) {
            // Kept in a field so the token failure path, the request error path and the success
            // path can each dismiss it.
            progressDialog = ProgressDialog.show(WriteReviewCommentActivity.this, null, "Submitting Reply. Please wait..");
            ((OrganizerApplication) getApplication()).getToken(new RefreshIdTokenCallback() {
                @Override
                public void onSuccess(String token, String accessToken, int expiration) {

                    // The id token from the callback authorizes the post, and Priority.IMMEDIATE
                    // asks Volley to run it ahead of queued lower-priority requests.
                    PostCommentRequest.submit(review.getReviewId(), token, replyEdittext.getText().toString().trim(), Request.Priority.IMMEDIATE, WriteReviewCommentActivity.this, new Response.Listener<Void>() {
                        @Override
                        public void onResponse(Void response, boolean isFromCache) {
                            String nickname = Preferences.getInstance(WriteReviewCommentActivity.this).getUserProfile().getNickname();
                            // The response type is Void, so nothing from the server is used. The
                            // local copy gets an empty id, the saved profile nickname, the
                            // untrimmed field text and the current time in milliseconds.
                            ReviewCommentObj comment = new ReviewCommentObj("", nickname, replyEdittext.getText().toString(), System.currentTimeMillis());
                            // A review with no comment list gets a new list holding just this
                            // reply; otherwise the reply is appended to the existing list.
                            if (review.getComments() == null) {
                                List<ReviewCommentObj> comments = new ArrayList<ReviewCommentObj>();
                                comments.add(comment);
                                review.setComments(comments);
                            } else {
                                review.getComments().add(comment);
                            }

                            progressDialog.dismiss();
                            Toast.makeText(WriteReviewCommentActivity.this, "Thanks for submitting your reply. It will be posted shortly.", Toast.LENGTH_SHORT).show();
                            // RESULT_OK is set without a data intent, so the caller learns only
                            // that a reply was posted.
                            setResult(RESULT_OK);
                            finish();
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // The dialog is closed and a message shown. The activity stays open
                            // with the typed reply still in the field.
                            progressDialog.dismiss();
                            Toast.makeText(WriteReviewCommentActivity.this, "Some problem occured. Please try again.", Toast.LENGTH_SHORT).show();
                        }
                    });
                }

                @Override
                public void onFailure(Throwable error) {
                    // A failed token refresh ends like a request error: the dialog closes, a
                    // generic toast shows, and the activity and its text are kept.
                    progressDialog.dismiss();
                    Toast.makeText(WriteReviewCommentActivity.this, "Some problem occured. Please try again.", Toast.LENGTH_SHORT).show();
                }
            });

        } else {
            Toast.makeText(this, "Please write a reply", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBackPressed() {
        // Unlike the submit check, the text is not trimmed here, so even whitespace triggers the
        // discard prompt. The up button also lands here through onOptionsItemSelected.
        if (replyEdittext != null && replyEdittext.getText() != null && replyEdittext.getText().toString().length() > 0) {
            new AlertDialog.Builder(this)
                    .setTitle("Changes not saved")
                    .setMessage("You have unsaved data. Do you wish to continue ?")
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // No keeps the activity open with the text intact.
                            dialog.dismiss();
                        }
                    })
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Yes closes the activity without posting the reply.
                            dialog.dismiss();
                            finish();
                        }
                    }).show();
        } else {
            super.onBackPressed();
        }
    }
}
