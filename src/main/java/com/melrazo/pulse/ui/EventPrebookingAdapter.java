/*
 * Lists the pre-bookings of one event in a searchable RecyclerView. setPreBookingData stores the
 * full list and makes a separate copy. Binding and getItemCount read only the copy, while the
 * filter scans the full list and refills the copy with the matches. Each card shows the name,
 * phone, email, first allotted time and an approved badge. Its manage button opens
 * PreBookingDetailActivity with the event title, the event id, the booking and its position in the
 * full list.
 */
package com.melrazo.pulse.ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrazo.pulse.R;
import com.melrazo.pulse.data.EventPreBookingObject;
import com.melrazo.pulse.screens.EventPrebookingsActivity;
import com.melrazo.pulse.screens.PreBookingDetailActivity;
import com.melrazo.pulse.utils.DateTimeUtils;

import java.util.ArrayList;
import java.util.List;

public class EventPrebookingAdapter extends RecyclerView.Adapter<EventPrebookingAdapter.PreBookingViewHolder> implements Filterable {
    /**
     * preBookings is the full list as passed in; filteredpreBookings holds the rows shown on
     * screen.
     */
    List<EventPreBookingObject> preBookings, filteredpreBookings;
    private EventPrebookingsActivity activity;
    String eid;
    String eventTitle;

    public EventPrebookingAdapter(EventPrebookingsActivity activity, String eid, String  eventTitle){
        this.activity = activity;
        this.eventTitle = eventTitle;
        this.eid = eid;
    }

    public void setPreBookingData(List<EventPreBookingObject> preBooking){
        this.preBookings = preBooking;
        // This is a new list, not the same reference, because publishResults clears it, and
        // clearing a shared list would erase the data the filter searches.
        this.filteredpreBookings = new ArrayList<>(this.preBookings);
        this.notifyDataSetChanged();
    }
    @Override
    public PreBookingViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.prebooking_card_layout, viewGroup, false);
        return new PreBookingViewHolder(v);
    }

    @Override
    public void onBindViewHolder(PreBookingViewHolder preBookingViewHolder, int i) {
        // Positions index the filtered list, so after a search row 0 is the first match, not the
        // first booking.
        final EventPreBookingObject object = filteredpreBookings.get(i);
        preBookingViewHolder.userName.setText(object.getName());
        preBookingViewHolder.userPhone.setText(object.getMobile());
        preBookingViewHolder.userEmail.setText(object.getEmail());
        // Made visible on every bind because a recycled holder may carry earlier state. Only the
        // first event date-time is shown, so getEventDateTimes must hold at least one entry.
        preBookingViewHolder.allotedTimeLayout.setVisibility(View.VISIBLE);
        preBookingViewHolder.allottedTime.setText(DateTimeUtils.getDateFromTime(object.getEventDateTimes().get(0)));
        // Both branches set visibility; otherwise a holder reused from an approved booking would
        // keep its badge on an unapproved one.
        if(object.isApproved()){
            preBookingViewHolder.preBookingStatus.setVisibility(View.VISIBLE);
            preBookingViewHolder.preBookingStatus.setText("Approved");
            addDrawable(R.drawable.ic_accepted_status, preBookingViewHolder.preBookingStatus);
        } else {
            preBookingViewHolder.preBookingStatus.setVisibility(View.GONE);
        }

        // The position in the full list, which the detail screen reads the booking's node by; a
        // search does not change it.
        final int position = preBookings.indexOf(object);
        // Each bind sets a new listener that captures this row's booking and position, replacing
        // the one left by the holder's previous row.
        preBookingViewHolder.managePreBooking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, PreBookingDetailActivity.class);
                intent.putExtra("event_title", eventTitle);
                intent.putExtra("event_id", eid);
                intent.putExtra("prebooking_obj", object);
                intent.putExtra("position", position);
                activity.startActivity(intent);
            }
        });
    }

    /**
     * Places the given drawable to the left of the text.
     */
    public void addDrawable(int drawableID, TextView textView) {
        // drawable to go before text
        Drawable img = activity.getResources().getDrawable(drawableID);

        // setCompoundDrawables draws with the drawable's own bounds, so they are set to its
        // intrinsic size first; with empty bounds nothing would show.
        img.setBounds(0, 0, img.getIntrinsicWidth(), img.getIntrinsicHeight());
        textView.setCompoundDrawables(img, null, null, null);
    }

    @Override
    public int getItemCount() {
        // Returns zero until setPreBookingData has run, because the copy is still null.
        return (filteredpreBookings != null)?filteredpreBookings.size():0;
    }

    /**
     * Holds one card's views, looked up once when the holder is built, so each bind only sets text
     * and visibility.
     */
    public class PreBookingViewHolder extends RecyclerView.ViewHolder{
        TextView userName;
        TextView userPhone;
        TextView userEmail;
        LinearLayout emailCardLayout;
        LinearLayout phoneCardLayout;
        TextView preBookingStatus;
        LinearLayout allotedTimeLayout;
        TextView allottedTime;
        TextView managePreBooking;

        public PreBookingViewHolder(View itemView) {
            super(itemView);
            userName = (TextView) itemView.findViewById(R.id.user_name);
            userPhone = (TextView) itemView.findViewById(R.id.user_phone);
            userEmail = (TextView) itemView.findViewById(R.id.user_email);
            emailCardLayout = (LinearLayout) itemView.findViewById(R.id.user_email_card);
            phoneCardLayout = (LinearLayout) itemView.findViewById(R.id.user_phone_card);
            preBookingStatus = (TextView) itemView.findViewById(R.id.prebooking_status);
            allotedTimeLayout = (LinearLayout) itemView.findViewById(R.id.allotted_time_layout);
            allottedTime = (TextView) itemView.findViewById(R.id.allotted_time);
            managePreBooking = (TextView) itemView.findViewById(R.id.manage_prebooking);

        }
    }


    @Override
    public Filter getFilter() {
        return filter;
    }

    /**
     * As with any android.widget.Filter, performFiltering runs on a worker thread and
     * publishResults on the main thread. A query matches, ignoring case, when it is a substring of
     * the name, mobile, booking id or email; null fields are skipped.
     */
    Filter filter = new Filter() {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults filterResults = new FilterResults();
            if (constraint != null) {
                // Example: the query "98" keeps a booking with mobile "9876543210" and one with
                // booking id "AB98", in full-list order.
                if (constraint.length() > 0) {
                    List<EventPreBookingObject> tempList = new ArrayList<>();

                    for (EventPreBookingObject eventPool : preBookings) {
                        if (
                                (eventPool.getName() != null && (eventPool.getName().toLowerCase().contains(constraint.toString().toLowerCase()))) ||
                                        (eventPool.getMobile() != null && (eventPool.getMobile().toLowerCase().contains(constraint.toString().toLowerCase()))) ||
                                        (eventPool.getBookingId() != null && (eventPool.getBookingId().toLowerCase().contains(constraint.toString().toLowerCase()))) ||
                                        (eventPool.getEmail() != null && (eventPool.getEmail().toLowerCase().contains(constraint.toString().toLowerCase())))
                                ) {

                            tempList.add(eventPool);
                        }
                    }
                    filterResults.values = tempList;
                    filterResults.count = tempList.size();
                }else{
                    // An empty query restores every booking.
                    filterResults.values = preBookings;
                    filterResults.count = preBookings.size();
                }
            } else {
                // A null query gives count 0, and publishResults then leaves the shown list
                // unchanged.
                return new FilterResults();
            }
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            // Matches replace the shown rows, and no matches for a non-empty query clear them. A
            // count of 0 for an empty or null query leaves the rows as they were. The list is
            // notified in every case.
            if (filterResults != null && filterResults.count > 0) {
                filteredpreBookings.clear();
                filteredpreBookings.addAll((List<EventPreBookingObject>) filterResults.values);

            } else if (charSequence != null && charSequence.length() > 0) {
                filteredpreBookings.clear();
            }
            notifyDataSetChanged();
        }
    };
}
