/*
 * Holds an event's sales and payments lists, either built from a Firebase snapshot or rebuilt from
 * a Parcel. The snapshot constructor turns every child of "sales" into a SalesObject and every
 * child of "payments" into a PaymentsObject, in snapshot order.
 */
package com.melrazo.pulse.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.firebase.database.DataSnapshot;

import java.util.ArrayList;
import java.util.List;

public class EventSalesAndPayments implements Parcelable {
    public List<SalesObject> sales;
    public List<PaymentsObject> payments;

    /**
     * Reads sales before payments, matching writeToParcel; each typed list is rebuilt through its
     * element type's CREATOR.
     */
    protected EventSalesAndPayments(Parcel in) {
        sales = new ArrayList<>();
        in.readTypedList(sales, SalesObject.CREATOR);
        payments = new ArrayList<>();
        in.readTypedList(payments, PaymentsObject.CREATOR);
    }

    /**
     * Both lists are always created, so a snapshot without "sales" or "payments" yields empty
     * lists rather than null.
     */
    public EventSalesAndPayments(DataSnapshot eventSalesAndPaymentsDataSnapshot) {
        sales = new ArrayList<>();
        if(eventSalesAndPaymentsDataSnapshot.hasChild("sales")){
            for(DataSnapshot salesDataSnapshot : eventSalesAndPaymentsDataSnapshot.child("sales").getChildren()){
                sales.add(new SalesObject(salesDataSnapshot));
            }
        }
        payments = new ArrayList<>();
        if(eventSalesAndPaymentsDataSnapshot.hasChild("payments")){
            for(DataSnapshot paymentsDataSnapshot : eventSalesAndPaymentsDataSnapshot.child("payments").getChildren()){
                payments.add(new PaymentsObject(paymentsDataSnapshot));
            }
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(sales);
        dest.writeTypedList(payments);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<EventSalesAndPayments> CREATOR = new Creator<EventSalesAndPayments>() {
        @Override
        public EventSalesAndPayments createFromParcel(Parcel in) {
            return new EventSalesAndPayments(in);
        }

        @Override
        public EventSalesAndPayments[] newArray(int size) {
            return new EventSalesAndPayments[size];
        }
    };

    /**
     * Leaves both lists null until the setters are called, unlike the snapshot constructor.
     */
    public EventSalesAndPayments(){}

    public List<SalesObject> getSales() {
        return sales;
    }

    public void setSales(List<SalesObject> sales) {
        this.sales = sales;
    }

    public List<PaymentsObject> getPayments() {
        return payments;
    }

    public void setPayments(List<PaymentsObject> payments) {
        this.payments = payments;
    }
}
