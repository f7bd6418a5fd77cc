/*
 * Lets the user pick one occurrence of an event, then send a prepared SMS text to all attendees of
 * that occurrence or as a test. onCreate reads the event id, the timings and the finished SMS text
 * from the intent and builds one radio button per timing. Checking a button stores that timing's
 * start time in selectedStartTime. The preview link stays hidden until a choice exists; tapping it
 * opens a dialog whose buttons call sendSubmitSmsContent, which gets an id token from the
 * application before submitting the request.
 */
package com.melrazo.pulse.screens;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.auth0.api.callback.RefreshIdTokenCallback;
import com.melrazo.pulse.OrganizerApplication;
import com.melrazo.pulse.R;
import com.melrazo.pulse.data.EventTiming;
import com.melrazo.pulse.network.SendSmsRequestApi;
import com.melrazo.pulse.utils.DateTimeUtils;

import java.util.ArrayList;

public class SelectOccurrencesActivity extends BaseActivity {

	String eventId;

	TextView previewTextView;

	String finalSmsString = null;

	/**
	 * Start time of the chosen occurrence. -1 means nothing is chosen yet, which hides the preview
	 * link and blocks the Send To All button.
	 */
	long selectedStartTime = -1L;

	ProgressDialog dialog;

	@Override public void onCreate(final Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_occurrence_layout);
		previewTextView = findViewById(R.id.show_preview);

		final ArrayList<EventTiming> eventTimings = getIntent()
			.getParcelableArrayListExtra("event_timings");
		eventId = getIntent().getStringExtra("event_id");
		finalSmsString = getIntent().getStringExtra("final_sms_string");

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle("Select an occurrence");

		addRadioButtons(eventTimings);

		previewTextView.setOnClickListener(new View.OnClickListener(){
			@Override public void onClick(final View v){
				showPreviewDialog();
			}
		});
	}

	/**
	 * Each button's id is its list index, so the checked-change listener maps checkedId straight
	 * back to a timing. For example, the third button has id 2 and selects eventTimings.get(2).
	 */
	public void addRadioButtons(final ArrayList<EventTiming> eventTimings){
		final RadioGroup rg =  findViewById(R.id.radiogroup);

		for(int i = 0; i < eventTimings.size(); i++){
			final RadioButton rb = new RadioButton(this);
			rb.setText(DateTimeUtils.getDateTimeFromLongTime(eventTimings.get(i).getStartDateTime()) + " - " + DateTimeUtils.getDateTimeFromLongTime(eventTimings.get(i).getEndDateTime()));
			// The button id doubles as the index into eventTimings
			rb.setId(i);

			// Each row is full width and 48 dp tall, converted to pixels for the current screen
			// density.
			rg.addView(rb, new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics())));
		}
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(final RadioGroup group, final int checkedId){
				SelectOccurrencesActivity.this.selectedStartTime = eventTimings.get(checkedId).getStartDateTime();
				changePreviewBtnVisibility();
			}
		});
		// Runs once after the buttons are built, so the preview link starts hidden while nothing
		// is checked.
		changePreviewBtnVisibility();
	}

	@Override public boolean onOptionsItemSelected(final MenuItem item){
		switch(item.getItemId()){
			case android.R.id.home:
				finish();
				break;
			default:
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	public void changePreviewBtnVisibility(){
		previewTextView.setVisibility(selectedStartTime != -1 ? View.VISIBLE : View.GONE);
	}

	/**
	 * Send To All checks the selection again before sending. Send Test skips that check and passes
	 * -1 as the start time.
	 */
	public void showPreviewDialog(){
		new AlertDialog.Builder(this)
			.setTitle("Preview")
			.setMessage(finalSmsString)
			.setPositiveButton("Send To All", new DialogInterface.OnClickListener(){
				@Override public void onClick(final DialogInterface dialog, final int which){
					if(selectedStartTime != -1L){
						dialog.dismiss();
						sendSubmitSmsContent(finalSmsString, false, selectedStartTime);
					}else{
						Toast.makeText(SelectOccurrencesActivity.this, "Please select an event occurrence.", Toast.LENGTH_LONG).show();
					}
				}
			})
			.setNegativeButton("Send Test", new DialogInterface.OnClickListener(){
				@Override public void onClick(final DialogInterface dialog, final int which){
					dialog.dismiss();
					sendSubmitSmsContent(finalSmsString, true, -1L);
				}
			}).show();

	}

	public void sendSubmitSmsContent(final String smsTemplateData,final boolean isTest,final long selectedStartTime){
		reportActionToAnalytics("sendSmsToAll", null);
		// The progress dialog is kept in a field so that each callback below can dismiss it,
		// whatever the outcome.
		dialog = ProgressDialog.show(this, null, "Sending SMS. Please wait..");
		((OrganizerApplication)getApplication()).getToken(new RefreshIdTokenCallback(){
			// The SMS request is submitted only after a fresh id token arrives. A token failure in
			// onFailure ends with the same error toast as a failed request.
			@Override public void onSuccess(final String idToken, final String refreshToken, final int expiresIn){
				SendSmsRequestApi.submit(
					eventId,
					idToken,
					smsTemplateData,
					isTest,
					selectedStartTime,
					Request.Priority.IMMEDIATE,
					SelectOccurrencesActivity.this,
					new Response.Listener<Void>(){
						@Override public void onResponse(final Void response, final boolean fromCache){
							dialog.dismiss();
							if(isTest){
								Toast.makeText(SelectOccurrencesActivity.this, "Test SMS will be to sent to you shortly.", Toast.LENGTH_SHORT).show();
							}else{
								Toast.makeText(SelectOccurrencesActivity.this, "Your SMS will be sent to all the attendees shortly."
									, Toast.LENGTH_SHORT).show();
							}
							// RESULT_OK tells the launching screen that the SMS was queued before
							// this screen closes.
							setResult(Activity.RESULT_OK);
							finish();
						}
					}, new Response.ErrorListener(){
						@Override public void onErrorResponse(final VolleyError error){
							dialog.dismiss();
							Toast.makeText(SelectOccurrencesActivity.this, "Some problem occurred. Please try again.", Toast.LENGTH_SHORT).show();
						}
					}
				);
			}
			
			@Override public void onFailure(final Throwable error){
				dialog.dismiss();
				Toast.makeText(SelectOccurrencesActivity.this, "Some problem occurred. Please try again.", Toast.LENGTH_SHORT).show();
			}
		});
	}

}
