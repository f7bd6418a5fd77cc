/*
 * Binds one event lead to an EventLeadsCard row in an AdapterData-driven list, passing along the
 * event id and whether the follow action is shown.
 */
package com.melrazo.pulse.ui;

import android.support.v7.widget.RecyclerView;

import com.melrazo.pulse.data.EventData;
import com.melrazo.pulse.screens.BaseActivity;
import com.melrazo.pulse.user.Preferences;

public class EventLeadsData implements AdapterData {

    EventData.Lead lead;
    BaseActivity activity;
    String eventId;
    boolean showFollowAction;

    public EventLeadsData(EventData.Lead lead, BaseActivity activity, String eventId, boolean showFollowAction) {
        this.lead = lead;
        this.activity = activity;
        this.eventId = eventId;
        this.showFollowAction = showFollowAction;
    }

    @Override
    public DataType getType() {
        return DataType.EVENT_LEADS;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The account id is read from Preferences on every bind instead of being kept in a field,
        // so the card always gets the current value.
        String userId = Preferences.getInstance(activity).getUserAccountId();
        ((EventLeadsCard)holder).bindEventView(lead, activity, eventId, userId, showFollowAction);
    }

    @Override
    public String getId() {
        // The lead's name serves as the item id.
        return lead.name;
    }
}
