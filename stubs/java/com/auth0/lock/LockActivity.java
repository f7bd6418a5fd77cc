/*
 * Plain stand-in for Auth0 Lock v1's sign-in screen. Auth0 is a sign-in service that can't be
 * reached here, so the real library is not used. This is a plain form built in code: email, name
 * and a "Log in" button. Logging in issues the tokens locally (see AuthenticationAPIClient) and
 * sends the "Lock.Authentication" local broadcast with the "profile" and "token" extras.
 * The views carry the tags "email", "name" and "login".
 */
package com.auth0.lock;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.auth0.api.authentication.AuthenticationAPIClient;
import com.auth0.core.Token;
import com.auth0.core.UserProfile;

/**
 * The sign-in form.
 */
public class LockActivity extends Activity {

    private static final String TAG = "LockActivity";

    private EditText emailField;
    private EditText nameField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Log in");

        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout form = new LinearLayout(this);
        form.setOrientation(LinearLayout.VERTICAL);
        form.setPadding(padding, padding, padding, padding);

        TextView heading = new TextView(this);
        heading.setText("Log in with your email");
        heading.setTextSize(20);
        form.addView(heading);

        emailField = new EditText(this);
        emailField.setHint("Email");
        emailField.setTag("email");
        emailField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        form.addView(emailField);

        nameField = new EditText(this);
        nameField.setHint("Name");
        nameField.setTag("name");
        nameField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
        form.addView(nameField);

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

        setContentView(form);
    }

    /**
     * Signs in the user the form names: issues their tokens, broadcasts the profile and token,
     * and closes the form. An email without "@" is refused with an error on its field. An empty
     * email with a name gives a profile without an email, as a social sign-in can.
     */
    void logIn() {
        String email = emailField.getText().toString().trim();
        String name = nameField.getText().toString().trim();
        int at = email.indexOf('@');
        if ((email.length() > 0 || name.length() == 0) && (at <= 0 || at == email.length() - 1)) {
            emailField.setError("Enter your email address");
            return;
        }
        String nickname = name.length() > 0 ? name : email.substring(0, at);
        UserProfile profile = new UserProfile(email.length() > 0 ? email : null, name.length() > 0 ? name : null, nickname, null);
        Token token = new Token(AuthenticationAPIClient.newIdToken(email, name), "Bearer",
                AuthenticationAPIClient.newRefreshToken(email));

        Log.i(TAG, "Signed in " + email);
        Intent intent = new Intent(Lock.AUTHENTICATION_ACTION);
        intent.putExtra(Lock.AUTHENTICATION_ACTION_PROFILE_PARAMETER, profile);
        intent.putExtra(Lock.AUTHENTICATION_ACTION_TOKEN_PARAMETER, token);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        finish();
    }

    /**
     * Back closes the form only when the application's Lock is closable.
     */
    @Override
    public void onBackPressed() {
        Lock lock = getApplication() instanceof LockProvider
                ? ((LockProvider) getApplication()).getLock() : null;
        if (lock == null || lock.isClosable()) {
            super.onBackPressed();
        }
    }
}
