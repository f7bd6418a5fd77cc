/*
 * Adapter item carrying the event title, id, activity and sales list for the check-in card. It
 * reports EVENT_DETAIL_CHECKIN_CARD as its type, so the adapter creates the matching holder, then
 * hands everything to that holder's bindData. getId returns the fixed id "checkins".
 */
package com.melrazo.pulse.ui;

import android.support.v7.widget.RecyclerView;

import com.melrazo.pulse.data.EventSales;
import com.melrazo.pulse.screens.NewEventDetailActivity2;

import java.util.List;

public class EventDetailCheckInData implements AdapterData {

    List<EventSales> tickets;
    NewEventDetailActivity2 activity;
    String eventTitle,eid;

    public EventDetailCheckInData(String eventTitle, String eid,NewEventDetailActivity2 activity, List<EventSales> tickets) {
        this.eventTitle=eventTitle;
        this.eid=eid;
        this.activity=activity;
        this.tickets = tickets;
    }

    @Override
    public DataType getType() {
        return DataType.EVENT_DETAIL_CHECKIN_CARD;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds only if the adapter built this holder for EVENT_DETAIL_CHECKIN_CARD. Any
        // other holder type throws ClassCastException.
        EventDetailCheckInCard checkCard = (EventDetailCheckInCard) holder;
        checkCard.bindData(eventTitle,eid,activity,tickets);
    }

    @Override
    public String getId() {
        return "checkins";
    }
}
