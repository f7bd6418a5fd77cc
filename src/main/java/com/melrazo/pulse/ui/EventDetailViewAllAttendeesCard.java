/*
 * A view holder for a card whose one tappable layout opens ViewAllRegistrationsActivity for an
 * event. newInstance inflates the card into the parent without attaching it, and the constructor
 * finds the clickable layout. bindData then wires the click to start the screen, with the event id
 * as "event_id".
 */
package com.melrazo.pulse.ui;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.melrazo.pulse.R;
import com.melrazo.pulse.screens.NewEventDetailActivity2;
import com.melrazo.pulse.screens.ViewAllRegistrationsActivity;

public class EventDetailViewAllAttendeesCard extends RecyclerView.ViewHolder {
    LinearLayout viewAllRegistrations;

    public static EventDetailViewAllAttendeesCard newInstance(
            Activity activity, ViewGroup root) {
        final View view = activity.getLayoutInflater().inflate(
                R.layout.event_detail_view_all_attendees_card, root, false);
        return new EventDetailViewAllAttendeesCard(view);
    }

    public EventDetailViewAllAttendeesCard(View v) {
        super(v);
        viewAllRegistrations = (LinearLayout) v.findViewById(R.id.view_all_registrations);
    }

    /**
     * setOnClickListener replaces any earlier listener, so a recycled holder rebound with another
     * event id opens only the latest one.
     */
    public void bindData(final NewEventDetailActivity2 activity, final String eId) {
        viewAllRegistrations.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, ViewAllRegistrationsActivity.class);
                intent.putExtra("event_id", eId);
                activity.startActivity(intent);
            }
        });
    }
}
