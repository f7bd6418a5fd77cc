/*
 * Renders an event's sales as tappable check-in rows inside one recycled card. newInstance
 * inflates the card layout, and the constructor caches its container, "view all" link and
 * separator. Each bindData call rebuilds the rows from the given list. A fourth sale stops the
 * loop and turns on a link to the full attendee screen. Each row shows a sale's date, time and
 * total ticket count, and opens the check-in screen for that sale's date.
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
import com.melrazo.pulse.data.EventSales;
import com.melrazo.pulse.screens.CheckInAttendeesActivity;
import com.melrazo.pulse.screens.EventCheckingActivity;
import com.melrazo.pulse.screens.NewEventDetailActivity2;
import com.melrazo.pulse.utils.DateTimeUtils;

import java.util.List;

public class EventDetailCheckInCard extends RecyclerView.ViewHolder {

    LinearLayout checkInContainer;
    TextView viewAllCheckIns;
    View separator;

    public static EventDetailCheckInCard newInstance(final Activity activity, ViewGroup parent) {
        View view = activity.getLayoutInflater().inflate(R.layout.event_detail_checkin_card_layout, parent, false);
        return new EventDetailCheckInCard(view);
    }

    public EventDetailCheckInCard(View itemView) {
        super(itemView);
        checkInContainer = (LinearLayout) itemView.findViewById(R.id.checkin_container);
        viewAllCheckIns=(TextView)itemView.findViewById(R.id.view_all_checkins);
        separator=itemView.findViewById(R.id.separator);
    }

    public void bindData(final String eventTitle ,final String eid ,final NewEventDetailActivity2 activity, final List<EventSales> sales){
        // The holder is reused by the RecyclerView, so earlier rows must be cleared here or they
        // would pile up across binds.
        checkInContainer.removeAllViews();
        viewAllCheckIns.setVisibility(View.GONE);
        // Starting hidden means a list of three or fewer sales never shows the "view all" link or
        // separator.
        separator.setVisibility(View.GONE);
        for(int i=0;i<sales.size();i++){
            viewAllCheckIns.setVisibility(View.GONE);
            separator.setVisibility(View.GONE);
            // Only the first three sales are shown; the rest are reachable via "view all"
            if(i==3){
                separator.setVisibility(View.VISIBLE);
                viewAllCheckIns.setVisibility(View.VISIBLE);
                viewAllCheckIns.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i=new Intent(activity,CheckInAttendeesActivity.class);
                        // The attendee screen gets the event id and title. The rows themselves
                        // come from the list already loaded here.
                        i.putExtra("event_id",eid);
                        i.putExtra("event_title",eventTitle);
                        activity.startActivity(i);
                    }
                });
                break;
            }
            final EventSales sale=sales.get(i);
            View eventSaleView = activity.getLayoutInflater().inflate(R.layout.card_event_sales, checkInContainer, false);
            TextView date = (TextView) eventSaleView.findViewById(R.id.date);
            TextView time = (TextView) eventSaleView.findViewById(R.id.time);
            TextView eventSalesCount = (TextView) eventSaleView.findViewById(R.id.sales_count);
            LinearLayout checkingLayout = (LinearLayout) eventSaleView.findViewById(R.id.checking_layout);
            // The row shows the sum of tickets across the sale's attendee tickets, not the number
            // of attendees.
            int count = getSalesCount(sale.attendeeTickets);
            eventSalesCount.setText(count + "");
            checkingLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.reportActionToAnalytics("eventCheckInClick",null);
                    Intent intent=new Intent(activity,EventCheckingActivity.class);
                    // The sale's date value is what identifies the session on the check-in screen.
                    intent.putExtra("date_time",sale.date);
                    intent.putExtra("event_title",eventTitle);
                    intent.putExtra("event_id",eid);
                    activity.startActivity(intent);
                }
            });
            // The row separator is hidden only for the last sale in the whole list. When more than
            // three sales exist, the third row keeps its separator because i never equals size-1
            // there.
            if(i == sales.size()-1){
                eventSaleView.findViewById(R.id.sales_list_separator).setVisibility(View.GONE);
            }
            else{
                eventSaleView.findViewById(R.id.sales_list_separator).setVisibility(View.VISIBLE);
            }

            // sale.date is a long time value formatted twice: once as time of day and once as a
            // date.
            time.setText(DateTimeUtils.getTimeHrsMMAFromLongTime(sale.date));
            date.setText(DateTimeUtils.getDateFromLongTime(sale.date));
            checkInContainer.addView(eventSaleView);
        }
    }

    /**
     * Adds numTickets over all attendee tickets. For example, entries of 2 and 3 give 5. A null
     * list gives 0 and an empty list gives 0.
     */
    public int getSalesCount(List<EventData.AttendeeTicket> attendeeTickets) {
        int count=0;
        if(attendeeTickets!=null) {
            for (EventData.AttendeeTicket attendeeticket : attendeeTickets)
                count += attendeeticket.numTickets;
        }
        return count;
    }
}
