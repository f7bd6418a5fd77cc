/*
 * Card whose whole layout opens RequestPaymentsActivity when tapped; newInstance inflates it and
 * bindData attaches the click handler.
 */
package com.melrazo.pulse.ui;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.melrazo.pulse.R;
import com.melrazo.pulse.screens.BaseActivity;
import com.melrazo.pulse.screens.RequestPaymentsActivity;

public class HomeRequestPaymentsCard extends RecyclerView.ViewHolder{

    LinearLayout homeRequestPaymentCard;

    /**
     * Inflated with attachToRoot false, leaving attachment to the RecyclerView.
     */
    public static HomeRequestPaymentsCard newInstance(Activity activity, ViewGroup parent){

        View view = activity.getLayoutInflater().inflate(R.layout.home_request_payments_card_layout, parent, false);
        HomeRequestPaymentsCard homeRequestPaymentsCard = new HomeRequestPaymentsCard(view);
        return homeRequestPaymentsCard;
    }

    public HomeRequestPaymentsCard(View itemView) {
        super(itemView);
        homeRequestPaymentCard = (LinearLayout) itemView.findViewById(R.id.home_request_payment_card);
    }

    /**
     * The listener is replaced on each bind, so a tap always starts the activity from the most
     * recent bind.
     */
    public void bindData(final BaseActivity activity){
        homeRequestPaymentCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, RequestPaymentsActivity.class);
                activity.startActivity(intent);
            }
        });
    }
}
