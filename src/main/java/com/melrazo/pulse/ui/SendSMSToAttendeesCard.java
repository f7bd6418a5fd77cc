/*
 * Builds and fills a list card that offers to text all attendees of an event. newInstance inflates
 * its layout, and the constructor finds the label and container. bindData styles the label and
 * installs a tap handler that logs the action. The handler then starts SelectSMSTemplateActivity
 * with the event id, title and timings.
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
import com.melrazo.pulse.screens.SelectSMSTemplateActivity;

import java.util.ArrayList;

public class SendSMSToAttendeesCard extends RecyclerView.ViewHolder {

    TextView sendSmsToAttendeesText;
    LinearLayout sendSmsToAttendees;

    public static SendSMSToAttendeesCard newInstance(Activity activity, ViewGroup parent)
    {
        View rootView = activity.getLayoutInflater().inflate(R.layout.send_sms_to_attendees_card_layout, parent, false);
        return new SendSMSToAttendeesCard(rootView);
    }

    public SendSMSToAttendeesCard(View rootView) {
        super(rootView);
        sendSmsToAttendeesText = (TextView)rootView.findViewById(R.id.sms_to_attendees_text);
        sendSmsToAttendees = (LinearLayout)rootView.findViewById(R.id.sms_to_attendees);
    }

    public void bindData(final String eid, final String eventTitle, final ArrayList<EventTiming> eventTimings,
                         final BaseActivity activity)
    {
        SpannableString spannableString = new SpannableString("Send SMS to all Event Attendees");
        // The span from 16 to 31 bolds Event Attendees, running to the end of this 31-character
        // sentence; both indices must move if the text changes.
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), 16, 31, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sendSmsToAttendeesText.setText(spannableString);

        sendSmsToAttendees.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Analytics is reported before the intent is built, so the action is logged even
                // if starting the next screen then fails.
                activity.reportActionToAnalytics("sendSMSToAttendees", null);
                Intent intent = new Intent(activity, SelectSMSTemplateActivity.class);
                intent.putExtra("event_id", eid);
                intent.putExtra("event_title", eventTitle);
                // EventTiming has to be Parcelable for this extra. The list is read at tap time,
                // so changes made to it after binding are included.
                intent.putParcelableArrayListExtra("event_timings", eventTimings);
                activity.startActivity(intent);
            }
        });

    }
}
