/*
 * Subscribes to the leads at /leads/accountId/eventId and reports them as a list of
 * EventData.Lead, one per child node. The listener is attached in the constructor and fires on the
 * first read and every later change until removeRef detaches it. A missing or childless node goes
 * to onLeadsLoadEmpty rather than producing an empty list.
 */
package com.melrazo.pulse.firebaseUtils;

import com.melrazo.pulse.data.EventData;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;

public class EventLeadsUtils {
    /**
     * Each snapshot or cancellation calls one of these methods, possibly many times while
     * subscribed.
     */
    public interface OnLeadsLoadCompleteListener {
        void onLeadsLoadComplete(List<EventData.Lead> leads);
        void onLeadsLoadError(DatabaseError error);
        void onLeadsLoadEmpty();
    }

    DatabaseReference leadsRef;

    OnLeadsLoadCompleteListener mListener;
    String accountId;

    public EventLeadsUtils(String accountId, String eventId, OnLeadsLoadCompleteListener listener) {
        this.accountId = accountId;
        this.mListener = listener;

        leadsRef = FirebaseDatabase.getInstance().getReference("/leads/"+accountId+"/"+eventId);
        leadsRef.addValueEventListener(leadsListener);
    }

    /**
     * This detaches the listener added in the constructor. Until it is called, lead updates keep
     * arriving.
     */
    public void removeRef() {
        leadsRef.removeEventListener(leadsListener);
    }

    ValueEventListener leadsListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            // Emptiness is judged by child count alone, so a node holding a bare value with no
            // children is reported as empty.
            if(dataSnapshot!=null && dataSnapshot.getChildren()!=null && dataSnapshot.getChildrenCount()>0) {
                List<EventData.Lead> leads = new ArrayList<>();
                // Leads are added in the order the snapshot iterates its children.
                for(DataSnapshot snapshot : dataSnapshot.getChildren()) {
                    EventData.Lead lead = new EventData.Lead(snapshot);
                    leads.add(lead);
                }
                if(mListener!=null)
                    mListener.onLeadsLoadComplete(leads);
            } else {
                if(mListener!=null)
                    mListener.onLeadsLoadEmpty();
            }
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
            // Cancellation forwards the database error unchanged.
            if(mListener!=null)
                mListener.onLeadsLoadError(databaseError);
        }
    };
}
