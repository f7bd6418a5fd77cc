/*
 * RecyclerView row holding a horizontal pager of review-request pages, one fragment per event,
 * with a row of indicator dots. bindData creates the adapter and rebuilds one dot per page with
 * the first selected. It registers DotsSelector, which moves the selection as pages change. The
 * dots container is shared between bindData and DotsSelector.
 */
package com.melrazo.pulse.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.melrazo.pulse.R;
import com.melrazo.pulse.data.EventCardObject;
import com.melrazo.pulse.fragments.RequestReviewFragment;
import com.melrazo.pulse.screens.BaseActivity;
import com.melrazo.pulse.views.CustomViewPager;

import java.util.List;

public class RequestReviewPagerCard extends RecyclerView.ViewHolder {
    CustomViewPager pager;
    /**
     * Read by the inner DotsSelector, which updates the dot selection on each page change.
     */
    private final LinearLayout dotsView;


    public static RequestReviewPagerCard newInstance(Activity activity,
                                                   ViewGroup viewGroup) {
        View root = activity.getLayoutInflater().inflate(
                R.layout.card_request_review_layout, viewGroup, false);
        return new RequestReviewPagerCard(root);
    }

    public RequestReviewPagerCard(View root) {
        super(root);
        pager = root.findViewById(R.id.request_review_pager);
        dotsView = root.findViewById(R.id.dots_parent);
    }

    public void bindData(List<EventCardObject> events, BaseActivity activity) {
        // A fresh adapter over the given list is created on each bind and uses the activity's
        // support FragmentManager.
        RequestReviewAdapter adapter = new RequestReviewAdapter(activity.getSupportFragmentManager(), events);
        pager.storeAdapter(adapter);
        // Rebuilt each bind: one dot per page, with only dot 0 selected to match the first page.
        dotsView.removeAllViews();

        for (int i = 0; i < adapter.getCount(); i++) {
            View dot = activity.getLayoutInflater().inflate(R.layout.view_dot_featured,
                    dotsView, false);
            dot.setSelected(i == 0);
            dotsView.addView(dot);
        }
        // With zero or one event there is nothing to page between, so the dots are hidden. Two or
        // more events show them.
        if (adapter.getCount() < 2) {
            dotsView.setVisibility(View.GONE);
        } else {
            dotsView.setVisibility(View.VISIBLE);
        }

        // Cleared first so rebinding does not stack several DotsSelector listeners on the same
        // pager.
        pager.clearOnPageChangeListeners();
        pager.addOnPageChangeListener(new DotsSelector(activity));
    }

    public class RequestReviewAdapter extends FragmentStatePagerAdapter {
        private List<EventCardObject> events;

        public RequestReviewAdapter(FragmentManager fm, List<EventCardObject> events) {
            super(fm);
            this.events = events;
        }

        @Override
        public Fragment getItem(int position) {
            Bundle bundle = new Bundle();
            // Each page gets its event in a Bundle under "event", which requires EventCardObject
            // to be Parcelable.
            bundle.putParcelable("event", events.get(position));
            return RequestReviewFragment.newInstance(bundle);
        }

        @Override
        public int getCount() {
            return events.size();
        }
    }

    private class DotsSelector implements ViewPager.OnPageChangeListener {

        private final BaseActivity activity;

        private DotsSelector(BaseActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Only the dot at the new position stays selected. Selecting page 2 of 4 selects dot 2
            // and clears dots 0, 1 and 3.
            for (int i = 0; i < dotsView.getChildCount(); i ++) {
                dotsView.getChildAt(i).setSelected(i == position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }
}
