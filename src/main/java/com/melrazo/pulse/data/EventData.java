/*
 * Defines three record types for event data: an attendee's ticket booking, a lead tied to an
 * event, and a pair of view and favourite counters. Each type can be built from a Firebase
 * Realtime Database DataSnapshot, where any absent child leaves its field at the Java default, or
 * built from explicit values. Each type implements Parcelable so it can be passed between Android
 * components. In every type the reading side must take values from the Parcel in exactly the order
 * writeToParcel wrote them, because a Parcel stores no field names. Lead also defines
 * case-insensitive equality and a matching hash, so it can serve as a key in hash-based
 * collections.
 */
package com.melrazo.pulse.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.firebase.database.DataSnapshot;
import com.melrazo.pulse.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EventData {

    /**
     * One booking of one or more tickets, with contact details, payment and check-in flags, waiver
     * status and a split of the sale amount. Every field is public and is also reachable through
     * getters and setters.
     */
    public static class AttendeeTicket implements Parcelable {
        public String bookingId;
        public String eventId, eventName, name, email, mobile, organizerData, ticketType;
        public double amount;
        public int numTickets;
        public boolean hasPaid, checkedIn;
        /**
         * bookedOnTs and bookedOn are read and written independently, and nothing here derives one
         * from the other.
         */
        public long bookedOnTs;
        public String bookedOn;
        public List<Long> eventDateTimes;
        public Map<String, String> additionalDetails;
        public boolean isWaiverFormSigned;

        /**
         * saleAmount, ehCommission and amountForOrganizer are kept exactly as stored, and no code
         * here checks that they add up.
         */
        public double saleAmount;
        public double ehCommission;
        public double amountForOrganizer;
        public String registrationStatus;
        public String src;
        public List<String> ticketTypesArray;

        /**
         * Leaves every field at its default, so the three collections stay null here, unlike after
         * the snapshot or Parcel constructors.
         */
        public AttendeeTicket() {
        }

        /**
         * Each value is read only when its child exists, so a missing key leaves null, 0 or false.
         * Numeric children go through Number because the database returns a Long for whole numbers
         * and a Double for decimals. For example, an amount stored as 250 arrives as a Long and
         * doubleValue() gives 250.0. A child that holds text where a number or boolean is expected
         * makes the cast throw ClassCastException.
         */
        public AttendeeTicket(DataSnapshot dataSnapshot) {
            if (dataSnapshot.hasChild("bookingId")) {
                bookingId = dataSnapshot.child("bookingId").getValue(String.class);
            }
            if (dataSnapshot.hasChild("name")) {
                name = dataSnapshot.child("name").getValue(String.class);
            }
            if (dataSnapshot.hasChild("email")) {
                email = dataSnapshot.child("email").getValue(String.class);
            }
            if (dataSnapshot.hasChild("mobile")) {
                mobile = dataSnapshot.child("mobile").getValue(String.class);
            }
            if (dataSnapshot.hasChild("organizerData")) {
                organizerData = dataSnapshot.child("organizerData").getValue(String.class);
            }
            if (dataSnapshot.hasChild("ticketType")) {
                ticketType = dataSnapshot.child("ticketType").getValue(String.class);
            }
            if (dataSnapshot.hasChild("numTickets")) {
                // intValue drops any fraction, so a stored 2.7 becomes 2. A value beyond the int
                // range wraps around.
                numTickets = ((Number) dataSnapshot.child("numTickets").getValue()).intValue();
            }
            if (dataSnapshot.hasChild("amount")) {
                amount = ((Number) dataSnapshot.child("amount").getValue()).doubleValue();
            }
            if (dataSnapshot.hasChild("hasPaid")) {
                hasPaid = (Boolean) dataSnapshot.child("hasPaid").getValue();
            }
            if (dataSnapshot.hasChild("bookedOn")) {
                bookedOn = dataSnapshot.child("bookedOn").getValue(String.class);
            }
            if (dataSnapshot.hasChild("bookedOnTs")) {
                bookedOnTs = ((Number) dataSnapshot.child("bookedOnTs").getValue()).longValue();
            }
            if (dataSnapshot.hasChild("checkedIn")) {
                checkedIn = (Boolean) dataSnapshot.child("checkedIn").getValue();
            }
            // The list is always created, even when the child is missing, so callers get an empty
            // list rather than null.
            eventDateTimes = new ArrayList<>();
            if (dataSnapshot.hasChild("eventDateTimes")) {
                // getChildren iterates in key order, so array entries stored under the keys 0, 1
                // and 2 keep that order.
                for (DataSnapshot eventDateTimeSnapshot : dataSnapshot.child("eventDateTimes").getChildren()) {
                    eventDateTimes.add(eventDateTimeSnapshot.getValue(Long.class));
                }
            }
            // Map keys are the child keys, which are unique within a node, so no entry is
            // overwritten while filling the map.
            additionalDetails = new HashMap<>();
            if (dataSnapshot.hasChild("additionalDetails")) {
                for (DataSnapshot ds : dataSnapshot.child("additionalDetails").getChildren()) {
                    additionalDetails.put(ds.getKey(), ds.getValue(String.class));
                }
            }

            if (dataSnapshot.hasChild("eventName")) {
                eventName = dataSnapshot.child("eventName").getValue(String.class);
            }
            if (dataSnapshot.hasChild("eventId")) {
                eventId = dataSnapshot.child("eventId").getValue(String.class);
            }
            if (dataSnapshot.hasChild("isWaiverFormSigned")) {
                isWaiverFormSigned = (Boolean) dataSnapshot.child("isWaiverFormSigned").getValue();
            }

            if (dataSnapshot.hasChild("saleAmount")) {
                saleAmount = ((Number) dataSnapshot.child("saleAmount").getValue()).doubleValue();
            }
            if (dataSnapshot.hasChild("amountForOrganizer")) {
                amountForOrganizer = ((Number) dataSnapshot.child("amountForOrganizer").getValue()).doubleValue();
            }
            if (dataSnapshot.hasChild("ehCommission")) {
                ehCommission = ((Number) dataSnapshot.child("ehCommission").getValue()).doubleValue();
            }
            if (dataSnapshot.hasChild("registrationStatus")) {
                registrationStatus = dataSnapshot.child("registrationStatus").getValue(String.class);
            }
            if (dataSnapshot.hasChild("src")) {
                src = dataSnapshot.child("src").getValue(String.class);
            }

            // Follows the same always-create pattern as eventDateTimes, so this list is empty, not
            // null, when the child is absent.
            ticketTypesArray = new ArrayList<>();
            if (dataSnapshot.hasChild("ticketTypesArray")) {
                for (DataSnapshot eventDateTimeSnapshot : dataSnapshot.child("ticketTypesArray").getChildren()) {
                    ticketTypesArray.add(eventDateTimeSnapshot.getValue(String.class));
                }
            }
        }

        public String getBookingId() {
            return bookingId;
        }

        public void setBookingId(String bookingId) {
            this.bookingId = bookingId;
        }

        public String getName() {
            return name;
        }

        public String getEmail() {
            return email;
        }

        public String getMobile() {
            return mobile;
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

        public int getNumTickets() {
            return numTickets;
        }

        public void setNumTickets(int numTickets) {
            this.numTickets = numTickets;
        }

        public double getAmount() {
            return amount;
        }

        public void setAmount(double amount) {
            this.amount = amount;
        }

        public boolean isHasPaid() {
            return hasPaid;
        }

        public void setHasPaid(boolean hasPaid) {
            this.hasPaid = hasPaid;
        }

        public String getBookedOn() {
            return bookedOn;
        }

        public void setBookedOn(String bookedOn) {
            this.bookedOn = bookedOn;
        }

        public long getBookedOnTs() {
            return bookedOnTs;
        }

        public void setBookedOnTs(long bookedOnTs) {
            this.bookedOnTs = bookedOnTs;
        }

        public boolean isCheckedIn() {
            return checkedIn;
        }

        public void setCheckedIn(boolean checkedIn) {
            this.checkedIn = checkedIn;
        }

        public List<Long> getEventDateTimes() {
            return eventDateTimes;
        }

        public void setEventDateTimes(List<Long> eventDateTimes) {
            this.eventDateTimes = eventDateTimes;
        }

        public Map<String, String> getAdditionalDetails() {
            return additionalDetails;
        }

        public void setAdditionalDetails(Map<String, String> additionalDetails) {
            this.additionalDetails = additionalDetails;
        }

        public String getEventName() {
            return eventName;
        }

        public String getEventId() {
            return eventId;
        }

        public boolean isWaiverFormSigned() {
            return isWaiverFormSigned;
        }

        public void setWaiverFormSigned(boolean waiverFormSigned) {
            isWaiverFormSigned = waiverFormSigned;
        }

        public double getSaleAmount() {
            return saleAmount;
        }

        public void setSaleAmount(double saleAmount) {
            this.saleAmount = saleAmount;
        }

        public double getAmountForOrganizer() {
            return amountForOrganizer;
        }

        public void setAmountForOrganizer(double amountForOrganizer) {
            this.amountForOrganizer = amountForOrganizer;
        }

        public double getEhCommission() {
            return ehCommission;
        }

        public void setEhCommission(double ehCommission) {
            this.ehCommission = ehCommission;
        }

        public String getRegistrationStatus() {
            return registrationStatus;
        }

        public void setRegistrationStatus(String registrationStatus) {
            this.registrationStatus = registrationStatus;
        }

        public String getSrc() {
            return src;
        }

        public void setSrc(String src) {
            this.src = src;
        }

        public List<String> getTicketTypesArray() {
            return ticketTypesArray;
        }

        public void setTicketTypesArray(List<String> ticketTypesArray) {
            this.ticketTypesArray = ticketTypesArray;
        }

        public void setEventName(String eventName) {
            this.eventName = eventName;
        }

        public void setEventId(String eventId) {
            this.eventId = eventId;
        }

        /**
         * Stores the given list and map references as they are, so later changes made by the
         * caller show through in this ticket. eventId, eventName, the waiver flag, the three money
         * fields, registrationStatus, src and ticketTypesArray stay at their defaults and must be
         * set through their setters when needed.
         */
        public AttendeeTicket(String bookingId, String name, String email, String mobile, String organizerData, String ticketType, int numTickets, double amount, boolean hasPaid, String bookedOn, long bookedOnTs, boolean checkedIn, ArrayList<Long> eventDateTimes, Map<String, String> additionalDetails) {
            this.bookingId = bookingId;
            this.name = name;
            this.email = email;
            this.mobile = mobile;
            this.organizerData = organizerData;
            this.ticketType = ticketType;
            this.numTickets = numTickets;
            this.amount = amount;
            this.hasPaid = hasPaid;
            this.bookedOn = bookedOn;
            this.bookedOnTs = bookedOnTs;
            this.checkedIn = checkedIn;
            this.eventDateTimes = eventDateTimes;
            this.additionalDetails = additionalDetails;
        }

        // Read order must mirror writeToParcel, including the repeated eventName/eventId
        public AttendeeTicket(Parcel in) {
            bookingId = in.readString();
            name = in.readString();
            email = in.readString();
            mobile = in.readString();
            organizerData = in.readString();
            ticketType = in.readString();
            numTickets = in.readInt();
            amount = in.readDouble();
            // Each flag travels as a one-element array: createBooleanArray rebuilds that array and
            // [0] takes the single flag.
            hasPaid = in.createBooleanArray()[0];
            bookedOn = in.readString();
            bookedOnTs = in.readLong();
            eventId = in.readString();
            eventName = in.readString();
            checkedIn = in.createBooleanArray()[0];
            eventDateTimes = new ArrayList<>();
            // readList fills the list it is given, so the list must be created first. The class
            // loader is used to restore the boxed Long values.
            in.readList(eventDateTimes, Long.class.getClassLoader());
            additionalDetails = new HashMap<>();
            in.readMap(additionalDetails, String.class.getClassLoader());
            // These second reads replace the eventName and eventId read above. The writer stores
            // the same fields in both places, so the final values match the first reads.
            eventName = in.readString();
            eventId = in.readString();
            // The waiver flag sits between the second eventName/eventId pair and the money fields,
            // matching its position in writeToParcel.
            isWaiverFormSigned = in.createBooleanArray()[0];

            // All three money values are doubles. Swapping two of these reads would silently
            // exchange their values instead of failing.
            saleAmount = in.readDouble();
            ehCommission = in.readDouble();
            amountForOrganizer = in.readDouble();
            registrationStatus = in.readString();
            src = in.readString();
            ticketTypesArray = new ArrayList<>();
            in.readList(ticketTypesArray, String.class.getClassLoader());
        }

        /**
         * Android finds this static field by name when it rebuilds tickets from a Parcel.
         * createFromParcel hands the work to the Parcel constructor.
         */
        public static final Creator<AttendeeTicket> CREATOR = new Creator<AttendeeTicket>() {
            @Override
            public AttendeeTicket createFromParcel(Parcel in) {
                return new AttendeeTicket(in);
            }

            @Override
            public AttendeeTicket[] newArray(int size) {
                return new AttendeeTicket[size];
            }
        };

        @Override
        public int describeContents() {
            // No file descriptors are written, so no content flags are reported.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(bookingId);
            dest.writeString(name);
            dest.writeString(email);
            dest.writeString(mobile);
            dest.writeString(organizerData);
            dest.writeString(ticketType);
            dest.writeInt(numTickets);
            dest.writeDouble(amount);
            dest.writeBooleanArray(new boolean[]{hasPaid});
            dest.writeString(bookedOn);
            dest.writeLong(bookedOnTs);
            dest.writeString(eventId);
            dest.writeString(eventName);
            dest.writeBooleanArray(new boolean[]{checkedIn});
            // writeList and writeMap tag each element with its type. readList and readMap rely on
            // those tags to restore Long and String values.
            dest.writeList(eventDateTimes);
            dest.writeMap(additionalDetails);
            dest.writeString(eventName);
            dest.writeString(eventId);
            dest.writeBooleanArray(new boolean[]{isWaiverFormSigned});

            // The money fields follow the waiver flag in the order sale amount, commission,
            // organizer share. Plain doubles carry no tag, so a misordering would go undetected.
            dest.writeDouble(saleAmount);
            dest.writeDouble(ehCommission);
            dest.writeDouble(amountForOrganizer);
            dest.writeString(registrationStatus);
            dest.writeString(src);
            dest.writeList(ticketTypesArray);
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }
    }

    /**
     * A contact record linked to an event: name, mobile number, email, an action string, a
     * comment, a timestamp and a follow-up flag.
     */
    public static class Lead implements Parcelable {
        public String name, mobileNo, action, email, comment;
        public long timestamp;
        public boolean isFollowUpDone;
        public String eventName;

        public String eventId;

        public Lead() {

        }

        /**
         * Follows the same pattern as AttendeeTicket: an absent child leaves its field null, 0 or
         * false. timestamp goes through Number, so a stored Long or Double both work.
         */
        public Lead(DataSnapshot snapshot) {
            if (snapshot.hasChild("name")) {
                name = snapshot.child("name").getValue(String.class);
            }
            if (snapshot.hasChild("mobileNo")) {
                mobileNo = snapshot.child("mobileNo").getValue(String.class);
            }
            if (snapshot.hasChild("action")) {
                action = snapshot.child("action").getValue(String.class);
            }
            if (snapshot.hasChild("email")) {
                email = snapshot.child("email").getValue(String.class);
            }
            if (snapshot.hasChild("timestamp")) {
                timestamp = ((Number) snapshot.child("timestamp").getValue()).longValue();
            }
            if (snapshot.hasChild("isFollowUpDone")) {
                isFollowUpDone = (Boolean) snapshot.child("isFollowUpDone").getValue();
            }
            if (snapshot.hasChild("comment")) {
                comment = snapshot.child("comment").getValue(String.class);
            }

            if (snapshot.hasChild("eventName")) {
                eventName = snapshot.child("eventName").getValue(String.class);
            }
            if (snapshot.hasChild("eventId")) {
                eventId = snapshot.child("eventId").getValue(String.class);
            }
        }

        /**
         * CREATOR passes Parcel reads into this constructor by position. Reordering these
         * parameters would change which field each read fills.
         */
        public Lead(String name, String mobileNo, String action, String email, long timestamp, boolean isFollowUpDone, String comment, String eventName, String eventId) {
            this.name = name;
            this.mobileNo = mobileNo;
            this.action = action;
            this.email = email;
            this.timestamp = timestamp;
            this.isFollowUpDone = isFollowUpDone;
            this.comment = comment;
            this.eventName = eventName;
            this.eventId = eventId;
        }

        /**
         * Two leads are equal when name, mobile number, email and event id all match, ignoring
         * case. Action, comment, timestamp, follow-up flag and eventName play no part. If any of
         * these four fields is null on this lead, the result is false. For example, event ids
         * "EvT1" and "evt1" compare equal when the other three fields match.
         */
        @Override
        public boolean equals(Object o) {
            if (!(o instanceof Lead)) {
                return false;
            }
            Lead l = (Lead) o;
            return name != null && name.equalsIgnoreCase(l.name)
                    && mobileNo != null && mobileNo.equalsIgnoreCase(l.mobileNo)
                    && email != null && email.equalsIgnoreCase(l.email)
                    && eventId != null && eventId.equalsIgnoreCase(l.eventId);
        }

        /**
         * The hash comes from name, eventId, email and mobileNo, case-folded and joined as text. A
         * null name adds the text "null"; the other null fields add nothing.
         */
        @Override
        public int hashCode() {
            return new StringBuilder().append(Utils.foldCase(name)).append(eventId!=null?Utils.foldCase(eventId):"").append(email!=null?Utils.foldCase(email):"").append(mobileNo!=null?Utils.foldCase(mobileNo):"").toString().hashCode();
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getMobileNo() {
            return mobileNo;
        }

        public void setMobileNo(String mobileNo) {
            this.mobileNo = mobileNo;
        }

        public String getAction() {
            return action;
        }

        public void setAction(String action) {
            this.action = action;
        }

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public long getTimestamp() {
            return timestamp;
        }

        public void setTimestamp(long timestamp) {
            this.timestamp = timestamp;
        }

        public boolean isFollowUpDone() {
            return isFollowUpDone;
        }

        public void setFollowUpDone(boolean followUpDone) {
            isFollowUpDone = followUpDone;
        }

        public String getComment() {
            return comment;
        }

        public void setEventName(String eventName) {
            this.eventName = eventName;
        }

        public String getEventName() {
            return eventName;
        }

        public void setComment(String comment) {
            this.comment = comment;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * The field order here must match the parameter order of the nine-argument constructor
         * that CREATOR calls.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(name);
            dest.writeString(mobileNo);
            dest.writeString(action);
            dest.writeString(email);
            dest.writeLong(timestamp);
            dest.writeBooleanArray(new boolean[]{isFollowUpDone});
            dest.writeString(comment);
            dest.writeString(eventName);
            dest.writeString(eventId);
        }

        public static final Creator<Lead> CREATOR = new Creator<Lead>() {
            @Override
            public Lead createFromParcel(Parcel in) {
                // Java evaluates arguments from left to right. The reads therefore run as name,
                // mobileNo, action, email, timestamp, follow-up flag, comment, eventName, eventId,
                // which is the order writeToParcel used.
                return new Lead(in.readString(), in.readString(), in.readString(), in.readString(), in.readLong(), in.createBooleanArray()[0], in.readString(), in.readString(), in.readString());
            }

            @Override
            public Lead[] newArray(int size) {
                return new Lead[size];
            }
        };
    }

    /**
     * Two counters, views and favourite additions, filled from a snapshot, from explicit values or
     * from a Parcel.
     */
    public static class Stats implements Parcelable {
        public int numViews, numAddFavourites;

        public Stats() {

        }

        /**
         * A counter whose child is missing stays 0. intValue truncates any fraction, and a value
         * above Integer.MAX_VALUE wraps around.
         */
        public Stats(DataSnapshot dataSnapshot) {
            if (dataSnapshot.hasChild("numViews")) {
                numViews = ((Number) dataSnapshot.child("numViews").getValue()).intValue();
            }
            if (dataSnapshot.hasChild("numAddFavourites")) {
                numAddFavourites = ((Number) dataSnapshot.child("numAddFavourites").getValue()).intValue();
            }
        }

        public int getNumViews() {
            return numViews;
        }

        public void setNumViews(int numViews) {
            this.numViews = numViews;
        }

        public int getNumAddFavourites() {
            return numAddFavourites;
        }

        public void setNumAddFavourites(int numAddFavourites) {
            this.numAddFavourites = numAddFavourites;
        }

        public Stats(int numViews, int numAddFavourites) {
            this.numViews = numViews;
            this.numAddFavourites = numAddFavourites;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // numViews is written first. CREATOR relies on this order when it passes the two reads
            // to the constructor.
            dest.writeInt(numViews);
            dest.writeInt(numAddFavourites);
        }

        public static final Creator<Stats> CREATOR = new Creator<Stats>() {
            @Override
            public Stats createFromParcel(Parcel in) {
                // The left-to-right argument order reads numViews first, then numAddFavourites.
                return new Stats(in.readInt(), in.readInt());
            }

            @Override
            public Stats[] newArray(int size) {
                return new Stats[size];
            }
        };
    }
}
