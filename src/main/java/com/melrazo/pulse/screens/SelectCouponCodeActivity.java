/*
 * Lists the CouponCodeTypes values as choices in an EventsAdapter, using the coupon_page_type
 * extra to tell which page opened the screen. Event pages also pass the event_id and eh_prices
 * extras to the adapter, while the organizer page gets a shorter list without them.
 */
package com.melrazo.pulse.screens;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import com.melrazo.pulse.R;
import com.melrazo.pulse.data.CouponCodeTypes;
import com.melrazo.pulse.ui.AutofitRecyclerView;
import com.melrazo.pulse.ui.EventsAdapter;

import java.util.Arrays;
import java.util.List;

public class SelectCouponCodeActivity extends BaseActivity {

    AutofitRecyclerView couponCodesTypeList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recyclerview_layout);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Select Template");

        // The list is built from constants with no loading step, so the shared layout's progress
        // bar is hidden at once.
        findViewById(R.id.top_progress_bar).setVisibility(View.GONE);
        couponCodesTypeList = (AutofitRecyclerView) findViewById(R.id.stats_list);

        EventsAdapter adapter = new EventsAdapter(this);
        couponCodesTypeList.setAdapter(adapter);
        // Defaults to COUPON_PAGE_TYPE_EVENT when the extra is absent.
        int couponPageType = getIntent().getIntExtra("coupon_page_type", OrganizerCouponCodeActivity.COUPON_PAGE_TYPE_EVENT);
        // Arrays.asList returns a fixed-size list over the values array, and subList is a view on
        // it, so adding or removing through either throws.
        List<CouponCodeTypes> mylist = Arrays.asList(CouponCodeTypes.values());
        // COUPON_PAGE_TYPE_ORGANIZER leaves out the last CouponCodeTypes constant and passes no
        // event id or prices.
        // Adding a constant at the end therefore changes which one is hidden.
        if(couponPageType == OrganizerCouponCodeActivity.COUPON_PAGE_TYPE_ORGANIZER){
            adapter.setCouponCodesTypeList(mylist.subList(0, mylist.size() - 1), null, couponPageType, null);
        }else{
            // Either extra may be null when the caller leaves it out, since getStringExtra and
            // getParcelableArrayListExtra return null for absent keys.
            adapter.setCouponCodesTypeList(mylist, getIntent().getStringExtra("event_id"), couponPageType, getIntent().getParcelableArrayListExtra("eh_prices"));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home){
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
