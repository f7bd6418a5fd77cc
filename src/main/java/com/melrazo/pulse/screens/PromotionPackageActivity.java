/*
 * Lists promotion packages read from the promotionPackages database node, followed by a fixed
 * Customized entry built in code. onCreate sets up the toolbar and recycler, then attaches a
 * listener that rebuilds the whole list on each change until onDestroy detaches it. An empty node
 * shows a single empty-state item instead. A permission error shows a toast and closes the screen,
 * and any other error shows the retry view.
 */
package com.melrazo.pulse.screens;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.melrazo.pulse.R;
import com.melrazo.pulse.data.PromotionPackageObj;
import com.melrazo.pulse.ui.AutofitRecyclerView;
import com.melrazo.pulse.ui.EventsAdapter;
import com.melrazo.pulse.utils.PromotionPackagesItemDecorator;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;

public class PromotionPackageActivity extends BaseActivity {

    Toolbar toolbar;
    EventsAdapter adapter;
    View progressBar, retryView;
    AutofitRecyclerView recyclerView;
    String eventId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reviews);
        eventId = getIntent().getStringExtra("event_id");
        toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("Promotion Packages");
        progressBar = findViewById(R.id.top_progress_bar);
        retryView = findViewById(R.id.view_retry);
        recyclerView = (AutofitRecyclerView)
                findViewById(R.id.reviews_list);
        SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout)
                findViewById(R.id.swipe_refresh);
        // Pull-to-refresh is turned off because the live listener already delivers updates.
        swipeRefreshLayout.setEnabled(false);
        // Item spacing is 10dp converted to pixels for the screen's density; at density 2.0 that
        // is 20px, truncated by the int cast.
        PromotionPackagesItemDecorator itemDecorator = new PromotionPackagesItemDecorator((int)
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        10, getResources().getDisplayMetrics()));

        recyclerView.addItemDecoration(itemDecorator);
        adapter = new EventsAdapter(this);
        recyclerView.setAdapter(adapter);
        getPromotionalPackages();
    }

    public void getPromotionalPackages() {
        // Attaches a persistent listener rather than a one-off read, so edits on the server show
        // up while the screen is open.
        FirebaseDatabase.getInstance().getReference("promotionPackages").addValueEventListener(listener);
    }

    ValueEventListener listener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {

            // A node with no value or no children takes the empty-state branch rather than showing
            // an empty list.
            if(dataSnapshot != null && dataSnapshot.getValue() != null && dataSnapshot.getChildrenCount() > 0) {
                List<PromotionPackageObj> packageObjList = new ArrayList<>();
                // Reads one package from each child node.
                for(DataSnapshot snapshot : dataSnapshot.getChildren()) {
                    // Each child is mapped onto PromotionPackageObj by the database's bean
                    // conversion.
                    PromotionPackageObj packageObj = snapshot.getValue(PromotionPackageObj.class);
                    packageObjList.add(packageObj);
                }
                retryView.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                // Database packages are set first, then the built-in custom option is added; both
                // are given eventId.
                adapter.setPromotionalPackages(packageObjList, eventId);
                adapter.setCustomPromotionalPackages(addCustomPackageOption(), eventId);

            } else {
                progressBar.setVisibility(View.GONE);
                adapter.setNullCaseItem("No Promotion Packages",
                        R.drawable.ic_no_customers, null, false);
            }

        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
            if(databaseError.getCode() == DatabaseError.PERMISSION_DENIED) {
                // Permission errors close the screen, while other errors leave it open with the
                // retry view showing.
                Toast.makeText(PromotionPackageActivity.this, "Permission Denied", Toast.LENGTH_SHORT).show();
                finish();
            } else {
                progressBar.setVisibility(View.GONE);
                retryView.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Builds the Customized package in code on every call; its title, feature list and reach text
     * do not come from the database.
     */
    public PromotionPackageObj addCustomPackageOption() {
        PromotionPackageObj packageObj = new PromotionPackageObj();
        packageObj.setTitle("Customized");
        ArrayList<String> features = new ArrayList<>();
        features.add("Sponsored Event");
        features.add("Web and App Notifications");
        features.add("Side banner on Website");
        features.add("Social Media Promotions");
        features.add("Customized Email");
        features.add("Editorial content on Blog");
        features.add("And More...");
        packageObj.setFeatures(features);
        packageObj.setReach("Contact us to create a custom promotion package that suits your needs.");
        return packageObj;
    }

    @Override
    public void onDestroy() {
        // Same path and listener instance as in getPromotionalPackages, so this detaches that
        // registration.
        FirebaseDatabase.getInstance().getReference("promotionPackages").removeEventListener(listener);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()){
            // The toolbar's up arrow closes this screen.
            case android.R.id.home:
                finish();
                break;
        }

        return super.onOptionsItemSelected(item);
    }
}
