/*
 * Holds one booking-form question and carries it three ways: built directly from values, read from
 * a Firebase snapshot key by key, or rebuilt from a Parcel written by writeToParcel in the same
 * field order.
 */
package com.melrazo.pulse.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.firebase.database.DataSnapshot;

import java.util.ArrayList;
import java.util.List;

/**
 * One booking-form question of an event: its text (name), input type, position (index), whether
 * an answer is optional, the options of a choice type, and the ticket types (priceSlabs) it is
 * asked for.
 */
public class EventAdditionalDetails implements Parcelable {
    public boolean isOptional;
    public String name;
    public String type;
    public int index;
    public List<String> options;
    public List<String> priceSlabs;

    /**
     * Starts with empty lists so callers can add options and ticket types straight away.
     */
    public EventAdditionalDetails() {
        options = new ArrayList<>();
        priceSlabs = new ArrayList<>();
    }

    /**
     * The given lists are stored as they are, not copied, so later changes by the caller show
     * here; passing null leaves a null list.
     */
    public EventAdditionalDetails(boolean isOptional, String name, String type, int index, List<String> options, List<String> priceSlabs) {
        this.isOptional = isOptional;
        this.name = name;
        this.type = type;
        this.index = index;
        this.options = options;
        this.priceSlabs = priceSlabs;
    }

    /**
     * Absent keys leave the defaults. options and priceSlabs are never null afterwards and keep
     * the snapshot's child order.
     */
    public EventAdditionalDetails(DataSnapshot dataSnapshot) {
        // The value is cast straight to boolean, so a string or null under this key makes the
        // constructor throw.
        if (dataSnapshot.hasChild("isOptional"))
            isOptional = (boolean) dataSnapshot.child("isOptional").getValue();
        if (dataSnapshot.hasChild("name"))
            name = dataSnapshot.child("name").getValue(String.class);
        if (dataSnapshot.hasChild("type"))
            type = dataSnapshot.child("type").getValue(String.class);
        // Read through Number because Firebase returns whole numbers as Long: a stored 2 becomes
        // index 2.
        if (dataSnapshot.hasChild("index"))
            index = ((Number) dataSnapshot.child("index").getValue()).intValue();
        options = new ArrayList<>();
        for (DataSnapshot child : dataSnapshot.child("options").getChildren())
            options.add(child.getValue(String.class));
        priceSlabs = new ArrayList<>();
        for (DataSnapshot child : dataSnapshot.child("priceSlabs").getChildren())
            priceSlabs.add(child.getValue(String.class));
    }

    protected EventAdditionalDetails(Parcel in) {
        // The boolean travels as one byte, 1 for true and 0 for false.
        isOptional = in.readByte() != 0;
        name = in.readString();
        type = in.readString();
        index = in.readInt();
        // createStringArrayList makes a new list, so nothing is shared with the sender; a list
        // written as null comes back null.
        options = in.createStringArrayList();
        priceSlabs = in.createStringArrayList();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (isOptional ? 1 : 0));
        dest.writeString(name);
        dest.writeString(type);
        dest.writeInt(index);
        dest.writeStringList(options);
        dest.writeStringList(priceSlabs);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<EventAdditionalDetails> CREATOR = new Creator<EventAdditionalDetails>() {
        @Override
        public EventAdditionalDetails createFromParcel(Parcel in) {
            return new EventAdditionalDetails(in);
        }

        @Override
        public EventAdditionalDetails[] newArray(int size) {
            return new EventAdditionalDetails[size];
        }
    };
}
