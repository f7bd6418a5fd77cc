/*
 * Wraps one SalesObject as an EVENT_SALES_CARD list item, bound through an EventSaleLayoutCard and
 * identified by its booking id.
 */
package com.melrazo.pulse.ui;

import android.support.v7.widget.RecyclerView;

import com.melrazo.pulse.data.SalesObject;
import com.melrazo.pulse.screens.BaseActivity;

public class EventSalesLayoutData implements AdapterData{

    SalesObject salesObject;
    BaseActivity activity;

    public EventSalesLayoutData(SalesObject salesObject, BaseActivity activity) {
        this.salesObject = salesObject;
        this.activity = activity;
    }

    /**
     * When searching, EventSalesListAdapter's filter reads the buyer name and the booking id
     * through this getter.
     */
    public SalesObject getSalesObject() {
        return salesObject;
    }

    @Override
    public DataType getType() {
        return DataType.EVENT_SALES_CARD;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((EventSaleLayoutCard)holder).bindData(salesObject, activity);
    }

    @Override
    public String getId() {
        return salesObject.getBookingId();
    }
}
