package com.melrazo.pulse.screens;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.melrazo.pulse.R;
import com.melrazo.pulse.data.AllEvents;
import com.melrazo.pulse.data.EventCardObject;
import com.melrazo.pulse.data.EventTiming;
import com.melrazo.pulse.ui.AutofitRecyclerView;
import com.melrazo.pulse.ui.EventFilterDialog;
import com.melrazo.pulse.ui.EventsListingAdapter;
import com.melrazo.pulse.user.Preferences;

import java.util.ArrayList;
import java.util.List;

/**
 * The organizer's events, hosted by EventsListActivity, from the shared AllEvents list. The
 * filter row picks all, upcoming or past events (EventFilterDialog) and the search box narrows
 * them by title or venue. The host forwards AllEvents' load results to onDataLoadComplete and
 * onDataLoadError.
 */
public class NewEventsFragment extends Fragment {

    public static final int TAB_ALL = 0;
    public static final int TAB_UPCOMING = 1;
    public static final int TAB_PAST = 2;

    EventsListingAdapter adapter;
    View progressBar;
    TextView filterText;
    EditText searchEvents;
    /**
     * The chosen filter, the same index that EventFilterDialog and
     * EventsListActivity.updateToolbarText use.
     */
    int currentTab = TAB_ALL;

    public static NewEventsFragment newInstance() {
        return new NewEventsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_new_events, container, false);
        progressBar = view.findViewById(R.id.top_progress_bar);
        AutofitRecyclerView eventsList = (AutofitRecyclerView) view.findViewById(R.id.events_list);
        adapter = new EventsListingAdapter((BaseActivity) getActivity());
        eventsList.setAdapter(adapter);

        filterText = (TextView) view.findViewById(R.id.filter_events);
        filterText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventFilterDialog.show((BaseActivity) getActivity(), currentTab,
                        new EventFilterDialog.FilterSelectionCallback() {
                            @Override
                            public void onFilterChanged(int position) {
                                currentTab = position;
                                ((EventsListActivity) getActivity()).updateToolbarText(position);
                                showEvents();
                            }
                        });
            }
        });

        searchEvents = (EditText) view.findViewById(R.id.search_events);
        searchEvents.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                adapter.getFilter().filter(s);
            }
        });

        loadEvents();
        return view;
    }

    /**
     * Shows the shared list at once when it has loaded; otherwise starts the load, whose result
     * reaches this fragment through the host.
     */
    public void loadEvents() {
        if (AllEvents.getInstance().isQueryDataComplete()) {
            showEvents();
        } else {
            progressBar.setVisibility(View.VISIBLE);
            AllEvents.getInstance().checkIfUserExists((EventsListActivity) getActivity(),
                    Preferences.getInstance(getActivity()).getUserAccountId());
        }
    }

    public void onDataLoadComplete() {
        if (adapter != null) {
            showEvents();
        }
    }

    public void onDataLoadError() {
        if (adapter != null) {
            progressBar.setVisibility(View.GONE);
            adapter.setNullCaseItem(getString(R.string.events_load_error), R.drawable.eh_default_event, null, false);
        }
    }

    /**
     * Fills the list with the events of the current filter, then applies the search text.
     */
    public void showEvents() {
        progressBar.setVisibility(View.GONE);
        filterText.setText(getResources().getStringArray(R.array.event_filter_labels)[currentTab]);
        List<EventCardObject> shownEvents = new ArrayList<>();
        for (EventCardObject event : AllEvents.getInstance().getEvents()) {
            boolean isPast = isPastEvent(event);
            if (currentTab == TAB_ALL || (currentTab == TAB_UPCOMING && !isPast)
                    || (currentTab == TAB_PAST && isPast)) {
                shownEvents.add(event);
            }
        }
        if (shownEvents.size() > 0) {
            adapter.setEvents(shownEvents);
            if (searchEvents.getText().length() > 0) {
                adapter.getFilter().filter(searchEvents.getText());
            }
        } else {
            adapter.setNullCaseItem(getString(R.string.no_events), R.drawable.eh_default_event, null, false);
        }
    }

    /**
     * The rule EventCard uses for its past label: an event is past when it is not evergreen, has
     * a timing list, and none of its timings starts in the future.
     */
    public static boolean isPastEvent(EventCardObject event) {
        if (event.isEverGreen || event.durations == null) {
            return false;
        }
        for (EventTiming timing : event.durations) {
            if (timing.getStartDateTime() > System.currentTimeMillis()) {
                return false;
            }
        }
        return true;
    }
}
