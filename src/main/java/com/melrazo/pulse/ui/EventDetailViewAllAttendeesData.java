/*
 * An adapter entry for the view-all-registrations card. It stores the activity and event id,
 * reports its card type, and binds both into an EventDetailViewAllAttendeesCard. Its constant
 * getId gives it one fixed stable id.
 */
package com.melrazo.pulse.ui;

import android.support.v7.widget.RecyclerView;

import com.melrazo.pulse.screens.NewEventDetailActivity2;

public class EventDetailViewAllAttendeesData implements AdapterData {
    NewEventDetailActivity2 activity;
    String eId;

    public EventDetailViewAllAttendeesData(NewEventDetailActivity2 activity, String eId) {
        this.activity = activity;
        this.eId = eId;
    }

    @Override
    public DataType getType() {
        return DataType.EVENT_DETAILS_VIEW_ALL_REGISTRATIONS_CARD;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int eventPosition) {
        ((EventDetailViewAllAttendeesCard) viewHolder).bindData(activity, eId);
    }

    @Override
    public String getId() {
        return "View_all_registrations";
    }
}
