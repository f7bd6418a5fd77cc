/*
 * Adapter item holding everything one SMS template card needs. SMS_TEMPLATE_CARD selects an
 * SMSTemplateCard holder, and binding hands the template, event id, title and timings to
 * SMSTemplateCard.bindData.
 */
package com.melrazo.pulse.ui;

import android.support.v7.widget.RecyclerView;

import com.melrazo.pulse.data.EventTiming;
import com.melrazo.pulse.data.SMSTemplateObject;
import com.melrazo.pulse.screens.BaseActivity;

import java.util.ArrayList;

public class SMSTemplateData implements AdapterData {

    BaseActivity activity;
    SMSTemplateObject object;
    String eventId, eventTitle;
    /**
     * The empty initial list is always replaced by the constructor argument.
     */
    ArrayList<EventTiming> eventTimings = new ArrayList<>();

    public SMSTemplateData(BaseActivity activity, SMSTemplateObject object, String eventId,
                           String eventTitle, ArrayList<EventTiming> eventTimings) {
        this.activity = activity;
        this.object = object;
        this.eventId = eventId;
        this.eventTitle = eventTitle;
        this.eventTimings = eventTimings;
    }

    @Override
    public DataType getType() {
        return DataType.SMS_TEMPLATE_CARD;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((SMSTemplateCard) holder).bindData(activity, object, eventId, eventTitle, eventTimings);
    }

    @Override
    public String getId() {
        // The template text alone is the id, so two templates with identical text get the same id.
        return object.getSmsTemplateText();
    }
}
