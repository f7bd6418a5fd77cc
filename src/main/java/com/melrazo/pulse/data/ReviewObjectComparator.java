/*
 * Orders reviews newest first by createdAt. For 500 versus 900, compare returns 1, putting 900
 * ahead; ties return 0.
 */
package com.melrazo.pulse.data;

import java.util.Comparator;

public class ReviewObjectComparator implements Comparator<ReviewObject> {
    @Override
    public int compare(ReviewObject o1, ReviewObject o2) {

        if (o2.getCreatedAt() < o1.getCreatedAt()) {
            return -1;
        } else if (o2.getCreatedAt() > o1.getCreatedAt()) {
            return 1;
        } else {
            return 0;
        }
    }
}
