/*
 * An adapter list entry for one event image. On bind it passes its URL, activity and event to an
 * EventImageCard, and it uses the image URL as its id.
 */
package com.melrazo.pulse.ui;

import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;

import com.melrazo.pulse.data.Event;
import com.melrazo.pulse.screens.BaseActivity;

public class EventImageData implements AdapterData {
    String imageUrl;
    BaseActivity activity;
    Event event;
    int position;

    public EventImageData(String imageUrl, BaseActivity activity, Event event, int position) {
        this.activity = activity;
        this.imageUrl = imageUrl;
        this.event = event;
        this.position = position;
    }

    public EventImageData(Bitmap bitmap, BaseActivity activity, Event event) {
        this.activity = activity;
        this.imageUrl = imageUrl;
        this.event = event;
        this.position = position;
    }

    @Override
    public DataType getType() {
        return DataType.EVENT_IMAGE;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        EventImageCard card = (EventImageCard) viewHolder;
        card.bindData(imageUrl, activity, event, position);
    }

    @Override
    public String getId() {
        // Two entries with the same URL report the same id.
        return imageUrl;
    }
}
