/*
 * Plain stand-in for Auth0 Lock v1's Token. Auth0 is a sign-in service that can't be reached
 * here, so the real library is not used; the sign-in form issues these tokens locally.
 */
package com.auth0.core;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The tokens handed out at sign-in: an id token that names the user, and a refresh token that
 * gets new id tokens later.
 */
public class Token implements Parcelable {

    private final String idToken;
    private final String type;
    private final String refreshToken;

    public Token(String idToken, String type, String refreshToken) {
        this.idToken = idToken;
        this.type = type;
        this.refreshToken = refreshToken;
    }

    /**
     * Returns the id token that names the signed-in user.
     */
    public String getIdToken() {
        return idToken;
    }

    /**
     * Returns the refresh token.
     */
    public String getRefreshToken() {
        return refreshToken;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(idToken);
        dest.writeString(type);
        dest.writeString(refreshToken);
    }

    public static final Creator<Token> CREATOR = new Creator<Token>() {
        @Override
        public Token createFromParcel(Parcel in) {
            return new Token(in.readString(), in.readString(), in.readString());
        }

        @Override
        public Token[] newArray(int size) {
            return new Token[size];
        }
    };
}
