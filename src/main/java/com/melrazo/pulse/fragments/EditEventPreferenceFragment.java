/*
 * Lets an organizer view and change one event's settings from a preference screen. onCreate
 * inflates the screen, caches its rows, hides the ticketing extras and hands the event id to
 * EventDetailsUtils; its load callbacks store the event and call setData, which sets the ticketing
 * and publish switches and builds a switch for each of the first three occurrences. Navigation
 * rows open an edit activity with the event id. Each switch asks for confirmation, gets a token
 * from OrganizerApplication and sends a request, and flips itself back when the user declines or
 * the call fails. The dialog field holds the progress dialog of whichever request started last.
 */
package com.melrazo.pulse.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.auth0.api.callback.RefreshIdTokenCallback;
import com.melrazo.pulse.OrganizerApplication;
import com.melrazo.pulse.R;
import com.melrazo.pulse.data.Event;
import com.melrazo.pulse.data.EventCategory;
import com.melrazo.pulse.data.EventTiming;
import com.melrazo.pulse.firebaseUtils.EventDetailsUtils;
import com.melrazo.pulse.network.DeleteEventRequestApi;
import com.melrazo.pulse.network.EnableOccurrenceTicketingApi;
import com.melrazo.pulse.network.EnableTicketingApi;
import com.melrazo.pulse.network.PublishEventApi;
import com.melrazo.pulse.screens.BaseActivity;
import com.melrazo.pulse.screens.BasicDetailsActivity;
import com.melrazo.pulse.screens.ConfirmationEmailActivity;
import com.melrazo.pulse.screens.EditEventActivity;
import com.melrazo.pulse.screens.EventAddonsActivity;
import com.melrazo.pulse.screens.EventBookingFormActivity;
import com.melrazo.pulse.screens.EventCategoryActivity;
import com.melrazo.pulse.screens.EventDateTimeActivity;
import com.melrazo.pulse.screens.EventImagesActivity;
import com.melrazo.pulse.screens.EventTaxesActivity;
import com.melrazo.pulse.screens.EventVenueActivity;
import com.melrazo.pulse.screens.EventsListActivity;
import com.melrazo.pulse.screens.OTPVerifyScreen;
import com.melrazo.pulse.screens.OnlineReservationsActivity;
import com.melrazo.pulse.screens.OrganizerCouponCodeActivity;
import com.melrazo.pulse.screens.QuestionTemplateActivity;
import com.melrazo.pulse.screens.RequestPhoneNumberActivity;
import com.melrazo.pulse.user.Preferences;
import com.melrazo.pulse.utils.DateTimeUtils;
import com.google.firebase.database.DatabaseError;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Shows all the preferences for an event and allow for edit them
 */
public class EditEventPreferenceFragment extends PreferenceFragment implements Preference.OnPreferenceClickListener
        , Preference.OnPreferenceChangeListener, EventDetailsUtils.OnEventDetailsLoadListener {
    /**
     * Rows looked up by key in onCreate; onPreferenceClick compares the clicked preference to
     * these fields by identity to pick the activity to open.
     */
    Preference couponCodes;
    Preference onlineReservations;
    Preference eventType;
    Preference dateTime;
    Preference eventVenue;
    Preference eventImages;
    Preference prefDeleteEvent;
    Preference basicDetails;
    Preference emailConfirmation;
    /**
     * Null until onEventDetailsLoadComplete gets a non-null event. onPreferenceClick and
     * checkAddonPreferenceState do nothing while it is null, and the switch handlers read event.id
     * from it.
     */
    Event event;
    /**
     * Its key, "pref_key_enable_ticketing", is the dependency of every occurrence switch, so these
     * switches are disabled while it is off.
     */
    SwitchPreference prefEnableTicketing;
    SwitchPreference prefPublishEvent;
    /**
     * Delivers the event through the three OnEventDetailsLoadListener callbacks below. removeRef
     * is called on it from onDestroy and again after a successful delete.
     */
    EventDetailsUtils eventDetailsUtils;
    /**
     * Shared by the ticketing, publish, occurrence and delete actions. Each action overwrites it
     * when it starts, and every success or failure callback dismisses whatever dialog the field
     * holds at that moment.
     */
    ProgressDialog dialog;
    /**
     * Occurrence switches and the "View All Occurrences" link that the last addDateTimePreferences
     * call added, kept so that the next call can remove exactly those rows.
     */
    ArrayList<Preference> dateTimePreferences = new ArrayList<>();
    boolean isValueSelfUpdated;
    Preference createAddons;
    Preference bookingForm;
    Preference questionTemplate;
    Preference taxesCommission;

    /**
     * The id goes into the arguments bundle under "event_id", which onCreate reads back. The
     * framework keeps a fragment's arguments when it recreates the fragment, so the id survives
     * recreation.
     */
    public static EditEventPreferenceFragment newInstance(String eventId) {
        Bundle arguments = new Bundle();
        arguments.putString("event_id", eventId);
        EditEventPreferenceFragment fragment = new EditEventPreferenceFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen must be inflated before any findPreference call; every lookup below assumes
        // the key exists and dereferences the result at once.
        addPreferencesFromResource(R.xml.edit_event_preference);
        couponCodes = findPreference("pref_key_coupon_codes");
        couponCodes.setOnPreferenceClickListener(this);
        onlineReservations = findPreference("pref_key_online_reservations");
        onlineReservations.setOnPreferenceClickListener(this);
        eventType = findPreference("pref_key_event_type");
        eventType.setOnPreferenceClickListener(this);
        dateTime = findPreference("pref_key_date_time");
        dateTime.setOnPreferenceClickListener(this);
        eventVenue = findPreference("pref_key_venue");
        eventVenue.setOnPreferenceClickListener(this);
        eventImages = findPreference("pref_key_images");
        eventImages.setOnPreferenceClickListener(this);
        createAddons = findPreference("pref_key_addons");
        createAddons.setOnPreferenceClickListener(this);
        bookingForm = findPreference("pref_key_booking_form");
        bookingForm.setOnPreferenceClickListener(this);
        taxesCommission = findPreference("pref_key_taxes");
        taxesCommission.setOnPreferenceClickListener(this);
        questionTemplate = findPreference("pref_key_question_template");
        questionTemplate.setOnPreferenceClickListener(this);

        // Set only by newInstance; if the fragment is created any other way, getArguments()
        // returns null and this line throws.
        String eventId = getArguments().getString("event_id");
        PreferenceCategory ptc = (PreferenceCategory) findPreference("online_ticketing_category");
        // The add-on, booking form and question template rows start hidden. Their references stay
        // in fields so checkAddonPreferenceState can add them back once the event is known.
        ptc.removePreference(createAddons);
        ptc.removePreference(bookingForm);
        ptc.removePreference(questionTemplate);
        prefEnableTicketing = (SwitchPreference) findPreference("pref_key_enable_ticketing");
        prefPublishEvent = (SwitchPreference) findPreference("pref_key_publish_event");
        prefDeleteEvent = findPreference("pref_key_delete_event");
        prefDeleteEvent.setOnPreferenceClickListener(this);
        basicDetails = findPreference("pref_key_basic_details");
        basicDetails.setOnPreferenceClickListener(this);
        emailConfirmation = findPreference("pref_key_confirmation_email");
        emailConfirmation.setOnPreferenceClickListener(this);
        // The logged-in organizer's account id, read from stored preferences, and the event id
        // together tell EventDetailsUtils which event to load. Each of the three load callbacks
        // hides the top progress bar that is shown next.
        String organizerId = Preferences.getInstance(getActivity()).getUserAccountId();
        eventDetailsUtils = new EventDetailsUtils(organizerId, eventId, this);
        ((EditEventActivity)getActivity()).changeTopProgressBarVisibility(View.VISIBLE);

    }

    /**
     * Called from onEventDetailsLoadComplete after event is set, and safe to run again: the
     * switches are reset, and addDateTimePreferences removes the rows it added before. Publishing
     * can be switched only when the event is neither QA-disapproved nor under review.
     */
    public void setData() {
        if (!event.isQADisapproved && !event.isUnderReview) {
            prefPublishEvent.setEnabled(true);
        } else {
            prefPublishEvent.setEnabled(false);
        }
        // The change listeners are attached only here, once the event is known, because the switch
        // handlers need event.id. They are set to null while the switches take the server values
        // and attached again right after.
        prefEnableTicketing.setOnPreferenceChangeListener(null);
        prefPublishEvent.setOnPreferenceChangeListener(null);
        prefEnableTicketing.setChecked(event.isTicketingEnabled);
        prefPublishEvent.setChecked(event.isPublished);
        prefEnableTicketing.setOnPreferenceChangeListener(this);
        prefPublishEvent.setOnPreferenceChangeListener(this);
        prefDeleteEvent.setOnPreferenceChangeListener(this);
        // Must run after event is assigned, because both calls read event fields.
        checkAddonPreferenceState();
        addDateTimePreferences();
    }

    /**
     * Adds at most three occurrence switches to the "ticketing_status" category, plus a link row
     * when more occurrences exist. With five durations, the loop adds three switches, and on the
     * fourth pass ctr is 3 and hasNext is true, so it adds the link and stops. With exactly three
     * durations, the loop ends after the third switch with no link.
     */
    public void addDateTimePreferences() {
        PreferenceCategory ptc = (PreferenceCategory) findPreference("ticketing_status");
        // Switches and the link added by an earlier load are removed first, so reloading the
        // event does not stack duplicates in the category.
        for (Preference switchPreference : dateTimePreferences) {
            ptc.removePreference(switchPreference);
        }
        dateTimePreferences.clear();
        // Evergreen events and events without durations get no occurrence rows. Because the old
        // rows were already removed, the category ends up empty of them.
        if(event.durations!=null && !event.isEverGreen) {
            Iterator<EventTiming> durationIterator = event.durations.iterator();
            int ctr = 0;
            while (durationIterator.hasNext()) {
                // This test runs before next(), so the link appears only when a fourth occurrence
                // is actually left.
                if(ctr==3) {
                    Preference tempPreference = new Preference(getActivity());
                    tempPreference.setTitle("View All Occurrences");
                    tempPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                        @Override
                        public boolean onPreferenceClick(Preference preference) {
                            ((BaseActivity)getActivity()).reportActionToAnalytics("editEventDateTimeClick",null);
                            // Opens the same screen as the "dateTime" row, for the full list of
                            // occurrences.
                            Intent intent = new Intent(getActivity(),EventDateTimeActivity.class);
                            intent.putExtra("event_id",event.id);
                            startActivity(intent);
                            return false;
                        }
                    });
                    ptc.addPreference(tempPreference);
                    dateTimePreferences.add(tempPreference);
                    break;
                }
                EventTiming duration = durationIterator.next();
                SwitchPreference preference = new SwitchPreference(getActivity());
                String startDate = DateTimeUtils.getDayDateFormat(duration.getStartDateTime());
                String startTime = DateTimeUtils.getTimeOnlyFormat(duration.getStartDateTime());
                String endDate = DateTimeUtils.getDayDateFormat(duration.getEndDateTime());
                String endTime = DateTimeUtils.getTimeOnlyFormat(duration.getEndDateTime());
                // The title is "startDate, startTime - endDate, endTime", with both parts
                // formatted by DateTimeUtils. The span shrinks the whole text to 80% of the normal
                // size so the long string fits.
                SpannableString title = new SpannableString(startDate + ", " + startTime + " - " + endDate + ", " + endTime);
                title.setSpan(new RelativeSizeSpan(0.8f), 0, title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // The key prefix "key_date_time_pref" is 18 characters long, which
                // onPreferenceChange relies on. For an occurrence with id 42 the key is
                // "key_date_time_pref42", and substring(18) gives back "42".
                preference.setKey("key_date_time_pref" + duration.getId());
                preference.setTitle(title);
                preference.setSummaryOn("Ticketing enabled for this occurrence");
                preference.setSummaryOff("Ticketing disabled for this occurrence");
                // The listener is detached while the switch takes the occurrence's server value,
                // and this handler is attached after it is added.
                preference.setOnPreferenceChangeListener(null);
                preference.setChecked(duration.isTicketingEnabled());
                ptc.addPreference(preference);
                // Greys out the occurrence switch whenever the event-level ticketing switch is
                // off.
                preference.setDependency("pref_key_enable_ticketing");
                dateTimePreferences.add(preference);
                preference.setOnPreferenceChangeListener(this);
                ctr++;
            }

        }
    }

    /**
     * Checks the extra ticketing rows again each time the screen returns to the front, for example
     * after a child edit activity closes. Until the first load it does nothing, because event is
     * still null.
     */
    @Override
    public void onResume() {
        super.onResume();
        checkAddonPreferenceState();

    }

    /**
     * The add-on row is shown only when ehPrices has entries. The booking form row is shown
     * whenever an event is loaded. The question template row appears with a title picked from the
     * categories or the occurrence dates. PreferenceGroup.addPreference returns early for a row
     * that is already present, so calling this repeatedly adds no duplicates.
     */
    public void checkAddonPreferenceState() {
        if(event != null) {
            PreferenceCategory ptc = (PreferenceCategory) findPreference("online_ticketing_category");
            if (event.ehPrices == null || event.ehPrices.size() == 0) {
                ptc.removePreference(createAddons);
                ptc.addPreference(bookingForm);
            } else {
                ptc.addPreference(createAddons);
                ptc.addPreference(bookingForm);
            }
            // The getaway category is tested first, so an event in both New Year categories gets
            // the getaway title. The party title applies to the party category, or to any
            // occurrence that isInNewYearWindow accepts.
            if (event.categories != null && event.categories.size() > 0 && event.categories.contains(EventCategory.NEW_YEAR_GETAWAYS.categoryName)) {
                questionTemplate.setTitle("Is it an New Year Getaway Event?");
                ptc.addPreference(questionTemplate);
            } else if ((event.categories != null && event.categories.size() > 0 && event.categories.contains(EventCategory.NEW_YEAR_PARTIES.categoryName)) || (event.durations != null && event.durations.size() > 0 && isInNewYearWindow())) {
                questionTemplate.setTitle("Is it a New Year Party Event?");
                ptc.addPreference(questionTemplate);
            } else {
                ptc.removePreference(questionTemplate);
            }
        }
    }

    /**
     * Returns true at the first occurrence whose start time in milliseconds lies in the fixed
     * half-open range: the lower bound is included and the upper bound is excluded. The caller
     * checks durations for null and empty before calling, and this method dereferences it without
     * a check.
     */
    public boolean isInNewYearWindow() {
        boolean showQuestionTemplate = false;
        for(EventTiming eventTiming : event.durations) {
            if(eventTiming.getStartDateTime()>= 1514140200000L && eventTiming.getStartDateTime() < 1514745000000L) {
                showQuestionTemplate = true;
                break;
            }
        }
        return showQuestionTemplate;
    }
    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Each branch logs an analytics action, then opens the matching screen with the event id.
     * Clicks before the event has loaded are ignored.
     */
    @Override
    public boolean onPreferenceClick(Preference preference) {
        if(event != null) {
            if (preference == couponCodes) {
                ((BaseActivity)getActivity()).reportActionToAnalytics("editEventCouponsClick",null);
                Intent intent = new Intent(getActivity(), OrganizerCouponCodeActivity.class);
                intent.putExtra("coupon_page_type", OrganizerCouponCodeActivity.COUPON_PAGE_TYPE_EVENT);
                intent.putExtra("event_id", event.id);
                startActivity(intent);
            } else if(preference == onlineReservations) {
                ((BaseActivity)getActivity()).reportActionToAnalytics("editEventOnlineReservations",null);
                Intent intent = new Intent(getActivity(), OnlineReservationsActivity.class);
                intent.putExtra("event_id",event.id);
                startActivity(intent);
            } else if (preference == eventType) {
                ((BaseActivity)getActivity()).reportActionToAnalytics("editEventCategoryClick",null);
                Intent intent = new Intent(getActivity(),EventCategoryActivity.class);
                intent.putExtra("event_id",event.id);
                startActivity(intent);
            } else if (preference == dateTime) {
                ((BaseActivity)getActivity()).reportActionToAnalytics("editEventDateTimeClick",null);
                Intent intent = new Intent(getActivity(),EventDateTimeActivity.class);
                intent.putExtra("event_id",event.id);
                startActivity(intent);
            } else if (preference == eventVenue) {
                ((BaseActivity)getActivity()).reportActionToAnalytics("editEventVenueClick",null);
                Intent intent = new Intent(getActivity(),EventVenueActivity.class);
                intent.putExtra("event_id",event.id);
                startActivity(intent);
            } else if (preference == eventImages) {
                ((BaseActivity)getActivity()).reportActionToAnalytics("editEventImagesClick",null);
                Intent intent = new Intent(getActivity(),EventImagesActivity.class);
                intent.putExtra("event_id",event.id);
                startActivity(intent);
            } else if (preference == basicDetails) {
                ((BaseActivity)getActivity()).reportActionToAnalytics("editEventBasicDetails",null);
                Intent intent = new Intent(getActivity(),BasicDetailsActivity.class);
                intent.putExtra("event_id",event.id);
                startActivity(intent);
            } else if (preference == emailConfirmation) {
                ((BaseActivity)getActivity()).reportActionToAnalytics("editEventEmailConfirmationClick",null);
                Intent intent = new Intent(getActivity(),ConfirmationEmailActivity.class);
                intent.putExtra("event_id",event.id);
                startActivity(intent);
            } else if (preference == prefDeleteEvent) {
                ((BaseActivity) getActivity()).reportActionToAnalytics("editEventDeleteEventClick", null);
                // The confirmation dialog is built only while the fragment is attached. "Yes"
                // starts deleteEventRequest and "No" just closes the dialog.
                if (getActivity() != null) {
                    new AlertDialog.Builder(getActivity())
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    deleteEventRequest();
                                }
                            })
                            .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            })
                            .setMessage("Event once deleted will not be shown to the users. Are you sure you want to delete this event?")
                            .setTitle("Delete Event")
                            .show();
                }
            } else if (preference == createAddons) {
                ((BaseActivity) getActivity()).reportActionToAnalytics("editEventcreateAddon",null);
                // The add-on and booking form rows can be clicked only while
                // checkAddonPreferenceState has them in the category.
                Intent intent = new Intent(getActivity(), EventAddonsActivity.class);
                intent.putExtra("event_id",event.id);
                startActivity(intent);
            }else if (preference == bookingForm) {
                ((BaseActivity) getActivity()).reportActionToAnalytics("editEventBookingForm",null);
                Intent intent = new Intent(getActivity(), EventBookingFormActivity.class);
                intent.putExtra("event_id",event.id);
                startActivity(intent);
            } else if(preference == taxesCommission) {
                ((BaseActivity) getActivity()).reportActionToAnalytics("editEventTaxesCommission",null);
                Intent intent = new Intent(getActivity(), EventTaxesActivity.class);
                intent.putExtra("event_id",event.id);
                startActivity(intent);
            } else if(preference == questionTemplate) {
                ((BaseActivity) getActivity()).reportActionToAnalytics("editEventQuestionTemplate", null);
                // The question screen gets a node_type that depends on the category, plus the
                // event id.
                Intent intent = new Intent(getActivity(), QuestionTemplateActivity.class);
                // The getaway category asks the getaway questions; the party category and the
                // New Year date range, which the row calls a party, ask the party questions.
                if (event.categories != null && event.categories.contains(EventCategory.NEW_YEAR_GETAWAYS.categoryName)) {
                    intent.putExtra("node_type", "new_year_getaway_event");
                } else {
                    intent.putExtra("node_type", "new_year_party_event");
                }
                intent.putExtra("event_id",event.id);
                startActivity(intent);
            }


        }
        // Every click, handled or not, is reported back as not consumed.
        return false;
    }

    @Override
    public void onDestroy() {
        // removeRef is called before super.onDestroy, while the fragment is still intact.
        eventDetailsUtils.removeRef();
        super.onDestroy();
    }

    /**
     * Returns true for every key it handles, so a switch shows the new state at once, before the
     * user answers the confirmation dialog. Declining, a token failure or a request error flips it
     * back with setChecked(!isChecked()). For example, a switch that was off is turned on, shows
     * on, and returns to off if "No" is tapped.
     */
    @Override
    public boolean onPreferenceChange(final Preference preference, Object newValue) {
        // When the flag is set, the next change is refused and the flag is cleared, so it only
        // ever swallows one call. The error handlers don't set it: setChecked, which they flip a
        // switch back with, doesn't call this listener.
        if(isValueSelfUpdated) {
            isValueSelfUpdated = false;
            return false;
        }
        // Event-level ticketing: the dialog wording and the request both follow the Boolean
        // newValue that the switch proposed.
        if (preference.getKey().equalsIgnoreCase("pref_key_enable_ticketing")) {
            ((BaseActivity)getActivity()).reportActionToAnalytics("changeTicketStatusClick",null);
            // A SwitchPreference always proposes a Boolean, so this cast holds for the switches
            // this fragment listens to.
            final boolean enableTciketingValue = (Boolean) newValue;
            new AlertDialog.Builder(getActivity())
                    .setTitle((enableTciketingValue ? "Enable" : "Disable") + " ticketing")
                    .setMessage("Do you want to" + (enableTciketingValue ? " enable" : " disable") + " ticketing for the event?")
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // The progress dialog is shown right away and stored in the shared
                            // field; the token callbacks and the request callbacks dismiss it.
                            EditEventPreferenceFragment.this.dialog = ProgressDialog.show(getActivity(), null, (enableTciketingValue ? "Enabling" : "Disabling") + " ticketing. Please wait");
                            ((OrganizerApplication) getActivity().getApplication()).getToken(new RefreshIdTokenCallback() {
                                @Override
                                public void onSuccess(String token, String tokenType, int validityPeriod) {
                                    // The token can arrive after the fragment has been detached.
                                    // In that case no request is sent.
                                    if(isAdded()) {
                                        // On success the switch keeps its new state and a toast
                                        // confirms it. On error the dialog and toast depend on the
                                        // activity still being there, but the switch is flipped
                                        // back in any case.
                                        EnableTicketingApi.submit(getActivity(), event.id, enableTciketingValue, token, Request.Priority.HIGH, new Response.Listener<Void>() {
                                            @Override
                                            public void onResponse(Void response, boolean isCached) {
                                                if (EditEventPreferenceFragment.this.dialog != null && getActivity() != null) {
                                                    EditEventPreferenceFragment.this.dialog.dismiss();
                                                    Toast.makeText(getActivity(), "Status updated successfully", Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        }, new Response.ErrorListener() {
                                            @Override
                                            public void onErrorResponse(VolleyError error) {
                                                if (EditEventPreferenceFragment.this.dialog != null && getActivity() != null) {
                                                    EditEventPreferenceFragment.this.dialog.dismiss();
                                                    Toast.makeText(getActivity(), "Some problem occurred. Please try again.", Toast.LENGTH_SHORT).show();
                                                }
                                                ((SwitchPreference) preference).setChecked(!((SwitchPreference) preference).isChecked());
                                            }
                                        });
                                    }
                                }

                                @Override
                                public void onFailure(Throwable error) {
                                    if (isAdded() && getActivity() != null) {
                                        Toast.makeText(getActivity(), "Some problem occurred. Please try again.", Toast.LENGTH_SHORT).show();
                                        if (EditEventPreferenceFragment.this.dialog != null) {
                                            EditEventPreferenceFragment.this.dialog.dismiss();
                                        }
                                        ((SwitchPreference) preference).setChecked(!((SwitchPreference) preference).isChecked());
                                    }
                                }
                            });
                        }
                    })
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            ((SwitchPreference) preference).setChecked(!((SwitchPreference) preference).isChecked());
                        }
                    })
                    .show();
        } else if (preference.getKey().equalsIgnoreCase("pref_key_publish_event")) {
            // Publishing is refused before any confirmation when the mobile number is unverified,
            // which is tested first, or when no number is registered. Since this method still
            // returns true, the switch has already flipped, and both buttons of either alert flip
            // it back.
            if (checkIfMobileNumberNotVerified()) {
                showPhoneNumberNotVerifiedAlertDialog(Preferences.getInstance(getActivity()).getUserUnverifiedMobile());
            } else if (checkIfMobileNumberNotRegistered()) {
                showPhoneNumberNotRegisteredAlertDialog();
            } else {
                ((BaseActivity) getActivity()).reportActionToAnalytics("changePublishEventClick", null);
                // Same confirm, token and request sequence as ticketing, with PublishEventApi.
                final boolean publishEventValue = (Boolean) newValue;
                new AlertDialog.Builder(getActivity())
                        .setTitle((publishEventValue ? "Publish" : "Unpublish") + " event")
                        .setMessage("Do you want to" + (publishEventValue ? " publish" : " unpublish") + " event?")
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                EditEventPreferenceFragment.this.dialog = ProgressDialog.show(getActivity(), null, (publishEventValue ? "Publishing" : "Unpublishing") + " event. Please wait");
                                ((OrganizerApplication) getActivity().getApplication()).getToken(new RefreshIdTokenCallback() {
                                    @Override
                                    public void onSuccess(String token, String tokenType, int validityPeriod) {
                                        if(isAdded()) {
                                            PublishEventApi.submit(getActivity(), event.id, publishEventValue, token, Request.Priority.HIGH, new Response.Listener<Void>() {
                                                @Override
                                                public void onResponse(Void response, boolean isCached) {
                                                    if (EditEventPreferenceFragment.this.dialog != null && getActivity() != null) {
                                                        EditEventPreferenceFragment.this.dialog.dismiss();
                                                        Toast.makeText(getActivity(), "Status updated successfully", Toast.LENGTH_SHORT).show();
                                                    }
                                                }
                                            }, new Response.ErrorListener() {
                                                @Override
                                                public void onErrorResponse(VolleyError error) {
                                                    if (EditEventPreferenceFragment.this.dialog != null && getActivity() != null) {
                                                        EditEventPreferenceFragment.this.dialog.dismiss();
                                                        Toast.makeText(getActivity(), "Some problem occurred. Please try again.", Toast.LENGTH_SHORT).show();
                                                    }
                                                    ((SwitchPreference) preference).setChecked(!((SwitchPreference) preference).isChecked());
                                                }
                                            });
                                        }
                                    }

                                    @Override
                                    public void onFailure(Throwable error) {
                                        if (isAdded() && getActivity() != null) {
                                            Toast.makeText(getActivity(), "Some problem occurred. Please try again.", Toast.LENGTH_SHORT).show();
                                            if (EditEventPreferenceFragment.this.dialog != null) {
                                                EditEventPreferenceFragment.this.dialog.dismiss();
                                            }
                                            ((SwitchPreference) preference).setChecked(!((SwitchPreference) preference).isChecked());
                                        }
                                    }
                                });
                            }
                        })
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                ((SwitchPreference) preference).setChecked(!((SwitchPreference) preference).isChecked());
                            }
                        })
                        .show();
            }
        } else if (preference.getKey().startsWith("key_date_time_pref")) {
            // Occurrence switches are recognised by the key prefix that addDateTimePreferences
            // gives them.
            final boolean enableOccurrenceTicketingValue = (Boolean) newValue;
            new AlertDialog.Builder(getActivity())
                    .setTitle((enableOccurrenceTicketingValue ? "Enable" : "Disable") + " ticketing")
                    .setMessage("Do you want to " + (enableOccurrenceTicketingValue ? "Enable" : "Disable") + " ticketing for " + preference.getTitle() + "?")
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Strips the 18-character "key_date_time_pref" prefix to get the
                            // occurrence id. For example, "key_date_time_pref7" gives 7. A
                            // non-numeric suffix would throw NumberFormatException here.
                            final long occurrenceId = Long.parseLong(preference.getKey().substring(18, preference.getKey().length()));
                            EditEventPreferenceFragment.this.dialog = ProgressDialog.show(getActivity(), null, (enableOccurrenceTicketingValue ? "Enabling" : "Disabling") + " ticketing. Please wait");
                            System.out.println("Requesting Token");
                            ((OrganizerApplication) getActivity().getApplication()).getToken(new RefreshIdTokenCallback() {
                                @Override
                                public void onSuccess(String token, String tokenType, int validityPeriod) {
                                    if(isAdded()) {
                                        // The request carries both the event id and the occurrence
                                        // id. Success and failure handling matches the event-level
                                        // switch.
                                        EnableOccurrenceTicketingApi.submit(getActivity(), event.id, occurrenceId, enableOccurrenceTicketingValue, token, Request.Priority.HIGH, new Response.Listener<Void>() {
                                            @Override
                                            public void onResponse(Void response, boolean isCached) {
                                                if (EditEventPreferenceFragment.this.dialog != null && getActivity() != null) {
                                                    EditEventPreferenceFragment.this.dialog.dismiss();
                                                    Toast.makeText(getActivity(), "Status updated successfully", Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        }, new Response.ErrorListener() {
                                            @Override
                                            public void onErrorResponse(VolleyError error) {
                                                if (EditEventPreferenceFragment.this.dialog != null && getActivity() != null) {
                                                    EditEventPreferenceFragment.this.dialog.dismiss();
                                                    Toast.makeText(getActivity(), "Some problem occurred. Please try again.", Toast.LENGTH_SHORT).show();
                                                }
                                                ((SwitchPreference) preference).setChecked(!((SwitchPreference) preference).isChecked());
                                            }
                                        });
                                    }
                                }

                                @Override
                                public void onFailure(Throwable error) {
                                    if (isAdded() && getActivity() != null) {
                                        Toast.makeText(getActivity(), "Some problem occurred. Please try again.", Toast.LENGTH_SHORT).show();
                                        if (EditEventPreferenceFragment.this.dialog != null) {
                                            EditEventPreferenceFragment.this.dialog.dismiss();
                                        }
                                        ((SwitchPreference) preference).setChecked(!((SwitchPreference) preference).isChecked());
                                    }
                                }
                            });
                        }
                    })
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            ((SwitchPreference) preference).setChecked(!((SwitchPreference) preference).isChecked());
                        }
                    })
                    .show();

        }
        // Accepting the change lets the switch show it while the request runs. Keys that match no
        // branch are accepted with no further action.
        return true;
    }

    /**
     * Both buttons flip the publish switch back, because the change was already accepted. "Okay"
     * also opens OTPVerifyScreen with the unverified number it is given.
     */
    public void showPhoneNumberNotVerifiedAlertDialog(final String mobileNum) {
        new android.support.v7.app.AlertDialog.Builder(getActivity()).setTitle("Mobile number not verified").setMessage("Please verify your mobile number first").setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                prefPublishEvent.setChecked(!prefPublishEvent.isChecked());
            }
        }).setPositiveButton("Okay", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(getActivity(), OTPVerifyScreen.class);
                intent.putExtra("mobile_num", mobileNum);
                startActivity(intent);
                dialog.dismiss();
                prefPublishEvent.setChecked(!prefPublishEvent.isChecked());
            }
        }).show();
    }
    /**
     * Same as the unverified case, except that "Okay" opens RequestPhoneNumberActivity with no
     * extras.
     */
    public void showPhoneNumberNotRegisteredAlertDialog() {
        new android.support.v7.app.AlertDialog.Builder(getActivity()).setTitle("Mobile number not registered").setMessage("Please register your mobile number first").setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                prefPublishEvent.setChecked(!prefPublishEvent.isChecked());
            }
        }).setPositiveButton("Okay", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(getActivity(), RequestPhoneNumberActivity.class);
                startActivity(intent);
                dialog.dismiss();
                prefPublishEvent.setChecked(!prefPublishEvent.isChecked());
            }
        }).show();
    }

    /**
     * True whenever an unverified mobile number is stored, even if a registered number is also
     * stored.
     */
    public boolean checkIfMobileNumberNotVerified() {
        if (Preferences.getInstance(getActivity()).getUserUnverifiedMobile() == null) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * True when no registered mobile number is stored.
     */
    public boolean checkIfMobileNumberNotRegistered() {
        if (Preferences.getInstance(getActivity()).getUserMobile() == null) {
            return true;
        } else {
            return false;
        }
    }
    /**
     * Shows a progress dialog, gets a token, then sends the delete request. On success it detaches
     * the loader and leaves the screen. On failure it only dismisses the dialog and shows a toast,
     * leaving the screen as it was.
     */
    public void deleteEventRequest() {
        dialog = ProgressDialog.show(getActivity(), null, "Deleting Event. Please wait..");
        ((OrganizerApplication) getActivity().getApplication()).getToken(new RefreshIdTokenCallback() {
            @Override
            public void onSuccess(String token, String tokenType, int validityPeriod) {
                // If the fragment has detached by the time the token arrives, no delete is sent
                // and the progress dialog stays open.
                if(isAdded()) {
                    DeleteEventRequestApi.submit(getActivity(), event.id, token, Request.Priority.HIGH, new Response.Listener<Void>() {
                        @Override
                        public void onResponse(Void response, boolean isCached) {
                            if (dialog != null && getActivity() != null) {
                                dialog.dismiss();
                                Toast.makeText(getActivity(), "Event Deleted Successfully. It may take a few seconds to reflect changes here", Toast.LENGTH_SHORT).show();
                                // The event is gone: its removal from eventsDetails is no "not
                                // found".
                                eventDetailsUtils.removeRef();
                                // Runs only when the activity is still there, after removeRef, so
                                // the load callbacks cannot close the activity a second time.
                                openEventBrowseActivity();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if (dialog != null && getActivity() != null) {
                                dialog.dismiss();
                                Toast.makeText(getActivity(), "Some problem occurred. Please try again.", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            }

            @Override
            public void onFailure(Throwable error) {
                if (isAdded() && getActivity() != null) {
                    Toast.makeText(getActivity(), "Some problem occurred. Please try again.", Toast.LENGTH_SHORT).show();
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            }
        });
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP reuses an EventsListActivity already in the task and closes the
     * activities above it. The host activity is then finished as well.
     */
    public void openEventBrowseActivity() {
        Intent intent = new Intent(getActivity(), EventsListActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        getActivity().finish();
    }

    /**
     * A null event is handled like an empty result: a toast, then the host activity is finished.
     * In every case the top progress bar shown in onCreate is hidden.
     */
    @Override
    public void onEventDetailsLoadComplete(Event event) {
        if(event != null) {
            this.event = event;
            setData();

        }else {
            // Without an event, none of the rows on this screen could work, so the screen closes.
            Toast.makeText(getActivity(),"No event found for edit",Toast.LENGTH_SHORT).show();
            getActivity().finish();
        }
        ((EditEventActivity)getActivity()).changeTopProgressBarVisibility(View.GONE);
    }

    /**
     * Nothing exists under this event id, so the editor closes after hiding the progress bar.
     */
    @Override
    public void onEventDetailsLoadEmpty() {
        ((EditEventActivity)getActivity()).changeTopProgressBarVisibility(View.GONE);
        Toast.makeText(getActivity(),"No event found for edit",Toast.LENGTH_SHORT).show();
        getActivity().finish();

    }

    /**
     * Network errors and permission errors close the editor with their own message. Any other
     * error code only hides the progress bar, leaving the screen open with event still null, so
     * the navigation rows ignore clicks.
     */
    @Override
    public void onEventDetailsLoadError(DatabaseError error) {
        ((EditEventActivity)getActivity()).changeTopProgressBarVisibility(View.GONE);
        if(error.getCode() == DatabaseError.NETWORK_ERROR) {
            Toast.makeText(getActivity(),"No internet available",Toast.LENGTH_SHORT).show();
            getActivity().finish();

        }else if(error.getCode() == DatabaseError.PERMISSION_DENIED) {
            Toast.makeText(getActivity(),"You don't have the permission to edit this event.",Toast.LENGTH_SHORT).show();
            getActivity().finish();
        }
    }
}
