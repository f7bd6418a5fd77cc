/*
 * Builds and fills a list card that invites the user to sell tickets and, when tapped, opens a
 * registration web page for the event. newInstance inflates the card layout, and the constructor
 * looks up its three views. bindData must run before the card is shown: it sets the styled text
 * and button label, and installs the tap handler. That handler logs the action through the
 * activity and launches the page.
 */
package com.melrazo.pulse.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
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

public class SellTicketsOnFbCard extends RecyclerView.ViewHolder{

    LinearLayout sellOnFb;
    TextView sellOnFbText, sellOnFbBtn;

    public static SellTicketsOnFbCard newInstance(Activity activity, ViewGroup parent)
    {
        View rootView = activity.getLayoutInflater().inflate(R.layout.sell_tickets_on_fb_card_layout, parent, false);
        return new SellTicketsOnFbCard(rootView);
    }

    public SellTicketsOnFbCard(View rootView) {
        super(rootView);

        sellOnFb = (LinearLayout)rootView.findViewById(R.id.sell_on_fb);
        sellOnFbText = (TextView)rootView.findViewById(R.id.sell_tickets_fb_text);
        sellOnFbBtn = (TextView)rootView.findViewById(R.id.sell_fb_btn);
    }

    public void bindData(final String eid, final BaseActivity activity)
    {
        // The bold span runs from index 21 up to but not including 30. That covers the word
        // Facebook plus the space after it, so editing this sentence means recounting both
        // indices.
        SpannableString spannableString = new SpannableString("Sell tickets on your Facebook page.");
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), 21, 30, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sellOnFbText.setText(spannableString);

        sellOnFbBtn.setText("GET STARTED");
        sellOnFb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.reportActionToAnalytics("sellOnFb", null);
                // The builder encodes each query value, so an eid of 42 ends the address with
                // ?eid=42&type=ticket. The view intent then goes to whichever installed app
                // handles web addresses.
                Uri uri = Uri.parse("https://ticketing.demo-events.example/fb/register.html").buildUpon().appendQueryParameter("eid", eid)
                        .appendQueryParameter("type", "ticket").build();
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                activity.startActivity(intent);
            }
        });

    }
}
