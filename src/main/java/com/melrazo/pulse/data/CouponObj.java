/*
 * Holds a coupon as public fields with whole-number discounts, built empty, from a Firebase
 * DataSnapshot, or from a Parcel. The snapshot constructor copies each child only when it is
 * present. The Parcel constructor mirrors writeToParcel field for field, and CREATOR ties the two
 * together. Fields can be read directly or through getters, and each of the two booleans has two
 * setters that assign the same field.
 */
package com.melrazo.pulse.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.firebase.database.DataSnapshot;

public class CouponObj implements Parcelable {
    public String code;
    public String comments;
    public String createdBy;
    /**
     * Discount amounts are whole ints here. The snapshot constructor truncates any stored
     * fraction, so 12.75 becomes 12.
     */
    public int discountFlatPerTicket;
    public int discountFlatPerTransaction;
    public int discountPercentage;
    public String eventId;
    public boolean isAppOnly;
    public boolean isOrganizerPaying;
    /**
     * This is the only double among the amounts, so a fractional minimum such as 499.5 survives
     * reading from the snapshot and the Parcel.
     */
    public double minAmountValue;
    public int numMinTickets;
    public int numRemaining;
    public long validFromTimestamp;
    public long validTillTimestamp;

    /**
     * Leaves numbers at 0, booleans false and strings null, for callers that fill the public
     * fields or setters themselves.
     */
    public CouponObj(){

    }

    /**
     * Reads in the exact order writeToParcel writes. Any field added, removed or moved on one side
     * shifts all later values, and booleans are decoded from single bytes where nonzero means
     * true.
     */
    protected CouponObj(Parcel in) {
        code = in.readString();
        comments = in.readString();
        createdBy = in.readString();
        discountFlatPerTicket = in.readInt();
        discountFlatPerTransaction = in.readInt();
        discountPercentage = in.readInt();
        eventId = in.readString();
        isAppOnly = in.readByte() != 0;
        isOrganizerPaying = in.readByte() != 0;
        minAmountValue = in.readDouble();
        numMinTickets = in.readInt();
        numRemaining = in.readInt();
        validFromTimestamp = in.readLong();
        validTillTimestamp = in.readLong();
    }

    /**
     * Has the same effect as setIsAppOnly; both write isAppOnly.
     */
    public void setAppOnly(boolean appOnly) {
        isAppOnly = appOnly;
    }

    /**
     * Has the same effect as setIsOrganizerPaying; both write isOrganizerPaying.
     */
    public void setOrganizerPaying(boolean organizerPaying) {
        isOrganizerPaying = organizerPaying;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public int getDiscountFlatPerTransaction() {
        return discountFlatPerTransaction;
    }

    public void setDiscountFlatPerTransaction(int discountFlatPerTransaction) {
        this.discountFlatPerTransaction = discountFlatPerTransaction;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    /**
     * The int field widens to long on return, while the setter still takes an int.
     */
    public long getDiscountFlatPerTicket() {
        return discountFlatPerTicket;
    }

    public void setDiscountFlatPerTicket(int discountFlatPerTicket) {
        this.discountFlatPerTicket = discountFlatPerTicket;
    }

    /**
     * As with the flat per-ticket amount, the stored int is widened to long only on the way out.
     */
    public long getDiscountPercentage() {
        return discountPercentage;
    }

    public void setDiscountPercentage(int discountPercentage) {
        this.discountPercentage = discountPercentage;
    }

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public boolean isAppOnly() {
        return isAppOnly;
    }

    public void setIsAppOnly(boolean isAppOnly) {
        this.isAppOnly = isAppOnly;
    }

    public boolean isOrganizerPaying() {
        return isOrganizerPaying;
    }

    public void setIsOrganizerPaying(boolean isOrganizerPaying) {
        this.isOrganizerPaying = isOrganizerPaying;
    }

    public double getMinAmountValue() {
        return minAmountValue;
    }

    public void setMinAmountValue(double minAmountValue) {
        this.minAmountValue = minAmountValue;
    }

    public int getNumMinTickets() {
        return numMinTickets;
    }

    public void setNumMinTickets(int numMinTickets) {
        this.numMinTickets = numMinTickets;
    }

    public int getNumRemaining() {
        return numRemaining;
    }

    public void setNumRemaining(int numRemaining) {
        this.numRemaining = numRemaining;
    }

    public long getValidFromTimestamp() {
        return validFromTimestamp;
    }

    public void setValidFromTimestamp(long validFromTimestamp) {
        this.validFromTimestamp = validFromTimestamp;
    }

    public long getValidTillTimestamp() {
        return validTillTimestamp;
    }

    public void setValidTillTimestamp(long validTillTimestamp) {
        this.validTillTimestamp = validTillTimestamp;
    }

    /**
     * Numeric children are read as Number and narrowed, since Firebase returns whole numbers as
     * Long and fractions as Double. intValue drops any fraction, while longValue keeps timestamps
     * at full width. A child that is absent leaves its field at 0, false or null.
     */
    public CouponObj(DataSnapshot ccFirebase) {
        if(ccFirebase.hasChild("code")){
            code = ccFirebase.child("code").getValue(String.class);
        }
        if(ccFirebase.hasChild("comments")){
            comments = ccFirebase.child("comments").getValue(String.class);
        }
        if(ccFirebase.hasChild("createdBy")){
            createdBy = ccFirebase.child("createdBy").getValue(String.class);
        }
        if(ccFirebase.hasChild("discountFlatPerTicket")){
            discountFlatPerTicket = ((Number) ccFirebase.child("discountFlatPerTicket").getValue()).intValue();
        }
        if(ccFirebase.hasChild("discountFlatPerTicket")){
            discountFlatPerTicket = ((Number) ccFirebase.child("discountFlatPerTicket").getValue()).intValue();
        }
        if(ccFirebase.hasChild("discountFlatPerTransaction")){
            discountFlatPerTransaction = ((Number) ccFirebase.child("discountFlatPerTransaction").getValue()).intValue();
        }
        if(ccFirebase.hasChild("discountPercentage")){
            discountPercentage = ((Number) ccFirebase.child("discountPercentage").getValue()).intValue();
        }
        if(ccFirebase.hasChild("eventId")){
            eventId = ccFirebase.child("eventId").getValue(String.class);
        }
        if(ccFirebase.hasChild("isAppOnly")){
            // The raw value is cast to Boolean and unboxed; because of the hasChild check, an
            // absent key stays false.
            isAppOnly = (Boolean) ccFirebase.child("isAppOnly").getValue();
        }
        if(ccFirebase.hasChild("isOrganizerPaying")){
            isOrganizerPaying = (Boolean) ccFirebase.child("isOrganizerPaying").getValue();
        }
        if(ccFirebase.hasChild("minAmountValue")){
            minAmountValue = ((Number) ccFirebase.child("minAmountValue").getValue()).doubleValue();
        }
        if(ccFirebase.hasChild("numMinTickets")){
            numMinTickets = ((Number) ccFirebase.child("numMinTickets").getValue()).intValue();
        }
        if(ccFirebase.hasChild("numRemaining")){
            numRemaining = ((Number) ccFirebase.child("numRemaining").getValue()).intValue();
        }
        if(ccFirebase.hasChild("validFromTimestamp")){
            validFromTimestamp = ((Number) ccFirebase.child("validFromTimestamp").getValue()).longValue();
        }
        if(ccFirebase.hasChild("validTillTimestamp")){
            validTillTimestamp = ((Number) ccFirebase.child("validTillTimestamp").getValue()).longValue();
        }
    }

    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(code);
        dest.writeString(comments);
        dest.writeString(createdBy);
        dest.writeInt(discountFlatPerTicket);
        dest.writeInt(discountFlatPerTransaction);
        dest.writeInt(discountPercentage);
        dest.writeString(eventId);
        dest.writeByte((byte) (isAppOnly ? 1 : 0));
        dest.writeByte((byte) (isOrganizerPaying ? 1 : 0));
        dest.writeDouble(minAmountValue);
        dest.writeInt(numMinTickets);
        dest.writeInt(numRemaining);
        dest.writeLong(validFromTimestamp);
        dest.writeLong(validTillTimestamp);
    }

    /**
     * createFromParcel hands the parcel to the protected constructor, and newArray returns an
     * array of nulls of the given size.
     */
    public static final Creator<CouponObj> CREATOR = new Creator<CouponObj>() {
        @Override
        public CouponObj createFromParcel(Parcel in) {
            return new CouponObj(in);
        }

        @Override
        public CouponObj[] newArray(int size) {
            return new CouponObj[size];
        }
    };
}
