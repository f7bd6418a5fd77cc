/*
 * Wraps one attendee ticket as an AdapterData row of type SALES_CARD, binding it into a
 * UserSalesCard and using the booking id as its id; getTicket exposes the ticket so the
 * UserSalesAdapter filter can search its fields.
 */
package com.melrazo.pulse.ui;

import android.support.v7.widget.RecyclerView;

import com.melrazo.pulse.data.EventData;
import com.melrazo.pulse.screens.BaseActivity;

public class UserSalesData implements AdapterData{
    EventData.AttendeeTicket ticket;
    BaseActivity activity;

    public UserSalesData(EventData.AttendeeTicket ticket, BaseActivity activity) {
        this.ticket = ticket;
        this.activity = activity;
    }

    @Override
    public DataType getType() {
        return DataType.SALES_CARD;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        UserSalesCard salesCard = (UserSalesCard) holder;
        salesCard.bindData(ticket, activity);
    }

    @Override
    public String getId() {
        return ticket.bookingId;
    }

    public EventData.AttendeeTicket getTicket() {
        return ticket;
    }
}
