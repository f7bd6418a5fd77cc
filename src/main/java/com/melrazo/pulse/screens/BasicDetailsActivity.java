/*
 * Lets an organizer edit an event's title and description plus any number of extra description
 * sections, each shown as an EventBasicDetailsFragment tab page in a ViewPager. The event comes
 * either from the intent or, when an event id is given, from EventDetailsUtils, whose load
 * callback runs setData to build the tabs and pager. Tab 0 is the event itself and tab i is
 * description section i-1; TABS, event.descriptionSections and detailFragments are kept in step
 * through that mapping. The menu action runs checkIfValid, then updateEventData copies typed text
 * into the event with updateEventObject and either returns it to the caller (add mode) or submits
 * it with a fresh token (edit mode). In add mode the event is also saved on each pause.
 */
package com.melrazo.pulse.screens;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.auth0.api.callback.RefreshIdTokenCallback;
import com.melrazo.pulse.OrganizerApplication;
import com.melrazo.pulse.R;
import com.melrazo.pulse.data.Event;
import com.melrazo.pulse.data.EventDescriptionSection;
import com.melrazo.pulse.firebaseUtils.EventDetailsUtils;
import com.melrazo.pulse.fragments.EventBasicDetailsFragment;
import com.melrazo.pulse.network.UpdateEventRequest;
import com.melrazo.pulse.user.Preferences;
import com.google.firebase.database.DatabaseError;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BasicDetailsActivity extends BaseActivity implements EventDetailsUtils.OnEventDetailsLoadListener {
    /**
     * Tab titles in pager order: index 0 is the event's own basic details and index i is
     * description section i-1, so setData, adding and deleting keep it one longer than the section
     * list.
     */
    ArrayList<String> TABS = new ArrayList<>();
    ViewPager pager;
    EventPagerAdapter adapter;
    /**
     * The event being edited; each page receives it, and updateEventObject writes typed text back
     * into it.
     */
    Event event;
    /**
     * Set only when the event is loaded by id; onDestroy calls removeRef on it.
     */
    EventDetailsUtils eventDetailsUtils;
    /**
     * Keyed by pager position: the page that the current adapter shows there, whether it made the
     * page or took back the one the fragment manager kept.
     */
    HashMap<Integer, EventBasicDetailsFragment> detailFragments;
    /**
     * Added to a page's position to make its id; raised when a section is deleted, so that pages
     * are never taken back for a position they didn't show.
     */
    long pageIdOffset;
    /**
     * Shown while an update is in flight; every callback path dismisses it, and onDestroy
     * dismisses it if it is still showing.
     */
    ProgressDialog dialog;
    /**
     * Looked up in onCreateOptionsMenu and null until then, which is why changeContentEditedState
     * checks both items.
     */
    MenuItem actionNext;
    MenuItem actionDone;
    public boolean isVisibleToUser;
    /**
     * True when launched as step 1 of creating an event: the action is Next, the result goes back
     * through setResult, and edits are saved on pause rather than submitted.
     */
    public boolean isAddEvent;
    public boolean isContentEdited;
    /**
     * Comma-separated titles of edited sections, built by appendContentEditedString and sent as
     * sectionsSubjectedToReview; cleared after a successful update.
     */
    StringBuilder contentsEdited = new StringBuilder();
    /**
     * Taken from the event in setData and used as the key when onPause saves the draft.
     */
    String eventPreferenceId;
    /**
     * Set in onDestroy; the token and network callbacks check it so they don't touch dialogs or
     * show toasts for a finished activity.
     */
    boolean isDestroyed;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_basic_details);
        // When the extra is absent the screen edits an existing event.
        isAddEvent = getIntent().getBooleanExtra("is_add_event", false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if (isAddEvent) {
            getSupportActionBar().setTitle("Step 1: Basic Details");
        } else {
            getSupportActionBar().setTitle("Event Details");
        }

        // With an id, nothing is shown until EventDetailsUtils calls back and
        // onEventDetailsLoadComplete runs setData; without one the event must come in the intent,
        // and setData ends the screen if it is missing.
        String eventId = getIntent().getStringExtra("event_id");
        if (eventId != null) {
            String userId = Preferences.getInstance(this).getUserAccountId();
            eventDetailsUtils = new EventDetailsUtils(userId, eventId, this);
        } else {
            event = getIntent().getParcelableExtra("event");
            setData();
        }

    }

    /**
     * Builds the tabs from the current event and installs a fresh adapter; it also runs after each
     * load callback, so it resets the tab list instead of appending to it.
     */
    public void setData() {
        if (event != null) {
            eventPreferenceId = event.newPreferenceId;
            TABS.clear();
            TABS.add("Basic Details");
            if (event != null && event.descriptionSections != null) {
                for (EventDescriptionSection eventDescriptionSection : event.descriptionSections) {
                    TABS.add(eventDescriptionSection.title);
                }
            }

            if (detailFragments != null) {
                detailFragments.clear();
            }

            pager = (ViewPager) this.findViewById(R.id.sections_pager);
            adapter = new EventPagerAdapter(getSupportFragmentManager());
            pager.setAdapter(adapter);
            TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
            tabLayout.setVisibility(View.VISIBLE);
            tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
            tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
            tabLayout.setupWithViewPager(pager);
            // Selects the Basic Details tab.
            tabLayout.setScrollPosition(0, 0f, true);
            // Adding appends an empty section and a tab named by its 1-based number (with 2
            // sections the new tab is Section 3 at position 3), then rebuilds the adapter and
            // moves to it. Page ids are not shifted here, because existing positions keep their
            // sections.
            findViewById(R.id.add_new_section).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    reportActionToAnalytics("basicDetailsAddSection", null);
                    changeContentEditedState(true);
                    if (event.descriptionSections == null) {
                        event.descriptionSections = new ArrayList<>();
                    }
                    TABS.add("Section " + (event.descriptionSections.size() + 1));
                    EventDescriptionSection section = new EventDescriptionSection();
                    event.descriptionSections.add(section);
                    EventPagerAdapter adapter = new EventPagerAdapter(getSupportFragmentManager());
                    pager.setAdapter(adapter);
                    pager.setCurrentItem(TABS.size() - 1);
                }
            });
        } else {
            Toast.makeText(this, "Problem loading event. Try again", Toast.LENGTH_SHORT).show();
            this.finish();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        isVisibleToUser = true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Clearing first stops items being added twice if the menu is rebuilt;
        // changeContentEditedState(false) then sets initial visibility and also resets the edited
        // flag.
        menu.clear();
        getMenuInflater().inflate(R.menu.menu_create_new_coupon, menu);
        actionDone = menu.findItem(R.id.action_create_coupon);
        actionNext = menu.findItem(R.id.action_next_step);
        changeContentEditedState(false);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        } else if (item.getItemId() == R.id.action_create_coupon || item.getItemId() == R.id.action_next_step) {
            // Nothing is saved when validation fails; checkIfValid has already shown the reason.
            if (checkIfValid()) {
                updateEventData();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Typed text is copied into the event first, so both the returned result and the submitted
     * request carry it.
     */
    public void updateEventData() {
        updateEventObject();
        if (isAddEvent) {
            Intent intent = new Intent();
            intent.putExtra("event", event);
            setResult(RESULT_OK, intent);
            this.finish();
        } else {


            // Changes to an event that is live or already under review mark it for review, listing
            // the edited sections.
            if (event.isPublished || event.isUnderReview) {
                event.isEventSubjectedToReview = true;
                event.sectionsSubjectedToReview = contentsEdited.toString();
            }
            reportActionToAnalytics("updateEventClick", null);

            dialog = ProgressDialog.show(this, null, "Updating Event. Please wait..");
            ((OrganizerApplication) this.getApplication()).getToken(new RefreshIdTokenCallback() {
                @Override
                public void onSuccess(String idToken, String accessToken, int type) {
                    if (!isDestroyed) {
                        UpdateEventRequest.submit(BasicDetailsActivity.this, event, Request.Priority.IMMEDIATE, idToken, new Response.Listener<Void>() {
                            @Override
                            public void onResponse(Void response, boolean fromCache) {
                                if (!isDestroyed) {
                                    // Once the server accepts, the edit list and the Done button
                                    // reset, so leaving no longer warns.
                                    contentsEdited = new StringBuilder();
                                    changeContentEditedState(false);
                                    dialog.dismiss();
                                    Toast.makeText(BasicDetailsActivity.this, "Event updated successfully.It could take a few seconds to reflect here.", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                if (!isDestroyed) {
                                    parseNetworkError(error);
                                    dialog.dismiss();
                                }

                            }
                        });
                    }
                }

                @Override
                public void onFailure(Throwable error) {
                    if (!isDestroyed) {
                        Toast.makeText(BasicDetailsActivity.this, "Some problem occurred. Please try again.", Toast.LENGTH_SHORT).show();
                        dialog.dismiss();
                    }
                }
            });
        }
    }

    /**
     * Shows the message from a JSON body shaped as error.message with the exception class prefix
     * removed, e.g. "java.io.IOException: Title taken" becomes " Title taken". With no body, or no
     * error or message key, nothing is shown; a body that isn't JSON gives a generic toast.
     */
    public void parseNetworkError(VolleyError volleyError) {
        try {
            if (volleyError == null || volleyError.networkResponse == null || volleyError.networkResponse.data == null) {
                return;
            }
            String responseBody = new String(volleyError.networkResponse.data, "UTF-8");
            JSONObject data = new JSONObject(responseBody);
            if (data.has("error")) {
                JSONObject error = data.getJSONObject("error");
                if (error.has("message")) {
                    Toast.makeText(this, error.getString("message").replace("java.io.IOException:", ""), Toast.LENGTH_LONG).show();
                }
            }
        } catch (JSONException exception) {
            Toast.makeText(this, "Some problem occurred. Please try again.", Toast.LENGTH_SHORT).show();
        } catch (UnsupportedEncodingException exception) {
            Toast.makeText(this, "Some problem occurred. Please try again.", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Writes each recorded page's trimmed title and content into the event: position 0 sets the
     * event's title and description, position p sets section p-1. A blank field leaves the stored
     * value as it was, so clearing a field on screen does not clear it in the event, and sections
     * whose page was never created keep their values.
     */
    public void updateEventObject() {
        List<Integer> positions = new ArrayList<>(detailFragments.keySet());

        for (int i = 0; i < positions.size(); i++) {
            EventBasicDetailsFragment detailsFragment = detailFragments.get(positions.get(i));
            if (detailsFragment.getTitleText().getText() != null && detailsFragment.getTitleText().getText().toString().trim().length() > 0) {
                if (positions.get(i) == 0) {
                    event.setTitle(detailsFragment.getTitleText().getText().toString().trim());
                } else {
                    event.descriptionSections.get(positions.get(i) - 1).setName(detailsFragment.getTitleText().getText().toString().trim());
                }
            }

            if (detailsFragment.getCurrentContent() != null && detailsFragment.getCurrentContent().toString().trim().length() > 0) {
                if (positions.get(i) == 0) {
                    event.setDescription(detailsFragment.getCurrentContent().toString().trim());
                } else {
                    event.descriptionSections.get(positions.get(i) - 1).setDescription(detailsFragment.getCurrentContent().toString().trim());
                }
            }
        }
    }


    /**
     * Validates only the page at the first key the map's key set yields, not every page. Its
     * trimmed title must be 5 to 80 characters and the visible text of its content at least 450; a
     * title of Gala (4 characters) fails. Each toast says Event or Section by whether that page is
     * position 0, and with no pages recorded the check passes.
     */
    public boolean checkIfValid() {
        List<Integer> positions = new ArrayList<>(detailFragments.keySet());
        String validity;
        if (positions.size() > 0) {
            EventBasicDetailsFragment detailsFragment = detailFragments.get(positions.get(0));
            if (detailsFragment.getTitleText() != null && detailsFragment.getTitleText().getText() != null && detailsFragment.getTitleText().getText().toString().trim().length() >= 5) {
                if (detailsFragment.getTitleText().getText().toString().trim().length() > 80) {
                    Toast.makeText(this, positions.get(0) == 0 ? "Event title can be of max 80 characters" : "Section title can be of max 80 characters", Toast.LENGTH_SHORT).show();
                    return false;
                }

            } else {
                Toast.makeText(this, positions.get(0) == 0 ? "Event title of at least 5 characters is required" : "Section title of at least 5 characters is required", Toast.LENGTH_SHORT).show();
                pager.setCurrentItem(positions.get(0));
                return false;
            }
            // The first fromHtml turns escaped markup such as "&lt;p&gt;" into real tags and the
            // second drops them, so only visible text is counted.
            if (detailsFragment.getCurrentContent() != null) {
                // Strip the markup before measuring the description length
                validity = Html.fromHtml(Html.fromHtml(detailsFragment.getCurrentContent()).toString()).toString().trim();
                if (validity == null || validity.length() < 450) {
                    Toast.makeText(this, positions.get(0) == 0 ? "Event description of at least 450 characters is required" : "Section description of at least 450 characters is required", Toast.LENGTH_SHORT).show();
                    pager.setCurrentItem(positions.get(0));
                    return false;
                }

            } else {
                Toast.makeText(this, positions.get(0) == 0 ? "Event description of at least 450 characters is required" : "Section description of at least 450 characters is required", Toast.LENGTH_SHORT).show();
                pager.setCurrentItem(positions.get(0));
                return false;
            }

        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // Only an existing event with unsubmitted edits asks first; in add mode onPause saves the
        // draft instead.
        if (isContentEdited && !isAddEvent) {
            unsavedDataAlert();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Records a section title once: with Venue recorded, adding Agenda gives Venue,Agenda, and
     * adding Venue again changes nothing. Presence is tested as a substring of the whole string.
     */
    public void appendContentEditedString(String title) {
        if (!contentsEdited.toString().contains(title)) {
            if (contentsEdited.length() > 0) {
                contentsEdited.append(",");
            }
            contentsEdited.append(title);
        }
    }

    /**
     * In add mode Next is visible and Done hidden whatever the state; in edit mode Next is hidden
     * and Done shows only while there are edits.
     */
    public void changeContentEditedState(boolean state) {
        isContentEdited = state;
        if (isAddEvent) {
            if (actionNext != null) {
                actionNext.setVisible(true);
            }
            if (actionDone != null) {
                actionDone.setVisible(false);
            }
        } else {
            if (actionNext != null) {
                actionNext.setVisible(false);
            }
            if (actionDone != null) {
                if (isContentEdited) {
                    actionDone.setVisible(true);
                } else {
                    actionDone.setVisible(false);
                }
            }
        }
    }

    /**
     * Yes finishes the activity without saving; No only closes the dialog.
     */
    public void unsavedDataAlert() {
        new AlertDialog.Builder(this)
                .setTitle("Unsaved Data")
                .setMessage("You have unsaved changes. Are you sure you want to continue ? ")
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                BasicDetailsActivity.this.finish();
            }
        }).show();
    }

    /**
     * Deletes the section shown at this pager position (1 for the first section). The guard needs
     * a tab and a section for the position and a recorded page; otherwise nothing is removed,
     * though the screen is still marked as edited.
     */
    public void removePositionFromAdapter(int position) {
        List<Integer> keys = new ArrayList<>(detailFragments.keySet());
        changeContentEditedState(true);
        if (TABS.size() >= (position + 1) && event.descriptionSections.size() >= position && detailFragments.containsKey(position)) {
            // What was typed is kept in the event and the section goes from it. New page ids make
            // the rebuilt pages show the remaining sections at their new positions, rather than
            // the old pages (and their typed text) that the fragment manager keeps.
            updateEventObject();
            event.descriptionSections.remove(position - 1);
            // Raising the offset by the old tab count puts every new id past every old one: with
            // offset 0 and 4 tabs, old ids were 0 to 3 and the three rebuilt pages get 4, 5 and 6.
            pageIdOffset += TABS.size();
            TABS.remove(position);
            detailFragments.remove(position);
            EventPagerAdapter eventPagerAdapter = new EventPagerAdapter(getSupportFragmentManager());
            pager.setAdapter(eventPagerAdapter);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen in add mode copies typed text into the event and saves it under the
        // preference id captured in setData, so the draft is kept.
        if (isAddEvent) {
            updateEventObject();
            saveEventToFirebase(eventPreferenceId, event);
        }
    }

    /**
     * Supplies one EventBasicDetailsFragment per tab. Each new instance replaces detailFragments
     * with an empty map, which getItem and instantiateItem refill as pages are shown.
     */
    public class EventPagerAdapter extends FragmentPagerAdapter {

        public EventPagerAdapter(FragmentManager fm) {
            super(fm);
            detailFragments = new HashMap<>();
        }

        @Override
        public Fragment getItem(int position) {
            // Each page gets the whole event and its position as desc_pos; isFirst marks the
            // event's own page.
            Bundle args = new Bundle();
            if (event != null) {
                args.putParcelable("event", event);
            }
            if (position == 0) {
                args.putBoolean("isFirst", true);
            }
            args.putInt("desc_pos", position);
            EventBasicDetailsFragment eventBasicDetailsFragment = EventBasicDetailsFragment.newInstance(args);
            if (!detailFragments.containsValue(eventBasicDetailsFragment)) {
                detailFragments.put(position, eventBasicDetailsFragment);
            }
            return eventBasicDetailsFragment;
        }

        /**
         * FragmentPagerAdapter looks up kept fragments by this id, so an unchanged id brings back
         * the old page for that position.
         */
        @Override
        public long getItemId(int position) {
            return pageIdOffset + position;
        }

        /**
         * A page that the fragment manager still holds is shown again without getItem, so it is
         * recorded here too.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            EventBasicDetailsFragment page = (EventBasicDetailsFragment) super.instantiateItem(container, position);
            detailFragments.put(position, page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }


        /**
         * A page owns a view only if that view is the fragment's root view.
         */
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return ((Fragment) object).getView() == view;
        }

        @Override
        public int getCount() {
            return TABS.size();
        }


        @Override
        public CharSequence getPageTitle(int position) {
            return TABS.get(position);
        }

        /**
         * POSITION_NONE tells the pager that every page is gone whenever it asks, so pages are
         * rebuilt rather than left at stale positions.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }

    @Override
    public void onEventDetailsLoadComplete(Event event) {
        this.event = event;
        setData();
    }

    @Override
    public void onEventDetailsLoadEmpty() {
        Toast.makeText(this, "No event found", Toast.LENGTH_SHORT).show();
        this.finish();
    }

    /**
     * Any load error closes the screen; only permission and network errors show a message first.
     */
    @Override
    public void onEventDetailsLoadError(DatabaseError error) {
        if (error.getCode() == DatabaseError.PERMISSION_DENIED) {
            Toast.makeText(this, "Permission Denied", Toast.LENGTH_SHORT).show();
        } else if (error.getCode() == DatabaseError.NETWORK_ERROR) {
            Toast.makeText(this, "Oops! Something went wrong. Try again", Toast.LENGTH_SHORT).show();
        }
        this.finish();
    }

    @Override
    protected void onDestroy() {
        // Set first so that callbacks arriving during or after teardown are ignored; an open
        // progress dialog is dismissed so it does not outlive the window.
        isDestroyed = true;
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (eventDetailsUtils != null) {
            eventDetailsUtils.removeRef();
        }
        super.onDestroy();
    }
}
