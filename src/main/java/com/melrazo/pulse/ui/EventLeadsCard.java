/*
 * Shows one lead's name, contact details and timestamp in one of two modes. In the activity view,
 * the card lets the user toggle a follow-up flag and edit a comment. Each change is written to
 * Firebase under the account and event, and a follow-up toggle is also broadcast locally.
 * Otherwise the card shows the lead's event name instead. The phone and email rows start a call or
 * an email through BaseActivity. The Lead object is changed in place, so the flag and comment
 * carry over to a later bind of the same object.
 */
package com.melrazo.pulse.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melrazo.pulse.R;
import com.melrazo.pulse.data.EventData.Lead;
import com.melrazo.pulse.screens.BaseActivity;
import com.melrazo.pulse.utils.DateTimeUtils;
import com.melrazo.pulse.utils.Utils;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

public class EventLeadsCard extends RecyclerView.ViewHolder {

    private TextView leadName;

    private LinearLayout followUpLayout;

    private TextView leadPhoneNumber;
    private TextView leadEmail;

    private TextView followUpText;
    private ImageView followUpImg;

    private LinearLayout leadPhoneContainer;
    private LinearLayout leadEmailContainer;

    private TextView leadTimeStamp;

    private EditText leadComment;
    private ImageView commentEditDone;
    private ImageView commentEditCancel;
    private LinearLayout commentLayout;

    private TextView eventName;

    public static EventLeadsCard newInstance(Activity activity, ViewGroup parent) {
        View view = activity.getLayoutInflater().inflate(R.layout.card_event_leads, parent, false);

        return new EventLeadsCard(view);
    }

    public EventLeadsCard(View view) {
        super(view);

        leadName = (TextView) view.findViewById(R.id.lead_name);

        followUpLayout = (LinearLayout) view.findViewById(R.id.followup_layout);

        leadPhoneNumber = (TextView) view.findViewById(R.id.lead_phn);
        leadEmail = (TextView) view.findViewById(R.id.lead_email);

        followUpText = (TextView) view.findViewById(R.id.followup_text);

        followUpImg = (ImageView) view.findViewById(R.id.followup_btn);

        leadPhoneContainer = (LinearLayout) view.findViewById(R.id.lead_phn_container);
        leadEmailContainer = (LinearLayout) view.findViewById(R.id.lead_email_container);

        leadTimeStamp = (TextView)view.findViewById(R.id.lead_time);

        leadComment = (EditText)view.findViewById(R.id.lead_comment);
        commentEditDone = (ImageView)view.findViewById(R.id.comment_edit_done);
        commentEditCancel = (ImageView)view.findViewById(R.id.comment_edit_cancel);

        commentLayout = (LinearLayout)view.findViewById(R.id.comment_layout);

        eventName = (TextView)view.findViewById(R.id.event_name);
    }

    /**
     * The lint warning is suppressed for the concatenated "Event: " text. Every listener is set
     * again on each bind, replacing those of the previous lead when the holder is recycled.
     */
    @SuppressLint("SetTextI18n")
    public void bindEventView(final Lead lead, final BaseActivity activity, final String eid, final String accountId, boolean isActivityView) {

        leadName.setText(Utils.capitalize(lead.name));

        // A null number and an empty number are treated alike and hide the row; the same rule
        // applies to the email below.
        if(lead.mobileNo != null && lead.mobileNo.length()>0) {
            leadPhoneContainer.setVisibility(View.VISIBLE);
            leadPhoneNumber.setText(lead.mobileNo);
        } else {
            leadPhoneContainer.setVisibility(View.GONE);
        }

        if(lead.email != null && lead.email.length()>0) {
            leadEmailContainer.setVisibility(View.VISIBLE);
            leadEmail.setText(lead.email);
        } else {
            leadEmailContainer.setVisibility(View.GONE);
        }

        // Sets the icon and label before the mode branch, so they are refreshed in both modes,
        // even while the follow-up row is hidden.
        showStatus(lead);

        if(isActivityView) {
            followUpLayout.setVisibility(View.VISIBLE);

            followUpLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    activity.reportActionToAnalytics("followUpLeadClick", null);
                    // toggle the follow-up status
                    lead.isFollowUpDone = !lead.isFollowUpDone;
                    // The UI updates before the Firebase write, so the toggle shows at once.
                    showStatus(lead);
                    // The phone number wins when both contacts exist, and the value written is the
                    // new flag. For account a1, event e9 and number 9876, it sets
                    // followups/a1/e9/mobile9876. If neither contact exists, only the local flag
                    // changes and the broadcast is still sent.
                    if(lead.mobileNo != null && lead.mobileNo.length()>0)
                        makeActionRequest(activity, lead.mobileNo, eid, accountId, "mobile", lead.isFollowUpDone);
                    else if(lead.email != null && lead.email.length()>0)
                        makeActionRequest(activity, Utils.clean(lead.email), eid, accountId, "email", lead.isFollowUpDone);
                    // LocalBroadcastManager delivers only to receivers inside this app. mobile_no
                    // is added even when it is null, as it is for an email-only lead.
                    Intent updateChecked = new Intent("intent_update_checkin");
                    updateChecked.putExtra("mobile_no", lead.mobileNo);
                    updateChecked.putExtra("event_id", eid);
                    LocalBroadcastManager.getInstance(activity).sendBroadcast(updateChecked);
                }
            });

            commentLayout.setVisibility(View.VISIBLE);

            // The text is set before the focus listener is attached, and a null lead.comment shows
            // an empty box.
            leadComment.setText(lead.comment != null ? (lead.comment) : "");

            leadComment.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean focused) {
                    // The done and cancel icons are visible only while the comment box has focus.
                    if(focused) {
                        commentEditDone.setVisibility(View.VISIBLE);
                        commentEditCancel.setVisibility(View.VISIBLE);
                    }
                    else {
                        commentEditDone.setVisibility(View.GONE);
                        commentEditCancel.setVisibility(View.GONE);
                    }
                }
            });

            commentEditDone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The key uses the same form as the follow-up key, "mobile" plus the number or
                    // "email" plus the cleaned address, so a lead's comment and flag share a
                    // contact key under different roots.
                    if(lead.mobileNo != null && lead.mobileNo.length()>0) {
                        setLeadComment(eid, "mobile" + lead.mobileNo, leadComment.getText() != null ?
                                leadComment.getText().toString() : "", accountId);


                    }

                    else if(lead.email != null && lead.email.length()>0) {
                        setLeadComment(eid, "email" + Utils.clean(lead.email),
                                leadComment.getText() != null ? leadComment.getText().toString(): "", accountId);


                    }

                    // Hides the soft keyboard of the comment field's window; the flag 0 means no
                    // extra hide options.
                    InputMethodManager inputManager = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);

                    inputManager.hideSoftInputFromWindow(leadComment.getWindowToken(), 0);

                    // The local copy is updated even when the lead has no contact and nothing was
                    // written; cancel later restores the box from this value.
                    lead.comment = leadComment.getText().toString();

                    // Clearing focus fires the focus listener, which hides the done and cancel
                    // icons.
                    leadComment.clearFocus();
                }
            });

            commentEditCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Discards the edit by restoring the last saved lead.comment.
                    leadComment.setText(lead.comment != null ? (lead.comment) : "");

                    InputMethodManager inputManager = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);

                    inputManager.hideSoftInputFromWindow(leadComment.getWindowToken(), 0);

                    leadComment.clearFocus();
                }
            });

            eventName.setVisibility(View.GONE);
        }
        else {
            followUpLayout.setVisibility(View.GONE);

            commentLayout.setVisibility(View.GONE);

            if(lead.eventName != null && lead.eventName.length()>0) {
                eventName.setVisibility(View.VISIBLE);

                Spannable spannableString = new SpannableString("Event: " + lead.eventName);
                // Colors characters 0 to 5, the "Event:" prefix, so for "Event: Expo" only
                // "Event:" takes the primary color. SPAN_EXCLUSIVE_EXCLUSIVE keeps the span from
                // growing when text is inserted at its edges.
                spannableString.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.colorPrimary)), 0, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                eventName.setText(spannableString);
            }
            else {
                eventName.setVisibility(View.GONE);
            }
        }

        leadPhoneContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A missing number gives a toast instead of a call, and only an actual call
                // attempt is reported to analytics.
                if(lead.mobileNo != null && lead.mobileNo.length()>0){
                    activity.reportActionToAnalytics("callLeadClick", null);
                    activity.callPhone(lead.mobileNo);}
                else
                    Toast.makeText(activity, "No phone number available for this lead.", Toast.LENGTH_SHORT).show();
            }
        });

        leadEmailContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(lead.email != null && lead.email.length()>0) {
                    activity.reportActionToAnalytics("emailLeadClick", null);
                    activity.sendEmail(lead.email);
                }
                else
                    Toast.makeText(activity, "No email address available for this lead.", Toast.LENGTH_SHORT).show();
            }
        });

        // The lead's long timestamp is formatted by DateTimeUtils.getDayDateFromLongTime.
        leadTimeStamp.setText(DateTimeUtils.getDayDateFromLongTime(lead.timestamp));
    }

    /**
     * Overwrites the value at leadsComments/accountId/eventId/contact with the message. The write
     * is asynchronous, and no completion listener is attached.
     */
    public void setLeadComment(String eventId, String contact, String message, String accountId) {
        DatabaseReference ref = FirebaseDatabase.getInstance()
                .getReference("leadsComments" + "/" + accountId
                        + "/" + eventId + "/" + contact);

        ref.setValue(message);
    }

    /**
     * The image's selected state mirrors the flag, and the label reads "Called" when it is true
     * and "Follow up" when it is false.
     */
    private void showStatus(Lead lead) {

        followUpImg.setSelected(lead.isFollowUpDone);
        followUpText.setText(lead.isFollowUpDone ? "Called" : "Follow up");

    }

    /**
     * Builds the path followups/accountId/eid/ followed by type and contact with no separator
     * between them, then stores isChecked there, overwriting any earlier value.
     */
    private void makeActionRequest(Activity activity, String contact, String eid, String accountId, String type, boolean isChecked) {
        String ref = "followups" + "/" + accountId + "/" + eid + "/" + type + contact;
        DatabaseReference fireRef = FirebaseDatabase.getInstance().getReference(ref);
        fireRef.setValue(isChecked);
    }


}
