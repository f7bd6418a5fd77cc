/*
 * Plain client stand-in for the Play services Places API's AutocompleteFilter (the real one needs
 * the Google Play services app and Google's Places server). It keeps what the app sets; the stub
 * server's small place list holds only establishments of one country, so nothing is filtered out.
 */
package com.google.android.gms.location.places;

/**
 * Restricts the places that autocomplete suggests.
 */
public final class AutocompleteFilter {

    private final int typeFilter;
    private final String country;

    private AutocompleteFilter(int typeFilter, String country) {
        this.typeFilter = typeFilter;
        this.country = country;
    }

    /**
     * Builds an AutocompleteFilter.
     */
    public static final class Builder {

        private int typeFilter;
        private String country;

        /**
         * Sets the place type to suggest, e.g. Place.TYPE_ESTABLISHMENT.
         */
        public Builder setTypeFilter(int typeFilter) {
            this.typeFilter = typeFilter;
            return this;
        }

        /**
         * Sets the country (ISO 3166-1 alpha-2 code) to suggest places in.
         */
        public Builder setCountry(String country) {
            this.country = country;
            return this;
        }

        public AutocompleteFilter build() {
            return new AutocompleteFilter(typeFilter, country);
        }
    }
}
