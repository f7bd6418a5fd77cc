/*
 * Shows the SMS templates stored under the smsTemplates node of the Firebase Realtime Database so
 * the user can choose one for an event. onCreate reads the event id, title and timings from the
 * intent, attaches the adapter and starts loading. The value listener converts every child
 * snapshot into an SMSTemplateObject and hands the list, together with the event data, to the
 * adapter. The listener stays registered for the life of the screen and is removed in onDestroy,
 * and a separate button opens an email chooser for requesting a new template.
 */
package com.melrazo.pulse.screens;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.melrazo.pulse.R;
import com.melrazo.pulse.data.EventTiming;
import com.melrazo.pulse.data.SMSTemplateObject;
import com.melrazo.pulse.ui.AutofitRecyclerView;
import com.melrazo.pulse.ui.EventsAdapter;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

public class SelectSMSTemplateActivity extends BaseActivity {

    EventsAdapter adapter;

    /**
     * Starts empty, but onCreate replaces it with the list passed in the intent, which is
     * forwarded unchanged to the adapter with every load.
     */
    ArrayList<EventTiming> eventTimings = new ArrayList<>();

    String eventId;

    String eventTitle;

    AutofitRecyclerView recyclerView;

    View progressBar;

    @Override public void onCreate(final Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_sms_template);

        eventId = getIntent().getStringExtra("event_id");

        eventTitle = getIntent().getStringExtra("event_title");

        eventTimings = getIntent().getParcelableArrayListExtra("event_timings");

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Select SMS Template");

        recyclerView = findViewById(R.id.sms_templates);

        progressBar = findViewById(R.id.top_progress_bar);

        final TextView button = findViewById(R.id.request_new_template);

        adapter = new EventsAdapter(this);
        recyclerView.setAdapter(adapter);

        button.setOnClickListener(new View.OnClickListener(){
            @Override public void onClick(final View v){
                sendEmailToSupportForRequestTemplate();
            }
        });

        loadSmsTemplates();

    }

    private void sendEmailToSupportForRequestTemplate(){

        final Intent intent = new Intent(Intent.ACTION_SEND);
        // The message/rfc822 type set below asks the chooser for apps that handle email messages,
        // with the recipient and subject filled in.
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@organizer.example"});
        intent.putExtra(Intent.EXTRA_SUBJECT, "Request for new SMS template");
        intent.setType("message/rfc822");
        startActivity(Intent.createChooser(intent, "Choose an Email client :"));
    }

    /**
     * It is registered with addValueEventListener, so it runs on the first load and again whenever
     * the templates change. Each run rebuilds the full list.
     */
    ValueEventListener listener = new ValueEventListener(){
        @Override public void onDataChange(final DataSnapshot dataSnapshot){
            if(dataSnapshot != null && dataSnapshot.getChildrenCount() > 0){
                final ArrayList<SMSTemplateObject> list = new ArrayList<>();
                for(final DataSnapshot data : dataSnapshot.getChildren()){
                    final SMSTemplateObject template = data.getValue(SMSTemplateObject.class);
                    list.add(template);
                }
                setRecyclerViewData(list);
            } else {
                // With no children, the adapter shows a placeholder message instead of an empty
                // list.
                adapter.setNullCaseItem("No Sms Templates.", R.drawable.ic_no_sales, null, false);
            }
            progressBar.setVisibility(View.GONE);
        }

        // A cancelled read, such as one refused by database rules, hides the progress bar, shows a
        // toast and closes the screen.
        @Override public void onCancelled(final DatabaseError databaseError){
            progressBar.setVisibility(View.GONE);
            Toast.makeText(SelectSMSTemplateActivity.this, "Permission Denied", Toast.LENGTH_SHORT).show();
            finish();
        }
    };

    public void loadSmsTemplates(){
        progressBar.setVisibility(View.VISIBLE);
        FirebaseDatabase.getInstance().getReference("smsTemplates")
                .addValueEventListener(listener);
    }

    public void setRecyclerViewData(final ArrayList<SMSTemplateObject> list){
        adapter.setSmsTemplateObjects(list, eventId, eventTitle, eventTimings);
    }

    @Override public void onDestroy(){
        // The same listener instance is removed so that template updates no longer reach a
        // destroyed activity.
        FirebaseDatabase.getInstance().getReference("smsTemplates")
                .removeEventListener(listener);
        super.onDestroy();
    }

    @Override public boolean onOptionsItemSelected(final MenuItem item){
        switch(item.getItemId()){
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
