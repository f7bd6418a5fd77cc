/*
 * Plain client stand-in for the Play services Places API's AutocompletePrediction (the real one
 * needs the Google Play services app and Google's Places server); filled from the stub server's
 * autocomplete answer.
 */
package com.google.android.gms.location.places;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.CharacterStyle;

import java.util.Locale;

/**
 * A place suggested for the text typed so far.
 */
public class AutocompletePrediction {

    private final String placeId;
    private final String primaryText;
    private final String secondaryText;
    private final String fullText;
    private final String query;

    public AutocompletePrediction(String placeId, String primaryText, String secondaryText,
            String fullText, String query) {
        this.placeId = placeId;
        this.primaryText = primaryText;
        this.secondaryText = secondaryText;
        this.fullText = fullText;
        this.query = query;
    }

    /**
     * Returns the id to look the place up with.
     */
    public String getPlaceId() {
        return placeId;
    }

    /**
     * Returns the place's name, with the parts that match the typed text in the given style.
     */
    public CharSequence getPrimaryText(CharacterStyle matchStyle) {
        return styled(primaryText, matchStyle);
    }

    /**
     * Returns the place's address, with the parts that match the typed text in the given style.
     */
    public CharSequence getSecondaryText(CharacterStyle matchStyle) {
        return styled(secondaryText, matchStyle);
    }

    /**
     * Returns name and address together, with the parts that match the typed text in the given
     * style (plain when the style is null).
     */
    public CharSequence getFullText(CharacterStyle matchStyle) {
        return styled(fullText, matchStyle);
    }

    /**
     * Applies the style to every case-insensitive occurrence of each word of the typed text.
     */
    private CharSequence styled(String text, CharacterStyle matchStyle) {
        if (text == null || matchStyle == null || query == null) {
            return text;
        }
        SpannableString styled = new SpannableString(text);
        String lowerText = text.toLowerCase(Locale.ROOT);
        for (String word : query.toLowerCase(Locale.ROOT).trim().split("\\s+")) {
            if (word.length() == 0) {
                continue;
            }
            int from = lowerText.indexOf(word);
            while (from >= 0) {
                styled.setSpan(CharacterStyle.wrap(matchStyle), from, from + word.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                from = lowerText.indexOf(word, from + word.length());
            }
        }
        return styled;
    }
}
