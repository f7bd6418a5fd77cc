/*
 * Holds one promotion purchase record, read from a Firebase DataSnapshot or a Parcel and written
 * back to a Parcel. The snapshot constructor sets only the fields whose child keys exist. eid is
 * not read from the snapshot, so it stays null unless setEid assigns it or a Parcel restores it.
 * writeToParcel and the Parcel constructor must list the fields in the same order.
 */
package com.melrazo.pulse.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.firebase.database.DataSnapshot;

public class PromotionTransactionsObj implements Parcelable {

    public long amount;
    public long bookedOn;
    public String eid;
    public String id;
    public String organizerId;
    public String packageType;
    public String paymentId;

    /**
     * Leaves both longs at 0 and every string null.
     */
    public PromotionTransactionsObj() {}

    /**
     * amount and bookedOn go through Number so that a value arriving as either Long or Double ends
     * up as a long; a Double such as 99.9 is truncated to 99. Absent children leave their fields
     * at the default.
     */
    public PromotionTransactionsObj(DataSnapshot source) {
        if (source.hasChild("amount")) {
            this.amount = ((Number) source.child("amount").getValue()).longValue();
        }
        if (source.hasChild("bookedOn")) {
            this.bookedOn = ((Number) source.child("bookedOn").getValue()).longValue();
        }
        if (source.hasChild("id")) {
            this.id = source.child("id").getValue(String.class);
        }
        if (source.hasChild("organizerId")) {
            this.organizerId = source.child("organizerId").getValue(String.class);
        }
        if (source.hasChild("packageType")) {
            this.packageType = source.child("packageType").getValue(String.class);
        }
        if (source.hasChild("paymentId")) {
            this.paymentId = source.child("paymentId").getValue(String.class);
        }
    }

    /**
     * Two longs come first, then five strings, matching writeToParcel exactly; swapping a long and
     * a string here would misread every later field.
     */
    protected PromotionTransactionsObj(Parcel in) {
        amount = in.readLong();
        bookedOn = in.readLong();
        eid = in.readString();
        id = in.readString();
        organizerId = in.readString();
        packageType = in.readString();
        paymentId = in.readString();
    }

    public long getAmount() {
        return amount;
    }

    public void setAmount(long amount) {
        this.amount = amount;
    }

    public long getBookedOn() {
        return bookedOn;
    }

    public void setBookedOn(long bookedOn) {
        this.bookedOn = bookedOn;
    }

    public String getEid() {
        return eid;
    }

    public void setEid(String eid) {
        this.eid = eid;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getOrganizerId() {
        return organizerId;
    }

    public void setOrganizerId(String organizerId) {
        this.organizerId = organizerId;
    }

    public String getPackageType() {
        return packageType;
    }

    public void setPackageType(String packageType) {
        this.packageType = packageType;
    }

    public String getPaymentId() {
        return paymentId;
    }

    public void setPaymentId(String paymentId) {
        this.paymentId = paymentId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeLong(amount);
        parcel.writeLong(bookedOn);
        parcel.writeString(eid);
        parcel.writeString(id);
        parcel.writeString(organizerId);
        parcel.writeString(packageType);
        parcel.writeString(paymentId);
    }

    /**
     * The Android framework looks up this factory by the name CREATOR to rebuild instances and
     * arrays from a Parcel.
     */
    public static final Creator<PromotionTransactionsObj> CREATOR = new Creator<PromotionTransactionsObj>() {
        @Override
        public PromotionTransactionsObj createFromParcel(Parcel in) {
            return new PromotionTransactionsObj(in);
        }

        @Override
        public PromotionTransactionsObj[] newArray(int size) {
            return new PromotionTransactionsObj[size];
        }
    };
}
