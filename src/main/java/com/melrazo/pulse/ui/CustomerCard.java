/*
 * Renders one customer row with name, email, mobile and a payment summary. Tapping the email hands
 * it to the activity's sendEmail, and tapping the mobile hands it to callPhone, so what those taps
 * do depends on BaseActivity. The summary reads like "Amount Paid: ₹1200 ( 3 Transactions )", with
 * only its label in the app's primary colour.
 */
package com.melrazo.pulse.ui;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melrazo.pulse.R;
import com.melrazo.pulse.screens.BaseActivity;
import com.melrazo.pulse.screens.FetchCustomersListRequest;

public class CustomerCard extends RecyclerView.ViewHolder {

    TextView customerName;
    TextView customerEmail;
    TextView customerMobile;
    TextView customerTransaction;
    public static CustomerCard newInstance(Activity ctx, ViewGroup parent) {
        LayoutInflater inflater = ctx.getLayoutInflater();
        View v = inflater.inflate(R.layout.card_customer_layout, parent, false);
        return new CustomerCard(v);
    }

    public CustomerCard(View itemView) {
        super(itemView);

        customerName = (TextView) itemView.findViewById(R.id.customer_name);
        customerEmail = (TextView) itemView.findViewById(R.id.customer_email);
        customerMobile = (TextView) itemView.findViewById(R.id.customer_mobile);
        customerTransaction = (TextView) itemView.findViewById(R.id.customer_transactions);
    }

    public void bindData(final FetchCustomersListRequest.Customer customer, final BaseActivity activity) {
        customerName.setText(customer.getName());

        customerEmail.setText(customer.getEmail());
        // setOnClickListener replaces any earlier listener, so a recycled card always acts on the
        // customer it currently shows.
        customerEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.sendEmail(customer.getEmail());
            }
        });
        customerMobile.setText(customer.getMobile());
        customerMobile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.callPhone(customer.getMobile());
            }
        });
        // The amount and the count are printed just as the getters return them, with no currency
        // formatting or rounding here.
        String transactions = "Amount Paid: ₹" + customer.getAmountPaid() + " ( " + customer.getNumTransactions() + " Transactions )";

        // Colour the "Amount Paid" label
        SpannableString str = new SpannableString(transactions);
        // The range 0 to 11 covers exactly the 11 characters of "Amount Paid", leaving the colon,
        // amount and count in the view's default colour.
        str.setSpan(new ForegroundColorSpan(
                        activity.getResources().getColor(R.color.colorPrimary)),
                0, 11,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        customerTransaction.setText(str);


    }
}
