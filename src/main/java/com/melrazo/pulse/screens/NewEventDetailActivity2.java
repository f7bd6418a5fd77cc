/*
 * Shows one event's details as a list of cards in a recycler view and lets the organizer share,
 * publish or edit the event. onCreate either takes the event from the AllEvents cache or loads it
 * through EventCardUtils. Each later step then starts from the complete or empty callback of the
 * step before it, and adds its cards to EventDetailsAdapter. A loader card is added before each
 * listener is created and removed in that listener's callback. The share sheet slides in over a
 * dim overlay, and the link it sends is chosen by shareType. onDestroy sets isDestroyed, which
 * async callbacks check, and detaches every listener created.
 */
package com.melrazo.pulse.screens;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.auth0.api.callback.RefreshIdTokenCallback;
import com.melrazo.pulse.OrganizerApplication;
import com.melrazo.pulse.R;
import com.melrazo.pulse.data.AllEvents;
import com.melrazo.pulse.data.EventCardObject;
import com.melrazo.pulse.data.EventData;
import com.melrazo.pulse.data.EventPreBookingObject;
import com.melrazo.pulse.data.EventSales;
import com.melrazo.pulse.data.EventSalesAndPayments;
import com.melrazo.pulse.firebaseUtils.AttendeeTicketsUtils;
import com.melrazo.pulse.firebaseUtils.EventCardUtils;
import com.melrazo.pulse.firebaseUtils.EventLeadsUtils;
import com.melrazo.pulse.firebaseUtils.PreBookingsUtils;
import com.melrazo.pulse.firebaseUtils.SalesAndPaymentsUtils;
import com.melrazo.pulse.network.GetAllSalesRequest;
import com.melrazo.pulse.network.PublishEventApi;
import com.melrazo.pulse.ui.AutofitRecyclerView;
import com.melrazo.pulse.ui.EventDetailsAdapter;
import com.melrazo.pulse.ui.EventSalesComparator;
import com.melrazo.pulse.user.Preferences;
import com.google.firebase.database.DatabaseError;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Screen for one event. Data loads as a chain: event card, then attendee tickets, then sales and
 * payments, then leads, then the extra action cards and pre-bookings. Each step starts the next
 * from its complete or empty callback, so reordering those calls changes what gets loaded.
 */
public class NewEventDetailActivity2 extends BaseActivity implements AllEvents.OnDataLoadCompleteListener,
        SalesAndPaymentsUtils.OnSalesPaymentsLoadComplete, EventLeadsUtils.OnLeadsLoadCompleteListener,
        AttendeeTicketsUtils.OnAttendeeTicketsLoadListener, EventCardUtils.OnEventCardDetailsLoadListener,
        PreBookingsUtils.OnPreBookingsLoadListener{

    /**
     * Progress dialog shown only while an event is being published. It is dismissed by the publish
     * callbacks, or by onDestroy if it is still showing.
     */
    ProgressDialog dialog;
    /**
     * Set as the first step of onDestroy. The token, publish and ticket-parsing callbacks check it
     * so they do not touch views or show toasts after the screen is gone.
     */
    private boolean isDestroyed;
    EventDetailsAdapter detailsAdapter;
    AutofitRecyclerView recyclerView;
    String eventId;
    /**
     * Null until the cache lookup in onCreate or onEventCardLoadComplete supplies it. Every chain
     * step dereferences it, so no step is started before it is set.
     */
    EventCardObject eventCardObj;
    private String accountId;
    View topProgressBar, retryLayout;
    /**
     * Null until onCreateOptionsMenu runs. changeEditActionState checks for that.
     */
    MenuItem actionEdit;
    GetAllSalesRequest.SalesPaymentsObject salesPayments;
    /**
     * Each of these helpers is created when its step of the chain starts. It is kept so onDestroy
     * can call removeRef on it, and it stays null if its step was never reached.
     */
    SalesAndPaymentsUtils salesAndPaymentsUtils;
    EventLeadsUtils eventLeadsUtils;
    AttendeeTicketsUtils attendeeTicketsUtils;
    EventCardUtils eventCardUtils;
    PreBookingsUtils preBookingsUtils;
    LinearLayout shareOptions;
    View dimView;
    ImageView shareEmail, shareGoogle, shareFb, shareTwitter, shareWhatsapp, viewQr;
    /**
     * True from the start of the slide-in until the end of the slide-out. onBackPressed reads it
     * to decide whether back closes the sheet or leaves the screen.
     */
    boolean isShareOptionsShown;
    /**
     * Starts at -1 and is set by shareOptionClicked. getLinkToShare returns the event link only
     * for SHARE_TYPE_EVENT_LINK, so any other value, including the initial -1, gives the checkout
     * link.
     */
    int shareType=-1;

    /**
     * Values passed to shareOptionClicked to pick which link the share buttons send.
     */
    public static final int SHARE_TYPE_EVENT_LINK = 0;
    public static final int SHARE_TYPE_PAYMENT_LINK = 1;

    /**
     * Offset the share sheet animations slide by, large enough to start and end the sheet off
     * screen.
     */
    public static final int MOVE_VIEW_TO_POS = 2500;

    /**
     * Load errors from AllEvents get no handling here, so the screen keeps whatever it already
     * shows.
     */
    @Override
    public void onDataLoadError() {

    }

    /**
     * Wires the views and the adapter, then reads the account id from Preferences and the event id
     * from the "event_id" intent extra. Both ids are used by every listener the chain creates.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_detail2);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        recyclerView = (AutofitRecyclerView) findViewById(R.id.reviews_list);
        topProgressBar = findViewById(R.id.top_progress_bar);
        retryLayout = findViewById(R.id.view_retry);
        detailsAdapter = new EventDetailsAdapter(NewEventDetailActivity2.this);
        recyclerView.setAdapter(detailsAdapter);
        accountId = Preferences.getInstance(this).getUserAccountId();
        eventId  = getIntent().getStringExtra("event_id");
        // Returns null when the event is not in the cached list. That null case sends the screen
        // down the slower path through EventCardUtils.
        eventCardObj = AllEvents.getInstance().getSpecificEvent(eventId);

        // Cached path: the event card step is skipped and the chain starts at attendee tickets.
        // AllEvents change updates are registered only on this path.
        if(eventCardObj != null) {
            getSupportActionBar().setTitle(eventCardObj.title);
            setAllEventsChangeListener();
            detailsAdapter.setEventBasicDetails(eventCardObj);
            addListenerForAttendeeTickets();
            // The basic details are already on the adapter, so the top progress bar can go at
            // once.
            topProgressBar.setVisibility(View.GONE);
        }else{
            // The top progress bar stays visible until onEventCardLoadComplete hides it.
            addListenerForEventCard(eventId);
        }

        // A tap on the dim overlay outside the sheet closes the sheet.
        dimView = findViewById(R.id.dimView); dimView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                animateShareOptionsOut();
            }
        });

        shareOptions = (LinearLayout) findViewById(R.id.share_options);

        // This share intent names no target package, so the system lets the user pick the app.
        shareEmail = (ImageView) findViewById(R.id.share_email); shareEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reportActionToAnalytics("shareEventEmail", null);

                Intent intent= new Intent(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_TEXT, getLinkToShare());
                intent.setType("text/html");
                startActivity(intent);
            }
        });

        shareWhatsapp = (ImageView) findViewById(R.id.share_whatsapp); shareWhatsapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Checks that the target package is installed first, so the user gets a toast
                // instead of a failed launch.
                if(isPackageInstalled("com.whatsapp")) {
                    reportActionToAnalytics("shareEventWhatsApp", null);

                    shareEventUrl("com.whatsapp", getLinkToShare(), "WhatsApp");
                }else{
                    Toast.makeText(NewEventDetailActivity2.this, "WhatsApp app is not available", Toast.LENGTH_SHORT).show();
                }
            }
        });

        shareFb = (ImageView) findViewById(R.id.share_fb); shareFb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same pattern as the button above: it checks that the package is installed, then
                // sends the link to that package only.
                if(isPackageInstalled("com.facebook.katana")) {
                    reportActionToAnalytics("shareEventFB", null);

                    shareEventUrl("com.facebook.katana", getLinkToShare(), "Facebook");
                }else{
                    Toast.makeText(NewEventDetailActivity2.this, "Facebook app is not available", Toast.LENGTH_SHORT).show();
                }
            }
        });

        shareGoogle = (ImageView) findViewById(R.id.share_google); shareGoogle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Installed-check plus a catch for ActivityNotFoundException. Both lead to the
                // same "not available" toast.
                if(isPackageInstalled("com.google.android.apps.plus")) {
                    try {
                        reportActionToAnalytics("shareEventGooglePlus", null);

                        shareEventUrl("com.google.android.apps.plus", getLinkToShare(), "Google Plus");

                    }catch (ActivityNotFoundException e)
                    {
                        Toast.makeText(NewEventDetailActivity2.this, "Google plus app is not available", Toast.LENGTH_SHORT).show();
                    }

                }else{
                    Toast.makeText(NewEventDetailActivity2.this, "Google plus app is not available", Toast.LENGTH_SHORT).show();
                }
            }
        });

        viewQr = (ImageView)findViewById(R.id.view_qr); viewQr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reportActionToAnalytics("clickViewQR", null);

                // Builds a chart-service URL that renders the share link as a 256x256 QR code.
                // appendQueryParameter encodes the link into the chl parameter, and ACTION_VIEW
                // opens the result in whatever app handles web URLs.
                Uri.Builder builder = Uri.parse("https://chart.googleapis.com/chart").buildUpon()
                        .appendQueryParameter("cht","qr").appendQueryParameter("chs", "256x256")
                        .appendQueryParameter("chl", getLinkToShare());

                Intent intent = new Intent(Intent.ACTION_VIEW, builder.build());
                startActivity(intent);
            }
        });

        // Both start hidden. The slide-in makes them visible at animation start, and the slide-out
        // hides them again at animation end.
        dimView.setVisibility(View.GONE); shareOptions.setVisibility(View.GONE);

    }

    @Override
    public void onBackPressed() {
        // While the sheet is open, back closes it instead of leaving the screen.
        if(isShareOptionsShown)
        {
            animateShareOptionsOut();
        }else{
            super.onBackPressed();
        }
    }

    /**
     * Needs eventCardObj to be set. A stored short URL wins for either link type. Otherwise the
     * link is built from event fields: for example, shareType 1 with a null checkoutShortUrl
     * returns the checkout address with eid set to the event id.
     */
    public String getLinkToShare()
    {
        if(shareType == SHARE_TYPE_EVENT_LINK)
        {
            if(eventCardObj.shortUrl != null)
                return eventCardObj.shortUrl;
            else
                return String.format("https://www.melrazo.com/detail/%s/%s", eventCardObj.city, eventCardObj.id);
        }else{
            if(eventCardObj.checkoutShortUrl != null)
                return eventCardObj.checkoutShortUrl;
            else
                return String.format("https://ticketing.melrazo.com/checkout.jsp?eid=%s", eventCardObj.id);
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException when the package is absent, so the catch turns
     * absence into false.
     */
    private boolean isPackageInstalled(String packagename) {
        try {
            getPackageManager().getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Restricting the intent to one package makes Android skip the chooser. The catch covers a
     * package that is present but has no activity for ACTION_SEND text/plain.
     */
    public void shareEventUrl(String targetApp, String url, String name)
    {
        try {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.setPackage(targetApp);
            shareIntent.putExtra(Intent.EXTRA_TEXT, url);
            startActivity(shareIntent);
        }catch (ActivityNotFoundException e)
        {
            Toast.makeText(NewEventDetailActivity2.this, name+" is not available", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Clears any earlier items so that re-creating the menu does not add a second set.
        menu.clear();
        getMenuInflater().inflate(R.menu.menu_event_detail, menu);
        // The item is kept so changeEditActionState can show or hide it later. If the event is not
        // loaded yet, the item keeps its visibility from the menu resource.
        actionEdit = menu.findItem(R.id.action_edit);
        changeEditActionState();
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow closes this screen rather than going to a parent activity.
            finish();
        }else if(item.getItemId() == R.id.action_edit){
            // Editing opens only for an event marked primary. The menu item is also hidden for
            // other events, but this check still guards the tap.
            if(eventCardObj != null && eventCardObj.isPrimary) {
                Intent intent = new Intent(NewEventDetailActivity2.this, EditEventActivity.class);
                intent.putExtra("event_id", eventCardObj.id);
                startActivity(intent);
            }
        }
        return super.onOptionsItemSelected(item);
    }

    public void changeEditActionState()
    {
        // Does nothing until both the menu and the event exist. Otherwise it makes the edit item
        // match isPrimary.
        if(actionEdit != null && eventCardObj != null) {
            if (eventCardObj.isPrimary) {
                actionEdit.setVisible(true);
            } else {
                actionEdit.setVisible(false);
            }
        }
    }

    public void addLoaderToRecyclerView()
    {
        // Each load step shows this bottom loader card, and its callback removes it through
        // removeLoaderFromRecyclerView.
        detailsAdapter.setBottomLoaderCard();
    }

    public void removeLoaderFromRecyclerView()
    {
        detailsAdapter.removeBottomLoaderCard();
    }

    public void setAllEventsChangeListener()
    {
        // Makes onDataLoadComplete run when the cached event list changes. onDestroy removes this
        // registration.
        AllEvents.getInstance().registerForDataChange(this);
    }

    public void addListenerForEventCard(String eventId)
    {
        // First step of the uncached path. Its callbacks arrive in onEventCardLoadComplete,
        // onEventCardLoadEmpty and onEventCardLoadError.
        eventCardUtils = new EventCardUtils(accountId, eventId, this);
    }

    public void addListenerForSalesAndPayments()
    {
        // Loader first, then the helper, because the helper's callbacks remove the loader. The
        // same order holds in the other listener methods below.
        addLoaderToRecyclerView();
        // Dereferences eventCardObj, so this must run only after the event card is known.
        salesAndPaymentsUtils = new SalesAndPaymentsUtils(accountId, eventCardObj.id, this);
    }

    public void addListenerForEventLeads()
    {
        addLoaderToRecyclerView();
        eventLeadsUtils = new EventLeadsUtils(accountId, eventCardObj.id, this);
    }

    public void addListenerForAttendeeTickets()
    {
        addLoaderToRecyclerView();
        attendeeTicketsUtils = new AttendeeTicketsUtils(accountId, eventCardObj.id, this);
    }

    public void addListenerForPreBookings()
    {
        addLoaderToRecyclerView();
        preBookingsUtils = new PreBookingsUtils(accountId, eventCardObj.id, this);
    }

    @Override
    public void onDataLoadComplete() {
        // Looked up again because the list has changed. If the event is no longer in it,
        // eventCardObj keeps its last value and the card is not updated.
        EventCardObject updatedEvent = AllEvents.getInstance().getSpecificEvent(eventId);
        if(updatedEvent != null) {
            eventCardObj = updatedEvent;
            detailsAdapter.setEventBasicDetails(eventCardObj);
        }
    }

    /**
     * The unverified-number check runs before the missing-number check. A user with a pending
     * unverified number is sent to verification, not to registration.
     */
    public void publishEvent() {
        if (checkIfMobileNumberNotVerified()) {
            showPhoneNumberNotVerifiedAlertDialog(Preferences.getInstance(NewEventDetailActivity2.this).getUserUnverifiedMobile());
        } else if (checkIfMobileNumberNotRegistered()) {
            showPhoneNumberNotRegisteredAlertDialog();
        } else {

            // The dialog is shown before the token request, so both token callbacks and both
            // publish callbacks must dismiss it.
            dialog = ProgressDialog.show(NewEventDetailActivity2.this, null, "Publishing event. Please wait");
            ((OrganizerApplication) getApplication()).getToken(new RefreshIdTokenCallback() {
                @Override
                public void onSuccess(String s, String s1, int i) {
                    // Skips the publish call if the screen was destroyed or no event is loaded by
                    // the time the token arrives.
                    if (!isDestroyed && eventCardObj != null) {
                        PublishEventApi.submit(NewEventDetailActivity2.this,
                                eventCardObj.id, true, s, Request.Priority.HIGH, new Response.Listener<Void>() {
                                    @Override
                                    public void onResponse(Void response, boolean flag) {
                                        // dialog can be null here only if it was never assigned.
                                        // isDestroyed stops work on a closed screen, since
                                        // onDestroy has already dismissed the dialog.
                                        if (dialog != null && !isDestroyed) {
                                            if(recyclerView != null) {
                                                // Redraws the adapter's first item. The toast below
                                                // warns that the published state may take a few
                                                // seconds to appear.
                                                detailsAdapter.notifyItemChanged(0);
                                            }
                                            dialog.dismiss();
                                            Toast.makeText(NewEventDetailActivity2.this, "Event published successfully. It may take a few seconds to reflect the changes here", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }, new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        if (dialog != null && !isDestroyed) {
                                            dialog.dismiss();
                                            Toast.makeText(NewEventDetailActivity2.this, "Could not publish event. Try again.", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });
                    }

                }

                @Override
                public void onFailure(Throwable throwable) {
                    // The dialog was shown before getToken, so it is non-null here. Only the
                    // destroyed check is needed.
                    if (!isDestroyed) {
                        Toast.makeText(NewEventDetailActivity2.this, "Could not publish event. Try again.", Toast.LENGTH_SHORT).show();
                        dialog.dismiss();
                    }
                }
            });
        }
    }

    public void showPhoneNumberNotVerifiedAlertDialog(final String mobileNum)
    {
        new AlertDialog.Builder(NewEventDetailActivity2.this)
                .setTitle("Mobile number not verified")
                .setMessage("Please verify your mobile number first")
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                })
                .setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Passes the unverified number on so the OTP screen knows which number to
                        // verify.
                        Intent intent = new Intent(NewEventDetailActivity2.this, OTPVerifyScreen.class);
                        intent.putExtra("mobile_num", mobileNum);
                        startActivity(intent);
                        dialogInterface.dismiss();
                    }
                }).show();
    }

    public void showPhoneNumberNotRegisteredAlertDialog()
    {
        new AlertDialog.Builder(NewEventDetailActivity2.this)
                .setTitle("Mobile number not registered")
                .setMessage("Please register your mobile number first")
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                })
                .setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Intent intent = new Intent(NewEventDetailActivity2.this, RequestPhoneNumberActivity.class);
                        startActivity(intent);
                        dialogInterface.dismiss();
                    }
                }).show();
    }

    /**
     * A stored unverified mobile number, even an empty one, counts as "not verified". Only null
     * returns false.
     */
    public boolean checkIfMobileNumberNotVerified()
    {
        String unverifiedNumber = Preferences.getInstance(this).getUserUnverifiedMobile();
        if(unverifiedNumber != null)
        {
            return true;
        }else {
            return false;
        }
    }

    /**
     * A null stored mobile means no number is registered.
     */
    public boolean checkIfMobileNumberNotRegistered()
    {
        String mobile = Preferences.getInstance(this).getUserMobile();
        if(mobile == null)
        {
            return true;
        }else {
            return false;
        }
    }

    @Override
    public void onEventCardLoadComplete(EventCardObject eventCard) {
        // Stored first because the adapter call and the attendee ticket step below both read
        // eventCardObj.
        this.eventCardObj = eventCard;
        getSupportActionBar().setTitle(eventCardObj.title);
        topProgressBar.setVisibility(View.GONE);
        detailsAdapter.setEventBasicDetails(eventCardObj);
        addListenerForAttendeeTickets();
    }

    @Override
    public void onEventCardLoadEmpty() {

        // No event data means nothing can be shown, so the screen closes after the toast.
        Toast.makeText(NewEventDetailActivity2.this, "Could not load event. Try again", Toast.LENGTH_SHORT).show();
        NewEventDetailActivity2.this.finish();
    }

    @Override
    public void onEventCardLoadError(DatabaseError databaseError) {

        // Network and permission errors close the screen. Any other error code leaves it as it is.
        if(databaseError.getCode() == DatabaseError.NETWORK_ERROR)
        {
            Toast.makeText(NewEventDetailActivity2.this, "Check your internet connection and try again.", Toast.LENGTH_SHORT).show();
            NewEventDetailActivity2.this.finish();
        }else if(databaseError.getCode() == DatabaseError.PERMISSION_DENIED)
        {
            Toast.makeText(NewEventDetailActivity2.this, "Permission denied to view event ", Toast.LENGTH_SHORT).show();
            NewEventDetailActivity2.this.finish();
        }
    }

    @Override
    public void onSalesPaymentsLoadComplete(EventSalesAndPayments eventSalesAndPayments) {
        // The loader removed here is the one addListenerForSalesAndPayments added. Leads load
        // next.
        removeLoaderFromRecyclerView();
        detailsAdapter.setEventSalesAndPayments(eventCardObj.title, eventCardObj.id, eventSalesAndPayments);
        addListenerForEventLeads();
    }

    @Override
    public void onSalesPaymentsLoadEmpty() {
        // With no sales data, no sales card is added, and the chain still goes on to leads.
        removeLoaderFromRecyclerView();
        addListenerForEventLeads();
    }

    @Override
    public void onSalesDataLoadError(DatabaseError databaseError) {

        // A network error shows a toast only. The leads step is not started from here, so the
        // chain stops at sales.
        if(databaseError.getCode() == DatabaseError.NETWORK_ERROR)
        {
            Toast.makeText(NewEventDetailActivity2.this, "No internet available", Toast.LENGTH_SHORT).show();
        }else if(databaseError.getCode() == DatabaseError.PERMISSION_DENIED) {
            Toast.makeText(NewEventDetailActivity2.this, "You don't have the permission to view the details", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    public void onLeadsLoadComplete(List<EventData.Lead> allLeads) {
        removeLoaderFromRecyclerView();
        detailsAdapter.setEventLeads(eventCardObj.id, allLeads);
        setExtraCardAsPerCondition();
    }

    public void setExtraCardAsPerCondition()
    {
        // The Facebook ticket-selling card is shown only when an email is stored and it does not
        // contain "melrazo".
        if(Preferences.getInstance(this).getUserEmail() != null && !Preferences.getInstance(this).getUserEmail().contains("melrazo")) {
            detailsAdapter.setSellTicketsOnFbCard(eventCardObj.id);
        }
        // SMS to attendees needs an upcoming event with at least one attendee. An event with
        // attendeesCount 0 gets no SMS card.
        if(checkIfEventIsUpcomingEvent(eventCardObj) && eventCardObj.attendeesCount > 0) {
            detailsAdapter.sendSMSToAttendees(eventCardObj.id, eventCardObj.title, eventCardObj.durations);
        }
        // Promoting an upcoming event among the phone's contacts (SelectEmailsActivity).
        if(checkIfEventIsUpcomingEvent(eventCardObj)) {
            detailsAdapter.sendEmailToContacts(eventCardObj.id, eventCardObj.title, eventCardObj.venue);
        }
        // Attendee email card shows only while fewer than three email requests were sent. For
        // example, totalEmailRequestSent 2 shows the card and 3 hides it.
        if(checkIfEventIsUpcomingEvent(eventCardObj) && eventCardObj.attendeesCount > 0 && eventCardObj.totalEmailRequestSent < 3) {
            detailsAdapter.sendEmailToAttendees(eventCardObj.id, eventCardObj.durations);
        }
        // Pre-bookings are the last step. They start whichever extra cards were added.
        addListenerForPreBookings();
    }

    // An event without timings counts as upcoming
    public boolean checkIfEventIsUpcomingEvent(EventCardObject event)
    {
        // Starts true so that a null durations list means upcoming. A non-null but empty list
        // leaves the loop with false.
        boolean isUpcoming = true;
        if(event.durations != null) {
            isUpcoming = false;
            for (int i = 0; i < event.durations.size(); i++) {
                // One future start is enough. For example, durations starting yesterday and
                // tomorrow make the event upcoming, even though the first has passed.
                if (event.durations.get(i).getStartDateTime() > System.currentTimeMillis()) {
                    isUpcoming = true;
                    break;
                }
            }
        }

        return isUpcoming;
    }

    @Override
    public void onLeadsLoadEmpty() {
        // With no leads, the chain still goes on to the extra cards and pre-bookings.
        removeLoaderFromRecyclerView();
        setExtraCardAsPerCondition();
    }

    @Override
    public void onLeadsLoadError(DatabaseError databaseError) {

        // Same handling as the other load errors: network shows a toast and the chain stops, while
        // permission denied closes the screen.
        if(databaseError.getCode() == DatabaseError.NETWORK_ERROR)
        {
            Toast.makeText(NewEventDetailActivity2.this, "No internet available", Toast.LENGTH_SHORT).show();
        }else if(databaseError.getCode() == DatabaseError.PERMISSION_DENIED) {
            Toast.makeText(NewEventDetailActivity2.this, "You don't have the permission to view the details", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Groups attendee tickets by date off the main thread. onPostExecute then runs on the main
     * thread, adds the attendee cards and starts the sales step.
     */
    public class ParseAttendeeTickets extends AsyncTask<Void, Void, List<EventSales>>
    {
        List<EventData.AttendeeTicket> attendeeTickets;

        public ParseAttendeeTickets(List<EventData.AttendeeTicket> attendeeTickets)
        {
            this.attendeeTickets = attendeeTickets;
        }

        @Override
        protected List<EventSales> doInBackground(Void... voids) {
            // Runs on a background thread, so it must not touch views or the adapter.
            return computeDaySales(attendeeTickets);
        }

        @Override
        protected void onPostExecute(List<EventSales> eventSalesList) {
            // The task can finish after the screen closed. Returning early avoids adapter updates
            // and starting a listener that onDestroy could no longer remove.
            if (isDestroyed) {
                return;
            }
            removeLoaderFromRecyclerView();
            // Attendee cards are added before the view-all and issue-ticket cards, and all three
            // are added before sales start, which sets their order in the list.
            detailsAdapter.setEventAttendeeTickets(eventCardObj.title, eventCardObj.id, eventSalesList);
            detailsAdapter.setEventViewAllAttendeesCard(eventCardObj.id);
            detailsAdapter.setIssueTicketCard(eventCardObj.id);
            addListenerForSalesAndPayments();
        }
    }

    @Override
    public void onAttendeeTicketsLoadComplete(List<EventData.AttendeeTicket> attendeeTickets) {
        // The chain resumes from this task's onPostExecute, not from this callback.
        ParseAttendeeTickets parseSales = new ParseAttendeeTickets(attendeeTickets);
        parseSales.execute();
    }

    @Override
    public void onAttendeeTicketsLoadEmpty() {
        // With no tickets, only the issue-ticket card is added, and the chain moves straight to
        // sales.
        removeLoaderFromRecyclerView();
        detailsAdapter.setIssueTicketCard(eventCardObj.id);
        addListenerForSalesAndPayments();
    }

    @Override
    public void onAttendeeTicketsLoadError(DatabaseError databaseError) {

        // A network error leaves the chain stopped before sales. Permission denied closes the
        // screen.
        if(databaseError.getCode() == DatabaseError.NETWORK_ERROR)
        {
            Toast.makeText(NewEventDetailActivity2.this, "No internet available", Toast.LENGTH_SHORT).show();
        }else if(databaseError.getCode() == DatabaseError.PERMISSION_DENIED) {
            Toast.makeText(NewEventDetailActivity2.this, "You don't have the permission to view the details", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Set before anything else so callbacks arriving during teardown see the screen as gone.
        isDestroyed = true;
        // Each helper exists only if its step was reached, so each is null-checked before
        // removeRef.
        if(eventCardUtils != null)
            eventCardUtils.removeRef();
        if(salesAndPaymentsUtils != null)
            salesAndPaymentsUtils.removeRef();
        if(eventLeadsUtils != null)
            eventLeadsUtils.removeRef();
        if(attendeeTicketsUtils != null)
            attendeeTicketsUtils.removeRef();
        if(preBookingsUtils != null)
            preBookingsUtils.removeRef();
        AllEvents.getInstance().removeListener(this);
        // Dismissing a dialog that is still showing keeps it from leaking the window of a
        // destroyed activity.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onPreBookingsLoadComplete(List<EventPreBookingObject> preBookings) {
        // Last step of the chain. Its loader is removed, and no further listener is started.
        removeLoaderFromRecyclerView();
        detailsAdapter.setEventPreBookingsCard(eventCardObj.id, eventCardObj.title, preBookings);
    }

    @Override
    public void onPreBookingsLoadEmpty() {
        removeLoaderFromRecyclerView();
    }

    @Override
    public void onPreBookingsLoadError(DatabaseError error) {
        // Same error handling as the earlier steps. Since this is the final step, a network error
        // only shows a toast.
        if(error.getCode() == DatabaseError.NETWORK_ERROR)
        {
            Toast.makeText(NewEventDetailActivity2.this, "No internet available", Toast.LENGTH_SHORT).show();
        }else if(error.getCode() == DatabaseError.PERMISSION_DENIED) {
            Toast.makeText(NewEventDetailActivity2.this, "You don't have the permission to view the details", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    // Groups tickets by event date; upcoming dates come first, followed by past dates
    public List<EventSales> computeDaySales(List<EventData.AttendeeTicket> allAttendeesTickets)
    {
        // Keyed by each event date-time value. A ticket listing several date-times is added to
        // every matching group. For example, ticket A with [t1, t2] and ticket B with [t1] give t1
        // -> {A, B} and t2 -> {A}.
        HashMap<Long, EventSales> eventSales = new HashMap<>();
        // A null ticket list gives an empty result instead of failing.
        if(allAttendeesTickets != null)
        {
            for(int i=0;i<allAttendeesTickets.size();i++)
            {
                EventData.AttendeeTicket currentAttendeeTicket = allAttendeesTickets.get(i);
                for(int j=0;j<currentAttendeeTicket.eventDateTimes.size();j++)
                {
                    if(eventSales.containsKey(currentAttendeeTicket.eventDateTimes.get(j)))
                    {
                        eventSales.get(currentAttendeeTicket.eventDateTimes.get(j)).attendeeTickets.add(currentAttendeeTicket);
                    }else{
                        ArrayList<EventData.AttendeeTicket> daywiselist = new ArrayList<>();
                        daywiselist.add(currentAttendeeTicket);
                        EventSales ticketSales = new EventSales(currentAttendeeTicket.eventDateTimes.get(j), daywiselist);
                        eventSales.put(currentAttendeeTicket.eventDateTimes.get(j), ticketSales);
                    }
                }
            }
        }

        List<EventSales> future = new ArrayList<>();
        List<EventSales> past = new ArrayList<>();

        Iterator mapIterator = eventSales.values().iterator();

        while(mapIterator.hasNext())
        {
            EventSales sales = (EventSales)mapIterator.next();
            // Only a date strictly before now counts as past. A date equal to the current
            // millisecond goes to the future list.
            if(sales.date < System.currentTimeMillis())
            {
                past.add(sales);
            }else{
                future.add(sales);
            }
        }

        // The two lists are sorted separately, with EventSalesComparator built with 1 and 2.
        Collections.sort(future, new EventSalesComparator(1));
        Collections.sort(past, new EventSalesComparator(2));

        List<EventSales> allSales = new ArrayList<>();
        allSales.addAll(future);
        allSales.addAll(past);
        return allSales;
    }

    /**
     * Counts how many tickets carry each ticket type. For example, tickets with types [VIP, GA]
     * and [VIP] give VIP -> 2 and GA -> 1. The list must be non-null, since its iterator is taken
     * directly.
     */
    public HashMap<String, Integer> computeTicketTypeSales(List<EventData.AttendeeTicket> allAttendeeTickets)
    {
        HashMap<String, Integer> ticketSales = new HashMap<>();
        Iterator<EventData.AttendeeTicket> ticketsIterator = allAttendeeTickets.iterator();
        while(ticketsIterator.hasNext())
        {
            EventData.AttendeeTicket ticket = ticketsIterator.next();
            String[] ticketTypeArray = ticket.ticketTypesArray.toArray(new String[0]);
            for(int i=0;i<ticketTypeArray.length;i++)
            {
                if(ticketSales.containsKey(ticketTypeArray[i]))
                {
                    // Increments the count of a type seen before. The else branch starts a new
                    // type at 1.
                    ticketSales.put(ticketTypeArray[i], ticketSales.get(ticketTypeArray[i]) + 1);
                }else{
                    ticketSales.put(ticketTypeArray[i], 1);
                }
            }
        }

        return ticketSales;
    }

    public void shareOptionClicked(int shareType)
    {
        // Stored before the animation so the share buttons read the right type once the sheet is
        // visible.
        this.shareType = shareType;
        animateShareOtptionsIn();
    }

    public void animateShareOtptionsIn()
    {
        // Slides the sheet up from MOVE_VIEW_TO_POS to its place over 300 ms while the overlay
        // fades in. Both animations run together in one set.
        ObjectAnimator translateAnim = ObjectAnimator.ofFloat(shareOptions, View.TRANSLATION_Y, MOVE_VIEW_TO_POS, 0);
        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(dimView, View.ALPHA, 0f, 1f);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(300);
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorSet.playTogether(translateAnim, alphaAnim);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

                // Made visible at start rather than at end, so the sheet can be seen during the
                // slide.
                shareOptions.setVisibility(View.VISIBLE);
                dimView.setVisibility(View.VISIBLE);

                // Set at start, so a back press during the slide-in already closes the sheet.
                isShareOptionsShown = true;
            }

            @Override
            public void onAnimationEnd(Animator animator) {

            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        animatorSet.start();
    }

    public void animateShareOptionsOut()
    {
        // Reverse of the slide-in. It moves the same MOVE_VIEW_TO_POS offset over 300 ms.
        ObjectAnimator translateAnim = ObjectAnimator.ofFloat(shareOptions, View.TRANSLATION_Y, 0, MOVE_VIEW_TO_POS);
        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(dimView, View.ALPHA, 1f, 0f);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(300);
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorSet.playTogether(translateAnim, alphaAnim);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Hidden only after the slide finishes, so the overlay stops catching taps once it
                // has fully faded.
                shareOptions.setVisibility(View.GONE);
                dimView.setVisibility(View.GONE);

                // Cleared only at the end of the slide. A back press during the slide-out starts
                // another slide-out.
                isShareOptionsShown = false;
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        animatorSet.start();
    }
}
