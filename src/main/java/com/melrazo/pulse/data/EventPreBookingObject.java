/*
 * Holds one pre-booking record read from a Firebase DataSnapshot and lets it travel between
 * Android components as a Parcelable. The snapshot constructor copies a child key only when it is
 * present, so an absent key leaves the field at its Java default (0, false or null). The one
 * exception is eventDateTimes, which it always creates, empty if needed. The parcel constructor
 * must read fields in exactly the order writeToParcel writes them, so the two have to be changed
 * together. CREATOR is the hook Android uses to rebuild instances from a Parcel.
 */
package com.melrazo.pulse.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.firebase.database.DataSnapshot;

import java.util.ArrayList;

public class EventPreBookingObject implements Parcelable {
    private double amount;
    private long bookedOnTs;
    private String bookedOn;
    private String bookingId;
    private boolean checkedIn;
    private String email;
    private ArrayList<Long> eventDateTimes;
    private boolean hasPaid;
    private String mobile;
    private String name;
    private int numTickets;
    private String organizerData;
    private String ticketType;
    private boolean approved;
    /**
     * Leaves every field at its Java default; unlike the snapshot constructor, eventDateTimes
     * stays null here until setEventDateTimes is called.
     */
    public EventPreBookingObject(){

    }
    public EventPreBookingObject(DataSnapshot eventPreBookingObject){
        if(eventPreBookingObject.hasChild("amount")){
            // Casting through Number accepts either a whole or a decimal stored value, so a stored
            // 250 becomes 250.0. A non-numeric value throws ClassCastException.
            amount = ((Number)eventPreBookingObject.child("amount").getValue()).doubleValue();
        }
        if(eventPreBookingObject.hasChild("bookedOnTs")){
            // Same Number route as amount, narrowed to long.
            bookedOnTs = ((Number) eventPreBookingObject.child("bookedOnTs").getValue()).longValue();
        }
        if(eventPreBookingObject.hasChild("bookedOn")){
            bookedOn = eventPreBookingObject.child("bookedOn").getValue(String.class);
        }
        if(eventPreBookingObject.hasChild("bookingId")){
            bookingId = eventPreBookingObject.child("bookingId").getValue(String.class);
        }
        if(eventPreBookingObject.hasChild("checkedIn")){
            // Unboxing cast: the stored value must be a Boolean, otherwise it throws
            // ClassCastException.
            checkedIn = (boolean) eventPreBookingObject.child("checkedIn").getValue();
        }
        if(eventPreBookingObject.hasChild("email")){
            email = eventPreBookingObject.child("email").getValue(String.class);
        }
        // Created before the presence check so that an object built from a snapshot returns a list
        // from getEventDateTimes, empty when the key is absent.
        eventDateTimes = new ArrayList<>();
        if(eventPreBookingObject.hasChild("eventDateTimes")){
            // Children are read in the order the snapshot yields them, and each child value must
            // be numeric.
            for(DataSnapshot singleEventDateTime : eventPreBookingObject.child("eventDateTimes").getChildren()){
                eventDateTimes.add(((Number) singleEventDateTime.getValue()).longValue());
            }
        }
        if(eventPreBookingObject.hasChild("hasPaid")){
            hasPaid = (boolean) eventPreBookingObject.child("hasPaid").getValue();
        }
        if(eventPreBookingObject.hasChild("mobile")){
            mobile = eventPreBookingObject.child("mobile").getValue(String.class);
        }
        if(eventPreBookingObject.hasChild("name")){
            name = eventPreBookingObject.child("name").getValue(String.class);
        }
        if(eventPreBookingObject.hasChild("numTickets")){
            // intValue narrows the stored number, so a value beyond int range wraps rather than
            // failing.
            numTickets = ((Number)eventPreBookingObject.child("numTickets").getValue()).intValue();
        }
        if(eventPreBookingObject.hasChild("organizerData")){
            organizerData = eventPreBookingObject.child("organizerData").getValue(String.class);
        }
        if(eventPreBookingObject.hasChild("ticketType")){
            ticketType = eventPreBookingObject.child("ticketType").getValue(String.class);
        }
        if(eventPreBookingObject.hasChild("approved")){
            approved = (boolean) eventPreBookingObject.child("approved").getValue();
        }
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public long getBookedOnTs() {
        return bookedOnTs;
    }

    public void setBookedOnTs(long bookedOnTs) {
        this.bookedOnTs = bookedOnTs;
    }

    public String getBookedOn() {
        return bookedOn;
    }

    public void setBookedOn(String bookedOn) {
        this.bookedOn = bookedOn;
    }

    public String getBookingId() {
        return bookingId;
    }

    public void setBookingId(String bookingId) {
        this.bookingId = bookingId;
    }

    public boolean isCheckedIn() {
        return checkedIn;
    }

    public void setCheckedIn(boolean checkedIn) {
        this.checkedIn = checkedIn;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public ArrayList<Long> getEventDateTimes() {
        return eventDateTimes;
    }

    public void setEventDateTimes(ArrayList<Long> eventDateTimes) {
        this.eventDateTimes = eventDateTimes;
    }

    public boolean isHasPaid() {
        return hasPaid;
    }

    public void setHasPaid(boolean hasPaid) {
        this.hasPaid = hasPaid;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getNumTickets() {
        return numTickets;
    }

    public void setNumTickets(int numTickets) {
        this.numTickets = numTickets;
    }

    public String getOrganizerData() {
        return organizerData;
    }

    public void setOrganizerData(String organizerData) {
        this.organizerData = organizerData;
    }

    public String getTicketType() {
        return ticketType;
    }

    public void setTicketType(String ticketType) {
        this.ticketType = ticketType;
    }

    public boolean isApproved() {
        return approved;
    }

    public void setApproved(boolean approved) {
        this.approved = approved;
    }



    /**
     * Must mirror writeToParcel field by field. eventDateTimes is read after ticketType and before
     * approved, which follows the write order rather than the declaration order.
     */
    protected EventPreBookingObject(Parcel in) {
        amount = in.readDouble();
        bookedOnTs = in.readLong();
        bookedOn = in.readString();
        bookingId = in.readString();
        // A single byte carries each boolean: 0 reads as false, any other value as true.
        checkedIn = in.readByte() != 0;
        email = in.readString();
        hasPaid = in.readByte() != 0;
        mobile = in.readString();
        name = in.readString();
        numTickets = in.readInt();
        organizerData = in.readString();
        ticketType = in.readString();
        eventDateTimes = new ArrayList<>();
        // readList appends into the freshly created list; the Long class loader resolves the boxed
        // elements.
        in.readList(eventDateTimes, Long.class.getClassLoader());
        approved = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is the parcel format and has to match the parcel constructor exactly;
        // inserting a field in one place only would shift every later read.
        dest.writeDouble(amount);
        dest.writeLong(bookedOnTs);
        dest.writeString(bookedOn);
        dest.writeString(bookingId);
        dest.writeByte((byte) (checkedIn ? 1 : 0));
        dest.writeString(email);
        dest.writeByte((byte) (hasPaid ? 1 : 0));
        dest.writeString(mobile);
        dest.writeString(name);
        dest.writeInt(numTickets);
        dest.writeString(organizerData);
        dest.writeString(ticketType);
        dest.writeList(eventDateTimes);
        dest.writeByte((byte) (approved ? 1 : 0));
    }

    @Override
    public int describeContents() {
        // 0 because the parcel carries no file descriptors.
        return 0;
    }

    /**
     * Parcelable requires a public static CREATOR; createFromParcel delegates to the parcel
     * constructor.
     */
    public static final Creator<EventPreBookingObject> CREATOR = new Creator<EventPreBookingObject>() {
        @Override
        public EventPreBookingObject createFromParcel(Parcel in) {
            return new EventPreBookingObject(in);
        }

        @Override
        public EventPreBookingObject[] newArray(int size) {
            return new EventPreBookingObject[size];
        }
    };
}
