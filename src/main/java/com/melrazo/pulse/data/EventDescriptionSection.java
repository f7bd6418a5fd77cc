/*
 * Holds one titled description section, read from a Firebase snapshot, rebuilt from a Parcel, or
 * filled through its setters.
 */
package com.melrazo.pulse.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.firebase.database.DataSnapshot;

/**
 * An extra section of an event's description: a title and its HTML description.
 */
public class EventDescriptionSection implements Parcelable {
    public String title;
    public String description;

    public EventDescriptionSection() {
    }

    /**
     * Only present keys are read; an absent title or description stays null.
     */
    public EventDescriptionSection(DataSnapshot dataSnapshot) {
        if (dataSnapshot.hasChild("title"))
            title = dataSnapshot.child("title").getValue(String.class);
        if (dataSnapshot.hasChild("description"))
            description = dataSnapshot.child("description").getValue(String.class);
    }

    /**
     * Reads title then description, the order in which writeToParcel writes them.
     */
    protected EventDescriptionSection(Parcel in) {
        title = in.readString();
        description = in.readString();
    }

    /**
     * Sets the section's title, the name shown on its tab.
     */
    public void setName(String name) {
        // setName writes the title field; there is no separate name field.
        this.title = name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(description);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Event's readTypedList and writeTypedList use this to rebuild each section.
     */
    public static final Creator<EventDescriptionSection> CREATOR = new Creator<EventDescriptionSection>() {
        @Override
        public EventDescriptionSection createFromParcel(Parcel in) {
            return new EventDescriptionSection(in);
        }

        @Override
        public EventDescriptionSection[] newArray(int size) {
            return new EventDescriptionSection[size];
        }
    };
}
