/*
 * Plain stand-in for Play services Vision's Frame. Play services Vision needs the Google Play
 * services app and a camera device, neither of which is here, so the real library is not used.
 */
package com.google.android.gms.vision;

import android.graphics.Bitmap;

/**
 * One image to run a detector on.
 */
public class Frame {

    private final Bitmap bitmap;

    private Frame(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /**
     * Returns the image.
     */
    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * Builds a Frame.
     */
    public static class Builder {

        private Bitmap bitmap;

        /**
         * Sets the image.
         */
        public Builder setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
            return this;
        }

        public Frame build() {
            return new Frame(bitmap);
        }
    }
}
