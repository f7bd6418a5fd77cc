/*
 * Holds one price add-on (a name, a note, an integer value and a per-transaction cap) and moves it
 * between Firebase data and Android parcels. An instance is filled from a database snapshot, from
 * explicit arguments, or from a parcel through CREATOR. writeToParcel emits the four fields in the
 * same order that the parcel constructor reads them back.
 */
package com.melrazo.pulse.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.firebase.database.DataSnapshot;

public class EhPriceAddon implements Parcelable {
    private int maxAddonsPerTransaction;
    private String name;
    private String note;
    private int value;

    /**
     * Leaves both ints at 0 and both strings null until setters fill them.
     */
    public EhPriceAddon() {
    }

    /**
     * Only children that exist are read, so a missing key keeps its Java default of 0 or null.
     * Numeric children go through Number, so a stored long or double is accepted and narrowed by
     * intValue; for example, 2.7 becomes 2.
     */
    public EhPriceAddon(DataSnapshot dataSnapshot) {
        if (dataSnapshot.hasChild("maxAddonsPerTransaction"))
            this.maxAddonsPerTransaction = ((Number) dataSnapshot.child("maxAddonsPerTransaction").getValue()).intValue();
        if (dataSnapshot.hasChild("name"))
            this.name = dataSnapshot.child("name").getValue(String.class);
        if (dataSnapshot.hasChild("note"))
            this.note = dataSnapshot.child("note").getValue(String.class);
        if (dataSnapshot.hasChild("value"))
            this.value = ((Number) dataSnapshot.child("value").getValue()).intValue();
    }

    public EhPriceAddon(String name, String note, int value, int maxAddonsPerTransaction) {
        this.name = name;
        this.note = note;
        this.value = value;
        this.maxAddonsPerTransaction = maxAddonsPerTransaction;
    }

    /**
     * The read order must mirror writeToParcel exactly, because a parcel carries no field names;
     * swapping two reads would shift every later value.
     */
    protected EhPriceAddon(Parcel in) {
        maxAddonsPerTransaction = in.readInt();
        name = in.readString();
        note = in.readString();
        value = in.readInt();
    }

    public static final Creator<EhPriceAddon> CREATOR = new Creator<EhPriceAddon>() {
        @Override
        public EhPriceAddon createFromParcel(Parcel in) {
            return new EhPriceAddon(in);
        }

        @Override
        public EhPriceAddon[] newArray(int size) {
            return new EhPriceAddon[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(maxAddonsPerTransaction);
        dest.writeString(name);
        dest.writeString(note);
        dest.writeInt(value);
    }

    public int getMaxAddonsPerTransaction() {
        return maxAddonsPerTransaction;
    }

    public void setMaxAddonsPerTransaction(int maxAddonsPerTransaction) {
        this.maxAddonsPerTransaction = maxAddonsPerTransaction;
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

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
