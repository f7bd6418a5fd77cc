/*
 * Composes and sends an email to an event's attendees, or a test email, through a backend request.
 * The user picks an occurrence in a spinner whose first entry is a placeholder, enters a subject
 * and optional comma-separated extra recipients, and edits the body in RichTextEditorActivity. The
 * editor's result is stored in currentContent and shown in a WebView. The send buttons validate
 * the form first; sendEmailToAttendeesRequest then gets an id token and submits the request.
 * Callbacks check isDestroyed, which onDestroy sets, so they leave the screen alone once it is
 * gone.
 */
package com.melrazo.pulse.screens;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.auth0.api.callback.RefreshIdTokenCallback;
import com.melrazo.pulse.OrganizerApplication;
import com.melrazo.pulse.R;
import com.melrazo.pulse.data.EventTiming;
import com.melrazo.pulse.network.SendAttendeeEmailRequest;
import com.melrazo.pulse.utils.DateTimeUtils;
import com.melrazo.pulse.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class SendEmailActivity extends BaseActivity {

	/**
	 * Mail type sent with the request. sendEmailToAttendeesRequest compares it case-insensitively
	 * to choose the start time and whether to close afterwards.
	 */
	public static final String SEND_EMAIL = "ATTENDEE";

	public static final String SEND_TEST_EMAIL = "TEST";

	public static final int REQUEST_CODE_SEND_EMAIL = 2;

	WebView webView;

	String currentContent;

	Spinner eventTimingsSpinner;

	ArrayList<EventTiming> eventTimings;

	String eventId;

	ProgressDialog dialog;

	/**
	 * -1 means the placeholder row is selected, and checkIsValid rejects an attendee send in that
	 * state.
	 */
	long selectedStartTime = -1L;

	/**
	 * Set in onDestroy and read by the network callbacks, which may arrive after the activity is
	 * gone.
	 */
	boolean isDestroyed;

	TextInputLayout attendeeEmailLayout;

	TextInputLayout subjectLayout;

	@Override public void onCreate(final Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_send_attendee_email);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle("Attendee Email");

		eventId = getIntent().getStringExtra("event_id");

		eventTimings =
			getIntent().getParcelableArrayListExtra("event_timings");

		webView = findViewById(R.id.email_text);
		eventTimingsSpinner = findViewById(R.id.event_timings);

		final ArrayList<String> timings = getEventTimingsStringList();

		final ArrayAdapter adapter = new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, timings);
		eventTimingsSpinner.setAdapter(adapter);

		eventTimingsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			@Override public void onItemSelected(final AdapterView<?> parent, final View view, final int position,
			                                     final long id){
				// Position 0 is the "Select an Occurrence" placeholder
				if(position > 0){
					// Spinner positions are shifted by one against eventTimings because of the
					// placeholder, so position 2 selects eventTimings.get(1).
					selectedStartTime = eventTimings.get(position - 1).getStartDateTime();
				}else{
					selectedStartTime = -1;
				}

			}

			@Override public void onNothingSelected(final AdapterView<?> parent) {
			}
		});

		attendeeEmailLayout = findViewById(R.id.additional_recipients);

		subjectLayout = findViewById(R.id.subject);

		setUpWebView(webView);

		findViewById(R.id.edit_email).setOnClickListener(new View.OnClickListener(){
			@Override public void onClick(final View v){

				final Intent intent = new Intent(SendEmailActivity.this, RichTextEditorActivity.class);
				intent.putExtra("event_id", eventId);
				// The edited content comes back through onActivityResult under this request code.
				startActivityForResult(intent, REQUEST_CODE_SEND_EMAIL);
			}
		});

		findViewById(R.id.send).setOnClickListener(new View.OnClickListener(){
			@Override public void onClick(final View v){
				if(checkIsValid()){
					sendEmailToAttendeesRequest(SEND_EMAIL);
				}
			}
		});

		findViewById(R.id.send_test_email).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(final View v) {
				if(checkIsValidForTest()){
					sendEmailToAttendeesRequest(SEND_TEST_EMAIL);}
			}
		});
	}

	/**
	 * After the placeholder at index 0, the rows follow the timings in order, which the spinner
	 * listener relies on when it subtracts one.
	 */
	public ArrayList<String> getEventTimingsStringList(){
		final ArrayList<String> timings = new ArrayList<>();

		timings.add("Select an Occurrence");

		for(final EventTiming timing : eventTimings){
			timings.add(DateTimeUtils.getDateTimeFromLongTime(timing.getStartDateTime()) + " - " + DateTimeUtils.getDateTimeFromLongTime(timing.getEndDateTime()));
		}

		return timings;
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item){
		switch(item.getItemId()){
			case android.R.id.home:
				finish();
				break;
			default:
				break;
		}
		return super.onOptionsItemSelected(item);
	}


	public void sendEmailToAttendeesRequest(final String mailType){

		dialog = ProgressDialog.show(this, null, "Sending email request. Please wait..");

		((OrganizerApplication)getApplication()).getToken(new RefreshIdTokenCallback(){
			@Override public void onSuccess(final String idToken, final String refreshToken, final int expiresIn){
                if(!isDestroyed){
                    // A test email is sent with start time 0 instead of the selected occurrence.
                    // Extra recipients are sent as the trimmed field text split on commas, or as
                    // null when the field is blank.
                    SendAttendeeEmailRequest.submit(
                            SendEmailActivity.this,
                            currentContent,
                            eventId,
                            mailType.equalsIgnoreCase(SEND_TEST_EMAIL) ?  0L :  selectedStartTime,
                            attendeeEmailLayout.getEditText().getText().toString().trim().length() > 0 ? Arrays.asList(attendeeEmailLayout.getEditText().getText().toString().trim().split(",")) : null,
                            subjectLayout.getEditText().getText().toString().trim(),
                            mailType,
                            Request.Priority.HIGH,
                            idToken,
                            new Response.Listener<Void>() {
                                @Override public void onResponse(final Void response, final boolean fromCache) {
                                    if (!isDestroyed) {
                                        dialog.dismiss();
                                        Toast.makeText(SendEmailActivity.this, "Email request sent successfully.", Toast.LENGTH_SHORT).show();
                                        // Only an attendee send closes the screen. After a test
                                        // the form stays open, so the same content can then be
                                        // sent to attendees.
                                        if (mailType.equalsIgnoreCase(SEND_EMAIL)) {
                                            finish();
                                        }
                                    }
                                }
                            },
                            new Response.ErrorListener() {
                                @Override public void onErrorResponse(final VolleyError error) {
                                    if (!isDestroyed) {
                                        dialog.dismiss();
                                        Toast.makeText(SendEmailActivity.this, "Some problem occurred. Please try again.", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                }
			}

			@Override public void onFailure(final Throwable error){
                if(!isDestroyed) {
                    Toast.makeText(SendEmailActivity.this, "Some problem occurred. Please try again.", Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                }


			}
		});
	}

	/**
	 * Checks run in order and stop at the first failure, each with its own toast: occurrence
	 * chosen, subject not blank, body not blank, at most ten extra addresses, and each address in
	 * valid format.
	 */
	public boolean checkIsValid(){

		if(selectedStartTime == -1){
			Toast.makeText(this, "Please select an event occurrence", Toast.LENGTH_SHORT).show();
			return false;
		}else if(subjectLayout.getEditText() == null || subjectLayout.getEditText().getText() == null || subjectLayout.getEditText().getText().toString().trim().length() <= 0){
			Toast.makeText(this, "Please enter a subject", Toast.LENGTH_SHORT).show();
			return false;
		}else if(currentContent == null || currentContent.trim().length() <= 0){
			Toast.makeText(this, "Please enter email content", Toast.LENGTH_SHORT).show();
			return false;
		}else if(attendeeEmailLayout.getEditText().getText() == null){
			return true;
		}else if(!isEmailLessThanTen()){
			Toast.makeText(this, "Maximum 10 additional emails are allowed", Toast.LENGTH_SHORT).show();
			return false;
		}else if(!isAllEmailsValid()){
			Toast.makeText(this, "Email format is not valid. Please check and Try again.", Toast.LENGTH_SHORT).show();
			return false;
		}

		return true;
	}

	/**
	 * A test needs only a subject and a body; the occurrence and extra recipients are not checked.
	 */
	public boolean checkIsValidForTest(){
        if(subjectLayout.getEditText() == null || subjectLayout.getEditText().getText() == null || subjectLayout.getEditText().getText().toString().trim().length() <= 0){
            Toast.makeText(this, "Please enter a subject", Toast.LENGTH_SHORT).show();
            return false;
        }else if(currentContent == null || currentContent.trim().length() <= 0){
            Toast.makeText(this, "Please enter email content", Toast.LENGTH_SHORT).show();
            return false;

        }
        return true;
    }


    public boolean isEmailLessThanTen(){
		return attendeeEmailLayout.getEditText().getText().toString().split(",").length <= 10;
	}

	/**
	 * A blank field passes. Otherwise each comma-separated piece goes through Utils.isEmailValid,
	 * and the first piece that fails makes the result false.
	 */
	public boolean isAllEmailsValid(){

		if(attendeeEmailLayout.getEditText().getText().toString().trim().length() > 0){
			final String emails[] = attendeeEmailLayout.getEditText().getText().toString().trim().split(",");
			for(final String email : emails){
				if(!Utils.isEmailValid(email)){
					return false;
				}

			}
		}
		return true;
	}


	@Override protected void onActivityResult(final int requestCode, final int resultCode, final Intent data){
		if(requestCode == REQUEST_CODE_SEND_EMAIL && resultCode == Activity.RESULT_OK){
			// currentContent keeps the edited HTML as returned, and that is what gets sent. The
			// displayed copy also gets a style rule that keeps images within the view width, plus
			// line-break conversion and iframe removal.
			currentContent = data.getStringExtra("content");
			webView.loadDataWithBaseURL(null, "<style>img{display: inline;height: auto;max-width: 100%;}</style>"
				+ toHtmlNoFrame(formatHtmlToString(currentContent)), "text/html; charset=utf-8", "utf-8", null);
		}
	}

	// Wraps the HTML in a body and strips any iframes
	private static String toHtmlNoFrame(final String html) {
		// The pattern is greedy and "." does not match line breaks, so on a single line it removes
		// everything from the first "<iframe" to the last "/iframe>".
		return "<body>" + html.replaceAll("<iframe.*/iframe>","") + "</body>";
	}

	public void setUpWebView(final WebView web_view) {
		final WebSettings settings = web_view.getSettings();

		// The page is shown with a large default font, a wide viewport and overview mode, with
		// JavaScript and zoom turned off.
		settings.setDefaultFontSize(40);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		settings.setJavaScriptEnabled(false);
		settings.setSupportZoom(false);
		settings.setBuiltInZoomControls(false);

		// Remote debugging of the page is switched on only for debuggable builds on KitKat or
		// newer.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
				&& (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
			WebView.setWebContentsDebuggingEnabled(true);
		}

		// The cache directory is created if missing before its path is used as the app cache path.
		final File cacheDir = getCacheDir();
		if(!cacheDir.exists()) {
			cacheDir.mkdirs();
		}

		settings.setAppCachePath(cacheDir.getPath());
		settings.setCacheMode(WebSettings.LOAD_DEFAULT);
		settings.setAppCacheEnabled(true);
		settings.setAllowFileAccess(true);
		settings.setAllowContentAccess(true);
		settings.setBlockNetworkImage(false);
		settings.setBlockNetworkLoads(false);
		settings.setDomStorageEnabled(true);

		settings.setLoadsImagesAutomatically(true);

		web_view.setWebChromeClient(new WebChromeClient());
		settings.setPluginState(WebSettings.PluginState.ON);
	}

	/**
	 * Removes every U+00C2 character, turns each "\r\n" into one break, then turns each remaining
	 * "\n\n" into two breaks. For example, "a\r\nb\n\nc" becomes "a<br/>b<br/><br/>c", and a lone
	 * "\n" is left as it is.
	 */
	public String formatHtmlToString(String htmlContent){
		htmlContent = htmlContent.replaceAll("\u00c2", "");
		htmlContent = htmlContent.replaceAll("\r\n","<br/>");
		htmlContent = htmlContent.replaceAll("\n\n","<br/><br/>");

		return htmlContent;
	}



	@Override protected void onDestroy() {
		// Marking the screen destroyed stops pending callbacks from using the dialog or showing
		// toasts. The dialog is also dismissed here so it does not outlive the activity.
		isDestroyed = true;
		if(dialog != null && dialog.isShowing()){
			dialog.dismiss();
		}
		super.onDestroy();
	}

	@Override public void onBackPressed() {
		super.onBackPressed();
	}

}
