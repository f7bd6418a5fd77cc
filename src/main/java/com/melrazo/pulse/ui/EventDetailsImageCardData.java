/*
 * An adapter entry for the event's basic image card. It holds the event card object and the
 * activity, reports the basic card type, and binds both into an EventDetailImageCard. Unlike the
 * fixed-id entries, its id comes from the card object, so its stable id follows the event's own
 * id.
 */
package com.melrazo.pulse.ui;

import android.support.v7.widget.RecyclerView;

import com.melrazo.pulse.data.EventCardObject;
import com.melrazo.pulse.screens.NewEventDetailActivity2;

public class EventDetailsImageCardData implements AdapterData {
    EventCardObject cardObject;
    NewEventDetailActivity2 activity;

    public EventDetailsImageCardData(EventCardObject cardObject,
                           NewEventDetailActivity2 activity) {
        this.cardObject = cardObject;
        this.activity = activity;
    }

    @Override
    public DataType getType() {
        return DataType.EVENT_DETAILS_BASIC_CARD;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int eventPosition) {
        ((EventDetailImageCard) viewHolder).bindData(cardObject, activity);
    }

    @Override
    public String getId() {
        return cardObject.getId();
    }
}
