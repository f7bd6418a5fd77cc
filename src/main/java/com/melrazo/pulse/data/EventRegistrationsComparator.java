/*
 * Orders attendee tickets newest first: a larger bookedOnTs sorts earlier, so 2000 comes before
 * 1000, and equal timestamps compare as 0.
 */
package com.melrazo.pulse.data;

import java.util.Comparator;

public class EventRegistrationsComparator implements Comparator<EventData.AttendeeTicket> {
    @Override
    public int compare(EventData.AttendeeTicket o1, EventData.AttendeeTicket o2) {
        if (o1.bookedOnTs < o2.bookedOnTs) {
            return 1;
        }
        else if (o1.bookedOnTs > o2.bookedOnTs) {
            return -1;
        }
        return 0;
    }
}
