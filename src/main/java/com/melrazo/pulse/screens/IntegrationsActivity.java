package com.melrazo.pulse.screens;

import android.os.Bundle;
import android.view.MenuItem;

import com.melrazo.pulse.R;
import com.melrazo.pulse.ui.AutofitRecyclerView;
import com.melrazo.pulse.ui.EventsAdapter;
import com.melrazo.pulse.user.Preferences;

/**
 * Lists the ways to show the organizer's events elsewhere: the website widget card (opens the
 * integration code) and the Facebook card (opens the Facebook registration page for this
 * organizer). Opened from the home drawer and from the home integrations card.
 */
public class IntegrationsActivity extends BaseActivity {

    EventsAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_integrations);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.integrations_title));

        AutofitRecyclerView integrationsList = (AutofitRecyclerView) findViewById(R.id.integrations_list);
        adapter = new EventsAdapter(this);
        integrationsList.setAdapter(adapter);

        adapter.setWebsiteIntegrationWidgetCard(0);
        // The Facebook card needs the organizer id; without a stored id it is left out.
        adapter.setFbWidgetCard(1, Preferences.getInstance(this).getUserAccountId());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
