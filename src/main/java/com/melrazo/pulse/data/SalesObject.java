/*
 * Holds one booking's sales record: event and booking ids, event and user names, ticket count,
 * booking time, and the sales, commission and earning amounts. A record can be built from a
 * Realtime Database snapshot, a JSON object or a Parcel. The snapshot path copies earning as
 * stored, while the JSON path computes it as sales minus commission. writeToParcel and the Parcel
 * constructor move the nine fields in one fixed order. parseSales maps a JSON array onto a list
 * through the JSON constructor.
 */
package com.melrazo.pulse.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.firebase.database.DataSnapshot;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SalesObject implements Parcelable {

    public String getBookingId() {
        return bookingId;
    }

    public void setBookingId(String bookingId) {
        this.bookingId = bookingId;
    }

    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public int getNumTickets() {
        return numTickets;
    }

    public void setNumTickets(int numTickets) {
        this.numTickets = numTickets;
    }

    /**
     * Unset fields keep Java defaults: null for the strings and zero for the numbers. These
     * defaults are exactly what the snapshot constructor leaves for any absent child.
     */
    private String  eventId,
                    bookingId,
                    eventName,
                    userName;
    private int numTickets;
    private long bookingTimestamp;
    private double sales,
            commission,
            earning;

    /**
     * Every field starts at its default and can then be filled through the setters.
     */
    public SalesObject() {

    }

    /**
     * Each child is copied only when present, so absent keys keep their defaults. Numeric children
     * are read as Number and narrowed, so a stored 3.0 for numTickets becomes 3. A child holding a
     * non-numeric value fails the cast.
     */
    public SalesObject(DataSnapshot snapshot) {
        if(snapshot.hasChild("bookingId"))
            bookingId = snapshot.child("bookingId").getValue(String.class);

        if(snapshot.hasChild("eventName"))
            eventName = snapshot.child("eventName").getValue(String.class);

        if(snapshot.hasChild("userName"))
            userName = snapshot.child("userName").getValue(String.class);

        if(snapshot.hasChild("numTickets"))
            numTickets = ((Number) snapshot.child("numTickets").getValue()).intValue();

        if(snapshot.hasChild("bookingTimestamp"))
            bookingTimestamp = ((Number) snapshot.child("bookingTimestamp").getValue()).longValue();

        if(snapshot.hasChild("sales"))
            sales = ((Number) snapshot.child("sales").getValue()).doubleValue();

        if(snapshot.hasChild("commission"))
            commission = ((Number) snapshot.child("commission").getValue()).doubleValue();

        if(snapshot.hasChild("earning"))
            earning = ((Number) snapshot.child("earning").getValue()).doubleValue();

        if(snapshot.hasChild("eventId"))
            eventId = snapshot.child("eventId").getValue(String.class);
    }

    /**
     * The opt getters return library defaults instead of throwing on a missing key. A missing
     * double comes back as NaN.
     */
    public SalesObject(JSONObject s) {
        eventId             = s.optString("eventId");
        bookingId           = s.optString("bookingId");
        eventName           = s.optString("eventName");
        userName            = s.optString("userName");
        numTickets          = s.optInt("numTickets");
        bookingTimestamp    = s.optLong("bookingTimestamp");
        sales               = s.optDouble("sales");
        commission          = s.optDouble("commission");
        // Earning is derived here rather than read, so sales 100.0 and commission 12.5 give 87.5.
        // If either key is missing, the result is NaN.
        earning             = sales-commission;
    }

    /**
     * Fields are read in exactly the order writeToParcel writes them. Reordering either side
     * shifts values into the wrong fields.
     */
    protected SalesObject(Parcel in) {
        eventId             = in.readString();
        bookingId           = in.readString();
        eventName           = in.readString();
        userName            = in.readString();
        numTickets          = in.readInt();
        bookingTimestamp    = in.readLong();
        sales               = in.readDouble();
        commission          = in.readDouble();
        earning             = in.readDouble();
    }

    /**
     * Android rebuilds instances from a Parcel through this static CREATOR, which delegates to the
     * Parcel constructor.
     */
    public static final Creator<SalesObject> CREATOR = new Creator<SalesObject>() {
        @Override
        public SalesObject createFromParcel(Parcel in) {
            return new SalesObject(in);
        }

        @Override
        public SalesObject[] newArray(int size) {
            return new SalesObject[size];
        }
    };

    /**
     * No file descriptors are written, so no special content flags are reported.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the Parcel constructor: four strings, then an int, a long and three
        // doubles.
        dest.writeString(eventId);
        dest.writeString(bookingId);
        dest.writeString(eventName);
        dest.writeString(userName);
        dest.writeInt(numTickets);
        dest.writeLong(bookingTimestamp);
        dest.writeDouble(sales);
        dest.writeDouble(commission);
        dest.writeDouble(earning);
    }

    public long getBookingTimestamp() {
        return bookingTimestamp;
    }

    public void setBookingTimestamp(long bookingTimestamp) {
        this.bookingTimestamp = bookingTimestamp;
    }

    public double getSales() {
        return sales;
    }

    public void setSales(double sales) {
        this.sales = sales;
    }

    public double getCommission() {
        return commission;
    }

    public void setCommission(double commission) {
        this.commission = commission;
    }

    public double getEarning() {
        return earning;
    }

    public void setEarning(double earning) {
        this.earning = earning;
    }

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    /**
     * A null array yields an empty list rather than null. Each index becomes one SalesObject, kept
     * in array order.
     */
    public static List<SalesObject> parseSales(JSONArray array) {
        List<SalesObject> salesObjectList = new ArrayList<>();
        if(array != null) {
            for(int i=0; i<array.length(); i++) {
                salesObjectList.add(new SalesObject(array.optJSONObject(i)));
            }
        }
        return salesObjectList;
    }
}
