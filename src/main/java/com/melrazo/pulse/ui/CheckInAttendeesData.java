/*
 * Adapter item for one event session's check-in row, holding what CheckInAttendeesCard needs and
 * passing it on when bound.
 */
package com.melrazo.pulse.ui;

import android.support.v7.widget.RecyclerView;

import com.melrazo.pulse.data.EventSales;
import com.melrazo.pulse.screens.BaseActivity;

public class CheckInAttendeesData implements AdapterData {
    EventSales salesObj;
    BaseActivity activity;
    boolean isWaiverFormRequired;
    String eventTitle,eventId;

    public CheckInAttendeesData(BaseActivity activity,EventSales salesObj,
                                String eventId,String eventTitle, boolean isWaiverFormRequired) {
        this.activity = activity;
        this.salesObj = salesObj;
        this.eventId = eventId;
        this.eventTitle = eventTitle;
        this.isWaiverFormRequired = isWaiverFormRequired;
    }

    @Override
    public DataType getType() {
        return DataType.CHECKIN_ATTENDEES_CARD;
    }

    /**
     * The holder must be a CheckInAttendeesCard, or the cast throws ClassCastException.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((CheckInAttendeesCard)holder).bindData(salesObj,activity,isWaiverFormRequired,eventTitle,eventId);
    }

    @Override
    public String getId() {
        // Uses the session time as the id, so two sessions at the same millisecond share one id.
        return salesObj.date+"";
    }
}
