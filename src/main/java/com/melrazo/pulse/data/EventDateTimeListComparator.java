/*
 * Orders EventTiming items by start date-time, earliest first, or latest first when built with
 * SORT_ORDER_DESC.
 */
package com.melrazo.pulse.data;

import java.util.Comparator;

public class EventDateTimeListComparator implements Comparator<EventTiming> {
        public static final int SORT_ORDER_ASC = 1;
        public static final int SORT_ORDER_DESC = 2;
        int sortOrder;

        /**
         * Any value other than SORT_ORDER_DESC sorts ascending, including SORT_ORDER_ASC and 0.
         */
        public EventDateTimeListComparator(int sortOrder) {
            this.sortOrder = sortOrder;
        }

        @Override
        public int compare(EventTiming o, EventTiming t1) {
            if (sortOrder == SORT_ORDER_DESC) {
                if (o.getStartDateTime() < t1.getStartDateTime()) {
                    return 1;
                } else if (o.getStartDateTime() > t1.getStartDateTime()) {
                    return -1;
                } else {
                    return 0;
                }
            } else {
                if (o.getStartDateTime() < t1.getStartDateTime()) {
                    return -1;
                } else if (o.getStartDateTime() > t1.getStartDateTime()) {
                    return 1;
                } else {
                    return 0;
                }
            }
        }
    }
