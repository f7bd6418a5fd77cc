package com.melrazo.pulse.utils;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.Patterns;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Small text, number and drawable helpers shared by the cards and screens.
 */
public class Utils {

    /**
     * Background colours for name avatars; a name always gets the same one.
     */
    private static final int[] AVATAR_COLORS = {
            Color.parseColor("#E57373"), Color.parseColor("#64B5F6"), Color.parseColor("#81C784"),
            Color.parseColor("#FFB74D"), Color.parseColor("#BA68C8"), Color.parseColor("#4DB6AC")
    };

    /**
     * Returns a new empty mutable map.
     */
    public static <K, V> Map<K, V> getMap() {
        return new HashMap<K, V>();
    }

    /**
     * Formats an amount with exactly two decimals: 150 gives "150.00", 12.345 gives "12.35".
     */
    public static String roundToTwoDecimalPlaces(double value) {
        return String.format(Locale.US, "%.2f", value);
    }

    /**
     * Rounds half up to the given number of decimals: round(12.345, 2) gives 12.35.
     */
    public static double round(double value, int places) {
        return new BigDecimal(Double.toString(value)).setScale(places, RoundingMode.HALF_UP).doubleValue();
    }

    /**
     * Returns null for a value the server leaves unknown: null, blank, "null" or "unknown" (any
     * case). Any other text comes back unchanged.
     */
    public static String nullIfUnknown(String value) {
        if (value == null || value.trim().length() == 0
                || value.trim().equalsIgnoreCase("null") || value.trim().equalsIgnoreCase("unknown")) {
            return null;
        }
        return value;
    }

    /**
     * Makes text usable as part of a Firebase key by dropping the characters keys cannot hold
     * (. # $ [ ] /): "a.b@x.com" gives "ab@xcom". Null gives "".
     */
    public static String clean(String value) {
        if (value == null) {
            return "";
        }
        return value.replaceAll("[.#$\\[\\]/]", "");
    }

    /**
     * Folds the case of each character the way equalsIgnoreCase compares them, so that text that
     * is equal ignoring case folds to the same text. Null gives null.
     */
    public static String foldCase(String value) {
        if (value == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            sb.append(Character.toLowerCase(Character.toUpperCase(value.charAt(i))));
        }
        return sb.toString();
    }

    /**
     * Upper-cases the first letter of each word and leaves the rest as it is: "john doe" gives
     * "John Doe". Null or empty text comes back unchanged.
     */
    public static String capitalize(String text) {
        if (text == null || text.length() == 0) {
            return text;
        }
        StringBuilder builder = new StringBuilder(text.length());
        boolean startOfWord = true;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            builder.append(startOfWord ? Character.toUpperCase(c) : c);
            startOfWord = Character.isWhitespace(c);
        }
        return builder.toString();
    }

    /**
     * True when the text is an email address.
     */
    public static boolean isEmailValid(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }

    /**
     * A round avatar of the given size in pixels showing the first letter of the name on a colour
     * picked from the name. A null or empty name shows "?".
     */
    public static Drawable getDrawableForName(String name, int sizePx) {
        String letter = (name != null && name.trim().length() > 0) ? name.trim().substring(0, 1).toUpperCase() : "?";
        int color = AVATAR_COLORS[Math.abs((name != null ? name : "").hashCode() % AVATAR_COLORS.length)];
        return new LetterDrawable(letter, color, sizePx);
    }

    /**
     * Draws a filled circle with one letter centred on it.
     */
    private static class LetterDrawable extends Drawable {
        private final String letter;
        private final int size;
        private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        LetterDrawable(String letter, int color, int size) {
            this.letter = letter;
            this.size = size;
            circlePaint.setColor(color);
            textPaint.setColor(Color.WHITE);
            textPaint.setTextAlign(Paint.Align.CENTER);
        }

        @Override
        public void draw(Canvas canvas) {
            Rect bounds = getBounds();
            float radius = Math.min(bounds.width(), bounds.height()) / 2f;
            canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), radius, circlePaint);
            textPaint.setTextSize(radius);
            // Centres the letter vertically on the circle's centre.
            float y = bounds.exactCenterY() - (textPaint.descent() + textPaint.ascent()) / 2f;
            canvas.drawText(letter, bounds.exactCenterX(), y, textPaint);
        }

        @Override
        public int getIntrinsicWidth() {
            return size;
        }

        @Override
        public int getIntrinsicHeight() {
            return size;
        }

        @Override
        public void setAlpha(int alpha) {
            circlePaint.setAlpha(alpha);
            textPaint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            circlePaint.setColorFilter(colorFilter);
            textPaint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
