/*
 * Checks that an event keeps every field across the app's three hand-offs. The event is loaded
 * through EventDetailsUtils, written to a Parcel and read back through Event.CREATOR, saved as a
 * draft through BaseActivity.saveEventToFirebase, and read from the draft path by a plain
 * ValueEventListener. Each asynchronous step is awaited by running the main looper until its list
 * holds an item, and the final check compares Gson JSON strings, so any field that differs fails
 * it.
 */
package com.melrazo.pulse.firebaseUtils;

import android.os.Parcel;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;
import com.melrazo.pulse.StubServerRule;
import com.melrazo.pulse.data.Event;
import com.melrazo.pulse.screens.BaseActivity;
import com.melrazo.pulse.user.Preferences;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class EventDetailsUtilsTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    /**
     * The seeded event, loaded as the edit screens load it, passed on as a parcel as the screens
     * pass it, saved as a draft and read back as the drafts screen reads it, is the same event
     * (compared in its Gson form, the body the update API gets).
     */
    @Test
    public void eventSurvivesParcelAndDraftSaveAndReadBack() throws Exception {
        final List<Event> loaded = new ArrayList<>();
        // The error and empty callbacks do nothing, so a failed load shows up as a timeout in
        // awaitSize.
        EventDetailsUtils detailsUtils = new EventDetailsUtils(StubServerRule.ACCOUNT_ID, "ev5001",
                new EventDetailsUtils.OnEventDetailsLoadListener() {
                    @Override
                    public void onEventDetailsLoadComplete(Event event) {
                        loaded.add(event);
                    }

                    @Override
                    public void onEventDetailsLoadError(DatabaseError databaseError) {
                    }

                    @Override
                    public void onEventDetailsLoadEmpty() {
                    }
                });
        awaitSize(loaded, 1);
        // Detached after the first load so the later draft write cannot add further events to
        // loaded.
        detailsUtils.removeRef();
        Event event = loaded.get(0);
        assertEquals("Monsoon Jazz Night", event.title);
        assertEquals(2, event.ehPrices.size());
        assertEquals(2, event.additionalFields.size());
        assertTrue(event.durations.get(0).isTicketingEnabled());
        assertEquals(420, event.stats.numViews);

        Parcel parcel = Parcel.obtain();
        event.writeToParcel(parcel, 0);
        // The read has to start at position 0; without this createFromParcel would read from the
        // end of the written data.
        parcel.setDataPosition(0);
        Event passedOn = Event.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        // The rule clears Preferences before each test, so the account id is recorded here before
        // the save, matching the read-back path below.
        Preferences.getInstance(activity).recordUserAccountId(StubServerRule.ACCOUNT_ID);
        activity.saveEventToFirebase("1800000000000", passedOn);
        // The original gets the same id that was passed to the save, so it can be compared with
        // the copies that went through it.
        event.setNewPreferenceId("1800000000000");

        final List<Event> readBack = new ArrayList<>();
        FirebaseDatabase.getInstance().getReference("draftEvents/" + StubServerRule.ACCOUNT_ID + "/1800000000000")
                .addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // The listener can fire with no value before the draft exists; only a
                        // present value is kept.
                        if (dataSnapshot.getValue() != null)
                            readBack.add(new Event(dataSnapshot));
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                    }
                });
        awaitSize(readBack, 1);

        Gson gson = new Gson();
        assertEquals(gson.toJson(event), gson.toJson(passedOn));
        assertEquals(gson.toJson(event), gson.toJson(readBack.get(0)));
    }

    private void awaitSize(final List<?> list, final int size) throws Exception {
        server.await(size + " events", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.size() >= size;
            }
        });
    }
}
