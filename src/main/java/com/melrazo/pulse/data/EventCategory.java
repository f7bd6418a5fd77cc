package com.melrazo.pulse.data;

/**
 * Event categories an organizer can tag an event with. categoryName is the text stored in the
 * event's categories and shown to the user.
 */
public enum EventCategory {
    MUSIC("Music"),
    COMEDY("Comedy"),
    THEATRE("Theatre"),
    WORKSHOPS("Workshops"),
    SPORTS("Sports"),
    FOOD_AND_DRINKS("Food & Drinks"),
    NIGHTLIFE("Nightlife"),
    ARTS("Arts"),
    TECHNOLOGY("Technology"),
    ADVENTURE("Adventure"),
    OUTDOORS("Outdoors"),
    NEW_YEAR_PARTIES("New Year Parties"),
    NEW_YEAR_GETAWAYS("New Year Getaways");

    public String categoryName;

    EventCategory(String categoryName) {
        this.categoryName = categoryName;
    }
}
