/*
 * Wraps one EventSales and its event id as an EVENT_SALES list item, bound through an
 * EvenSalesCard.
 */
package com.melrazo.pulse.ui;

import android.support.v7.widget.RecyclerView;

import com.melrazo.pulse.data.EventSales;
import com.melrazo.pulse.screens.BaseActivity;

public class EventSalesData implements AdapterData {

    EventSales sales;
    BaseActivity activity;
    String eventId;

    public EventSalesData(EventSales sales, BaseActivity activity, String eventId) {
        this.sales = sales;
        this.activity = activity;
        this.eventId = eventId;
    }

    @Override
    public DataType getType() {
        return DataType.EVENT_SALES;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((EvenSalesCard)holder).bindEventView(eventId, sales, activity);
    }

    @Override
    public String getId() {
        // The id is the sale's date as text, so entries with the same date share an id; a date of
        // 5 gives "5".
        return "" + sales.date;
    }
}
