/*
 * Pairs a date value with the attendee tickets grouped under it; both fields are final, and the
 * list is stored as passed.
 */
package com.melrazo.pulse.data;

import java.util.ArrayList;

public class EventSales {
    public EventSales(long date, ArrayList<EventData.AttendeeTicket> attendeeTickets) {
        this.date = date;
        this.attendeeTickets = attendeeTickets;
    }
    public final long date;
    public final ArrayList<EventData.AttendeeTicket> attendeeTickets;
}
