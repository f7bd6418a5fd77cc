/*
 * Builds and fills a list card that invites the organizer to promote an event to contacts.
 * newInstance inflates it, and the constructor finds its label and container. bindData styles the
 * label and makes a tap log the action and open SelectEmailsActivity. That screen receives the
 * event id, title and venue as string extras.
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
import com.melrazo.pulse.screens.BaseActivity;
import com.melrazo.pulse.screens.SelectEmailsActivity;

public class SendEmailToContactsCard extends RecyclerView.ViewHolder {

    TextView sendEmalToContactsText;
    LinearLayout sendEmailContacts;

    public static SendEmailToContactsCard newInstance(Activity activity, ViewGroup parent)
    {
        View rootView = activity.getLayoutInflater().inflate(R.layout.send_email_to_contacts_card_layout, parent, false);
        return new SendEmailToContactsCard(rootView);
    }

    public SendEmailToContactsCard(View rootView) {
        super(rootView);
        sendEmalToContactsText = (TextView)rootView.findViewById(R.id.email_contacts_text);
        sendEmailContacts = (LinearLayout)rootView.findViewById(R.id.email_to_contacts);
    }

    /**
     * The parameters are final because the anonymous click listener captures them and reads them
     * only when the card is tapped.
     */
    public void bindData(final String eventId, final String eventTitle, final String eventVenue, final BaseActivity activity)
    {
        SpannableString spannableString = new SpannableString("Promote your event among your Contacts");
        // The span from 30 to 38 bolds Contacts, the last eight characters of this 38-character
        // sentence.
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), 30, 38, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sendEmalToContactsText.setText(spannableString);

        sendEmailContacts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.reportActionToAnalytics("sendEmailToContacts", null);
                Intent intent = new Intent(activity, SelectEmailsActivity.class);
                // These extras are keyed by string literals, so renaming a key here changes the
                // name under which the started screen finds the value.
                intent.putExtra("event_id", eventId);
                intent.putExtra("event_title", eventTitle);
                intent.putExtra("event_venue", eventVenue);
                activity.startActivity(intent);
            }
        });

    }
}
