/*
 * Carries an event id and the event detail activity to IssueTicketCard.bindData for the
 * ISSUE_TICKET_CARD type; getId gives a fixed id.
 */
package com.melrazo.pulse.ui;

import android.support.v7.widget.RecyclerView;

import com.melrazo.pulse.screens.NewEventDetailActivity2;

public class IssueTicketData implements AdapterData {

    String eid;
    NewEventDetailActivity2 activity;

    public IssueTicketData(NewEventDetailActivity2 activity, String eid){
        this.eid = eid;
        this.activity = activity;
    }
    @Override
    public DataType getType() {
        return DataType.ISSUE_TICKET_CARD;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Throws ClassCastException if the holder is not an IssueTicketCard.
        IssueTicketCard issueTicketCard = (IssueTicketCard) holder;
        issueTicketCard.bindData(eid, activity);
    }

    @Override
    public String getId() {
        return "issue_offline_ticket";
    }
}
