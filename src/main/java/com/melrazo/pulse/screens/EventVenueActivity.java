/*
 * Lets an organizer set an event's city, venue and address, either as a step of adding an event or
 * while editing an existing one. The event comes from a parcelable extra or, when an event_id
 * extra is given, is loaded through EventDetailsUtils, whose callbacks lead to setData. setData
 * fills the fields, and checkEventVenueField then unlocks venue entry with Places autocomplete
 * once a city is known. A picked prediction is resolved to a place, and its locality is checked
 * against the city. The menu action validates the fields and either hands the event back to the
 * caller (add flow) or sends it to the server with a fresh ID token (edit flow), with isDestroyed
 * checked in each async callback.
 */
package com.melrazo.pulse.screens;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.auth0.api.callback.RefreshIdTokenCallback;
import com.melrazo.pulse.OrganizerApplication;
import com.melrazo.pulse.R;
import com.melrazo.pulse.data.City;
import com.melrazo.pulse.data.Event;
import com.melrazo.pulse.firebaseUtils.EventDetailsUtils;
import com.melrazo.pulse.network.UpdateEventRequest;
import com.melrazo.pulse.ui.GooglePlacesAutocompleteAdapter;
import com.melrazo.pulse.user.Preferences;
import com.melrazo.pulse.views.CitySelectDialog;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.PlaceBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.firebase.database.DatabaseError;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class EventVenueActivity extends BaseActivity implements GoogleApiClient.OnConnectionFailedListener,
		EventDetailsUtils.OnEventDetailsLoadListener{

	TextInputLayout eventAddress;
	EditText eventCity;
	AutoCompleteTextView eventVenue;
	MenuItem actionDone, actionNext;
	public static final String TAG = "Place";
	/**
	 * isContentEdited drives the Done item and the unsaved-changes prompt. isVisibleToUser becomes
	 * true in onResume and is never reset. The token and request callbacks check isDestroyed so
	 * they touch no UI after onDestroy.
	 */
	boolean isAddEvent, isContentEdited, isVisibleToUser, isDestroyed;
	Event event;
	/**
	 * Key passed to saveEventToFirebase in onPause; setData takes it from the event's
	 * newPreferenceId.
	 */
	String eventPreferenceId;
	EventDetailsUtils eventDetailsUtils;
	ProgressDialog dialog;
	GoogleApiClient mGoogleApiClient;
	/**
	 * Bounds of the selected city, used to bias autocomplete; stays null when City.getCity finds
	 * no match for the stored city name.
	 */
	LatLngBounds latlngBounds;
	/**
	 * Coordinates and name of the last place resolved from a prediction; makeEventUpdateRequest
	 * keeps the coordinates only while the venue text still equals that name.
	 */
	LatLng latLng;
	String pickedVenueName;
	int PLACE_AUTOCOMPLETE_REQUEST_CODE = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_event_venue_layout);
		// The add flow shows a step title and the Next item and returns its result to the caller;
		// the edit flow saves to the server.
		isAddEvent = getIntent().getBooleanExtra("is_add_event", false);
		if(isAddEvent){
			getSupportActionBar().setTitle("Step 3: Add Venue");
		}else{
			getSupportActionBar().setTitle("Event Venue");
		}
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		eventAddress = (TextInputLayout)findViewById(R.id.event_address);
		eventVenue = (AutoCompleteTextView)findViewById(R.id.event_venue);
		eventCity = (EditText)findViewById(R.id.event_city);
		// The auto-managed client (id 0) connects and disconnects with this activity's lifecycle
		// and reports failures to onConnectionFailed, which ignores them; only the Places geo data
		// API is added, for autocomplete and place lookups.
		mGoogleApiClient = new GoogleApiClient.Builder(this)
				.enableAutoManage(this, 0, this).addApi(Places.GEO_DATA_API)
				.build();
		String eventId = getIntent().getStringExtra("event_id");

		// With an event_id the event loads asynchronously and setData runs from
		// onEventDetailsLoadComplete; otherwise the intent's parcelable event is used at once, and
		// if it is missing setData closes the screen.
		if(eventId != null){
			String userId = Preferences.getInstance(this).getUserAccountId();
			eventDetailsUtils = new EventDetailsUtils(userId, eventId, this);
		}else{
			event = getIntent().getParcelableExtra("event");
			setData();
		}
	}

	public void setData(){
		if(event != null){
			eventPreferenceId = event.newPreferenceId;
			// A stored city is shown read-only; only an event without a city lets the user pick
			// one through the dialog.
			if(event.city != null){
				eventCity.setText(event.city);
				City city = City.getCity(event.city);
				if(city != null){
					latlngBounds = city.cityBounds;
				}
				eventCity.setEnabled(false);
			}else{
				eventCity.setEnabled(true);
				eventCity.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						showCitySelectDialog();
					}
				});
			}
			// The watcher is detached while the stored values are filled in, so that they do not
			// count as an edit; setting up the fields afterwards attaches it again.
            eventVenue.removeTextChangedListener(watcher);
			eventAddress.getEditText().removeTextChangedListener(watcher);
			if(event.venue != null && event.venue.length()>0){
				eventVenue.setText(event.venue);
				eventVenue.setSelection(eventVenue.getText().length());
			}
			if(event.address != null && event.address.length()>0){
				eventAddress.getEditText().setText(event.address);
			}
			checkEventVenueField();
		}else{
			Toast.makeText(EventVenueActivity.this, "Problem loading event. Try again",
					Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	public void checkEventVenueField(){
		// With a city, both fields become editable and take the edit watcher, and the venue gets
		// autocomplete; without one, tapping either field opens the city dialog instead of taking
		// input.
		if(eventCity.getText() != null && eventCity.getText().toString().trim().length() > 0){
			eventVenue.setFocusable(true);
			eventVenue.setFocusableInTouchMode(true);
			eventAddress.getEditText().setFocusable(true);
			eventAddress.getEditText().setFocusableInTouchMode(true);
			eventVenue.addTextChangedListener(watcher);
			eventVenue.setOnClickListener(null);
			eventAddress.getEditText().setOnClickListener(null);
			eventAddress.getEditText().addTextChangedListener(watcher);
			if(mGoogleApiClient != null){
				mGoogleApiClient.connect();
			}
			// Predictions are limited to establishments in India and biased toward the chosen
			// city's bounds.
			GooglePlacesAutocompleteAdapter adapter
					= new GooglePlacesAutocompleteAdapter(this, mGoogleApiClient, latlngBounds,
					new AutocompleteFilter.Builder().setTypeFilter(Place.TYPE_ESTABLISHMENT).setCountry("IN").build(), null);
			eventVenue.setAdapter(adapter);
            eventVenue.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
					final AutocompletePrediction mAutoCompletePrediction
							= (AutocompletePrediction)adapterView.getItemAtPosition(position);
                    // Selecting a prediction resolves its place id asynchronously, so the fields
                    // are filled only when that lookup returns.
                    getPlaceObjectFromId(mAutoCompletePrediction.getPlaceId());
                }
            });
		}else{
			eventVenue.setFocusable(false);
			eventVenue.setFocusableInTouchMode(false);
			eventVenue.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					showCitySelectDialog();
				}
			});
			eventAddress.getEditText().setFocusableInTouchMode(false);
			eventAddress.getEditText().setFocusable(false);
			eventAddress.getEditText().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					showCitySelectDialog();
				}
			});
		}
	}
	
	public void showCitySelectDialog(){
		CitySelectDialog.show(EventVenueActivity.this,
		new CitySelectDialog.CitySelectionCallback() {
			@Override
			public void onCityChanged(City city) {
				// Changing the city wipes the venue and address, which belonged to the previous
				// city, and marks the content edited.
				eventAddress.getEditText().setText("");
				eventVenue.setText("");
				latlngBounds = city.cityBounds;
				changeContentEditedState(true);
				eventCity.setText(city.name());
				// Runs the field setup again so the fields unlock and autocomplete uses the new
				// city's bounds.
				checkEventVenueField();
			}
		});
	}
	TextWatcher watcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
		}

		@Override
		public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
			// Only edits made after the first onResume count, so text set while the screen is
			// being filled in does not show Done.
			if(isVisibleToUser)
				changeContentEditedState(true);
		}

		@Override
		public void afterTextChanged(Editable editable) {
		}
	};
	public void getPlaceObjectFromId(String placeId){
		Places.GeoDataApi.getPlaceById(mGoogleApiClient, placeId)
				.setResultCallback(new ResultCallback<PlaceBuffer>() {
					@Override
					public void onResult(PlaceBuffer places) {
						// A failed lookup or an empty buffer is only logged, and the fields keep
						// whatever the user typed.
						if (places.getStatus().isSuccess() && places.getCount() > 0) {
							final Place myPlace = places.get(0);
							Log.i(TAG, "Place found: " + myPlace.getName());
							hideKeyboard();
							latLng = myPlace.getLatLng();
							eventVenue.setText(myPlace.getName());
							// Read back after setText so it matches the field's text exactly,
							// which makeEventUpdateRequest compares against.
							pickedVenueName = eventVenue.getText().toString();
							eventVenue.setSelection(eventVenue.getText().length());
							eventVenue.dismissDropDown();
							eventAddress.getEditText().setText(myPlace.getAddress());
							changeContentEditedState(true);
							// The place is then checked against the selected city and cleared if
							// it lies elsewhere.
							getCityFromPlaceLatLng(myPlace.getLatLng());
						} else {
							Log.e(TAG, "Place not found");
						}
						// Released on both branches, after the place data has been copied into the
						// fields.
						places.release();
					}
				});
	}
	
	public void getCityFromPlaceLatLng(LatLng latLng){
		// Reverse-geocodes the place's coordinates to at most one address, on the calling thread.
		Geocoder geocoder = new Geocoder(this, Locale.getDefault());
		List<Address> addresses = null;
		try {
			addresses = geocoder.getFromLocation(latLng.latitude,
					latLng.longitude, 1);
		} catch (IOException e) {
			// After an IOException, addresses stays null, so no locality check runs and the picked
			// venue is kept. The same holds for an empty result or a null locality.
			e.printStackTrace();
		}
		if(addresses != null && addresses.size() > 0 &&
				addresses.get(0).getLocality() != null){
			checkLocalityForCity(addresses.get(0).getLocality());
		}
	}

	// Clears the venue if its locality doesn't match the selected city ("Bengaluru" counts as Bangalore)
	public void checkLocalityForCity(String locality){
		// For the city Mumbai, the locality Navi Mumbai contains "mumbai" and is kept, while Pune
		// is cleared; both comparisons ignore case.
		if(!((locality.equalsIgnoreCase("Bengaluru")
				&& eventCity.getText().toString()
				.equalsIgnoreCase(City.BANGALORE.name())))
				&& !locality.toLowerCase().contains(eventCity
				.getText().toString().toLowerCase())){
			eventVenue.setText("");
			eventAddress.getEditText().setText("");
			Toast.makeText(EventVenueActivity.this, "Please select a venue in "
					+eventCity.getText().toString(), Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		isVisibleToUser = true;
	}
	/**
	 * In the add flow, Next is shown and Done hidden whatever isEdited is; in the edit flow, Done
	 * shows only while there are unsaved edits. The add flow uses actionNext without a null check,
	 * so it needs onCreateOptionsMenu to have run.
	 */
	public void changeContentEditedState(boolean isEdited){
		isContentEdited = isEdited;
		if(isAddEvent){
			actionNext.setVisible(true);
			if(actionDone != null)
				actionDone.setVisible(false);
		}else{
			if(actionNext != null)
				actionNext.setVisible(false);
			if(actionDone != null){
				if(isContentEdited)
					actionDone.setVisible(true);
				else
					actionDone.setVisible(false);
			}
		}
	}
	
	public void hideKeyboard(){
		// Hides the soft keyboard only while the venue field has focus, using that field's window
		// token.
		if(eventVenue != null && eventVenue.hasFocus()){
			InputMethodManager imm = (InputMethodManager)getSystemService(Activity.INPUT_METHOD_SERVICE);
	        imm.hideSoftInputFromWindow(eventVenue.getWindowToken(), 0);
		}
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Clearing first keeps items from doubling if the menu is rebuilt. One menu resource
		// serves both flows, and the call below sets the starting visibility of Done and Next.
		menu.clear();
		getMenuInflater().inflate(R.menu.menu_create_new_coupon, menu);
		actionDone = menu.findItem(R.id.action_create_coupon);
		actionNext = menu.findItem(R.id.action_next_step);
		changeContentEditedState(false);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId() == android.R.id.home){
			onBackPressed();
		}else if(item.getItemId() == R.id.action_create_coupon
				|| item.getItemId() == R.id.action_next_step){
			// Done and Next go through the same validation and update; a failed check only shows a
			// toast.
			if(checkIfFilled()){
				reportActionToAnalytics("updateEventClick", null);
				makeEventUpdateRequest();
			}
		}
		return super.onOptionsItemSelected(item);
	}

	public boolean checkIfFilled(){
		// Checks the city, then the venue, then the address, and reports only the first empty one.
		// The city is trimmed, but a venue or address of only spaces still passes.
		if (eventCity.getText() != null 
				&& eventCity.getText().toString().trim().length() > 0){
			if(eventVenue.getText() != null 
					&& eventVenue.getText().length() > 0){
				if(eventAddress.getEditText().getText() != null 
						&& eventAddress.getEditText().getText().length() > 0){
					return true;
				}else{
					Toast.makeText(EventVenueActivity.this, "Please enter an address", Toast.LENGTH_SHORT).show();
					return false;
				}
			}else{
				Toast.makeText(EventVenueActivity.this, "Please enter a venue", Toast.LENGTH_SHORT).show();
				return false;
			}
		}else{
			Toast.makeText(EventVenueActivity.this, "Please select a city", Toast.LENGTH_SHORT).show();
			return false;
		}
	}
	
	public void makeEventUpdateRequest(){

		event.setAddress(eventAddress.getEditText().getText().toString().trim());
		event.setVenue(eventVenue.getText().toString().trim());
        // The coordinates are cleared first so an earlier location never survives. They are added
        // back, latitude then longitude, only if the venue text is unchanged since the last pick,
        // so a typed or edited venue is saved without coordinates.
        event.latLng.clear();
        if(latLng != null && eventVenue.getText().toString().equals(pickedVenueName)){
            event.latLng.add(latLng.latitude);
            event.latLng.add(latLng.longitude);
        }
		// The add flow hands the event back without any network call.
		if(isAddEvent){
			event.setCity(eventCity.getText().toString().trim());
			Intent intent = new Intent();
			intent.putExtra("event", event);
			setResult(Activity.RESULT_OK, intent);
			finish();
		}else{
			event.setCity(eventCity.getText().toString().trim());
			dialog = ProgressDialog.show(EventVenueActivity.this, null,
					"Updating event venue. Please wait..");
			((OrganizerApplication)getApplication()).getToken(new RefreshIdTokenCallback() {
				@Override
				public void onSuccess(String idToken, String refreshToken, int expiresInSeconds) {
					if (!isDestroyed) {
						// Changing a published or under-review event flags it for review and names
						// the venue section.
						if(event.isPublished || event.isUnderReview){
							event.isEventSubjectedToReview = true;
							event.sectionsSubjectedToReview = "Event-Venue";
						}
						UpdateEventRequest.submit(EventVenueActivity.this, event,
								Request.Priority.IMMEDIATE, idToken, new Response.Listener<Void>() {
									@Override
									public void onResponse(Void aVoid, boolean fromCache) {
										if (!isDestroyed) {
											// Success clears the edited state, which hides Done
											// and lets back navigation skip the prompt.
											changeContentEditedState(false);
											dialog.dismiss();
											Toast.makeText(EventVenueActivity.this,
													"Event Venue updated successfully successfully. It could take a few seconds to reflect here.",
													Toast.LENGTH_SHORT).show();
										}
									}
								}, new Response.ErrorListener() {
									@Override
									public void onErrorResponse(VolleyError volleyError) {
										if (!isDestroyed) {
											dialog.dismiss();
											Toast.makeText(EventVenueActivity.this,
													"Some problem occurred. Please try again.",
													Toast.LENGTH_SHORT).show();
										}
									}
								});
					}
				}

				@Override
				public void onFailure(Throwable throwable) {
					if (!isDestroyed) {
						Toast.makeText(EventVenueActivity.this, "Some problem occurred. Please try again.", Toast.LENGTH_SHORT).show();
						dialog.dismiss();
					}
				}
			});
		}
	}
	
	@Override
    protected void onDestroy() {
        // Set first so any token or request callback that arrives later skips its UI work.
        isDestroyed = true;
        // Dismissing a dialog that is still showing keeps it from leaking the destroyed activity's
        // window.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if(eventDetailsUtils != null)
            eventDetailsUtils.removeRef();
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
        super.onDestroy();
    }

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
	}

	@Override
	public void onBackPressed() {
		// Only the edit flow asks before leaving with edits; the add flow keeps its values through
		// onPause instead.
		if(isContentEdited && !isAddEvent){
			unsavedDataAlert();
		}else{
			super.onBackPressed();
		}
	}
	
	public void unsavedDataAlert(){
		new AlertDialog.Builder(EventVenueActivity.this)
		.setTitle("Unsaved Data")
		.setMessage("You have unsaved changes. Are you sure you want to continue ? ")
		.setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		})
		.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				finish();
			}
		}).show();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// In the add flow, pausing copies the current venue and address into the event and saves
		// it under eventPreferenceId; the city is written only in makeEventUpdateRequest.
		if(isAddEvent) {
			if(event != null){
				event.setAddress(eventAddress.getEditText().getText().toString().trim());
				event.setVenue(eventVenue.getText().toString().trim());
			}
			saveEventToFirebase(eventPreferenceId, event);
		}
	}

	@Override
	public void onEventDetailsLoadComplete(Event event) {
		// The loaded event replaces the current one, and the fields are filled in again from it.
		this.event = event;
		setData();
	}

	@Override
	public void onEventDetailsLoadEmpty() {
		Toast.makeText(this, "No details found", Toast.LENGTH_SHORT).show();
		finish();
	}

	@Override
	public void onEventDetailsLoadError(DatabaseError databaseError) {
		// PERMISSION_DENIED shows a permission message and NETWORK_ERROR a retry message. Any other
		// code closes the screen without a toast.
		if(databaseError.getCode() == DatabaseError.PERMISSION_DENIED)
			Toast.makeText(this, "Permission Denied", Toast.LENGTH_SHORT).show();
		else if(databaseError.getCode() == DatabaseError.NETWORK_ERROR)
			Toast.makeText(this, "Oops! Something went wrong. Try again", Toast.LENGTH_SHORT).show();
		finish();
	}
}
