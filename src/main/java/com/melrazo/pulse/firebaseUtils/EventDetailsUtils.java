/*
 * Subscribes to eventsDetails/creatorId/eventId and turns each present snapshot into an Event for
 * the listener. The constructor attaches the listener at once, so the first read and every later
 * change are delivered until removeRef detaches it. A missing node is reported through
 * onEventDetailsLoadEmpty rather than as an empty Event.
 */
package com.melrazo.pulse.firebaseUtils;

import com.melrazo.pulse.data.Event;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

public class EventDetailsUtils {
    /**
     * Each snapshot or cancellation calls one of these methods, possibly repeatedly.
     */
    public interface OnEventDetailsLoadListener {
        void onEventDetailsLoadComplete(Event event);
        void onEventDetailsLoadError(DatabaseError databaseError);
        void onEventDetailsLoadEmpty();
    }

    DatabaseReference eventDetailsRef;
    OnEventDetailsLoadListener mListener;

    public EventDetailsUtils(String creatorId,
                             String eventId,
                           OnEventDetailsLoadListener listener) {
        mListener = listener;

        eventDetailsRef = FirebaseDatabase.getInstance().getReference("eventsDetails/"+creatorId+"/"+eventId);
        eventDetailsRef.addValueEventListener(eventDetailsListener);
    }

    /**
     * This pairs with addValueEventListener in the constructor. Without this call, updates keep
     * arriving.
     */
    public void removeRef() {
        eventDetailsRef.removeEventListener(eventDetailsListener);
    }

    ValueEventListener eventDetailsListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            // A null value means the node does not exist, and that case goes to the empty
            // callback.
            if(dataSnapshot!=null && dataSnapshot.getValue()!=null) {
                if(mListener!=null)
                    mListener.onEventDetailsLoadComplete(new Event(dataSnapshot));
            } else {
                if(mListener!=null)
                    mListener.onEventDetailsLoadEmpty();
            }
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
            // Cancellation forwards the database error unchanged.
            if(mListener!= null)
                mListener.onEventDetailsLoadError(databaseError);
        }
    };
}
