/*
 * Adapter item for the payment-request header. It keeps only the activity, which it hands to
 * RequestPaymentHeaderCard.bindData.
 */
package com.melrazo.pulse.ui;

import android.support.v7.widget.RecyclerView;

import com.melrazo.pulse.screens.BaseActivity;

public class RequestPaymentHeaderData implements AdapterData {

    BaseActivity activity;

    public RequestPaymentHeaderData(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public DataType getType() {
        return DataType.REQUEST_PAYMENT_HEADER_CARD;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((RequestPaymentHeaderCard)holder).bindData(activity);
    }

    @Override
    public String getId() {
        // The id is a constant, so it does not depend on any data held by the item.
        return "request_payment_header";
    }
}
