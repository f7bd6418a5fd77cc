/*
 * Holds an SMS template text together with a map from string keys to integers, loaded from a
 * Firebase DataSnapshot or a Parcel. The snapshot constructor always creates the map, empty when
 * smsTemplateObjects is absent, and fills it from each child's key and numeric value. The Parcel
 * form holds the text first and the map second.
 */
package com.melrazo.pulse.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.firebase.database.DataSnapshot;

import java.util.HashMap;
import java.util.Map;

public class SMSTemplateObject implements Parcelable {

    public Map<String, Integer> smsTemplateObjects;
    public String smsTemplateText;

    public SMSTemplateObject() { }
    public SMSTemplateObject(DataSnapshot source) {
        if (source.hasChild("smsTemplateText")) {
            this.smsTemplateText = source.child("smsTemplateText").getValue(String.class);
        }
        smsTemplateObjects = new HashMap<>();
        if (source.hasChild("smsTemplateObjects")) {
            for (DataSnapshot sms : source.child("smsTemplateObjects").getChildren()) {
                // Firebase numbers arrive as Long or Double, so each value goes through Number; 3
                // becomes Integer 3 and 2.7 would truncate to 2.
                smsTemplateObjects.put(sms.getKey(), ((Number) sms.getValue()).intValue());
            }
        }
    }

    public SMSTemplateObject(Parcel in) {
        this.smsTemplateText = in.readString();
        this.smsTemplateObjects = new HashMap<>();
        // The map is read after the text into a freshly created HashMap, matching the order
        // writeToParcel uses.
        in.readMap(this.smsTemplateObjects, String.class.getClassLoader());
    }

    public Map<String, Integer> getSmsTemplateObjects() {
        return smsTemplateObjects;
    }

    public String getSmsTemplateText() {
        return smsTemplateText;
    }

    public void setSmsTemplateObjects(Map<String, Integer> smsTemplateObjects) {
        this.smsTemplateObjects = smsTemplateObjects;
    }

    public void setSmsTemplateText(String smsTemplateText) {
        this.smsTemplateText = smsTemplateText;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(smsTemplateText);
        parcel.writeMap(smsTemplateObjects);
    }

    public static final Creator<SMSTemplateObject> CREATOR = new Creator<SMSTemplateObject>() {
        @Override
        public SMSTemplateObject createFromParcel(Parcel in) {
            return new SMSTemplateObject(in);
        }

        @Override
        public SMSTemplateObject[] newArray(int size) {
            return new SMSTemplateObject[size];
        }
    };
}
