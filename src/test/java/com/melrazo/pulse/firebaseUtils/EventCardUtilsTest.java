/*
 * Follows one seeded event card through EventCardUtils while the test changes the server's tree
 * under it. The listener appends every callback, whether card, error or "empty", to updates in
 * arrival order, and awaitUpdates runs the main looper until a given count is reached, so indexes
 * 0, 1 and 2 are the first load, the reaction to a changed field and the reaction to a deletion.
 * An error callback stored at one of those indexes fails the cast or the equality check.
 */
package com.melrazo.pulse.firebaseUtils;

import com.google.firebase.database.DatabaseError;
import com.google.gson.JsonPrimitive;
import com.melrazo.pulse.StubServerRule;
import com.melrazo.pulse.data.EventCardObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class EventCardUtilsTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    private final List<Object> updates = new ArrayList<>();

    @Test
    public void followsTheSeedCardThroughServerChanges() throws Exception {
        EventCardUtils cardUtils = new EventCardUtils(StubServerRule.ACCOUNT_ID, "ev5002",
                new EventCardUtils.OnEventCardDetailsLoadListener() {
                    @Override
                    public void onEventCardLoadComplete(EventCardObject eventCard) {
                        updates.add(eventCard);
                    }

                    @Override
                    public void onEventCardLoadError(DatabaseError databaseError) {
                        updates.add(databaseError);
                    }

                    @Override
                    public void onEventCardLoadEmpty() {
                        updates.add("empty");
                    }
                });
        awaitUpdates(1);
        EventCardObject seed = (EventCardObject) updates.get(0);
        assertEquals("Startup Pitch Day", seed.title);
        assertEquals(2, seed.attendeesCount);
        assertEquals(1, seed.durations.size());
        assertTrue(seed.isPublished);

        // Writing one field on the server must push a second card to the listener that is already
        // attached.
        server.tree().set("eventCards/" + StubServerRule.ACCOUNT_ID + "/ev5002/attendeesCount", new JsonPrimitive(3));
        awaitUpdates(2);
        assertEquals(3, ((EventCardObject) updates.get(1)).attendeesCount);

        // Deleting the whole card node is reported through onEventCardLoadEmpty.
        server.tree().delete("eventCards/" + StubServerRule.ACCOUNT_ID + "/ev5002");
        awaitUpdates(3);
        assertEquals("empty", updates.get(2));
        // Detaches the listener so it does not outlive the test's server.
        cardUtils.removeRef();
    }

    private void awaitUpdates(final int count) throws Exception {
        server.await(count + " card updates", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // At least rather than exactly, so an extra callback cannot stall the wait.
                return updates.size() >= count;
            }
        });
    }
}
