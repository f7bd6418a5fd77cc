/*
 * Wraps one draft Event as a list item so an adapter can show it. getType selects
 * DRAFT_EVENT_CARD, which makes DataType build a DraftEventCard. onBindViewHolder then hands the
 * stored event, flags and activity to that card.
 */
package com.melrazo.pulse.ui;

import android.support.v7.widget.RecyclerView;

import com.melrazo.pulse.data.Event;
import com.melrazo.pulse.screens.BaseActivity;

public class DraftEventData implements AdapterData {

    private final Event event;
    private final boolean isFirstEvent;
    private  BaseActivity activity;
    boolean showViewAllEvents;


    public DraftEventData(Event event, boolean isFirstEvent,BaseActivity activity, boolean showViewAllEvents) {
        this.event = event;
        this.isFirstEvent = isFirstEvent;
        this.activity = activity;
        this.showViewAllEvents = showViewAllEvents;
    }

    public Event getEvent() {
        return event;
    }

    @Override
    public DataType getType() {
        return DataType.DRAFT_EVENT_CARD;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((DraftEventCard) holder).bindEventView(event, isFirstEvent,activity,showViewAllEvents);
    }

    /**
     * Prefixes the draft's preference id, so "abc" gives "Draftabc".
     */
    @Override
    public String getId() {
        return "Draft"+event.newPreferenceId;
    }

}
