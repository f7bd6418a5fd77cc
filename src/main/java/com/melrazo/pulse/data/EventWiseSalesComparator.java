/*
 * Sorts by sales, highest first: the arguments to Double.compare are swapped, so 500.0 precedes
 * 120.0.
 */
package com.melrazo.pulse.data;

import java.util.Comparator;

public class EventWiseSalesComparator implements Comparator<EventWiseSalesObject>{
    @Override
    public int compare(EventWiseSalesObject o1, EventWiseSalesObject o2) {
        return Double.compare(o2.getSales(), o1.getSales());
    }
}
