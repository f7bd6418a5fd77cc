package com.melrazo.pulse.screens;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.auth0.api.callback.RefreshIdTokenCallback;
import com.melrazo.pulse.OrganizerApplication;
import com.melrazo.pulse.R;
import com.melrazo.pulse.data.EventTiming;
import com.melrazo.pulse.data.SMSTemplateObject;
import com.melrazo.pulse.fragments.DatePickerFragment;
import com.melrazo.pulse.fragments.TimePickerFragment;
import com.melrazo.pulse.network.SendSmsRequestApi;
import com.melrazo.pulse.utils.Constants;
import com.melrazo.pulse.utils.DateTimeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Screen that fills in the placeholders of one SMS template, then previews or sends it. The type
 * in the template's map decides the input shown for each placeholder:
 * Constants.SMS_TEMPLATE_ENTITY_TYPE_STRING gives a text field, SMS_TEMPLATE_ENTITY_TYPE_NUMBER a
 * numeric field, SMS_TEMPLATE_ENTITY_TYPE_DATE a date picker and SMS_TEMPLATE_ENTITY_TYPE_TIME a
 * time picker. Any other value gets no input.
 */
public class AddSMSContentActivity extends BaseActivity {

    SMSTemplateObject smsObject;
    String eventId;
    HashMap<String, View> addedViews;
    long selectStartTime = -1;
    ProgressDialog progressDialog;
    String eventTitle;

    ArrayList<EventTiming> eventTimings;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_sms_content_activity);
        getSupportActionBar().setTitle("Set SMS Content");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        LinearLayout smsContentContainer = (LinearLayout) findViewById(R.id.sms_content_container);
        // The extras "sms_object", "event_title" and "event_timings" are used below without null
        // checks, so callers must always supply them.
        smsObject = getIntent().getParcelableExtra("sms_object");
        eventId = getIntent().getStringExtra("event_id");
        eventTitle = getIntent().getStringExtra("event_title");
        eventTimings = getIntent().getParcelableArrayListExtra("event_timings");

        TextView previewText = (TextView) findViewById(R.id.show_preview);
        // With more than one timing the button leads to choosing an occurrence. With exactly one
        // it goes straight to the preview dialog.
        if(eventTimings.size() > 1)
            previewText.setText("Select Occurrence");
        else
            previewText.setText("Preview");

        findViewById(R.id.show_preview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String finalString = evaluateSmsString();
                if(finalString == null)
                    return;
                if(eventTimings.size() > 1)
                    showSelectOccurrenceActivity(finalString);
                else {
                    reportActionToAnalytics("showSendSmsPreview", null);
                    showPreviewDialog(finalString);
                }
            }
        });

        // inflate the sms layout
        View smsLayout = LayoutInflater.from(this).inflate(R.layout.card_sms_template, smsContentContainer, false);
        // Only the event name is filled in for display. Other placeholders stay as "<KEY>" until
        // evaluateSmsString runs.
        String largeString = smsObject.getSmsTemplateText().replace("<EVENT NAME>", eventTitle);
        TextView smsText = (TextView) smsLayout.findViewById(R.id.sms_template_text);
        smsText.setText(largeString);
        smsContentContainer.addView(smsLayout);

        if(smsObject.getSmsTemplateObjects()!=null && smsObject.getSmsTemplateObjects().size() > 0) {

            // This iterates a copy, so the it.remove() below empties only the copy. The template's
            // own map stays intact for evaluateSmsString.
            HashMap<String, Integer> inputMap = new HashMap<>(smsObject.getSmsTemplateObjects());
            Iterator it = inputMap.entrySet().iterator();

            while (it.hasNext()) {

                // addedViews stays null when the template has no placeholders. evaluateSmsString
                // relies on that to take its no-input branch.
                if(addedViews == null)
                    addedViews = new HashMap<>();

                final Map.Entry pair = (Map.Entry)it.next();
                if ((Integer) pair.getValue() == Constants.SMS_TEMPLATE_ENTITY_TYPE_STRING) {
                    View editTextLayout = LayoutInflater.from(this).inflate(R.layout.textinput_layout, smsContentContainer, false);
                    TextInputLayout inputLayout = (TextInputLayout) editTextLayout.findViewById(R.id.text_value);
                    inputLayout.getEditText().setInputType(InputType.TYPE_CLASS_TEXT);
                    inputLayout.setHint(pair.getKey().toString());
                    addedViews.put(pair.getKey().toString(), inputLayout);
                    smsContentContainer.addView(editTextLayout);
                } else if ((Integer) pair.getValue() == Constants.SMS_TEMPLATE_ENTITY_TYPE_NUMBER) {
                    View editTextLayout = LayoutInflater.from(this).inflate(R.layout.textinput_layout, smsContentContainer, false);
                    TextInputLayout inputLayout = (TextInputLayout) editTextLayout.findViewById(R.id.text_value);
                    inputLayout.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
                    inputLayout.setHint(pair.getKey().toString());
                    addedViews.put(pair.getKey().toString(), inputLayout);
                    smsContentContainer.addView(editTextLayout);
                } else if((Integer) pair.getValue() == Constants.SMS_TEMPLATE_ENTITY_TYPE_DATE){
                    View dateLayout = LayoutInflater.from(this).inflate(R.layout.enter_date_time_layout, smsContentContainer, false);
                    final TextView selectDate = (TextView) dateLayout.findViewById(R.id.select_date);
                    View selectTime = dateLayout.findViewById(R.id.select_time);
                    selectTime.setVisibility(View.GONE);
                    // The label starts out as the placeholder name. evaluateSmsString treats an
                    // unchanged label as "not picked yet".
                    selectDate.setText(pair.getKey().toString());

                    selectDate.setVisibility(View.VISIBLE);
                    selectDate.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            DatePickerFragment newFragment = DatePickerFragment.newInstance(System.currentTimeMillis(), false, -1, -1, false);

                            newFragment.setOnDateSelectedlistener(new DatePickerFragment.OnDateSelected() {
                                @Override
                                public void onDateSelected(int year, int month, int day) {
                                    // Replacing the label with the formatted date is also what
                                    // marks this field as filled.
                                    long selectedTime = DateTimeUtils.componentTimeToTimestamp(year, month, day);
                                    selectDate.setText(DateTimeUtils.getDayDateFormat(selectedTime));
                                }
                            });
                            newFragment.show(getSupportFragmentManager(), "startDatePicker");
                        }
                    });
                    addedViews.put(pair.getKey().toString(), selectDate);
                    smsContentContainer.addView(dateLayout);
                } else if((Integer) pair.getValue() == Constants.SMS_TEMPLATE_ENTITY_TYPE_TIME){
                    View dateLayout = LayoutInflater.from(this).inflate(R.layout.enter_date_time_layout, smsContentContainer, false);
                    final TextView selectTime = (TextView) dateLayout.findViewById(R.id.select_time);
                    selectTime.setVisibility(View.VISIBLE);
                    View selectDate = dateLayout.findViewById(R.id.select_date);
                    selectDate.setVisibility(View.GONE);
                    selectTime.setText(pair.getKey().toString());
                    selectTime.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The picked time is shown as 12-hour text, so 13:05 becomes "1:05
                            // PM".
                            TimePickerFragment newFragment = TimePickerFragment.newInstance(0, false);
                            newFragment.setOnTimeSelectedlistener(new TimePickerFragment.OnTimeSelected() {
                                @Override
                                public void onTimeSelected(int hour, int min, int seconds) {
                                    setTimeText(selectTime, hour, min);
                                }
                            });
                            newFragment.show(getSupportFragmentManager(), "startTimePicker");
                        }
                    });

                    addedViews.put(pair.getKey().toString(), selectTime);
                    smsContentContainer.addView(dateLayout);
                }
                it.remove();
            }
        }

    }

    /**
     * Formats a 24-hour time as 12-hour with AM/PM and a two-digit minute. Hour 0 gives "12:mm
     * AM", 12 gives "12:mm PM", and 13 to 23 drop by 12 with PM. For example, (0, 7) gives "12:07
     * AM" and (18, 30) gives "6:30 PM". An hour of 24 or more is shown as 12 PM.
     */
    public void setTimeText(TextView selectTimeText, int hour, int min){
        int remainder;
        if (hour >= 12) {
            remainder = 1;
            if (hour >= 13 && hour < 24) {
                hour = hour - 12;
            } else {
                hour = 12;
            }
        } else {
            if (hour == 0) {
                hour = 12;
            }

            remainder = 0;
        }
        String text = hour+":"+(min >= 10 ? min : "0" + min)+" "+(remainder == 0 ? "AM" : "PM");
        selectTimeText.setText(text);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home){
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds the final message: the event name first, then every "<KEY>" is replaced with the
     * value entered for KEY. For example, "Meet at <VENUE>" with VENUE set to "Hall A" yields
     * "Meet at Hall A". Text and number values are trimmed. Returns null when a field is empty.
     */
    public String evaluateSmsString(){
        String finalString;
        HashMap<String, String> finalMap = new HashMap<>();

        if(addedViews != null){
            // Iterating a copy lets it.remove() run while addedViews stays whole for the next
            // preview.
            HashMap<String, View> map = new HashMap<>(addedViews);
            Iterator it = map.entrySet().iterator();

            while (it.hasNext()) {
                Map.Entry pair = (Map.Entry)it.next();
                // The type is looked up again in the template map by key, so every key in
                // addedViews must also be a key there.
                if(smsObject.getSmsTemplateObjects().get(pair.getKey()) == Constants.SMS_TEMPLATE_ENTITY_TYPE_STRING || smsObject.getSmsTemplateObjects().get(pair.getKey()) == Constants.SMS_TEMPLATE_ENTITY_TYPE_NUMBER){
                    TextInputLayout inputLayout = (TextInputLayout) pair.getValue();
                    if(inputLayout.getEditText() != null && inputLayout.getEditText().getText() != null && inputLayout.getEditText().getText().toString().trim().length() > 0){
                        finalMap.put(pair.getKey().toString(), inputLayout.getEditText().getText().toString().trim());
                    } else {
                        // On the first empty field, a toast names it and nothing is returned.
                        Toast.makeText(this, "Please enter "+pair.getKey().toString(), Toast.LENGTH_SHORT).show();
                        return null;
                    }
                } else if(smsObject.getSmsTemplateObjects().get(pair.getKey()) == Constants.SMS_TEMPLATE_ENTITY_TYPE_DATE || smsObject.getSmsTemplateObjects().get(pair.getKey()) == Constants.SMS_TEMPLATE_ENTITY_TYPE_TIME){
                    TextView textView = (TextView) pair.getValue();
                    // The comparison is with the placeholder name, ignoring case, because an
                    // untouched picker still shows that name as its label.
                    if(textView.getText().toString().equalsIgnoreCase(pair.getKey().toString())){
                        Toast.makeText(this, "Please enter "+pair.getKey().toString(), Toast.LENGTH_SHORT).show();
                        return null;
                    } else {
                        finalMap.put(pair.getKey().toString(), textView.getText().toString());
                    }
                }
                it.remove();
            }

            Iterator it1 = new HashMap<>(finalMap).entrySet().iterator();
            finalString = smsObject.getSmsTemplateText().replace("<EVENT NAME>", eventTitle);
            while (it1.hasNext()) {
                Map.Entry pair = (Map.Entry)it1.next();
                // String.replace replaces every occurrence, so a placeholder used twice is filled
                // in both places.
                finalString = finalString.replace("<"+pair.getKey().toString()+">", pair.getValue().toString());
                it1.remove();
            }

        } else {
            finalString = smsObject.getSmsTemplateText().replace("<EVENT NAME>", eventTitle);
        }
        return finalString;
    }

    public void showSelectOccurrenceActivity(String finalString){
        Intent intent = new Intent(this, SelectOccurrencesActivity.class);
        intent.putExtra("final_sms_string", finalString);
        intent.putParcelableArrayListExtra("event_timings", eventTimings);
        intent.putExtra("event_id", eventId);
        startActivityForResult(intent, 1);
    }

    /**
     * The occurrence screen returns RESULT_OK once its SMS is accepted; this screen then closes
     * too, as after its own send.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 1 && resultCode == RESULT_OK){
            setResult(RESULT_OK);
            finish();
        }
    }
    public void showPreviewDialog(final String finalString){
        new AlertDialog.Builder(this)
                .setTitle("Preview")
                .setMessage(finalString)
                 .setPositiveButton("Send To All", new DialogInterface.OnClickListener() {
                     public void onClick(DialogInterface dialog, int which) {
                         dialog.dismiss();
                         // No occurrence is chosen on this path, so -1 is passed as the start
                         // time.
                         sendSubmitSmsContent(finalString, false, -1);
                     }
                 })
                .setNegativeButton("Send Test", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // true marks a test send; the success toast then says the test goes to the
                        // user.
                        sendSubmitSmsContent(finalString, true, -1);
                    }
                })
                .show();
    }
    /**
     * The parameter selectStartTime shadows the field of the same name. Only the parameter is
     * sent.
     */
    public void sendSubmitSmsContent(final String finalString, final boolean isTest, final long selectStartTime){
        reportActionToAnalytics("sendSmsToAll", null);
        // The dialog is dismissed on every outcome: request success, request error and token
        // failure.
        progressDialog = ProgressDialog.show(this, null, "Sending SMS. Please wait..");

        OrganizerApplication organizerApplication = (OrganizerApplication) getApplication();
        // An id token is obtained before each submit and passed along with the request.
        organizerApplication.getToken(new RefreshIdTokenCallback() {
            @Override
            public void onSuccess(String idToken, String refreshToken, int expiresIn) {
                SendSmsRequestApi.submit(eventId, idToken, finalString, isTest, selectStartTime, Request.Priority.IMMEDIATE, AddSMSContentActivity.this, new Response.Listener<Void>() {
                    @Override
                    public void onResponse(Void response, boolean networkRequest) {
                        progressDialog.dismiss();

                        if(isTest)
                            Toast.makeText(AddSMSContentActivity.this, "Test SMS will be to sent to you shortly.", Toast.LENGTH_SHORT).show();
                        else
                            Toast.makeText(AddSMSContentActivity.this, "Your SMS will be sent to all the attendees shortly.", Toast.LENGTH_SHORT).show();

                        // RESULT_OK tells the caller the SMS was accepted. The screen closes only
                        // on success, so after an error the inputs are kept for a retry.
                        setResult(RESULT_OK);
                        finish();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
                        Toast.makeText(AddSMSContentActivity.this, "Some problem occurred. Please try again.", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onFailure(Throwable error) {
                progressDialog.dismiss();
                Toast.makeText(AddSMSContentActivity.this, "Some problem occurred. Please try again.", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
