/*
 * Feeds a RecyclerView with attendee-ticket rows and supports text search over them. setSales
 * wraps each ticket in a UserSalesData and keeps two lists: allDataToShow, the full set the filter
 * searches, and dataToShow, the copy the adapter displays, which the filter and setNullCaseItem
 * overwrite in place. Row type ids, holder creation and binding are handed to each AdapterData
 * item and to DataType, so the adapter knows no layouts itself. A search goes through the Filter
 * field: performFiltering builds the match list, and publishResults copies it into dataToShow and
 * refreshes the view.
 */
package com.melrazo.pulse.ui;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import com.melrazo.pulse.data.EventData;
import com.melrazo.pulse.data.NullCaseData;
import com.melrazo.pulse.screens.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class UserSalesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    /**
     * Rows currently shown; every position-based callback indexes into this list, and the filter
     * and setNullCaseItem clear and refill it in place.
     */
    private List<AdapterData> dataToShow;
    /**
     * Full unfiltered set, filled only by setSales, so every entry is a UserSalesData; volatile so
     * the filter's worker thread sees the list most recently assigned.
     */
    private volatile List<AdapterData> allDataToShow;
    BaseActivity activity;


    public UserSalesAdapter(BaseActivity activity) {
        this.activity = activity;
        allDataToShow = new ArrayList<>();
        dataToShow = new ArrayList<>();
    }

    public void setSales(List<EventData.AttendeeTicket> attendeeTickets) {
        List<AdapterData> newData = new ArrayList<>();
        for (EventData.AttendeeTicket ticket : attendeeTickets) {
            newData.add(new UserSalesData(ticket, activity));
        }
        allDataToShow = newData;
        // A separate copy, so clearing dataToShow during filtering leaves the full set intact.
        dataToShow = new ArrayList<>(allDataToShow);
        notifyDataSetChanged();
    }
    @Override
    public int getItemViewType(int position) {
        return dataToShow.get(position).getType().typeId;
    }

    /**
     * Shows a single NullCaseData placeholder; allDataToShow is untouched, so the next filter run
     * shows tickets again instead of the placeholder.
     */
    public void setNullCaseItem(String title, int image, String eventId, boolean showRegisterLayout){
        dataToShow.clear();
        NullCaseData data = new NullCaseData(title, image, activity, eventId, showRegisterLayout);
        dataToShow.add(data);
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
        if (dataToShow != null) {
            return dataToShow.size();
        }
        return 0;
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    Filter filter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {

            FilterResults results = new FilterResults();
            if (charSequence != null)
            {
                if(charSequence.length() > 0){
                    List<AdapterData> tempList = new ArrayList<>();
                    for (AdapterData item : allDataToShow){
                        UserSalesData salesData = (UserSalesData) item;

                        // Case-insensitive substring match on any of five ticket fields, skipping
                        // null ones: the query "raj" keeps a ticket named "Rajesh" even if its
                        // email is null.
                        if ((salesData.getTicket().name != null && salesData.getTicket().name.toLowerCase().contains(charSequence.toString().toLowerCase()))
                                || (salesData.getTicket().email != null && salesData.getTicket().email.toLowerCase().contains(charSequence.toString().toLowerCase()))
                                || (salesData.getTicket().mobile != null && salesData.getTicket().mobile.toLowerCase().contains(charSequence.toString().toLowerCase()))
                                || (salesData.getTicket().bookingId != null && salesData.getTicket().bookingId.toLowerCase().contains(charSequence.toString().toLowerCase()))
                                || (salesData.getTicket().eventName != null && salesData.getTicket().eventName.toLowerCase().contains(charSequence.toString().toLowerCase()))){
                            tempList.add(item);
                        }

                    }

                    results.values = tempList;
                    results.count = tempList.size();

                }else{
                    results.values = allDataToShow;
                    results.count = allDataToShow.size();
                }


            }
            else
            {

                results = new FilterResults();
            }

            return results;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {

            // Matches replace the rows; no matches for a non-empty query give an empty list; a
            // null query keeps the current rows before the refresh.
            if (filterResults!=null && filterResults.count > 0)
            {
                dataToShow.clear();
                dataToShow.addAll((List<AdapterData>)filterResults.values);

            }
            else
            {
                if (charSequence!=null && charSequence.length() > 0) {
                    dataToShow.clear();
                }
            }

            notifyDataSetChanged();

        }
    };

}
