/*
 * Holds one event's sales totals as values fixed at construction; there are no setters, so a
 * changed total needs a new object.
 */
package com.melrazo.pulse.data;

/**
 * Sales, commission and earnings summed over one event's sales rows.
 */
public class EventWiseSalesObject {
    private String eventId;
    private String name;
    private double sales;
    private double commission;
    private double earnings;

    /**
     * Stores the numbers as given; no sum or check is made here, so whoever builds it supplies the
     * totals.
     */
    public EventWiseSalesObject(String eventId, String name, double sales, double commission, double earnings) {
        this.eventId = eventId;
        this.name = name;
        this.sales = sales;
        this.commission = commission;
        this.earnings = earnings;
    }

    public String getEventId() {
        return eventId;
    }

    public String getName() {
        return name;
    }

    public double getSales() {
        return sales;
    }

    public double getCommission() {
        return commission;
    }

    public double getEarnings() {
        return earnings;
    }
}
