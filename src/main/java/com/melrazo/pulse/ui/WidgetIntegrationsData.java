/*
 * Row model for the integrations promo card, of type INTEGRATIONS_CARD, which binds a
 * WidgetIntegrationsCard with the stored activity.
 */
package com.melrazo.pulse.ui;

import android.support.v7.widget.RecyclerView;

import com.melrazo.pulse.screens.BaseActivity;

public class WidgetIntegrationsData implements AdapterData {

    BaseActivity activity;


    public WidgetIntegrationsData(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public DataType getType() {
        return DataType.INTEGRATIONS_CARD;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        WidgetIntegrationsCard integrationCard = (WidgetIntegrationsCard) holder;
        integrationCard.bindData(activity);
    }

    @Override
    public String getId() {
        // A fixed id shared by every instance, distinct from the website card's
        // "websiteIntegrationCard".
        return "integrationCard";
    }
}
