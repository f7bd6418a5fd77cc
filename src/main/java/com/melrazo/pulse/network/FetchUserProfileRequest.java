/*
 * Fetches the signed-in organizer's profile with an authenticated GET, turns the JSON body into a
 * UserProfileObject, and copies several of its values into the Preferences store before the object
 * reaches the caller's listener. Callers use the static submit, which builds the request for the
 * fixed profile endpoint, sets a 60-second retry policy and queues it through VolleyHelper. While
 * dispatching, Volley calls getHeaders and getPriority, and it calls parseNetworkResponse once a
 * response arrives. The preference writes happen in that parse step, so they are finished before
 * the listener runs. A malformed body becomes a ParseError for the error listener instead.
 */
package com.melrazo.pulse.network;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.melrazo.pulse.user.Preferences;

import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Typed as a JsonRequest of UserProfileObject with no request body. The token, priority and
 * context stored here are read back by the overridden Volley hooks.
 */
public class FetchUserProfileRequest extends JsonRequest<FetchUserProfileRequest.UserProfileObject> {

    private String token;
    private Priority priority;
    /**
     * The context is held for the life of the request so that parseNetworkResponse can reach
     * Preferences.
     */
    private Context context;

    /**
     * Passes a null body to JsonRequest because this is a plain GET. The other arguments are only
     * stored.
     */
    public FetchUserProfileRequest(Context context,String url, String token, Priority priority, Response.Listener<UserProfileObject> listener, Response.ErrorListener errorListener) {
        super(Request.Method.GET, url, null, listener, errorListener);

        this.token = token;
        this.priority = priority;
        this.context = context;
    }

    public static void submit(Context context, String token, Priority priority, Response.Listener<UserProfileObject> listener, Response.ErrorListener errorListener) {
        FetchUserProfileRequest userProfileRequest = new FetchUserProfileRequest(context,
                "https://ticketing.example/_ah/api/organizer/v1/organizer_profile", token, priority, listener, errorListener);
        // On each retry Volley grows the timeout by the current timeout times the multiplier. With
        // multiplier 1 the first attempt waits 60000 ms and a retry waits 120000 ms, and
        // DEFAULT_MAX_RETRIES bounds how many retries follow.
        userProfileRequest.setRetryPolicy(new DefaultRetryPolicy(60000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1));
        VolleyHelper.addToRequestQueue(context,userProfileRequest);
    }

    /**
     * Replaces Volley's default headers with one immutable Authorization header. A null token is
     * sent as "Bearer null".
     */
    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return Collections.singletonMap("Authorization", "Bearer " + token);
    }


    /**
     * Volley's queue orders waiting requests by this value, so the caller's choice decides how
     * early the profile fetch is dispatched.
     */
    @Override
    public Priority getPriority() {
        return priority;
    }

    /**
     * Runs on a Volley network thread. The body is decoded as UTF-8 whatever charset the response
     * declares, and each Preferences call fetches the shared instance again.
     */
    @Override
    protected Response<UserProfileObject> parseNetworkResponse(NetworkResponse response) {

        try {
            String jsonString = new String(response.data, "UTF-8");
            JSONObject userProfileJSON = new JSONObject(jsonString);
            UserProfileObject userProfileObject = new UserProfileObject(userProfileJSON);
            // These five values are written every time. Fields missing from the JSON therefore
            // replace earlier stored values with the parser defaults, such as an empty name or a
            // null phone number.
            Preferences.getInstance(context).recordUserName(userProfileObject.getName());
            Preferences.getInstance(context).recordUserMobile(userProfileObject.getPhoneNo());
            Preferences.getInstance(context).recordUserEmail(userProfileObject.getEmail());
            Preferences.getInstance(context).recordIsUserBlackListed(userProfileObject.isBlacklisted());
            Preferences.getInstance(context).setPrefOrganizerCommission(userProfileObject.getCommission());
            // The unverified mobile is stored only when the key exists and holds a non-empty
            // string. An absent key or "" clears it by recording null.
            if(userProfileJSON.has("unverifiedMobile")&&!userProfileJSON.getString("unverifiedMobile").isEmpty())
                Preferences.getInstance(context).recordUserUnverifiedMobile(userProfileObject.getUnverifiedMobile());
            else Preferences.getInstance(context).recordUserUnverifiedMobile(null);
            // Profile details are still required until a state is on record.
            if(userProfileObject.getState() != null && !userProfileObject.getState().isEmpty()){
                Preferences.getInstance(context).recordIsDetailsRequired(false);
            }else{
                // A missing "state" key arrives here as "" through optString, so it takes this
                // branch and marks details as required.
                Preferences.getInstance(context).recordIsDetailsRequired(true);
            }
            // Unlike the values above, the terms flag is written only when its key is present.
            // Otherwise the value stored earlier is left as it was.
            if(userProfileJSON.has("isTermsSigned"))
                Preferences.getInstance(context).recordIsTermsSigned(userProfileJSON.optBoolean("isTermsSigned"));
            // The cache entry is built from the response headers, so Volley's cache follows
            // whatever caching headers the server sends.
            return Response.success(userProfileObject,HttpHeaderParser.parseCacheHeaders(response));
        } catch (JSONException | UnsupportedEncodingException e) {
            // Any preference writes made above before the failure stay in place, while the
            // listener gets only the error.
            return Response.error(new ParseError(e));
        }

    }


    /**
     * Non-static inner class, so each instance belongs to an enclosing FetchUserProfileRequest and
     * can only be built through one. Its fields are filled from the JSON in the constructor.
     */
    public class UserProfileObject {

        private String name;
        private String email;
        private String  phoneNo;
        private String accountHolderAccountNo;
        private String accountHolderName;
        private String accountHolderIfsc;
        private String gstIn;
        private String buisnessName;
        private String state;
        private String query;
        /**
         * True whenever the JSON has the key "fbWidgetPageIds", whatever its value. The value
         * itself is never read.
         */
        private boolean isfbWidgetPageIds;
        private boolean isBlacklisted;
        /**
         * Float copy of "organizerCommission". It is NaN when the key is absent.
         */
        private float commission;
        private String unverifiedMobile;
        private boolean isTCSigned;


        public boolean isTCSigned() {
            return isTCSigned;
        }

        public void setTCSigned(boolean TCSigned) {
            isTCSigned = TCSigned;
        }



        public boolean isBlacklisted() {
            return isBlacklisted;
        }

        public void setBlacklisted(boolean blacklisted) {
            isBlacklisted = blacklisted;
        }



        public String getGstIn() {
            return gstIn;
        }

        public void setGstIn(String gstIn) {
            this.gstIn = gstIn;
        }

        public String getBuisnessName() {
            return buisnessName;
        }

        public void setBuisnessName(String buisnessName) {
            this.buisnessName = buisnessName;
        }

        public String getState() {
            return state;
        }

        public void setState(String state) {
            this.state = state;
        }

        public String getQuery() {
            return query;
        }

        public void setQuery(String query) {
            this.query = query;
        }

        public boolean isfbWidgetPageIds() {
            return isfbWidgetPageIds;
        }

        public void setIsfbWidgetPageIds(boolean isfbWidgetPageIds) {
            this.isfbWidgetPageIds = isfbWidgetPageIds;
        }

        /**
         * Reads fields with the opt getters, so absent string keys give "" and absent booleans
         * give false. For example, {"name":"A"} yields name "A", email "" and isBlacklisted false.
         */
        public UserProfileObject(JSONObject userProfileJSON){

            name = userProfileJSON.optString("name");
            email = userProfileJSON.optString("email");
            // phoneNo, unverifiedMobile and isTCSigned are assigned only when their keys exist.
            // Otherwise they stay null, null and false, unlike the "" default of the other
            // strings.
            if(userProfileJSON.has("mobile"))
                phoneNo = userProfileJSON.optString("mobile");
            accountHolderAccountNo = userProfileJSON.optString("accountNumber");
            accountHolderName = userProfileJSON.optString("accountHolderName");
            accountHolderIfsc = userProfileJSON.optString("ifscCode");
            isfbWidgetPageIds = userProfileJSON.has("fbWidgetPageIds");
            query = userProfileJSON.optString("query");
            gstIn = userProfileJSON.optString("gstin");
            buisnessName = userProfileJSON.optString("businessName");
            state = userProfileJSON.optString("state");
            isBlacklisted = userProfileJSON.optBoolean("isBlacklisted");
            // optDouble returns NaN for a missing or non-numeric value, and the cast keeps NaN. A
            // JSON value of 2.5 becomes 2.5f.
            commission = (float)userProfileJSON.optDouble("organizerCommission");
            if(userProfileJSON.has("unverifiedMobile"))
                unverifiedMobile = userProfileJSON.optString("unverifiedMobile");
            if(userProfileJSON.has("isTermsSigned"))
                isTCSigned = userProfileJSON.optBoolean("isTermsSigned");

        }

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public String getPhoneNo() {
            return phoneNo;
        }

        public void setPhoneNo(String phoneNo) {
            this.phoneNo = phoneNo;
        }

        public String getAccountHolderName() {
            return accountHolderName;
        }

        public void setAccountHolderName(String accountHolderName) {
            this.accountHolderName = accountHolderName;
        }

        public String getAccountHolderAccountNo() {
            return accountHolderAccountNo;
        }

        public void setAccountHolderAccountNo(String accountHolderAccountNo) {
            this.accountHolderAccountNo = accountHolderAccountNo;
        }

        public String getAccountHolderIfsc() {
            return accountHolderIfsc;
        }

        public void setAccountHolderIfsc(String accountHolderIfsc) {
            this.accountHolderIfsc = accountHolderIfsc;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }


        public float getCommission() {
            return commission;
        }

        public void setCommission(float commission) {
            this.commission = commission;
        }

        public String getUnverifiedMobile() {
            return unverifiedMobile;
        }
    }

}
