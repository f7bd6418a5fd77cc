/*
 * Lists an event's leads and marks which ones have had a follow-up, using live data from Firebase.
 * The leads come from the arguments, and loadLeadsData subscribes to followups/<account id>/<event
 * id>. Each update copies the stored follow-up flags onto the matching leads before the list is
 * built or redrawn. The listener is attached in onViewCreated and removed in onDestroyView, and
 * the progress bar is hidden after each update or cancellation.
 */
package com.melrazo.pulse.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melrazo.pulse.R;
import com.melrazo.pulse.data.EventData;
import com.melrazo.pulse.screens.BaseActivity;
import com.melrazo.pulse.ui.EventsAdapter;
import com.melrazo.pulse.user.Preferences;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class EventLeadsListFragment extends Fragment {

    /**
     * Lead list from the arguments; updateLeadsFollowups sets flags directly on these objects.
     */
    private List<EventData.Lead> leads;
    RecyclerView salesList;
    TextView nullCaseText;
    private String eventId;
    DatabaseReference ref;
    ProgressBar progressBar;

    ValueEventListener listener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            if (dataSnapshot.getValue() != null) {
                System.out.println(dataSnapshot.getValue());
                try {
                    // The snapshot's value is turned into a string and parsed as a JSON object of
                    // follow-up flags.
                    JSONObject json = new JSONObject(dataSnapshot.getValue().toString());
                    updateLeadsFollowups(json);
                    // The first update builds the adapter; later updates only ask the existing one
                    // to redraw, without handing it a new list.
                    if (salesList.getAdapter() == null) {
                        addLeadsDataToAdapter();
                    } else {
                        salesList.getAdapter().notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // When parsing fails, the leads are still listed without new follow-up flags,
                    // but only if no adapter exists yet.
                    if (salesList.getAdapter() == null) {
                        addLeadsDataToAdapter();
                    }
                }

            } else {
                // No data at this path means no follow-ups; the leads are listed as given,
                // replacing any adapter already set.
                addLeadsDataToAdapter();
            }
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
            Log.i("Firebase Error", "Error while loading leads2");
            progressBar.setVisibility(View.GONE);
        }
    };

    public static EventLeadsListFragment newInstance(ArrayList<EventData.Lead> leads, String eventId) {
        Bundle args = new Bundle();
        args.putParcelableArrayList("leads2", leads);
        args.putString("event_id", eventId);
        EventLeadsListFragment fragment = new EventLeadsListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // Arguments are read in onAttach, before the views and the Firebase subscription exist.
        leads = getArguments().getParcelableArrayList("leads2");
        eventId = getArguments().getString("event_id");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.recyclerview_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        progressBar = (ProgressBar) view.findViewById(R.id.top_progress_bar);
        progressBar.setVisibility(View.VISIBLE);
        salesList = (RecyclerView) view.findViewById(R.id.stats_list);
        nullCaseText = (TextView) view.findViewById(R.id.null_case_textview);
        loadLeadsData();
    }

    public void loadLeadsData() {
        String accountId = Preferences.getInstance(getActivity()).getUserAccountId();

        // The path joins the stored account ID with this event's ID, so each event has its own
        // follow-up node.
        ref = FirebaseDatabase.getInstance().getReference("followups/" + accountId + "/" + eventId);
        ref.addValueEventListener(listener);
    }

    @Override
    public void onDestroyView() {
        // Detaches the listener added in loadLeadsData while the views it updates go away.
        ref.removeEventListener(listener);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ref.removeEventListener(listener);
    }

    /**
     * Keys are "mobile" plus the lead's number; for example, a lead with mobileNo 12345 takes its
     * flag from key "mobile12345". Leads with no key keep their current flag, and a value that is
     * not a boolean throws JSONException.
     */
    public void updateLeadsFollowups(JSONObject json) throws JSONException {
        for (EventData.Lead l : leads) {
            if (json.has("mobile" + l.mobileNo)) {
                l.isFollowUpDone = json.getBoolean("mobile" + l.mobileNo);
            }
        }
    }

    public void addLeadsDataToAdapter() {
        EventsAdapter adapter = new EventsAdapter((BaseActivity) getActivity());
        salesList.setAdapter(adapter);
        // Both branches show the list and hide the text view; an empty or missing lead list is
        // shown as a "No Leads" item inside the adapter.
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
}
