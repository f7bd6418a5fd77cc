/*
 * Orders leads newest first: a larger timestamp sorts earlier, and equal timestamps compare as 0.
 */
package com.melrazo.pulse.data;

import java.util.Comparator;

public class LeadsComparator implements Comparator<EventData.Lead> {

    @Override
    public int compare(EventData.Lead lhs, EventData.Lead rhs) {
        if (lhs.timestamp < rhs.timestamp) {
            return 1;
        }
        else if (lhs.timestamp > rhs.timestamp) {
            return -1;
        }
        return 0;
    }
}
