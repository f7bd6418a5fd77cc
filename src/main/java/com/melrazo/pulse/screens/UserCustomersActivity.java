/*
 * Shows the signed-in user's customers in a filterable list and exports them. fetchCustomersList
 * runs on start, on retry, and on pull-to-refresh. It gets an ID token from the application and
 * submits FetchCustomersListRequest. Cached responses are skipped, and network responses update
 * the list, the search bar and the retry view. The export menu item runs a read-then-write storage
 * permission chain, ending in createData. createData turns the last non-empty list into rows for
 * writeToSDFile.
 */
package com.melrazo.pulse.screens;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.auth0.api.callback.RefreshIdTokenCallback;
import com.melrazo.pulse.OrganizerApplication;
import com.melrazo.pulse.R;
import com.melrazo.pulse.ui.AutofitRecyclerView;
import com.melrazo.pulse.ui.CustomerListAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class UserCustomersActivity extends BaseActivity {

    View progressBar;
    AutofitRecyclerView customersList;
    CustomerListAdapter adapter;
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Set in onDestroy; the token callbacks and the success listener return early once it is true.
     */
    boolean isDestroyed;
    View retryLayout;
    LinearLayout searchLayout;
    /**
     * Assigned only from a non-cached, non-empty response; the export check and createData read
     * it.
     */
    List<FetchCustomersListRequest.Customer> customers;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.event_checking_screen_layout);

        progressBar = findViewById(R.id.top_progress_bar);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.customers_label));

        customersList = (AutofitRecyclerView) findViewById(R.id.checkin_list);
        adapter = new CustomerListAdapter(this);
        customersList.setAdapter(adapter);

        retryLayout = findViewById(R.id.view_retry);
        findViewById(R.id.retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    fetchCustomersList();
            }
        });

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorPrimary));
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                fetchCustomersList();
                // The spinner is cleared in the network success, error and token failure paths,
                // but not when a cached response arrives.
                swipeRefreshLayout.setRefreshing(true);
            }
        });

        EditText searchParticipant = (EditText) findViewById(R.id.search_participant);
        searchParticipant.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Re-filters the adapter on every edit, using the adapter's own filter.
                adapter.getFilter().filter(editable);
            }
        });

        searchLayout = (LinearLayout) findViewById(R.id.search_layout);
        // Hidden until a non-empty network response arrives, and hidden again on an empty result
        // or an error.
        searchLayout.setVisibility(View.GONE);

        fetchCustomersList();
    }

    /**
     * Shows the top progress bar first; every non-cached outcome hides it again.
     */
    public void fetchCustomersList() {
        progressBar.setVisibility(View.VISIBLE);

        ((OrganizerApplication) getApplication()).getToken(new RefreshIdTokenCallback() {
            @Override
            public void onSuccess(String idToken, String accessToken, int tokenType) {
                if (isDestroyed) {
                    return;
                }

                FetchCustomersListRequest.submit(UserCustomersActivity.this, idToken, Request.Priority.IMMEDIATE, new Response.Listener<List<FetchCustomersListRequest.Customer>>() {
                    @Override
                    public void onResponse(List<FetchCustomersListRequest.Customer> response, boolean isCache) {
                        if (isDestroyed) {
                            return;
                        }


                        // Cached results are ignored entirely, so the screen changes only when the
                        // network response arrives.
                        if (!isCache) {
                            swipeRefreshLayout.setRefreshing(false);
                            retryLayout.setVisibility(View.GONE);
                            progressBar.setVisibility(View.GONE);

                            // A null or empty list shows the "No Customers" placeholder instead of
                            // rows, and leaves customers unchanged.
                            if (response != null && response.size() > 0) {
                                customers = response;
                                adapter.setCustomers(response);
                                searchLayout.setVisibility(View.VISIBLE);
                            } else {
                                adapter.setNullCaseItem("No Customers", R.drawable.ic_no_customers, null, false);
                                searchLayout.setVisibility(View.GONE);
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        swipeRefreshLayout.setRefreshing(false);
                        progressBar.setVisibility(View.GONE);
                        // The retry view is shown here; its button calls fetchCustomersList again.
                        retryLayout.setVisibility(View.VISIBLE);
                        searchLayout.setVisibility(View.GONE);
                    }
                });
            }

            @Override
            public void onFailure(Throwable error) {
                if (isDestroyed) {
                    return;
                }

                swipeRefreshLayout.setRefreshing(false);
                progressBar.setVisibility(View.GONE);
                retryLayout.setVisibility(View.VISIBLE);
                Toast.makeText(UserCustomersActivity.this, "Some problem occured. Please try again.", Toast.LENGTH_SHORT).show();
            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        isDestroyed = true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.clear();
        getMenuInflater().inflate(R.menu.menu_export, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();

        } else if (item.getItemId() == R.id.action_export) {
            // Export starts only when a list has been loaded; otherwise a toast reports that there
            // is no data.
            if (customers != null && customers.size() > 0) {
                reportActionToAnalytics("exportCustomers", null);
                checkReadPermissions();
            } else {
                Toast.makeText(this, "No data to export", Toast.LENGTH_SHORT).show();
            }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Chain: read permission (code PERMISSION_READ_EXTERNAL_STORAGE), then write permission (code
     * PERMISSION_WRITE_EXTERNAL_STORAGE), then createData. A grant in onRequestPermissionsResult
     * resumes the chain; a denial ends it with no message.
     */
    public void checkReadPermissions() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSION_READ_EXTERNAL_STORAGE);
        } else {
            checkWritePermission();
        }
    }

    public void checkWritePermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_WRITE_EXTERNAL_STORAGE);
        } else {
            createData();
        }
    }

    /**
     * Builds one five-column row per customer, in header order. Commas in name and email become
     * spaces, so "Doe, Jane" is written as "Doe  Jane". The two numeric fields are converted with
     * string concatenation. If customers is null, only the headers are passed on.
     */
    public void createData() {

        List<List<String>> dataList = new ArrayList<>();
        if (customers != null) {
            for (FetchCustomersListRequest.Customer customer : customers) {
                List<String> entryList = new ArrayList<>();
                entryList.add(customer.getName().replace(",", " "));
                entryList.add(customer.getEmail().replace(",", " "));
                entryList.add(customer.getMobile());
                entryList.add(customer.getNumTransactions() + "");
                entryList.add(customer.getAmountPaid() + "");

                dataList.add(entryList);
            }
        }

        // The order must match the five values added to each row above.
        String[] headers = {"NAME", "EMAIL", "MOBILE NO", "NO. OF TRANSACTIONS", "AMOUNT PAID"};

        writeToSDFile("Customers", Arrays.asList(headers), dataList, "Customers Data");

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // The codes must match the PERMISSION_READ_EXTERNAL_STORAGE and
        // PERMISSION_WRITE_EXTERNAL_STORAGE passed in the two permission checks. An empty result
        // array (a cancelled request) is treated as a denial.
        switch (requestCode) {
            case PERMISSION_READ_EXTERNAL_STORAGE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // A granted read permission continues the chain to the write check.
                    checkWritePermission();
                }

                return;
            }
            case PERMISSION_WRITE_EXTERNAL_STORAGE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // A granted write permission finishes the chain by writing the export.
                    createData();

                }

                return;
            }
        }
    }
}
