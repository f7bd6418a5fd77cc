/*
 * Shows one booking from a sales list: buyer name, booking id, booking date, ticket count, and the
 * sale and earning amounts in rupees. bindData fills views that the constructor looks up once, and
 * newInstance inflates card_event_sales_layout without attaching it to the parent.
 */
package com.melrazo.pulse.ui;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melrazo.pulse.R;
import com.melrazo.pulse.data.SalesObject;
import com.melrazo.pulse.screens.BaseActivity;
import com.melrazo.pulse.utils.DateTimeUtils;
import com.melrazo.pulse.utils.Utils;

public class EventSaleLayoutCard extends RecyclerView.ViewHolder {

    private TextView saleValue;

    private TextView ticketValue;

    private TextView earningValue;

    private TextView eventName;

    private TextView userName;

    private TextView bookingId;

    private TextView bookingDate;

    public static EventSaleLayoutCard newInstance(Activity f, ViewGroup parent) {
        View v = f.getLayoutInflater().inflate(R.layout.card_event_sales_layout, parent, false);
        return new EventSaleLayoutCard(v);
    }

    public EventSaleLayoutCard(View itemView) {
        super(itemView);
        saleValue = (TextView) itemView.findViewById(R.id.sale_value);
        ticketValue = (TextView ) itemView.findViewById(R.id.ticket_value);
        earningValue = (TextView) itemView.findViewById(R.id.earning_value);
        eventName = (TextView) itemView.findViewById(R.id.event_name);
        userName = (TextView) itemView.findViewById(R.id.user_name);
        bookingId = (TextView) itemView.findViewById(R.id.booking_id);
        bookingDate = (TextView) itemView.findViewById(R.id.booking_date);
    }

    public void bindData(SalesObject data, BaseActivity activity) {
        userName.setText(data.getUserName());

        bookingId.setText(data.getBookingId());
        bookingDate.setText(DateTimeUtils.getDateFromLongTime(data.getBookingTimestamp()));
        // Appending "" makes the count a String, because setText(int) would read the number as a
        // string resource id and throw if no such resource exists.
        ticketValue.setText(data.getNumTickets() + "");
        // The amounts go through Utils.round with 2 before the rupee sign is put in front.
        saleValue.setText("\u20B9 " + Utils.round(data.getSales(), 2));
        earningValue.setText("\u20B9 " + Utils.round(data.getEarning(), 2));
    }
}
