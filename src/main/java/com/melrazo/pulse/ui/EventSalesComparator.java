/*
 * Orders EventSales by date: newest first for STATE_SORT_PAST and oldest first for any other
 * state, with equal dates comparing as 0.
 */
package com.melrazo.pulse.ui;

import com.melrazo.pulse.data.EventSales;

import java.util.Comparator;

public class EventSalesComparator implements Comparator<EventSales> {

    public static final int STATE_SORT_PAST = 2;
    public static final int STATE_SORT_UPCOMING = 1;
    private int state;
    public EventSalesComparator(int state) {
        this.state = state;
    }

    public int compare(EventSales e1, EventSales e2) {
        // Example: dates 5 and 9 sort as 9, 5 in past mode and as 5, 9 otherwise.
        if(state == STATE_SORT_PAST) {
            if (e1.date < e2.date)
                return 1;
            else if (e1.date > e2.date)
                return -1;
        } else {
            if (e1.date < e2.date)
                return -1;
            else if (e1.date > e2.date)
                return 1;
        }
        return 0;
    }
}
