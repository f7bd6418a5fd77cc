/*
 * Drives the organizer's home screen, a grid of cards built by EventsAdapter. On view creation it
 * either shows the cached profile at once and starts loading events, or fetches the profile first
 * and loads events only after it arrives. AllEvents calls back through OnDataLoadCompleteListener,
 * and a non-empty event list then runs a chain: FindUpcomingEventsAsync picks the next events off
 * the main thread, checkPendingReviewEvents looks for recently ended events, computeSalesData asks
 * for a seven-day sales window, and finally the widget cards are added. Each network call first
 * obtains a token from OrganizerApplication.getToken, and topProgressBar is shared by all these
 * steps.
 */
package com.melrazo.pulse.screens;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.auth0.api.callback.RefreshIdTokenCallback;
import com.melrazo.pulse.OrganizerApplication;
import com.melrazo.pulse.R;
import com.melrazo.pulse.data.AllEvents;
import com.melrazo.pulse.data.EventCardObject;
import com.melrazo.pulse.data.EventConciseObject;
import com.melrazo.pulse.data.EventTiming;
import com.melrazo.pulse.data.PaymentsObject;
import com.melrazo.pulse.data.SalesObject;
import com.melrazo.pulse.network.FetchUserProfileRequest;
import com.melrazo.pulse.network.GetAllSalesRequest;
import com.melrazo.pulse.network.MakeTermsSignedRequest;
import com.melrazo.pulse.ui.AutofitRecyclerView;
import com.melrazo.pulse.ui.EventComparator;
import com.melrazo.pulse.ui.EventsAdapter;
import com.melrazo.pulse.user.Preferences;
import com.melrazo.pulse.utils.DateTimeUtils;
import com.melrazo.pulse.utils.HomeItemDecorator;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class HomeFragment extends Fragment implements AllEvents.OnDataLoadCompleteListener {

    LinearLayout nullCaseLayout;
    private AutofitRecyclerView eventGridView;
    String userProfileObjectQuery;
    private String userAccountId;
    boolean isProfileAdded;
    boolean isEventsLoaded;
    FloatingActionButton fab;
    EventsAdapter mAdapter;
    /**
     * Shown when the view is created and again by makeSalesRequest; hidden by the empty-events
     * path, a permission-denied load error, the sales callbacks and the terms callbacks.
     */
    ProgressBar topProgressBar;
    TextView provideDetailsMessage;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home_layout, container, false);
    }

    boolean isEventOnceFetched = false;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        topProgressBar = (ProgressBar) view.findViewById(R.id.top_progress_bar);

        eventGridView = (AutofitRecyclerView) view.findViewById(R.id.event_grid);

        provideDetailsMessage = (TextView) view.findViewById(R.id.provide_details_message);

        // Bolds characters 28 through 49 (the end index 50 is exclusive), so these offsets are
        // tied to this exact text and must change with it.
        SpannableString spannableString = new SpannableString("Please send your details to help@ticketing.example. You need to send organization name, state name from which you operate and GSTIN if you are registered for GST.");
        StyleSpan bss = new StyleSpan(Typeface.BOLD);
        spannableString.setSpan(bss, 28, 50, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        provideDetailsMessage.setText(spannableString);





        fab = (FloatingActionButton) view.findViewById(R.id.create_new_event);

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), AddEventActivity.class);
                startActivity(intent);
            }
        });

        // Converts 8 dp into pixels for the current screen density, for example 8 px at density
        // 1.0 and 24 px at density 3.0.
        int spacingInPixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        eventGridView.addItemDecoration(new HomeItemDecorator(spacingInPixels));
        // Cached here because requestFetchEvents checks this field before loading anything.
        userAccountId = Preferences.getInstance(getActivity()).getUserAccountId();
        nullCaseLayout = (LinearLayout) view.findViewById(R.id.null_case_layout);

        // The host activity must be a BaseActivity, or this cast fails.
        mAdapter = new EventsAdapter((BaseActivity) getActivity());

        eventGridView.setAdapter(mAdapter);

        topProgressBar.setVisibility(View.VISIBLE);


        // Without a stored account id no request starts, and the progress bar shown above stays
        // visible.
        if (Preferences.getInstance(getActivity()).getUserAccountId() != null) {

            // With a cached name and profile, the card is shown at once, the profile is refreshed
            // without chaining, and events load in parallel; otherwise the profile request is told
            // to start loading events only after it succeeds.
            if (Preferences.getInstance(getActivity()).getUserName() != null && Preferences.getInstance(getActivity()).getUserProfile() != null)  {
                addUserProfileCard();
                makeUserProfileRequest(false);
                requestFetchEvents();
            }
            else {
                makeUserProfileRequest(true);
            }
        }
    }



    @Override
    public void onResume() {
        super.onResume();
        // The flag is read again on every resume, so the banner follows the stored value.
        manageProvideDetailsMessageBlock();
        ((BaseActivity)getActivity()).checkIfIsBlackListedOrganizer();
    }

    public void manageProvideDetailsMessageBlock() {

        if (Preferences.getInstance(getActivity()).isDetailsRequired())
            provideDetailsMessage.setVisibility(View.VISIBLE);
        else
            provideDetailsMessage.setVisibility(View.GONE);
    }

    /**
     * Returns true only for a stored mobile that is non-null and non-empty.
     */
    public boolean checkIfUserPhoneNumber() {
        String mobile = Preferences.getInstance(getActivity()).getUserMobile();
        if (mobile != null && mobile.length() > 0)
            return true;
        else
            return false;
    }


    /**
     * Called from several paths (view creation, the profile response, the data-load callbacks and
     * ParseEventsAsync), so the adapter may receive setProfileCard more than once.
     */
    public void addUserProfileCard() {
        manageProvideDetailsMessageBlock();
        mAdapter.setProfileCard();
        fab.setVisibility(View.VISIBLE);
    }

    /**
     * Results come back through onDataLoadComplete or onDataLoadError, because this fragment
     * registers itself as the listener.
     */
    public void requestFetchEvents() {

        if (userAccountId != null) {
            AllEvents.getInstance().checkIfUserExists(this, Preferences.getInstance(getActivity()).
                    getUserAccountId());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters from the AllEvents singleton so that later loads don't call back into this
        // destroyed fragment.
        AllEvents.getInstance().removeListener(this);
    }

    @Override
    public void onDataLoadComplete() {
        // add user profile when data is loaded
        if (AllEvents.getInstance().getEvents() == null || AllEvents.getInstance().getEvents().size() <= 0){
            // For a null or empty event list the chain stops here: there are no upcoming events,
            // reviews or sales, only the profile and create-event cards.
            addUserProfileCard();
            mAdapter.setCreateNewEventCard();
            topProgressBar.setVisibility(View.GONE);

        }
        else {
            eventGridView.setVisibility(View.VISIBLE);
            addUserProfileCard();
            // Passes the singleton's events field directly; the progress bar stays visible until
            // the sales request at the end of the chain finishes.
            new FindUpcomingEventsAsync(AllEvents.getInstance().events).execute();
        }
    }

    @Override
    public void onDataLoadError() {

        // Assumes the host is an OrganizerHome and clears its sync-in-progress flag.
        if (getActivity() != null)
            ((OrganizerHome)getActivity()).setSyncInProgress(false);

        // The progress bar is hidden only for a permission-denied error; other errors leave it
        // showing.
        if (AllEvents.getInstance().getError() != null && AllEvents.getInstance().getError().getCode() == DatabaseError.PERMISSION_DENIED) {
            topProgressBar.setVisibility(View.GONE);
        }

    }

    /**
     * Gets a fresh token, then requests the profile at IMMEDIATE priority. isAdded is checked
     * again in each callback, because the fragment may have been detached while waiting, and
     * getActivity would then be null.
     */
    public void makeUserProfileRequest(final boolean makeFurtherRequest) {
        if (isAdded()) {
            ((OrganizerApplication) getActivity().getApplication()).getToken(new RefreshIdTokenCallback() {
                @Override
                public void onSuccess(String s, String s1, int i) {
                    if (isAdded()) {
                        FetchUserProfileRequest.submit(getActivity(), s, Request.Priority.IMMEDIATE, new Response.Listener<FetchUserProfileRequest.UserProfileObject>() {
                            @Override
                            public void onResponse(FetchUserProfileRequest.UserProfileObject response, boolean fromCache) {


                                if (isAdded()) {
                                    ((BaseActivity)getActivity()).checkIfIsBlackListedOrganizer();
                                    addUserProfileCard();

                                    // An unverified mobile takes precedence, so a single response
                                    // shows at most one of the two dialogs.
                                    if (response.getUnverifiedMobile() != null)
                                        showPhoneNumberNotVerifiedAlertDialog(response.getUnverifiedMobile());
                                    else if (!Preferences.getInstance(getActivity()).isTermsSigned())
                                        showSignTermsDialog();

                                    // Set only on the path where no cached profile existed, so
                                    // events load once the profile is in place.
                                    if (makeFurtherRequest)
                                        requestFetchEvents();
                                }

                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                if (isAdded()) {
                                    if (getActivity() != null) {
                                        Toast.makeText(getActivity(), "Could not fetch account details. Try again.", Toast.LENGTH_SHORT).show();
                                        // Failing to get the profile closes the host activity
                                        // instead of leaving a partly built screen.
                                        getActivity().finish();
                                    }
                                }
                            }
                        });
                    }
                }

                @Override
                public void onFailure(Throwable throwable) {
                    if (isAdded()) {
                        Toast.makeText(getActivity(), "Could not fetch account details. Try again.", Toast.LENGTH_SHORT).show();
                        getActivity().finish();
                    }
                }
            });
        }

    }

    /**
     * On Okay, opens OTPVerifyScreen with the number under the extra key mobile_num; Cancel only
     * dismisses the dialog.
     */
    public void showPhoneNumberNotVerifiedAlertDialog(final String mobileNum) {
        new AlertDialog.Builder(getActivity())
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
                        Intent intent = new Intent(getActivity(), OTPVerifyScreen.class);
                        intent.putExtra("mobile_num",mobileNum);
                        startActivity(intent);
                        dialog.dismiss();
                    }
                })
                .show();


    }

    public void showSignTermsDialog() {
        TextView mTextView = new TextView(getActivity());
        mTextView.setTextSize(20);
        SpannableString spans = new SpannableString("Before continuing, please agree to the " + "Terms and Conditions");
        // The link and underline start right after the prefix and run to the end, so only the
        // phrase Terms and Conditions can be tapped.
        spans.setSpan(new URLSpan("https://storage.googleapis.com/misc-docs/Organizer-Agreement-92018.pdf"), "Before continuing, please agree to the ".length(), spans.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spans.setSpan(new UnderlineSpan(), "Before continuing, please agree to the ".length(), spans.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTextView.setPadding((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,15,getActivity().getResources().getDisplayMetrics()),
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,15,getActivity().getResources().getDisplayMetrics()),
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,15,getActivity().getResources().getDisplayMetrics()),
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,15,getActivity().getResources().getDisplayMetrics()));

        mTextView.setText(spans);
        // Without LinkMovementMethod, the URLSpan would be drawn but tapping it would do nothing.
        mTextView.setMovementMethod(LinkMovementMethod.getInstance());

        new AlertDialog.Builder(getActivity())
                .setView(mTextView)
                .setPositiveButton("I Agree", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        makeTermsAgreeRequest();
                        dialog.dismiss();
                    }
                })
                .setCancelable(false)
                .show();
    }

    public void makeTermsAgreeRequest() {
        if (getActivity() != null)
            ((OrganizerApplication)getActivity().getApplication()).getToken(new RefreshIdTokenCallback() {
                @Override
                public void onSuccess(String s, String s1, int i) {
                    if (isAdded()) {
                        // The application context is taken before the request, so the preference
                        // write below still works if the fragment is detached by the time the
                        // response arrives.
                        final Context appContext = getActivity().getApplicationContext();
                        MakeTermsSignedRequest.submit(s, Request.Priority.IMMEDIATE, getActivity(), new Response.Listener<Void>() {
                            @Override
                            public void onResponse(Void response, boolean fromCache) {


                                if (isAdded()) {
                                    Toast.makeText(getActivity(), "Terms signed successfully", Toast.LENGTH_SHORT).show();
                                    topProgressBar.setVisibility(View.GONE);
                                }
                                // Runs whether or not the fragment is still added, so the signed
                                // state is recorded even after the screen is gone.
                                Preferences.getInstance(appContext).recordIsTermsSigned(true);

                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {

                                topProgressBar.setVisibility(View.GONE);
                                if (isAdded())
                                    Toast.makeText(getActivity(), "Could not record your agreement. Please try again.", Toast.LENGTH_SHORT).show();

                            }
                        });
                    }
                }

                @Override
                public void onFailure(Throwable throwable) {
                    if (isAdded()) {
                        Toast.makeText(getActivity(), "Some problem occurred. Please try again.", Toast.LENGTH_SHORT).show();
                        topProgressBar.setVisibility(View.GONE);
                    }
                }
            });

    }


    /**
     * Converts each child snapshot into an EventCardObject in the background, stores the list in
     * AllEvents, and then on the main thread follows the same steps as the non-empty branch of
     * onDataLoadComplete.
     */
    public class ParseEventsAsync extends AsyncTask<Void, Void, Void> {

        DataSnapshot dataSnapshot;

        public ParseEventsAsync(DataSnapshot dataSnapshot) {
            this.dataSnapshot = dataSnapshot;
        }

        @Override
        protected Void doInBackground(Void... params) {

            List<EventCardObject> eventCardObjects = new ArrayList<>();

            for (DataSnapshot samp : dataSnapshot.getChildren()) {
                EventCardObject cardObject = samp.getValue(EventCardObject.class);
                eventCardObjects.add(cardObject);
            }

            AllEvents.getInstance().setEvents(eventCardObjects);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            eventGridView.setVisibility(View.VISIBLE);
            addUserProfileCard();
            new FindUpcomingEventsAsync(AllEvents.getInstance().events).execute();
        }
    }

    /**
     * Runs findUpcomingEvent off the main thread; onPostExecute runs on the main thread, updates
     * the adapter and continues the chain with the review check.
     */
    public class FindUpcomingEventsAsync extends AsyncTask<Void, Void, List<EventConciseObject>> {


        List<EventCardObject> events;

        public FindUpcomingEventsAsync(List<EventCardObject> events) {
            this.events = events;
        }

        @Override
        protected List<EventConciseObject> doInBackground(Void... params) {
            return findUpcomingEvent(events);
        }


        @Override
        protected void onPostExecute(List<EventConciseObject> upcomingEvents) {
           mAdapter.showUpcomingEvent(upcomingEvents);
           checkPendingReviewEvents(events);

        }
    }


    /**
     * An event counts as upcoming if it is evergreen, has no timings, or has any timing that
     * starts after now. For example, timings that started yesterday and start tomorrow qualify,
     * while timings that all started in the past do not. The survivors are sorted with
     * EventComparator and at most the first two are returned, so the result holds zero, one or two
     * entries.
     */
    public List<EventConciseObject> findUpcomingEvent(List<EventCardObject> eventCardObjects) {
        List<EventCardObject> backEndEventObjectList = new ArrayList<>();
        for (EventCardObject backEndEventObject : eventCardObjects) {
            // evergreen events and events without timings always count as upcoming
            boolean isUpcomingEvent = true;
            if (!backEndEventObject.isEverGreen && backEndEventObject.durations != null && backEndEventObject.durations.size() > 0) {
                isUpcomingEvent = false;
                for (EventTiming eventTiming : backEndEventObject.durations) {
                    if (eventTiming.getStartDateTime() > System.currentTimeMillis()) {
                        isUpcomingEvent = true;
                        break;
                    }
                }
            }

            if (isUpcomingEvent)
                backEndEventObjectList.add(backEndEventObject);
        }

        List<EventConciseObject>upcomingEvents = new ArrayList<>();

        if (backEndEventObjectList.size() > 0) {

            Collections.sort(backEndEventObjectList, new EventComparator());

            upcomingEvents.add(new EventConciseObject(backEndEventObjectList.get(0).title, backEndEventObjectList.get(0).id, backEndEventObjectList.get(0).imgUrl,backEndEventObjectList.get(0).numTickets));
            if (backEndEventObjectList.size() > 1)
                upcomingEvents.add(new EventConciseObject(backEndEventObjectList.get(1).title, backEndEventObjectList.get(1).id, backEndEventObjectList.get(1).imgUrl,backEndEventObjectList.get(1).numTickets));
        }

        return upcomingEvents;

    }

    /**
     * Flags past events that have no feedback request yet, sold at least one ticket, and whose
     * last timing ended within the past 43200000 ms (12 hours). For example, an end 3 hours ago
     * gives 10800000 and qualifies, 13 hours ago is too old, and a future end gives a negative
     * difference and is skipped.
     */
    public void checkPendingReviewEvents(List<EventCardObject> eventCardObjects) {

        List<EventCardObject> eventsToBeReviewed = new ArrayList<>();
        for (EventCardObject eventCardObject : eventCardObjects) {
            if (eventCardObject.isPastEvent && !eventCardObject.isFeedbackRequested && eventCardObject.numTickets>0 && eventCardObject.durations != null && eventCardObject.durations.size() > 0) {
                // Uses the end time of the last entry in durations, not the latest end among all
                // entries.
                long timeDiff = System.currentTimeMillis() - eventCardObject.durations.get(eventCardObject.durations.size()-1).getEndDateTime();
                if (timeDiff > 0 && timeDiff < 43200000)
                    eventsToBeReviewed.add(eventCardObject);
            }
        }

        if (eventsToBeReviewed.size() > 0)
            mAdapter.setRequestReviewPager(eventsToBeReviewed);

        // Sales are requested only when there is at least one event.
        if (eventCardObjects != null && eventCardObjects.size() > 0)
            computeSalesData();

    }

    public void computeSalesData() {

        // Starts from the value DateTimeUtils.getDateMillisFromMillisTime returns for now (D) and
        // builds the window from D minus 518400000 ms (6 days) to D plus 86400000 ms (1 day), a
        // span of seven days.
        long fromTime = DateTimeUtils.getDateMillisFromMillisTime(System.currentTimeMillis()) - 518400000;
        long to = DateTimeUtils.getDateMillisFromMillisTime(System.currentTimeMillis()) + 86400000;

        makeSalesRequest(fromTime,to);

    }

    public void makeSalesRequest(final long startTime, final long endTime) {


        // Shown again here because the empty-events path may already have hidden it.
        topProgressBar.setVisibility(View.VISIBLE);

        if (getActivity() != null) {

            Log.i("Make Sales Request","Requested");


                ((OrganizerApplication) getActivity().getApplication()).getToken(new RefreshIdTokenCallback() {
                    @Override
                    public void onSuccess(String s, String s1, int i) {
                        if (isAdded()) {
                            GetAllSalesRequest.submit(getActivity(), s, startTime, endTime, Request.Priority.IMMEDIATE, new Response.Listener<GetAllSalesRequest.SalesPaymentsObject>() {
                                @Override
                                public void onResponse(GetAllSalesRequest.SalesPaymentsObject response, boolean fromCache) {

                                    // Cached responses are ignored, so the cards and the progress
                                    // bar update only from a fresh network reply.
                                    if (isAdded() && !fromCache) {
                                        // The sales card appears only when there are sales
                                        // entries, but the widget cards are added in either case,
                                        // and also on error.
                                        if (response.getSalesObjects() != null && response.getSalesObjects().size()>0)
                                        mAdapter.setSalesCard(getNumTickets(response.getSalesObjects()),getSales(response.getSalesObjects()),getEarnings(response.getSalesObjects()),getPayments(response.getPaymentsObjects()));

                                        addWidgets();

                                        topProgressBar.setVisibility(View.GONE);
                                    }

                                }
                            }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    if (isAdded() && getActivity() != null) {


                                     topProgressBar.setVisibility(View.GONE);
                                       addWidgets();
                                        Toast.makeText(getActivity(), "Could not load sales. Please try again.", Toast.LENGTH_SHORT).show();
                                    }

                                }
                            });
                        }
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        if (isAdded()) {
                            Toast.makeText(getActivity(), "Some problem occurred. Please try again.", Toast.LENGTH_SHORT).show();
                            topProgressBar.setVisibility(View.GONE);
                        }
                    }
                });

        }
    }

    public void addWidgets() {
        mAdapter.setRequestPaymentsCard();
        mAdapter.setIntegrationsWidgetCard();
    }

    /**
     * An entry whose sales value is negative subtracts its tickets. For example, entries (sales
     * 500, 2 tickets) and (sales -250, 1 ticket) give 1.
     */
    public int getNumTickets(List<SalesObject> salesObjects) {
        int numTickets = 0;
        for (SalesObject salesObject : salesObjects) {
            if (salesObject.getSales() >= 0)
                numTickets += salesObject.getNumTickets();
            else
                numTickets-=salesObject.getNumTickets();
        }

        return numTickets;
    }

    /**
     * Sums the raw values with negatives included, so the example above gives 250.0.
     */
    public Double getSales(List<SalesObject> salesObjects) {
        Double sales = new Double(0);
        for (SalesObject salesObject : salesObjects) {
            sales+=salesObject.getSales();
        }
        return sales;
    }

    public Double getEarnings(List<SalesObject> salesObjects) {
        Double earnings = new Double(0);
        for (SalesObject salesObject : salesObjects) {
            earnings+=salesObject.getEarning();
        }
        return earnings;
    }

    /**
     * Adds up getOrganizerPayable over all payment entries; an empty list gives 0.0.
     */
    public Double getPayments(List<PaymentsObject> paymentsObjects) {
        Double payments = new Double(0);

        for (PaymentsObject paymentsObject : paymentsObjects) {
            payments+=paymentsObject.getOrganizerPayable();
        }

        return payments;
    }


}
