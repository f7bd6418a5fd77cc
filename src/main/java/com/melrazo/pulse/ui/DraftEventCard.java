/*
 * Shows one draft event as a card and offers its edit and delete actions. newInstance inflates the
 * card_event layout, and the constructor looks up the child views once. bindEventView then fills
 * those views from an Event and wires the click handlers each time a row is bound. Tapping the
 * card opens AddEventActivity on the draft. The delete icon asks for confirmation, removes the
 * draft's Firebase node through removeDraftFromFirebase and asks the activity to refresh.
 */
package com.melrazo.pulse.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.melrazo.pulse.R;
import com.melrazo.pulse.data.Event;
import com.melrazo.pulse.screens.AddEventActivity;
import com.melrazo.pulse.screens.BaseActivity;
import com.melrazo.pulse.screens.EventsListActivity;
import com.melrazo.pulse.user.Preferences;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

public class DraftEventCard extends RecyclerView.ViewHolder {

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

    /**
     * Inflates against parent without attaching, as RecyclerView requires. The view gets the
     * parent's layout params, and RecyclerView adds it to the parent itself.
     */
    public static DraftEventCard newInstance(Activity activity, ViewGroup parent) {
        View view = activity.getLayoutInflater().inflate(R.layout.card_event, parent, false);
        return new DraftEventCard(view);
    }

    public DraftEventCard(View v) {
        super(v);
        bgView = (ImageView) v.findViewById(R.id.event_bg);
        pastEventLabel = (ImageView) v.findViewById(R.id.past_event_label);
        titleView = (TextView) v.findViewById(R.id.event_title);
        venueView = (TextView) v.findViewById(R.id.event_venue);
        salesLayout = (LinearLayout) v.findViewById(R.id.event_card_sales);
        leadsLayout = (LinearLayout) v.findViewById(R.id.event_card_leads);
        viewsLayout = (LinearLayout) v.findViewById(R.id.event_card_views);
        favsLayout = (LinearLayout) v.findViewById(R.id.event_card_favs);
        salesStatView = (TextView) v.findViewById(R.id.event_stat_sales);
        leadsStatView = (TextView) v.findViewById(R.id.event_stat_leads);
        viewsStatView = (TextView) v.findViewById(R.id.event_stat_views);
        favsStatView = (TextView) v.findViewById(R.id.event_stat_favs);
        deleteDraft = (ImageView) v.findViewById(R.id.delete_draft);
        goLiveText = (TextView)v.findViewById(R.id.go_live);
        publishEventText = (TextView)v.findViewById(R.id.publish_event_text);
        publishEvent = (LinearLayout) v.findViewById(R.id.publish_event);
        viewAllEvents = (LinearLayout)v.findViewById(R.id.view_all_events);
        upcomingEvent = (LinearLayout)v.findViewById(R.id.upcoming_event);

    }

    @SuppressLint("SetTextI18n")
    public void bindEventView(Event event, boolean isFirstEvent, BaseActivity activity, boolean showViewAllEvents) {
        publishEvent.setVisibility(View.GONE);
        itemView.setVisibility(View.VISIBLE);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Logs the edit action, then passes both the draft's preference id and the whole
                // Event to AddEventActivity under the keys "event_pref_id" and "event". putExtra
                // accepts the Event only because it is Serializable or Parcelable.
                activity.reportActionToAnalytics("editEventDraft",null);
                Intent addIntent = new Intent(activity, AddEventActivity.class);
                addIntent.putExtra("event_pref_id",event.newPreferenceId);
                addIntent.putExtra("event",event);
                activity.startActivity(addIntent);
            }
        });

        deleteDraft.setVisibility(View.VISIBLE);
        deleteDraft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The check skips the dialog when the activity passed at bind time is null.
                if(activity != null) {
                    new AlertDialog.Builder(activity)
                            .setTitle("Delete Draft")
                            .setMessage("Are you sure you want to delete this draft?")
                            .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                }
                            })
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // removeValue only starts the delete, which Firebase completes
                                    // asynchronously. The dialog then closes, and the activity is
                                    // asked to reload its data without waiting for the delete to
                                    // finish.
                                    removeDraftFromFirebase(activity,event.newPreferenceId);
                                    dialogInterface.dismiss();
                                    activity.onDataRefreshRequest();
                                }
                            }).show();
                }
            }
        });

        pastEventLabel.setVisibility(View.GONE);
        // Only the first image is loaded. The placeholder shows while it loads, and
        // DiskCacheStrategy.ALL keeps both the source and the resized copy on disk.
        if(event.images != null && event.images.size() >0) {
            Glide.with(activity).load(event.images.get(0)).placeholder(R.drawable.eh_default_event)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .crossFade()
                    .centerCrop()
                    .into(bgView);
        } else {
            // Clearing cancels any Glide request still pending from this holder's previous row.
            // Without it, that request could finish later and replace the default image.
            Glide.clear(bgView);
            bgView.setImageResource(R.drawable.eh_default_event);
        }
        // Both null and empty titles fall back to "No Title".
        if (event.title != null && event.title.length() > 0) {
            titleView.setText(event.title);
        } else {
            titleView.setText("No Title");
        }
        venueView.setText(event.getShortAddress());



        // Drafts always show 0 sales and 0 leads. Only views and favourites come from stats, and
        // when stats are missing both show 0.
        salesStatView.setText("0");

        if(event.stats!=null)
        {
            viewsStatView.setText(""+event.stats.numViews);
            favsStatView.setText(""+event.stats.numAddFavourites);
        } else {
            viewsStatView.setText("0");
            favsStatView.setText("0");
        }

        leadsStatView.setText("0");

        // The upcoming-event block and the view-all button appear or hide together, depending on
        // the caller's flag. The button opens EventsListActivity with no extras.
        if (showViewAllEvents) {
            upcomingEvent.setVisibility(View.VISIBLE);
            viewAllEvents.setVisibility(View.VISIBLE);
            viewAllEvents.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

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
     * Deletes the node at draftEvents/<account id>/<preference id>, with the account id read from
     * Preferences. For example, account "u1" and draft "d7" give draftEvents/u1/d7.
     */
    public void removeDraftFromFirebase(BaseActivity activity, String newPreferenceId) {
        String userAccountId = Preferences.getInstance(activity).getUserAccountId();
        FirebaseDatabase database = FirebaseDatabase.getInstance();
        DatabaseReference eventRef = database.getReference("draftEvents/"+userAccountId+"/"+newPreferenceId);
        eventRef.removeValue();
    }
}
