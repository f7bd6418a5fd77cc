/*
 * Shows two switch preferences for an event, both set from the Event passed in the arguments, and
 * turns a flip of the ticketing switch into a server request. Changes arrive through the
 * shared-preferences listener, which is registered between onResume and onPause. A ticketing
 * change shows a blocking progress dialog, fetches an ID token from the application, then submits
 * the new state with EnableTicketingApi. On an error the switch is flipped back, and
 * isValueSelfUpdated marks that write so the listener ignores it instead of sending another
 * request.
 */
package com.melrazo.pulse.fragments;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.auth0.api.callback.RefreshIdTokenCallback;
import com.melrazo.pulse.OrganizerApplication;
import com.melrazo.pulse.R;
import com.melrazo.pulse.data.Event;
import com.melrazo.pulse.network.EnableTicketingApi;

public class DangerZoneFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

    SwitchPreference prefEnableTicketing;
    SwitchPreference prefPublishEvent;
    /**
     * Set just before the code itself reverts the ticketing switch. The next listener call sees
     * it, clears it and returns, so the revert sends no request.
     */
    boolean isValueSelfUpdated;
    Event event;
    /**
     * Progress dialog for the request in flight. It is replaced on each ticketing change and
     * dismissed by the reply, error and token-failure callbacks when they run while the fragment
     * is attached.
     */
    ProgressDialog dialog;

    public static DangerZoneFragment newInstance(Event event) {
        Bundle args = new Bundle();
        args.putParcelable("event", event);
        DangerZoneFragment fragment = new DangerZoneFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.danger_zone_preference);
        event = getArguments().getParcelable("event");
        prefEnableTicketing = (SwitchPreference) findPreference("pref_key_enable_ticketing");
        // The switches are set here, before onResume registers the listener, so these first
        // setChecked calls start no request.
        prefEnableTicketing.setChecked(event.isTicketingEnabled);
        prefPublishEvent = (SwitchPreference) findPreference("pref_key_publish_event");
        prefPublishEvent.setChecked(event.isPublished);
    }

    @Override
    public void onResume() {
        super.onResume();
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause() {
        // The listener is removed before super.onPause, so switch changes made while paused do not
        // reach this fragment.
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onPause();
    }

    @Override
    public void onSharedPreferenceChanged(final SharedPreferences sharedPreferences, String s) {
        if (isValueSelfUpdated) {
            isValueSelfUpdated = false;
            return;
        }
        // Only the ticketing key is acted on; other keys, including the publish switch, change
        // nothing here.
        if (s.equalsIgnoreCase("pref_key_enable_ticketing")) {
            // The value is read back from the preferences, so it is the state the user just
            // switched to. For example, true gives the message "Enabling ticketing. Please wait".
            final boolean enableTciketingValue =
                    sharedPreferences.getBoolean(s, false);
            dialog = ProgressDialog.show(getActivity(), null,
                    (enableTciketingValue ? "Enabling" : "Disabling")
                    + " ticketing. Please wait");
            ((OrganizerApplication) getActivity().getApplication()).getToken(new RefreshIdTokenCallback() {
                @Override
                public void onSuccess(String idToken, String accessToken,
                                      int expiresInt
                ) {
                    // The token or network reply can arrive after the fragment is detached. At
                    // that point getActivity() would be null, so the request or reply is skipped.
                    if(isAdded()) {
                        EnableTicketingApi.submit(getActivity(), event.id, enableTciketingValue,
                                idToken, Request.Priority.HIGH,
                                new Response.Listener<Void>() {
                                    @Override
                                    public void onResponse(Void response, boolean isFromCache) {
                                        if (!isAdded()) return;
                                        dialog.dismiss();
                                        Toast.makeText(getActivity(), "Status updated successfully", Toast.LENGTH_SHORT).show();
                                    }
                                }, new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        if (!isAdded()) return;
                                        dialog.dismiss();
                                        Toast.makeText(
                                                getActivity(),
                                                "Some problem occured. Please " +
                                                        "try again.",
                                                Toast.LENGTH_SHORT
                                        ).show();
                                        // Flips the switch back to its state before the user's
                                        // change. setChecked persists the value, which calls the
                                        // listener again, and the flag set on the line above makes
                                        // that call return early.
                                        isValueSelfUpdated = true;
                                        prefEnableTicketing.setChecked(!prefEnableTicketing
                                                .isChecked());
                                    }
                                });
                    }
                }

                @Override
                public void onFailure(Throwable error) {
                    // A token failure is handled like a request error: show the message, dismiss
                    // the dialog and revert the switch under the same flag.
                    if(isAdded()) {
                        Toast.makeText(getActivity(), "Some problem occured. Please try again.",
                                Toast.LENGTH_SHORT
                        ).show();
                        dialog.dismiss();
                        isValueSelfUpdated = true;
                        prefEnableTicketing.setChecked(!prefEnableTicketing.isChecked());
                    }
                }
            });
        }
    }
}
