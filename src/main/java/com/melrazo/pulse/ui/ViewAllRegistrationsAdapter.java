/*
 * Shows registrations as cards and lets the user search them. setRegistrations stores the given
 * list as tickets and a copy as filteredTickets. Binding, the item count and clicks all read
 * filteredTickets, while the Filter searches tickets and writes its matches back into
 * filteredTickets. Tapping a card logs an analytics action and opens UserDetailsActivity with that
 * ticket. Before setRegistrations is called both lists are null, and the adapter reports zero
 * items.
 */
package com.melrazo.pulse.ui;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrazo.pulse.R;
import com.melrazo.pulse.data.EventData;
import com.melrazo.pulse.screens.BaseActivity;
import com.melrazo.pulse.screens.UserDetailsActivity;
import com.melrazo.pulse.utils.DateTimeUtils;

import java.util.ArrayList;
import java.util.List;

public class ViewAllRegistrationsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable{

    private BaseActivity activity;
    /**
     * Full list as passed in, not copied; the filter searches it.
     */
    private List<EventData.AttendeeTicket> tickets;
    /**
     * Displayed subset; the filter clears and refills it in place, so it must be a separate list
     * from tickets.
     */
    private List<EventData.AttendeeTicket> filteredTickets;

    public ViewAllRegistrationsAdapter(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = activity.getLayoutInflater().inflate(R.layout.registration_view_card_layout, parent, false);
        return new RegistrationViewHolder(view);
    }

    public void setRegistrations(List<EventData.AttendeeTicket> attendeeTicketList){
        tickets = attendeeTicketList;
        // Copying keeps filteredTickets.clear() from emptying tickets and the caller's list.
        filteredTickets = new ArrayList<>(tickets);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        RegistrationViewHolder registrationViewHolder = (RegistrationViewHolder) holder;
        final EventData.AttendeeTicket ticket = filteredTickets.get(position);
        registrationViewHolder.name.setText(ticket.getName());
        registrationViewHolder.amountPaid.setText("\u20B9 " + ticket.getAmount());
        // The date line formats the numeric bookedOnTs timestamp through DateTimeUtils.
        registrationViewHolder.dateOfBooking.setText(DateTimeUtils.getDateFromLongTime(ticket.bookedOnTs));
        registrationViewHolder.email.setText(ticket.email);
        registrationViewHolder.phone.setText(ticket.mobile);
        // Only counts above one take the plural: 1 gives "1 Ticket", 3 gives "3 Tickets".
        registrationViewHolder.numTickets.setText(ticket.numTickets + (ticket.numTickets > 1 ? " Tickets" : " Ticket") );
        // The listener is replaced on each bind and captures the final ticket, so a recycled card
        // opens the registration it currently shows.
        registrationViewHolder.parentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEventDetail(ticket);
            }
        });
    }

    public void showEventDetail(EventData.AttendeeTicket ticket){
        activity.reportActionToAnalytics("attendeeInfo", null);
        Intent intent = new Intent(activity, UserDetailsActivity.class);
        // The ticket travels as an intent extra under "attendee_ticket", so AttendeeTicket must be
        // Parcelable or Serializable for this putExtra call to compile.
        intent.putExtra("attendee_ticket", ticket);
        activity.startActivity(intent);
    }

    @Override
    public int getItemCount() {
        if (filteredTickets != null){
            return filteredTickets.size();
        }
        return 0;
    }

    /**
     * Holds the seven views of one registration card, looked up once per inflated view.
     */
    public class RegistrationViewHolder extends RecyclerView.ViewHolder{
        TextView name;
        TextView email;
        TextView phone;
        TextView dateOfBooking;
        TextView amountPaid;
        TextView numTickets;
        LinearLayout parentLayout;

        public RegistrationViewHolder(View itemView) {
            super(itemView);
            name = (TextView)itemView.findViewById(R.id.name);
            email = (TextView)itemView.findViewById(R.id.email);
            phone = (TextView)itemView.findViewById(R.id.mobile);
            dateOfBooking = (TextView)itemView.findViewById(R.id.date_of_booking);
            amountPaid = (TextView)itemView.findViewById(R.id.amount_paid);
            parentLayout = (LinearLayout)itemView.findViewById(R.id.registration_card_parent);
            numTickets = (TextView) itemView.findViewById(R.id.num_tickets);
        }
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    Filter filter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {

            FilterResults results = new FilterResults();
            if (charSequence != null)
            {
                if(charSequence.length() > 0){
                    List<EventData.AttendeeTicket> tempList = new ArrayList<>();
                    for (EventData.AttendeeTicket item : tickets){

                        // Matches the lower-cased query as a substring of name, mobile, booking id
                        // or email, skipping null fields, and does not search the event name: the
                        // query "98" keeps any ticket whose mobile number contains "98".
                        if (    (item.name != null && item.name.toLowerCase().contains(charSequence.toString().toLowerCase()))
                                || (item.mobile!= null && item.mobile.toLowerCase().contains(charSequence.toString().toLowerCase()))
                                || (item.bookingId !=null && item.bookingId.toLowerCase().contains(charSequence.toString().toLowerCase()))
                                || (item.email != null && item.email.toLowerCase().contains(charSequence.toString().toLowerCase()))){
                            tempList.add(item);
                        }

                    }

                    results.values = tempList;
                    results.count = tempList.size();

                }else {
                    // An empty query yields the full list; publishResults copies it into
                    // filteredTickets, so the two lists stay distinct.
                    results.values = tickets;
                    results.count = tickets.size();
                }
            }
            else
            {

                results = new FilterResults();
            }

            return results;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {

            // Matches replace the rows; zero matches for a non-empty query empty the list; a null
            // query changes nothing before the refresh.
            if (filterResults!=null && filterResults.count > 0)
            {
                filteredTickets.clear();
                filteredTickets.addAll((List<EventData.AttendeeTicket>)filterResults.values);

            }
            else
            {
                if (charSequence!=null && charSequence.length() > 0) {
                    filteredTickets.clear();
                }
            }

            notifyDataSetChanged();

        }
    };
}
