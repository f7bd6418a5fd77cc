/*
 * Adapter item for the new-event card: it carries only the activity, binds it to a
 * CreateNewEventCard, and uses the fixed id "new_event_card", so every instance reports the same
 * id.
 */
package com.melrazo.pulse.ui;

import android.support.v7.widget.RecyclerView;

import com.melrazo.pulse.screens.BaseActivity;

public class CreateNewEventData implements AdapterData {

    BaseActivity activity;
    public CreateNewEventData( BaseActivity activity) {
        this.activity = activity;
    }
    @Override
    public DataType getType() {
        return DataType.CREATE_NEW_EVENT_CARD;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((CreateNewEventCard) holder).bindData(activity);
    }

    @Override
    public String getId() {
        return "new_event_card";
    }
}
