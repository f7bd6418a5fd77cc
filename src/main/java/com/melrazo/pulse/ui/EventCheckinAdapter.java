/*
 * A RecyclerView adapter that lists the attendee tickets of one event. It lets the organizer
 * search them, toggle check-in, edit a comment per ticket and, optionally, open a waiver-form
 * action. Nothing shows until setCheckInList runs: it stores the full list and a separate shown
 * list that the filter narrows. Binding a row attaches every click handler to the ticket object,
 * and that object is shared by both lists, so a check-in toggle or a saved comment is seen
 * wherever the ticket appears. Check-in changes are written to Firebase and announced through a
 * local broadcast. Comment changes go through a token-authenticated request that updates the
 * tickets and the row when it succeeds.
 */
package com.melrazo.pulse.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.auth0.api.callback.RefreshIdTokenCallback;
import com.melrazo.pulse.OrganizerApplication;
import com.melrazo.pulse.R;
import com.melrazo.pulse.data.EventData.AttendeeTicket;
import com.melrazo.pulse.network.UpdateOrganizerDataRequest;
import com.melrazo.pulse.screens.BaseActivity;
import com.melrazo.pulse.screens.UserDetailsActivity;
import com.google.firebase.database.FirebaseDatabase;

import java.util.ArrayList;
import java.util.List;

public class EventCheckinAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {
    public static final String INTENT_UPDATE_CHECKIN = "intent_update_checkin";
    public static final String INTENT_UPDATE_FOLLOW = "intent_update_checkin";
    public static final String PARAM_MOBILE_NO = "mobile_no";
    public static final String PARAM_BOOKING_ID = "booking_id";
    public static final String PARAM_EVENT_ID = "event_id";
    /**
     * Dialog shown while a comment update is in flight. It is held in a field so the asynchronous
     * token and response callbacks can dismiss it.
     */
    ProgressDialog progressBar;
    /**
     * Full ticket list as last passed to setCheckInList. The filter always searches this list,
     * never the shown subset.
     */
    private List<AttendeeTicket> tickets;
    /**
     * Tickets currently shown, in order; the positions given to onBindViewHolder index into this
     * list. It is null until setCheckInList runs, which getItemCount reports as zero rows.
     */
    private List<AttendeeTicket> filteredTickets;
    private final BaseActivity activity;
    /**
     * Event id, used both in the Firebase check-in path and in the check-in broadcast.
     */
    private final String eid;
    private final String accountId;
    /**
     * When false, the waiver option is hidden on every row.
     */
    private boolean isWaverFormToBeSigned;
    /**
     * May stay null; waiver clicks then only report analytics.
     */
    OnWaiverOptionClick listener;

    /**
     * Case-insensitive substring search over name, mobile, booking id and email: the query "ab"
     * matches a ticket named "Gabe". Android runs performFiltering on the filter's worker thread
     * and publishResults on the UI thread.
     */
    Filter filter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults filterResults = new FilterResults();
            // A null query returns an empty result with count 0, which publishResults treats as
            // leaving the shown list unchanged.
            if (constraint != null) {
                if (constraint.length() > 0) {
                    List<AttendeeTicket> filteredData = new ArrayList<>();
                    for (AttendeeTicket data : tickets) {
                        if ((data.name != null && data.name.toLowerCase().contains(constraint.toString().toLowerCase())) ||
                                (data.mobile != null && data.mobile.toLowerCase().contains(constraint.toString().toLowerCase())) ||
                                (data.bookingId != null && data.bookingId.toLowerCase().contains(constraint.toString().toLowerCase())) ||
                                (data.email != null && data.email.toLowerCase().contains(constraint.toString().toLowerCase()))) {
                            filteredData.add(data);
                        }
                    }
                    filterResults.values = filteredData;
                    filterResults.count = filteredData.size();
                } else {
                    // An empty query hands back the whole list, restoring every ticket to view.
                    filterResults.values = tickets;
                    filterResults.count = tickets.size();
                }
                return filterResults;
            }

            return new FilterResults();
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Results replace the shown list only when something matched, and a non-empty query
            // that matched nothing empties it. An empty query over an empty full list falls
            // through both branches, so the shown list stays as it was.
            if (results != null && results.count > 0) {
                filteredTickets.clear();
                filteredTickets.addAll((List<AttendeeTicket>) results.values);
            } else if (constraint != null && constraint.length() > 0) {
                filteredTickets.clear();
            }
            notifyDataSetChanged();
        }
    };

    /**
     * Only stores its arguments; no rows appear until setCheckInList is called.
     */
    public EventCheckinAdapter(BaseActivity activity, String eid, String accountId, boolean isWaverFormToBeSigned) {
        this.activity = activity;
        this.eid = eid;
        this.accountId = accountId;
        this.isWaverFormToBeSigned = isWaverFormToBeSigned;
    }

    public void setCheckInList(List<AttendeeTicket> tickets) {
        this.tickets = tickets;
        // The shown list is a new ArrayList over the same ticket objects. Clearing or refilling it
        // while filtering never alters the full list, but edits to a ticket show through both.
        filteredTickets = new ArrayList<>(tickets);
        notifyDataSetChanged();
    }

    public void setOnWaiverOptionClickListener(OnWaiverOptionClick listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_event_checkin_layout, parent, false);
        return new CheckinViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // position indexes the filtered list, not the full one.
        final AttendeeTicket ticket = filteredTickets.get(position);
        final CheckinViewHolder viewHolder = (CheckinViewHolder) holder;
        viewHolder.attendeeName.setText(ticket.name);
        viewHolder.ticketBookingId.setText(ticket.bookingId);
        viewHolder.ticketType.setText(ticket.ticketType);
        if (ticket.checkedIn)
            viewHolder.checkinState.setSelected(true);
        else
            viewHolder.checkinState.setSelected(false);
        // Listeners are attached again on every bind, so a recycled row acts on the ticket it now
        // shows rather than the one it showed before.
        viewHolder.attendeeDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEventDetail(ticket);
            }
        });
        viewHolder.checkInBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The shared ticket is flipped first, so the icon, the Firebase write and any
                // later rebind all see the new state.
                ticket.checkedIn = !ticket.checkedIn;
                viewHolder.checkinState.setSelected(ticket.checkedIn);
                activity.reportActionToAnalytics("attendeeCheckInClick",null);
                makeActionRequest(activity, ticket);
                // The broadcast carries only the booking id and the event id, not the new check-in
                // state.
                Intent intent = new Intent(INTENT_UPDATE_CHECKIN);
                intent.putExtra(PARAM_BOOKING_ID, ticket.bookingId);
                intent.putExtra(PARAM_EVENT_ID, eid);
                LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
            }
        });

        // A stored comment is shown in dark text; with none, the placeholder string appears in
        // light grey. The edit handler compares against that placeholder text.
        if (ticket.organizerData != null && ticket.organizerData.length() > 0) {
            viewHolder.commentText.setText(ticket.organizerData);
            viewHolder.commentText.setTextColor(Color.parseColor("#353535"));
        } else {
            viewHolder.commentText.setTextColor(Color.parseColor("#C9C9C9"));
            viewHolder.commentText.setText(activity.getResources().getString(R.string.comment_bib_no));
        }

        // Each bind resets the row to display mode, so a recycled view never keeps another
        // ticket's editor open.
        viewHolder.textCommentLayout.setVisibility(View.VISIBLE);
        viewHolder.editTextCommentLayout.setVisibility(View.GONE);

        viewHolder.textCommentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewHolder.editTextCommentLayout.setVisibility(View.VISIBLE);
                // If the row shows the placeholder (compared ignoring case), the editor starts
                // empty; otherwise it starts with the shown text, trimmed.
                viewHolder.commentEditText.setText(viewHolder.commentText.getText().toString().equalsIgnoreCase(activity.getResources().getString(R.string.comment_bib_no)) ? "" : viewHolder.commentText.getText().toString().trim());
                viewHolder.textCommentLayout.setVisibility(View.GONE);
                // Focus is requested before the keyboard is shown, since the input method acts on
                // the focused field; the cursor is then moved to the end of the text.
                viewHolder.commentEditText.requestFocus();
                ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(viewHolder.commentEditText, InputMethodManager.SHOW_IMPLICIT);
                if (viewHolder.commentEditText.getText() != null)
                    viewHolder.commentEditText.setSelection(viewHolder.commentEditText.getText().length());
            }
        });

        viewHolder.commentCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancelling hides the keyboard and returns to display mode, leaving the shown
                // text as it was.
                if(viewHolder.commentEditText != null){
                    ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(viewHolder.commentEditText.getWindowToken(), 0);
                }
                viewHolder.textCommentLayout.setVisibility(View.VISIBLE);
                viewHolder.editTextCommentLayout.setVisibility(View.GONE);
            }
        });

        viewHolder.commentAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The trimmed text is sent as is; this handler does no length check.
                if (viewHolder.commentEditText != null && viewHolder.commentEditText.getText() != null) {
                    makeUpdateOrganizerDataRequest(viewHolder, activity, ticket.bookingId, viewHolder.commentEditText.getText().toString().trim());
                }
            }
        });

        if(isWaverFormToBeSigned){
            viewHolder.waiverFormText.setVisibility(View.VISIBLE);
            viewHolder.waiverFormText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Signed tickets open the stored form and unsigned ones start signing. Both go
                    // through the listener, which also receives the attendee name when signing.
                    if (ticket.isWaiverFormSigned){
                        activity.reportActionToAnalytics("viewWaiverForm",null);
                        if (listener != null) {
                            listener.onViewWaiverFormClick(ticket.bookingId);
                        }
                    }else {
                        activity.reportActionToAnalytics("signWaiverFormClick",null);
                        if (listener != null) {
                            listener.onSignFormClick(ticket.bookingId,ticket.name);
                        }
                    }

                }
            });
            // The icon and label follow the signed flag on every bind, so recycled rows show the
            // state of their current ticket.
            if (ticket.isWaiverFormSigned){
                addLeftDrawable(viewHolder.waiverFormText, R.drawable.ic_view_pdf);
                viewHolder.waiverFormText.setText(activity.getString(R.string.view_waver_form_text));
            }else {
                addLeftDrawable(viewHolder.waiverFormText, R.drawable.ic_sign_form);
                viewHolder.waiverFormText.setText(activity.getString(R.string.sign_waver_form_text));
            }
        }else {
            viewHolder.waiverFormText.setVisibility(View.GONE);
        }
    }

    /**
     * setCompoundDrawables draws nothing for a drawable without bounds, so the bounds are first
     * set to the drawable's intrinsic size.
     */
    public void addLeftDrawable(TextView textView,int resourceId) {
        Drawable dr = activity.getResources().getDrawable(resourceId);
        dr.setBounds(0, 0, dr.getIntrinsicWidth(), dr.getIntrinsicHeight());
        textView.setCompoundDrawables(dr, null, null, null);
    }

    /**
     * Shows a progress dialog, hides the keyboard, asks the application for a token, then submits
     * the comment at HIGH priority. Every callback path dismisses the dialog. On success the full
     * list and the given holder are updated; on a token or request failure only a toast appears
     * and the row stays in edit mode.
     */
    public void makeUpdateOrganizerDataRequest(final CheckinViewHolder holder, final Activity activity, final String bookingId
            , final String comment) {
        progressBar = ProgressDialog.show(activity, null, "Updating data. Please wait...");
        if(holder.commentEditText != null){
            ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(holder.commentEditText.getWindowToken(), 0);
        }
        ((OrganizerApplication) activity.getApplication()).getToken(new RefreshIdTokenCallback() {
            @Override
            public void onSuccess(String s, String s1, int i) {
                UpdateOrganizerDataRequest.submit(activity, s, bookingId, comment,
                        Request.Priority.HIGH, new Response.Listener<Void>() {
                            @Override
                            public void onResponse(Void response, boolean freshData) {
                                // The visible row and the matching ticket are updated. The text
                                // is redrawn in the colour used for stored comments.
                                for (AttendeeTicket t : tickets) {
                                    // Every ticket with that booking id gets the comment. Because
                                    // the shown list holds the same objects, the change survives
                                    // filtering and rebinding.
                                    if (t.bookingId != null && t.bookingId.equals(bookingId))
                                        t.organizerData = comment;
                                }
                                holder.commentText.setText(comment);
                                holder.commentText.setTextColor(Color.parseColor("#353535"));
                                holder.textCommentLayout.setVisibility(View.VISIBLE);
                                holder.editTextCommentLayout.setVisibility(View.GONE);
                                progressBar.dismiss();

                                Toast.makeText(activity, "Organizer data updated successfully", Toast.LENGTH_SHORT).show();
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                progressBar.dismiss();
                                Toast.makeText(activity, "Some problem occured. Please try again", Toast.LENGTH_SHORT).show();
                            }
                        });
            }

            @Override
            public void onFailure(Throwable throwable) {
                progressBar.dismiss();
                Toast.makeText(activity, "Some problem occured. Please try again", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Passes the whole ticket as an intent extra, which requires AttendeeTicket to be Parcelable
     * or Serializable.
     */
    public void showEventDetail(AttendeeTicket ticket) {
        activity.reportActionToAnalytics("attendeeInfo", null);
        Intent intent = new Intent(activity, UserDetailsActivity.class);
        intent.putExtra("attendee_ticket", ticket);
        activity.startActivity(intent);
    }

    /**
     * Writes only the ticket's current flag. For example, account a1, event e7 and booking B42
     * when checked in set checkins/a1/e7/B42 to true.
     */
    public void makeActionRequest(final Activity activity, final AttendeeTicket ticket) {
        // Stores the check-in state under checkins/<account>/<event>/<booking>
        FirebaseDatabase.getInstance().getReference("checkins/" + accountId + "/" + eid + "/" + ticket.bookingId)
                .setValue(ticket.checkedIn);

    }

    @Override
    public int getItemCount() {
        // Reports zero rows before any list has been set.
        return filteredTickets != null ? filteredTickets.size() : 0;
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    /**
     * Looks up each row view once when the holder is created, so every bind reuses the references.
     */
    public class CheckinViewHolder extends RecyclerView.ViewHolder {
        private TextView attendeeName;
        private TextView ticketBookingId;
        private TextView ticketType;
        private ImageView checkinState;
        private LinearLayout checkInBtn;
        private LinearLayout attendeeDetail;
        private LinearLayout textCommentLayout;
        private LinearLayout editTextCommentLayout;
        private TextView commentText;
        private EditText commentEditText;
        private ImageView commentEdit;
        private ImageView commentAccept;
        private ImageView commentCancel;
        private TextView waiverFormText;

        public CheckinViewHolder(View layout) {
            super(layout);

            attendeeName = (TextView) layout.findViewById(R.id.attendee_name);
            ticketBookingId = (TextView) layout.findViewById(R.id.booking_id);
            ticketType = (TextView) layout.findViewById(R.id.ticket_type);
            checkinState = (ImageView) layout.findViewById(R.id.checkin_img);
            checkInBtn = (LinearLayout) layout.findViewById(R.id.checkin_btn);
            attendeeDetail = (LinearLayout) layout.findViewById(R.id.attendee_detail);
            textCommentLayout = (LinearLayout) layout.findViewById(R.id.text_comment_layout);
            editTextCommentLayout = (LinearLayout) layout.findViewById(R.id.edittext_comment_layout);
            commentText = (TextView) layout.findViewById(R.id.comment_text);
            commentEditText = (EditText) layout.findViewById(R.id.comment_edittext);
            commentEdit = (ImageView) layout.findViewById(R.id.comment_edit);
            commentAccept = (ImageView) layout.findViewById(R.id.comment_accept);
            commentCancel = (ImageView) layout.findViewById(R.id.comment_cancel);
            waiverFormText = (TextView) layout.findViewById(R.id.waiver_form_text);
        }
    }
    /**
     * Callbacks for the waiver option; bookingId identifies the ticket in both.
     */
    public interface OnWaiverOptionClick {
        void onSignFormClick(String bookingId,String corporateUserName);
        void onViewWaiverFormClick(String bookingID);
    }
}
