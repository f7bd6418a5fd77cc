/*
 * Lists an event's leads, passed in through the intent, and overlays follow-up flags and comments
 * read from the realtime database. Loading runs in two stages: a value listener on
 * "followups/<account>/<event>" marks each lead's follow-up state, and each time it fires it
 * reattaches a second listener on "leadsComments/<account>/<event>", which fills in comments and
 * builds or refreshes the list. Leads are matched to database keys by "mobile" plus the number,
 * falling back to "email" plus the cleaned address. The isDestroyed flag and onDestroy keep
 * comment callbacks from rebuilding the list after the screen finishes.
 */
package com.melrazo.pulse.screens;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melrazo.pulse.R;
import com.melrazo.pulse.data.EventData;
import com.melrazo.pulse.data.LeadsComparator;
import com.melrazo.pulse.ui.EventsAdapter;
import com.melrazo.pulse.user.Preferences;
import com.melrazo.pulse.utils.Utils;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class EventLeadsListActivity extends BaseActivity {
    private String eventId;
    private List<EventData.Lead> leads;
    RecyclerView salesList;
    ProgressBar progressBar;
    TextView nullCaseText;
    DatabaseReference ref;
    DatabaseReference commentsRef;
    ValueEventListener commentsListener;
    boolean isDestroyed;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recyclerview_layout);

        setTitle("Leads");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The list arrives as parcelables from the caller; the screen later writes follow-up flags
        // and comments straight into these lead objects.
        leads = getIntent().getParcelableArrayListExtra("leads2");

        eventId = getIntent().getStringExtra("event_id");
        progressBar = (ProgressBar) findViewById(R.id.top_progress_bar);
        progressBar.setVisibility(View.VISIBLE);
        salesList = (RecyclerView) findViewById(R.id.stats_list);
        nullCaseText = (TextView) findViewById(R.id.null_case_textview);
        loadLeadsData();
    }

    public void loadLeadsData() {
        String accountId = Preferences.getInstance(this).getUserAccountId();
        ref = FirebaseDatabase.getInstance().getReference("followups/" + accountId + "/" + eventId);
        // Uses the listener field below; onDestroy detaches it through ref.
        ref.addValueEventListener(listener);
    }

    ValueEventListener listener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            // Whatever the follow-up result, including an absent node, control moves on to loading
            // comments, which is the only path that builds the list.
            if (dataSnapshot.getValue() != null) {
                System.out.println(dataSnapshot.getValue());
                try {
                    // The snapshot value is turned into a JSON object through its string form,
                    // then read with getBoolean per lead key.
                    JSONObject object = new JSONObject(dataSnapshot.getValue().toString());
                    updateLeadsFollowups(object);
                    loadLeadsComment();
                } catch (JSONException e) {
                    e.printStackTrace();
                    // On unreadable follow-up data the leads keep their flags; comments still load
                    // and build the list.
                    loadLeadsComment();
                }
            } else {
                loadLeadsComment();
            }
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
            Log.i("Firebase Error", "Error while loading leads2");
            // Only the progress bar is hidden here; the list stays unbuilt because the comments
            // stage never starts.
            progressBar.setVisibility(View.GONE);
        }
    };


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Set so comment callbacks that arrive after destruction skip updating leads and the
        // adapter.
        isDestroyed = true;
        ref.removeEventListener(listener);
        if (commentsRef != null) {
            commentsRef.removeEventListener(commentsListener);
        }
    }

    public void updateLeadsFollowups(JSONObject object) throws JSONException {
        for (EventData.Lead lead : leads) {
            // The mobile key wins: the email key is looked up only when the lead has no mobile
            // number or no "mobile" entry exists. For example a lead with mobileNo "98" and data
            // {"mobile98": true} gets isFollowUpDone true; leads with no matching key keep the
            // flag they came with.
            if (lead.mobileNo != null && object.has("mobile" + lead.mobileNo)) {
                lead.isFollowUpDone = object.getBoolean("mobile" + lead.mobileNo);
            } else if (lead.email != null && object.has("email" + Utils.clean(lead.email))) {
                lead.isFollowUpDone = object.getBoolean("email" + Utils.clean(lead.email));
            }
        }
    }


    public void addLeadsDataToAdapter() {
        if (leads != null) {
            // LeadsComparator decides display order; sorting happens on each build, after
            // follow-up flags and comments are applied.
            Collections.sort(leads, new LeadsComparator());
        }

        EventsAdapter adapter = new EventsAdapter(this);
        salesList.setAdapter(adapter);

        // Both branches show the recycler and hide the separate text view; an empty or missing
        // list is shown as the adapter's own null-case item.
        if (leads != null && leads.size() > 0) {
            salesList.setVisibility(View.VISIBLE);
            nullCaseText.setVisibility(View.GONE);
            adapter.setLeadsList(leads, eventId, true);
        } else {
            salesList.setVisibility(View.VISIBLE);
            nullCaseText.setVisibility(View.GONE);
            adapter.setNullCaseItem("No Leads", R.drawable.ic_no_leads, eventId, false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    public void loadLeadsComment(){
        String accountId=Preferences.getInstance(this).getUserAccountId();
        // Each follow-up change calls this again, so the previous comments listener is removed
        // first to keep only one attached.
        if(commentsRef!=null){
            commentsRef.removeEventListener(commentsListener);
        }
        commentsRef=FirebaseDatabase.getInstance().getReference("leadsComments/"+accountId+"/"+eventId);
        commentsRef.addValueEventListener(commentsListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if(dataSnapshot.getValue()!=null){
                    try {
                        HashMap<String,String> commentsMap=new HashMap<>();
                        for(DataSnapshot child:dataSnapshot.getChildren()){
                            // Each child's key is a lead key and its value is read as that lead's
                            // comment string.
                            commentsMap.put(child.getKey(), (String) child.getValue());
                        }
                        if(!isDestroyed){
                            updateLeadsComments(commentsMap);
                            // The first delivery builds and sorts the adapter; later ones only
                            // notify it, since the comments were written into the same lead
                            // objects the adapter already holds.
                            if(salesList.getAdapter()==null){
                                addLeadsDataToAdapter();
                            }else{
                                salesList.getAdapter().notifyDataSetChanged();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else if(!isDestroyed){
                    addLeadsDataToAdapter();
                }
                // The progress bar is hidden on every delivery, whether or not the screen is still
                // alive.
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                addLeadsDataToAdapter();
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    public void updateLeadsComments(HashMap<String, String> commentsMap) throws JSONException {
        for (EventData.Lead lead : leads) {
            // Same key rules as updateLeadsFollowups: mobile key first, email key only as the
            // fallback; leads without a matching key keep their existing comment.
            if (lead.mobileNo != null && commentsMap.containsKey("mobile" + lead.mobileNo)) {
                lead.comment = commentsMap.get("mobile" + lead.mobileNo);
            } else if (lead.email != null && commentsMap.containsKey("email" + Utils.clean(lead.email))) {
                lead.comment = commentsMap.get("email" + Utils.clean(lead.email));
            }
        }
    }

}
