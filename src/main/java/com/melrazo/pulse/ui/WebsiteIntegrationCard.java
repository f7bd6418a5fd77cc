/*
 * View holder for the website integration card: newInstance inflates its layout, and bindData
 * makes the get-integration-code text open WebsiteIntegrationCodeActivity from the given activity.
 */
package com.melrazo.pulse.ui;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrazo.pulse.R;
import com.melrazo.pulse.screens.BaseActivity;
import com.melrazo.pulse.screens.WebsiteIntegrationCodeActivity;

public class WebsiteIntegrationCard extends RecyclerView.ViewHolder {

    LinearLayout websiteIntegrationCardParent;
    TextView getIntegrationCode;

    public static WebsiteIntegrationCard newInstance(Activity activity, ViewGroup parent){
        View v = activity.getLayoutInflater().inflate(R.layout.card_website_integration_layout, parent, false);
        return new WebsiteIntegrationCard(v);
    }

    public WebsiteIntegrationCard(View itemView) {
        super(itemView);
        getIntegrationCode = (TextView) itemView.findViewById(R.id.get_integration_code);
        websiteIntegrationCardParent = (LinearLayout) itemView.findViewById(R.id.website_integration_card_parent);
    }

    public void bindData(final BaseActivity activity){
        // Only the code text gets a click listener, unlike WidgetIntegrationsCard, which inflates
        // the same layout but listens on the card parent.
        getIntegrationCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The intent carries no extras, so the opened screen receives nothing from this
                // card.
                Intent intent = new Intent(activity, WebsiteIntegrationCodeActivity.class);
                activity.startActivity(intent);
            }
        });
    }
}
