/*
 * Holds one event's card summary and carries it between a Firebase snapshot and an Android Parcel.
 * The snapshot constructor uses three private readers that turn an absent key into null, false or
 * 0. writeToParcel and the Parcel constructor share one fixed order: eight strings, one array of
 * eight flags, four ints, durations, then stats. getShortAddress borrows Event.joinAddress, so
 * cards and full events format the address the same way.
 */
package com.melrazo.pulse.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.firebase.database.DataSnapshot;

import java.util.ArrayList;

/**
 * The summary of one event under eventCards/<organizer>/<event>, as the event lists, cards and the
 * event detail screen show it. It is read from a snapshot, or as a bean through the no-argument
 * constructor and the public fields, whose names are the keys. durations and stats stay null when
 * the card has none.
 */
public class EventCardObject implements Parcelable {
    /**
     * Text fields stay null when the snapshot lacks the key.
     */
    public String id;
    public String title;
    public String imgUrl;
    public String venue;
    public String city;
    public String shortUrl;
    public String checkoutShortUrl;
    public String eventStateComment;

    public boolean isEverGreen;
    public boolean isPastEvent;
    public boolean isFeedbackRequested;
    public boolean isPrimary;
    public boolean isPublished;
    public boolean isQADisapproved;
    public boolean isTicketingEnabled;
    public boolean isUnderReview;

    /**
     * Counts default to 0 when absent from the snapshot.
     */
    public int attendeesCount;
    public int leads2Count;
    public int numTickets;
    public int totalEmailRequestSent;

    /**
     * Unlike Event's lists, this one is null rather than empty when the card has no durations key,
     * so readers must check for null.
     */
    public ArrayList<EventTiming> durations;
    public EventData.Stats stats;

    public EventCardObject() {
    }

    /**
     * Reads each key only when present. Numbers are narrowed to int. durations keep the snapshot's
     * child order.
     */
    public EventCardObject(DataSnapshot dataSnapshot) {
        id = getString(dataSnapshot, "id");
        title = getString(dataSnapshot, "title");
        imgUrl = getString(dataSnapshot, "imgUrl");
        venue = getString(dataSnapshot, "venue");
        city = getString(dataSnapshot, "city");
        shortUrl = getString(dataSnapshot, "shortUrl");
        checkoutShortUrl = getString(dataSnapshot, "checkoutShortUrl");
        eventStateComment = getString(dataSnapshot, "eventStateComment");

        isEverGreen = getBoolean(dataSnapshot, "isEverGreen");
        isPastEvent = getBoolean(dataSnapshot, "isPastEvent");
        isFeedbackRequested = getBoolean(dataSnapshot, "isFeedbackRequested");
        isPrimary = getBoolean(dataSnapshot, "isPrimary");
        isPublished = getBoolean(dataSnapshot, "isPublished");
        isQADisapproved = getBoolean(dataSnapshot, "isQADisapproved");
        isTicketingEnabled = getBoolean(dataSnapshot, "isTicketingEnabled");
        isUnderReview = getBoolean(dataSnapshot, "isUnderReview");

        attendeesCount = getInt(dataSnapshot, "attendeesCount");
        leads2Count = getInt(dataSnapshot, "leads2Count");
        numTickets = getInt(dataSnapshot, "numTickets");
        totalEmailRequestSent = getInt(dataSnapshot, "totalEmailRequestSent");

        // The hasChild guard is what keeps durations null for a card without the key; a present
        // key whose value has no children gives an empty list.
        if (dataSnapshot.hasChild("durations")) {
            durations = new ArrayList<>();
            for (DataSnapshot child : dataSnapshot.child("durations").getChildren())
                durations.add(new EventTiming(child));
        }
        if (dataSnapshot.hasChild("stats"))
            stats = new EventData.Stats(dataSnapshot.child("stats"));
    }

    /**
     * Reads in writeToParcel's order. A null durations list stays null.
     */
    protected EventCardObject(Parcel in) {
        id = in.readString();
        title = in.readString();
        imgUrl = in.readString();
        venue = in.readString();
        city = in.readString();
        shortUrl = in.readString();
        checkoutShortUrl = in.readString();
        eventStateComment = in.readString();

        // Indexes 0 to 7 match the array order in writeToParcel; adding a flag means inserting it
        // at the same position in both.
        boolean[] flags = in.createBooleanArray();
        isEverGreen = flags[0];
        isPastEvent = flags[1];
        isFeedbackRequested = flags[2];
        isPrimary = flags[3];
        isPublished = flags[4];
        isQADisapproved = flags[5];
        isTicketingEnabled = flags[6];
        isUnderReview = flags[7];

        // The four counts are read in the order written: attendees, leads2, tickets, emails sent.
        attendeesCount = in.readInt();
        leads2Count = in.readInt();
        numTickets = in.readInt();
        totalEmailRequestSent = in.readInt();

        // createTypedArrayList builds a new list of EventTiming through its CREATOR.
        durations = in.createTypedArrayList(EventTiming.CREATOR);
        // A null stats was written as a null marker and comes back null.
        stats = in.readParcelable(EventData.Stats.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(imgUrl);
        dest.writeString(venue);
        dest.writeString(city);
        dest.writeString(shortUrl);
        dest.writeString(checkoutShortUrl);
        dest.writeString(eventStateComment);

        // The array's order is the index order that the Parcel constructor relies on.
        dest.writeBooleanArray(new boolean[]{isEverGreen, isPastEvent, isFeedbackRequested,
                isPrimary, isPublished, isQADisapproved, isTicketingEnabled, isUnderReview});

        dest.writeInt(attendeesCount);
        dest.writeInt(leads2Count);
        dest.writeInt(numTickets);
        dest.writeInt(totalEmailRequestSent);

        dest.writeTypedList(durations);
        dest.writeParcelable(stats, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android uses this to rebuild cards from a Parcel and to make typed arrays.
     */
    public static final Creator<EventCardObject> CREATOR = new Creator<EventCardObject>() {
        @Override
        public EventCardObject createFromParcel(Parcel in) {
            return new EventCardObject(in);
        }

        @Override
        public EventCardObject[] newArray(int size) {
            return new EventCardObject[size];
        }
    };

    /**
     * An absent key gives null, matching the field's default.
     */
    private static String getString(DataSnapshot dataSnapshot, String key) {
        return dataSnapshot.hasChild(key) ? dataSnapshot.child(key).getValue(String.class) : null;
    }

    /**
     * True only when the key holds the boolean true.
     */
    private static boolean getBoolean(DataSnapshot dataSnapshot, String key) {
        // A string "true" or a missing key gives false.
        return dataSnapshot.hasChild(key) && Boolean.TRUE.equals(dataSnapshot.child(key).getValue());
    }

    private static int getInt(DataSnapshot dataSnapshot, String key) {
        // Firebase returns whole numbers as Long and fractions as Double; intValue truncates, so
        // 12 gives 12, 3.7 gives 3, and a missing key gives 0. A non-number value would fail the
        // cast.
        return dataSnapshot.hasChild(key) ? ((Number) dataSnapshot.child(key).getValue()).intValue() : 0;
    }

    public String getId() {
        return id;
    }

    /**
     * The venue and city joined by ", ", leaving out whichever is empty.
     */
    public String getShortAddress() {
        return Event.joinAddress(venue, city);
    }
}
