/*
 * Feeds system connectivity broadcasts into the app and checks their two effects: the status bar
 * colour of the screen in front and a local "network state change" broadcast. changeNetwork sets
 * the shadowed active network first, then sends CONNECTIVITY_ACTION, then runs the main looper, so
 * the receivers see the new state and have finished before the assertions.
 */
package com.melrazo.pulse.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.melrazo.pulse.R;
import com.melrazo.pulse.data.Event;
import com.melrazo.pulse.screens.CreateEventDateTime;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpdateReceiverTest {

    /**
     * A field rather than a local, since the anonymous receiver increments it.
     */
    private int localBroadcasts;

    /**
     * A system connectivity change reaches the screen in front (its status bar turns grey while
     * offline and back when online) and is passed on as the local "network state change".
     */
    @Test
    public void connectivityChangeReachesTheScreenInFront() {
        Context app = RuntimeEnvironment.getApplication();
        // CreateEventDateTime stands in as the screen in front, given a new Event under the
        // "event" extra.
        Intent intent = new Intent(app, CreateEventDateTime.class).putExtra("event", new Event());
        CreateEventDateTime activity = Robolectric.buildActivity(CreateEventDateTime.class, intent).setup().get();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                localBroadcasts++;
            }
        }, new IntentFilter("network state change"));

        changeNetwork(app, false);
        assertEquals(app.getResources().getColor(R.color.gray600), activity.getWindow().getStatusBarColor());
        // Exactly one local broadcast per system change, so a repeated one would show up in the
        // count.
        assertEquals(1, localBroadcasts);

        changeNetwork(app, true);
        assertEquals(app.getResources().getColor(R.color.colorPrimaryDark), activity.getWindow().getStatusBarColor());
        assertEquals(2, localBroadcasts);
    }

    private void changeNetwork(Context app, boolean connected) {
        ConnectivityManager connectivityManager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Arguments: detailed state, Wi-Fi type, subtype 0, available, then the coarse state
        // matching the detailed one.
        shadowOf(connectivityManager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Runs the receivers now so the status bar colour and counter are settled when the caller
        // checks them.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
