/*
 * Pairs one review with its host activity as an adapter item. REVIEW_CARD selects a ReviewCard
 * holder, and binding casts the holder and delegates to ReviewCard.bindData.
 */
package com.melrazo.pulse.ui;

import android.support.v7.widget.RecyclerView;

import com.melrazo.pulse.data.ReviewObject;
import com.melrazo.pulse.screens.UserReviewsActivity;

public class ReviewData implements AdapterData {
    ReviewObject reviewObj;
    UserReviewsActivity activity;
    public ReviewData(ReviewObject reviewObj, UserReviewsActivity activity) {
        this.reviewObj = reviewObj;
        this.activity = activity;
    }
    @Override
    public DataType getType() {
        return DataType.REVIEW_CARD;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((ReviewCard)holder).bindData(activity, reviewObj);
    }

    @Override
    public String getId() {
        // Concatenates text and name with no separator: "Great" by "Asha" gives "GreatAsha". Two
        // reviews with the same text and reviewer share an id.
        return reviewObj.getReviewText() + reviewObj.getReviewBy();
    }
}
