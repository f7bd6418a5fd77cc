/*
 * ViewHolder for a card that opens a web registration page for an organizer. newInstance inflates
 * the layout, the constructor finds the views, and bindData makes the whole card clickable. A
 * click logs an analytics action and then opens the built URL.
 */
package com.melrazo.pulse.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrazo.pulse.R;
import com.melrazo.pulse.screens.BaseActivity;

public class FbIntegrationBrowseCard extends RecyclerView.ViewHolder {

    TextView getStarted;
    LinearLayout fbCardParent;
    public static FbIntegrationBrowseCard newInstance(Activity activity, ViewGroup root) {
        // Inflated without attaching to root, because RecyclerView attaches the view itself.
        View root1 = activity.getLayoutInflater().inflate(R.layout.card_fb_integration_browse_layout,
                root, false);
        return new FbIntegrationBrowseCard(root1);
    }

    public FbIntegrationBrowseCard(View root) {
        super(root);
        getStarted = (TextView) root.findViewById(R.id.get_started);
        fbCardParent = (LinearLayout) root.findViewById(R.id.fb_integration_card_parent);
    }

    public void bindData(String orgId, BaseActivity activity) {
        // The listener goes on the card's parent layout, so a tap anywhere on the card opens the
        // page, and each bind replaces the previous listener.
        fbCardParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.reportActionToAnalytics("fbIntegrationBrowseCard", null);
                Uri.Builder builder = Uri.parse("https://ticketing.example/fb/register.html")
                        .buildUpon();
                // appendQueryParameter encodes orgId, and the URL always ends with type=event.
                builder.appendQueryParameter("organizer", orgId).appendQueryParameter("type", "event");
                Uri url = builder.build();
                // ACTION_VIEW hands the URL to whichever app handles it, usually a browser.
                Intent i = new Intent(Intent.ACTION_VIEW, url);
                activity.startActivity(i);
            }
        });
    }
}
