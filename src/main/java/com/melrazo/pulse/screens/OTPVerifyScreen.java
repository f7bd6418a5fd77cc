/*
 * Screen where the user enters a one-time code sent to a mobile number and then verifies it or
 * asks for a new one. The number arrives in the "mobile_num" intent extra and is passed back under
 * the same key when the user chooses to change it. Verifying and resending work the same way: each
 * shows a progress dialog, gets an id token from the application, then submits a network request
 * at immediate priority with that token. Every callback dismisses the dialog held in the shared
 * field. The isDestroyed flag stops callbacks from touching the UI once the activity is gone.
 */
package com.melrazo.pulse.screens;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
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
import com.melrazo.pulse.network.ResendOTPRequest;
import com.melrazo.pulse.network.VerifyOTPRequest;

public class OTPVerifyScreen extends BaseActivity {
    /**
     * Shared by verify and resend; each call overwrites it, and callbacks and onDestroy dismiss
     * whatever dialog the field holds when they run.
     */
    ProgressDialog progressDialog;
    /**
     * Set in onDestroy; every token and network callback checks it first, so no toast, dialog or
     * request is touched after the activity is destroyed.
     */
    boolean isDestroyed = false;
    /**
     * Used in the on-screen labels and handed back to RequestPhoneNumberActivity under the same
     * extra key.
     */
    String mobileNum = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.otp_verify_layout);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Verify mobile number");

        final EditText otpField = (EditText) findViewById(R.id.otp_et);
        final TextView otpToMobileText = (TextView) findViewById(R.id.otp_to_mobile_text);
        final TextView changeMobileBtn = (TextView) findViewById(R.id.change_mobile_btn);
        // The underline spans the whole word, from index 0 to 6 with the end excluded;
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge from being underlined.
        SpannableString content = new SpannableString("CHANGE");
        content.setSpan(new UnderlineSpan(), 0, content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        changeMobileBtn.setText(content);

        mobileNum = getIntent().getStringExtra("mobile_num");
        otpToMobileText.setText("OTP sent to " + mobileNum);

        changeMobileBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startEnterPhoneActivity();
            }
        });

        findViewById(R.id.verify_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Input is trimmed, so a field holding only spaces gets the toast instead of a
                // request, and "  1234 " is sent as "1234".
                if (otpField.getText().toString().trim().length() > 0) {
                    verifyOtp(otpField.getText().toString().trim());
                } else {
                    Toast.makeText(OTPVerifyScreen.this, "Please enter a valid otp", Toast.LENGTH_SHORT).show();
                }
            }
        });

        findViewById(R.id.resend_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resendOtp();
            }
        });
    }

    /**
     * The phone entry screen is stacked on top and this activity is not finished.
     */
    public void startEnterPhoneActivity() {
        Intent intent = new Intent(this, RequestPhoneNumberActivity.class);
        intent.putExtra("mobile_num", mobileNum);
        startActivity(intent);
    }

    public void verifyOtp(final String otpText) {
        progressDialog = ProgressDialog.show(OTPVerifyScreen.this, null, "Verifying OTP. Please wait");
        ((OrganizerApplication) getApplication()).getToken(new RefreshIdTokenCallback() {
            @Override
            public void onSuccess(String idToken, String token, int expires_in) {
                // The token may arrive after the screen is destroyed; in that case no request is
                // sent.
                if (!isDestroyed) {
                    VerifyOTPRequest.submit(OTPVerifyScreen.this, otpText, idToken, Request.Priority.IMMEDIATE, new Response.Listener<Void>() {
                        @Override
                        public void onResponse(Void response, boolean isResponseFromCache) {
                            // Cached replies are ignored, so only a fresh server response counts
                            // as success and closes the screen.
                            if (!isDestroyed && (!isResponseFromCache)) {
                                Toast.makeText(OTPVerifyScreen.this, "Mobile number verified successfully.", Toast.LENGTH_SHORT).show();
                                progressDialog.dismiss();
                                // The dialog is dismissed first so the success toast can be seen
                                // during the two seconds before the screen closes.
                                closeAfterGap();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if (!isDestroyed) {
                                progressDialog.dismiss();
                                Toast.makeText(OTPVerifyScreen.this, "Incorrect OTP. Please try again", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            }

            @Override
            public void onFailure(Throwable error) {
                if (!isDestroyed) {
                    progressDialog.dismiss();
                    Toast.makeText(OTPVerifyScreen.this, "Error in verifying OTP. Please try again.", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * The request takes only the token; mobileNum appears only in the dialog text.
     */
    public void resendOtp() {
        progressDialog = ProgressDialog.show(OTPVerifyScreen.this, null, "Sending OTP to " + mobileNum + ". Please wait");
        ((OrganizerApplication) getApplication()).getToken(new RefreshIdTokenCallback() {
            @Override
            public void onSuccess(String idToken, String token, int expires_in) {
                if (!isDestroyed) {
                    ResendOTPRequest.submit(OTPVerifyScreen.this, idToken, Request.Priority.IMMEDIATE, new Response.Listener<Void>() {
                        @Override
                        public void onResponse(Void response, boolean isResponseFromCache) {
                            // As with verification, a cached reply is skipped, and only a fresh
                            // response shows the toast and dismisses the dialog.
                            if (!isDestroyed && (!isResponseFromCache)) {
                                Toast.makeText(OTPVerifyScreen.this, "OTP sent successfully.", Toast.LENGTH_SHORT).show();
                                progressDialog.dismiss();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if (!isDestroyed) {
                                progressDialog.dismiss();
                                Toast.makeText(OTPVerifyScreen.this, "Problem in sending OTP again.", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            }

            @Override
            public void onFailure(Throwable error) {
                if (!isDestroyed) {
                    progressDialog.dismiss();
                    Toast.makeText(OTPVerifyScreen.this, "Error in sending OTP. Please try again.", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up arrow closes this screen, and the item is still passed to super,
        // whose result is returned.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    public void closeAfterGap() {
        // The Handler is created on the UI thread in a click path, so the finish call also runs on
        // that thread after 2000 ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 2000);
    }

    @Override
    protected void onDestroy() {
        // The flag is set before the dialog is dismissed and before super runs, so any callback
        // that arrives later sees it and returns without acting.
        isDestroyed = true;
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }
}
