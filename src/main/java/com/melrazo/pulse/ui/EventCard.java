/*
 * Binds one event summary into a recyclable list card and lets the organizer publish an
 * unpublished event straight from that card. A list adapter inflates the card through newInstance
 * and then calls bindEventView for each position it shows. bindEventView sets the card's status
 * banner, ticketing badge, past label, image, text and stats from the event. Tapping go-live runs
 * publishEvent, which first checks the stored mobile numbers and sends the user to verify or
 * register one. Otherwise it fetches an id token and submits the publish request, and the progress
 * dialog field links those asynchronous callbacks back to this card.
 */
package com.melrazo.pulse.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.auth0.api.callback.RefreshIdTokenCallback;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.melrazo.pulse.OrganizerApplication;
import com.melrazo.pulse.R;
import com.melrazo.pulse.data.EventCardObject;
import com.melrazo.pulse.data.EventTiming;
import com.melrazo.pulse.network.PublishEventApi;
import com.melrazo.pulse.screens.BaseActivity;
import com.melrazo.pulse.screens.EventsListActivity;
import com.melrazo.pulse.screens.NewEventDetailActivity2;
import com.melrazo.pulse.screens.OTPVerifyScreen;
import com.melrazo.pulse.screens.RequestPhoneNumberActivity;
import com.melrazo.pulse.user.Preferences;

/**
 * Viewholder for an event card
 */
public class EventCard extends RecyclerView.ViewHolder {

    /**
     * Child views are looked up once in the constructor, so binding a recycled card only updates
     * them and does not search the view tree again.
     */
    private final ImageView bgView;
    private final ImageView pastEventLabel;
    private final TextView titleView;
    private final TextView venueView;

    private final LinearLayout salesLayout;
    private final LinearLayout leadsLayout;
    private final LinearLayout viewsLayout;
    private final LinearLayout favsLayout;

    private final TextView salesStatView;
    private final TextView leadsStatView;
    private final TextView viewsStatView;
    private final TextView favsStatView;
    private ImageView deleteDraft;
    private TextView goLiveText;
    private TextView publishEventText;
    private LinearLayout publishEvent;
    private LinearLayout viewAllEvents;
    private LinearLayout upcomingEvent;
    private LinearLayout ticketingStatusLayout;
    private TextView ticketingStatus;
    /**
     * Progress dialog of the latest publish request on this card; the submit callbacks dismiss it,
     * and they do nothing when it is null.
     */
    ProgressDialog dialog;

    /**
     * The layout is inflated unattached, with attachToRoot false, because RecyclerView adds item
     * views to the parent itself; the parent is passed only so the card gets matching layout
     * params.
     */
    public static EventCard newInstance(Activity context, ViewGroup parent) {
        LayoutInflater inflater = context.getLayoutInflater();
        View view = inflater.inflate(R.layout.card_event, parent, false);
        return new EventCard(view);
    }

    /**
     * Each id is looked up in the view passed in; findViewById returns null for an id that is
     * absent from it.
     */
    public EventCard(View itemView) {
        super(itemView);

        bgView = (ImageView) itemView.findViewById(R.id.event_bg);
        pastEventLabel = (ImageView) itemView.findViewById(R.id.past_event_label);
        titleView = (TextView) itemView.findViewById(R.id.event_title);
        venueView = (TextView) itemView.findViewById(R.id.event_venue);

        salesLayout = (LinearLayout) itemView.findViewById(R.id.event_card_sales);
        leadsLayout = (LinearLayout) itemView.findViewById(R.id.event_card_leads);
        viewsLayout = (LinearLayout) itemView.findViewById(R.id.event_card_views);
        favsLayout = (LinearLayout) itemView.findViewById(R.id.event_card_favs);

        salesStatView = (TextView) itemView.findViewById(R.id.event_stat_sales);
        leadsStatView = (TextView) itemView.findViewById(R.id.event_stat_leads);
        viewsStatView = (TextView) itemView.findViewById(R.id.event_stat_views);
        favsStatView = (TextView) itemView.findViewById(R.id.event_stat_favs);
        deleteDraft = (ImageView) itemView.findViewById(R.id.delete_draft);
        goLiveText = (TextView) itemView.findViewById(R.id.go_live);
        publishEventText = (TextView) itemView.findViewById(R.id.publish_event_text);
        publishEvent = (LinearLayout) itemView.findViewById(R.id.publish_event);
        viewAllEvents = (LinearLayout) itemView.findViewById(R.id.view_all_events);
        upcomingEvent = (LinearLayout) itemView.findViewById(R.id.upcoming_event);
        ticketingStatusLayout = (LinearLayout) itemView.findViewById(R.id.ticketing_status_layout);
        ticketingStatus = (TextView) itemView.findViewById(R.id.ticketing_status);
    }

    /**
     * Fills the card from one event; because RecyclerView reuses holders, each call must set every
     * view it touches so nothing stays behind from the previously bound event.
     */
    @SuppressLint("SetTextI18n")
    public void bindEventView(final EventCardObject event, boolean isDraftView, final BaseActivity activity, boolean showUpcoming) {

        // The banner takes the first matching case in this order, so an event that is both under
        // review and unpublished shows the review text and no go-live button.
        if (event.isUnderReview) {
            publishEvent.setVisibility(View.VISIBLE);
            publishEventText.setText("Event will take upto 24 hours to appear on Showcase Live");
            goLiveText.setVisibility(View.GONE);
        } else if (event.isQADisapproved) {
            publishEvent.setVisibility(View.VISIBLE);
            publishEventText.setText("Event is Disapproved");
            goLiveText.setVisibility(View.GONE);
        } else if (!event.isPublished && event.id != null) {
            publishEvent.setVisibility(View.VISIBLE);
            publishEventText.setText("Event is not Published");
            goLiveText.setVisibility(View.VISIBLE);
            // Setting a new listener replaces the one from an earlier bind, so the click always
            // publishes the event currently shown.
            goLiveText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    publishEvent(event.id, activity);

                }
            });
        } else {
            publishEvent.setVisibility(View.GONE);
        }

        // listener to launch event details
        itemView.setVisibility(View.VISIBLE);
        // The id is passed even when null; the detail screen reads it under the key event_id.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.reportActionToAnalytics("eventDetailClick", null);
                Intent intent = new Intent(activity, NewEventDetailActivity2.class);
                intent.putExtra("event_id", event.id);
                activity.startActivity(intent);
            }
        });

        // The ticketing badge shows on every card and only its text and color depend on the event.
        ticketingStatusLayout.setVisibility(View.VISIBLE); //always
        if (event.isTicketingEnabled) {
            ticketingStatus.setText("Ticketing On");
            ticketingStatus.setBackgroundColor(activity.getResources().getColor(R.color.whatsapp_green));
        } else {
            ticketingStatus.setText("Ticketing Off");
            ticketingStatus.setBackgroundColor(activity.getResources().getColor(R.color.colorPrimary));
        }


        // The delete-draft icon is hidden on every bind, whatever the draft flag is.
        deleteDraft.setVisibility(View.GONE);

        // an event is past when none of its timings starts in the future
        boolean isEventPast = true;
        // Evergreen events and those with a null timing list are never past, but an empty list
        // keeps the flag true and shows the past label.
        if (event.isEverGreen || event.durations == null) {
            isEventPast = false;
        } else {
            // Example: for timings starting a day ago and an hour from now, the second start is
            // later than the current time, so the loop stops and the event is not past.
            for (EventTiming d : event.durations) {
                if (d.getStartDateTime() > System.currentTimeMillis()) {
                    isEventPast = false;
                    break;
                }
            }
        }

        if (isEventPast) {
            pastEventLabel.setVisibility(View.VISIBLE);
        } else {
            pastEventLabel.setVisibility(View.GONE);
        }

        // set background image
        if (event.imgUrl != null && event.imgUrl.length() > 0) {
            // Glide shows the placeholder until the image arrives and caches both the source and
            // the resized image on disk.
            Glide.with(activity).load(event.imgUrl)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.eh_default_event)
                    .crossFade()
                    .centerCrop()
                    .into(bgView);
        } else {
            // Clearing cancels any load started for an earlier event on this recycled card, which
            // could otherwise finish later and overwrite the default image.
            Glide.clear(bgView);
            bgView.setImageResource(R.drawable.eh_default_event);
        }

        // set title
        titleView.setText(event.title);

        // set venue
        venueView.setText(event.getShortAddress());

        // set sales, leads, favs and views
        salesStatView.setText("" + event.attendeesCount);
        // Events without stats show zero views and favourites rather than stale numbers from a
        // reused card.
        if (event.stats != null) {
            viewsStatView.setText("" + event.stats.numViews);
            favsStatView.setText("" + event.stats.numAddFavourites);
        } else {
            viewsStatView.setText("0");
            favsStatView.setText("0");
        }
        leadsStatView.setText("" + event.leads2Count);

        // The upcoming header and the link to the full events list are shown or hidden together.
        if (showUpcoming) {
            upcomingEvent.setVisibility(View.VISIBLE);
            viewAllEvents.setVisibility(View.VISIBLE);
            viewAllEvents.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, EventsListActivity.class);
                    activity.startActivity(intent);
                }
            });
        } else {
            viewAllEvents.setVisibility(View.GONE);
            upcomingEvent.setVisibility(View.GONE);
        }


    }

    /**
     * The verify check runs first, so any stored unverified number brings up the verify dialog
     * even if a registered number also exists.
     */
    public void publishEvent(final String eventId, final BaseActivity activity) {
        if (checkIfMobileNumberNotVerified(activity)) {
            showPhoneNumberNotVerifiedAlertDialog(Preferences.getInstance(activity).getUserUnverifiedMobile(), activity);
        } else if (checkIfMobileNumberNotRegistered(activity)) {
            showPhoneNumberNotRegisteredAlertDialog(activity);
        } else {
            // The dialog is stored in the field so the token and submit callbacks, which run
            // later, can dismiss it.
            dialog = ProgressDialog.show(activity, null, "Publishing event. Please wait");
            ((OrganizerApplication) activity.getApplication()).getToken(new RefreshIdTokenCallback() {
                @Override
                public void onSuccess(String idToken, String accessToken, int expiresInSeconds) {
                    // The fresh id token authenticates the publish submit, which is queued at high
                    // priority.
                    PublishEventApi.submit(activity, eventId, true, idToken, Request.Priority.HIGH, new Response.Listener<Void>() {
                        @Override
                        public void onResponse(Void response, boolean isCache) {
                            // On success the banner is hidden on this card right away, since the
                            // event list is not reloaded here; the toast explains that the listing
                            // takes a few seconds to catch up.
                            if (dialog != null) {
                                if (publishEvent != null) {
                                    publishEvent.setVisibility(View.GONE);
                                }
                                dialog.dismiss();
                                Toast.makeText(activity, "Event published successfully. It may take a few seconds to reflect the " +
                                        "changes here", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // On a failed submit the dialog closes and a retry message shows; the
                            // banner stays visible so the user can tap go-live again.
                            if (dialog != null) {
                                dialog.dismiss();
                                Toast.makeText(activity, "Some problem occurred. Please try again.", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }

                @Override
                public void onFailure(Throwable throwable) {
                    // Reached when no id token can be obtained, so no publish request was sent.
                    Toast.makeText(activity, "Some problem occurred. Please try again.", Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * Okay opens the OTP screen with the unverified number under the key mobile_num; Cancel only
     * closes the dialog.
     */
    public void showPhoneNumberNotVerifiedAlertDialog(final String mobileNum, final BaseActivity activity) {

        new AlertDialog.Builder(activity)
                .setTitle("Mobile number not verified")
                .setMessage("Please verify your mobile number first")
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent otpScreen = new Intent(activity, OTPVerifyScreen.class);
                        otpScreen.putExtra("mobile_num", mobileNum);
                        activity.startActivity(otpScreen);
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Okay opens the screen that asks for a mobile number; Cancel only closes the dialog.
     */
    public void showPhoneNumberNotRegisteredAlertDialog(final BaseActivity activity) {

        new AlertDialog.Builder(activity)
                .setTitle("Mobile number not registered")
                .setMessage("Please register your mobile number first")
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent getMobileNumIntent = new Intent(activity, RequestPhoneNumberActivity.class);
                        activity.startActivity(getMobileNumIntent);
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Returns true whenever the preferences hold an unverified number, and only a null value
     * counts as nothing pending.
     */
    public boolean checkIfMobileNumberNotVerified(BaseActivity activity) {
        String mobileNum = Preferences.getInstance(activity).getUserUnverifiedMobile();
        if (mobileNum != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Works the opposite way to the check above: it returns true only when no registered number is
     * stored.
     */
    public boolean checkIfMobileNumberNotRegistered(BaseActivity activity) {
        String mobileNum = Preferences.getInstance(activity).getUserMobile();
        if (mobileNum != null) {
            return false;
        } else {
            return true;
        }
    }

}
