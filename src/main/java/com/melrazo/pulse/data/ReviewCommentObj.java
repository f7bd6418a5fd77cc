/*
 * Holds one comment on a review: an identifier, who wrote it, its text and a creation time used
 * for ordering. It can be built from JSON, from a Parcel or directly from values. ReviewObject
 * builds a list of these from its comments array and sorts it with ReviewCommentsComparator.
 */
package com.melrazo.pulse.data;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class ReviewCommentObj implements Parcelable {

    private String commentId;
    private String commentBy;
    private String commentText;
    private long createdAt;

    /**
     * Reads in the order writeToParcel writes: three strings, then the long.
     */
    public ReviewCommentObj(Parcel in) {
        commentId = in.readString();
        commentBy = in.readString();
        commentText = in.readString();
        createdAt = in.readLong();
    }

    /**
     * Opt lookups never throw here. Missing strings become empty and a missing createdAt becomes
     * 0, which places that comment after any comment with a positive time under
     * ReviewCommentsComparator.
     */
    public ReviewCommentObj(JSONObject jsonObject) {
        this.commentId = jsonObject.optString("commentId");
        this.commentBy = jsonObject.optString("commentBy");
        this.commentText = jsonObject.optString("commentText");
        this.createdAt = jsonObject.optLong("createdAt");
    }

    public ReviewCommentObj(String commentId, String commentBy, String commentText, long createdAt) {
        this.commentId = commentId;
        this.commentBy = commentBy;
        this.commentText = commentText;
        this.createdAt = createdAt;
    }

    public String getCommentId() {
        return commentId;
    }

    public void setCommentId(String commentId) {
        this.commentId = commentId;
    }

    public String getCommentBy() {
        return commentBy;
    }

    public void setCommentBy(String commentBy) {
        this.commentBy = commentBy;
    }

    public String getCommentText() {
        return commentText;
    }

    public void setCommentText(String commentText) {
        this.commentText = commentText;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(commentId);
        parcel.writeString(commentBy);
        parcel.writeString(commentText);
        parcel.writeLong(createdAt);
    }

    public static final Creator<ReviewCommentObj> CREATOR = new Creator<ReviewCommentObj>() {
        @Override
        public ReviewCommentObj createFromParcel(Parcel in) {
            return new ReviewCommentObj(in);
        }

        @Override
        public ReviewCommentObj[] newArray(int size) {
            return new ReviewCommentObj[size];
        }
    };
}
