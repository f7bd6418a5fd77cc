/*
 * Adapter item that carries an organizer id to FbIntegrationBrowseCard; its FB_BROWSE_CARD type
 * picks that holder, and binding casts to it.
 */
package com.melrazo.pulse.ui;

import android.support.v7.widget.RecyclerView;

import com.melrazo.pulse.screens.BaseActivity;

public class FbIntegrationBrowseData implements AdapterData {

    BaseActivity activity;
    private String orgId;

    public FbIntegrationBrowseData(String orgId, BaseActivity activity) {
        this.activity = activity;
        this.orgId = orgId;
    }

    @Override
    public DataType getType() {
        return DataType.FB_BROWSE_CARD;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {
        ((FbIntegrationBrowseCard)holder).bindData(orgId, activity);
    }

    @Override
    public String getId() {
        // Every instance returns the same id, so EventsAdapter gives all of them one stable item
        // id.
        return "fbBrowseCard";
    }
}
