/*
 * Describes one ticket price tier for an event (name, note, price, capacity, donation flag,
 * validity window, rank and a list of EventTiming occurrences) and carries it between Firebase
 * snapshots and Android parcels. Snapshot loading tolerates absent keys and skips price and
 * validity values stored as text, which leaves price null and the times at 0. The parcel
 * constructor and writeToParcel share one field order, and occurrences travel as a typed list
 * rebuilt through EventTiming.CREATOR.
 */
package com.melrazo.pulse.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.firebase.database.DataSnapshot;

import java.util.ArrayList;

public class EhPrices implements Parcelable {
    public String name;
    public String note;
    /**
     * Boxed so it can stay null when no numeric price was loaded; getPrice and writeToParcel both
     * turn null into 0.
     */
    public Double price;
    public int capacity;
    public boolean isDonationTypeTicket;
    public long validityStart;
    public long validityEnd;
    public int rank;
    public ArrayList<EventTiming> occurrences;

    /**
     * Leaves occurrences null, whereas the snapshot and parcel constructors always create a list.
     */
    public EhPrices() {
    }

    public EhPrices(DataSnapshot dataSnapshot) {

        if (dataSnapshot.hasChild("name"))
            this.name = dataSnapshot.child("name").getValue(String.class);
        if (dataSnapshot.hasChild("note"))
            this.note = dataSnapshot.child("note").getValue(String.class);
        // A price stored as a string is skipped rather than cast, so the field keeps null instead
        // of reaching the Number cast.
        if (dataSnapshot.hasChild("price") && !(dataSnapshot.child("price").getValue() instanceof String))
            this.price = ((Number) dataSnapshot.child("price").getValue()).doubleValue();

        if (dataSnapshot.hasChild("capacity"))
            this.capacity = ((Number) dataSnapshot.child("capacity").getValue()).intValue();

        if (dataSnapshot.hasChild("isDonationTypeTicket"))
            this.isDonationTypeTicket = (boolean) dataSnapshot.child("isDonationTypeTicket").getValue();

        // Uses the same text check as price; a skipped validity bound stays 0.
        if (dataSnapshot.hasChild("validityEnd") && !(dataSnapshot.child("validityEnd").getValue() instanceof String))
            this.validityEnd = ((Number) dataSnapshot.child("validityEnd").getValue()).longValue();

        if (dataSnapshot.hasChild("validityStart") && !(dataSnapshot.child("validityStart").getValue() instanceof String))
            this.validityStart = ((Number) dataSnapshot.child("validityStart").getValue()).longValue();

        if (dataSnapshot.hasChild("rank"))
            this.rank = ((Number) dataSnapshot.child("rank").getValue()).intValue();

        // The list is created before the check, so it is empty rather than null when the snapshot
        // has no occurrences. Each child becomes one EventTiming, in the snapshot's iteration
        // order.
        occurrences = new ArrayList<>();
        if (dataSnapshot.hasChild("occurrences")) {
            for (DataSnapshot child : dataSnapshot.child("occurrences").getChildren()) {
                EventTiming item = new EventTiming(child);
                occurrences.add(item);
            }
        }
    }

    /**
     * Keeps the passed list reference itself, so later changes to that list show through
     * occurrences.
     */
    public EhPrices(String name, String note, double price, int capacity, boolean isDonationTypeTicket, long validityStart, long validityEnd, int rank, ArrayList<EventTiming> occurrences) {
        this.name = name;
        this.note = note;
        this.price = price;
        this.capacity = capacity;
        this.isDonationTypeTicket = isDonationTypeTicket;
        this.validityStart = validityStart;
        this.validityEnd = validityEnd;
        this.rank = rank;
        this.occurrences = occurrences;
    }

    public EhPrices(Parcel in) {
        name = in.readString();
        note = in.readString();
        // A null price was written as 0, so after a parcel round trip price is never null and a
        // missing price reads as 0.0.
        price = in.readDouble();
        capacity = in.readInt();
        // The flag travels as one byte, 1 for true and 0 for false, matching writeToParcel.
        isDonationTypeTicket = in.readByte() != 0;
        validityStart = in.readLong();
        validityEnd = in.readLong();
        rank = in.readInt();
        occurrences = new ArrayList<>();
        in.readTypedList(occurrences, EventTiming.CREATOR);
    }

    public static final Creator<EhPrices> CREATOR = new Creator<EhPrices>() {
        @Override
        public EhPrices createFromParcel(Parcel in) {
            return new EhPrices(in);
        }

        @Override
        public EhPrices[] newArray(int size) {
            return new EhPrices[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(note);
        // price stays null when the snapshot has none or holds it as text
        dest.writeDouble(price != null ? price : 0);
        dest.writeInt(capacity);
        dest.writeByte((byte) (isDonationTypeTicket ? 1 : 0));
        dest.writeLong(validityStart);
        dest.writeLong(validityEnd);
        dest.writeInt(rank);
        dest.writeTypedList(occurrences);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    /**
     * Callers cannot tell an absent price from a real price of 0 here.
     */
    public double getPrice() {
        return price != null ? price : 0;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public int getCapacity() {
        return capacity;
    }

    public void setCapacity(int capacity) {
        this.capacity = capacity;
    }

    public boolean isDonationTypeTicket() {
        return isDonationTypeTicket;
    }

    public void setDonationTypeTicket(boolean donationTypeTicket) {
        isDonationTypeTicket = donationTypeTicket;
    }

    public long getValidityEnd() {
        return validityEnd;
    }

    public void setValidityEnd(long validityEnd) {
        this.validityEnd = validityEnd;
    }

    public long getValidityStart() {
        return validityStart;
    }

    public void setValidityStart(long validityStart) {
        this.validityStart = validityStart;
    }

    public ArrayList<EventTiming> getOccurrences() {
        return occurrences;
    }

    public void setOccurrences(ArrayList<EventTiming> occurrences) {
        this.occurrences = occurrences;
    }
}
