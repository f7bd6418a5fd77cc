/*
 * Subscribes to the event card at eventCards/creatorId/eventId and hands each present version to
 * the listener as an EventCardObject. The subscription starts in the constructor and delivers on
 * every change until removeRef detaches it. A node that does not exist triggers
 * onEventCardLoadEmpty instead.
 */
package com.melrazo.pulse.firebaseUtils;

import com.melrazo.pulse.data.EventCardObject;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

public class EventCardUtils {
    /**
     * Each snapshot or cancellation calls one of these methods, possibly many times over the
     * subscription's life.
     */
    public interface OnEventCardDetailsLoadListener {
        void onEventCardLoadComplete(EventCardObject eventCard);
        void onEventCardLoadError(DatabaseError databaseError);
        void onEventCardLoadEmpty();
    }

    OnEventCardDetailsLoadListener mListener;

    DatabaseReference eventCardRef;

    public EventCardUtils(String creatorId,
                          String eventId,
                          OnEventCardDetailsLoadListener listener) {
        mListener = listener;

        eventCardRef = FirebaseDatabase.getInstance().getReference("eventCards/"+creatorId+"/"+eventId);
        eventCardRef.addValueEventListener(eventCardListener);
    }

    /**
     * This pairs with addValueEventListener in the constructor. Until it is called, updates keep
     * arriving.
     */
    public void removeRef() {
        eventCardRef.removeEventListener(eventCardListener);
    }

    ValueEventListener eventCardListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            if(dataSnapshot!=null && dataSnapshot.getValue()!=null) {
                // The EventCardObject is built only when there is a listener to receive it.
                if(mListener!=null) {
                    EventCardObject eventCard = new EventCardObject(dataSnapshot);
                    mListener.onEventCardLoadComplete(eventCard);
                }
            } else {
                if(mListener!=null)
                    mListener.onEventCardLoadEmpty();
            }
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
            // Cancellation, such as a denied read, passes the database error straight through.
            if(mListener!=null)
                mListener.onEventCardLoadError(databaseError);
        }
    };
}
