package com.melrazo.pulse.data;

/**
 * The few details of an upcoming event that the home screen's upcoming-events pager shows.
 */
public class EventConciseObject {
    public String eventName;
    public String eventId;
    public String eventImg;
    public int ticketsSold;

    public EventConciseObject(String eventName, String eventId, String eventImg, int ticketsSold) {
        this.eventName = eventName;
        this.eventId = eventId;
        this.eventImg = eventImg;
        this.ticketsSold = ticketsSold;
    }
}
