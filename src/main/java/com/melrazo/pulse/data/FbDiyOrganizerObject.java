/*
 * Parses a JSON object into four lists: events, accounts from "users", and pages. Events are split
 * on the "imported_in_eh" flag into ehEvents when it is true and fbEvents otherwise. Each list is
 * created only when its first item arrives, so a getter returns null, not an empty list, when the
 * JSON holds no such item. The nested classes are inner, non-static classes, so each instance
 * needs an enclosing FbDiyOrganizerObject, and this constructor provides one.
 */
package com.melrazo.pulse.data;

import com.melrazo.pulse.utils.DateTimeUtils;
import com.melrazo.pulse.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FbDiyOrganizerObject {
    private List<FbEventObject> ehEvents;
    private List<FbEventObject> fbEvents;
    private List<FbUser> accounts;
    private List<FbPage> pages;


    public FbDiyOrganizerObject(JSONObject jsonObject){
        // optJSONArray returns null when "events" is missing or is not an array, which skips the
        // whole block.
        JSONArray eventsArray = jsonObject.optJSONArray("events");
        if(eventsArray != null){
            for(int i=0;i<eventsArray.length();i++){
                JSONObject singleEvent = eventsArray.optJSONObject(i);
                // Entries that are not JSON objects come back null from optJSONObject and are
                // dropped.
                if(singleEvent != null){
                    // optBoolean defaults to false, so an event without the flag lands in
                    // fbEvents.
                    if(singleEvent.optBoolean("imported_in_eh")){
                        // Lazy creation keeps ehEvents null until an imported event appears.
                        if(ehEvents == null){
                            ehEvents = new ArrayList<>();
                        }
                        ehEvents.add(new FbEventObject(singleEvent));
                    }
                    else{
                        if(fbEvents == null){
                            fbEvents = new ArrayList<>();
                        }
                        fbEvents.add(new FbEventObject(singleEvent));
                    }
                }
            }
        }

        JSONArray usersArray = jsonObject.optJSONArray("users");
        if(usersArray != null){
            for(int i=0;i<usersArray.length();i++){
                FbUser singleUser = new FbUser(usersArray.optJSONObject(i));
                if(accounts == null){
                    accounts = new ArrayList<>();
                }
                accounts.add(singleUser);
            }
        }

        JSONArray pagesArray = jsonObject.optJSONArray("pages");
        if(pagesArray != null){
            for(int i=0;i<pagesArray.length();i++){
                FbPage singlePage = new FbPage(pagesArray.optJSONObject(i));

                if(pages == null){
                    pages = new ArrayList<>();
                }
                pages.add(singlePage);
            }
        }

    }

    public List<FbPage> getPages() {
        return pages;
    }

    public void setPages(List<FbPage> pages) {
        this.pages = pages;
    }

    public List<FbEventObject> getEhEvents() {
        return ehEvents;
    }

    public void setEhEvents(List<FbEventObject> ehEvents) {
        this.ehEvents = ehEvents;
    }

    public List<FbEventObject> getFbEvents() {
        return fbEvents;
    }

    public void setFbEvents(List<FbEventObject> fbEvents) {
        this.fbEvents = fbEvents;
    }

    public List<FbUser> getAccounts() {
        return accounts;
    }

    public void setAccounts(List<FbUser> accounts) {
        this.accounts = accounts;
    }

    /**
     * One event entry; instances can only be created through an enclosing FbDiyOrganizerObject.
     */
    public class FbEventObject {
        private String name;
        private String imgUrl;
        private String eId;
        private String city;
        private String fbEventUrl;

        public FbEventObject(String name, String imgUrl, String eId, String city, String fbEventUrl) {
            this.name = name;
            this.imgUrl = imgUrl;
            this.eId = eId;
            this.city = city;
            this.fbEventUrl = fbEventUrl;
        }

        /**
         * optString returns an empty string for a missing name, eid or image_url, while city and
         * url are passed through Utils.nullIfUnknown.
         */
        public FbEventObject(JSONObject jsonObject){
            this.name = jsonObject.optString("name");
            this.eId = jsonObject.optString("eid");
            this.imgUrl = jsonObject.optString("image_url");
            this.city = Utils.nullIfUnknown(jsonObject.optString("city"));
            this.fbEventUrl = Utils.nullIfUnknown(jsonObject.optString("url"));
        }

        public String getFbEventUrl() {
            return fbEventUrl;
        }

        public void setFbEventUrl(String fbEventUrl) {
            this.fbEventUrl = fbEventUrl;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getImgUrl() {
            return imgUrl;
        }

        public void setImgUrl(String imgUrl) {
            this.imgUrl = imgUrl;
        }

        public String geteId() {
            return eId;
        }

        public void seteId(String eId) {
            this.eId = eId;
        }

        public String getCity() {
            return city;
        }

        public void setCity(String city) {
            this.city = city;
        }
    }

    /**
     * One page entry holding only a name and an image URL.
     */
    public class FbPage {
        private String pageImgUrl;
        private String pageName;
        public FbPage(String pageName, String pageImgUrl){
            this.pageImgUrl = pageImgUrl;
            this.pageName = pageName;
        }
        public FbPage(JSONObject jsonObject){
            this.pageName = jsonObject.optString("name");
            this.pageImgUrl = jsonObject.optString("image_url");
        }
        public String getPageImgUrl() {
            return pageImgUrl;
        }

        public String getPageName() {
            return pageName;
        }

        public void setPageImgUrl(String pageImgUrl) {
            this.pageImgUrl = pageImgUrl;
        }

        public void setPageName(String pageName) {
            this.pageName = pageName;
        }
    }

    public class FbUser {
        private String name;
        private String profilePic;
        private boolean tokenExpired;
        private long tokenValidityTimeStamp;

        public FbUser(String name, String profilePic) {

        }

        /**
         * tokenExpired defaults to false through optBoolean. The validity time is converted by
         * DateTimeUtils.getMillisFromDateString only when Utils.nullIfUnknown returns non-null for
         * that string; otherwise it stays 0.
         */
        public FbUser(JSONObject jsonObject){
            this.name = jsonObject.optString("name");
            this.profilePic = jsonObject.optString("image_url");
            this.tokenExpired = jsonObject.optBoolean("token_expired");
            if(Utils.nullIfUnknown(jsonObject.optString("token_validity_timestamp")) != null){
                this.tokenValidityTimeStamp = DateTimeUtils.getMillisFromDateString(jsonObject.optString("token_validity_timestamp"));
            }
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        /**
         * Returns the value read from "image_url".
         */
        public String getProfile_pic() {
            return profilePic;
        }

        public void setProfilePic(String profile_pic) {
            this.profilePic = profile_pic;
        }

        public long getTokenValidityTimeStamp() {
            return tokenValidityTimeStamp;
        }

        public boolean isTokenExpired() {
            return tokenExpired;
        }

        public void setTokenExpired(boolean tokenExpired) {
            this.tokenExpired = tokenExpired;
        }

        public void setTokenValidityTimeStamp(long tokenValidityTimeStamp) {
            this.tokenValidityTimeStamp = tokenValidityTimeStamp;
        }
    }
}
