/*
 * Keeps a live subscription to the pre-bookings at prebookings/creatorId/eventId. Each child node
 * becomes one EventPreBookingObject, and the whole list goes to the listener. The constructor
 * attaches the listener, so the first read and every later change are reported until removeRef
 * detaches it. A missing or childless node goes to onPreBookingsLoadEmpty instead of producing an
 * empty list.
 */
package com.melrazo.pulse.firebaseUtils;

import com.melrazo.pulse.data.EventPreBookingObject;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;

public class PreBookingsUtils {

    DatabaseReference preBookingsRef;
    OnPreBookingsLoadListener mListener;

    public PreBookingsUtils(String creatorId,
                            String eventId,
                             OnPreBookingsLoadListener listener) {
        mListener = listener;

        preBookingsRef = FirebaseDatabase.getInstance().getReference("prebookings/"+creatorId+"/"+eventId);
        preBookingsRef.addValueEventListener(preBookingsListener);
    }

    /**
     * This pairs with addValueEventListener in the constructor. Until it is called, every change
     * reaches the listener.
     */
    public void removeRef() {
        preBookingsRef.removeEventListener(preBookingsListener);
    }

    ValueEventListener preBookingsListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            // Emptiness is judged by child count, so the complete callback always receives at
            // least one pre-booking.
            if(dataSnapshot!=null && dataSnapshot.getChildren()!=null && dataSnapshot.getChildrenCount()>0) {
                List<EventPreBookingObject> preBookingList = new ArrayList<>();
                // Pre-bookings are built and added in the order the snapshot iterates its
                // children.
                for(DataSnapshot snapshot : dataSnapshot.getChildren()) {
                    EventPreBookingObject preBooking = new EventPreBookingObject(snapshot);
                    preBookingList.add(preBooking);
                }
                if(mListener!=null)
                    mListener.onPreBookingsLoadComplete(preBookingList);
            }
            else {
                if(mListener!=null)
                    mListener.onPreBookingsLoadEmpty();
            }
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
            // Cancellation forwards the database error unchanged.
            if(mListener!=null)
                mListener.onPreBookingsLoadError(databaseError);
        }
    };

    /**
     * Each snapshot or cancellation calls one of these methods, possibly repeatedly while
     * subscribed.
     */
    public interface OnPreBookingsLoadListener {
        void onPreBookingsLoadComplete(List<EventPreBookingObject> list);
        void onPreBookingsLoadError(DatabaseError databaseError);
        void onPreBookingsLoadEmpty();
    }
}
