/*
 * An adapter entry that keeps the event id, title, activity and pre-booking list, and reports the
 * pre-bookings card type. On bind it passes the stored values to
 * EventDetailPreBookingsCard.bindData. Its getId is a fixed string, so the entry keeps the same
 * stable id whatever list it holds.
 */
package com.melrazo.pulse.ui;

import android.support.v7.widget.RecyclerView;

import com.melrazo.pulse.data.EventPreBookingObject;
import com.melrazo.pulse.screens.NewEventDetailActivity2;

import java.util.List;

public class EventDetailPreBookingsData implements AdapterData {
    NewEventDetailActivity2 activity;
    String eid;
    String eventTitle;
    List<EventPreBookingObject> preBookings;

    public EventDetailPreBookingsData(String eid, String eventTitle,
                                      NewEventDetailActivity2 activity,
                                      List<EventPreBookingObject> preBookings) {
        this.activity = activity;
        this.eid = eid;
        this.eventTitle = eventTitle;
        this.preBookings = preBookings;
    }

    @Override
    public DataType getType() {
        return DataType.EVENT_DETAIL_PREBOOKINGS_CARD;
    }

    /**
     * The cast relies on the holder having been created for EVENT_DETAIL_PREBOOKINGS_CARD, the
     * type this entry reports; eventPosition is not used.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int eventPosition) {
        ((EventDetailPreBookingsCard) viewHolder).bindData(eventTitle, eid, activity, preBookings);
    }

    @Override
    public String getId() {
        return "preBookings";
    }
}
