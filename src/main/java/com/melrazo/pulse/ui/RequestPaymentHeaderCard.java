/*
 * Row holder for the payment-request header. It shows a string resource with the organizer's
 * commission percentage, read from Preferences, filled into it.
 */
package com.melrazo.pulse.ui;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melrazo.pulse.R;
import com.melrazo.pulse.screens.BaseActivity;
import com.melrazo.pulse.user.Preferences;

public class RequestPaymentHeaderCard extends RecyclerView.ViewHolder {


    TextView requestPaymentText;

    public static RequestPaymentHeaderCard newInstance(Activity activity,
                                            ViewGroup viewGroup) {
        View root = activity.getLayoutInflater().inflate(
                R.layout.card_request_payment_header_layout, viewGroup, false);
        return new RequestPaymentHeaderCard(root);
    }

    public RequestPaymentHeaderCard(View root) {
        super(root);
        requestPaymentText = root.findViewById(R.id.request_payment_text);
    }

    public void bindData(BaseActivity activity) {
        float commission = Preferences.getInstance(activity).getPrefOrganizerCommission();
        // Float concatenation gives the percent text, so a stored commission of 5 appears as
        // "5.0%" in the formatted string.
        requestPaymentText.setText(String.format(activity.getString(R.string.request_payment_header_text), commission + "%"));
    }
}
