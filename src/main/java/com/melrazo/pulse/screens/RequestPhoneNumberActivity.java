/*
 * Collects a 10-digit mobile number, prefilled from the intent, and sends it with the stored user
 * name to UpdateUserProfile after fetching an auth token. The response's "mobile" value picks the
 * outcome. "otp_sent" records the number as unverified and opens OTPVerifyScreen, while
 * "unchanged" shows a toast and closes the screen two seconds later. A progress dialog covers the
 * request, and isDestroyed keeps callbacks from acting after teardown.
 */
package com.melrazo.pulse.screens;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.auth0.api.callback.RefreshIdTokenCallback;
import com.melrazo.pulse.OrganizerApplication;
import com.melrazo.pulse.R;
import com.melrazo.pulse.network.UpdateUserProfile;
import com.melrazo.pulse.user.Preferences;

import java.util.HashMap;

public class RequestPhoneNumberActivity extends AppCompatActivity {

    ProgressDialog progressDialog;
    boolean isDestroyed;
    /**
     * The number passed in by the caller under "mobile_num"; it prefills the input field.
     */
    String mobileNum;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_request_phone);
        getSupportActionBar().setTitle("Add Mobile Number");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        final EditText phoneNumEt = (EditText) findViewById(R.id.phonenum_et);
        // The name is read once at creation and sent unchanged with every profile update request.
        final String name = Preferences.getInstance(this).getUserName();

        findViewById(R.id.add_phone_num_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is closed on every tap, whether or not the number passes the check.
                closeKeyboard(phoneNumEt);

                // Only the length of the trimmed text is checked, and it must be exactly 10. For
                // example, " 1234567890 " trims to 10 characters and the trimmed value is what
                // gets sent.
                if(phoneNumEt.getText() != null && phoneNumEt.getText().toString().trim().length() == 10){
                    makeUpdateProfileRequest(phoneNumEt.getText().toString().trim() ,name);
                }else
                    Toast.makeText(RequestPhoneNumberActivity.this,"Please enter a valid 10 digit mobile number.",Toast.LENGTH_SHORT).show();
            }
        });
        mobileNum = getIntent().getStringExtra("mobile_num");
        phoneNumEt.setText(mobileNum);
    }


    private void closeKeyboard(EditText editText) {
        // hideSoftInputFromWindow needs the token of the window holding the EditText; the flag 0
        // adds no extra hide conditions.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home){
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    public void makeUpdateProfileRequest(final String phoneNum, final String name){
        // The dialog covers both the token fetch and the profile update, and onDestroy also
        // dismisses it if it is still showing.
        progressDialog = ProgressDialog.show(this,null,"Adding mobile number. Please wait");
        ((OrganizerApplication)getApplication()).getToken(new RefreshIdTokenCallback() {
            @Override
            public void onSuccess(String s, String s1, int i) {
                if (!isDestroyed) {
                UpdateUserProfile.submit(RequestPhoneNumberActivity.this,name,phoneNum,s, Request.Priority.IMMEDIATE, new Response.Listener<HashMap<String, String>>() {
                    @Override
                    public void onResponse(HashMap<String, String> response, boolean isError) {
                        // Only a response without the error flag is handled; its "mobile" entry
                        // decides what happens next.
                        if(!isDestroyed && !isError){
                            progressDialog.dismiss();

                            // For "otp_sent", the stored mobile is cleared, the new number is
                            // recorded as unverified and the OTP screen opens with it. This
                            // activity is not finished.
                            if(response.get("mobile").equalsIgnoreCase("otp_sent")){
                                Preferences.getInstance(RequestPhoneNumberActivity.this).recordUserMobile(null);
                                Preferences.getInstance(RequestPhoneNumberActivity.this).recordUserUnverifiedMobile(phoneNum);
                                Toast.makeText(RequestPhoneNumberActivity.this,"OTP sent successfully.",Toast.LENGTH_SHORT).show();
                                moveToVerifyOtpScreen(phoneNum);
                            }else
                            if (response.get("mobile").equalsIgnoreCase("unchanged")){
                                closeAfterGap();
                                Toast.makeText(RequestPhoneNumberActivity.this, "Mobile number not changed.", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if(!isDestroyed) {
                            progressDialog.dismiss();
                            Toast.makeText(RequestPhoneNumberActivity.this, "Error updating mobile number. Please try again.", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }}

            @Override
            public void onFailure(Throwable throwable) {
                if(!isDestroyed) {
                    progressDialog.dismiss();
                    Toast.makeText(RequestPhoneNumberActivity.this, "Error updating mobile number. Please try again.", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public void moveToVerifyOtpScreen(String phoneNum) {
        Intent intent = new Intent(RequestPhoneNumberActivity.this, OTPVerifyScreen.class);
        intent.putExtra("mobile_num",phoneNum);
        startActivity(intent);
    }


    public void closeAfterGap(){
        // Handler() posts to the looper of the calling thread, and the Runnable finishes the
        // activity after 2000 ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        },2000);
    }

    @Override
    protected void onDestroy() {
        // The flag is set first so callbacks arriving during teardown do nothing, and a
        // still-showing dialog is dismissed before super runs.
        isDestroyed = true;
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }
}
