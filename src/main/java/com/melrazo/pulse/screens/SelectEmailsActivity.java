/*
 * Lists the email addresses in the device contacts so the organizer can pick recipients, then asks
 * the server to email them about an event whose id, title and venue come from the intent. Reading
 * contacts needs READ_CONTACTS: getEmails either loads at once or requests permission, and
 * onRequestPermissionsResult loads after a grant. The loaded list starts with the SELECT_ALL
 * sentinel, which the send path removes before the request. A separate button opens a web preview
 * of the email, passing the event id and a fresh token as query parameters.
 */
package com.melrazo.pulse.screens;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.auth0.api.callback.RefreshIdTokenCallback;
import com.melrazo.pulse.OrganizerApplication;
import com.melrazo.pulse.R;
import com.melrazo.pulse.network.SendEmailToContactsRequest;
import com.melrazo.pulse.ui.AutofitRecyclerView;
import com.melrazo.pulse.ui.SelectEmailsAdapter;

import java.util.ArrayList;
import java.util.HashSet;

public class SelectEmailsActivity extends BaseActivity {

    public static final int PERMISSION_READ_CONTACTS = 17;
    /**
     * Sentinel placed at index 0 of the adapter's list to stand for selecting every address; code
     * that uses the selection removes it when it comes first.
     */
    public static final String SELECT_ALL = "SELECT ALL";

    AutofitRecyclerView recyclerView;
    SelectEmailsAdapter adapter;
    View topProgressBar;
    String eventId;
    String eventTitle;
    String eventVenue;
    /**
     * Created when sending starts and dismissed on every outcome of the token and send calls.
     */
    ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_emails);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Select Emails");
        topProgressBar = findViewById(R.id.top_progress_bar);
        eventId = getIntent().getStringExtra("event_id");
        eventTitle = getIntent().getStringExtra("event_title");
        eventVenue = getIntent().getStringExtra("event_venue");

        findViewById(R.id.show_preview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((OrganizerApplication)getApplication()).getToken(new RefreshIdTokenCallback() {
                    @Override
                    public void onSuccess(String s, String s1, int i) {
                        reportActionToAnalytics("showEmailPreview", null);
                        // The token is carried as a query parameter, and the page opens in
                        // whichever app handles ACTION_VIEW for this address.
                        Uri contactEmailPreview = Uri.parse("https://organizer-portal.example/organizer/contact_email_preview.jsp").buildUpon()
                                .appendQueryParameter("eid", eventId)
                                .appendQueryParameter("token", s)
                                .build();
                        Intent intent = new Intent(Intent.ACTION_VIEW, contactEmailPreview);
                        startActivity(intent);
                    }

                    @Override
                    public void onFailure(Throwable error) {

                    }
                });

            }
        });

        recyclerView = (AutofitRecyclerView) findViewById(R.id.emails_list);
        adapter = new SelectEmailsAdapter(this);
        recyclerView.setAdapter(adapter);

        getEmails();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The send action is this menu's action_write_review item, and onOptionsItemSelected sends
        // the adapter's selection when it is tapped.
        menu.clear();
        getMenuInflater().inflate(R.menu.menu_write_review, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home){
            finish();
        }else if(item.getItemId() == R.id.action_write_review){
            sendEmailToContactsRequest(adapter.getSelectedEmails());
        }
        return super.onOptionsItemSelected(item);
    }

    public void printAllEmails(ArrayList<String> emails){
        // Only the first element is compared with SELECT_ALL, matching where getEmails inserts it;
        // the size check avoids an index error on an empty list.
        if(emails.size() > 0 && emails.get(0).equalsIgnoreCase(SELECT_ALL)){
            emails.remove(0);
        }
        for(String email : emails) {
            System.out.println(email);
        }

    }
    
    public void getEmails() {
        // Without permission nothing is loaded here, and the list appears only if the grant
        // callback runs.
        if (ContextCompat.checkSelfPermission(SelectEmailsActivity.this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(SelectEmailsActivity.this, new String[]{Manifest.permission.READ_CONTACTS}, PERMISSION_READ_CONTACTS);
        } else {
            topProgressBar.setVisibility(View.VISIBLE);
            ArrayList<String> emails = getNameEmailDetails();
            if(emails != null && emails.size() > 0){
                // The sentinel is added only when at least one address exists, so the list never
                // holds SELECT_ALL alone.
                emails.add(0, SELECT_ALL);
                adapter.setEmails(emails);
                topProgressBar.setVisibility(View.GONE);
            }else{
                Toast.makeText(SelectEmailsActivity.this, "No email addresses found in contacts", Toast.LENGTH_SHORT).show();
                topProgressBar.setVisibility(View.GONE);
                // An empty contact list closes the screen, since there is nobody to pick.
                finish();
            }
        }
    }

    
    public ArrayList<String> getNameEmailDetails() {
        ArrayList<String> names = new ArrayList<>();

        HashSet<String> mSet = new HashSet<>();
        ContentResolver cr = getContentResolver();
        String[] PROJECTION = new String[]{
                ContactsContract.CommonDataKinds.Email._ID, 
                ContactsContract.CommonDataKinds.Email.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Email.PHOTO_ID,              
                ContactsContract.CommonDataKinds.Email.DATA,
                ContactsContract.CommonDataKinds.Email.CONTACT_ID,
        };
        // Sorts rows whose display name has no @ first, then by display name, then by address
        // ignoring case; this order decides which spelling of a duplicate survives.
        String order = "CASE WHEN " 
                + ContactsContract.CommonDataKinds.Email.DISPLAY_NAME 
                + " NOT LIKE '%@%' THEN 1 ELSE 2 END, " 
                + ContactsContract.CommonDataKinds.Email.DISPLAY_NAME 
                + ", " 
                + ContactsContract.CommonDataKinds.Email.DATA 
                + " COLLATE NOCASE";
        String filter = ContactsContract.CommonDataKinds.Email.DATA + " NOT LIKE ''";
        
        // duplicate addresses are filtered out below
        Cursor cur = cr.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, PROJECTION, filter, null, order); 
        if (cur != null) { 
            if (cur.moveToFirst()) {
                do { 
                    // The indexes follow PROJECTION: 1 is the display name and 3 the address.
                    String name = cur.getString(1);
                    String emlAddr = cur.getString(3); 
                    
                    // keep unique only 
                    if (emlAddr != null && mSet.add(emlAddr.toLowerCase())) {
                        names.add(emlAddr);
                    }
                } while (cur.moveToNext()); 
            }
            // The cursor is closed after all rows are read, and a null cursor from the provider
            // gives an empty list.
            cur.close();
        }
        
        return names;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == PERMISSION_READ_CONTACTS){
            // Loads the list the same way getEmails does once access is granted; a refusal leaves
            // the list empty without closing the screen.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                topProgressBar.setVisibility(View.VISIBLE);
                ArrayList<String> emails = getNameEmailDetails();
                if(emails != null && emails.size() > 0){
                    emails.add(0, SELECT_ALL);
                    adapter.setEmails(emails);
                    topProgressBar.setVisibility(View.GONE);
                }else{
                    Toast.makeText(SelectEmailsActivity.this, "No email addresses found in contacts", Toast.LENGTH_SHORT).show();
                    topProgressBar.setVisibility(View.GONE);
                    finish();
                }
            }
        }
    }

    /**
     * Rejects an empty selection, drops the sentinel, then fetches a token and submits the
     * addresses with a text built from the event title plus " at " and the venue when there is
     * one. For example, title Launch and venue Hall give Launch at Hall, and a null venue gives
     * just Launch.
     */
    public void sendEmailToContactsRequest(final ArrayList<String> emails){
        if(emails == null || emails.size() == 0){
            Toast.makeText(this, "Please select at least one email.", Toast.LENGTH_SHORT).show();
        }else{
            // remove(0) changes the list that was passed in, not a copy.
            if(emails.size() > 0 && emails.get(0).equalsIgnoreCase(SelectEmailsActivity .SELECT_ALL)){
                emails.remove(0);
            }
            progressDialog = ProgressDialog.show(SelectEmailsActivity.this, null, "Sending Email request. Please wait..");
            ((OrganizerApplication)getApplication()).getToken(new RefreshIdTokenCallback() {
                @Override
                public void onSuccess(String s, String s1, int i) {
                    SendEmailToContactsRequest.submit(eventId, s, emails, eventTitle + (eventVenue != null? " at " + eventVenue : ""), Request.Priority.IMMEDIATE, SelectEmailsActivity.this, new Response.Listener<Void>() {
                        @Override
                        public void onResponse(Void response, boolean inCache) {
                            progressDialog.dismiss();
                            Toast.makeText(SelectEmailsActivity.this, "An email will be send to all your contacts shortly.", Toast.LENGTH_SHORT).show();
                            // Success closes the screen, while an error keeps it open so the user
                            // can send again.
                            finish();
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            progressDialog.dismiss();
                            Toast.makeText(SelectEmailsActivity.this, "Some problem occurred. Please try again.", Toast.LENGTH_SHORT).show();
                        }
                    });
                }

                @Override
                public void onFailure(Throwable error) {
                    progressDialog.dismiss();
                    Toast.makeText(SelectEmailsActivity.this, "Some problem occurred. Please try again.", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
