/*
 * Plain stand-in for the Facebook SDK's sign-in screen. Facebook is a sign-in service that can't
 * be reached here, so the real library is not used. This is a plain form built in code: the
 * Facebook user id, a "Log in" and a "Cancel" button (views tagged "user_id", "login", "cancel").
 * Logging in returns RESULT_OK with the access token "fbt.<user id>"; Cancel and Back return
 * RESULT_CANCELED.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The Facebook sign-in form.
 */
public class FacebookActivity extends Activity {

    /** Extra (String list): the permissions asked for; also handed back. */
    public static final String EXTRA_PERMISSIONS = "permissions";
    /** Result extra: the access token. */
    public static final String EXTRA_ACCESS_TOKEN = "access_token";
    /** Result extra: the Facebook user id. */
    public static final String EXTRA_USER_ID = "user_id";

    private EditText userIdField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Facebook");

        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout form = new LinearLayout(this);
        form.setOrientation(LinearLayout.VERTICAL);
        form.setPadding(padding, padding, padding, padding);

        ArrayList<String> permissions = getIntent().getStringArrayListExtra(EXTRA_PERMISSIONS);
        TextView heading = new TextView(this);
        heading.setText("Log in to Facebook"
                + (permissions != null ? "\nThe app asks for: " + TextUtils.join(", ", permissions) : ""));
        form.addView(heading);

        userIdField = new EditText(this);
        userIdField.setHint("Facebook user id");
        userIdField.setTag("user_id");
        form.addView(userIdField);

        Button loginButton = new Button(this);
        loginButton.setText("Log in");
        loginButton.setTag("login");
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logIn();
            }
        });
        form.addView(loginButton);

        Button cancelButton = new Button(this);
        cancelButton.setText("Cancel");
        cancelButton.setTag("cancel");
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancel();
            }
        });
        form.addView(cancelButton);

        setContentView(form);
    }

    /**
     * Returns the access token of the user id entered; an empty id is refused on its field.
     */
    void logIn() {
        String userId = userIdField.getText().toString().trim();
        if (userId.length() == 0) {
            userIdField.setError("Enter your Facebook user id");
            return;
        }
        Intent result = new Intent();
        result.putExtra(EXTRA_ACCESS_TOKEN, "fbt." + userId);
        result.putExtra(EXTRA_USER_ID, userId);
        result.putStringArrayListExtra(EXTRA_PERMISSIONS, getIntent().getStringArrayListExtra(EXTRA_PERMISSIONS));
        setResult(RESULT_OK, result);
        finish();
    }

    /**
     * Closes the form without signing in.
     */
    void cancel() {
        setResult(RESULT_CANCELED, new Intent());
        finish();
    }

    @Override
    public void onBackPressed() {
        cancel();
    }
}
