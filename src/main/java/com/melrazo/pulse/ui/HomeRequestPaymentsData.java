/*
 * Binds a HomeRequestPaymentsCard for the HOME_REQUEST_PAYMENT_CARD type by passing it the stored
 * activity; getId gives the same fixed id for every instance.
 */
package com.melrazo.pulse.ui;

import android.support.v7.widget.RecyclerView;

import com.melrazo.pulse.screens.BaseActivity;

public class HomeRequestPaymentsData implements AdapterData {

    BaseActivity activity;

    public HomeRequestPaymentsData(BaseActivity activity){
        this.activity = activity;
    }

    @Override
    public DataType getType() {
        return DataType.HOME_REQUEST_PAYMENT_CARD;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Throws ClassCastException if the holder is not a HomeRequestPaymentsCard.
        HomeRequestPaymentsCard card = (HomeRequestPaymentsCard) holder;
        card.bindData(activity);
    }

    @Override
    public String getId() {
        return "home_request_payment_card";
    }
}
