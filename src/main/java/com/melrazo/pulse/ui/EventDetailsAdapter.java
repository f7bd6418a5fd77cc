/*
 * A RecyclerView adapter that builds the event detail screen as an ordered list of AdapterData
 * entries, each of which supplies its view type, its binding and a string id. Each setter appends
 * its card the first time and records the index in a position field; later calls swap a new entry
 * in at that index and notify only that row. This keeps cards in the order they first arrived.
 * Holders come from DataType.onCreateViewHolder by type id, binding is delegated to the entry, and
 * getItemId turns string ids into distinct ints.
 */
package com.melrazo.pulse.ui;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.melrazo.pulse.data.EventCardObject;
import com.melrazo.pulse.data.EventPreBookingObject;
import com.melrazo.pulse.data.EventSales;
import com.melrazo.pulse.data.EventSalesAndPayments;
import com.melrazo.pulse.data.EventTiming;
import com.melrazo.pulse.screens.NewEventDetailActivity2;
import com.melrazo.pulse.utils.Utils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class EventDetailsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements AutofitRecyclerView.SpanAllColumnLookup {
    private final NewEventDetailActivity2 activity;
    private List<AdapterData> dataToShow;
    /**
     * Caches string id to int item id so an entry keeps the same id across calls, even after its
     * data object is replaced.
     */
    private final Map<String, Integer> eventIdToItemIdMap = Utils.getMap();
    /**
     * Holds every int id handed out so far, so two string ids whose hash codes collide still get
     * different item ids.
     */
    private final Set<Integer> usedItemIds = new HashSet<>();
    /**
     * Each position field is -1 until its card is added, then holds that card's index in
     * dataToShow. Replacing in place keeps these indexes unchanged.
     */
    int EVENT_CARD_IMAGE = -1;
    int ATTENDEE_CARD_POS = -1;
    int VIEW_ALL_ATTENDEES_CARD_POS = -1;
    int SALES_CARD_POS = -1;
    int LEADS_CARD_POS = -1;
    int ISSUE_TICKET_CARD_POS = -1;
    int PRE_BOOKINGS_CARD_POS = -1;
    int SELL_TICKETS_ON_FB_CARD_POS = -1;
    int SEND_EMAIL_TO_CONTACTS = -1;
    int SEND_EMAIL_TO_ATTENDEES = -1;
    int SEND_SMS_TO_ATTENDEES = -1;

    public EventDetailsAdapter(NewEventDetailActivity2 activity) {
        this.activity = activity;
        this.dataToShow = new ArrayList<>();
    }

    public void setEventBasicDetails(EventCardObject cardObject) {
        // On the first call the list is cleared, so the image card lands at index 0.
        if (EVENT_CARD_IMAGE == -1) {
            dataToShow.clear();
            EVENT_CARD_IMAGE = dataToShow.size();
            dataToShow.add(new EventDetailsImageCardData(cardObject, activity));
            notifyDataSetChanged();
        } else {
            // Removing and then inserting at the same index swaps the entry without shifting any
            // other card, so the remaining position fields stay correct and only this row is
            // rebound.
            dataToShow.remove(EVENT_CARD_IMAGE);
            dataToShow.add(EVENT_CARD_IMAGE, new EventDetailsImageCardData(cardObject, activity));
            notifyItemChanged(EVENT_CARD_IMAGE);
        }
    }

    public void setEventAttendeeTickets(String eventTitle, String eid,
                                        List<EventSales> salesObjects) {
        if (ATTENDEE_CARD_POS == -1) {
            // The new card takes the next free index. For example, if the image card is at 0 and
            // one other card at 1, size is 2, so this card is recorded at 2.
            ATTENDEE_CARD_POS = dataToShow.size();
            dataToShow.add(new EventDetailCheckInData(eventTitle, eid, activity, salesObjects));
            notifyDataSetChanged();
        } else {
            dataToShow.remove(ATTENDEE_CARD_POS);
            dataToShow.add(ATTENDEE_CARD_POS, new EventDetailCheckInData(eventTitle, eid, activity, salesObjects));
            notifyItemChanged(ATTENDEE_CARD_POS);
        }
    }

    public void setEventViewAllAttendeesCard(String eid) {
        if (VIEW_ALL_ATTENDEES_CARD_POS == -1) {
            VIEW_ALL_ATTENDEES_CARD_POS = dataToShow.size();
            dataToShow.add(new EventDetailViewAllAttendeesData(activity, eid));
            notifyDataSetChanged();
        } else {
            dataToShow.remove(VIEW_ALL_ATTENDEES_CARD_POS);
            dataToShow.add(VIEW_ALL_ATTENDEES_CARD_POS, new EventDetailViewAllAttendeesData(activity, eid));
            notifyItemChanged(VIEW_ALL_ATTENDEES_CARD_POS);
        }
    }

    public void setEventPreBookingsCard(String eid, String eventTitle, List<EventPreBookingObject> preBookings) {
        if (PRE_BOOKINGS_CARD_POS == -1) {
            PRE_BOOKINGS_CARD_POS = dataToShow.size();
            dataToShow.add(new EventDetailPreBookingsData(eid, eventTitle, activity, preBookings));
            notifyDataSetChanged();
        } else {
            dataToShow.remove(PRE_BOOKINGS_CARD_POS);
            dataToShow.add(PRE_BOOKINGS_CARD_POS, new EventDetailPreBookingsData(eid, eventTitle, activity, preBookings));
            notifyItemChanged(PRE_BOOKINGS_CARD_POS);
        }
    }

    public void setIssueTicketCard(String eid) {
        if (ISSUE_TICKET_CARD_POS == -1) {
            ISSUE_TICKET_CARD_POS = dataToShow.size();
            dataToShow.add(new IssueTicketData(activity, eid));
            notifyDataSetChanged();
        } else {
            dataToShow.remove(ISSUE_TICKET_CARD_POS);
            dataToShow.add(ISSUE_TICKET_CARD_POS, new IssueTicketData(activity, eid));
            notifyItemChanged(ISSUE_TICKET_CARD_POS);
        }
    }

    public void setSellTicketsOnFbCard(String eid) {
        if (SELL_TICKETS_ON_FB_CARD_POS == -1) {
            SELL_TICKETS_ON_FB_CARD_POS = dataToShow.size();
            dataToShow.add(new SellTicketsOnFbData(activity, eid));
            notifyDataSetChanged();
        } else {
            dataToShow.remove(SELL_TICKETS_ON_FB_CARD_POS);
            dataToShow.add(SELL_TICKETS_ON_FB_CARD_POS, new SellTicketsOnFbData(activity, eid));
            notifyItemChanged(SELL_TICKETS_ON_FB_CARD_POS);
        }
    }

    public void sendEmailToContacts(String eid, String eventTitle, String eventVenue) {
        if (SEND_EMAIL_TO_CONTACTS == -1) {
            SEND_EMAIL_TO_CONTACTS = dataToShow.size();
            dataToShow.add(new SendEmailToContactsData(eid, eventTitle, eventVenue, activity));
            notifyDataSetChanged();
        } else {
            dataToShow.remove(SEND_EMAIL_TO_CONTACTS);
            dataToShow.add(SEND_EMAIL_TO_CONTACTS, new SendEmailToContactsData(eid, eventTitle, eventVenue, activity));
            notifyItemChanged(SEND_EMAIL_TO_CONTACTS);
        }
    }

    public void sendEmailToAttendees(String eid, ArrayList<EventTiming> dates) {
        if (SEND_EMAIL_TO_ATTENDEES == -1) {
            SEND_EMAIL_TO_ATTENDEES = dataToShow.size();
            dataToShow.add(new SendEmailToAttendeesData(eid, activity, dates));
            notifyDataSetChanged();
        } else {
            dataToShow.remove(SEND_EMAIL_TO_ATTENDEES);
            dataToShow.add(SEND_EMAIL_TO_ATTENDEES, new SendEmailToAttendeesData(eid, activity, dates));
            notifyItemChanged(SEND_EMAIL_TO_ATTENDEES);
        }
    }

    public void sendSMSToAttendees(String eid, String eventTitle, ArrayList<EventTiming> dates) {
        if (SEND_SMS_TO_ATTENDEES == -1) {
            SEND_SMS_TO_ATTENDEES = dataToShow.size();
            dataToShow.add(new SendSMSToAttendeesData(eid, eventTitle, activity, dates));
            notifyDataSetChanged();
        } else {
            dataToShow.remove(SEND_SMS_TO_ATTENDEES);
            dataToShow.add(SEND_SMS_TO_ATTENDEES, new SendSMSToAttendeesData(eid, eventTitle, activity, dates));
            notifyItemChanged(SEND_SMS_TO_ATTENDEES);
        }
    }

    public void setEventSalesAndPayments(String eventTitle, String eid,
                                         EventSalesAndPayments eventSalesAndPayments) {
        if (SALES_CARD_POS == -1) {
            SALES_CARD_POS = dataToShow.size();
            dataToShow.add(new EventDetailsSalesData(eventTitle, eid, eventSalesAndPayments, activity));
            notifyDataSetChanged();
        } else {
            dataToShow.remove(SALES_CARD_POS);
            dataToShow.add(SALES_CARD_POS, new EventDetailsSalesData(eventTitle, eid, eventSalesAndPayments, activity));
            notifyItemChanged(SALES_CARD_POS);
        }
    }

    public void setEventLeads(String eid, List<com.melrazo.pulse.data.EventData.Lead> leads) {
        if (LEADS_CARD_POS == -1) {
            LEADS_CARD_POS = dataToShow.size();
            dataToShow.add(new EventDetailLeadsData(eid, activity, leads));
            notifyDataSetChanged();
        } else {
            dataToShow.remove(LEADS_CARD_POS);
            dataToShow.add(LEADS_CARD_POS, new EventDetailLeadsData(eid, activity, leads));
            notifyItemChanged(LEADS_CARD_POS);
        }
    }

    /**
     * The loader is always appended after every card, and each call adds another loader entry.
     */
    public void setBottomLoaderCard() {
        dataToShow.add(dataToShow.size(), new BottomProgressLoaderData());
        notifyDataSetChanged();
    }

    public void removeBottomLoaderCard() {
        // Only the last entry is checked, so nothing is removed if the loader is not last. On an
        // empty list lastPosition is -1 and get throws IndexOutOfBoundsException.
        int lastPosition = dataToShow.size() - 1;
        if(dataToShow.get(lastPosition).getType() == DataType.BOTTOM_PROGRESS_LOADER) {
            dataToShow.remove(lastPosition);
            notifyItemRemoved(lastPosition);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return DataType.onCreateViewHolder(activity, parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int eventPosition) {
        AdapterData adapterData = dataToShow.get(eventPosition);
        adapterData.onBindViewHolder(viewHolder, eventPosition);
    }

    @Override
    public int getItemCount() {
        return dataToShow.size();
    }

    @Override
    public long getItemId(int i) {
        // The int from the string-id mapping is widened to long; RecyclerView uses these ids when
        // stable ids are enabled.
        return getItemId(dataToShow.get(i).getId());
    }

    /**
     * Returns the cached id when one exists. Otherwise it starts from the string's hash code,
     * moves up until it finds an int not yet used, and records it. For example, if "preBookings"
     * hashes to h and h is already taken, it gets h+1.
     */
    private int getItemId(String id) {
        Integer prevValue = eventIdToItemIdMap.get(id);
        if (prevValue != null) return prevValue;
        // Probe upwards from the hash code until an unused id is found.
        int hashCode = id.hashCode();
        // Set.add returns false for an int already present, so the loop stops at the first free
        // value; incrementing past Integer.MAX_VALUE wraps to Integer.MIN_VALUE.
        while (!usedItemIds.add(hashCode)) {
            hashCode++;
        }
        eventIdToItemIdMap.put(id, hashCode);
        return hashCode;
    }

    @Override
    public int getItemViewType(int position) {
        // The type id returned here comes back as viewType in onCreateViewHolder, which is how
        // each entry gets the holder class it casts to.
        return dataToShow.get(position).getType().typeId;
    }

    /**
     * No row is made to span every column of the AutofitRecyclerView grid.
     */
    @Override
    public boolean spanAllColumns(int position) {
        return false;
    }
}
