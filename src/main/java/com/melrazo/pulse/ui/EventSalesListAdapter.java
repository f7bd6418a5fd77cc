/*
 * Shows a searchable list of booking sales, or a single placeholder row when there are none.
 * setSalesData wraps each SalesObject in an EventSalesLayoutData, stores the result as the full
 * list and keeps a separate copy as the shown list. Binding, view types and the item count read
 * only the shown list. The filter searches the full list by buyer name or booking id and refills
 * the shown list. setNullCaseItem empties the full list and shows only a NullCaseData row.
 */
package com.melrazo.pulse.ui;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import com.melrazo.pulse.data.NullCaseData;
import com.melrazo.pulse.data.SalesObject;
import com.melrazo.pulse.screens.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class EventSalesListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    /**
     * Holds the rows on screen; it is always a different list object from allDataToShow.
     */
    private List<AdapterData> dataToShow;

    /**
     * Holds everything the filter searches. It only ever contains EventSalesLayoutData items,
     * which the filter's cast relies on.
     */
    private List<AdapterData> allDataToShow;

    BaseActivity activity;

    private String query;//search query

    public EventSalesListAdapter(BaseActivity activity) {
        this.activity = activity;
        allDataToShow = new ArrayList<>();
        dataToShow = new ArrayList<>();
    }

    public void setSalesData(List<SalesObject> list) {

        List<AdapterData> newData = new ArrayList<>();
        dataToShow.clear();
        for(SalesObject obj : list) {
            newData.add(new EventSalesLayoutData(obj, activity));
        }
        allDataToShow = newData;

        // Copied so that clearing dataToShow in publishResults never empties the full list.
        dataToShow = new ArrayList<>(allDataToShow);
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
    public int getItemViewType(int position) {
        // Each item reports its DataType, and that type's typeId becomes the view type that
        // onCreateViewHolder receives.
        return dataToShow.get(position).getType().typeId;
    }

    @Override
    public int getItemCount() {
        return dataToShow !=null?dataToShow.size():0;
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    Filter filter = new Filter() {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults filterResults = new FilterResults();
            if (constraint != null) {
                // Example: the query "bk12" keeps sales whose booking id or buyer name contains
                // "BK12" in any case; null names and ids never match.
                if (constraint.length() > 0) {
                    List<AdapterData> tempList = new ArrayList<>();

                    for (AdapterData eventPool : allDataToShow) {
                        EventSalesLayoutData data = (EventSalesLayoutData)eventPool;
                        if (
                                (data.getSalesObject().getUserName() != null && (data.getSalesObject().getUserName().toLowerCase().contains(constraint.toString().toLowerCase()))) ||
                                        data.getSalesObject().getBookingId() != null && (data.getSalesObject().getBookingId().toLowerCase().contains(constraint.toString().toLowerCase()))) {

                            tempList.add(eventPool);
                        }
                    }
                    filterResults.values = tempList;
                    filterResults.count = tempList.size();
                }else{
                    filterResults.values = allDataToShow;
                    filterResults.count = allDataToShow.size();
                }
            } else {
                // A null query gives count 0, so publishResults leaves the shown rows alone.
                return new FilterResults();
            }
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            // Matches replace the shown rows, and no matches for a non-empty query clear them;
            // count 0 changes nothing otherwise. In the placeholder state, a search therefore
            // removes the placeholder, and an empty query leaves the list empty.
            if (filterResults != null && filterResults.count > 0) {
                dataToShow.clear();
                dataToShow.addAll((List<AdapterData>) filterResults.values);

            } else if (charSequence != null && charSequence.length() > 0) {
                dataToShow.clear();
            }
            notifyDataSetChanged();
        }
    };

    public void setNullCaseItem(String msg, int imageResId, String eventId, boolean showRegisterLayout) {
        // Emptied instead of given the placeholder, so that the filter's cast to
        // EventSalesLayoutData never meets a NullCaseData.
        allDataToShow = new ArrayList<>();
        dataToShow.clear();
        // Shown, but not searched: a search finds no sales.
        dataToShow.add(new NullCaseData(msg, imageResId, activity, eventId, showRegisterLayout));
        notifyDataSetChanged();
    }
}
