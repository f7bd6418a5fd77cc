/*
 * Shows a list card that pages through upcoming events, with a row of dots marking the current
 * page and a link to the full events list. bindData builds a fresh UpcomingEventsPagerAdapter for
 * the given events and hands it to the pager. It then rebuilds the dots, swaps in a DotsSelector
 * listener and toggles between the pager and the empty message. The adapter inflates one small
 * event card per page, and DotsSelector reads the enclosing holder's dotsView.
 */
package com.melrazo.pulse.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.melrazo.pulse.R;
import com.melrazo.pulse.data.EventConciseObject;
import com.melrazo.pulse.screens.BaseActivity;
import com.melrazo.pulse.screens.EventsListActivity;
import com.melrazo.pulse.screens.NewEventDetailActivity2;
import com.melrazo.pulse.views.CustomViewPager;

import java.util.List;

public class UpcomingEventsCard extends RecyclerView.ViewHolder {

    TextView noUpcomingEvent, viewAllEvents;
    LinearLayout dotsView;
    FrameLayout pagerLayout;
    CustomViewPager eventsPager;

    public static UpcomingEventsCard newInstance(Activity activity, ViewGroup parent)
    {
        View rootView = activity.getLayoutInflater().inflate(R.layout.card_upcoming_events_layout, parent, false);
        return new UpcomingEventsCard(rootView);
    }

    public UpcomingEventsCard(View rootView) {
        super(rootView);

        noUpcomingEvent = (TextView)rootView.findViewById(R.id.no_upcoming_events);
        viewAllEvents = (TextView)rootView.findViewById(R.id.view_all_events);
        eventsPager = (CustomViewPager)rootView.findViewById(R.id.upcoming_events_pager);
        dotsView = (LinearLayout)rootView.findViewById(R.id.dots_parent);
        pagerLayout = (FrameLayout)rootView.findViewById(R.id.pager_layout);
    }

    public void bindData(final BaseActivity activity, List<EventConciseObject> events)
    {
        // A new adapter is built on every bind from the events just passed in; a null list gives
        // it a count of 0.
        final UpcomingEventsPagerAdapter pagerAdapter = new UpcomingEventsPagerAdapter(activity, events);
        eventsPager.storeAdapter(pagerAdapter);

        // Old dots are removed first, because a recycled holder would otherwise append a second
        // set. Dots appear only for two or more events: 3 events add three dots with the first
        // selected, while 1 or 0 events add none.
        dotsView.removeAllViews();
        if (pagerAdapter.getCount() > 1)
        {
            for (int i = 0; i < pagerAdapter.getCount(); i++)
            {
                View dotView = activity.getLayoutInflater().inflate(R.layout.view_dot_featured, dotsView, false);
                dotView.setSelected((i == 0));
                dotsView.addView(dotView);
            }
        }

        // Clearing before adding keeps a single DotsSelector however often this holder is rebound.
        eventsPager.clearOnPageChangeListeners();
        eventsPager.addOnPageChangeListener(new DotsSelector(activity));

        // Null and empty are treated alike: the pager frame is hidden and the no-events text is
        // shown in its place.
        if (events == null || events.size() == 0)
        {
            pagerLayout.setVisibility(View.GONE);
            noUpcomingEvent.setVisibility(View.VISIBLE);
        }
        else
        {
            pagerLayout.setVisibility(View.VISIBLE);
            noUpcomingEvent.setVisibility(View.GONE);
        }

        viewAllEvents.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.reportActionToAnalytics("upcomingCardViewAllEvents", null);
                Intent intent = new Intent(activity, EventsListActivity.class);
                activity.startActivity(intent);
            }
        });

    }

    /**
     * Selects the dot whose index equals the new page and deselects the rest. With no dots built,
     * the loop has nothing to visit; scroll callbacks are not needed.
     */
    private class DotsSelector implements ViewPager.OnPageChangeListener {

        private final BaseActivity activity;

        private DotsSelector(BaseActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onPageSelected(int position) {
            for (int i = 0; i < dotsView.getChildCount(); i++) {
                dotsView.getChildAt(i).setSelected((i == position));
            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }
    }

    /**
     * Each page is a view inflated on demand, and that view itself is the page key. That is why
     * isViewFromObject compares by identity and destroyItem removes that same view.
     */
    public class UpcomingEventsPagerAdapter extends PagerAdapter {
        List<EventConciseObject> events;
        Context mContext;

        public UpcomingEventsPagerAdapter(Context context, List<EventConciseObject> events) {
            this.events = events;
            mContext = context;
        }

        @Override
        public Object instantiateItem(ViewGroup parent, final int position) {
            View rootView = LayoutInflater.from(mContext).inflate(R.layout.small_event_card_layout, parent, false);
            TextView eventTitle = (TextView)rootView.findViewById(R.id.event_title_1);
            TextView ticketSold = (TextView)rootView.findViewById(R.id.event_tickets);
            ImageView eventImg = (ImageView)rootView.findViewById(R.id.event_img_1);
            FrameLayout eventLayout = (FrameLayout)rootView.findViewById(R.id.event_1);

            Glide.with(mContext).load(events.get(position).eventImg)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.eh_default_event)
                    .crossFade()
                    .centerCrop().into(eventImg);
            // A count above zero shows a label: 1 gives 1 attendee and 3 gives 3 attendees. A
            // count of 0 or below hides the view.
            if (events.get(position).ticketsSold > 0) {
                ticketSold.setVisibility(View.VISIBLE);
                ticketSold.setText(events.get(position).ticketsSold + ((events.get(position).ticketsSold > 1) ? " attendees" : " attendee"));
            } else {
                ticketSold.setVisibility(View.GONE);
            }
            eventTitle.setText(events.get(position).eventName);

            eventLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is captured when the page is built and looked up again on tap,
                    // so the tap opens whichever event sits at that index at that moment.
                    Intent i = new Intent(mContext, NewEventDetailActivity2.class);
                    i.putExtra("event_id", events.get(position).eventId);
                    mContext.startActivity(i);
                }
            });

            parent.addView(rootView);
            return rootView;
        }

        @Override
        public int getCount() {
            // A null list counts as zero pages, which also keeps the dot loop in bindData from
            // running.
            if (events != null) {
                return events.size();
            } else {
                return 0;
            }
        }

        @Override
        public void destroyItem(ViewGroup parent, int position, Object object) {
            parent.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }
    }

}
