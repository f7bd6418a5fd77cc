package com.melrazo.pulse.screens;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.melrazo.pulse.R;
import com.melrazo.pulse.data.EventSalesAndPayments;
import com.melrazo.pulse.firebaseUtils.SalesAndPaymentsUtils;
import com.melrazo.pulse.ui.AutofitRecyclerView;
import com.melrazo.pulse.ui.EventsAdapter;
import com.melrazo.pulse.user.Preferences;
import com.google.firebase.database.DatabaseError;

/**
 * Lists the payments of one event. Data arrives through the callbacks of the helper created in
 * onCreate.
 */
public class AllEventPaymentsActivity extends BaseActivity implements SalesAndPaymentsUtils.OnSalesPaymentsLoadComplete{

    AutofitRecyclerView paymentsList;
    EventsAdapter mAdapter;
    View topProgressBar;
    SalesAndPaymentsUtils salesAndPaymentsUtils;
    String eventId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_payments_list);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Payments");

        topProgressBar = findViewById(R.id.top_progress_bar);
        eventId = getIntent().getStringExtra("event_id");

        paymentsList = (AutofitRecyclerView) findViewById(R.id.payments_list);
        mAdapter = new EventsAdapter(this);
        paymentsList.setAdapter(mAdapter);

        Preferences pref = Preferences.getInstance(this);
        String userId = pref.getUserAccountId();
        salesAndPaymentsUtils = new SalesAndPaymentsUtils(
                userId, eventId, this);

        // The progress bar stays visible until one of the three callbacks runs.
        topProgressBar.setVisibility(View.VISIBLE);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home){
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSalesPaymentsLoadComplete(EventSalesAndPayments eventPayments) {
        // An empty payments list shows the same placeholder as onSalesPaymentsLoadEmpty.
        if(eventPayments.payments.size() > 0)
            mAdapter.setPayments(eventPayments.payments);
        else
            mAdapter.setNullCaseItem("No Payments", R.drawable.ic_no_sales, null, false);

        topProgressBar.setVisibility(View.GONE);
    }

    @Override
    public void onSalesPaymentsLoadEmpty() {
        topProgressBar.setVisibility(View.GONE);
        mAdapter.setNullCaseItem("No Payments", R.drawable.ic_no_sales, null, false);
    }

    @Override
    public void onSalesDataLoadError(DatabaseError databaseError) {
        // Only these two codes show a message, but every error closes the screen.
        if(databaseError.getCode() == DatabaseError.NETWORK_ERROR) {
            Toast.makeText(this, "Oops! Something went wrong. Try again", Toast.LENGTH_SHORT).show();
        } else if(databaseError.getCode() == DatabaseError.PERMISSION_DENIED) {
            Toast.makeText(this, "Permission Denied", Toast.LENGTH_SHORT).show();
        }

        finish();
    }

    @Override
    protected void onDestroy() {
        // This runs on every destroy, including after finish() from the error callback.
        salesAndPaymentsUtils.removeRef();
        super.onDestroy();
    }
}
