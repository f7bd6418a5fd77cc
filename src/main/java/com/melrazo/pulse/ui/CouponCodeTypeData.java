/*
 * Adapter item that keeps a coupon type plus the screen context it needs and, on bind, forwards
 * all of it to a CouponCodeTypeCard. It reports its type as COUPON_CODE_TYPE_CARD and its id as
 * the type's name().
 */
package com.melrazo.pulse.ui;

import android.support.v7.widget.RecyclerView;

import com.melrazo.pulse.data.CouponCodeTypes;
import com.melrazo.pulse.data.EhPrices;
import com.melrazo.pulse.screens.BaseActivity;

import java.util.ArrayList;

public class CouponCodeTypeData implements AdapterData {

    CouponCodeTypes couponCodeType;
    BaseActivity activity;
    String eventId;
    int couponPageType;
    ArrayList<EhPrices> ehPrices;

    public CouponCodeTypeData(CouponCodeTypes couponCodeType, BaseActivity activity, String eventId, int couponPageType, ArrayList<EhPrices> ehPrices) {
        this.couponCodeType = couponCodeType;
        this.activity = activity;
        this.eventId = eventId;
        this.couponPageType = couponPageType;
        this.ehPrices = ehPrices;
    }
    @Override
    public DataType getType() {
        return DataType.COUPON_CODE_TYPE_CARD;
    }

    /**
     * The position argument is ignored, and the cast throws ClassCastException unless the holder
     * is a CouponCodeTypeCard.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((CouponCodeTypeCard) holder).bindData(couponCodeType, activity, eventId, couponPageType, ehPrices);
    }

    @Override
    public String getId() {
        return couponCodeType.name();
    }
}
