/*
 * Reads the signed-waiver map at waiverFormSigned/creatorId/eventId once and sets
 * isWaiverFormSigned on each ticket whose bookingId is a key. The single-value listener hands the
 * same ticket list back on every outcome except cancellation: after a successful update, after a
 * parse or boolean failure, and when the node does not exist. The caller can therefore always
 * continue with whatever flags were set.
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

public class WaiverFormSignedUtils {
    DatabaseReference waiverFormRef;
    OnWaiverFormSignedLoadListener mListener;

    /**
     * This list is shared with the caller and updated in place, and the same instance is passed
     * back in the completion callback.
     */
    List<EventData.AttendeeTicket> tickets;


    public WaiverFormSignedUtils(String creatorId,
                              String eventId,
                              List<EventData.AttendeeTicket> tickets,
                              OnWaiverFormSignedLoadListener listener) {
        this.tickets = tickets;
        mListener = listener;
        waiverFormRef = FirebaseDatabase.getInstance().getReference("waiverFormSigned/"+creatorId+"/"+eventId);
        // A single-value listener fires once and needs no removal, which is why there is no
        // removeRef here.
        waiverFormRef.addListenerForSingleValueEvent(waverFormSignedListener);
    }

    ValueEventListener waverFormSignedListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            if(dataSnapshot.getValue()!=null) {
                try {
                    // The snapshot value is rebuilt as a JSONObject from its string form so
                    // booking ids can be looked up as keys.
                    JSONObject formsSignedMap = new JSONObject(dataSnapshot.getValue().toString());
                    updateWaiverFormSigned(formsSignedMap);
                    if (mListener != null)
                        mListener.onWaiverFormsSignedLoadComplete(tickets);
                } catch (JSONException e) {
                    // A parse or type failure still completes with the tickets. Tickets updated
                    // before the failing entry keep their new values.
                    e.printStackTrace();
                    if (mListener != null)
                        mListener.onWaiverFormsSignedLoadComplete(tickets);
                }
            } else {
                // A missing node leaves every ticket's flag unchanged.
                if (mListener != null)
                    mListener.onWaiverFormsSignedLoadComplete(tickets);
            }
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
            if (mListener != null)
                mListener.onWaiverFormSignedLoadError(databaseError);
        }
    };

    /**
     * Keys that match no ticket are ignored. getBoolean accepts only true, false or their string
     * forms, and any other value throws and ends the loop partway.
     */
    public void updateWaiverFormSigned(JSONObject formsSignedMap) throws JSONException {
        for(EventData.AttendeeTicket ticket : tickets) {
            if(formsSignedMap.has(ticket.bookingId)) {
                ticket.isWaiverFormSigned = formsSignedMap.getBoolean(ticket.bookingId);
            }
        }
    }

    /**
     * There is no empty callback here, because an absent node is reported as a normal completion.
     */
    public interface OnWaiverFormSignedLoadListener {
        void onWaiverFormsSignedLoadComplete(List<EventData.AttendeeTicket> tickets);
        void onWaiverFormSignedLoadError(DatabaseError databaseError);
    }
}
