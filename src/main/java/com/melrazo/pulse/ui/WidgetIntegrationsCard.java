/*
 * View holder for the integrations promo card, which reuses the website integration layout and
 * rewrites it at bind time. bindData hides the header, sets the promo sentence with two bold words
 * and relabels the button. It also makes the card parent open IntegrationsActivity after logging
 * an analytics action.
 */
package com.melrazo.pulse.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrazo.pulse.R;
import com.melrazo.pulse.screens.BaseActivity;
import com.melrazo.pulse.screens.IntegrationsActivity;

public class WidgetIntegrationsCard extends RecyclerView.ViewHolder {

    LinearLayout websiteIntegrationCardParent;
    TextView getIntegrationCode, integrationsHeader, integrationsText;

    public static WidgetIntegrationsCard newInstance(Activity activity, ViewGroup parent){
        // Same layout as WebsiteIntegrationCard; the two cards differ only in what bindData
        // changes.
        View v = activity.getLayoutInflater().inflate(R.layout.card_website_integration_layout, parent, false);
        return new WidgetIntegrationsCard(v);
    }

    public WidgetIntegrationsCard(View itemView) {
        super(itemView);
        getIntegrationCode = (TextView) itemView.findViewById(R.id.get_integration_code);
        integrationsHeader = (TextView) itemView.findViewById(R.id.integrations_header);
        integrationsText = (TextView) itemView.findViewById(R.id.integrations_text);
        websiteIntegrationCardParent = (LinearLayout) itemView.findViewById(R.id.website_integration_card_parent);
    }

    public void bindData(final BaseActivity activity){
        // The listener sits on the card parent, so a tap on the card itself opens the integrations
        // screen; getIntegrationCode gets no listener of its own.
        websiteIntegrationCardParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.reportActionToAnalytics("homeIntegrationViewAll", null);
                Intent intent = new Intent(activity, IntegrationsActivity.class);
                activity.startActivity(intent);
            }
        });
        integrationsHeader.setVisibility(View.GONE);
        SpannableString integrationSPString = new SpannableString("Showcase upcoming events on your Website and Facebook page");
        // Bold "Website" and "Facebook"
        integrationSPString.setSpan(new StyleSpan(Typeface.BOLD), 33, 40, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Offsets are counted against the literal sentence: 33 to 40 and 45 to 53 are the start
        // and exclusive end of the two words, so any change to the wording needs them recounted.
        integrationSPString.setSpan(new StyleSpan(Typeface.BOLD), 45, 53, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        integrationsText.setText(integrationSPString);
        getIntegrationCode.setText("KNOW MORE");
    }
}
