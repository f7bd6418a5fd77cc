/*
 * Plain stand-in for Play services Vision's Detector. Play services Vision needs the Google Play
 * services app and a camera device, neither of which is here, so the real library is not used.
 */
package com.google.android.gms.vision;

import android.util.SparseArray;

/**
 * Finds items of one kind in frames and hands them to its processor.
 */
public abstract class Detector<T> {

    private Processor<T> processor;

    /**
     * Returns the items found in the frame.
     */
    public abstract SparseArray<T> detect(Frame frame);

    /**
     * Sets the processor that receives the items found in camera frames.
     */
    public void setProcessor(Processor<T> processor) {
        this.processor = processor;
    }

    /**
     * Releases the detector and its processor.
     */
    public void release() {
        if (processor != null) {
            processor.release();
            processor = null;
        }
    }

    /**
     * Hands the items found in one frame to the processor.
     */
    void receiveDetections(SparseArray<T> items) {
        Processor<T> current = processor;
        if (current != null) {
            current.receiveDetections(new Detections<T>(items));
        }
    }

    /**
     * Receives what a detector found in each frame.
     */
    public interface Processor<T> {

        void release();

        void receiveDetections(Detections<T> detections);
    }

    /**
     * The items found in one frame.
     */
    public static class Detections<T> {

        private final SparseArray<T> detectedItems;

        public Detections(SparseArray<T> detectedItems) {
            this.detectedItems = detectedItems;
        }

        /**
         * Returns the items found.
         */
        public SparseArray<T> getDetectedItems() {
            return detectedItems;
        }
    }
}
