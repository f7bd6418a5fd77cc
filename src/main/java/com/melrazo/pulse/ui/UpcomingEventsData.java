/*
 * Wraps the screen and event list for the upcoming-events row, and passes both to
 * UpcomingEventsCard.bindData on each bind. It accepts any BaseActivity, unlike the event-detail
 * data classes.
 */
package com.melrazo.pulse.ui;

import android.support.v7.widget.RecyclerView;

import com.melrazo.pulse.data.EventConciseObject;
import com.melrazo.pulse.screens.BaseActivity;

import java.util.List;

public class UpcomingEventsData implements AdapterData {

    BaseActivity activity;
    List<EventConciseObject> events;

    public UpcomingEventsData(BaseActivity activity, List<EventConciseObject> events) {
        this.activity = activity;
        this.events = events;
    }

    @Override
    public DataType getType() {
        return DataType.UPCOMING_EVENT_CARD;
    }

    /**
     * A holder of any other type fails this cast at bind time.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((UpcomingEventsCard)holder).bindData(activity, events);
    }

    @Override
    public String getId() {
        return "upcoming_events_card";
    }
}
