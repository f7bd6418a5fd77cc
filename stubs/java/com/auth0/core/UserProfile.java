/*
 * Plain stand-in for Auth0 Lock v1's UserProfile. Auth0 is a sign-in service that can't be
 * reached here, so the real library is not used. The app stores it with Gson, so it keeps plain
 * fields and a no-argument constructor.
 */
package com.auth0.core;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The signed-in user as the sign-in form describes them.
 */
public class UserProfile implements Parcelable {

    private String email;
    private String name;
    private String nickname;
    private String pictureURL;

    public UserProfile() {
    }

    public UserProfile(String email, String name, String nickname, String pictureURL) {
        this.email = email;
        this.name = name;
        this.nickname = nickname;
        this.pictureURL = pictureURL;
    }

    /**
     * Returns the user's email.
     */
    public String getEmail() {
        return email;
    }

    /**
     * Returns the name that the user goes by.
     */
    public String getNickname() {
        return nickname;
    }

    /**
     * Returns the address of the user's picture, or null when they have none.
     */
    public String getPictureURL() {
        return pictureURL;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(email);
        dest.writeString(name);
        dest.writeString(nickname);
        dest.writeString(pictureURL);
    }

    public static final Creator<UserProfile> CREATOR = new Creator<UserProfile>() {
        @Override
        public UserProfile createFromParcel(Parcel in) {
            return new UserProfile(in.readString(), in.readString(), in.readString(), in.readString());
        }

        @Override
        public UserProfile[] newArray(int size) {
            return new UserProfile[size];
        }
    };
}
