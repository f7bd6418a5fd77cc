/*
 * Adapter item for a payment link row. It passes the link object and the activity to
 * RequestPaymentLinkCard.bindData.
 */
package com.melrazo.pulse.ui;

import android.support.v7.widget.RecyclerView;

import com.melrazo.pulse.data.PaymentLinkObject;
import com.melrazo.pulse.screens.BaseActivity;

public class RequestPaymentLinkData implements AdapterData {

    PaymentLinkObject paymentLinkObject;
    BaseActivity activity;

    public RequestPaymentLinkData(PaymentLinkObject paymentLinkObject, BaseActivity activity) {
        this.paymentLinkObject = paymentLinkObject;
        this.activity = activity;
    }

    @Override
    public DataType getType() {
        return DataType.PAYMENT_LINK_CARD;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((RequestPaymentLinkCard)holder).bindData(paymentLinkObject, activity);
    }

    @Override
    public String getId() {
        // Uses the link's lid as the item id, the same value the card's fallback checkout URL is
        // built from.
        return paymentLinkObject.getLid();
    }
}
