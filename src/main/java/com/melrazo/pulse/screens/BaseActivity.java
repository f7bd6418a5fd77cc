/*
 * Common activity behaviour for the app's screens. On creation it sets up analytics once the wake
 * lock permission is held, and it stops blacklisted users with a dialog whose only exit is logout
 * or closing the screen. It also offers helpers for phone calls, email, opening an event,
 * exporting and sharing text or CSV files, saving draft events and testing whether an event is
 * empty. On every resume it registers itself as the application's connectivity listener and
 * colours the status bar and action bar: primary colours when online, grey when offline. A call
 * that needs a permission first stores the number in phoneNo, and onRequestPermissionsResult reads
 * it back once the permission is granted.
 */
package com.melrazo.pulse.screens;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.Toast;

import com.melrazo.pulse.OrganizerApplication;
import com.melrazo.pulse.R;
import com.melrazo.pulse.data.AllEvents;
import com.melrazo.pulse.data.Event;
import com.melrazo.pulse.receivers.UpdateReceiver;
import com.melrazo.pulse.user.Preferences;
import com.melrazo.pulse.utils.CSVUtils;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.File;
import java.io.FileWriter;
import java.util.List;

public class BaseActivity extends AppCompatActivity
        implements UpdateReceiver.ConnectivityReceiverListener {

    /**
     * Stays null until the wake lock permission is granted, so reportActionToAnalytics drops
     * events until then.
     */
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Number waiting for the CALL_PHONE permission result; makePhoneCall clears it after dialing.
     */
    String phoneNo;
    /**
     * Request codes that onRequestPermissionsResult matches on; only the CALL_PHONE and WAKE_LOCK
     * codes are handled in this class.
     */
    private static final int PERMISSION_CALL_PHONE = 9;
    public static final int PERMISSION_READ_EXTERNAL_STORAGE = 16;
    public static final int PERMISSION_WRITE_EXTERNAL_STORAGE = 17;
    public static final int PERMISSION_WAKE_LOCK = 18;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Analytics is created on either path: here when the permission is already held, otherwise
        // in onRequestPermissionsResult after the user grants it.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WAKE_LOCK)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WAKE_LOCK},
                    PERMISSION_WAKE_LOCK);
        } else {
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        }

        // Runs on every creation, so a blacklisted user is stopped on whichever screen opens
        // first.
        checkIfIsBlackListedOrganizer();
    }

    public void checkIfIsBlackListedOrganizer() {
        if(Preferences.getInstance(BaseActivity.this).isUserBlackListed()) {
            SpannableString link = new SpannableString("Your account has been blocked. Please contact us at support@organizer.example.");
            // bold the contact address at the end of the message
            link.setSpan(new StyleSpan(Typeface.BOLD), 52, link.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            new AlertDialog.Builder(BaseActivity.this)
                    .setTitle("Account Blocked")
                    .setMessage(link)
                    .setCancelable(false)
                    .setPositiveButton("Logout", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            logout();
                            // Signed out, the screen closes; the home screen beneath then sees no
                            // user and opens the start screen.
                            finish();
                        }
                    }).show()
                    .setOnKeyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface arg0, int keyCode,
                                             KeyEvent event) {
                            // Back closes the screen but does not log out.
                            if (keyCode == KeyEvent.KEYCODE_BACK) {
                                finish();
                            }
                            // Returning true consumes every key, not only back, so no key reaches
                            // the dialog's default handling.
                            return true;
                        }
                    });
        }
    }

    public void logout() {
        // Reported first, because the account data is cleared further down; it is skipped if
        // analytics was never created.
        reportActionToAnalytics("drawerLogoutClick", null);
        String userAccountId = Preferences.getInstance(BaseActivity.this).getUserAccountId();
        // Unsubscribes only for ids without "@". An id containing "@" is never unsubscribed from a
        // topic.
        if (userAccountId != null && (!userAccountId.contains("@"))) {
            FirebaseMessaging.getInstance().unsubscribeFromTopic(userAccountId);
        }
        ((OrganizerApplication) getApplication()).deleteToken();
        ((OrganizerApplication) getApplication()).clearAuthPref();
        // Local event data and preferences are wiped before the Firebase sign-out.
        AllEvents.getInstance().removeInstance();
        Preferences.getInstance(this).clear();
        FirebaseAuth.getInstance().signOut();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }


    public void reportActionToAnalytics(String eventName, Bundle params) {
        if (mFirebaseAnalytics != null)
            mFirebaseAnalytics.logEvent(eventName, params);
    }


    /**
     * Stores the number first so it survives the asynchronous permission prompt.
     */
    public void callPhone(String phoneNumber) {
        phoneNo = phoneNumber;
        if (ContextCompat.checkSelfPermission(BaseActivity.this,
                Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(BaseActivity.this,
                    new String[]{Manifest.permission.CALL_PHONE}, PERMISSION_CALL_PHONE);
        } else {
            makePhoneCall(phoneNumber);
        }
    }

    public void makePhoneCall(String phoneNumber) throws SecurityException {
        Intent callIntent = new Intent(Intent.ACTION_CALL);
        callIntent.setData(Uri.parse("tel:" + phoneNumber));
        // ACTION_CALL dials at once, with no confirmation screen, which is why CALL_PHONE is
        // needed.
        startActivity(callIntent);
        phoneNo = null;
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Each resumed activity replaces the previous listener, so connectivity changes reach the
        // screen in front.
        OrganizerApplication.getInstance().setConnectivityListener(this);
        // Reads the current state directly instead of waiting for a change callback, so the
        // colours are right even if the connection changed while this screen was away.
        checkStatusBar();
    }

    /**
     * Empty here; subclasses can override it to reload their data.
     */
    public void onDataRefreshRequest() {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        if (requestCode == PERMISSION_CALL_PHONE) {
            // An empty grantResults means the request was interrupted, so it is treated the same
            // as a denial and no call is made.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                makePhoneCall(phoneNo);
            }
        } else if (requestCode == PERMISSION_WAKE_LOCK) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
            }
        }
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        // Returns null when there is no active network, which counts as offline.
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    public void sendEmail(String email) {
        Intent email1 = new Intent(Intent.ACTION_SEND);
        email1.setType("plain/text");
        email1.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
        // The chooser lets the user pick the mail app every time.
        startActivity(Intent.createChooser(email1, "Send mail..."));
    }

    public void openEventDetail(String eventID) {
        Intent intent = new Intent(this, NewEventDetailActivity2.class);
        intent.putExtra("event_id", eventID);
        startActivity(intent);
    }

    /**
     * Writes the text into a folder in the external cache and offers it to other apps through
     * FileProvider, under the authority "<package name>.provider".
     */
    public void writeToTextFile(String fileName, String html, String title) {
        File exportDir = new File(getExternalCacheDir() + "/EhTxt");
        // have the object build the directory structure, if needed.
        exportDir.mkdirs();
        // create the file to write to
        File mFile = new File(exportDir, fileName + ".txt");
        FileWriter writer = null;
        try {
            writer = new FileWriter(mFile);
            writer.write(html);
            writer.flush();
            writer.close();
        } catch (Exception e) {
            Toast.makeText(this, "Export failed", Toast.LENGTH_LONG).show();
            return;
        }
        Uri path = FileProvider.getUriForFile(this,
                getApplicationContext().getPackageName() + ".provider",
                mFile);
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, title);
        sharingIntent.putExtra(Intent.EXTRA_STREAM, path);
        sharingIntent.setType("text/html");
        startActivity(sharingIntent);
    }

    /**
     * Writes one CSV line for the header, then one per attendee row; an empty attendees list gives
     * a file with only the header.
     */
    public void writeToSDFile(String fileName, List<String> header, List<List<String>> attendees, String title) {
        File exportDir = new File(getExternalCacheDir() + "/EhCSV");
        // have the object build the directory structure, if needed.
        exportDir.mkdirs();
        // create the file to write to
        File mFile = new File(exportDir, fileName + ".csv");
        FileWriter fw = null;
        try {
            // open a stream to write to created file
            fw = new FileWriter(mFile);
            // Write the header
            CSVUtils.writeLine(fw, header);
            // Write the data
            for (List<String> eachAttendee : attendees) {
                CSVUtils.writeLine(fw, eachAttendee);
            }

            fw.flush();
            fw.close();
        } catch (Exception e) {
            Toast.makeText(this, "Export failed", Toast.LENGTH_LONG).show();
            return;
        }
        Uri path = FileProvider.getUriForFile(this,
                getApplicationContext().getPackageName() + ".provider",
                mFile);
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, title);
        sharingIntent.putExtra(Intent.EXTRA_STREAM, path);
        sharingIntent.setType("text/html");
        startActivity(sharingIntent);
    }

    /**
     * Stamps the event with preferenceId and writes it under draftEvents/<account>/<preferenceId>.
     * A second save with the same id replaces the stored draft.
     */
    public void saveEventToFirebase(String preferenceId, Event draftEvent) {
        String userAccountId = Preferences.getInstance(this).getUserAccountId();
        draftEvent.setNewPreferenceId(preferenceId);
        FirebaseDatabase.getInstance().getReference("draftEvents/" + userAccountId + "/" + preferenceId).setValue(draftEvent);
    }

    public boolean checkIfEventIsEmpty(Event event) {
        // True only if all six fields are null or empty. For example, an event with just a city of
        // "Paris" and nothing else returns false.
        if ((event.title == null || event.title.length() <= 0) &&
                (event.description == null || event.description.length() <= 0) &&
                (event.city == null || event.city.length() <= 0) &&
                (event.venue == null || event.venue.length() <= 0) &&
                (event.durations == null || event.durations.size() <= 0) &&
                (event.ehPrices == null || event.ehPrices.size() <= 0)) {
            return true;
        }
        return false;
    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        // Recolours the bars first, then gives subclasses their hook.
        showToolbar(isConnected);
        doSpecialOnNetworkChange();
    }

    /**
     * Empty here; subclasses can override it to react when the connection changes.
     */
    public void doSpecialOnNetworkChange() {

    }

    public void checkStatusBar() {
        showToolbar(UpdateReceiver.isConnected());
    }

    public void showToolbar(boolean isConnected) {
        Window window = getWindow();
        if (isConnected) {
            // setStatusBarColor exists only from Lollipop on, so older devices keep their status
            // bar and only the action bar changes.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
            }
            // Screens without a support action bar return null here and only the status bar is
            // recoloured.
            if (getSupportActionBar() != null)
                getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorPrimary)));
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.setStatusBarColor(getResources().getColor(R.color.gray600));
            }
            if (getSupportActionBar() != null)
                getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.gray500)));
        }
    }
}
