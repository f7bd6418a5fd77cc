/*
 * Renders one coupon as a list row and wires its edit and delete actions. bindData fills in the
 * code, a description from getDescriptionString, a validity line whose labels are bolded and
 * darkened with spans, a status view shown only when isCouponCodeValid returns false, and an
 * "Applicable On" line built by getPriceSlabsString. Edit opens NewCreateCouponCodeActivity with
 * the coupon and page context as intent extras. Delete goes through showDeleteCouponAlert, which
 * reaches the supplied callback only after the user confirms.
 */
package com.melrazo.pulse.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrazo.pulse.R;
import com.melrazo.pulse.data.CouponAdditiveDiscounts;
import com.melrazo.pulse.data.CouponCodeObj;
import com.melrazo.pulse.data.EhPrices;
import com.melrazo.pulse.screens.BaseActivity;
import com.melrazo.pulse.screens.NewCreateCouponCodeActivity;
import com.melrazo.pulse.screens.OrganizerCouponCodeActivity;
import com.melrazo.pulse.utils.DateTimeUtils;

import java.util.ArrayList;
import java.util.List;

public class CouponCard extends RecyclerView.ViewHolder {

    TextView couponCode;
    TextView couponValidity;
    TextView descriptionText;
    TextView status;
    ImageView editCoupon;
    ImageView deleteCoupon;
    TextView applicableOnText;

    /**
     * Inflates coupon_card_layout with attachToRoot false because RecyclerView attaches item views
     * itself; parent is passed only so the layout parameters resolve.
     */
    public static CouponCard newInstance(Activity ctx, ViewGroup parent) {
        LayoutInflater inflater = ctx.getLayoutInflater();
        View v = inflater.inflate(R.layout.coupon_card_layout, parent, false);
        return new CouponCard(v);
    }

    /**
     * Each child view is looked up once here, so bindData, which runs on every rebind, does no
     * view searches.
     */
    public CouponCard(View itemView) {
        super(itemView);

        couponCode = (TextView) itemView.findViewById(R.id.coupon_code);
        couponValidity = (TextView) itemView.findViewById(R.id.coupon_valid_till);
        descriptionText = (TextView) itemView.findViewById(R.id.desc_text);
        status = (TextView) itemView.findViewById(R.id.coupon_status);
        editCoupon = (ImageView) itemView.findViewById(R.id.edit_coupon);
        deleteCoupon = (ImageView) itemView.findViewById(R.id.delete_coupon);
        applicableOnText = (TextView) itemView.findViewById(R.id.applicable_on_text);
    }

    /**
     * Runs on every rebind of a recycled holder, so each optional view gets its visibility set on
     * both branches and both click listeners are replaced; skipping either would leave the
     * previous coupon's state on screen.
     */
    public void bindData(final CouponCodeObj coupon,
                         final BaseActivity activity,
                         final OrganizerCouponCodeActivity.OnDeleteCouponCode deleteCallback,
                         final int cardPosition,
                         final int couponPageType,
                         final String eventId,
                         final ArrayList<EhPrices> ehPrices) {
        couponCode.setText(coupon.getCode());
        descriptionText.setText(getDescriptionString(coupon));

        // Span ranges cover the "Valid From" / "Valid Till" / " till" labels only
        int validFromStart = -1, validTillStart = -1;
        int validFromEnd = -1, validTillEnd = -1;
        StringBuilder sb = new StringBuilder();
        // A timestamp of 0 or less means no bound, so that part of the text is left out, and a
        // start of -1 marks its span as unset. The end value 10 is the length of "Valid From", so
        // the span stops before the space and the date.
        if(coupon.getValidFromTimestamp() > 0) {
            sb.append("Valid From " + DateTimeUtils.getDateFromLongTime(coupon.getValidFromTimestamp()));
            validFromStart = 0;
            validFromEnd = 10;
        }

        if(coupon.getValidTillTimestamp() > 0) {
            // When a start date already leads the text, the end date is appended as " till <date>"
            // and only the 5 characters of " till" are styled; for a from part 21 characters long,
            // the span runs from 21 to 26.
            if(sb.length() > 0) {
                validTillStart = sb.length();
                sb.append(" till " + DateTimeUtils.getDateFromLongTime(coupon.getValidTillTimestamp()));
                validTillEnd = validTillStart + 5;
            } else {
                // Without a start date, the end date stands alone behind its own 10-character
                // "Valid Till" label.
                sb.append("Valid Till " + DateTimeUtils.getDateFromLongTime(coupon.getValidTillTimestamp()));
                validTillStart = 0;
                validTillEnd = 10;
            }

        }

        SpannableString str = new SpannableString(sb.toString());
        if(validFromStart > -1) {
            str.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), validFromStart, validFromEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            str.setSpan(new ForegroundColorSpan(Color.parseColor("#333333")), validFromStart,validFromEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        if(validTillStart > -1) {
            str.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), validTillStart, validTillEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            str.setSpan(new ForegroundColorSpan(Color.parseColor("#333333")), validTillStart,validTillEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // With both timestamps unset the builder stays empty, and the whole validity view is
        // hidden rather than shown blank.
        if(str.length() > 0) {
            couponValidity.setVisibility(View.VISIBLE);
            couponValidity.setText(str);
        } else {
            couponValidity.setVisibility(View.GONE);
        }

        if(isCouponCodeValid(coupon)) {
            status.setVisibility(View.GONE);
        } else {
            status.setVisibility(View.VISIBLE);
        }
        String priceSlabs = getPriceSlabsString(coupon.getAdditiveDiscounts());
        // An empty result, which comes from a null or empty discount list, hides the line.
        if(priceSlabs.length() > 0) {
            SpannableString applicableOn = new SpannableString("Applicable On : " + priceSlabs);
            // 15 is the length of "Applicable On :", so the label and colon are styled but the
            // trailing space and ticket names are not.
            applicableOn.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, 15, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            applicableOn.setSpan(new ForegroundColorSpan(Color.parseColor("#333333")),0, 15, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            applicableOnText.setVisibility(View.VISIBLE);
            applicableOnText.setText(applicableOn);
        } else {
            applicableOnText.setVisibility(View.GONE);
        }


        editCoupon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, NewCreateCouponCodeActivity.class);
                intent.putExtra("coupon_code_obj", coupon);
                intent.putExtra("coupon_page_type", couponPageType);
                // A null eventId or ehPrices leaves its key out of the intent instead of storing a
                // null value.
                if(eventId != null) {
                    intent.putExtra("event_id", eventId);
                }
                if(ehPrices != null) {
                    intent.putParcelableArrayListExtra("eh_prices", ehPrices);
                }

                activity.startActivity(intent);
            }
        });

        deleteCoupon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row's place now: rows below an earlier delete have moved up since binding.
                showDeleteCouponAlert(activity,coupon, deleteCallback, getAdapterPosition());
            }
        });
    }

    /**
     * Joins the ticket names of the additive discounts with ", "; for example, names "Early Bird"
     * and "VIP" give "Early Bird, VIP". A null or empty list gives an empty string.
     */
    public String getPriceSlabsString(List<CouponAdditiveDiscounts> additiveDiscounts) {
        StringBuilder sb = new StringBuilder();
        if(additiveDiscounts != null) {
            int i = 0;
            for(CouponAdditiveDiscounts discount: additiveDiscounts) {
                if(i != 0) {
                    sb.append(", ");
                }
                sb.append(discount.getTicketName());
                i++;
            }
        }
        return sb.toString();
    }

    public String getDescriptionString(CouponCodeObj coupon) {
        StringBuilder sb = new StringBuilder();

        // Only the first positive discount in this order is described: flat, percentage, flat per
        // ticket, flat per transaction, then free tickets of the first additive discount. If none
        // is positive, the text can begin with a condition alone.
        if (coupon.getDiscountFlat() > 0) {
            sb.append("₹ " + coupon.getDiscountFlat() + " Off");
        } else if (coupon.getDiscountPercentage() > 0) {
            sb.append(coupon.getDiscountPercentage() + " % Off");
        } else if (coupon.getDiscountFlatPerTicket() > 0) {
            sb.append("₹ " + coupon.getDiscountFlatPerTicket() + " Off");
        } else if(coupon.getDiscountFlatPerTransaction() > 0) {
            sb.append("₹ " + coupon.getDiscountFlatPerTransaction() + " Off");
        } else if(coupon.getAdditiveDiscounts().size() > 0 && coupon.getAdditiveDiscounts().get(0).getDiscountNumFreeTickets() > 0) {
            sb.append(coupon.getAdditiveDiscounts().get(0).getDiscountNumFreeTickets() + " tickets free ");
        }

        // Conditions are appended whichever discount matched; for example, percentage 10, minimum
        // 2 tickets and minimum amount 500 give "10 % Off upon booking minimum 2 ticket(s)( worth
        // at least ₹ 500 )".
        if (coupon.getNumMinTickets() > 0) {

            sb.append(" upon booking minimum " + coupon.getNumMinTickets() + " ticket(s)");

        }
        if (coupon.getMinAmountValue() > 0) {
            sb.append( "( worth at least ₹ " + coupon.getMinAmountValue() + " )");
        }
        return sb.toString();
    }

    /**
     * Returns true at once when both timestamps are 0, so the remaining count is checked only for
     * coupons with at least one bound set.
     */
    public boolean isCouponCodeValid(CouponCodeObj coupon) {
        if(coupon.getValidFromTimestamp() == 0 && coupon.getValidTillTimestamp() == 0) {
            return true;
        }

        // Expiry compares the till timestamp with System.currentTimeMillis(), so it is read as
        // epoch milliseconds, and a from timestamp in the future does not fail the coupon. Only a
        // remaining count of exactly 0 fails the next test.
        if(coupon.getValidTillTimestamp() > 0 && coupon.getValidTillTimestamp() < System.currentTimeMillis()) {
            return false;
        }
        else if(coupon.getNumRemaining() == 0) {
            return false;
        }

        return true;
    }
    /**
     * Deletes nothing itself: YES passes the coupon and cardPosition to the listener's
     * onDeleteCouponSuccess, and NO only dismisses the dialog, so any removal and list update is
     * left to the listener.
     */
    public void showDeleteCouponAlert(final BaseActivity activity, final CouponCodeObj couponCodeObj, final OrganizerCouponCodeActivity.OnDeleteCouponCode listener, final int cardPosition) {
        new AlertDialog.Builder(activity).setTitle("Delete " + couponCodeObj.getCode()).setMessage("Are you sure you want to delete this coupon?")
                .setPositiveButton("YES", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onDeleteCouponSuccess(couponCodeObj, cardPosition);
                    }
                }).setNegativeButton("NO", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();
    }
}
