/*
 * Row model for the website integration card, of type WEBSITE_INTEGRATION_CARD, which binds a
 * WebsiteIntegrationCard with the stored activity.
 */
package com.melrazo.pulse.ui;

import android.support.v7.widget.RecyclerView;

import com.melrazo.pulse.screens.BaseActivity;

public class WebsiteIntegrationData implements AdapterData{

    BaseActivity activity;


    public WebsiteIntegrationData(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public DataType getType() {
        return DataType.WEBSITE_INTEGRATION_CARD;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        WebsiteIntegrationCard integrationCard = (WebsiteIntegrationCard) holder;
        integrationCard.bindData(activity);
    }

    @Override
    public String getId() {
        // A fixed id shared by every instance, since the card carries no per-item data.
        return "websiteIntegrationCard";
    }
}
