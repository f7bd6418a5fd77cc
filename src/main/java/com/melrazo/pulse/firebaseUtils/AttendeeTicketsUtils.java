/*
 * Keeps a live subscription to the attendee tickets under attendeeTickets/creatorId/eventId and
 * reports them to one listener. The constructor attaches the ValueEventListener at once, so
 * callbacks arrive when the data is first read and again on every later change, until removeRef
 * detaches it. Each child node becomes one EventData.AttendeeTicket. A missing or childless node
 * goes to the empty callback instead of producing an empty list.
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

public class AttendeeTicketsUtils {

    DatabaseReference attendeeTicketsRef;
    OnAttendeeTicketsLoadListener mListener;

    public AttendeeTicketsUtils(String creatorId,
                                  String eventId,
                                  OnAttendeeTicketsLoadListener listener) {
        mListener = listener;

        attendeeTicketsRef = FirebaseDatabase.getInstance().getReference("attendeeTickets/"+creatorId+"/"+eventId);
        attendeeTicketsRef.addValueEventListener(attendeeTicketsListener);
    }

    /**
     * This pairs with addValueEventListener in the constructor. Until it is called, every change
     * keeps reaching the listener.
     */
    public void removeRef() {
        attendeeTicketsRef.removeEventListener(attendeeTicketsListener);
    }

    ValueEventListener attendeeTicketsListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            // A null value means the node does not exist. That case and a node with no children
            // both go to onAttendeeTicketsLoadEmpty, so the complete callback always receives at
            // least one ticket.
            if(dataSnapshot!=null && dataSnapshot.getValue()!=null) {
                if(dataSnapshot.getChildren()!=null && dataSnapshot.getChildrenCount()>0) {
                    List<EventData.AttendeeTicket> ticketList = new ArrayList<>();
                    // Tickets are added in the order the snapshot iterates its children.
                    for(DataSnapshot snapshot : dataSnapshot.getChildren()) {
                        EventData.AttendeeTicket ticket = new EventData.AttendeeTicket(snapshot);
                        ticketList.add(ticket);
                    }
                    if(mListener!= null)
                        mListener.onAttendeeTicketsLoadComplete(ticketList);
                }
                else {
                    if(mListener!= null)
                        mListener.onAttendeeTicketsLoadEmpty();
                }
            } else {
                if(mListener!= null)
                    mListener.onAttendeeTicketsLoadEmpty();
            }
        }

        // Called when the read is refused, for example by database security rules. The error is
        // passed through unchanged.
        @Override
        public void onCancelled(DatabaseError databaseError) {
            if(mListener!= null)
                mListener.onAttendeeTicketsLoadError(databaseError);
        }
    };

    /**
     * Each snapshot or cancellation triggers one of these methods, and they may fire repeatedly
     * while the subscription lives.
     */
    public interface OnAttendeeTicketsLoadListener {
        void onAttendeeTicketsLoadComplete(List<EventData.AttendeeTicket> list);
        void onAttendeeTicketsLoadError(DatabaseError databaseError);
        void onAttendeeTicketsLoadEmpty();
    }
}
