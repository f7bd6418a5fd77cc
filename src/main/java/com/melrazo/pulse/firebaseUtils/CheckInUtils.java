/*
 * Reads the check-in map at checkins/creatorId/eventId once and marks the caller's attendee
 * tickets in place. The single-value listener fires one time and rebuilds the snapshot as a
 * JSONObject. updateCheckins then sets checkedIn on each ticket whose bookingId is a key, and
 * onCheckInsLoadComplete signals that the shared list has changed. The caller reads the results
 * from the same list it passed in.
 */
package com.melrazo.pulse.firebaseUtils;

import com.melrazo.pulse.data.EventData;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckInUtils {

    DatabaseReference checkInsRef;
    OnCheckInLoadListener mListener;

    /**
     * This list is shared with the caller and mutated in place rather than copied.
     */
    List<EventData.AttendeeTicket> attendeeTickets;

    public CheckInUtils(String creatorId,
                              String eventId,
                              List<EventData.AttendeeTicket> attendeeTickets,
                              OnCheckInLoadListener listener) {
        mListener = listener;

        checkInsRef = FirebaseDatabase.getInstance().getReference("checkins/"+creatorId+"/"+eventId);
        this.attendeeTickets = attendeeTickets;
        this.mListener = listener;
        // The listener is attached after both fields are set, because the callback reads both of
        // them.
        checkInsRef.addListenerForSingleValueEvent(checkInsListener);
    }

    ValueEventListener checkInsListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            if(dataSnapshot.getValue()!=null) {
                System.out.println(dataSnapshot.getValue());
                try {
                    // The snapshot value is turned into a JSONObject from its string form so
                    // booking ids can be looked up as keys.
                    JSONObject checkInsMap = new JSONObject(dataSnapshot.getValue().toString());
                    updateCheckins(checkInsMap);
                    mListener.onCheckInsLoadComplete();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                mListener.onCheckInsLoadEmpty();
            }
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
            mListener.onCheckInsLoadError(databaseError);
        }
    };

    /**
     * Tickets whose bookingId is not a key keep their current checkedIn value. getBoolean accepts
     * true or false, or the strings "true" and "false", and throws JSONException on anything else,
     * which stops the loop partway.
     */
    public void updateCheckins(JSONObject checkinsMap) throws JSONException {
        for(EventData.AttendeeTicket ticket : attendeeTickets) {
            if(checkinsMap.has(ticket.bookingId)) {
                ticket.checkedIn = checkinsMap.getBoolean(ticket.bookingId);
            }
        }
    }

    /**
     * onCheckInsLoadComplete carries no data because the results live in the shared ticket list.
     */
    public interface OnCheckInLoadListener {
        void onCheckInsLoadComplete();
        void onCheckInsLoadError(DatabaseError databaseError);
        void onCheckInsLoadEmpty();
    }
}
