package com.melrazo.pulse.screens;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.melrazo.pulse.R;
import com.melrazo.pulse.utils.Constants;

/**
 * The drawer's settings: whether push notifications are shown and whether they ring. The
 * switches are stored in the default shared preferences under "pref_key_show_notification" and
 * "pref_key_sound_notification", where MyFirebaseMessagingService reads them.
 */
public class SettingsActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.settings_title));

        getFragmentManager().beginTransaction().replace(R.id.container,
                new SettingsFragment()).commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows the notification switches and reports each toggle to analytics.
     */
    public static class SettingsFragment extends PreferenceFragment
            implements Preference.OnPreferenceChangeListener {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.settings_preference);
            findPreference("pref_key_show_notification").setOnPreferenceChangeListener(this);
            findPreference("pref_key_sound_notification").setOnPreferenceChangeListener(this);
        }

        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            if (getActivity() != null) {
                ((BaseActivity) getActivity()).reportActionToAnalytics(
                        preference.getKey().equals("pref_key_show_notification")
                                ? Constants.ACTION_EVENT_SHOW_NOTIFICATION_TOGGLE
                                : Constants.ACTION_EVENT_RING_BELL_NOTIFICATION_TOGGLE, null);
            }
            // true lets the switch store the new value.
            return true;
        }
    }
}
