package com.melrazo.pulse.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.melrazo.pulse.OrganizerApplication;
import com.melrazo.pulse.utils.Constants;

/**
 * Receives the system's connectivity changes (declared in the manifest). On each one it tells the
 * screen in front, the current connectivityReceiverListener, whether the device is now connected,
 * and sends the local "network state change" broadcast for screens that listen for it.
 */
public class UpdateReceiver extends BroadcastReceiver {

    /**
     * The screen to tell about changes; BaseActivity sets itself here on every resume.
     */
    public static ConnectivityReceiverListener connectivityReceiverListener;

    public interface ConnectivityReceiverListener {
        void onNetworkConnectionChanged(boolean isConnected);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean isConnected = isConnected(context);
        Log.i("Network state changed", "connected: " + isConnected);
        if (connectivityReceiverListener != null) {
            connectivityReceiverListener.onNetworkConnectionChanged(isConnected);
        }
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(Constants.INTENT_FILTER_NETWORK_CHANGE));
    }

    /**
     * True when the device has an active network that is connected, read through the application
     * context.
     */
    public static boolean isConnected() {
        return isConnected(OrganizerApplication.getInstance());
    }

    private static boolean isConnected(Context context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }
}
