/*
 * Holds one coupon's rules and builds it from three sources: a Firebase DataSnapshot, an org.json
 * object, or an Android Parcel. The rules cover the validity window, ticket and amount minimums,
 * remaining uses and several kinds of discount. The three constructors fill different subsets of
 * fields. The snapshot path skips forOrganizer, isApplyOnly and discountString, while the JSON
 * path skips eventId, applicableOn and eventIds. parseCouponCodes turns a JSON array into a list
 * through the JSON constructor, and writeToParcel and the Parcel constructor must handle the same
 * fields in the same order, joined by CREATOR.
 */
package com.melrazo.pulse.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.firebase.database.DataSnapshot;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CouponCodeObj implements Parcelable {
    private String code;
    private String forOrganizer;
    private long validFromTimestamp;
    private long validTillTimestamp;
    private long validNumHoursInAdvance;
    private int numMinTickets;
    private double minAmountValue;
    private boolean isApplyOnly;
    private int numRemaining;
    private double discountPercentage;
    private double discountFlat;
    private double discountFlatPerTicket;
    private double discountFlatPerTransaction;
    private boolean autoApply;
    private String message;
    private String createdBy;
    private String comments;
    private long createdOn;
    private String discountString;
    private String eventId;
    /**
     * Nested discount entries. The snapshot, JSON and Parcel constructors each start this as an
     * empty list, so it is null only after the no-argument constructor or a null passed to the
     * setter.
     */
    private List<CouponAdditiveDiscounts> additiveDiscounts;

    private int discountNumFreeTickets;
    /**
     * Only the snapshot and Parcel constructors create this list; after the JSON or no-argument
     * constructor it stays null.
     */
    private List<String> applicableOn;

    /**
     * Like applicableOn, this is created only by the snapshot and Parcel constructors, so
     * JSON-built coupons carry null here.
     */
    private List<String> eventIds;

    /**
     * Leaves every field at its Java default (numbers 0, booleans false, strings and lists null),
     * for callers that fill the coupon through the setters.
     */
    public CouponCodeObj(){

    }
    /**
     * Copies each child only when it is present, so an absent key keeps its default of 0, false or
     * null. Numeric children are read as Number and then converted, because Firebase returns whole
     * numbers as Long and fractional ones as Double. A discountPercentage stored as 50 arrives as
     * Long 50 and becomes 50.0, while a numRemaining stored as 2.7 becomes 2 by truncation.
     */
    public CouponCodeObj(DataSnapshot dataSnapshot) {
        if(dataSnapshot.hasChild("code")){
            code = dataSnapshot.child("code").getValue(String.class);
        }
        if(dataSnapshot.hasChild("validFromTimestamp")){
            validFromTimestamp = ((Number) dataSnapshot.child("validFromTimestamp").getValue()).longValue();
        }
        if(dataSnapshot.hasChild("validTillTimestamp")){
            validTillTimestamp = ((Number) dataSnapshot.child("validTillTimestamp").getValue()).longValue();
        }
        if(dataSnapshot.hasChild("validNumHoursInAdvance")){
            validNumHoursInAdvance = ((Number) dataSnapshot.child("validNumHoursInAdvance").getValue()).longValue();
        }
        if(dataSnapshot.hasChild("minAmountValue")){
            minAmountValue = ((Number) dataSnapshot.child("minAmountValue").getValue()).doubleValue();
        }
        if(dataSnapshot.hasChild("numMinTickets")){
            numMinTickets = ((Number) dataSnapshot.child("numMinTickets").getValue()).intValue();
        }
        if(dataSnapshot.hasChild("numRemaining")){
            numRemaining = ((Number) dataSnapshot.child("numRemaining").getValue()).intValue();
        }
        if(dataSnapshot.hasChild("discountPercentage")){
            discountPercentage = ((Number) dataSnapshot.child("discountPercentage").getValue()).doubleValue();
        }
        if(dataSnapshot.hasChild("discountFlat")){
            discountFlat = ((Number) dataSnapshot.child("discountFlat").getValue()).doubleValue();
        }
        if(dataSnapshot.hasChild("discountFlatPerTicket")){
            discountFlatPerTicket = ((Number) dataSnapshot.child("discountFlatPerTicket").getValue()).doubleValue();
        }
        if(dataSnapshot.hasChild("discountFlatPerTransaction")){
            discountFlatPerTransaction = ((Number) dataSnapshot.child("discountFlatPerTransaction").getValue()).doubleValue();
        }
        if(dataSnapshot.hasChild("discountNumFreeTickets")){
            discountNumFreeTickets = ((Number) dataSnapshot.child("discountNumFreeTickets").getValue()).intValue();
        }
        if(dataSnapshot.hasChild("autoApply")){
            // The boxed Boolean is unboxed into the primitive field; because of the hasChild
            // check, an absent key leaves autoApply false.
            autoApply = dataSnapshot.child("autoApply").getValue(Boolean.class);
        }
        if(dataSnapshot.hasChild("message")){
            message = dataSnapshot.child("message").getValue(String.class);
        }
        if(dataSnapshot.hasChild("createdBy")){
            createdBy = dataSnapshot.child("createdBy").getValue(String.class);
        }
        if(dataSnapshot.hasChild("comments")){
            comments = dataSnapshot.child("comments").getValue(String.class);
        }
        if(dataSnapshot.hasChild("createdOn")){
            createdOn = ((Number) dataSnapshot.child("createdOn").getValue()).longValue();
        }
        if(dataSnapshot.hasChild("eventId")){
            eventId = dataSnapshot.child("eventId").getValue(String.class);
        }
        // The list is created before the hasChild check so that a coupon without this key gets an
        // empty list rather than null.
        additiveDiscounts = new ArrayList<CouponAdditiveDiscounts>();
        if(dataSnapshot.hasChild("additiveDiscounts")){
            // Children are visited in the snapshot's order, and each whole child snapshot is
            // handed to the CouponAdditiveDiscounts snapshot constructor.
            for(DataSnapshot snapshot : dataSnapshot.child("additiveDiscounts").getChildren()){
                final CouponAdditiveDiscounts additiveDiscount = new CouponAdditiveDiscounts(snapshot);
                additiveDiscounts.add(additiveDiscount);
            }
        }
        applicableOn = new ArrayList<String>();
        if(dataSnapshot.hasChild("applicableOn")){
            // Each child's value is read as a String. A stored array such as ["a","b"] appears as
            // children keyed 0 and 1 and yields the list [a, b].
            for(DataSnapshot snapshot : dataSnapshot.child("applicableOn").getChildren()){
                applicableOn.add(snapshot.getValue(String.class));
            }
        }
        eventIds = new ArrayList<String>();
        if(dataSnapshot.hasChild("eventIds")){
            for(DataSnapshot snapshot : dataSnapshot.child("eventIds").getChildren()){
                eventIds.add(snapshot.getValue(String.class));
            }
        }
    }

    /**
     * Uses the org.json opt getters, which do not throw on an absent key. Absent ints and longs
     * become 0, absent optDouble fields such as minAmountValue and the discounts become NaN,
     * absent booleans become false, and absent strings become empty. Unlike the snapshot path, it
     * fills forOrganizer, isApplyOnly and discountString but leaves eventId, applicableOn and
     * eventIds untouched.
     */
    public CouponCodeObj(JSONObject couponCodeJsonObj) {
        code = couponCodeJsonObj.optString("code");
        forOrganizer = couponCodeJsonObj.optString("forOrganizer");
        validFromTimestamp = couponCodeJsonObj.optLong("validFromTimestamp");
        validTillTimestamp = couponCodeJsonObj.optLong("validTillTimestamp");
        validNumHoursInAdvance = couponCodeJsonObj.optLong("validNumHoursInAdvance");
        numMinTickets = couponCodeJsonObj.optInt("numMinTickets");
        minAmountValue = couponCodeJsonObj.optDouble("minAmountValue");
        isApplyOnly = couponCodeJsonObj.optBoolean("isApplyOnly");
        numRemaining = couponCodeJsonObj.optInt("numRemaining");
        discountPercentage = couponCodeJsonObj.optDouble("discountPercentage");
        discountFlat = couponCodeJsonObj.optDouble("discountFlat");
        discountFlatPerTicket = couponCodeJsonObj.optDouble("discountFlatPerTicket");
        discountFlatPerTransaction = couponCodeJsonObj.optDouble("discountFlatPerTransaction");
        discountNumFreeTickets = couponCodeJsonObj.optInt("discountNumFreeTickets");
        autoApply = couponCodeJsonObj.optBoolean("autoApply");
        message = couponCodeJsonObj.optString("message");
        createdBy = couponCodeJsonObj.optString("createdBy");
        comments = couponCodeJsonObj.optString("comments");
        createdOn = couponCodeJsonObj.optLong("createdOn");
        discountString = couponCodeJsonObj.optString("discountString");
        additiveDiscounts = new ArrayList<CouponAdditiveDiscounts>();

        // The array is read only when the key exists. Each element is taken with optJSONObject,
        // which yields null for an element that is not an object, and is passed to the
        // CouponAdditiveDiscounts JSON constructor in array order.
        if(couponCodeJsonObj.has("additiveDiscounts")){
            JSONArray addDisArr = couponCodeJsonObj.optJSONArray("additiveDiscounts");

            for(int i = 0; i < addDisArr.length(); i++){
                CouponAdditiveDiscounts newAdditiveDiscount = new CouponAdditiveDiscounts(addDisArr.optJSONObject(i));
                additiveDiscounts.add(newAdditiveDiscount);
            }
        }
    }

    /**
     * Builds one coupon per array element and keeps array order. An element that getJSONObject
     * cannot return as an object throws JSONException and is dropped silently, so [obj, 5, obj]
     * gives a list of two. An empty array gives an empty list; the result is never null.
     */
    public static List<CouponCodeObj> parseCouponCodes(JSONArray couponCodeJsonArr){
        List<CouponCodeObj> res = new ArrayList<CouponCodeObj>();
        for (int i = 0; i < couponCodeJsonArr.length(); i ++){
            try{
                JSONObject couponCodeJsonObj = couponCodeJsonArr.getJSONObject(i);

                CouponCodeObj ccAppObj = new CouponCodeObj(couponCodeJsonObj);
                res.add(ccAppObj);
            }catch (JSONException je){

            }
        }
        return res;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Reordering a field, or adding
     * one on only one side, shifts every later read onto the wrong bytes. Booleans come back from
     * single bytes, where any nonzero value means true.
     */
    protected CouponCodeObj(Parcel in) {
        code = in.readString();
        forOrganizer = in.readString();
        validFromTimestamp = in.readLong();
        validTillTimestamp = in.readLong();
        validNumHoursInAdvance = in.readLong();
        numMinTickets = in.readInt();
        minAmountValue = in.readDouble();
        isApplyOnly = in.readByte() != 0;
        numRemaining = in.readInt();
        discountPercentage = in.readDouble();
        discountFlat = in.readDouble();
        discountFlatPerTicket = in.readDouble();
        discountFlatPerTransaction = in.readDouble();
        discountNumFreeTickets = in.readInt();
        autoApply = in.readByte() != 0;
        message = in.readString();
        createdBy = in.readString();
        comments = in.readString();
        createdOn = in.readLong();
        discountString = in.readString();
        eventId = in.readString();

        // Each list is allocated before reading because readTypedList and readStringList fill a
        // list supplied by the caller rather than returning one.
        additiveDiscounts = new ArrayList<CouponAdditiveDiscounts>();
        in.readTypedList(additiveDiscounts, CouponAdditiveDiscounts.CREATOR);

        applicableOn = new ArrayList<String>();
        in.readStringList(applicableOn);
        eventIds = new ArrayList<String>();
        in.readStringList(eventIds);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(code);
        dest.writeString(forOrganizer);
        dest.writeLong(validFromTimestamp);
        dest.writeLong(validTillTimestamp);
        dest.writeLong(validNumHoursInAdvance);
        dest.writeInt(numMinTickets);
        dest.writeDouble(minAmountValue);
        dest.writeByte((byte) (isApplyOnly ? 1 : 0));
        dest.writeInt(numRemaining);
        dest.writeDouble(discountPercentage);
        dest.writeDouble(discountFlat);
        dest.writeDouble(discountFlatPerTicket);
        dest.writeDouble(discountFlatPerTransaction);
        dest.writeInt(discountNumFreeTickets);
        dest.writeByte((byte) (autoApply ? 1 : 0));
        dest.writeString(message);
        dest.writeString(createdBy);
        dest.writeString(comments);
        dest.writeLong(createdOn);
        dest.writeString(discountString);
        dest.writeString(eventId);

        // Each element is written through its own Parcelable writing, which
        // CouponAdditiveDiscounts.CREATOR reverses when the Parcel constructor reads it back.
        dest.writeTypedList(additiveDiscounts);

        dest.writeStringList(applicableOn);
        dest.writeStringList(eventIds);
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getForOrganizer() {
        return forOrganizer;
    }

    public void setForOrganizer(String forOrganizer) {
        this.forOrganizer = forOrganizer;
    }

    public long getValidFromTimestamp() {
        return validFromTimestamp;
    }

    public void setValidFromTimestamp(long validFromTimestamp) {
        this.validFromTimestamp = validFromTimestamp;
    }

    public long getValidTillTimestamp() {
        return validTillTimestamp;
    }

    public void setValidTillTimestamp(long validTillTimestamp) {
        this.validTillTimestamp = validTillTimestamp;
    }

    public long getValidNumHoursInAdvance() {
        return validNumHoursInAdvance;
    }

    public void setValidNumHoursInAdvance(long validNumHoursInAdvance) {
        this.validNumHoursInAdvance = validNumHoursInAdvance;
    }

    public int getNumMinTickets() {
        return numMinTickets;
    }

    public void setNumMinTickets(int numMinTickets) {
        this.numMinTickets = numMinTickets;
    }

    public double getMinAmountValue() {
        return minAmountValue;
    }

    public void setMinAmountValue(double minAmountValue) {
        this.minAmountValue = minAmountValue;
    }

    /**
     * This is set only by the JSON and Parcel constructors or by setApplyOnly, so a snapshot-built
     * coupon reports false.
     */
    public boolean isApplyOnly() {
        return isApplyOnly;
    }

    public void setApplyOnly(boolean applyOnly) {
        isApplyOnly = applyOnly;
    }

    public int getNumRemaining() {
        return numRemaining;
    }

    public void setNumRemaining(int numRemaining) {
        this.numRemaining = numRemaining;
    }

    public double getDiscountPercentage() {
        return discountPercentage;
    }

    public void setDiscountPercentage(double discountPercentage) {
        this.discountPercentage = discountPercentage;
    }

    public double getDiscountFlat() {
        return discountFlat;
    }

    public void setDiscountFlat(double discountFlat) {
        this.discountFlat = discountFlat;
    }

    public double getDiscountFlatPerTicket() {
        return discountFlatPerTicket;
    }

    public void setDiscountFlatPerTicket(double discountFlatPerTicket) {
        this.discountFlatPerTicket = discountFlatPerTicket;
    }

    public double getDiscountFlatPerTransaction() {
        return discountFlatPerTransaction;
    }

    public void setDiscountFlatPerTransaction(double discountFlatPerTransaction) {
        this.discountFlatPerTransaction = discountFlatPerTransaction;
    }

    public boolean isAutoApply() {
        return autoApply;
    }

    public void setAutoApply(boolean autoApply) {
        this.autoApply = autoApply;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public long getCreatedOn() {
        return createdOn;
    }

    public void setCreatedOn(long createdOn) {
        this.createdOn = createdOn;
    }

    /**
     * This is filled only from JSON, a Parcel or the setter, so it is null after the snapshot
     * constructor.
     */
    public String getDiscountString() {
        return discountString;
    }

    public void setDiscountString(String discountString) {
        this.discountString = discountString;
    }

    public int getDiscountNumFreeTickets() {
        return discountNumFreeTickets;
    }

    public void setDiscountNumFreeTickets(int discountNumFreeTickets) {
        this.discountNumFreeTickets = discountNumFreeTickets;
    }

    /**
     * Returns the stored list itself, so a caller's changes alter this coupon; it is null after
     * the JSON constructor.
     */
    public List<String> getApplicableOn() {
        return applicableOn;
    }

    /**
     * Stores the given list reference as is, so later changes to that list show through this
     * coupon.
     */
    public void setApplicableOn(List<String> applicableOn) {
        this.applicableOn = applicableOn;
    }

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    /**
     * Returns the live internal list; adding to it changes what writeToParcel will write.
     */
    public List<CouponAdditiveDiscounts> getAdditiveDiscounts() {
        return additiveDiscounts;
    }

    public void setAdditiveDiscounts(List<CouponAdditiveDiscounts> additiveDiscounts) {
        this.additiveDiscounts = additiveDiscounts;
    }

    /**
     * Returns the stored list itself; it is null for coupons built from JSON or with the
     * no-argument constructor.
     */
    public List<String> getEventIds() {
        return eventIds;
    }

    public void setEventIds(List<String> eventIds) {
        this.eventIds = eventIds;
    }

    /**
     * Returns 0 because only plain values and lists are written, with no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Required by the Parcelable contract: createFromParcel routes to the protected Parcel
     * constructor, and newArray returns an array of nulls of the requested size.
     */
    public static final Creator<CouponCodeObj> CREATOR = new Creator<CouponCodeObj>() {
        @Override
        public CouponCodeObj createFromParcel(Parcel in) {
            return new CouponCodeObj(in);
        }

        @Override
        public CouponCodeObj[] newArray(int size) {
            return new CouponCodeObj[size];
        }
    };
}
