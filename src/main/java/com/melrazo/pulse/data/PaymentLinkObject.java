/*
 * Holds one payment link record, built from a JSON object or from a Parcel and written back to a
 * Parcel so it can pass between Android components. The JSON constructor and the Parcel
 * constructor fill the same seven fields. writeToParcel and the Parcel constructor must keep the
 * same field order, because a Parcel is read back by position, not by name.
 */
package com.melrazo.pulse.data;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class PaymentLinkObject implements Parcelable {

    public String lid;
    public String purpose;
    public String organizerAccount;
    public Double amount;
    public long createdOn;
    public boolean isEnabled;
    public String shortUrl;


    /**
     * Uses opt lookups, so absent keys never throw. Missing strings become empty, a missing amount
     * becomes NaN, createdOn becomes 0 and isEnabled becomes false.
     */
    public PaymentLinkObject(JSONObject jsonObject) {
        this.lid = jsonObject.optString("lid");
        this.purpose = jsonObject.optString("purpose");
        this.organizerAccount = jsonObject.optString("organizerAccount");
        this.amount = jsonObject.optDouble("amount");
        this.createdOn = jsonObject.optLong("createdOn");
        this.isEnabled = jsonObject.optBoolean("isEnabled");
        this.shortUrl = jsonObject.optString("shortUrl");
    }



    /**
     * Reads fields in exactly the order writeToParcel writes them, so reordering either side
     * shifts every later value.
     */
    protected PaymentLinkObject(Parcel in) {
        lid = in.readString();
        purpose = in.readString();
        organizerAccount = in.readString();
        amount = in.readDouble();
        createdOn = in.readLong();
        // The boolean travels as a byte, written as 1 for true and 0 for false, so any nonzero
        // byte reads back as true.
        isEnabled = in.readByte() != 0;
        shortUrl = in.readString();
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(lid);
        parcel.writeString(purpose);
        parcel.writeString(organizerAccount);
        parcel.writeDouble(amount);
        parcel.writeLong(createdOn);
        parcel.writeByte((byte) (isEnabled ? 1 : 0));
        parcel.writeString(shortUrl);
    }

    /**
     * The Android framework looks up this factory by the exact name CREATOR to rebuild single
     * instances and arrays from a Parcel.
     */
    public static final Creator<PaymentLinkObject> CREATOR = new Creator<PaymentLinkObject>() {
        @Override
        public PaymentLinkObject createFromParcel(Parcel in) {
            return new PaymentLinkObject(in);
        }

        @Override
        public PaymentLinkObject[] newArray(int size) {
            return new PaymentLinkObject[size];
        }
    };

    public String getLid() {
        return lid;
    }

    public void setLid(String lid) {
        this.lid = lid;
    }

    public String getPurpose() {
        return purpose;
    }

    public void setPurpose(String purpose) {
        this.purpose = purpose;
    }

    public String getOrganizerAccount() {
        return organizerAccount;
    }

    public void setOrganizerAccount(String organizerAccount) {
        this.organizerAccount = organizerAccount;
    }

    public Double getAmount() {
        return amount;
    }

    public void setAmount(Double amount) {
        this.amount = amount;
    }

    public long getCreatedOn() {
        return createdOn;
    }

    public void setCreatedOn(long createdOn) {
        this.createdOn = createdOn;
    }

    public boolean isEnabled() {
        return isEnabled;
    }

    public void setEnabled(boolean enabled) {
        isEnabled = enabled;
    }

    public void setShortUrl(String shortUrl) {
        this.shortUrl = shortUrl;
    }

    public String getShortUrl() {
        return shortUrl;
    }
}
