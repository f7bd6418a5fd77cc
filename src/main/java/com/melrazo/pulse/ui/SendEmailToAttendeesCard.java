/*
 * Builds and fills a list card that prompts the organizer to email the audience of an event.
 * newInstance inflates the layout, and the constructor finds the container and two text views.
 * bindData sets the styled label and makes the container visible. It also wires a tap that logs
 * the action and starts SendEmailActivity with the event id and its timings.
 */
package com.melrazo.pulse.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrazo.pulse.R;
import com.melrazo.pulse.data.EventTiming;
import com.melrazo.pulse.screens.BaseActivity;
import com.melrazo.pulse.screens.SendEmailActivity;

import java.util.ArrayList;

public class SendEmailToAttendeesCard extends RecyclerView.ViewHolder{

    LinearLayout sendAttendeeEmail;
    TextView sendEmailToAttendeesBtn, sendEmailToAttendeesText;

    public static SendEmailToAttendeesCard newInstance(Activity activity, ViewGroup parent)
    {
        View rootView = activity.getLayoutInflater().inflate(R.layout.send_email_to_attendees_card_layout, parent, false);
        return new SendEmailToAttendeesCard(rootView);
    }

    public SendEmailToAttendeesCard(View rootView) {
        super(rootView);

        sendAttendeeEmail = (LinearLayout)rootView.findViewById(R.id.attendee_email_layout);
        sendEmailToAttendeesBtn = (TextView)rootView.findViewById(R.id.send_email_attendees);
        sendEmailToAttendeesText = (TextView)rootView.findViewById(R.id.send_email_attendees_text);
    }

    public void bindData(final String eid, final BaseActivity activity, final ArrayList<EventTiming> eventTimings)
    {
        SpannableString spannableString = new SpannableString("Send an email to your Audience");
        // Indices 22 to 30 bold the word Audience, which ends exactly at the sentence's length of
        // 30. A longer or shorter sentence needs new indices, or setSpan throws for an end past
        // the text.
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), 22, 30, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sendEmailToAttendeesText.setText(spannableString);

        // Visibility is forced to VISIBLE on every bind, so whatever the layout sets as its
        // default is overridden here.
        sendAttendeeEmail.setVisibility(View.VISIBLE);
        sendAttendeeEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.reportActionToAnalytics("sendEmailToAttendees", null);
                Intent intent = new Intent(activity, SendEmailActivity.class);
                intent.putExtra("event_id", eid);
                // The timings go in as a parcelable list extra, so EventTiming must implement
                // Parcelable for this to compile. The list is read at tap time, not at bind time.
                intent.putParcelableArrayListExtra("event_timings", eventTimings);
                activity.startActivity(intent);
            }
        });

    }
}
