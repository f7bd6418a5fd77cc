/*
 * Wraps an event card object as an adapter item of the EVENT type. Binding forwards the event, the
 * first-event flag, the activity and the view-all flag unchanged to an EventCard, and the item id
 * is the event's id.
 */
package com.melrazo.pulse.ui;

import android.support.v7.widget.RecyclerView;

import com.melrazo.pulse.data.EventCardObject;
import com.melrazo.pulse.screens.BaseActivity;

public class EventData implements AdapterData {
    private final EventCardObject event;
    private final boolean isFirstEvent;
    private BaseActivity activity;
    boolean showViewAllEvents;

    public EventData(EventCardObject event, boolean isFirstEvent, BaseActivity activity, boolean showViewAllEvents) {
        this.event = event;
        this.isFirstEvent = isFirstEvent;
        this.activity = activity;
        this.showViewAllEvents = showViewAllEvents;
    }

    public EventCardObject getEvent(){
        return event;
    }

    public DataType getType() {
        return DataType.EVENT;
    }

    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The holder must be an EventCard, or the cast throws.
        EventCard view = (EventCard) holder;
        view.bindEventView(event, isFirstEvent, activity, showViewAllEvents);
    }

    public String getId() {
        return event.id;
    }
}
