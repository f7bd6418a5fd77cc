/*
 * Hosts an EditEventPreferenceFragment for the event whose id arrives in the "event_id" extra,
 * inside the shared settings layout and toolbar. The activity also holds the top progress bar.
 * changeTopProgressBarVisibility is public so code holding this activity can show or hide that
 * bar.
 */
package com.melrazo.pulse.screens;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.melrazo.pulse.R;
import com.melrazo.pulse.data.Event;
import com.melrazo.pulse.fragments.EditEventPreferenceFragment;

public class EditEventActivity extends BaseActivity {

    Event event;
    View topProgressBar;

    public static final String FRAGMENT_TAG_EDIT_EVENT = "EditEventFragment";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        topProgressBar = findViewById(R.id.top_progress_bar);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        String eventId = getIntent().getStringExtra("event_id");

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Edit Event");

        getFragmentManager().beginTransaction().replace(R.id.container,
                EditEventPreferenceFragment.newInstance(eventId)).commit();

    }

    /**
     * Takes a View visibility constant. The null check covers a layout that has no
     * top_progress_bar view.
     */
    public void changeTopProgressBarVisibility(int visibility) {
        if (topProgressBar != null)
            topProgressBar.setVisibility(visibility);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow finishes the activity, returning to the previous screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
