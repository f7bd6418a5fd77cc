/*
 * Shows one payout row: the transfer date and the organizer's payable amount in rupees, inflated
 * from card_payment_layout.
 */
package com.melrazo.pulse.ui;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melrazo.pulse.R;
import com.melrazo.pulse.data.PaymentsObject;
import com.melrazo.pulse.screens.BaseActivity;
import com.melrazo.pulse.utils.DateTimeUtils;

public class EventPaymentCard extends RecyclerView.ViewHolder {

    TextView paymentDate;
    TextView paymentAmount;

    /**
     * Inflates with attachToRoot false so that the RecyclerView, not the parent, adds the view.
     */
    public static EventPaymentCard newInstance(Activity activity, ViewGroup parent) {
        View v = activity.getLayoutInflater().inflate(R.layout.card_payment_layout, parent, false);
        return new EventPaymentCard(v);
    }

    public EventPaymentCard(View itemView) {
        super(itemView);
        paymentDate = (TextView)itemView.findViewById(R.id.payment_date);
        paymentAmount = (TextView)itemView.findViewById(R.id.payment_amount);
    }

    public void bindEventView(PaymentsObject paymentsObject, BaseActivity f) {
        paymentDate.setText(DateTimeUtils.getDayDateFromLongTime(paymentsObject.getTransferedTimestamp()));
        // Math.round turns the amount into the nearest whole number, with halves rounding up:
        // 1499.5 shows as "₹ 1500" and 1499.4 as "₹ 1499".
        paymentAmount.setText("\u20B9 "  + (Math.round(paymentsObject.getOrganizerPayable())));
    }
}
