/*
 * Wraps one text field and carries it between a Firebase snapshot, a Parcel and its setter.
 */
package com.melrazo.pulse.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.firebase.database.DataSnapshot;

/**
 * The organizer's own HTML text added to the ticket confirmation email of an event.
 */
public class EventTicketEmailObject implements Parcelable {
    public String content;

    public EventTicketEmailObject() {
    }

    public EventTicketEmailObject(DataSnapshot dataSnapshot) {
        // An absent content key leaves content null; Event creates this object only when its
        // ticketEmailSection key exists.
        if (dataSnapshot.hasChild("content"))
            content = dataSnapshot.child("content").getValue(String.class);
    }

    protected EventTicketEmailObject(Parcel in) {
        // A null content round-trips as null through writeString and readString.
        content = in.readString();
    }

    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(content);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Event's readParcelable finds this CREATOR through the class name it wrote, to rebuild the
     * section.
     */
    public static final Creator<EventTicketEmailObject> CREATOR = new Creator<EventTicketEmailObject>() {
        @Override
        public EventTicketEmailObject createFromParcel(Parcel in) {
            return new EventTicketEmailObject(in);
        }

        @Override
        public EventTicketEmailObject[] newArray(int size) {
            return new EventTicketEmailObject[size];
        }
    };
}
