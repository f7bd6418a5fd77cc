/*
 * Models an editable event and moves it between three forms: a Firebase snapshot read key by key,
 * an Android Parcel written and read field by field in a fixed order, and plain public fields. The
 * snapshot and Parcel constructors call initLists first, so every list exists before it is filled,
 * and the small static readers turn absent keys into null, false or nothing added. writeToParcel
 * and the Parcel constructor must stay in step: strings, then one boolean array, then lists, then
 * the two nullable objects. getShortAddress and joinAddress build the venue-and-city line that
 * EventCardObject also uses.
 */
package com.melrazo.pulse.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.firebase.database.DataSnapshot;

import java.util.ArrayList;
import java.util.List;

/**
 * The full event that the create and edit screens work on. It is read from eventsDetails/ and
 * draftEvents/ snapshots, passed between the screens as a Parcelable, saved whole as a draft bean
 * and sent as Gson to the update API. The field names are the keys in all three forms. Every list
 * is non-null (possibly empty) whichever way the event was made; ticketEmailSection and stats stay
 * null when the event has none.
 */
public class Event implements Parcelable {
    /**
     * Text fields stay null when the snapshot has no such key, and the Parcel carries null back as
     * null.
     */
    public String id;
    public String newPreferenceId;
    public String title;
    public String description;
    public String city;
    public String venue;
    public String address;
    public String bookingText;
    public String questionsTemplate;
    public String sectionsSubjectedToReview;

    /**
     * Flags default to false; a snapshot sets one only when its key holds the boolean true, and
     * the Parcel carries all nine in one array.
     */
    public boolean isTicketingEnabled;
    public boolean isPublished;
    public boolean isQADisapproved;
    public boolean isUnderReview;
    public boolean isEverGreen;
    public boolean isEventSubjectedToReview;
    public boolean chargeConvenienceFee;
    public boolean requestPerAttendeeData;
    public boolean skipAttendeeData;

    /**
     * Each list keeps the order in which it was read, whether from the snapshot's children or from
     * the Parcel; nested items are built by their own snapshot or Parcel constructors.
     */
    public List<EventTiming> durations;
    public ArrayList<EhPrices> ehPrices;
    public List<EhPriceAddon> ehPriceAddons;
    public List<CouponCodeObj> coupons;
    public List<String> categories;
    public List<String> participants;
    public List<String> images;
    public List<String> imageData;
    /**
     * Coordinate values from the latLng children, converted to double; nothing here checks how
     * many there are.
     */
    public List<Double> latLng;
    public List<EventAdditionalDetails> additionalFields;
    public List<EventDescriptionSection> descriptionSections;
    public List<EventSpecialFees> specialFees;
    public EventTicketEmailObject ticketEmailSection;
    public EventData.Stats stats;

    /**
     * An empty event, with every list created and empty.
     */
    public Event() {
        initLists();
    }

    /**
     * Reads each key only when present; absent ones keep the defaults of Event(). List children are
     * read in the snapshot's child order.
     */
    public Event(DataSnapshot dataSnapshot) {
        // The lists must exist before the loops below add to them.
        initLists();
        id = getString(dataSnapshot, "id");
        newPreferenceId = getString(dataSnapshot, "newPreferenceId");
        title = getString(dataSnapshot, "title");
        description = getString(dataSnapshot, "description");
        city = getString(dataSnapshot, "city");
        venue = getString(dataSnapshot, "venue");
        address = getString(dataSnapshot, "address");
        bookingText = getString(dataSnapshot, "bookingText");
        questionsTemplate = getString(dataSnapshot, "questionsTemplate");
        sectionsSubjectedToReview = getString(dataSnapshot, "sectionsSubjectedToReview");

        isTicketingEnabled = getBoolean(dataSnapshot, "isTicketingEnabled");
        isPublished = getBoolean(dataSnapshot, "isPublished");
        isQADisapproved = getBoolean(dataSnapshot, "isQADisapproved");
        isUnderReview = getBoolean(dataSnapshot, "isUnderReview");
        isEverGreen = getBoolean(dataSnapshot, "isEverGreen");
        isEventSubjectedToReview = getBoolean(dataSnapshot, "isEventSubjectedToReview");
        chargeConvenienceFee = getBoolean(dataSnapshot, "chargeConvenienceFee");
        requestPerAttendeeData = getBoolean(dataSnapshot, "requestPerAttendeeData");
        skipAttendeeData = getBoolean(dataSnapshot, "skipAttendeeData");

        // child() on an absent key yields an empty snapshot, so each loop runs zero times and the
        // list stays empty rather than null.
        for (DataSnapshot child : dataSnapshot.child("durations").getChildren())
            durations.add(new EventTiming(child));
        for (DataSnapshot child : dataSnapshot.child("ehPrices").getChildren())
            ehPrices.add(new EhPrices(child));
        for (DataSnapshot child : dataSnapshot.child("ehPriceAddons").getChildren())
            ehPriceAddons.add(new EhPriceAddon(child));
        for (DataSnapshot child : dataSnapshot.child("coupons").getChildren())
            coupons.add(new CouponCodeObj(child));
        for (DataSnapshot child : dataSnapshot.child("additionalFields").getChildren())
            additionalFields.add(new EventAdditionalDetails(child));
        for (DataSnapshot child : dataSnapshot.child("descriptionSections").getChildren())
            descriptionSections.add(new EventDescriptionSection(child));
        for (DataSnapshot child : dataSnapshot.child("specialFees").getChildren())
            specialFees.add(new EventSpecialFees(child));
        addStrings(dataSnapshot, "categories", categories);
        addStrings(dataSnapshot, "participants", participants);
        addStrings(dataSnapshot, "images", images);
        addStrings(dataSnapshot, "imageData", imageData);
        // Firebase returns whole numbers as Long and others as Double, so the value is read
        // through Number: a stored 77 becomes 77.0, while 77.59 stays 77.59. A non-number child
        // would fail the cast.
        for (DataSnapshot child : dataSnapshot.child("latLng").getChildren())
            latLng.add(((Number) child.getValue()).doubleValue());

        // Guarded with hasChild so that an absent section leaves the field null instead of holding
        // an empty object.
        if (dataSnapshot.hasChild("ticketEmailSection"))
            ticketEmailSection = new EventTicketEmailObject(dataSnapshot.child("ticketEmailSection"));
        if (dataSnapshot.hasChild("stats"))
            stats = new EventData.Stats(dataSnapshot.child("stats"));
    }

    /**
     * Reads in writeToParcel's order.
     */
    protected Event(Parcel in) {
        // readTypedList, readStringList and readList fill the list passed in, so the lists are
        // made first; without them these calls would hit null.
        initLists();
        id = in.readString();
        newPreferenceId = in.readString();
        title = in.readString();
        description = in.readString();
        city = in.readString();
        venue = in.readString();
        address = in.readString();
        bookingText = in.readString();
        questionsTemplate = in.readString();
        sectionsSubjectedToReview = in.readString();

        // Indexes 0 to 8 follow the array order in writeToParcel; a new flag must go at the same
        // position in both places, or every later flag shifts.
        boolean[] flags = in.createBooleanArray();
        isTicketingEnabled = flags[0];
        isPublished = flags[1];
        isQADisapproved = flags[2];
        isUnderReview = flags[3];
        isEverGreen = flags[4];
        isEventSubjectedToReview = flags[5];
        chargeConvenienceFee = flags[6];
        requestPerAttendeeData = flags[7];
        skipAttendeeData = flags[8];

        in.readTypedList(durations, EventTiming.CREATOR);
        in.readTypedList(ehPrices, EhPrices.CREATOR);
        in.readTypedList(ehPriceAddons, EhPriceAddon.CREATOR);
        in.readTypedList(coupons, CouponCodeObj.CREATOR);
        in.readStringList(categories);
        in.readStringList(participants);
        in.readStringList(images);
        in.readStringList(imageData);
        // writeList tags each value with its type, so the coordinates come back as Double.
        in.readList(latLng, Double.class.getClassLoader());
        in.readTypedList(additionalFields, EventAdditionalDetails.CREATOR);
        in.readTypedList(descriptionSections, EventDescriptionSection.CREATOR);
        in.readTypedList(specialFees, EventSpecialFees.CREATOR);
        // writeParcelable records the class name or a null marker, so an absent section or stats
        // comes back null.
        ticketEmailSection = in.readParcelable(EventTicketEmailObject.class.getClassLoader());
        stats = in.readParcelable(EventData.Stats.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(newPreferenceId);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(city);
        dest.writeString(venue);
        dest.writeString(address);
        dest.writeString(bookingText);
        dest.writeString(questionsTemplate);
        dest.writeString(sectionsSubjectedToReview);

        // One array keeps the nine flags together; its length and order are what the Parcel
        // constructor reads back.
        dest.writeBooleanArray(new boolean[]{isTicketingEnabled, isPublished, isQADisapproved,
                isUnderReview, isEverGreen, isEventSubjectedToReview, chargeConvenienceFee,
                requestPerAttendeeData, skipAttendeeData});

        dest.writeTypedList(durations);
        dest.writeTypedList(ehPrices);
        dest.writeTypedList(ehPriceAddons);
        dest.writeTypedList(coupons);
        dest.writeStringList(categories);
        dest.writeStringList(participants);
        dest.writeStringList(images);
        dest.writeStringList(imageData);
        dest.writeList(latLng);
        dest.writeTypedList(additionalFields);
        dest.writeTypedList(descriptionSections);
        dest.writeTypedList(specialFees);
        dest.writeParcelable(ticketEmailSection, flags);
        dest.writeParcelable(stats, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android calls createFromParcel to rebuild an Event and newArray to make typed arrays;
     * Event(Parcel) does the reading.
     */
    public static final Creator<Event> CREATOR = new Creator<Event>() {
        @Override
        public Event createFromParcel(Parcel in) {
            return new Event(in);
        }

        @Override
        public Event[] newArray(int size) {
            return new Event[size];
        }
    };

    /**
     * Creates every list empty. A screen may replace one with its own list later.
     */
    private void initLists() {
        durations = new ArrayList<>();
        ehPrices = new ArrayList<>();
        ehPriceAddons = new ArrayList<>();
        coupons = new ArrayList<>();
        categories = new ArrayList<>();
        participants = new ArrayList<>();
        images = new ArrayList<>();
        imageData = new ArrayList<>();
        latLng = new ArrayList<>();
        additionalFields = new ArrayList<>();
        descriptionSections = new ArrayList<>();
        specialFees = new ArrayList<>();
    }

    private static String getString(DataSnapshot dataSnapshot, String key) {
        // An absent key gives null, the same value the field would have had anyway.
        return dataSnapshot.hasChild(key) ? dataSnapshot.child(key).getValue(String.class) : null;
    }

    /**
     * True only when the key holds the boolean true.
     */
    private static boolean getBoolean(DataSnapshot dataSnapshot, String key) {
        // Anything other than the boolean true, such as the string "true" or a missing key, gives
        // false.
        return dataSnapshot.hasChild(key) && Boolean.TRUE.equals(dataSnapshot.child(key).getValue());
    }

    private static void addStrings(DataSnapshot dataSnapshot, String key, List<String> list) {
        // Each child is read as a String in child order; a missing key adds nothing.
        for (DataSnapshot child : dataSnapshot.child(key).getChildren())
            list.add(child.getValue(String.class));
    }

    /**
     * Returns the event's own list, not a copy, so adding to it changes the event.
     */
    public List<EventTiming> getDurations() {
        return durations;
    }

    /**
     * The venue and city joined by ", ", leaving out whichever is empty: "Hall 1, PUNE", or "" when
     * both are empty.
     */
    public String getShortAddress() {
        return joinAddress(venue, city);
    }

    /**
     * Joins venue and city with ", ", skipping null or blank parts.
     */
    static String joinAddress(String venue, String city) {
        // Worked example: venue " Hall 1 " and city null give "Hall 1"; venue "" and city "PUNE"
        // give "PUNE", with no leading separator.
        StringBuilder builder = new StringBuilder();
        // Blank means empty after trim, so "   " is skipped like null.
        if (venue != null && venue.trim().length() > 0)
            builder.append(venue.trim());
        if (city != null && city.trim().length() > 0) {
            // The separator goes in only when a venue was appended first.
            if (builder.length() > 0)
                builder.append(", ");
            builder.append(city.trim());
        }
        return builder.toString();
    }

    /**
     * The setters assign as given, with no trimming or checks, so null or blank values are stored
     * as they are.
     */
    public void setNewPreferenceId(String newPreferenceId) {
        this.newPreferenceId = newPreferenceId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setVenue(String venue) {
        this.venue = venue;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setQuestionsTemplate(String questionsTemplate) {
        this.questionsTemplate = questionsTemplate;
    }

    public void setChargeConvenienceFee(boolean chargeConvenienceFee) {
        this.chargeConvenienceFee = chargeConvenienceFee;
    }
}
