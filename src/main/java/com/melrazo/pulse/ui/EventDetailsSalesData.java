/*
 * An adapter list entry that holds an event's title, id, sales-and-payments data and host
 * activity, and hands them to an EventDetailsSalesCard on bind. The view holder for this entry's
 * type must therefore be that card, or the cast fails.
 */
package com.melrazo.pulse.ui;

import android.support.v7.widget.RecyclerView;

import com.melrazo.pulse.data.EventSalesAndPayments;
import com.melrazo.pulse.screens.NewEventDetailActivity2;

public class EventDetailsSalesData implements AdapterData {
    String eventTitle, eid;
    EventSalesAndPayments salesAndPayments;
    NewEventDetailActivity2 activity;

    public EventDetailsSalesData(String eventTitle, String eid, EventSalesAndPayments salesAndPayments, NewEventDetailActivity2 activity) {
        this.eventTitle = eventTitle;

        this.eid = eid;

        this.salesAndPayments = salesAndPayments;

        this.activity = activity;
    }

    @Override
    public DataType getType() {
        return DataType.EVENT_DETAIL_SALES_PAYMENTS;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int realPosition) {
        EventDetailsSalesCard card = (EventDetailsSalesCard) viewHolder;
        card.bindData(eventTitle, eid, activity, salesAndPayments);
    }

    @Override
    public String getId() {
        // The id is fixed, so every instance of this entry reports the same id.
        return "salesPayments";
    }
}
