/*
 * Adapter item holding the event id, activity and leads list for the leads card. Its type
 * EVENT_DETAIL_LEADS_CARD tells the adapter which holder to create. onBindViewHolder then passes
 * the stored values to that holder's bindData, and getId returns the fixed id "leadsCard".
 */
package com.melrazo.pulse.ui;

import android.support.v7.widget.RecyclerView;

import com.melrazo.pulse.data.EventData;
import com.melrazo.pulse.screens.NewEventDetailActivity2;

import java.util.List;

public class EventDetailLeadsData implements AdapterData {

    public List<EventData.Lead> leads;
    public String eid;
    public NewEventDetailActivity2 activity;

    public EventDetailLeadsData(String eid, NewEventDetailActivity2 activity, List<EventData.Lead> leads) {
        this.eid = eid;
        this.leads=leads;
        this.activity=activity;
    }

    @Override
    public DataType getType() {
        return DataType.EVENT_DETAIL_LEADS_CARD;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast is valid only for a holder made for EVENT_DETAIL_LEADS_CARD. Another holder
        // type throws ClassCastException.
        EventDetailLeadsCard cd = (EventDetailLeadsCard) holder;
        cd.bindData(eid,activity,leads);
    }

    @Override
    public String getId() {
        return "leadsCard";
    }
}
