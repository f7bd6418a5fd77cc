/*
 * Carries the event id, detail screen and event timings for the email-attendees row, and passes
 * all three to SendEmailToAttendeesCard.bindData whenever the list binds it.
 * NewEventDetailActivity2 is accepted where the card expects a BaseActivity.
 */
package com.melrazo.pulse.ui;

import android.support.v7.widget.RecyclerView;

import com.melrazo.pulse.data.EventTiming;
import com.melrazo.pulse.screens.NewEventDetailActivity2;

import java.util.ArrayList;

public class SendEmailToAttendeesData implements AdapterData {

    String eid;
    NewEventDetailActivity2 activity;
    ArrayList<EventTiming> eventTimings;

    public SendEmailToAttendeesData(String eid, NewEventDetailActivity2 activity, ArrayList<EventTiming> eventTimings) {
        this.eid = eid;
        this.activity = activity;
        this.eventTimings = eventTimings;
    }

    @Override
    public DataType getType() {
        return DataType.EVENT_DETAIL_SEND_EMAIL_TO_ATTENDEES;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((SendEmailToAttendeesCard)holder).bindData(eid, activity, eventTimings);
    }

    /**
     * The id is a fixed literal, so every instance reports the same value whatever its eid.
     */
    @Override
    public String getId() {
        return "send_email_to_attendees";
    }
}
