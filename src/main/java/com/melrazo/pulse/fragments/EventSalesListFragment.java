/*
 * Lists ticket sales grouped by event date-time. The factory stores the tickets and the event id
 * in the fragment arguments, and onAttach reads them back. onViewCreated then fills an
 * EventsAdapter either with the groups built by computeDaySales or with a single "No Sales"
 * placeholder row.
 */
package com.melrazo.pulse.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melrazo.pulse.R;
import com.melrazo.pulse.data.EventData;
import com.melrazo.pulse.data.EventSales;
import com.melrazo.pulse.screens.BaseActivity;
import com.melrazo.pulse.ui.EventsAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EventSalesListFragment extends Fragment {
    public static final String ATTENDEE_TICKETS = "attendeeTickets";
    private List<EventData.AttendeeTicket> attendeeTickets;
    private String eventId;

    /**
     * Passes the tickets and event id through arguments, so they survive the fragment being
     * recreated. Creating the fragment with the plain constructor leaves getArguments() null, and
     * onAttach would then throw.
     */
    public static EventSalesListFragment newInstance(ArrayList<EventData.AttendeeTicket> attendeeTickets, String eventId){
        Bundle args = new Bundle();
        args.putParcelableArrayList(ATTENDEE_TICKETS, attendeeTickets);
        args.putString("event_id", eventId);
        EventSalesListFragment eventSalesListFragment = new EventSalesListFragment();
        eventSalesListFragment.setArguments(args);
        return eventSalesListFragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Reads the tickets back under the same key they were stored with. A null list is allowed
        // and leads to the placeholder row.
        attendeeTickets = getArguments().getParcelableArrayList(ATTENDEE_TICKETS);
        eventId = getArguments().getString("event_id");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.recyclerview_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.top_progress_bar).setVisibility(View.GONE);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.stats_list);
        TextView nullCase = (TextView) view.findViewById(R.id.null_case_textview);
        EventsAdapter eventsAdapter = new EventsAdapter((BaseActivity)getActivity());
        recyclerView.setAdapter(eventsAdapter);
        // With at least one ticket the grouped sales are shown. The groups come from a HashMap's
        // values, so their order follows the map, not the date.
        if (attendeeTickets!= null && !attendeeTickets.isEmpty()){
            nullCase.setVisibility(View.GONE);
            computeDaySales();
            recyclerView.setVisibility(View.VISIBLE);
            eventsAdapter.setSalesList(new ArrayList<EventSales>(computeDaySales().values()), eventId);

        } else {
            // The empty case is drawn as a placeholder row inside the list, so the list stays
            // visible and the separate null-case text stays hidden in both branches.
            nullCase.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            eventsAdapter.setNullCaseItem("No Sales", R.drawable.ic_no_sales, eventId, true);
        }
    }

    /**
     * Groups tickets by each date-time they list: ticket A with [t1, t2] and ticket B with [t1]
     * give {t1: [A, B], t2: [A]}. A ticket is added once per listed value, so a repeated date-time
     * adds it twice to that group. attendeeTickets must be non-null.
     */
    public HashMap<Long, EventSales> computeDaySales(){
        HashMap<Long, EventSales> eventSales = new HashMap<Long, EventSales>();
        for (int x =0; x< attendeeTickets.size(); x++){
            EventData.AttendeeTicket attendeeTicket = attendeeTickets.get(x);
            for (int y =0; y< attendeeTicket.eventDateTimes.size(); y++){
               if (eventSales.containsKey(attendeeTicket.eventDateTimes.get(y))){
                   eventSales.get(attendeeTicket.eventDateTimes.get(y)).attendeeTickets.add(attendeeTicket);
               }else {
                   // This local list shadows the field and becomes the new group's ticket list,
                   // which later tickets with the same key append to.
                   ArrayList<EventData.AttendeeTicket> attendeeTickets = new ArrayList<>();
                   attendeeTickets.add(attendeeTicket);
                   EventSales eventSale = new EventSales(attendeeTicket.eventDateTimes.get(y).longValue(), attendeeTickets);
                   eventSales.put(attendeeTicket.eventDateTimes.get(y), eventSale);
               }
            }
        }
        return eventSales;
    }
}
