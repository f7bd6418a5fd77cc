/*
 * Wraps one PaymentsObject as a PAYMENTS_CARD list item, which is bound through an
 * EventPaymentCard and identified by its payment reference.
 */
package com.melrazo.pulse.ui;

import android.support.v7.widget.RecyclerView;

import com.melrazo.pulse.data.PaymentsObject;
import com.melrazo.pulse.screens.BaseActivity;

public class EventPaymentData implements AdapterData {

    BaseActivity activity;
    PaymentsObject payment;

    public EventPaymentData(BaseActivity activity, PaymentsObject payment) {
        this.activity = activity;
        this.payment = payment;
    }

    @Override
    public DataType getType() {
        return DataType.PAYMENTS_CARD;
    }

    /**
     * The cast expects the holder created for PAYMENTS_CARD to be an EventPaymentCard.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((EventPaymentCard) holder).bindEventView(payment, activity);
    }

    @Override
    public String getId() {
        return payment.getPaymentReference();
    }
}
