/*
 * Adapter item for one customer row. It binds the customer and activity to a CustomerCard and
 * exposes the customer through getCustomer. Its id is the name followed directly by the email,
 * with no separator.
 */
package com.melrazo.pulse.ui;

import android.support.v7.widget.RecyclerView;

import com.melrazo.pulse.screens.BaseActivity;
import com.melrazo.pulse.screens.FetchCustomersListRequest;

public class CustomerData implements AdapterData {

    BaseActivity activity;
    FetchCustomersListRequest.Customer customer;

    public CustomerData(BaseActivity activity, FetchCustomersListRequest.Customer customer) {
        this.activity = activity;
        this.customer = customer;
    }

    @Override
    public DataType getType() {
        return DataType.CUSTOMER_CARD;
    }

    public FetchCustomersListRequest.Customer getCustomer() {
        return customer;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((CustomerCard) holder).bindData(customer, activity);
    }

    @Override
    public String getId() {
        return customer.getName() + customer.getEmail();
    }
}
