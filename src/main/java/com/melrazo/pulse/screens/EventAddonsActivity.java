/*
 * Shows the price add-ons of one event and lets the organizer add, edit or delete them locally,
 * then send the whole event back to the server. The event arrives through the EventDetailsUtils
 * listener callbacks, which store it in the event field and render it. Every later change mutates
 * event.ehPriceAddons in place and redraws all cards through setUpAddonsData. Each change marks
 * the screen dirty through changeContentEditedState, which shows the done menu item and makes back
 * navigation ask for confirmation. Saving fetches a token, submits the event through
 * UpdateEventRequest and clears the dirty state on success.
 */
package com.melrazo.pulse.screens;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.auth0.api.callback.RefreshIdTokenCallback;
import com.melrazo.pulse.OrganizerApplication;
import com.melrazo.pulse.R;
import com.melrazo.pulse.data.EhPriceAddon;
import com.melrazo.pulse.data.Event;
import com.melrazo.pulse.firebaseUtils.EventDetailsUtils;
import com.melrazo.pulse.network.UpdateEventRequest;
import com.melrazo.pulse.user.Preferences;
import com.google.firebase.database.DatabaseError;

import java.util.ArrayList;
import java.util.List;

public class EventAddonsActivity extends BaseActivity implements EventDetailsUtils.OnEventDetailsLoadListener {

    TextView noAddonsText;
    LinearLayout addonsLayout;
    MenuItem actionDone;
    Event event;
    /**
     * Set in onDestroy so that token and request callbacks arriving later skip dismissing the
     * dialog and showing toasts.
     */
    boolean isDestroyed;
    ProgressDialog dialog;
    EventDetailsUtils eventDetailsUtils;

    /**
     * Shared by the add and edit launches; onActivityResult tells them apart by the "edited_pos"
     * extra of the result.
     */
    public static final int REQUEST_RESPONSE_CREATE_ADDON = 9;

    /**
     * True while the local add-on list holds changes not yet sent; it drives the done item's
     * visibility and the back-press confirmation.
     */
    private boolean isContentEdited;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_addons_layout);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Addons");

        noAddonsText = ((TextView) findViewById(R.id.no_addons_text));
        addonsLayout = ((LinearLayout) findViewById(R.id.addons_container));
        // Captured by the add-button listener below and also handed to EventDetailsUtils.
        String eventId = getIntent().getStringExtra("event_id");
        Preferences preferences = Preferences.getInstance(this);

        String organizerId = preferences.getUserAccountId();

        findViewById(R.id.add_addon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(EventAddonsActivity.this, AddAddonActivity.class);
                intent.putExtra("event_id", eventId);
                // Launched without an edit position, so the result comes back as a new add-on and
                // is appended in onActivityResult.
                startActivityForResult(intent, REQUEST_RESPONSE_CREATE_ADDON);
            }
        });

        // Kept hidden until the event has loaded and setData decides whether the list is empty.
        noAddonsText.setVisibility(View.GONE);
        // This activity is passed as the listener that receives the loaded event, an empty result
        // or an error; onDestroy calls removeRef on the same instance.
        eventDetailsUtils = new EventDetailsUtils(organizerId, eventId, this);

    }

    /**
     * Called after the event loads; a null or empty add-on list shows the empty text instead of
     * the container.
     */
    public void setData() {
        if (event.ehPriceAddons != null && event.ehPriceAddons.size() > 0) {
            setUpAddonsData(event.ehPriceAddons);
        } else {
            noAddonsText.setVisibility(View.VISIBLE);
            addonsLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        // Set before dismissing so any pending callback sees the activity as gone.
        this.isDestroyed = true;
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
        eventDetailsUtils.removeRef();
        super.onDestroy();
    }

    /**
     * Rebuilds every card from scratch, so it can be called after any change to the list. Each
     * card's listeners capture the index it had at build time, and those indices stay correct only
     * because the list is redrawn after every mutation.
     */
    public void setUpAddonsData(List<EhPriceAddon> data) {
        noAddonsText.setVisibility(View.GONE);
        addonsLayout.setVisibility(View.VISIBLE);
        addonsLayout.removeAllViews();
        if (data != null && data.size() > 0) {
            for (int i = 0; i < data.size(); i++) {
                final int pos = i;
                EhPriceAddon addon = data.get(i);
                // Inflated against the container for its layout params but not attached, because
                // the card is added explicitly at the end of the loop.
                View addonView = LayoutInflater.from(this).inflate(R.layout.card_ehprice_layout, addonsLayout, false);
                TextView addonName = ((TextView) addonView.findViewById(R.id.price_name));
                TextView addonPrice = ((TextView) addonView.findViewById(R.id.price_value));
                addonName.setText(addon.getName());
                addonPrice.setText("\u20b9 " + addon.getValue());

                TextView priceNote = (TextView) addonView.findViewById(R.id.price_note);
                // The note line is shown only when the note is non-null and non-empty.
                if (addon.getNote() != null && addon.getNote().length() > 0) {
                    priceNote.setVisibility(View.VISIBLE);
                    priceNote.setText(addon.getNote());
                } else
                    priceNote.setVisibility(View.GONE);

                addonView.findViewById(R.id.delete_ticket_type).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new AlertDialog.Builder(EventAddonsActivity.this)
                                .setTitle("Delete ticket type")
                                .setMessage("Are you sure you want to delete this add on?")
                                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                reportActionToAnalytics("deleteAddonClick", null);
                                dialog.dismiss();
                                // Uses the index captured when the cards were built: deleting
                                // index 1 of three add-ons moves the third to index 1, and the
                                // redraw rebinds it to its new position.
                                removeSelectedItem(pos);
                            }
                        }).show();
                    }
                });

                // The index is stored as the view's tag and read back in the click handler as the
                // edit position.
                addonView.findViewById(R.id.edit_ticket_type).setTag(i);
                addonView.findViewById(R.id.edit_ticket_type).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        reportActionToAnalytics("editAddonClick", null);
                        Intent intent = new Intent(EventAddonsActivity.this, AddAddonActivity.class);
                        // Takes the id from the loaded event rather than from the launching
                        // intent.
                        intent.putExtra("event_id", event.id);
                        intent.putExtra("edit_position", (int) v.getTag());
                        startActivityForResult(intent, REQUEST_RESPONSE_CREATE_ADDON);
                    }
                });

                addonsLayout.addView(addonView);
            }
        } else {
            addonsLayout.setVisibility(View.GONE);
            noAddonsText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Marks the screen dirty even when nothing is removed. The bounds check skips removal when the
     * index is past the end: with 2 add-ons, pos 2 fails 2 >= 3.
     */
    private void removeSelectedItem(int pos) {
        changeContentEditedState(true);
        if (event.ehPriceAddons.size() >= pos + 1) {
            event.ehPriceAddons.remove(pos);
        }
        setUpAddonsData(event.ehPriceAddons);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Cleared first so a re-created menu does not stack duplicate items.
        menu.clear();
        getMenuInflater().inflate(R.menu.menu_create_new_coupon, menu);
        // The menu's create item serves as this screen's save action; onOptionsItemSelected routes
        // it to updateEvent.
        actionDone = menu.findItem(R.id.action_create_coupon);
        // Hides the save item when the menu is built, which also resets isContentEdited to false.
        changeContentEditedState(false);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up button goes through onBackPressed so the unsaved-changes prompt covers it too.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        } else if ((item.getItemId() == R.id.action_create_coupon)
                || (item.getItemId() == R.id.action_next_step)) {
            reportActionToAnalytics("updateEventClick", null);
            updateEvent();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Keeps the flag and the save item's visibility in step; before the menu exists actionDone is
     * null and only the flag changes.
     */
    public void changeContentEditedState(boolean isContentEdited) {
        this.isContentEdited = isContentEdited;
        if (actionDone != null) {
            if (this.isContentEdited) {
                actionDone.setVisible(true);
            } else {
                actionDone.setVisible(false);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // When edits are pending, choosing Yes finishes without saving; otherwise the normal back
        // behaviour runs.
        if (isContentEdited) {
            new AlertDialog.Builder(this)
                    .setTitle("Unsaved Data")
                    .setMessage("You have unsaved changes. Are you sure you want to continue ? ")
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    finish();
                }
            }).show();
        } else
            super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that arrive before the event has loaded are ignored, because there is no list to
        // change yet.
        if (requestCode == REQUEST_RESPONSE_CREATE_ADDON && resultCode == RESULT_OK && event != null) {
            changeContentEditedState(true);
            EhPriceAddon addon = data.getParcelableExtra("addon");
            // Returns -1 for a new add-on. For an edit such as edited_pos 2, element 2 is removed
            // and the returned add-on is inserted at 2, keeping the order.
            int pos = data.getIntExtra("edited_pos", -1);
            if (pos != -1) {
                event.ehPriceAddons.remove(pos);
                event.ehPriceAddons.add(pos, addon);
            } else {
                // The list is created here for events that have no add-ons yet.
                if (event.ehPriceAddons == null)
                    event.ehPriceAddons = new ArrayList<>();
                event.ehPriceAddons.add(addon);
            }

            setUpAddonsData(event.ehPriceAddons);
        }
    }

    /**
     * The progress dialog is kept in a field so onDestroy can dismiss it. The token comes from the
     * application before the full event is submitted with immediate priority.
     */
    public void updateEvent() {
        dialog = ProgressDialog.show(this, null, "Updating event. Please wait..");
        ((OrganizerApplication) getApplication()).getToken(new RefreshIdTokenCallback() {
            @Override
            public void onSuccess(String idToken, String refreshToken, int type) {
                // Skips the submission if the activity was destroyed while the token was being
                // fetched.
                if (!isDestroyed) {
                    UpdateEventRequest.submit(EventAddonsActivity.this, event, Request.Priority.IMMEDIATE, idToken,
                            new Response.Listener<Void>() {
                                @Override
                                public void onResponse(Void response, boolean isUiThread) {
                                    // Success clears the dirty state and hides the save item, so
                                    // back navigation no longer prompts.
                                    changeContentEditedState(false);
                                    if (!isDestroyed) {
                                        dialog.dismiss();
                                        Toast.makeText(EventAddonsActivity.this, "Event updated successfully. It could take a few seconds to reflect here.", Toast.LENGTH_SHORT).show();
                                        isContentEdited = false;
                                    }
                                }
                            }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // On failure the dirty state is kept, so the user can retry or be
                            // warned on leaving.
                            if (!isDestroyed) {
                                dialog.dismiss();
                                Toast.makeText(EventAddonsActivity.this, "Some problem occurred. Please try again.", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            }

            @Override
            public void onFailure(Throwable error) {
                if (!isDestroyed) {
                    Toast.makeText(EventAddonsActivity.this, "Some problem occurred. Please try again.", Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                }
            }
        });
    }

    @Override
    public void onEventDetailsLoadComplete(Event event) {
        // Each call replaces the held event and redraws the cards from it.
        this.event = event;
        setData();
    }

    @Override
    public void onEventDetailsLoadEmpty() {
        // Only a toast is shown here; event stays null, so add-on results are ignored and the list
        // stays empty.
        Toast.makeText(this, "No event found", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onEventDetailsLoadError(DatabaseError databaseError) {
        // Network and permission errors get their own messages, while other codes close the screen
        // silently; every error finishes the activity.
        if (databaseError.getCode() == DatabaseError.NETWORK_ERROR)
            Toast.makeText(this, "Oops! Something went wrong. Try again",
                    Toast.LENGTH_SHORT).show();
        else if (databaseError.getCode() == DatabaseError.PERMISSION_DENIED)
            Toast.makeText(this, "Permission Denied", Toast.LENGTH_SHORT).show();

        finish();
    }
}
