package com.melrazo.pulse.data;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Cities an event can be held in. cityBounds is the area that venue suggestions are biased to.
 * The constant's name() is the city text shown and stored.
 */
public enum City {
    BANGALORE(new LatLngBounds(new LatLng(12.80, 77.40), new LatLng(13.15, 77.80))),
    MUMBAI(new LatLngBounds(new LatLng(18.89, 72.77), new LatLng(19.28, 73.05))),
    DELHI(new LatLngBounds(new LatLng(28.40, 76.84), new LatLng(28.88, 77.35))),
    PUNE(new LatLngBounds(new LatLng(18.42, 73.74), new LatLng(18.63, 73.98))),
    HYDERABAD(new LatLngBounds(new LatLng(17.25, 78.30), new LatLng(17.55, 78.65))),
    CHENNAI(new LatLngBounds(new LatLng(12.90, 80.10), new LatLng(13.23, 80.32))),
    KOLKATA(new LatLngBounds(new LatLng(22.45, 88.25), new LatLng(22.65, 88.45))),
    AHMEDABAD(new LatLngBounds(new LatLng(22.95, 72.48), new LatLng(23.12, 72.68))),
    JAIPUR(new LatLngBounds(new LatLng(26.80, 75.70), new LatLng(27.00, 75.90)));

    public LatLngBounds cityBounds;

    City(LatLngBounds cityBounds) {
        this.cityBounds = cityBounds;
    }

    /**
     * The names of all cities, in declaration order, for the city chooser.
     */
    public static String[] getValuesAsString() {
        City[] cities = values();
        String[] names = new String[cities.length];
        for (int i = 0; i < cities.length; i++) {
            names[i] = cities[i].name();
        }
        return names;
    }

    /**
     * Finds a city by name, ignoring case and surrounding spaces ("Pune" gives PUNE). Returns null
     * for null or an unknown name.
     */
    public static City getCity(String name) {
        if (name != null) {
            for (City city : values()) {
                if (city.name().equalsIgnoreCase(name.trim())) {
                    return city;
                }
            }
        }
        return null;
    }
}
