/*
 * A RecyclerView adapter for event listings that can be searched by text. allDataToShow keeps the
 * full list of event items and dataToShow holds what is on screen, which is a copy of that list
 * plus extra cards such as the review pager, the Facebook widget, the profile card and the website
 * card. The filter matches items from allDataToShow on a worker thread, and publishResults
 * rebuilds dataToShow from the matches. It then adds back the review pager and the Facebook card,
 * using the reviewEvents and orgId fields saved by their setters. View types, holders and binding
 * are passed on to DataType and to the items.
 */
package com.melrazo.pulse.ui;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import com.melrazo.pulse.data.EventCardObject;
import com.melrazo.pulse.data.NullCaseData;
import com.melrazo.pulse.screens.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EventsListingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements Filterable {

    /**
     * allDataToShow only ever holds EventData items from setEvents, or is empty, so the filter's
     * cast to EventData holds; dataToShow can also hold the card items.
     */
    private List<AdapterData> dataToShow, allDataToShow;
    BaseActivity activity;
    /**
     * Kept so publishResults can add the pager back after a filter.
     */
    private List<EventCardObject> reviewEvents;
    private HashMap<Long, Double> earningsMap, salesValueMap;
    private HashMap<Long, Integer> numTicktesMap;
    /**
     * Stored by setFbWidgetCard so publishResults can add the card back.
     */
    private String orgId;
    public EventsListingAdapter(BaseActivity activity) {
        this.activity = activity;
        allDataToShow = new ArrayList<>();
        dataToShow = new ArrayList<>();
    }
    @Override
    public int getItemViewType(int position) {
        return dataToShow.get(position).getType().typeId;
    }

    /**
     * The list is stored even when null or empty, and the pager is inserted at index 0 only when
     * there are events to review.
     */
    public void setRequestReviewPager(List<EventCardObject> reviewEvents) {
        this.reviewEvents = reviewEvents;
        if(reviewEvents!=null && reviewEvents.size()>0) {
            dataToShow.add(0, new RequestReviewPagerData(reviewEvents, activity));
        }
        notifyDataSetChanged();
    }

    public void setEvents(List<EventCardObject> events) {
        dataToShow.clear();
        // A new list, so a filter running on its worker thread never sees this one half-filled.
        List<AdapterData> newData = new ArrayList<>();
        for (int i = 0; i < events.size(); i++) {
            newData.add(new EventData(events.get(i), false, activity, false));
        }
        allDataToShow = newData;
        // A separate copy, so cards later added to dataToShow never enter allDataToShow and the
        // filter only sees events.
        dataToShow = new ArrayList<>(allDataToShow);
        notifyDataSetChanged();
    }

    public void setProfileCard()
    {
           // Appended at the end with no saved state, so publishResults does not add it back after
           // filtering.
           dataToShow.add(new UserProfileData(activity));
            notifyDataSetChanged();
    }

    public void setFbWidgetCard(String orgId) {
        if(orgId!=null) {
            this.orgId = orgId;
            // With more than two items the card becomes the third row, e.g. five items put it at
            // index 2; otherwise it is appended.
            if(dataToShow.size()>2) {
                dataToShow.add(2, new FbIntegrationBrowseData(orgId, activity));
            }
            else{
                dataToShow.add(new FbIntegrationBrowseData(orgId, activity));
            }

            notifyDataSetChanged();
        }
    }

    public void setWebsiteIntegrationWidgetCard() {
        // Appended with no saved state, so it does not come back after a filter is published.
        dataToShow.add(new WebsiteIntegrationData(activity));
        notifyDataSetChanged();
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return DataType.onCreateViewHolder(activity, parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        dataToShow.get(position).onBindViewHolder(holder, position);
    }

    @Override
    public int getItemCount() {
        if(dataToShow!=null) {
            return dataToShow.size();
        }
        return 0;
    }

    Filter filter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            FilterResults results = new FilterResults();
            if (charSequence != null) {
                if (charSequence.length() > 0) {
                    List<AdapterData> filteredList = new ArrayList<>();
                    for (AdapterData item : allDataToShow) {
                        EventData eventItem;
                        eventItem = (EventData) item;

                        // An item matches when its title or venue contains the query, compared in
                        // lower case, e.g. "Jazz" matches the title "Summer jazz night".
                        if (((eventItem.getEvent().title != null &&
                                eventItem.getEvent().title.toLowerCase().contains(charSequence.toString().toLowerCase()))
                                ||
                                (eventItem.getEvent().venue != null &&
                                eventItem.getEvent().venue.toLowerCase().contains(charSequence.toString().toLowerCase())))) {
                            filteredList.add(item);
                        }
                    }
                    results.values = filteredList;
                    results.count = filteredList.size();
                } else {
                    results.values = allDataToShow;
                    results.count = allDataToShow.size();
                }
            } else {
                results = new FilterResults();
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            // On any match the list is rebuilt; the size check runs before the pager goes in, so
            // the pager returns only when every event matched, as with an empty query, and the
            // Facebook card is added back after it.
            if (filterResults != null && filterResults.count > 0) {
                dataToShow.clear();
                dataToShow.addAll((List) filterResults.values);
                if(dataToShow.size() == allDataToShow.size()) {
                    setRequestReviewPager(reviewEvents);
                }
                setFbWidgetCard(orgId);
            } else if (charSequence != null && charSequence.length() > 0) {
                dataToShow.clear();
            }
            notifyDataSetChanged();
        }
    };

    @Override
    public Filter getFilter() {
        return filter;
    }

    public List<AdapterData> getDataToShow() {
        // Returns the live list that the adapter displays.
        return dataToShow;
    }

    public void setNullCaseItem(String nullTitle, int imageID, String eventId, boolean showRegisterLayout)
    {
        dataToShow.clear();
        // Emptied too, so a later filter has nothing to cast and shows nothing.
        allDataToShow = new ArrayList<>();
        dataToShow.add(new NullCaseData(nullTitle, imageID, activity, eventId, showRegisterLayout));
        notifyDataSetChanged();
    }
}
