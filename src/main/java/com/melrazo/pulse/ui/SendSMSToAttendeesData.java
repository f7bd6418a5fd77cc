/*
 * Bundles the event id, title, timings and detail screen for the SMS row, and hands them to
 * SendSMSToAttendeesCard.bindData when the row is bound. The timings are passed before the
 * activity to match that method.
 */
package com.melrazo.pulse.ui;

import android.support.v7.widget.RecyclerView;

import com.melrazo.pulse.data.EventTiming;
import com.melrazo.pulse.screens.NewEventDetailActivity2;

import java.util.ArrayList;

public class SendSMSToAttendeesData implements AdapterData {

    String eid, eventTitle;
    /**
     * The empty-list initializer runs first, but the constructor then overwrites it with whatever
     * list it is given, null included.
     */
    ArrayList<EventTiming> eventTimings = new ArrayList<>();
    NewEventDetailActivity2 activity;

    public SendSMSToAttendeesData(String eid, String eventTitle, NewEventDetailActivity2 activity, ArrayList<EventTiming> eventTimings) {
        this.eid = eid;
        this.eventTitle = eventTitle;
        this.eventTimings = eventTimings;
        this.activity = activity;
    }

    @Override
    public DataType getType() {
        return DataType.EVENT_DETAIL_SEND_SMS_TO_ATTENDEES;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((SendSMSToAttendeesCard)holder).bindData(eid, eventTitle, eventTimings, activity);
    }

    @Override
    public String getId() {
        return "send_sms_to_attendees";
    }
}
