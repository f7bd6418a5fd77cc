/*
 * Loads an event through EventDetailsUtils and switches to the no-coupon header when the event has
 * none. The add button forwards the event id to the creation screen. makeDeleteCouponRequest
 * fetches a token from the application and then calls RemoveCouponApi, keeping a progress dialog
 * up until one of the callbacks closes it. isDestroyed stops those callbacks from touching the UI
 * after onDestroy.
 */
package com.melrazo.pulse.screens;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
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
import com.melrazo.pulse.data.Event;
import com.melrazo.pulse.firebaseUtils.EventDetailsUtils;
import com.melrazo.pulse.network.RemoveCouponApi;
import com.melrazo.pulse.user.Preferences;
import com.google.firebase.database.DatabaseError;

/**
 * Lists the event's coupons, shows a header when there are none, and opens
 * NewCreateCouponCodeActivity for the event.
 */
public class CouponCodesActivity extends BaseActivity implements EventDetailsUtils.OnEventDetailsLoadListener {

    /**
     * Null until the first load callback. setData and removeCouponsFromEvent both assume it has
     * been set.
     */
    private Event event;
    private TextView noCouponHeader;
    private LinearLayout createNewCoupon;
    private LinearLayout couponsContainer;
    EventDetailsUtils eventDetailsUtils;
    ProgressDialog dialog;
    /**
     * Set in onDestroy so that late token or network callbacks return without touching views.
     */
    boolean isDestroyed;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recyclerview_layout);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Read later inside the click listener, so it must stay effectively final.
        String eventId = getIntent().getStringExtra("event_id");
        noCouponHeader = (TextView) findViewById(R.id.no_coupon_header);
        couponsContainer = (LinearLayout) findViewById(R.id.coupons_container);
        createNewCoupon = (LinearLayout) findViewById(R.id.add_new_coupon);
        createNewCoupon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reportActionToAnalytics("editEventCreateCouponClick", null);
                Intent intent = new Intent(CouponCodesActivity.this, NewCreateCouponCodeActivity.class);
                intent.putExtra("event_id", eventId);
                startActivity(intent);
            }
        });
        String organizerId = Preferences.getInstance(CouponCodesActivity.this).getUserAccountId();
        eventDetailsUtils = new EventDetailsUtils(organizerId, eventId, this);
    }

    public void setData() {
        // A null list and an empty list both count as having no coupons. A non-empty list leaves
        // both views as the layout defines them.
        if (event.coupons == null || event.coupons.size() <= 0) {
            noCouponHeader.setVisibility(View.VISIBLE);
            couponsContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Stores the dialog in a field so onDestroy can dismiss it if the activity closes mid-request.
     */
    public void makeDeleteCouponRequest(final String couponCode) {
        dialog = ProgressDialog.show(CouponCodesActivity.this, null, "Deleting coupon. Please wait..");

        ((OrganizerApplication) getApplication()).getToken(new RefreshIdTokenCallback() {
            @Override
            public void onSuccess(String token, String tokenType, int expiresIn) {
                // If the activity was destroyed during the token fetch, the delete is never sent.
                if (!isDestroyed) {
                    RemoveCouponApi.submit(CouponCodesActivity.this, couponCode, false, token, Request.Priority.HIGH, new Response.Listener<Void>() {
                        @Override
                        public void onResponse(Void aVoid, boolean fromCache) {
                            if (isDestroyed)
                                return;
                            dialog.dismiss();
                            Toast.makeText(CouponCodesActivity.this, "Coupon removed successfully. It will be removed shortly", Toast.LENGTH_SHORT).show();
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            if (isDestroyed)
                                return;
                            dialog.dismiss();
                            Toast.makeText(CouponCodesActivity.this, "Some problem occured. Please try again.", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                if (isDestroyed)
                    return;
                Toast.makeText(CouponCodesActivity.this, "Some problem occured. Please try again.", Toast.LENGTH_SHORT).show();
                dialog.dismiss();
            }
        });
    }

    /**
     * Matches codes case-insensitively and changes only the in-memory event's list. Nothing is
     * sent to the server here.
     */
    public void removeCouponsFromEvent(String code) {
        for (int i = 0; i < event.coupons.size(); i++) {
            if (event.coupons.get(i).getCode().equalsIgnoreCase(code))
                event.coupons.remove(i);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home closes the screen directly, without going through onBackPressed.
        if (item.getItemId() == android.R.id.home)
            finish();
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Set first so any callback arriving during teardown sees the activity as gone.
        isDestroyed = true;
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
        eventDetailsUtils.removeRef();
        super.onDestroy();
    }

    @Override
    public void onEventDetailsLoadComplete(Event event) {
        this.event = event;
        setData();
    }

    @Override
    public void onEventDetailsLoadEmpty() {
        Toast.makeText(this, "No event found", Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    public void onEventDetailsLoadError(DatabaseError databaseError) {
        // Error codes other than network and permission close the screen without a toast.
        if(databaseError.getCode() == DatabaseError.NETWORK_ERROR)
            Toast.makeText(this, "Oops! Something went wrong. Try again", Toast.LENGTH_SHORT).show();
        else if(databaseError.getCode() == DatabaseError.PERMISSION_DENIED)
            Toast.makeText(this, "Permission Denied", Toast.LENGTH_SHORT).show();
        finish();
    }
}
