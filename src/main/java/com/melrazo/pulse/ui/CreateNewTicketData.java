/*
 * Adapter item for the create-ticket card. It keeps the activity and event id, passes both to
 * CreateNewTicketCard.bindData, and reports the fixed id "New Ticket Card", the same for every
 * instance.
 */
package com.melrazo.pulse.ui;

import android.support.v7.widget.RecyclerView;

import com.melrazo.pulse.screens.BaseActivity;

public class CreateNewTicketData implements AdapterData {

    BaseActivity activity;
    String eventId;

    public CreateNewTicketData(BaseActivity activity, String eventId) {
        this.activity = activity;
        this.eventId = eventId;
    }
    @Override
    public DataType getType() {
        return DataType.CREATE_NEW_TICKET_CARD;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((CreateNewTicketCard) holder).bindData(activity, eventId);
    }

    @Override
    public String getId() {
        return "New Ticket Card";
    }
}
