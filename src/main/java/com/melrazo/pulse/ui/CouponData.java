/*
 * Adapter item for one coupon row. It holds the coupon, the screen, the delete callback, a
 * position and the page context, and hands them unchanged to CouponCard.bindData when bound. Its
 * type is COUPON_CARD and its id is the coupon code.
 */
package com.melrazo.pulse.ui;

import android.support.v7.widget.RecyclerView;

import com.melrazo.pulse.data.CouponCodeObj;
import com.melrazo.pulse.data.EhPrices;
import com.melrazo.pulse.screens.BaseActivity;
import com.melrazo.pulse.screens.OrganizerCouponCodeActivity;

import java.util.ArrayList;

public class CouponData implements AdapterData {

    CouponCodeObj couponCodeObj;
    BaseActivity activity;
    /**
     * Receives onDeleteCouponSuccess once the user confirms a delete on the bound card.
     */
    OrganizerCouponCodeActivity.OnDeleteCouponCode mListener;
    int cardPos;
    int couponPageType;
    String eventId;
    ArrayList<EhPrices> ehPrices;
    public CouponData(CouponCodeObj couponCodeObj,
                      BaseActivity activity,
                      OrganizerCouponCodeActivity.OnDeleteCouponCode deleteCouponCode,
                      int cardPosition,
                      int couponPageType,
                      String eventId,
                      ArrayList<EhPrices> ehPrices) {
        this.couponCodeObj = couponCodeObj;
        this.activity = activity;
        this.mListener = deleteCouponCode;
        // The position when the item is built; the card's delete reports the row's current place.
        this.cardPos = cardPosition;
        this.couponPageType = couponPageType;
        this.eventId = eventId;
        this.ehPrices = ehPrices;
    }
    @Override
    public DataType getType() {
        return DataType.COUPON_CARD;
    }

    /**
     * The adapter's position argument is not used; the stored cardPos is passed on instead, and
     * the holder must be a CouponCard for the cast to succeed.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((CouponCard) holder).bindData(couponCodeObj, activity, mListener, cardPos, couponPageType, eventId, ehPrices);
    }

    /**
     * Two items report the same id whenever their coupons share a code.
     */
    @Override
    public String getId() {
        return couponCodeObj.getCode();
    }
}
