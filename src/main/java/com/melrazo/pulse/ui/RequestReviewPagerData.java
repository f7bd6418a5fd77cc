/*
 * Adapter item for the review-request pager row. It passes its event list and the activity to
 * RequestReviewPagerCard.bindData.
 */
package com.melrazo.pulse.ui;

import android.support.v7.widget.RecyclerView;

import com.melrazo.pulse.data.EventCardObject;
import com.melrazo.pulse.screens.BaseActivity;

import java.util.List;

public class RequestReviewPagerData implements AdapterData {

    List<EventCardObject> events;
    BaseActivity activity;

    public RequestReviewPagerData(List<EventCardObject> events, BaseActivity activity) {
        this.events = events;
        this.activity = activity;
    }

    @Override
    public DataType getType() {
        return DataType.REQUEST_REVIEW_CARD;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((RequestReviewPagerCard)holder).bindData(events, activity);
    }

    @Override
    public String getId() {
        // Built from the first event, so the list must hold at least one element. An event id of
        // "e42" gives "e42review".
        return events.get(0).id + "review";
    }
}
