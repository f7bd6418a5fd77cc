/*
 * Holds one fee line of an event, read from a Firebase snapshot or a Parcel and reached only
 * through getters and setters, since its fields are private.
 */
package com.melrazo.pulse.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.firebase.database.DataSnapshot;

/**
 * A fee or tax added to an event's ticket price, such as a convenience fee or CGST: its name, its
 * type (how it is charged) and its value in percent.
 */
public class EventSpecialFees implements Parcelable {
    private String name;
    private String type;
    /**
     * Defaults to 0.0 when the snapshot has no value key.
     */
    private double value;

    public EventSpecialFees() {
    }

    public EventSpecialFees(DataSnapshot dataSnapshot) {
        if (dataSnapshot.hasChild("name"))
            name = dataSnapshot.child("name").getValue(String.class);
        if (dataSnapshot.hasChild("type"))
            type = dataSnapshot.child("type").getValue(String.class);
        // Read through Number because Firebase returns whole numbers as Long: a stored 18 becomes
        // 18.0, while 2.5 stays 2.5.
        if (dataSnapshot.hasChild("value"))
            value = ((Number) dataSnapshot.child("value").getValue()).doubleValue();
    }

    /**
     * Reads name, type, then value, the order in which writeToParcel writes them; changing one
     * side alone would mix the fields up.
     */
    protected EventSpecialFees(Parcel in) {
        name = in.readString();
        type = in.readString();
        value = in.readDouble();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(type);
        dest.writeDouble(value);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Event's readTypedList uses this to rebuild each fee.
     */
    public static final Creator<EventSpecialFees> CREATOR = new Creator<EventSpecialFees>() {
        @Override
        public EventSpecialFees createFromParcel(Parcel in) {
            return new EventSpecialFees(in);
        }

        @Override
        public EventSpecialFees[] newArray(int size) {
            return new EventSpecialFees[size];
        }
    };
}
