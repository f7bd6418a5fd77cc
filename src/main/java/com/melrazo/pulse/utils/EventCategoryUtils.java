package com.melrazo.pulse.utils;

import android.content.Context;

import com.melrazo.pulse.data.EventCategory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The category to sub category table that the category picker offers.
 */
public class EventCategoryUtils {

    /**
     * Returns a new mutable map from each EventCategory's name, in enum order, to a new mutable
     * list of its sub categories (empty when it has none), so callers may add custom categories.
     * No sub category shares a name with a category.
     */
    public static Map<String, List<String>> loadEventCategories(Context context) {
        Map<String, List<String>> categories = new LinkedHashMap<>();
        for (EventCategory category : EventCategory.values()) {
            categories.put(category.categoryName, new ArrayList<>(getSubCategories(category)));
        }
        return categories;
    }

    private static List<String> getSubCategories(EventCategory category) {
        switch (category) {
            case MUSIC:
                return Arrays.asList("Concerts", "Live Music", "DJ Nights");
            case COMEDY:
                return Arrays.asList("Stand-up", "Improv");
            case THEATRE:
                return Arrays.asList("Plays", "Musicals");
            case WORKSHOPS:
                return Arrays.asList("Art & Craft", "Photography", "Cooking");
            case SPORTS:
                return Arrays.asList("Marathons", "Cycling", "Screenings");
            case FOOD_AND_DRINKS:
                return Arrays.asList("Food Festivals", "Tastings");
            case NIGHTLIFE:
                return Arrays.asList("Pub Crawls", "Club Nights");
            case ARTS:
                return Arrays.asList("Exhibitions", "Dance");
            case TECHNOLOGY:
                return Arrays.asList("Meetups", "Hackathons", "Conferences");
            case ADVENTURE:
                return Arrays.asList("Trekking", "Camping");
            case OUTDOORS:
                return Arrays.asList("Picnics", "Nature Walks");
            default:
                return new ArrayList<>();
        }
    }
}
