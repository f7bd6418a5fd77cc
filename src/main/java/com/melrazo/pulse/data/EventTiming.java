/*
 * Holds one start and end time pair for an event, plus a ticketing flag and an id, read from a
 * Firebase snapshot or a Parcel. The snapshot constructor keeps a numeric field only when its
 * stored value is not a String, and otherwise leaves it at 0.
 */
package com.melrazo.pulse.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.firebase.database.DataSnapshot;

public class EventTiming implements Parcelable {
    /**
     * Package-private, so other classes in this package can read them directly besides the
     * getters.
     */
    long startDateTime;
    long endDateTime;
    /**
     * Public so that a bean write, such as a saved draft, also stores it under "isTicketingEnabled",
     * the key the snapshot constructor reads.
     */
    public boolean isTicketingEnabled;
    long id;
    public EventTiming(){

    }

    public EventTiming(DataSnapshot eventTimingDataSnapshot) {
        // The instanceof String guard skips a time stored as text, leaving 0 instead of letting
        // the Number cast throw.
        if(eventTimingDataSnapshot.hasChild("startDateTime") && !(eventTimingDataSnapshot.child("startDateTime").getValue() instanceof String)){
            startDateTime = ((Number) eventTimingDataSnapshot.child("startDateTime").getValue()).longValue();
        }
        if(eventTimingDataSnapshot.hasChild("endDateTime") && !(eventTimingDataSnapshot.child("endDateTime").getValue() instanceof String)){
            endDateTime = ((Number) eventTimingDataSnapshot.child("endDateTime").getValue()).longValue();
        }
        if(eventTimingDataSnapshot.hasChild("isTicketingEnabled")){
            // This key has no type guard, so a non-Boolean stored value throws on the unboxing
            // cast.
            isTicketingEnabled = (boolean) eventTimingDataSnapshot.child("isTicketingEnabled").getValue();
        }
        if(eventTimingDataSnapshot.hasChild("id") && !(eventTimingDataSnapshot.child("id").getValue() instanceof String)){
            id = ((Number) eventTimingDataSnapshot.child("id").getValue()).longValue();
        }
    }

    public void setStartDateTime(long startDateTime) {
        this.startDateTime = startDateTime;
    }

    public void setEndDateTime(long endDateTime) {
        this.endDateTime = endDateTime;
    }

    /**
     * id stays 0 and isTicketingEnabled stays false here.
     */
    public EventTiming(long startDateTime, long endDateTime) {
        this.startDateTime = startDateTime;
        this.endDateTime = endDateTime;
    }

    @Override
    public boolean equals(Object obj) {
        // Only the start and end times are compared, so two timings of 1000 to 2000 with different
        // ids or ticketing flags count as equal.
        return this.startDateTime == ((EventTiming)obj).getStartDateTime() && this.endDateTime == ((EventTiming)obj).getEndDateTime();
    }

    /**
     * Reads start, end, the flag byte and id in the same order writeToParcel writes them.
     */
    public EventTiming(Parcel in) {
        startDateTime = in.readLong();
        endDateTime = in.readLong();
        isTicketingEnabled = in.readByte() != 0;
        id = in.readLong();
    }

    public boolean isTicketingEnabled() {
        return isTicketingEnabled;
    }

    public long getId() {
        return id;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(startDateTime);
        dest.writeLong(endDateTime);
        dest.writeByte((byte) (isTicketingEnabled ? 1 : 0));
        dest.writeLong(id);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<EventTiming> CREATOR = new Creator<EventTiming>() {
        @Override
        public EventTiming createFromParcel(Parcel in) {
            return new EventTiming(in);
        }

        @Override
        public EventTiming[] newArray(int size) {
            return new EventTiming[size];
        }
    };

    public long getStartDateTime() {
        return startDateTime;
    }

    public long getEndDateTime() {
        return endDateTime;
    }
}
