/*
 * Shows one coupon type as a tappable row; a tap opens NewCreateCouponCodeActivity to create a
 * coupon of that type. The type's name is sent as "coupon_type" together with the page type and,
 * when present, the event id and ticket prices. These are the same extra keys the coupon row's
 * edit action uses, except that no coupon object is sent.
 */
package com.melrazo.pulse.ui;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrazo.pulse.R;
import com.melrazo.pulse.data.CouponCodeTypes;
import com.melrazo.pulse.data.EhPrices;
import com.melrazo.pulse.screens.BaseActivity;
import com.melrazo.pulse.screens.NewCreateCouponCodeActivity;

import java.util.ArrayList;

public class CouponCodeTypeCard extends RecyclerView.ViewHolder{

    TextView typeText;
    LinearLayout couponCodeParent;
    /**
     * Inflates card_coupon_code_type without attaching it, because RecyclerView adds the item view
     * itself.
     */
    public static CouponCodeTypeCard newInstance(Activity ctx, ViewGroup parent) {
        LayoutInflater inflater = ctx.getLayoutInflater();
        View v = inflater.inflate(R.layout.card_coupon_code_type, parent, false);
        return new CouponCodeTypeCard(v);
    }

    public CouponCodeTypeCard(View itemView) {
        super(itemView);

        typeText = (TextView) itemView.findViewById(R.id.type_text);
        couponCodeParent = (LinearLayout) itemView.findViewById(R.id.coupon_code_parent);
    }

    /**
     * Runs on each bind and replaces the click listener, so a recycled row launches with the type
     * it now shows; a null eventId or ehPrices leaves that extra out.
     */
    public void bindData(final CouponCodeTypes couponCodeType, final BaseActivity activity, final String eventId, final int couponPageType, final ArrayList<EhPrices> ehPrices) {
        typeText.setText(couponCodeType.couponCodeName);
        couponCodeParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, NewCreateCouponCodeActivity.class);
                intent.putExtra("coupon_type", couponCodeType.couponCodeName);
                intent.putExtra("coupon_page_type", couponPageType);
                if(eventId != null) {
                    intent.putExtra("event_id", eventId);
                }
                if(ehPrices != null) {
                    intent.putParcelableArrayListExtra("eh_prices", ehPrices);
                }
                activity.startActivity(intent);
            }
        });
    }
}
