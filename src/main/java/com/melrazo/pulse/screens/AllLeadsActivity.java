package com.melrazo.pulse.screens;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.melrazo.pulse.R;
import com.melrazo.pulse.data.EventData;
import com.melrazo.pulse.data.LeadsComparator;
import com.melrazo.pulse.ui.AutofitRecyclerView;
import com.melrazo.pulse.ui.EventsAdapter;
import com.melrazo.pulse.user.Preferences;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Lists leads across all of the organizer's events, read from
 * "leads/<organizerId>/<eventId>/<leadId>". Each lead is labelled with its event's title.
 */
public class AllLeadsActivity extends BaseActivity {

    AutofitRecyclerView leadsList;
    EventsAdapter adapter;
    DatabaseReference ref;
    View progressBar;

    HashMap<String, String> eventIdsNameMap = new HashMap<>();
    List<String> eventsIds = new ArrayList<>();
    List<EventData.Lead> allLeads;

    /**
     * The listener is added with addValueEventListener, so it runs on the first load and again
     * whenever the data changes. The contains check keeps eventsIds free of duplicates across
     * runs.
     */
    ValueEventListener listener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            // Each call carries every lead again, so the list is rebuilt rather than appended to.
            allLeads = new ArrayList<>();
            if(dataSnapshot!=null && dataSnapshot.getChildrenCount() > 0){
                for(final DataSnapshot snapshot : dataSnapshot.getChildren()){
                    final String eventId = snapshot.getKey();
                    if(!eventsIds.contains(eventId))
                        eventsIds.add(eventId);

                    if (snapshot != null && snapshot.getChildrenCount() > 0) {
                        for (DataSnapshot child : snapshot.getChildren()) {
                            EventData.Lead lead = new EventData.Lead(child);
                            lead.eventId = eventId;
                            allLeads.add(lead);
                        }
                    }
                }
                // Only a non-empty snapshot reaches sorting and the name lookup.
                Collections.sort(allLeads, new LeadsComparator());
                getEventNamesForIds();
            } else {
                // No leads at all: the "No Leads" card, with no titles to wait for.
                setNameToLeadsList();
            }
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
            Toast.makeText(AllLeadsActivity.this, "Could not open leads.", Toast.LENGTH_SHORT).show();
            progressBar.setVisibility(View.GONE);
            finish();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_leads_layout);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("All Leads");

        leadsList = (AutofitRecyclerView) findViewById(R.id.leads_list);
        progressBar = findViewById(R.id.top_progress_bar);
        adapter = new EventsAdapter(this);
        leadsList.setAdapter(adapter);
        loadAllLeads();
    }

    public void loadAllLeads(){
        allLeads = new ArrayList<>();

        progressBar.setVisibility(View.VISIBLE);
        Preferences pref = Preferences.getInstance(this);
        String organizerId = pref.getUserAccountId();
        ref = FirebaseDatabase.getInstance().getReference("leads/"+organizerId);
        ref.addValueEventListener(listener);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Clearing first keeps the export item from being added twice when the menu is rebuilt.
        menu.clear();
        getMenuInflater().inflate(R.menu.menu_export, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home){
            finish();
        } else if(item.getItemId() == R.id.action_export) {
            if(allLeads !=null && allLeads.size() > 0) {
                reportActionToAnalytics("exportAttendeeList", null);

                checkReadPermissions();
            } else {
                Toast.makeText(AllLeadsActivity.this, "No data to export", Toast.LENGTH_SHORT).show();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Export needs read permission first, then write permission. Request code
     * PERMISSION_READ_EXTERNAL_STORAGE resumes with the write check and
     * PERMISSION_WRITE_EXTERNAL_STORAGE with createData. A denial ends the chain without a message.
     */
    public void checkReadPermissions(){
        if ((ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
            // Read permission is missing. Request it
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    PERMISSION_READ_EXTERNAL_STORAGE);
        } else {
            checkWritePermission();
        }
    }

    public void checkWritePermission(){
        if ((ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
            // Write permission is missing. Request it
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    PERMISSION_WRITE_EXTERNAL_STORAGE);
        } else {
            createData();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if(requestCode == PERMISSION_READ_EXTERNAL_STORAGE){
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                checkWritePermission();
            }
        } else if(requestCode == PERMISSION_WRITE_EXTERNAL_STORAGE){
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                createData();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // ref is set in loadAllLeads, which onCreate always calls.
        ref.removeEventListener(listener);
        super.onDestroy();
    }

    /**
     * This starts one single-value read per event id, and the results may come back in any order.
     */
    public void getEventNamesForIds(){
        Preferences pref = Preferences.getInstance(this);
        String organizerId = pref.getUserAccountId();
        for(final String key : eventsIds){
            FirebaseDatabase.getInstance().getReference("eventCards/"+organizerId+"/"+key+"/title").addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // The first title stored wins. A missing title is stored as null but still
                    // counts toward the total.
                    if(!eventIdsNameMap.containsKey(key))
                        eventIdsNameMap.put(key, dataSnapshot.getValue(String.class));

                    // The list is shown only once every id has a map entry, which means after the
                    // last title arrives.
                    if(eventIdsNameMap.size() == eventsIds.size())
                        setNameToLeadsList();
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    // A title that cannot be read counts like a missing one.
                    if(!eventIdsNameMap.containsKey(key))
                        eventIdsNameMap.put(key, null);

                    if(eventIdsNameMap.size() == eventsIds.size())
                        setNameToLeadsList();
                }
            });
        }
    }

    public void setNameToLeadsList(){
        for(EventData.Lead lead: allLeads){
            lead.eventName = eventIdsNameMap.get(lead.eventId);
        }

        if(allLeads != null && allLeads.size() > 0) {
            adapter.setAllLeadsList(allLeads, null);
            progressBar.setVisibility(View.GONE);
        } else {
            adapter.setNullCaseItem("No Leads", R.drawable.ic_no_leads, null, false);
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Builds export rows of event, name, email and mobile number. Leads without an event name are
     * left out. Commas in the text fields become spaces, so no field holds a comma. lead.name must
     * be non-null.
     */
    public void createData(){
        Preferences pref = Preferences.getInstance(this);
        String fileName = "Leads List - "+pref.getUserName();
        List<List<String>> listOfData = new ArrayList<>();
        if(allLeads != null) {
            for (int i = 0; i < allLeads.size(); i++) {
                EventData.Lead lead = allLeads.get(i);
                if(lead.eventName != null) {
                    List<String> innerList = new ArrayList<>();
                    innerList.add(lead.eventName.replaceAll(",", " "));
                    innerList.add(lead.name.replace(",", " "));
                    innerList.add(lead.email != null ? lead.email.replace(",", " ") : "");
                    innerList.add(lead.mobileNo != null ? lead.mobileNo : "");
                    listOfData.add(innerList);
                }
            }
        }
        String[] subTitles = {"EVENT","NAME", "EMAIL", "MOBILE NO"};
        writeToSDFile(fileName, new ArrayList<>(Arrays.asList(subTitles)), listOfData, fileName);
    }

}
