/*
 * Shows the signed-in account's draft events in a grid and keeps it live from the realtime
 * database. onCreate wires the adapter and the create button, then attaches one value listener
 * under "draftEvents/" plus the account id. Every change to that node rebuilds the whole draft
 * list, and an empty node or a cancelled read shows the adapter's null-case item instead. The
 * listener and its reference are kept in fields so onDestroy can detach them.
 */
package com.melrazo.pulse.screens;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.melrazo.pulse.R;
import com.melrazo.pulse.data.Event;
import com.melrazo.pulse.ui.AutofitRecyclerView;
import com.melrazo.pulse.ui.EventsAdapter;
import com.melrazo.pulse.user.Preferences;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

public class EventDraftsActivity extends BaseActivity {
    AutofitRecyclerView eventsList;
    EventsAdapter adapter;
    DatabaseReference draftsRef;
    ValueEventListener draftsListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drafts_layout);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Drafts");

        eventsList = (AutofitRecyclerView) findViewById(R.id.event_grid);
        adapter = new EventsAdapter(EventDraftsActivity.this);
        eventsList.setAdapter(adapter);

        FloatingActionButton createNewEvent = (FloatingActionButton) findViewById(R.id.create_new_event);
        createNewEvent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new event can only be started once a mobile number is stored in preferences;
                // otherwise the user is sent to register one first, and the add screen is not
                // opened.
                if (checkIfUserPhoneNumber()) {
                    Intent addEventIntent = new Intent(EventDraftsActivity.this, AddEventActivity.class);
                    startActivity(addEventIntent);
                } else {
                    Toast.makeText(EventDraftsActivity.this, "Please register your Mobile number first.", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(EventDraftsActivity.this, RequestPhoneNumberActivity.class);
                    startActivity(intent);
                }
            }
        });

        syncFirebaseDraftsDatabase();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Both fields are set together in syncFirebaseDraftsDatabase, and the listener is detached
        // before super.onDestroy runs.
        if (draftsRef != null && draftsListener != null) {
            draftsRef.removeEventListener(draftsListener);
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDataRefreshRequest() {
        super.onDataRefreshRequest();
    }


    /**
     * True only when a mobile number is stored and non-empty; null and "" both count as missing.
     */
    public boolean checkIfUserPhoneNumber() {
        String mobileNo = Preferences.getInstance(this).getUserMobile();
        return (mobileNo != null && mobileNo.length() > 0);
    }

    public void syncFirebaseDraftsDatabase() {
        String accountId = Preferences.getInstance(this).getUserAccountId();
        draftsRef = FirebaseDatabase.getInstance().getReference("draftEvents/" + accountId);
        // The listener is assigned to the field inside the call so the same instance can be
        // removed later; a value listener fires once with the current data and again on every
        // change.
        draftsRef.addValueEventListener(draftsListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Any snapshot with no children, such as a node that was never written or whose
                // last draft was deleted, falls to the null-case branch.
                if (dataSnapshot != null && dataSnapshot.getChildren() != null && dataSnapshot.getChildrenCount() > 0) {
                    ArrayList<Event> drafts = new ArrayList<>();
                    for (DataSnapshot eventSnapshot : dataSnapshot.getChildren()) {
                        Event event = new Event(eventSnapshot);
                        // The child key is kept on each event, so a draft can be matched back to
                        // its database entry.
                        event.setNewPreferenceId(eventSnapshot.getKey());
                        drafts.add(event);
                    }

                    if (drafts.size() > 0) {
                        adapter.setDraftsEvents(drafts);
                    } else {
                        adapter.setNullCaseItem("No events in drafts", -1, null, false);
                    }

                } else {
                    adapter.setNullCaseItem("No events in drafts", -1, null, false);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // A cancelled read shows the empty-state item alongside the error toast.
                adapter.setNullCaseItem("No events in drafts", -1, null, false);
                Toast.makeText(EventDraftsActivity.this, "Unable to load drafts.", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
