/*
 * Holds the event id and detail screen for the sell-tickets row and, when the list binds that row,
 * hands both to SellTicketsOnFbCard.bindData.
 */
package com.melrazo.pulse.ui;

import android.support.v7.widget.RecyclerView;

import com.melrazo.pulse.screens.NewEventDetailActivity2;

public class SellTicketsOnFbData implements AdapterData {

    NewEventDetailActivity2 activity;
    String eid;

    public SellTicketsOnFbData(NewEventDetailActivity2 activity, String eid) {
        this.activity = activity;
        this.eid = eid;
    }

    @Override
    public DataType getType() {
        return DataType.EVENT_DETAIL_SELL_TICKETS_ON_FB;
    }

    /**
     * The holder must be a SellTicketsOnFbCard; any other holder type fails this cast with a
     * ClassCastException.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((SellTicketsOnFbCard)holder).bindData(eid, activity);
    }

    @Override
    public String getId() {
        return "sellTicketsOnFb";
    }
}
