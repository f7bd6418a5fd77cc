/*
 * Orders comments newest first by createdAt. With times 200 and 100, compare returns -1, so 200
 * sorts ahead; equal times return 0.
 */
package com.melrazo.pulse.data;

import java.util.Comparator;

public class ReviewCommentsComparator implements Comparator<ReviewCommentObj> {
    @Override
    public int compare(ReviewCommentObj o1, ReviewCommentObj o2) {
        if (o2.getCreatedAt() < o1.getCreatedAt()) {
            return -1;
        } else if (o2.getCreatedAt() > o1.getCreatedAt()) {
            return 1;
        } else {
            return 0;
        }
    }
}
