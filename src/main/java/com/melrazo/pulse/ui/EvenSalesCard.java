/*
 * Shows ticket sales for one event date: the summed ticket count, the formatted date and a
 * check-in button. bindEventView fills these from an EventSales. On tap it starts
 * EventCheckingActivity with that date's attendee tickets, the date and the event id.
 */
package com.melrazo.pulse.ui;

import android.annotation.SuppressLint;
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
import com.melrazo.pulse.screens.BaseActivity;
import com.melrazo.pulse.screens.EventCheckingActivity;
import com.melrazo.pulse.utils.DateTimeUtils;

import java.util.List;

public class EvenSalesCard extends RecyclerView.ViewHolder {

    TextView eventTime;
    TextView salesCount;
    LinearLayout checkingLayout;

    public static EvenSalesCard newInstance(Activity activity, ViewGroup parent) {
        View view = activity.getLayoutInflater().inflate(R.layout.card_event_sales,parent, false);
        return new EvenSalesCard(view);
    }

    public EvenSalesCard(View itemView) {
        super(itemView);

        eventTime = (TextView)itemView.findViewById(R.id.date);
        salesCount = (TextView)itemView.findViewById(R.id.sales_count);
        checkingLayout = (LinearLayout)itemView.findViewById(R.id.checking_layout);

    }

    @SuppressLint("SetTextI18n")
    public void bindEventView(final String eventId, final EventSales eventSales, final BaseActivity activity) {
        // Shows the total number of tickets, not the number of attendee entries. The empty-string
        // prefix turns the int into text.
        salesCount.setText(""+getSalesCount(eventSales.attendeeTickets));
        checkingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.reportActionToAnalytics("eventCheckInClick",null);
                Intent checkingIntent = new Intent(activity, EventCheckingActivity.class);
                // The ticket list goes as a parcelable ArrayList under "tickets", the unformatted
                // date under "date_time" and the id under "event_id". EventCheckingActivity must
                // read these same keys.
                checkingIntent.putParcelableArrayListExtra("tickets",eventSales.attendeeTickets);
                checkingIntent.putExtra("date_time",eventSales.date);
                checkingIntent.putExtra("event_id",eventId);
                activity.startActivity(checkingIntent);
            }
        });
        eventTime.setText(DateTimeUtils.getDateFromLongTime(eventSales.date));


    }

    /**
     * Adds numTickets across every ticket entry, and a null list counts as 0. For example, entries
     * with 2 and 3 tickets give 5.
     */
    public int getSalesCount(List<EventData.AttendeeTicket> attendeeTickets) {
        int count = 0;
        if(attendeeTickets != null) {
            for(EventData.AttendeeTicket tickets : attendeeTickets) {
                count = count + tickets.numTickets;
            }
        }
        return count;
    }

}
