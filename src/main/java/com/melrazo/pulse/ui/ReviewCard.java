/*
 * Shows one review in a RecyclerView row: the reviewer line with a bold name and a coloured entity
 * name, the review text, an avatar built from the name, the rating, the date, and a list of reply
 * comments inflated into commentsContainer. The reply area is hidden when the current user already
 * has a comment. The user is matched by stored user name, or by profile nickname when that name is
 * null. Otherwise tapping the reply area opens the write-reply screen for a result.
 * onSubmitCommentClick gets an id token from the application and posts the reply. On success it
 * appends the comment both to the review's list and to the container. The progressDialog field
 * links the submit call to its later callbacks.
 */
package com.melrazo.pulse.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.auth0.api.callback.RefreshIdTokenCallback;
import com.melrazo.pulse.OrganizerApplication;
import com.melrazo.pulse.R;
import com.melrazo.pulse.data.ReviewCommentObj;
import com.melrazo.pulse.data.ReviewObject;
import com.melrazo.pulse.network.PostCommentRequest;
import com.melrazo.pulse.screens.BaseActivity;
import com.melrazo.pulse.screens.UserReviewsActivity;
import com.melrazo.pulse.screens.WriteReviewCommentActivity;
import com.melrazo.pulse.user.Preferences;
import com.melrazo.pulse.utils.DateTimeUtils;
import com.melrazo.pulse.utils.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ReviewCard extends RecyclerView.ViewHolder{
    TextView tvReviewText;
    TextView tvReviewBy;
    ImageView ivReviewerImage;
    RatingBar reviewRating;
    TextView replyEdittext;
    TextView tvReviewDate;
    LinearLayout commentsContainer;
    LinearLayout replyEditTextLayout;
    ImageView replySubmitBtn;


    /**
     * Inflates with attachToRoot false, because RecyclerView attaches holder views itself; parent
     * only supplies the layout params.
     */
    public static ReviewCard newInstance(Activity context, ViewGroup parent) {
        LayoutInflater inflater = context.getLayoutInflater();
        View v = inflater.inflate(R.layout.card_review, parent, false);
        return new ReviewCard(v);
    }


    /**
     * Each view is looked up once per holder, so every later bindData on a recycled holder reuses
     * these references.
     */
    public ReviewCard(View v) {
        super(v);
        tvReviewText = (TextView) v.findViewById(R.id.tv_user_review_text);
        tvReviewBy = (TextView) v.findViewById(R.id.tv_user_review_by);
        ivReviewerImage = (ImageView) v.findViewById(R.id.civ_user_review);
        reviewRating = (RatingBar) v.findViewById(R.id.rb_user_review_rating);
        tvReviewDate = (TextView) v.findViewById(R.id.tv_user_review_date);
        replyEdittext = (TextView) v.findViewById(R.id.reply_editttext);
        replyEditTextLayout = (LinearLayout) v.findViewById(R.id.reply_editttext_layout);
        replySubmitBtn = (ImageView) v.findViewById(R.id.reply_submit_btn);
        commentsContainer = (LinearLayout) v.findViewById(R.id.comments_container);
    }

    /**
     * Holders are recycled, so every text and visibility is set on each call; otherwise state from
     * the previously bound review would show through.
     */
    public void bindData(final UserReviewsActivity activity, final ReviewObject ratingObj) {
        // Example: reviewBy "Asha" and entity "Gala" give "Asha reviewed Gala". The bold span
        // covers 0 to 4 and the colour span covers 14 to 18. With a null entity the text is just
        // the name.
        SpannableString ss1=  new SpannableString(ratingObj.getReviewBy() + ((ratingObj.getReviewEntity() != null ? (" reviewed " + ratingObj.getReviewEntity()) : "") ));
        ss1.setSpan(new StyleSpan(Typeface.BOLD), 0, ratingObj.getReviewBy().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        if(ratingObj.getReviewEntity() != null) {
            // colour the entity name that follows " reviewed " (10 characters)
            ss1.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.colorPrimary)), ratingObj.getReviewBy().length() + 10, ss1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        tvReviewBy.setText(ss1);
        // A null review text is cleared to empty, not left alone, so a recycled row never keeps
        // the old text.
        if(ratingObj.getReviewText() != null) {
            tvReviewText.setText(ratingObj.getReviewText().trim());
        }
        else {
            tvReviewText.setText("");
        }
        // Utils.getDrawableForName builds the avatar from the reviewer name, sized to the image
        // view's layout height.
        int dimension = ivReviewerImage.getLayoutParams().height;
        ivReviewerImage.setImageDrawable(Utils.getDrawableForName(ratingObj.getReviewBy(), dimension));
        reviewRating.setRating(ratingObj.getReviewRating());
        tvReviewDate.setText(DateTimeUtils.getReviewTimeString(ratingObj.getCreatedAt()));

        // Clearing first stops comment rows from earlier bindings piling up when the holder is
        // reused.
        commentsContainer.removeAllViews();
        if(ratingObj.getComments() != null) {
            commentsContainer.setVisibility(View.VISIBLE);
            for (int i = 0; i < ratingObj.getComments().size(); i++) {
                final ReviewCommentObj obj = ratingObj.getComments().get(i);
                // The container is passed only so the row gets matching layout params; the row is
                // attached later by addView.
                View v = LayoutInflater.from(activity).inflate(R.layout.review_comment_layout, commentsContainer, false);
                TextView tvName = (TextView) v.findViewById(R.id.user_name);
                SpannableString label = new SpannableString(obj.getCommentBy());
                label.setSpan(new StyleSpan(Typeface.BOLD), 0, label.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                tvName.setText(label);
                ((TextView)v.findViewById(R.id.user_comment_text)).setText(obj.getCommentText());
                ((TextView)v.findViewById(R.id.comment_date)).setText(DateTimeUtils.getReviewTimeString(obj.getCreatedAt()));
                // Only the last row hides its separator. For example, with 3 comments, rows 0 and
                // 1 show it and row 2 hides it.
                if(i == ratingObj.getComments().size() - 1) {
                    v.findViewById(R.id.reply_separator).setVisibility(View.GONE);
                }
                else {
                    v.findViewById(R.id.reply_separator).setVisibility(View.VISIBLE);
                }
                commentsContainer.addView(v);
            }
        }
        else {
            commentsContainer.setVisibility(View.GONE);
        }

        // The null check short-circuits, so isUserCommentPresent is never handed a null list; a
        // review with no comments always shows the reply area.
        if(ratingObj.getComments() != null && isUserCommentPresent(ratingObj.getComments(), activity)) {
            replyEditTextLayout.setVisibility(View.GONE);
        }
        else {
            replyEditTextLayout.setVisibility(View.VISIBLE);
            // The listener is replaced on every bind, so a click always carries the review
            // currently bound to this holder.
            replyEditTextLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    activity.reportActionToAnalytics("reviewCommentClick", null);
                    Intent i  = new Intent(activity, WriteReviewCommentActivity.class);
                    // The whole review object goes to the reply screen as an extra, so its type
                    // must be storable in an Intent.
                    i.putExtra("review_obj", ratingObj);
                    // Request code REQUEST_CODE_WRITE_REVIEW_COMMENT: the hosting activity
                    // receives the result of the write-reply screen.
                    activity.startActivityForResult(i, UserReviewsActivity.REQUEST_CODE_WRITE_REVIEW_COMMENT);
                }
            });
        }
    }

    /**
     * Hides the soft keyboard only while the reply field holds focus, using that field's window
     * token.
     */
    public void hideKeyboard(BaseActivity activity) {
        if(replyEdittext != null && replyEdittext.hasFocus()) {
            InputMethodManager imm = (InputMethodManager)activity.getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(replyEdittext.getWindowToken(), 0);
        }
    }

    /**
     * Blank or whitespace-only input only shows a toast. Otherwise the progress dialog is
     * dismissed on every outcome: token failure, post error or success. Token failure and post
     * error show a message.
     */
    public void onSubmitCommentClick(final BaseActivity activity, final  ReviewObject ratingObj) {
        if(replyEdittext.getText() != null && replyEdittext.getText().toString().trim().length() > 0){
            // Kept in a field because the token and post callbacks run later and must dismiss it.
            progressDialog = ProgressDialog.show(activity, null, "Submitting Reply. Please wait..");
            ((OrganizerApplication)(activity).getApplication())
                    .getToken(new RefreshIdTokenCallback() {
                        @Override
                        public void onSuccess(String idToken, String tokenType, int expiresIn) {
                            // The reply text is read again when the token arrives, not at click
                            // time, and is trimmed before sending.
                            PostCommentRequest.submit(ratingObj.getReviewId(), idToken, replyEdittext.getText().toString().trim(), Request.Priority.IMMEDIATE, activity,
                                    new Response.Listener<Void>() {
                                        @Override
                                        public void onResponse(Void response, boolean isCached) {
                                            // Uses the same name fallback as isUserCommentPresent,
                                            // so the new comment counts as the user's and hides
                                            // the reply area on later binds.
                                            String userName = Preferences.getInstance(activity).getUserName() != null ? Preferences.getInstance(activity).getUserName() : Preferences.getInstance(activity).getUserProfile().getNickname();
                                            ReviewCommentObj addedcommet = new ReviewCommentObj("", userName, replyEdittext.getText().toString()
                                                    , new Date().getTime());
                                            // The model is updated as well as the view, so a later
                                            // rebind of this review redraws the new comment from
                                            // its list.
                                            if(ratingObj.getComments() == null) {
                                                List<ReviewCommentObj> comments = new ArrayList<ReviewCommentObj>();
                                                comments.add(addedcommet);
                                                ratingObj.setComments(comments);
                                            }
                                            else {
                                                ratingObj.getComments().add(addedcommet);
                                            }
                                            addAdditionalComment(addedcommet, activity);
                                            replyEditTextLayout.setVisibility(View.GONE);
                                            progressDialog.dismiss();
                                        }
                                    }, new Response.ErrorListener() {
                                        @Override
                                        public void onErrorResponse(VolleyError error) {
                                            progressDialog.dismiss();
                                            Toast.makeText(activity, "Some problem occured. Please try again.", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                        }

                        @Override
                        public void onFailure(Throwable error) {
                            progressDialog.dismiss();
                            Toast.makeText(activity, "Some problem occured. Please try again.", Toast.LENGTH_SHORT).show();
                        }
                    });
        }
        else {
            Toast.makeText(activity, "Please write a reply", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Adds a single comment row without rebuilding the others; reply_separator is not touched, so
     * the row keeps its layout default.
     */
    public void addAdditionalComment(ReviewCommentObj obj, BaseActivity activity) {
        // Needed because bindData sets the container to GONE when the review had no comment list.
        commentsContainer.setVisibility(View.VISIBLE);
        View v = LayoutInflater.from(activity).inflate(R.layout.review_comment_layout, commentsContainer, false);
        TextView tvName = (TextView) v.findViewById(R.id.user_name);
        SpannableString label = new SpannableString(obj.getCommentBy());
        label.setSpan(new StyleSpan(Typeface.BOLD), 0, label.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvName.setText(label);
        ((TextView)v.findViewById(R.id.user_comment_text)).setText(obj.getCommentText());
        ((TextView)v.findViewById(R.id.comment_date)).setText(DateTimeUtils.getReviewTimeString(obj.getCreatedAt()));
        // Index 0 puts the new row above the existing comments.
        commentsContainer.addView(v, 0);
    }

    /**
     * Expects a non-null list. The match ignores case, so stored name "asha" matches commentBy
     * "Asha". The first match returns, and an empty list returns false.
     */
    public boolean isUserCommentPresent(List<ReviewCommentObj> comments, BaseActivity activity) {
        String name = Preferences.getInstance(activity).getUserName() != null ?  Preferences.getInstance(activity).getUserName(): Preferences.getInstance(activity).getUserProfile().getNickname();
        for(ReviewCommentObj obj : comments) {
            if(obj.getCommentBy().equalsIgnoreCase(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Shared between onSubmitCommentClick and its asynchronous callbacks.
     */
    ProgressDialog progressDialog;
}
