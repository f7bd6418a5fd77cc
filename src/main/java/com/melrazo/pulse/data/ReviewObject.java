/*
 * Holds one review with its rating, text, author, target and comment list, built from JSON or a
 * Parcel. The JSON constructor parses the nested comment objects into ReviewCommentObj instances
 * and sorts them newest first with ReviewCommentsComparator. In the Parcel form the comments are
 * written as a typed list after all scalar fields, so the Parcel constructor must read them last
 * using ReviewCommentObj.CREATOR.
 */
package com.melrazo.pulse.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.melrazo.pulse.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReviewObject implements Parcelable {

    private String reviewFor;
    private String reviewBy;
    private String reviewEntity;
    private int reviewRating;
    private String reviewText;
    private long createdAt;
    private String reviewId;
    private List<ReviewCommentObj> comments;

    public ReviewObject(Parcel in) {
        reviewFor = in.readString();
        reviewBy = in.readString();
        reviewEntity = in.readString();
        reviewRating = in.readInt();
        reviewText = in.readString();
        createdAt = in.readLong();
        reviewId = in.readString();
        // readTypedList fills an existing list, so one is created first. The Parcel path therefore
        // always yields a non-null comments list.
        comments = new ArrayList<>();
        in.readTypedList(comments, ReviewCommentObj.CREATOR);
    }

    /**
     * reviewFor, reviewBy, ratings, reviewText and createdAt use getters that throw when a key is
     * missing or has the wrong type. The catch below ends parsing at that point, so fields set
     * before the failure keep their values and later ones keep their defaults.
     */
    public ReviewObject(JSONObject jsonObject) {
        try {
            this.reviewFor = Utils.nullIfUnknown(jsonObject.getString("reviewFor"));
            // reviewEntity is optional, and when the key is absent the field stays null.
            if (jsonObject.has("reviewEntity")) {
                this.reviewEntity = Utils.nullIfUnknown(jsonObject.getString("reviewEntity"));
            }
            this.reviewBy = Utils.nullIfUnknown(jsonObject.getString("reviewBy"));
            // The rating is read from the JSON key "ratings", which differs from the field name.
            this.reviewRating = jsonObject.getInt("ratings");
            this.reviewText = Utils.nullIfUnknown(jsonObject.getString("reviewText"));
            this.createdAt = jsonObject.getLong("createdAt");
            // optString means a missing reviewId becomes an empty string instead of aborting the
            // parse.
            this.reviewId = jsonObject.optString("reviewId");
            JSONArray commentArray = jsonObject.optJSONArray("comments");
            if (commentArray != null) {
                comments = new ArrayList<>();

                for (int i =0; i < commentArray.length(); i++) {
                    JSONObject commentObj = commentArray.getJSONObject(i);
                    ReviewCommentObj commentObject = new ReviewCommentObj(commentObj);
                    comments.add(commentObject);
                }
            }
            // Sorting after the loop puts the newest comment at index 0; comments created at 100,
            // 300 and 200 end up ordered 300, 200, 100.
            Collections.sort(this.comments, new ReviewCommentsComparator());
        } catch (Exception e) {}
    }

    public List<ReviewCommentObj> getComments() {
        return comments;
    }

    public void setComments(List<ReviewCommentObj> comments) {
        this.comments = comments;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public String getReviewText() {
        return reviewText;
    }

    public void setReviewText(String reviewText) {
        this.reviewText = reviewText;
    }

    public int getReviewRating() {
        return reviewRating;
    }

    public void setReviewRating(int reviewRating) {
        this.reviewRating = reviewRating;
    }

    public String getReviewEntity() {
        return reviewEntity;
    }

    public void setReviewEntity(String reviewEntity) {
        this.reviewEntity = reviewEntity;
    }

    public String getReviewBy() {
        return reviewBy;
    }

    public void setReviewBy(String reviewBy) {
        this.reviewBy = reviewBy;
    }

    public String getReviewFor() {
        return reviewFor;
    }

    public void setReviewFor(String reviewFor) {
        this.reviewFor = reviewFor;
    }

    public String getReviewId() {
        return reviewId;
    }

    public void setReviewId(String reviewId) {
        this.reviewId = reviewId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(reviewFor);
        parcel.writeString(reviewBy);
        parcel.writeString(reviewEntity);
        parcel.writeInt(reviewRating);
        parcel.writeString(reviewText);
        parcel.writeLong(createdAt);
        parcel.writeString(reviewId);
        // The typed list is written last, matching the Parcel constructor, which reads it after
        // reviewId.
        parcel.writeTypedList(comments);
    }

    public static final Creator<ReviewObject> CREATOR = new Creator<ReviewObject>() {
        @Override
        public ReviewObject createFromParcel(Parcel in) {
            return new ReviewObject(in);
        }

        @Override
        public ReviewObject[] newArray(int size) {
            return new ReviewObject[size];
        }
    };
}
