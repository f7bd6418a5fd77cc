/*
 * Orders sales newest first by booking timestamp: with 2000 against 1000 it returns -1, so 2000
 * sorts earlier.
 */
package com.melrazo.pulse.data;

import java.util.Comparator;

public class EventSalesComparator implements Comparator<SalesObject> {
    @Override
    public int compare(SalesObject o1, SalesObject o2) {
        if (o1.getBookingTimestamp() < o2.getBookingTimestamp()) {
            return 1;
        }
        else if (o1.getBookingTimestamp() > o2.getBookingTimestamp()) {
            return -1;
        }
        return 0;
    }
}
