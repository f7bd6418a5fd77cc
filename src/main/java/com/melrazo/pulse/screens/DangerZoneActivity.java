/*
 * Hosts a DangerZoneFragment in the shared settings layout, passing it the Event received in the
 * "event" extra. The fragment goes through the framework fragment manager, and replace() keeps
 * only one fragment in the container.
 */
package com.melrazo.pulse.screens;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.melrazo.pulse.R;
import com.melrazo.pulse.data.Event;
import com.melrazo.pulse.fragments.DangerZoneFragment;

public class DangerZoneActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        Event event = getIntent().getParcelableExtra("event");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.danger_zone_label));

        getFragmentManager().beginTransaction().replace(R.id.container,
                DangerZoneFragment.newInstance(event)).commit();

    }
}
