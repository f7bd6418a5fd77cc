/*
 * Holds one payment record tied to an event and an organizer account, built from a Firebase
 * DataSnapshot, a JSON object or a Parcel. parsePayments turns a whole JSONArray into a list of
 * these. The snapshot constructor assigns only the keys that are present, leaving the others null
 * or 0. The JSON constructor instead stores empty strings and NaN for missing keys. The Parcel
 * constructor and writeToParcel share one fixed field order, since Parcel data is read back by
 * position.
 */
package com.melrazo.pulse.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.firebase.database.DataSnapshot;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PaymentsObject implements Parcelable {

    String eventId;
    String paymentReference;
    String eventName;
    String organizerAccount;
    double organizerPayable;
    long transferedTimestamp;
    String remarks;

    /**
     * Leaves every string null and both numeric fields at 0.
     */
    public PaymentsObject() {}

    /**
     * Each field is read only if its child exists, so a missing key keeps the Java default instead
     * of throwing or storing null into a primitive.
     */
    public PaymentsObject(DataSnapshot source) {
        if (source.hasChild("eventId")) {
            this.eventId = source.child("eventId").getValue(String.class);
        }

        if (source.hasChild("paymentReference")) {
            this.paymentReference = source.child("paymentReference").getValue(String.class);
        }
        if (source.hasChild("eventName")) {
            this.eventName = source.child("eventName").getValue(String.class);
        }
        if (source.hasChild("organizerAccount")) {
            this.organizerAccount = source.child("organizerAccount").getValue(String.class);
        }

        if (source.hasChild("organizerPayable")) {
            // Firebase can hand back a numeric child as Long or Double, so casting to Number and
            // converting covers both; a stored 250 arrives as Long 250 and becomes 250.0.
            this.organizerPayable = ((Number) source.child("organizerPayable").getValue()).doubleValue();
        }

        if (source.hasChild("transferedTimestamp")) {
            this.transferedTimestamp = ((Number) source.child("transferedTimestamp").getValue()).longValue();
        }
        if (source.hasChild("remarks")) {
            this.remarks = source.child("remarks").getValue(String.class);
        }
    }

    public PaymentsObject(JSONObject jsonObject) {
        this.eventId = jsonObject.optString("eventId");
        this.paymentReference = jsonObject.optString("paymentReference");
        this.eventName = jsonObject.optString("eventName");
        this.organizerAccount = jsonObject.optString("organizerAccount");
        // A missing or non-numeric organizerPayable makes optDouble return NaN, not 0.
        this.organizerPayable = jsonObject.optDouble("organizerPayable");
        // optString turns a numeric JSON value into its text, which Long.parseLong reads back, so
        // both 42 and "42" yield 42L. Text that is not a whole number makes parseLong throw
        // NumberFormatException out of this constructor.
        if (jsonObject.has("transferedTimestamp")) {
            this.transferedTimestamp = Long.parseLong(jsonObject.optString("transferedTimestamp"));
        }
        this.remarks = jsonObject.optString("remarks");
    }

    protected PaymentsObject(Parcel in) {
        eventId = in.readString();
        paymentReference = in.readString();
        eventName = in.readString();
        organizerAccount = in.readString();
        organizerPayable = in.readDouble();
        transferedTimestamp = in.readLong();
        remarks = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(eventId);
        parcel.writeString(paymentReference);
        parcel.writeString(eventName);
        parcel.writeString(organizerAccount);
        parcel.writeDouble(organizerPayable);
        parcel.writeLong(transferedTimestamp);
        parcel.writeString(remarks);
    }

    public static final Creator<PaymentsObject> CREATOR = new Creator<PaymentsObject>() {
        @Override
        public PaymentsObject createFromParcel(Parcel in) {
            return new PaymentsObject(in);
        }

        @Override
        public PaymentsObject[] newArray(int size) {
            return new PaymentsObject[size];
        }
    };

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public String getPaymentReference() {
        return paymentReference;
    }

    public void setPaymentReference(String paymentReference) {
        this.paymentReference = paymentReference;
    }

    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public String getOrganizerAccount() {
        return organizerAccount;
    }

    public void setOrganizerAccount(String organizerAccount) {
        this.organizerAccount = organizerAccount;
    }

    public double getOrganizerPayable() {
        return organizerPayable;
    }

    public void setOrganizerPayable(double organizerPayable) {
        this.organizerPayable = organizerPayable;
    }

    public long getTransferedTimestamp() {
        return transferedTimestamp;
    }

    public void setTransferedTimestamp(long transferedTimestamp) {
        this.transferedTimestamp = transferedTimestamp;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    /**
     * Returns an empty list for a null array, never null, and keeps the array's order, so a
     * three-element array gives a three-item list in the same sequence.
     */
    public static List<PaymentsObject> parsePayments(JSONArray paymentArray){
        List<PaymentsObject> paymentsList = new ArrayList<>();
        if (paymentArray != null) {
            for (int i = 0; i < paymentArray.length(); i++) {
                paymentsList.add( new PaymentsObject(paymentArray.optJSONObject(i)));
            }
        }
        return paymentsList;
    }
}
