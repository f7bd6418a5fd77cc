/*
 * Feeds a RecyclerView with customer rows and narrows them by a search query. setCustomers wraps
 * each customer as an item and keeps two lists: allDataToShow holds the full set, and dataToShow
 * holds what the RecyclerView shows now. Row types and holders come from each item's DataType
 * through DataType.onCreateViewHolder. The filter reads only the full set and rewrites only the
 * shown list, so each filter pass starts from every customer.
 */
package com.melrazo.pulse.ui;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import com.melrazo.pulse.data.NullCaseData;
import com.melrazo.pulse.screens.BaseActivity;
import com.melrazo.pulse.screens.FetchCustomersListRequest;

import java.util.ArrayList;
import java.util.List;

public class CustomerListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable{

    private List<AdapterData> dataToShow;
    /**
     * Replaced as a whole rather than changed in place, and volatile, so the filter's worker
     * thread reads a complete list even while setCustomers swaps in a new one. It holds only
     * CustomerData items, which the filter's cast relies on.
     */
    private volatile List<AdapterData> allDataToShow;

    BaseActivity activity;

    public CustomerListAdapter(BaseActivity activity) {
         this.activity = activity;
        allDataToShow = new ArrayList<>();
        dataToShow = new ArrayList<>();
    }

    public void setCustomers(List<FetchCustomersListRequest.Customer> customerList) {
        dataToShow.clear();
        List<AdapterData> newData = new ArrayList<>();
        for(FetchCustomersListRequest.Customer customer : customerList) {
            newData.add(new CustomerData(activity,customer));
        }
        allDataToShow = newData;
        // A separate copy is required because publishResults and setNullCaseItem clear dataToShow.
        // If both fields pointed at one list, that clearing would also wipe the full set.
        dataToShow = new ArrayList<>(allDataToShow);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return dataToShow.get(position).getType().typeId;
    }

    /**
     * Shows one placeholder row in place of the list. The full set is kept, so a later filter pass
     * with matches can bring the customers back.
     */
    public void setNullCaseItem(String primaryText, int resource,String eventId,boolean showRegisterLayout) {
        dataToShow.clear();
        dataToShow.add(new NullCaseData(primaryText,resource,activity,eventId,showRegisterLayout));
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return DataType.onCreateViewHolder(activity,parent,viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        dataToShow.get(position).onBindViewHolder(holder,position);
    }

    @Override
    public int getItemCount() {
        if (dataToShow != null) {
            return dataToShow.size();
        } else return 0;
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    Filter filter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            Filter.FilterResults filterResults = new Filter.FilterResults();
            // A null query yields empty results (count 0, values null), which publishResults
            // treats as leaving the shown list unchanged.
            if (charSequence != null) {
                if (charSequence.length() > 0) {
                    List<AdapterData> filteredList = new ArrayList<>();
                    for (AdapterData adapterData : allDataToShow) {
                        CustomerData customerData = ((CustomerData)adapterData);
                        // Name and email match case-insensitively by substring, so the query "ann"
                        // keeps a customer named "Joanna". The lowercased mobile is matched
                        // against the query text as typed.
                        if((customerData.getCustomer().getName() != null && customerData.getCustomer().getName().toLowerCase().contains(charSequence.toString().toLowerCase())) || (customerData.getCustomer().getEmail() != null
                                && customerData.getCustomer().getEmail().toLowerCase().contains(charSequence.toString().toLowerCase())) || (customerData.getCustomer().getMobile() != null
                                && customerData.getCustomer().getMobile().toLowerCase().contains(charSequence.toString()))) {
                            filteredList.add(adapterData);
                        }
                    }
                    filterResults.values = filteredList;
                    filterResults.count = filteredList.size();
                } else {
                    filterResults.values = allDataToShow;
                    filterResults.count = allDataToShow.size();
                }
            } else {
                filterResults = new Filter.FilterResults();
            }
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
           // There are three outcomes here. Any match replaces the shown rows, a non-empty query
           // with no match empties them, and a null or empty query with zero results leaves them
           // as they were.
           if(filterResults != null && filterResults.count > 0) {
               dataToShow.clear();
               dataToShow.addAll((List)filterResults.values);
           } else if(charSequence != null && charSequence.length() > 0)
           {
               dataToShow.clear();
           }
            notifyDataSetChanged();
        }
    };
}
