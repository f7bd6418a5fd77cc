/*
 * Holds the numbers for the home sales card and passes them to HomepageSalesGraphCard.bindData in
 * the order that method expects, with the activity last.
 */
package com.melrazo.pulse.ui;

import android.support.v7.widget.RecyclerView;

import com.melrazo.pulse.screens.BaseActivity;

public class HomepageSalesGraphData implements AdapterData {

    int numAttendees;
    Double salesValue;
    Double eariningsValue;
    Double paymentsValue;
    BaseActivity activity;

    /**
     * Takes the activity first, while bindData takes it last; values are stored unchecked, so a
     * null amount reaches the card and throws there.
     */
    public HomepageSalesGraphData(BaseActivity activity, int attendees, Double sales, Double earnings, Double payements){
        this.numAttendees = attendees;
        this.salesValue = sales;
        this.eariningsValue = earnings;
        this.paymentsValue = payements;
        this.activity = activity;
    }

    @Override
    public DataType getType() {
        return DataType.HOMEPAGE_SALES_CARD;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Throws ClassCastException if the holder is not a HomepageSalesGraphCard.
        HomepageSalesGraphCard homepageSalesGraphCard = (HomepageSalesGraphCard) holder;
        homepageSalesGraphCard.bindData(numAttendees, salesValue, eariningsValue, paymentsValue, activity);
    }

    @Override
    public String getId() {
        return "homepage_sales_card";
    }
}
