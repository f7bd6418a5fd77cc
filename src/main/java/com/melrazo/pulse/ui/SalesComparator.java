/*
 * Compares attendee tickets by bookedOnTs alone, and tickets with equal timestamps compare as
 * equal.
 */
package com.melrazo.pulse.ui;

import com.melrazo.pulse.data.EventData;

import java.util.Comparator;

// orders tickets by booking time, newest first
public class SalesComparator implements Comparator<EventData.AttendeeTicket> {

    @Override
    public int compare(EventData.AttendeeTicket at1, EventData.AttendeeTicket at2) {
        // If at1 was booked at 200 and at2 at 100, the result is -1, so at1 sorts first.
        if (at2.bookedOnTs < at1.bookedOnTs) {
            return -1;
        } else if (at2.bookedOnTs > at1.bookedOnTs) {
            return 1;
        }
        return 0;
    }
}
