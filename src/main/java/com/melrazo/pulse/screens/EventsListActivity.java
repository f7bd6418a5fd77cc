/*
 * Shows the user's events in a hosted list fragment, forwarding the AllEvents load results to it
 * while the activity exists.
 */
package com.melrazo.pulse.screens;

import android.os.Bundle;
import android.view.MenuItem;

import com.melrazo.pulse.R;
import com.melrazo.pulse.data.AllEvents;

public class EventsListActivity extends BaseActivity
		implements AllEvents.OnDataLoadCompleteListener{

	NewEventsFragment fragment;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_events_list_layout);
		// The fragment manager returns the fragment restored after recreation, so a new one is
		// added only on first creation.
		fragment = (NewEventsFragment) getSupportFragmentManager()
				.findFragmentById(R.id.events_fragment_container);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle("My Events");
		if (fragment == null) {
			fragment = NewEventsFragment.newInstance();
			getSupportFragmentManager().beginTransaction()
					.add(R.id.events_fragment_container, fragment).commit();
		}
		// Registered for the activity's whole life and removed in onDestroy; each load result is
		// passed on to the fragment.
		AllEvents.getInstance().registerForDataChange(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId() == android.R.id.home){
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	public void updateToolbarText(int currentTab){
		// Tabs 0, 1 and 2 map to the all, upcoming and past titles; any other index leaves the
		// title unchanged.
		switch (currentTab){
			case 0:
				getSupportActionBar().setTitle("My Events");
				break;
			case 1:
				getSupportActionBar().setTitle("My Events( Upcoming )");
				break;
			case 2:
				getSupportActionBar().setTitle("My Events( Past )");
				break;
		}
	}

	@Override
	public void onDataLoadComplete() {
		fragment.onDataLoadComplete();
	}

	@Override
	public void onDataLoadError() {
		fragment.onDataLoadError();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AllEvents.getInstance().removeListener(this);
	}
}
