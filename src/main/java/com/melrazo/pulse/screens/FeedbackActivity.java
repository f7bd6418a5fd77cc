package com.melrazo.pulse.screens;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.melrazo.pulse.R;
import com.melrazo.pulse.user.Preferences;

/**
 * The drawer's "contact us": the organizer writes a message, and Send hands it to a mail app,
 * addressed to the support address, with the organizer's name and account id added so support
 * can tell who wrote.
 */
public class FeedbackActivity extends BaseActivity {

    EditText feedbackText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.feedback_title));

        feedbackText = (EditText) findViewById(R.id.feedback_text);
        findViewById(R.id.send_feedback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String message = feedbackText.getText().toString().trim();
                if (message.length() == 0) {
                    Toast.makeText(FeedbackActivity.this, getString(R.string.feedback_empty),
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                reportActionToAnalytics("sendFeedbackClick", null);
                sendFeedback(message);
            }
        });
    }

    /**
     * Opens the mail chooser with the message as body, the same way BaseActivity.sendEmail
     * addresses a mail.
     */
    public void sendFeedback(String message) {
        Preferences pref = Preferences.getInstance(this);
        Intent email = new Intent(Intent.ACTION_SEND);
        email.setType("plain/text");
        email.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.feedback_email)});
        email.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.feedback_subject, pref.getUserName()));
        email.putExtra(Intent.EXTRA_TEXT, message + "\n\n" + pref.getUserName() + "\n"
                + pref.getUserEmail() + "\nAccount: " + pref.getUserAccountId());
        startActivity(Intent.createChooser(email, "Send mail..."));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
