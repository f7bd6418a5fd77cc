/*
 * Shows the reviews the user has received, in a list backed by EventsAdapter. Every load gets an
 * ID token from the application first and then submits the reviews request: on create, on retry,
 * on swipe-to-refresh, and after a review comment screen returns OK. A response fills the adapter
 * with reviews or with an empty-state item, and a failure shows the retry view. Stored
 * review-received notifications are cleared when the screen opens, and an isDestroyed flag set in
 * onDestroy stops late token and response callbacks.
 */
package com.melrazo.pulse.screens;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.auth0.api.callback.RefreshIdTokenCallback;
import com.melrazo.pulse.OrganizerApplication;
import com.melrazo.pulse.R;
import com.melrazo.pulse.data.ReviewObject;
import com.melrazo.pulse.network.FetchUserReviewsRequest;
import com.melrazo.pulse.ui.AutofitRecyclerView;
import com.melrazo.pulse.ui.EventsAdapter;
import com.melrazo.pulse.user.Preferences;

import java.util.List;

public class UserReviewsActivity extends BaseActivity {

    View progressBar;
    EventsAdapter eventsAdapter;
    View retryLayout;
    SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Read by the token and response callbacks so they skip view updates once the activity is
     * destroyed.
     */
    boolean isDestroyed;

    /**
     * Request code matched in onActivityResult; a RESULT_OK result under it triggers a reload.
     */
    public static final int REQUEST_CODE_WRITE_REVIEW_COMMENT= 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reviews);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        eventsAdapter= new EventsAdapter(this);
        progressBar= findViewById(R.id.top_progress_bar);
        AutofitRecyclerView reviewsList= (AutofitRecyclerView) findViewById(R.id.reviews_list);
        reviewsList.setAdapter(eventsAdapter);

        retryLayout= findViewById(R.id.view_retry);
        findViewById(R.id.retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fetchReviews();
            }
        });

        swipeRefreshLayout= (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorPrimary));
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                fetchReviews();
                // The refresh indicator is turned on explicitly; the response, error and
                // token-failure paths each turn it back off.
                swipeRefreshLayout.setRefreshing(true);
            }
        });

        // Passing null resets the stored notifications as soon as the screen opens, before and
        // regardless of the fetch result.
        Preferences.getInstance(this).recordReviewReceivedNotifs(null);

        fetchReviews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isDestroyed= true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()){
            case android.R.id.home:{
                finish();
                break;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    public void fetchReviews(){
        // The progress bar appears over whatever the list already shows; the list is not cleared
        // while reloading.
        progressBar.setVisibility(View.VISIBLE);
        OrganizerApplication app= (OrganizerApplication) getApplication();
        app.getToken(new RefreshIdTokenCallback() {
            @Override
            public void onSuccess(String s, String s1, int i) {
                if(isDestroyed){
                    return;
                }
                Response.Listener<List<ReviewObject>> listener= new Response.Listener<List<ReviewObject>>() {
                    @Override
                    public void onResponse(List<ReviewObject> reviewObjects, boolean isFromCache) {
                        // Cached responses are dropped, so the list changes only on a network
                        // answer.
                        if(isDestroyed || isFromCache){
                            return;
                        }
                        swipeRefreshLayout.setRefreshing(false);
                        retryLayout.setVisibility(View.GONE);
                        progressBar.setVisibility(View.GONE);
                        // A null list and an empty list both lead to the "No reviews" empty-state
                        // item.
                        if((reviewObjects!=null) && (reviewObjects.size()>0)){
                            eventsAdapter.setReviews(reviewObjects, UserReviewsActivity.this);
                        }else{
                            eventsAdapter.setNullCaseItem("No reviews", R.drawable.ic_no_review, null, false);
                        }
                    }
                };
                // A failed request leaves the current list contents in place and shows the retry
                // view.
                Response.ErrorListener errorListener= new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        swipeRefreshLayout.setRefreshing(false);
                        progressBar.setVisibility(View.GONE);
                        retryLayout.setVisibility(View.VISIBLE);
                    }
                };
                FetchUserReviewsRequest.submit(UserReviewsActivity.this,
                        s, Request.Priority.IMMEDIATE, listener, errorListener);
            }

            @Override
            public void onFailure(Throwable throwable) {
                if(!isDestroyed) {
                    swipeRefreshLayout.setRefreshing(false);
                    progressBar.setVisibility(View.GONE);
                    retryLayout.setVisibility(View.VISIBLE);
                    Toast.makeText(UserReviewsActivity.this, "Some problem occured. Please try again.", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch(requestCode){
            // Other request codes are ignored, and any result other than RESULT_OK leaves the list
            // as it is.
            case REQUEST_CODE_WRITE_REVIEW_COMMENT:{
                if(resultCode== RESULT_OK){
                    fetchReviews();
                }
                break;
            }
        }
    }
}
