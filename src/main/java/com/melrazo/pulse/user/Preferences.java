package com.melrazo.pulse.user;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;

import com.auth0.core.UserProfile;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Manages storage of the user data and session. Now, the user session is handled by Auth0, but still
 * needs to be used to store other data
 * <p>
 */
public class Preferences {
    /**
     * These key strings are what is stored on the device. Changing any value makes data saved
     * under the old key unreachable.
     */
    public static final String PREF_USER_PROFILE_OBJECT = "user_profile";

    public static final String PREF_USER_NAME = "user_name";
    public static final String PREF_USER_MOBILE = "user_mobile";
    public static final String PREF_USER_EMAIL = "user_email";
    public static final String PREF_USER_ACCOUNT_ID = "user_account_id";

    /**
     * Used as a prefix with an event id appended. SharedPreferences keys are case-sensitive, so
     * this key stays distinct from the "ticket_sell_notification_id" prefix below.
     */
    public static final String PREF_TICKET_SELL = "Ticket_sell";
    public static final String PREF_TICKET_SELL_NOTIFICATION_ID = "ticket_sell_notification_id";

    public static final String PREF_UNVERIFIED_MOBILE = "unverified_mobile";
    public static final String PREF_REVIEW_RECEIVED_NOTIFICATION_ID = "review_received_notification_id";

    public static final String PREF_REVIEW_RECEIVED = "review_received";
    /**
     * The stored key is "new_event_count", not the constant's name. Renaming the string loses
     * counts that are already saved.
     */
    public static final String PREF_DRAFT_EVENT_COUNT = "new_event_count";
    public static final String PREF_IS_BLACKLISTED = "is_blacklisted";
    public static final String PREF_ORGANIZER_COMMISSION = "organizer_commission";
    public static final String PREF_IS_FIREBASE_DRAFT_SYNCED = "firebase_draft_synced";
    public static final String PREF_REFRESH_EVENT_LIST = "should_refresh_event_list";
    public static final String PREF_IS_DETAILS_REQUIRED = "is_details_required";
    public static final String PREF_IS_TERMS_SIGNED = "is_terms_signed";


    /**
     * Holds the application context's preferences, so no Activity is retained by the singleton.
     */
    private static Preferences instance;
    private final SharedPreferences sharedPreferences;

    private Preferences(Context c) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(c);
    }

    /**
     * Synchronized so concurrent first calls create exactly one instance. The context passed on
     * later calls is ignored.
     */
    public synchronized static Preferences getInstance(Context context) {
        if (instance == null) {
            instance = new Preferences(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * clears all the shared preferences
     */
    public void clear() {
        // commit() writes synchronously, unlike the apply() calls elsewhere. This removes every
        // key, including the profile, account id and queued notification strings.
        sharedPreferences.edit().clear().commit();
    }

    /**
     * saved serialised user profile
     *
     * @param profile auth0 user profile
     */
    public void saveUserProfile(UserProfile profile) {
        // A new Gson is built on each call. Dates are written in UTC with this explicit pattern.
        String userProfileJson = new GsonBuilder()
                .registerTypeAdapter(Date.class, new JsonSerializer<Date>() {
                    @Override
                    public JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context) {
                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
                        format.setTimeZone(TimeZone.getTimeZone("UTC"));
                        return new JsonPrimitive(format.format(src));
                    }
                })
                .create()
                .toJson(profile);


        sharedPreferences.edit().putString(PREF_USER_PROFILE_OBJECT, userProfileJson).apply();
    }

    /**
     * returns the de serialised user profile
     *
     * @return user profile
     */
    @Nullable
    public UserProfile getUserProfile() {
        // First tries default Gson parsing. If that throws, the stored JSON is parsed again with
        // the "MMM dd, yyyy hh:mm:ss" date format. An exception from that second attempt
        // propagates to the caller.
        try {
            Gson gson2 = new Gson();
            String userProfileJson2 = sharedPreferences.getString(PREF_USER_PROFILE_OBJECT, null);

            // Returns null when no profile has been saved.
            return userProfileJson2 != null ? gson2.fromJson(userProfileJson2, UserProfile.class) : null;
        } catch (Exception e) {
            Gson gson = new GsonBuilder().setDateFormat("MMM dd, yyyy hh:mm:ss").create();
            String userProfileJson = sharedPreferences.getString(PREF_USER_PROFILE_OBJECT, null);
            return userProfileJson != null ? gson.fromJson(userProfileJson, UserProfile.class) : null;
        }
    }

    /**
     * forces a refresh of the event list
     *
     * @param refresh value indicating whether the list should be refreshed.
     */
    public void recordRefreshEventList(boolean refresh) {
        sharedPreferences.edit().putBoolean(PREF_REFRESH_EVENT_LIST, refresh).apply();
    }

    /**
     * returns the refresh event list value
     *
     * @return value
     */
    public boolean shouldRefreshEventList() {
        return sharedPreferences.getBoolean(PREF_REFRESH_EVENT_LIST, false);
    }

    /**
     * Caches the user account id
     *
     * @param userAccountId user account id
     */
    public void recordUserAccountId(String userAccountId) {
        sharedPreferences.edit().putString(PREF_USER_ACCOUNT_ID, userAccountId).apply();

    }

    /**
     * retrieves the cahed user account id
     *
     * @return user account id
     */
    public String getUserAccountId() {
        return sharedPreferences.getString(PREF_USER_ACCOUNT_ID, null);
    }

    /**
     * Saves the tickets bought notifications when the notification has been received
     *
     * @param jsondata json string for the notification object
     * @param key      event id
     */
    public void recordEventTicketNotif(String jsondata, String key) {
        // A null payload removes the whole stored list for this event rather than one entry.
        if (jsondata == null) {
            sharedPreferences.edit().remove(PREF_TICKET_SELL + key).apply();
        } else {
            String previousValue = sharedPreferences.getString(PREF_TICKET_SELL + key, null);
            // The newest entry goes first, joined by "|". For example, stored "B" plus new "A"
            // gives "A|B".
            String jsonArrayString = previousValue != null ? jsondata + "|" + previousValue : jsondata;

            sharedPreferences.edit().putString(PREF_TICKET_SELL + key, jsonArrayString).apply();
        }
    }

    /**
     * return the saved ticket bought notifications based on the event id
     *
     * @param eventId event id
     * @return notification json strings separated by "|"
     */
    public String getEventTicketNotif(String eventId) {
        return sharedPreferences.getString(PREF_TICKET_SELL + eventId, null);
    }

    /**
     * Saves the notification id based on the event id
     *
     * @param notificationId notification id
     * @param eventId        event id
     */
    public void recordEvnetNotificationId(String eventId, int notificationId) {
        // Stored under the prefix followed by the event id, so each event keeps its own
        // notification id.
        sharedPreferences.edit().putInt(PREF_TICKET_SELL_NOTIFICATION_ID + eventId, notificationId).apply();
    }

    /**
     * returns the ticket bought notification id
     *
     * @param eventId event id for which the notification id needs to be looked up.
     * @return notification id
     */
    public int getNotificationId(String eventId) {
        // Returns -1 when no id has been recorded for this event.
        return sharedPreferences.getInt(PREF_TICKET_SELL_NOTIFICATION_ID + eventId, -1);
    }

    /**
     * Records the json string for the review notifications
     *
     * @param jsondata notification extras
     */
    public void recordReviewReceivedNotifs(String jsondata) {
        // Same prepend scheme as the ticket notifications, but under a single shared key. A null
        // payload clears all stored review notifications.
        if (jsondata == null) {
            sharedPreferences.edit().remove(PREF_REVIEW_RECEIVED).apply();
        } else {
            String previousValue = sharedPreferences.getString(PREF_REVIEW_RECEIVED, null);
            String jsonArrayString = previousValue != null ? jsondata + "|" + previousValue : jsondata;
            sharedPreferences.edit().putString(PREF_REVIEW_RECEIVED, jsonArrayString).apply();
        }
    }

    /**
     * returns the json for the review notifications
     *
     * @return review json string data
     */
    public String getRevviewReceivedNotif() {
        return sharedPreferences.getString(PREF_REVIEW_RECEIVED, null);
    }

    /**
     * Saved notification id for review created
     *
     * @param notifyId notification id
     */
    public void recordReviewReceivedNotificationId(int notifyId) {
        sharedPreferences.edit().putInt(PREF_REVIEW_RECEIVED_NOTIFICATION_ID, notifyId).apply();
    }

    /**
     * Returns the notification id for reviews
     *
     * @return notification id
     */
    public int getReviewReceivedNotificationId() {
        // Returns -1 when no review notification id has been recorded.
        return sharedPreferences.getInt(PREF_REVIEW_RECEIVED_NOTIFICATION_ID, -1);
    }

    /**
     * Saves user name
     *
     * @param userName user name
     */
    public void recordUserName(String userName) {
        sharedPreferences.edit().putString(PREF_USER_NAME, userName).apply();
    }

    /**
     * return user name
     *
     * @return user ame
     */
    public String getUserName() {
        return sharedPreferences.getString(PREF_USER_NAME, null);
    }

    /**
     * Saves user mobile
     *
     * @param userMobile user mobile number
     */
    public void recordUserMobile(String userMobile) {
        sharedPreferences.edit().putString(PREF_USER_MOBILE, userMobile).apply();
    }

    /**
     * return user mobile
     *
     * @return mobile number
     */
    public String getUserMobile() {
        return sharedPreferences.getString(PREF_USER_MOBILE, null);
    }

    /**
     * returns the number of new events draft saved
     *
     * @return number of new events
     */
    public int getPrefNewEventCount() {
        // Returns 0 when no count has been recorded.
        return sharedPreferences.getInt(PREF_DRAFT_EVENT_COUNT, 0);
    }

    /**
     * Records total number of new events saved. Use when events are manually drafted.
     *
     * @param value number of events as a result of the manual drafting
     */
    public void recordNewEventCount(int value) {
        sharedPreferences.edit().putInt(PREF_DRAFT_EVENT_COUNT, value).apply();
    }

    /**
     * Saves value indicating whether all the drafts and already saved. saved as true if all were successfully
     * saved.
     *
     * @param value boolean value indicating
     */
    public void recordFirebaseDraftsSynced(boolean value) {
        sharedPreferences.edit().putBoolean(PREF_IS_FIREBASE_DRAFT_SYNCED, value).apply();
    }

    /**
     * Returns value indicating whether all drafts are synced with the save
     *
     * @return true or false
     */
    public boolean isFirebaseDatabaseSynced() {
        // Returns false until a sync has been recorded, so a fresh install reads as not synced.
        return sharedPreferences.getBoolean(PREF_IS_FIREBASE_DRAFT_SYNCED, false);
    }

    /**
     * records the email address of the user
     *
     * @param value email address value
     */
    public void recordUserEmail(String value) {
        sharedPreferences.edit().putString(PREF_USER_EMAIL, value).apply();
    }

    /**
     * Saves value indicating whether the user is is blacklisted or not
     *
     * @param value true if blacklisted otherwise false
     */
    public void recordIsUserBlackListed(boolean value) {
        sharedPreferences.edit().putBoolean(PREF_IS_BLACKLISTED, value).apply();
    }

    /**
     * retrieves value indicating whether a user is blacklisted or not
     *
     * @return true if blacklisted
     */
    public boolean isUserBlackListed() {
        return sharedPreferences.getBoolean(PREF_IS_BLACKLISTED, false);
    }

    /**
     * save value indicating the percentage of organizer commission
     *
     * @param value percentate
     */
    public void setPrefOrganizerCommission(float value) {
        sharedPreferences.edit().putFloat(PREF_ORGANIZER_COMMISSION, value).apply();
    }

    /**
     * returns vakie indicating the organizer percentage
     *
     * @return percentage
     */
    public Float getPrefOrganizerCommission() {
        // getFloat returns a primitive that is autoboxed, so this never returns null. It returns 0
        // when unset.
        return sharedPreferences.getFloat(PREF_ORGANIZER_COMMISSION, 0f);
    }


    public void recordIsDetailsRequired(boolean value) {
        sharedPreferences.edit().putBoolean(PREF_IS_DETAILS_REQUIRED, value).apply();
    }

    /**
     * Returns vakue indicating whether it is necessary to save the user details to the server
     *
     * @return true or false
     */
    public boolean isDetailsRequired() {
        // Returns false when never recorded, including after clear().
        return sharedPreferences.getBoolean(PREF_IS_DETAILS_REQUIRED, false);
    }

    public String getUserEmail() {
        return sharedPreferences.getString(PREF_USER_EMAIL, null);
    }

    /**
     * Saves the user unverified mobile number
     *
     * @param unverifiedMobile unverified mobile number
     */
    public void recordUserUnverifiedMobile(String unverifiedMobile) {
        sharedPreferences.edit().putString(PREF_UNVERIFIED_MOBILE, unverifiedMobile).apply();
    }

    /**
     * returns the user unverified mobile number
     *
     * @return unverified mobile number
     */
    public String getUserUnverifiedMobile() {
        return sharedPreferences.getString(PREF_UNVERIFIED_MOBILE, null);
    }

    /**
     * Returns value indicating whether terms and conditio ns have been signed
     *
     * @return true or false
     */
    public boolean isTermsSigned() {
        return sharedPreferences.getBoolean(PREF_IS_TERMS_SIGNED, false);
    }

    /**
     * Saves value indicating whether the terms and conditions have been signed
     *
     * @param value true or false
     */
    public void recordIsTermsSigned(boolean value) {
        sharedPreferences.edit().putBoolean(PREF_IS_TERMS_SIGNED, value).apply();
    }


}
