/*
 * Shows one SMS template, with its "<EVENT NAME>" placeholder filled in by the event title.
 * Tapping the card opens AddSMSContentActivity with the template, event id, title and timings as
 * extras. Binding is redone on each recycle, so the text and the click target always match the
 * current item.
 */
package com.melrazo.pulse.ui;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrazo.pulse.R;
import com.melrazo.pulse.data.EventTiming;
import com.melrazo.pulse.data.SMSTemplateObject;
import com.melrazo.pulse.screens.AddSMSContentActivity;
import com.melrazo.pulse.screens.BaseActivity;

import java.util.ArrayList;

public class SMSTemplateCard extends RecyclerView.ViewHolder {
    TextView smsTemplateText;
    LinearLayout cardParent;

    /**
     * attachToRoot is false because RecyclerView attaches the returned holder view itself.
     */
    public static SMSTemplateCard newInstance(Activity context, ViewGroup parent) {
        LayoutInflater inflater = context.getLayoutInflater();
        View v = inflater.inflate(R.layout.card_sms_template, parent, false);
        return new SMSTemplateCard(v);
    }

    public SMSTemplateCard(View v) {
        super(v);
        smsTemplateText = (TextView) v.findViewById(R.id.sms_template_text);
        cardParent = (LinearLayout) v.findViewById(R.id.card_parent);
    }

    public void bindData(final BaseActivity activity, final SMSTemplateObject object,
                         final String eventId, final String eventTitle,
                         final ArrayList<EventTiming> eventTimings) {
        String templateText = object.getSmsTemplateText();
        // Every literal occurrence is replaced: "Join <EVENT NAME> today" with title "Gala"
        // becomes "Join Gala today". Only the shown text changes; the object sent in the intent
        // keeps the placeholder.
        templateText = templateText.replace("<EVENT NAME>", eventTitle);
        smsTemplateText.setText(templateText);
        // Set again on each bind, so the extras always come from the item currently shown.
        cardParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.reportActionToAnalytics("selectSmsTemplate", null);
                Intent i = new Intent(activity, AddSMSContentActivity.class);
                i.putExtra("sms_object", object);
                i.putExtra("event_id", eventId);
                i.putExtra("event_title", eventTitle);
                // putParcelableArrayListExtra requires the list to be an ArrayList of Parcelable
                // items, which is why the field types are ArrayList.
                i.putParcelableArrayListExtra("event_timings", eventTimings);
                activity.startActivity(i);
            }
        });
    }
}
