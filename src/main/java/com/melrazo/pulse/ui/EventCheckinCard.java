/*
 * A RecyclerView view holder for one attendee ticket row, inflated from the same check-in card
 * layout as the adapter's rows. It shows the ticket and lets the user toggle a local check-in flag
 * and edit the comment. bindData attaches every handler to the passed ticket and records it as the
 * bound ticket. makeUpdateOrganizerDataRequest uses that record to tell whether the card was
 * rebound while a comment update was in flight. Check-in toggles here change only the ticket
 * object, with no network write or broadcast.
 */
package com.melrazo.pulse.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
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

public class EventCheckinCard extends RecyclerView.ViewHolder {
    TextView attendeeName;
    TextView ticketBookingId;
    TextView ticketType;
    ImageView checkinState;
    LinearLayout textCommentLayout;
    LinearLayout editTextCommentLayout;
    TextView commentText;
    EditText commentEditText;
    ImageView commentEdit;
    ImageView commentAccept;
    ImageView commentCancel;
    /**
     * Shared by the callbacks of the request in flight so each of them can dismiss the dialog.
     */
    ProgressDialog progressBar;
    /**
     * Ticket from the latest bindData call, compared by identity when a request completes.
     */
    private AttendeeTicket boundTicket;

    public static EventCheckinCard newInstance(Activity activity, ViewGroup parent) {
        // Inflates without attaching to the parent, because RecyclerView attaches item views
        // itself.
        View view = activity.getLayoutInflater().inflate(R.layout.card_event_checkin_layout, parent, false);

        return new EventCheckinCard(view);
    }

    public EventCheckinCard(View layout) {
        super(layout);
        attendeeName = (TextView) layout.findViewById(R.id.attendee_name);
        ticketBookingId = (TextView) layout.findViewById(R.id.booking_id);
        ticketType = (TextView) layout.findViewById(R.id.ticket_type);
        checkinState = (ImageView) layout.findViewById(R.id.checkin_img);
        textCommentLayout = (LinearLayout) layout.findViewById(R.id.text_comment_layout);
        editTextCommentLayout = (LinearLayout) layout.findViewById(R.id.edittext_comment_layout);
        commentText = (TextView) layout.findViewById(R.id.comment_text);
        commentEditText = (EditText) layout.findViewById(R.id.comment_edittext);
        commentEdit = (ImageView) layout.findViewById(R.id.comment_edit);
        commentAccept = (ImageView) layout.findViewById(R.id.comment_accept);
        commentCancel = (ImageView) layout.findViewById(R.id.comment_cancel);
    }

    public void bindData(final AttendeeTicket ticket, final Activity activity) {
        boundTicket = ticket;
        attendeeName.setText(ticket.name);
        ticketBookingId.setText(ticket.bookingId);
        ticketType.setText(ticket.ticketType);
        if (ticket.checkedIn)
            checkinState.setSelected(true);
        else
            checkinState.setSelected(false);
        // Tapping the icon flips checkedIn on the ticket and the icon selection together.
        checkinState.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ticket.checkedIn) {
                    checkinState.setSelected(false);
                    ticket.checkedIn = false;
                } else {
                    checkinState.setSelected(true);
                    ticket.checkedIn = true;
                }
            }
        });
        // The placeholder here is a literal, and the text colour is not changed.
        if (ticket.organizerData != null && ticket.organizerData.length() > 0) {
            commentText.setText(ticket.organizerData);
        } else {
            commentText.setText("Comment/BIB no.");
        }
        // Each bind returns the card to display mode, so a rebound card never keeps an open
        // editor.
        textCommentLayout.setVisibility(View.VISIBLE);
        editTextCommentLayout.setVisibility(View.GONE);

        // Opens the editor prefilled with the trimmed stored comment, or empty when there is none.
        textCommentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editTextCommentLayout.setVisibility(View.VISIBLE);
                commentEditText.setText(ticket.organizerData != null ? ticket.organizerData.trim() : "");
                textCommentLayout.setVisibility(View.GONE);
            }
        });


        commentCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                textCommentLayout.setVisibility(View.VISIBLE);
                editTextCommentLayout.setVisibility(View.GONE);
            }
        });

        commentAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only non-blank text is sent, trimmed: "  B12 " sends "B12", while "   " shows
                // the validation toast instead.
                if (commentEditText != null && commentEditText.toString() != null && commentEditText.getText().toString().trim().length() > 0) {
                    makeUpdateOrganizerDataRequest(activity, ticket.bookingId, commentEditText.getText().toString().trim());
                }else {
                    Toast.makeText(activity,"Please enter a valid Comment/BIB No.",Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    /**
     * Needs bindData to have run first, since the ticket updated on success is the one bound when
     * the request starts.
     */
    public void makeUpdateOrganizerDataRequest(final Activity activity, final String bookingId
            , final String comment) {
        progressBar = ProgressDialog.show(activity, null, "Updating data. Please wait...");
        // Captured now because the holder may be rebound to another ticket before the response
        // arrives; the local copy keeps the result on the ticket that was edited.
        final AttendeeTicket requestTicket = boundTicket;
        if(commentEditText != null){
            ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(commentEditText.getWindowToken(), 0);
        }
        ((OrganizerApplication) activity.getApplication()).getToken(new RefreshIdTokenCallback() {
            @Override
            public void onSuccess(String s, String s1, int i) {
                UpdateOrganizerDataRequest.submit(activity, s, bookingId, comment,
                        Request.Priority.HIGH, new Response.Listener<Void>() {
                            @Override
                            public void onResponse(Void response, boolean freshData) {
                                // On success the ticket's comment is stored; the shown text changes and
                                // edit mode closes only while this card still shows that ticket. No
                                // toast is shown here.
                                requestTicket.organizerData = comment;
                                if (boundTicket == requestTicket) {
                                    commentText.setText(comment);
                                    textCommentLayout.setVisibility(View.VISIBLE);
                                    editTextCommentLayout.setVisibility(View.GONE);
                                }
                                progressBar.dismiss();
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
                // A token failure ends like a request error: the dialog closes, a toast appears
                // and the editor stays open.
                progressBar.dismiss();
                Toast.makeText(activity, "Some problem occured. Please try again", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
