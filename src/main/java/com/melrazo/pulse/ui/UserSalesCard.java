/*
 * View holder for one attendee sale card: newInstance inflates the card layout, the constructor
 * looks up its six text views, and bindData fills them from one ticket. The email, mobile and
 * event-name views call the host activity's email, phone and event-detail actions for that ticket.
 * The transaction line is styled with spans whose offsets are computed from the lengths of the
 * booking id and the formatted amount.
 */
package com.melrazo.pulse.ui;

import android.app.Activity;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melrazo.pulse.R;
import com.melrazo.pulse.data.EventData;
import com.melrazo.pulse.screens.BaseActivity;
import com.melrazo.pulse.utils.Utils;

public class UserSalesCard extends RecyclerView.ViewHolder {

    TextView attendeeName;
    TextView attendeeEmail;
    TextView attendeeMobile;
    TextView attendedEvent;
    TextView attendeeTransactionDetail;
    TextView attendeeBookingDate;

    public static UserSalesCard newInstance(Activity activity, ViewGroup parent){
        View v = activity.getLayoutInflater().inflate(R.layout.card_user_sales_layout, parent, false);
        return new UserSalesCard(v);
    }

    public UserSalesCard(View itemView) {
        super(itemView);
        attendeeName = (TextView) itemView.findViewById(R.id.attendee_name);
        attendeeEmail = (TextView)itemView.findViewById(R.id.attendee_email);
        attendeeMobile = (TextView)itemView.findViewById(R.id.attendee_mobile);
        attendedEvent = (TextView)itemView.findViewById(R.id.event_name);
        attendeeTransactionDetail = (TextView)itemView.findViewById(R.id.customer_transactions);
        attendeeBookingDate = (TextView)itemView.findViewById(R.id.booked_on);
    }

    public void bindData(final EventData.AttendeeTicket ticket, final BaseActivity activity){
        attendeeName.setText(ticket.name);
        attendeeEmail.setText(ticket.email);
        // Listeners are reassigned on every bind, so a recycled holder always acts on the ticket
        // it currently shows.
        attendeeEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.sendEmail(ticket.email);
            }
        });
        attendeeMobile.setText(ticket.mobile);
        attendeeMobile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.callPhone(ticket.mobile);
            }
        });
        attendedEvent.setText(ticket.eventName);
        attendedEvent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.openEventDetail(ticket.eventId);
            }
        });
        // The amount is formatted first because the length of this string feeds the span offsets
        // below.
        String ticketTextCost = Utils.roundToTwoDecimalPlaces(ticket.amount);
        SpannableString ticketCostText = new SpannableString(ticket.bookingId + "  \u20B9" + ticketTextCost + "( " + ticket.ticketType + " )");
        ticketCostText.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.colorPrimary)), 0, ticket.bookingId.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ticketCostText.setSpan(new StyleSpan(Typeface.BOLD), 0, ticket.bookingId.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        // With a booking id of length L and an amount text of length c, the black span runs from
        // L+1 to L+3+c, covering the second space, the rupee sign and the amount: "AB12" and
        // "150.00" give 5 to 13, which ends just before "( ".
        ticketCostText.setSpan(new ForegroundColorSpan(activity.getResources().getColor(android.R.color.black)), ticket.bookingId.length()+1, ticket.bookingId.length()+2 + ticketTextCost.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        attendeeTransactionDetail.setText(ticketCostText);
        SpannableString bookedOnText = new SpannableString("Booked On: " + ticket.bookedOn);
        // Ten characters cover "Booked On:", so the date itself stays in normal weight.
        bookedOnText.setSpan(new StyleSpan(Typeface.BOLD), 0, 10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        attendeeBookingDate.setText(bookedOnText);
    }
}
