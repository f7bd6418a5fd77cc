/*
 * Wraps one attendee ticket and its activity as an adapter item of the EVENT_CHECKIN type. Binding
 * hands both to an EventCheckinCard, and the item id is the ticket's booking id.
 */
package com.melrazo.pulse.ui;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import com.melrazo.pulse.data.EventData.AttendeeTicket;

public class EventCheckinCardData implements AdapterData {
    Activity activity;
    AttendeeTicket ticket;

    public EventCheckinCardData(AttendeeTicket ticket, Activity activity) {
        this.ticket = ticket;
        this.activity = activity;
    }

    @Override
    public DataType getType() {
        return DataType.EVENT_CHECKIN;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The holder must be an EventCheckinCard, or the cast throws.
        EventCheckinCard view = (EventCheckinCard) holder;
        view.bindData(ticket, activity);
    }

    @Override
    public String getId() {
        return ticket.bookingId;
    }
}
