/*
 * Shows up to three leads for an event in a recycled card, each with a name plus a phone number or
 * email. newInstance inflates the layout, the constructor caches the link and container, and each
 * bindData call clears and rebuilds the rows. When any lead exists, a "view all" link passes the
 * whole list and the event id to the full leads screen.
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
import com.melrazo.pulse.data.EventData;
import com.melrazo.pulse.screens.EventLeadsListActivity;
import com.melrazo.pulse.screens.NewEventDetailActivity2;

import java.util.ArrayList;
import java.util.List;

public class EventDetailLeadsCard extends RecyclerView.ViewHolder {

    TextView viewAllLeads;
    LinearLayout leadsContainer;

    public static EventDetailLeadsCard newInstance(final Activity activity, ViewGroup parent) {
        View view = activity.getLayoutInflater().inflate(R.layout.event_details_leads_card_layout, parent, false);
        return new EventDetailLeadsCard(view);
    }

    public EventDetailLeadsCard(View itemView) {
        super(itemView);
        viewAllLeads = (TextView) itemView.findViewById(R.id.view_all_leads);
        leadsContainer = (LinearLayout) itemView.findViewById(R.id.leads_container);
    }

    public void bindData(final String eid, final NewEventDetailActivity2 activity, final List<EventData.Lead> leads){

        viewAllLeads.setVisibility(View.GONE);
        // Clearing first prevents rows from a previous bind of this reused holder from staying
        // visible.
        leadsContainer.removeAllViews();

        // The link appears whenever there is at least one lead, not only when more than three
        // exist.
        if(leads.size()>0) {
            viewAllLeads.setVisibility(View.VISIBLE);
            viewAllLeads.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(leads!=null && leads.size()>0) {
                        activity.reportActionToAnalytics("viewAllLeads",null);
                        Intent intent = new Intent(activity, EventLeadsListActivity.class);
                        // The extra requires the list to be an ArrayList at runtime. Any other
                        // List implementation fails this cast with ClassCastException.
                        intent.putParcelableArrayListExtra("leads2", (ArrayList) leads);
                        intent.putExtra("event_id", eid);
                        activity.startActivity(intent);
                    }
                }
            });
        }

        // Show at most three leads in the card
        for(int i=0;i<leads.size() && i!=3;i++){
            // With 5 leads, rows are built for indices 0, 1 and 2, and the loop stops when i
            // reaches 3. Fewer leads end the loop at leads.size().
            EventData.Lead lead=leads.get(i);
            View leadView=activity.getLayoutInflater().inflate(R.layout.card_lead_smaller_layout, leadsContainer, false);
            TextView name=(TextView)leadView.findViewById(R.id.lead_name);
            TextView phn=(TextView)leadView.findViewById(R.id.lead_phn);
            name.setText(lead.name);
            // The second line prefers a non-empty mobile number, falls back to a non-empty email,
            // and is hidden when neither exists.
            if(lead.mobileNo!=null && lead.mobileNo.length()>0) {
                phn.setVisibility(View.VISIBLE);
                phn.setText(lead.mobileNo);
            }
            else if(lead.email!=null && lead.email.length()>0){
                phn.setVisibility(View.VISIBLE);
                phn.setText(lead.email);
            }
            else{
                phn.setVisibility(View.GONE);
            }
            leadsContainer.addView(leadView);
        }
    }
}
