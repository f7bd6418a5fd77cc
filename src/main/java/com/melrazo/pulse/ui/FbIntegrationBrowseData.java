package com.melrazo.pulse.ui;

import android.support.v7.widget.RecyclerView;

import com.melrazo.pulse.screens.BaseActivity;

/**
 * The query field holds the organizer id passed in by the adapters.
 */
public class FbIntegrationBrowseData implements AdapterData {

    BaseActivity activity;
    private String query;

    public FbIntegrationBrowseData(String query, BaseActivity activity) {
        this.activity = activity;
        this.query = query;
    }

    @Override
    public DataType getType() {
        return DataType.FB_BROWSE_CARD;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {
        ((FbIntegrationBrowseCard)holder).bindData(query, activity);
    }

    @Override
    public String getId() {
        // Every instance reports this same id, so in EventsAdapter they all share one item id.
        return "fbBrowseCard";
    }
}
