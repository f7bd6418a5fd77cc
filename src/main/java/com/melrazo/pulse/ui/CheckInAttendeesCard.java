/*
 * Row holder that shows one event session's date, time and total tickets sold, inflated from
 * card_event_sales. bindData fills the texts from an EventSales object and makes the check-in area
 * open EventCheckingActivity with that session's details. getSalesCount supplies the ticket total.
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
import com.melrazo.pulse.screens.BaseActivity;
import com.melrazo.pulse.screens.EventCheckingActivity;
import com.melrazo.pulse.utils.DateTimeUtils;

import java.util.List;

public class CheckInAttendeesCard extends RecyclerView.ViewHolder {
    TextView eventDate;
    TextView eventTime;
    TextView salesCount;
    LinearLayout checkingLayout;

    public static CheckInAttendeesCard newInstance(Activity activity, ViewGroup parent) {
        View itemView = activity.getLayoutInflater().inflate(R.layout.card_event_sales, parent, false);
        return new CheckInAttendeesCard(itemView);
    }

    /**
     * Child views are looked up once here and reused on every bind.
     */
    public CheckInAttendeesCard(View itemView) {
        super(itemView);
        eventDate = (TextView)itemView.findViewById(R.id.date);
        eventTime = (TextView)itemView.findViewById(R.id.time);
        salesCount = (TextView)itemView.findViewById(R.id.sales_count);
        checkingLayout = (LinearLayout)itemView.findViewById(R.id.checking_layout);

    }

    public void bindData(final EventSales salesObj, final BaseActivity activity, final boolean isWaverFormRequired,final String eventTitle,
            final String eventId) {
        int salesCountValue = getSalesCount(salesObj.attendeeTickets);
        // Appending "" turns the count into text, since passing the int itself to setText would be
        // read as a string resource id.
        salesCount.setText(salesCountValue+"");
        eventTime.setText(DateTimeUtils.getTimeHrsMMAFromLongTime(salesObj.date));
        eventDate.setText(DateTimeUtils.getDateFromLongTime(salesObj.date));


        // Each bind replaces the old listener, so a recycled holder opens the session it now
        // shows.
        checkingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.reportActionToAnalytics("eventCheckInClick",null);
                Intent intent = new Intent(activity, EventCheckingActivity.class);
                // These key strings are the contract with EventCheckingActivity, which must read
                // the same ones; the waiver key is spelled differently from the parameter.
                intent.putExtra("is_waiver_form_to_be_signed",isWaverFormRequired);
                intent.putExtra("date_time",salesObj.date);
                intent.putExtra("event_title",eventTitle);
                intent.putExtra("event_id",eventId);
                activity.startActivity(intent);
            }
        });
    }

    /**
     * Sums numTickets over all attendees, e.g. 2 and 3 give 5; a null or empty list gives 0.
     */
    public int getSalesCount(List<EventData.AttendeeTicket> arrList) {

        int count = 0;
        if (arrList != null) {

            for (EventData.AttendeeTicket attendeeTicket : arrList) {
                count = count + attendeeTicket.numTickets;
            }
        }
        return count;
    }


}
