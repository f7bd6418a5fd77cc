/*
 * Shows and manages discount coupon codes either for one event or for the organizer as a whole,
 * chosen by the "coupon_page_type" intent extra. In event mode the coupons and ticket prices
 * arrive through the EventDetailsUtils listener callbacks, which are set up in onCreate. In
 * organizer mode they are fetched over the network from onResume, after an auth token has been
 * obtained from the application. Both paths hand the list to setCoupons, which gives the adapter a
 * delete callback that sends a removal request and then drops the card.
 */
package com.melrazo.pulse.screens;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.auth0.api.callback.RefreshIdTokenCallback;
import com.melrazo.pulse.OrganizerApplication;
import com.melrazo.pulse.R;
import com.melrazo.pulse.data.CouponCodeObj;
import com.melrazo.pulse.data.EhPrices;
import com.melrazo.pulse.data.Event;
import com.melrazo.pulse.firebaseUtils.EventDetailsUtils;
import com.melrazo.pulse.network.GetOrganizerCoupons;
import com.melrazo.pulse.network.RemoveCouponApi;
import com.melrazo.pulse.ui.AutofitRecyclerView;
import com.melrazo.pulse.ui.EventsAdapter;
import com.melrazo.pulse.user.Preferences;
import com.google.firebase.database.DatabaseError;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own EventDetailsUtils listener, so event-mode results come back through the three
 * onEventDetailsLoad callbacks at the bottom of this class.
 */
public class OrganizerCouponCodeActivity extends BaseActivity implements EventDetailsUtils.OnEventDetailsLoadListener{
    public static final int COUPON_PAGE_TYPE_EVENT = 1;
    public static final int COUPON_PAGE_TYPE_ORGANIZER = 2;
    public static final String EVENT_COUPON_CODE_INFO_TEXT = "Attract more audience for your event by providing exciting discount coupon codes.";
    public static final String ORGANIZER_COUPON_CODE_INFO_TEXT = "You can create common Coupon Codes that offer special discounts to your users in order to boost sales or run various promotions. These discounts will apply to all your events. In order to create discounts for a specific event, go to Browse Events page to select the event and go to \"Edit Event\" section of that event.";
    AutofitRecyclerView recyclerViewLayout;
    EventsAdapter mAdapter;
    TextView nullCaseTextView;
    /**
     * Set once in onCreate and not re-read afterwards, even when a new intent arrives.
     */
    int couponPageType;
    /**
     * True when organizer coupons should be fetched on the next onResume. It is cleared after each
     * fetch, so returning from the create screen does not refetch unless onNewIntent has set it
     * again.
     */
    boolean reloadData;
    /**
     * Null unless the intent carried "event_id". It is forwarded to the create screen and to the
     * adapter.
     */
    String eventId;
    ProgressDialog dialog;
    /**
     * Filled only from a loaded event in event mode, so in organizer mode it stays null. The
     * create screen and the adapter then receive no prices.
     */
    ArrayList<EhPrices> ehPrices;
    View topProgressBar, retryView;
    /**
     * Non-null only when event mode had an event id. onDestroy checks it before releasing its
     * reference.
     */
    EventDetailsUtils eventDetailsUtils;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recyclerview_layout);
        getSupportActionBar().setTitle("Coupons");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        recyclerViewLayout = (AutofitRecyclerView) findViewById(R.id.stats_list);
        topProgressBar = findViewById(R.id.top_progress_bar);
        mAdapter = new EventsAdapter(this);
        recyclerViewLayout.setAdapter(mAdapter);
        nullCaseTextView = (TextView) findViewById(R.id.null_case_textview);
        // applyDimension turns 5dp into pixels, and setTextSize(float) then reads that number as
        // sp. With a density of 3, for example, 5dp becomes 15px and the text is drawn at 15sp.
        nullCaseTextView.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics()));
        retryView = findViewById(R.id.view_retry);
        findViewById(R.id.retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onRetry();
            }
        });

        // The layout's create_payment_link view is reused here as the "Create New Coupon" button
        // by relabeling its text view.
        findViewById(R.id.create_payment_link).setVisibility(View.VISIBLE);
        ((TextView)findViewById(R.id.add_coupon_text)).setText("Create New Coupon");
        findViewById(R.id.create_payment_link).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                createNewCouponClick();
            }
        });

        // A missing extra falls back to event mode.
        couponPageType = getIntent().getIntExtra("coupon_page_type", COUPON_PAGE_TYPE_EVENT);
        if(couponPageType == COUPON_PAGE_TYPE_ORGANIZER){
            nullCaseTextView.setText(ORGANIZER_COUPON_CODE_INFO_TEXT);
        }else{
            nullCaseTextView.setText(EVENT_COUPON_CODE_INFO_TEXT);
        }

        if(getIntent().hasExtra("event_id")){
            eventId = getIntent().getStringExtra("event_id");
        }

        // Event data loads only when both the mode and the id are present. In event mode without
        // an id, nothing is fetched and the layout keeps its initial visibility.
        if(couponPageType == COUPON_PAGE_TYPE_EVENT && eventId != null){
            String adminId = Preferences.getInstance(this).getUserAccountId();
            eventDetailsUtils = new EventDetailsUtils(adminId, eventId, this);
            topProgressBar.setVisibility(View.VISIBLE);
        }
        // Makes the first onResume trigger the organizer fetch; in event mode the flag has no
        // effect.
        reloadData = true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only the stored intent and the reload flag change here, while couponPageType and eventId
        // keep their onCreate values.
        setIntent(intent);
        reloadData = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Event mode never loads here, because its data comes from the EventDetailsUtils callbacks
        // instead.
        if(reloadData && couponPageType == COUPON_PAGE_TYPE_ORGANIZER){
            loadCouponCodesForOrganizer();
            reloadData = false;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The info menu exists only in organizer mode. clear() removes any items already in the
        // menu before menu_info is inflated.
        if(couponPageType == COUPON_PAGE_TYPE_ORGANIZER){
            menu.clear();
            getMenuInflater().inflate(R.menu.menu_info, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Passes the same mode, plus the event id and prices when known, so the create screen works in
     * the same scope as this list.
     */
    public void createNewCouponClick(){
        Intent couponIntent = new Intent(this, SelectCouponCodeActivity.class);
        couponIntent.putExtra("coupon_page_type", couponPageType);
        if(eventId != null){
            couponIntent.putExtra("event_id", eventId);
        }
        if(ehPrices != null) {
            couponIntent.putParcelableArrayListExtra("eh_prices", ehPrices);
        }
        startActivity(couponIntent);
    }

    /**
     * Hides the retry, empty and list views so that only the progress bar shows until the new
     * response arrives.
     */
    public void onRetry(){
        topProgressBar.setVisibility(View.VISIBLE);
        recyclerViewLayout.setVisibility(View.GONE);
        nullCaseTextView.setVisibility(View.GONE);
        retryView.setVisibility(View.GONE);
        loadCouponCodesForOrganizer();
    }

    /**
     * Needs a fresh token first; the first string given to onSuccess is passed to
     * GetOrganizerCoupons as the token. A null or empty list shows the info text, while a token
     * failure or request error shows the retry view.
     */
    public void loadCouponCodesForOrganizer(){
        topProgressBar.setVisibility(View.VISIBLE);
        ((OrganizerApplication)getApplication()).getToken(new RefreshIdTokenCallback() {
            @Override
            public void onSuccess(String s, String s1, int i) {
                GetOrganizerCoupons.submit(OrganizerCouponCodeActivity.this, s, Request.Priority.HIGH, new Response.Listener<List<CouponCodeObj>>() {
                    @Override
                    public void onResponse(List<CouponCodeObj> couponCodeObjs, boolean b) {
                        topProgressBar.setVisibility(View.GONE);
                        if(couponCodeObjs != null && couponCodeObjs.size() > 0){
                            recyclerViewLayout.setVisibility(View.VISIBLE);
                            setCoupons(couponCodeObjs);
                            nullCaseTextView.setVisibility(View.GONE);
                            retryView.setVisibility(View.GONE);
                        }else{
                            recyclerViewLayout.setVisibility(View.GONE);
                            nullCaseTextView.setVisibility(View.VISIBLE);
                            retryView.setVisibility(View.GONE);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        topProgressBar.setVisibility(View.GONE);
                        nullCaseTextView.setVisibility(View.GONE);
                        retryView.setVisibility(View.VISIBLE);
                        recyclerViewLayout.setVisibility(View.GONE);
                    }
                });
            }

            @Override
            public void onFailure(Throwable throwable) {
                topProgressBar.setVisibility(View.GONE);
                nullCaseTextView.setVisibility(View.GONE);
                retryView.setVisibility(View.VISIBLE);
                recyclerViewLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * The adapter receives the delete callback together with mode, event id and prices, so its
     * cards can act in the right scope.
     */
    private void setCoupons(List<CouponCodeObj> couponCodesList){
        mAdapter.setCouponCodesList(couponCodesList, new OnDeleteCouponCode() {
            @Override
            public void onDeleteCouponSuccess(CouponCodeObj couponCodeObj, int cardPos) {
                makeDeleteCouponCodeRequest(couponCodeObj, cardPos);
            }
        }, couponPageType, eventId, ehPrices);
    }

    /**
     * A modal progress dialog is shown before the token is requested and is dismissed on each of
     * the three outcomes. cardPos is the adapter position captured when delete was tapped, and it
     * is used to remove that card only after the server confirms. The boolean argument tells
     * RemoveCouponApi whether this is an organizer-wide coupon.
     */
    private void makeDeleteCouponCodeRequest(final CouponCodeObj couponCodeObj, final int cardPos){
        dialog = ProgressDialog.show(this, null, "Deleting coupon. Please wait..");
        ((OrganizerApplication)getApplication()).getToken(new RefreshIdTokenCallback() {
            @Override
            public void onSuccess(String s, String s1, int i) {
                RemoveCouponApi.submit(OrganizerCouponCodeActivity.this, couponCodeObj.getCode(), couponPageType == COUPON_PAGE_TYPE_ORGANIZER, s,Request.Priority.HIGH, new Response.Listener<Void>() {
                    @Override
                    public void onResponse(Void aVoid, boolean b) {
                        if (dialog != null) dialog.dismiss();
                        Toast.makeText(OrganizerCouponCodeActivity.this, "Coupon Code deleted successfully", Toast.LENGTH_SHORT).show();
                        mAdapter.removeCouponAtPos(cardPos);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        if (dialog != null) dialog.dismiss();
                        Toast.makeText(OrganizerCouponCodeActivity.this, "Could not delete Coupon code. Try again", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onFailure(Throwable throwable) {
                if (dialog != null) dialog.dismiss();
                Toast.makeText(OrganizerCouponCodeActivity.this, "Could not delete Coupon code. Try again.", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up navigation finishes the activity, and the info item opens the dialog. super is still
        // called for every item.
        if(item.getItemId() == android.R.id.home){
            finish();
        }else if(item.getItemId() == R.id.action_info){
            showAlertDialogForInfo();
        }
        return super.onOptionsItemSelected(item);
    }

    public void showAlertDialogForInfo() {
        new AlertDialog.Builder(this)
                .setMessage(ORGANIZER_COUPON_CODE_INFO_TEXT)
                .setCancelable(true)
                .setPositiveButton("Close", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    @Override
    protected void onDestroy() {
        // Releases the event-details reference before the activity is torn down, so no callback
        // arrives after destruction.
        if (eventDetailsUtils != null) eventDetailsUtils.removeRef();

        super.onDestroy();
    }

    @Override
    public void onEventDetailsLoadComplete(Event event) {
        // A null event only hides the progress bar and leaves the other views unchanged. Prices
        // are replaced only when the event carries some, so earlier prices survive a later event
        // without them.
        topProgressBar.setVisibility(View.GONE);
        if(event != null) {
            if(event.ehPrices != null) {
                ehPrices = event.ehPrices;
            }

            // The same show/hide pattern as the organizer response: a non-empty list shows the
            // cards, otherwise the info text shows.
            if (event.coupons != null && event.coupons.size() > 0) {
                recyclerViewLayout.setVisibility(View.VISIBLE);
                setCoupons(event.coupons);
                nullCaseTextView.setVisibility(View.GONE);
                retryView.setVisibility(View.GONE);
            } else {
                recyclerViewLayout.setVisibility(View.GONE);
                nullCaseTextView.setVisibility(View.VISIBLE);
                retryView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onEventDetailsLoadEmpty() {
        topProgressBar.setVisibility(View.GONE);
        Toast.makeText(this, "No event found", Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    public void onEventDetailsLoadError(DatabaseError databaseError) {
        // Only network and permission errors get a message; any other error code closes the screen
        // silently.
        if (databaseError.getCode() == DatabaseError.NETWORK_ERROR){
            Toast.makeText(this, "Oops! Something went wrong. Try again", Toast.LENGTH_SHORT).show();
        }else if (databaseError.getCode() == DatabaseError.PERMISSION_DENIED){
            Toast.makeText(this, "Permission Denied", Toast.LENGTH_SHORT).show();
        }
        finish();
    }

    /**
     * Implemented by this activity and called by the adapter when a card asks to be deleted.
     * Despite the method name, the call starts the server request rather than reporting that it
     * succeeded.
     */
    public interface OnDeleteCouponCode{
        void onDeleteCouponSuccess(CouponCodeObj couponCodeObj, int cardPos);
    }
}
