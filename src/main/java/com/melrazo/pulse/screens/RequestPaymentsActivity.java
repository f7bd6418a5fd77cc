/*
 * Shows the payment links returned by PaymentLinksRequest. The list is loaded with a fresh auth
 * token, sorted, and handed to EventsAdapter, or an empty-state card is shown when there are none.
 * The create-payment-link bar opens CreatePaymentLinkActivity for a result, and a RESULT_OK return
 * reloads the list through the same request method. The isDestroyed flag, set in onDestroy, guards
 * each asynchronous callback.
 */
package com.melrazo.pulse.screens;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.auth0.api.callback.RefreshIdTokenCallback;
import com.melrazo.pulse.OrganizerApplication;
import com.melrazo.pulse.R;
import com.melrazo.pulse.data.PaymentLinkObject;
import com.melrazo.pulse.network.PaymentLinksRequest;
import com.melrazo.pulse.ui.AutofitRecyclerView;
import com.melrazo.pulse.ui.EventsAdapter;
import com.melrazo.pulse.ui.PaymentLinksComparator;

import java.util.Collections;
import java.util.List;

public class RequestPaymentsActivity extends BaseActivity {

    View topProgressBar;
    TextView nullCaseTextView;
    AutofitRecyclerView paymentsList;
    EventsAdapter mAdapter;
    LinearLayout createPaymentLink;

    /**
     * Matched in onActivityResult to recognise the return from CreatePaymentLinkActivity.
     */
    public static final int REQUEST_CODE_CREATE_PAYMENT_LINK = 1;

    public boolean isDestroyed;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recyclerview_layout);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Request Payment");

        topProgressBar = findViewById(R.id.top_progress_bar);
        nullCaseTextView = (TextView)findViewById(R.id.null_case_textview);

        paymentsList = (AutofitRecyclerView)findViewById(R.id.stats_list);
        // Padding is converted from dp to pixels for the current screen. At a density of 2.0, 5dp
        // becomes 10 px on the left, top and right, and 48dp becomes 96 px at the bottom.
        paymentsList.setPadding((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,5,getResources().getDisplayMetrics()),
                (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,5,getResources().getDisplayMetrics()),
                (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,5,getResources().getDisplayMetrics()),
                (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,48,getResources().getDisplayMetrics()));
        paymentsList.setVerticalSpacing((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,2,getResources().getDisplayMetrics()));

        mAdapter = new EventsAdapter(this);
        paymentsList.setAdapter(mAdapter);

        createPaymentLink = (LinearLayout)findViewById(R.id.create_payment_link);
        createPaymentLink.setVisibility(View.VISIBLE);
        createPaymentLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RequestPaymentsActivity.this, CreatePaymentLinkActivity.class);
                // Started for a result so that a successfully created link can trigger a reload of
                // this list.
                startActivityForResult(intent, REQUEST_CODE_CREATE_PAYMENT_LINK);
            }
        });


        // The first load runs as soon as the screen is created; later loads happen only after a
        // successful link creation.
        makePaymentsLinksRequest();
    }

    public void makePaymentsLinksRequest(){
        // The progress bar stays visible across the token fetch and the request. It is hidden on a
        // filled or empty result and on both failure callbacks.
        topProgressBar.setVisibility(View.VISIBLE);
        ((OrganizerApplication)getApplication()).getToken(new RefreshIdTokenCallback() {
            @Override
            public void onSuccess(String s, String s1, int i) {
                if(!isDestroyed){
                    PaymentLinksRequest.submit(RequestPaymentsActivity.this, s, Request.Priority.IMMEDIATE, new Response.Listener<List<PaymentLinkObject>>() {
                        @Override
                        public void onResponse(List<PaymentLinkObject> response, boolean isError) {
                            // A response marked as an error is skipped, so no view is updated.
                            if(!isDestroyed && !isError){
                                if(response != null && response.size() > 0) {
                                    nullCaseTextView.setVisibility(View.GONE);
                                    paymentsList.setVisibility(View.VISIBLE);
                                    // The list is sorted in place with PaymentLinksComparator
                                    // before the adapter receives it.
                                    Collections.sort(response, new PaymentLinksComparator());
                                    mAdapter.setPaymentLinksCard(response);
                                }
                                else {
                                    // A null or empty list is shown inside the list itself: the
                                    // adapter gets a "No Payment Links" item and the header card
                                    // with false, while the separate null-case text view stays
                                    // hidden.
                                    paymentsList.setVisibility(View.VISIBLE);
                                    mAdapter.setNullCaseItem("No Payment Links", -1, null, false);
                                    mAdapter.setRequestPaymentsHeaderCard(false);
                                    nullCaseTextView.setVisibility(View.GONE);
                                }
                                topProgressBar.setVisibility(View.GONE);
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if(!isDestroyed) {
                                topProgressBar.setVisibility(View.GONE);
                                Toast.makeText(RequestPaymentsActivity.this, "Something went wrong. Try again", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                if(!isDestroyed) {
                    topProgressBar.setVisibility(View.GONE);
                    Toast.makeText(RequestPaymentsActivity.this, "Something went wrong. Try again", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The flag is set before super.onDestroy, so any callback that arrives afterwards skips
        // its view updates.
        isDestroyed = true;
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home){
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_CREATE_PAYMENT_LINK:
                // Any other result, such as a cancel, leaves the current list as it is.
                if (resultCode == Activity.RESULT_OK)
                    makePaymentsLinksRequest();
                break;

        }
    }
}
