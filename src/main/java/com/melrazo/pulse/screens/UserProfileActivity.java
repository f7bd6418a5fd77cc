/*
 * Shows the signed-in user's profile and lets them edit their name and mobile number. Each
 * onResume gets an ID token from the application, then fetches the profile, switching between a
 * progress bar, the scrolling form and a retry view. A loaded profile fills the form and puts the
 * screen in view mode. The edit menu item switches to edit mode, and accept validates the fields
 * and sends an update with a fresh token; on success it may store the new mobile and open OTP
 * verification. An isDestroyed flag set in onDestroy makes each async callback skip UI work once
 * the screen is gone.
 */
package com.melrazo.pulse.screens;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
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
import com.melrazo.pulse.network.FetchUserProfileRequest;
import com.melrazo.pulse.network.UpdateUserProfile;
import com.melrazo.pulse.user.Preferences;
import com.melrazo.pulse.views.CircularImageView;

import java.util.HashMap;

public class UserProfileActivity extends BaseActivity {

    EditText nameEt;
    TextInputLayout name;
    EditText emailET;
    TextInputLayout email;
    EditText phoneNoET;
    TextInputLayout phoneNo;
    CircularImageView profileImg;
    View progressBar;
    ScrollView profileParent;
    View retryLayout;

    TextView accountHolderName;
    TextView accountHolderAccountNo;
    TextView accountHolderIfsc;
    TextView editBankDetailsMessage;
    TextView verifyOtpBtn;
    /**
     * Read-only labels filled in setUserProfileDetails; spans color the label part, and the value
     * follows as plain text.
     */
    TextView buisnessName,gstIn,state;

    /**
     * Kept so changeEditableState can swap them; they stay null until onCreateOptionsMenu has run,
     * and changeEditableState checks for that before touching them.
     */
    MenuItem editItem;
    MenuItem acceptItem;

    private static final int STATE_VIEW = 1;
    private static final int STATE_EDIT = 2;
    /**
     * Starts at 0, which matches neither constant, so before the first load the menu shows edit
     * and back press leaves without the unsaved-changes prompt. The edit action sets it to
     * STATE_EDIT; accept and every profile load set it back to STATE_VIEW.
     */
    int currentState;

    /**
     * Set in onDestroy and read by every token and network callback, which may arrive after the
     * activity is gone; each one skips view and dialog work when it is true.
     */
    boolean isDestroyed;

    /**
     * Created only by the accept action and dismissed by the update callbacks or by onDestroy.
     */
    ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        progressBar= findViewById(R.id.top_progress_bar);
        profileParent= (ScrollView) findViewById(R.id.profile_parent);
        retryLayout= findViewById(R.id.view_retry);
        verifyOtpBtn= (TextView) findViewById(R.id.verify_otp);

        // The retry view appears when a token or fetch fails; tapping it reruns the whole
        // token-then-fetch sequence.
        findViewById(R.id.retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                makeUserProfileRequest();
            }
        });

        profileImg= (CircularImageView) findViewById(R.id.user_img);
        name= (TextInputLayout) findViewById(R.id.name);
        // The editable fields are taken from their TextInputLayout wrappers, and the wrappers are
        // kept too so changeEditableState can change their focusability.
        nameEt= name.getEditText();
        email= (TextInputLayout) findViewById(R.id.email);
        emailET= email.getEditText();
        phoneNo= (TextInputLayout) findViewById(R.id.phone_no);
        phoneNoET= phoneNo.getEditText();

        accountHolderName= (TextView) findViewById(R.id.accountholder_name);
        accountHolderAccountNo= (TextView) findViewById(R.id.accountholder_accountno);
        accountHolderIfsc= (TextView) findViewById(R.id.accountholder_ifsc);
        editBankDetailsMessage= (TextView) findViewById(R.id.edit_bank_details_message);
        buisnessName= (TextView) findViewById(R.id.buisness_name);
        state= (TextView) findViewById(R.id.state);
        gstIn= (TextView) findViewById(R.id.gstIn);
    }
    /**
     * Only the presence of an unverified mobile matters here: when it is set, the button opens OTP
     * verification for the number captured from this profile object; otherwise the button is
     * hidden.
     */
    public void changeVerifyOTPBtnState(final FetchUserProfileRequest.UserProfileObject profileObject){
        if(profileObject.getUnverifiedMobile()!=null){
            verifyOtpBtn.setVisibility(View.VISIBLE);
            verifyOtpBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    moveToVerifyOtpScreen(profileObject.getUnverifiedMobile());
                }
            });
        }else{
            verifyOtpBtn.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching here rather than in onCreate reloads the form each time the screen returns to
        // the front, e.g. after OTP verification; the reload resets to view mode and overwrites
        // any unsaved edits.
        makeUserProfileRequest();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Cleared first so a repeated call does not add the menu items twice.
        menu.clear();
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_user_profile, menu);
        // changeEditableState toggles these two items; when the details came first, they follow
        // the current mode here.
        editItem= menu.findItem(R.id.action_edit);
        acceptItem= menu.findItem(R.id.action_accept);
        editItem.setVisible(currentState!= STATE_EDIT);
        acceptItem.setVisible(currentState== STATE_EDIT);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;

            case R.id.action_edit:
                // Only the title, the field state and currentState change here; no network call
                // happens until accept.
                reportActionToAnalytics("editProfile", null);
                getSupportActionBar().setTitle("Edit Profile");
                changeEditableState(true);
                currentState= STATE_EDIT;
                break;

            case R.id.action_accept:
                // On a validation failure checkIfTrueToAccept has already shown a toast, and the
                // screen stays in edit mode.
                if(checkIfTrueToAccept()){
                    reportActionToAnalytics("saveEditedProfile", null);
                    progressDialog= ProgressDialog.show(this, null, "Updating Profile. Please wait...");
                    makeUpdateProfileRequest();
                    // Set as soon as the request is sent, so back press during the update leaves
                    // without the prompt; the fields return to read-only only when a successful
                    // network response arrives.
                    currentState= STATE_VIEW;
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // In edit mode, back, and also the toolbar home button that routes here, asks for
        // confirmation instead of leaving.
        if(currentState== STATE_EDIT){
            showUnsavedChangesAlert();

        }else{
            super.onBackPressed();
        }
    }

    /**
     * Okay finishes the activity directly, skipping onBackPressed so the prompt does not reappear;
     * Cancel only closes the dialog and keeps edit mode.
     */
    public void showUnsavedChangesAlert(){
        AlertDialog.Builder builder= new AlertDialog.Builder(this);
        builder.setTitle("Unsaved changes")
                .setMessage("You have unsaved changes. Do you wish to continue without saving changes?")
                .setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.show();
    }

    public void makeUpdateProfileRequest(){
        // The token is fetched asynchronously first; the update is sent only from its success
        // callback, and only if the activity still exists.
        OrganizerApplication app= (OrganizerApplication) getApplication();
        app.getToken(new RefreshIdTokenCallback() {
            @Override
            public void onSuccess(String s, String s1, int i) {
                if(!isDestroyed){
                    // The field values are read when the token arrives, not when accept was
                    // pressed, and are trimmed the same way as in validation.
                    UpdateUserProfile.submit(UserProfileActivity.this,
                            nameEt.getText().toString().trim(),
                            phoneNoET.getText().toString().trim(), s,
                            Request.Priority.IMMEDIATE, new Response.Listener<HashMap<String, String>>() {
                                @Override
                                public void onResponse(HashMap<String, String> stringStringHashMap, boolean isFromCache) {
                                    // Cached responses are ignored, so only a real server answer
                                    // closes the dialog and leaves edit mode.
                                    if(isDestroyed || isFromCache){
                                        return;
                                    }
                                    progressDialog.dismiss();
                                    changeEditableState(false);
                                    getSupportActionBar().setTitle("Profile");

                                    // Mobile and name are checked independently. When mobile is
                                    // otp_sent, the new mobile is stored as both unverified and
                                    // current before the OTP screen opens.
                                    if (stringStringHashMap.get("mobile").equalsIgnoreCase("otp_sent")) {
                                        Preferences.getInstance(UserProfileActivity.this).recordUserUnverifiedMobile(phoneNoET.getText().toString().trim());
                                        Preferences.getInstance(UserProfileActivity.this).recordUserMobile(phoneNoET.getText().toString().trim());
                                        Toast.makeText(UserProfileActivity.this, "Otp sent successfully", Toast.LENGTH_SHORT).show();
                                        // The OTP screen gets the same trimmed text that was just
                                        // stored; when the user comes back, onResume fetches the
                                        // profile again.
                                        moveToVerifyOtpScreen(phoneNoET.getText().toString().trim());
                                    }
                                    // The constant comes first, so a missing "name" entry just
                                    // skips this branch.
                                    if ("updated".equalsIgnoreCase(stringStringHashMap.get("name"))) {
                                        Preferences.getInstance(UserProfileActivity.this).recordUserName(nameEt.getText().toString().trim());
                                        Toast.makeText(UserProfileActivity.this, "Name updated successfully", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    if (!isDestroyed) {
                                        progressDialog.dismiss();
                                        Toast.makeText(UserProfileActivity.this, "Error updating profile. Please try again.", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                // A token failure is reported the same way as a request failure; the fields and
                // the accept item stay as they were, so the user can press accept again.
                if(!isDestroyed){
                    progressDialog.dismiss();
                    Toast.makeText(UserProfileActivity.this, "Error updating profile. Please try again.", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    /**
     * The number is passed under the extra key "mobile_num".
     */
    public void moveToVerifyOtpScreen(String mobileNo){
        Intent intent= new Intent(this, OTPVerifyScreen.class);
        intent.putExtra("mobile_num", mobileNo);
        startActivity(intent);
    }

    /**
     * The checks run in order and stop at the first failure, each with its own toast: empty name,
     * empty mobile, name shorter than 3, mobile not exactly 10 characters. Lengths are measured on
     * trimmed text, so " Al " trims to "Al", length 2, and fails, and a 9-character number fails
     * too. Only the length is checked, not which characters are used.
     */
    public boolean checkIfTrueToAccept(){
        if((nameEt.getText()==null)
                || (nameEt.getText().toString().trim().length()==0)){
            Toast.makeText(this, "Name is required", Toast.LENGTH_SHORT).show();
            return false;
        }
        if((phoneNoET.getText()==null)
                || (phoneNoET.getText().toString().trim().length()==0)){
            Toast.makeText(this, "Mobile number is required", Toast.LENGTH_SHORT).show();
            return false;
        }
        if(nameEt.getText().toString().trim().length()<3){
            Toast.makeText(this, "Name should have at least 3 characters", Toast.LENGTH_SHORT).show();
            return false;
        }
        if(phoneNoET.getText().toString().trim().length()!=10){
            Toast.makeText(this, "Please enter a valid 10-digit mobile number", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    public void makeUserProfileRequest(){
        // The form is hidden while loading; success shows it again, and failure shows the retry
        // view instead.
        progressBar.setVisibility(View.VISIBLE);
        profileParent.setVisibility(View.GONE);
        OrganizerApplication app= (OrganizerApplication) getApplication();
        app.getToken(new RefreshIdTokenCallback() {
            @Override
            public void onSuccess(String s, String s1, int i) {
                if(!isDestroyed){
                    FetchUserProfileRequest.submit(UserProfileActivity.this,
                            s, Request.Priority.IMMEDIATE, mListener, errorListener);
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                if(!isDestroyed) {
                    progressBar.setVisibility(View.GONE);
                    profileParent.setVisibility(View.GONE);
                    retryLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * One success callback shared by every fetch. Unlike the update listener, it does not skip
     * cached responses, so a cached profile fills the form as well.
     */
    Response.Listener<FetchUserProfileRequest.UserProfileObject> mListener= new Response.Listener<FetchUserProfileRequest.UserProfileObject>() {
        @Override
        public void onResponse(FetchUserProfileRequest.UserProfileObject userProfileObject, boolean isFromCache) {
            if(isDestroyed){
                return;
            }
            progressBar.setVisibility(View.GONE);
            profileParent.setVisibility(View.VISIBLE);
            retryLayout.setVisibility(View.GONE);
            setUserProfileDetails(userProfileObject);
        }
    };

    /**
     * Shared by all fetches; a request error hides both the progress bar and the form and offers
     * retry.
     */
    Response.ErrorListener errorListener= new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError volleyError) {
            if(!isDestroyed){
                progressBar.setVisibility(View.GONE);
                profileParent.setVisibility(View.GONE);
                retryLayout.setVisibility(View.VISIBLE);
            }
        }
    };

    public void setUserProfileDetails(final FetchUserProfileRequest.UserProfileObject userProfileObject){
        // The picture URL comes from the locally stored profile in Preferences, not from the
        // fetched object.
        Glide.with(this)
                .load(Preferences.getInstance(this).getUserProfile().getPictureURL())
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .crossFade()
                .centerCrop()
                .into(profileImg);
        nameEt.setText(userProfileObject.getName());
        emailET.setText(userProfileObject.getEmail());
        // A pending unverified mobile takes precedence over the verified one; if both are null,
        // the field keeps whatever text it already had.
        if(userProfileObject.getUnverifiedMobile()!=null){
            phoneNoET.setText(userProfileObject.getUnverifiedMobile());
        }else{
            if(userProfileObject.getPhoneNo()!=null) {
                phoneNoET.setText(userProfileObject.getPhoneNo());
            }
        }
        changeVerifyOTPBtnState(userProfileObject);

        SpannableString s= new SpannableString("Account Holder's Name : " + userProfileObject.getAccountHolderName());
        // Each span end is the index just past the label's colon. For example, "Account Holder's
        // Name : " has its colon at index 22, so end 23 colors the label and leaves the value
        // unstyled. Changing a label's text means changing its end index too.
        s.setSpan(new ForegroundColorSpan(Color.parseColor("#3e3e3e")), 0, 23, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        accountHolderName.setText(s);

        s= new SpannableString("Bank Account Number : " + userProfileObject.getAccountHolderAccountNo());
        s.setSpan(new ForegroundColorSpan(Color.parseColor("#3e3e3e")), 0, 21, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        accountHolderAccountNo.setText(s);

        s= new SpannableString("Bank IFSC Code : " + userProfileObject.getAccountHolderIfsc());
        s.setSpan(new ForegroundColorSpan(Color.parseColor("#3e3e3e")), 0, 16, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        accountHolderIfsc.setText(s);

        SpannableString editBankMessageSpannable = new SpannableString("To update your bank details, mail us at\nsupport@mail.example");
        // Index 39 is the newline, so 0 to 39 colors the first line, and the underline runs from
        // 40 to the end over the second line.
        editBankMessageSpannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorPrimary)), 0, 39, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        editBankMessageSpannable.setSpan(new UnderlineSpan(), 40, editBankMessageSpannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        editBankDetailsMessage.setText(editBankMessageSpannable);
        editBankDetailsMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping anywhere on the message calls sendEmail with the same address that is
                // shown in the text.
                sendEmail("support@mail.example");
            }
        });

        s= new SpannableString("GSTIN : " + userProfileObject.getGstIn());
        // Here end 8 runs past "GSTIN :" and includes the trailing space, which shows no visible
        // color.
        s.setSpan(new ForegroundColorSpan(Color.parseColor("#3e3e3e")), 0, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        gstIn.setText(s);

        s= new SpannableString("Buisness Name : " + userProfileObject.getBuisnessName());
        s.setSpan(new ForegroundColorSpan(Color.parseColor("#3e3e3e")), 0, 15, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        buisnessName.setText(s);

        s= new SpannableString("State : " + userProfileObject.getState());
        s.setSpan(new ForegroundColorSpan(Color.parseColor("#3e3e3e")), 0, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        state.setText(s);

        // A fresh load always ends in view mode and discards any edit in progress.
        currentState= STATE_VIEW;
        changeEditableState(false);
    }

    /**
     * Email is disabled in both modes. The menu part is skipped when the menu has not been created
     * yet; onCreateOptionsMenu then sets visibility from currentState.
     */
    public void changeEditableState(boolean isEditable){
        nameEt.setEnabled(isEditable);
        name.setFocusable(isEditable);
        phoneNoET.setEnabled(isEditable);
        phoneNo.setFocusable(isEditable);
        emailET.setEnabled(false);
        if(editItem== null){
            return;
        }
        if(isEditable){
            editItem.setVisible(false);
            acceptItem.setVisible(true);
        }else{
            editItem.setVisible(true);
            acceptItem.setVisible(false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The progress dialog is dismissed here so it does not outlive the activity window.
        isDestroyed= true;
        if(progressDialog!= null && progressDialog.isShowing()){
            progressDialog.dismiss();
        }
    }
}
