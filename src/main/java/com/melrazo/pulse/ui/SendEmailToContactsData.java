/*
 * Stores the event id, title, venue and detail screen for the promote-to-contacts row, and
 * forwards them in bindData's parameter order when the list binds it.
 */
package com.melrazo.pulse.ui;

import android.support.v7.widget.RecyclerView;

import com.melrazo.pulse.screens.NewEventDetailActivity2;

public class SendEmailToContactsData implements AdapterData {

    String eid, eventTitle, eventVenue;
    NewEventDetailActivity2 activity;

    public SendEmailToContactsData(String eid, String eventTitle, String eventVenue, NewEventDetailActivity2 activity) {
        this.eid = eid;
        this.eventTitle = eventTitle;
        this.eventVenue = eventVenue;
        this.activity = activity;
    }

    @Override
    public DataType getType() {
        return DataType.EVENT_DETAIL_SEND_EMAIL_TO_CONTACTS;
    }

    /**
     * Argument order matters: eid, title and venue are all strings, so swapping two would still
     * compile but send the wrong extras.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((SendEmailToContactsCard)holder).bindData(eid, eventTitle, eventVenue, activity);
    }

    @Override
    public String getId() {
        return "send_email_to_contacts";
    }
}
