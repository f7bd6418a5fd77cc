/*
 * Holds one coupon's per-ticket discount terms: a flat amount, a number of free tickets, a
 * percentage, a minimum ticket count and a ticket name. It can be built from a JSON object, from a
 * Firebase snapshot, or from a Parcel written by writeToParcel. Terms missing from the source are
 * left at their defaults. The Parcel constructor and writeToParcel must keep the same field order.
 */
package com.melrazo.pulse.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.firebase.database.DataSnapshot;

import org.json.JSONObject;

public class CouponAdditiveDiscounts implements Parcelable {

    private int discountFlatPerTicket;
    private int discountNumFreeTickets;
    private int discountPercentagePerTicket;
    private int minTicketCount;
    private String ticketName;

    /**
     * Leaves every count at 0 and ticketName null.
     */
    public CouponAdditiveDiscounts(){

    }

    /**
     * optInt gives 0 for a missing or non-numeric key, and optString gives an empty string for a
     * missing key, so ticketName is "" here but null from the snapshot constructor.
     */
    public CouponAdditiveDiscounts(JSONObject jsonObject) {
        discountFlatPerTicket = jsonObject.optInt("discountFlatPerTicket");
        discountNumFreeTickets = jsonObject.optInt("discountNumFreeTickets");
        discountPercentagePerTicket = jsonObject.optInt("discountPercentagePerTicket");
        minTicketCount = jsonObject.optInt("minTicketCount");
        ticketName = jsonObject.optString("ticketName");
    }

    public CouponAdditiveDiscounts(DataSnapshot dataSnapshot){
        // Absent children leave the field at 0. Firebase returns whole numbers as Long and
        // decimals as Double, hence the Number cast; intValue truncates 12.75 to 12, and a value
        // stored as text throws ClassCastException.
        if (dataSnapshot.hasChild("discountFlatPerTicket")){
            discountFlatPerTicket = ((Number)dataSnapshot.child("discountFlatPerTicket").getValue()).intValue();
        }

        if (dataSnapshot.hasChild("discountNumFreeTickets")){
            discountNumFreeTickets = ((Number)dataSnapshot.child("discountNumFreeTickets").getValue()).intValue();
        }

        if (dataSnapshot.hasChild("discountPercentagePerTicket")){
            discountPercentagePerTicket = ((Number)dataSnapshot.child("discountPercentagePerTicket").getValue()).intValue();
        }

        if (dataSnapshot.hasChild("minTicketCount")){
            minTicketCount = ((Number)dataSnapshot.child("minTicketCount").getValue()).intValue();
        }

        if (dataSnapshot.hasChild("ticketName")){
            ticketName = dataSnapshot.child("ticketName").getValue(String.class);
        }
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; reordering one side alone would
     * put values into the wrong fields.
     */
    protected CouponAdditiveDiscounts(Parcel in) {
        discountFlatPerTicket = in.readInt();
        discountNumFreeTickets = in.readInt();
        discountPercentagePerTicket = in.readInt();
        minTicketCount = in.readInt();
        ticketName = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(discountFlatPerTicket);
        dest.writeInt(discountNumFreeTickets);
        dest.writeInt(discountPercentagePerTicket);
        dest.writeInt(minTicketCount);
        dest.writeString(ticketName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcelable requires this static CREATOR to rebuild instances and arrays from a Parcel.
     */
    public static final Creator<CouponAdditiveDiscounts> CREATOR = new Creator<CouponAdditiveDiscounts>() {
        @Override
        public CouponAdditiveDiscounts createFromParcel(Parcel in) {
            return new CouponAdditiveDiscounts(in);
        }

        @Override
        public CouponAdditiveDiscounts[] newArray(int size) {
            return new CouponAdditiveDiscounts[size];
        }
    };

    public int getDiscountFlatPerTicket() {
        return discountFlatPerTicket;
    }

    public void setDiscountFlatPerTicket(int discountFlatPerTicket) {
        this.discountFlatPerTicket = discountFlatPerTicket;
    }

    public int getDiscountNumFreeTickets() {
        return discountNumFreeTickets;
    }

    public void setDiscountNumFreeTickets(int discountNumFreeTickets) {
        this.discountNumFreeTickets = discountNumFreeTickets;
    }

    public int getDiscountPercentagePerTicket() {
        return discountPercentagePerTicket;
    }

    public void setDiscountPercentagePerTicket(int discountPercentagePerTicket) {
        this.discountPercentagePerTicket = discountPercentagePerTicket;
    }

    public int getMinTicketCount() {
        return minTicketCount;
    }

    public void setMinTicketCount(int minTicketCount) {
        this.minTicketCount = minTicketCount;
    }

    public String getTicketName() {
        return ticketName;
    }

    public void setTicketName(String ticketName) {
        this.ticketName = ticketName;
    }
}
