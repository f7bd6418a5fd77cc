/*
 * Turns incoming push data messages into system notifications unless the user has switched them
 * off. onMessageReceived checks the show-notification preference and passes the data map to
 * sendNotification. That method picks a screen or URL by the "type" value, wraps it in a
 * PendingIntent and calls one of four builders. Ticket-purchase and review messages are first
 * stored through Preferences, which keeps one notification id per event and one for reviews, so a
 * later message of the same kind replaces a single notification that lists the stored lines.
 * Pre-event and promotion messages get a fresh id each, and every builder checks the sound
 * preference.
 */
package com.melrazo.pulse.services;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.service.notification.NotificationListenerService;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.melrazo.pulse.R;
import com.melrazo.pulse.screens.EventSalesListActivity;
import com.melrazo.pulse.screens.NewEventDetailActivity2;
import com.melrazo.pulse.screens.UserReviewsActivity;
import com.melrazo.pulse.user.Preferences;
import com.melrazo.pulse.utils.NotificationId;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Date;
import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "NotificationTag";
    protected NotificationManager mNotificationManager;
    NotificationListenerService listenerService;

    /**
     * Type values are compared with equalsIgnoreCase, so "Ticket_Purchase" matches the first
     * constant.
     */
    private static final String TYPE_TICKET_PURCHASE = "ticket_purchase";
    private static final String TYPE_REVIEW_RECEIVED = "type_review_received";
    private static final String TYPE_PRE_EVENT = "type_pre_event";
    private static final String TYPE_PROMOTION = "type_promotion";

    private static final String GROUP_KEY_TYPE_TCIKET_PURCHASE = "ticket_purchase";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        // This only logs. The notification path below runs even for an empty payload; no type is
        // found then, so nothing is shown.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
        }

        SharedPreferences sharedPref = PreferenceManager
                .getDefaultSharedPreferences(this);
        // Defaults to true, so notifications show until the user turns them off.
        boolean showNotifiation = sharedPref.getBoolean(
                "pref_key_show_notification", true);
        if (showNotifiation) {
            sendNotification(remoteMessage.getData());
        }
    }

    /**
     * Messages without a "type" key, or with a type that matches none of the four constants,
     * produce no notification, but the database connection is still put online first.
     */
    public void sendNotification(Map<String, String> data) {
        String title = data.get("title");
        String message = data.get("message");

        FirebaseDatabase.getInstance().goOnline();

        if (data.containsKey("type")) {
            if (data.get("type").equalsIgnoreCase(TYPE_TICKET_PURCHASE)) {
                String eventId = data.get("event_id");
                String eventTitle = data.get("title");

                // Starts a one-time read of this event's data in the realtime database before the
                // notification is built.
                syncFirebaseForEvent(eventId);

                Intent intent = new Intent(this, EventSalesListActivity.class);
                intent.putExtra("event_id", eventId);
                intent.putExtra("event_title", eventTitle);
                intent.putExtra("is_notification", true);
                Log.i("EHOrg Notif Event Id", eventId);
                intent.setAction("notification_action" + "action_event_notif_ticket");
                // Each PendingIntent gets a request code from NotificationId.getID(), and
                // FLAG_UPDATE_CURRENT refreshes the extras of any matching pending intent that
                // already exists.
                PendingIntent pintent = PendingIntent.getActivity(this, NotificationId.getID(), intent, PendingIntent.FLAG_UPDATE_CURRENT);

                // Read before recording: -1 tells recordTicketNotification that this event has no
                // id yet and one must be stored.
                int notificationId = Preferences.getInstance(this).getNotificationId(eventId);
                // Recording has to come before building, because createTicketPurchaseNotification
                // reads back both the stored lines and the stored id for this event.
                recordTicketNotification(notificationId, message, eventId);
                createTicketPurchaseNotification(eventId, title, message, TYPE_TICKET_PURCHASE, pintent);

            } else if (data.get("type").equalsIgnoreCase(TYPE_REVIEW_RECEIVED)) {
                Intent intent = new Intent(this, UserReviewsActivity.class);
                intent.setAction("notification_action");
                PendingIntent pintent = PendingIntent.getActivity(this, NotificationId.getID(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
                // Follows the ticket pattern, but with a single id and message store shared by all
                // reviews.
                int notificationId = Preferences.getInstance(this).getReviewReceivedNotificationId();
                recordReviewReceivedNotification(notificationId, message);
                createReviewReceivedNotification(title, pintent);
            } else if (data.get("type").equalsIgnoreCase(TYPE_PRE_EVENT)) {
                String eventId = data.get("event_id");
                Intent intent = new Intent(this, NewEventDetailActivity2.class);
                intent.putExtra("event_id", eventId);
                intent.setAction("notification_action");
                PendingIntent pintent = PendingIntent.getActivity(this, NotificationId.getID(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
                // A fresh five-digit id per message means each pre-event message normally gets its
                // own notification rather than replacing an earlier one.
                createPreEventNotification(title, message, getNotificationId(), pintent);
            } else if (data.get("type").equalsIgnoreCase(TYPE_PROMOTION)) {
                String url = data.get("url");

                // The "url" value is parsed as it is and opened with ACTION_VIEW, so it goes to
                // whichever app handles that URI.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                PendingIntent pintent = PendingIntent.getActivity(this, NotificationId.getID(), browserIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                createPromotionNotification(title, message, getNotificationId(), pintent);
            }
        }
    }

    /**
     * Adds a one-time value listener on events/<account id>/<event id>, and its callbacks ignore the data.
     * Nothing is added when no account id is stored.
     */
    public void syncFirebaseForEvent(String eventId) {
        String userId = Preferences.getInstance(this).getUserAccountId();
        if (userId != null) {
            FirebaseDatabase database = FirebaseDatabase.getInstance();
            DatabaseReference myRef = database.getReference("events/" + userId + "/" + eventId);
            myRef.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {

                }

                @Override
                public void onCancelled(DatabaseError error) {
                }
            });
        }
    }

    /**
     * Builds a plain single-message notification with the same code as the pre-event builder; only
     * the caller's id and PendingIntent differ.
     */
    public void createPromotionNotification(String title, String message, int notificationId, PendingIntent pintent) {
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        android.graphics.Bitmap icon = BitmapFactory.decodeResource(getResources(),
                R.drawable.ic_launcher);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
                .setContentTitle(title).setContentText(message)
                .setSmallIcon(R.drawable.ic_launcher).setLargeIcon(icon).setAutoCancel(true).setContentIntent(pintent);

        SharedPreferences sharedPref = PreferenceManager
                .getDefaultSharedPreferences(this);
        // Sound defaults to on; when it is off, the notification is built without a sound URI.
        boolean soundNotification = sharedPref.getBoolean("pref_key_sound_notification", true);
        if (soundNotification) {
            mBuilder.setSound(soundUri);
        }

        notificationManager.notify(notificationId, mBuilder.build());
    }

    public void createPreEventNotification(String title, String message, int notificationId, PendingIntent pintent) {
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        android.graphics.Bitmap icon = BitmapFactory.decodeResource(getResources(),
                R.drawable.ic_launcher);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
                .setContentTitle(title).setContentText(message)
                .setSmallIcon(R.drawable.ic_launcher).setLargeIcon(icon).setAutoCancel(true).setContentIntent(pintent);

        SharedPreferences sharedPref = PreferenceManager
                .getDefaultSharedPreferences(this);
        boolean soundNotification = sharedPref.getBoolean("pref_key_sound_notification", true);
        if (soundNotification) {
            mBuilder.setSound(soundUri);
        }
        notificationManager.notify(notificationId, mBuilder.build());
    }

    /**
     * The message is stored for the event every time. A new id is saved only when none exists, so
     * later purchases for the same event keep reusing it.
     */
    public void recordTicketNotification(int notificationId, String message, String eventId) {
        Preferences.getInstance(this).recordEventTicketNotif(message, eventId);
        if (notificationId == -1) {
            Preferences.getInstance(this).recordEvnetNotificationId(eventId, getNotificationId());
        }
    }

    public void recordReviewReceivedNotification(int notificationId, String message) {
        Preferences.getInstance(this).recordReviewReceivedNotifs(message);
        if (notificationId == -1) {
            Preferences.getInstance(this).recordReviewReceivedNotificationId(getNotificationId());
        }
    }

    /**
     * Keeps the last five decimal digits of the current epoch milliseconds, giving 0 to 99999. For
     * example, 1700000012345 becomes "12345" and then 12345, and a time ending in 00042 gives 42.
     * Ids therefore cycle every 100000 ms.
     */
    public int getNotificationId() {
        String notificationId = String.valueOf(new Date().getTime());
        return Integer.valueOf(notificationId.substring(notificationId.length() - 5));
    }

    public void createTicketPurchaseNotification(String eventId, String title, String message, String type, PendingIntent pintent) {
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // Stays null when nothing is stored, which leaves the inbox without lines and the
        // notification without content text.
        String[] split = null;
        String notifs = Preferences.getInstance(this).getEventTicketNotif(eventId);

        // Moderate Big View Style
        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();

        if (notifs != null) {
            // The pipe is escaped because split takes a regex. "2 tickets|1 ticket" gives two
            // inbox lines, and the first, "2 tickets", also becomes the collapsed content text.
            split = Preferences.getInstance(this).getEventTicketNotif(eventId).split("\\|");
            if (split != null) {
                for (String line : split) {
                    inboxStyle.addLine(line);
                }
            }
        }

        inboxStyle.setSummaryText("Click to view the sales");
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        android.graphics.Bitmap icon = BitmapFactory.decodeResource(getResources(),
                R.drawable.ic_launcher);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
                .setContentTitle(title)
                .setSmallIcon(R.drawable.ic_launcher).setLargeIcon(icon).setStyle(inboxStyle)
                .setAutoCancel(true).setContentIntent(pintent);

        SharedPreferences sharedPref = PreferenceManager
                .getDefaultSharedPreferences(this);
        boolean soundNotification = sharedPref.getBoolean("pref_key_sound_notification", true);
        if (soundNotification) {
            mBuilder.setSound(soundUri);
        }

        if (split != null) {
            mBuilder.setContentText(split[0]);
        }
        // The id comes from Preferences rather than a parameter, so it is the one
        // recordTicketNotification saved for this event, and each new post replaces the previous
        // notification for that event.
        notificationManager.notify(Preferences.getInstance(this).getNotificationId(eventId), mBuilder.build());
    }

    /**
     * Review counterpart of the ticket builder: the same inbox layout from the stored
     * '|'-separated lines, but one id for all reviews and no message text passed in.
     */
    public void createReviewReceivedNotification(String title, PendingIntent pintent) {
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        String[] split = null;
        String notifs = Preferences.getInstance(this).getRevviewReceivedNotif();

        // Moderate Big View Style
        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();

        if (notifs != null) {
            split = Preferences.getInstance(this).getRevviewReceivedNotif().split("\\|");
            if (split != null) {
                for (String line : split) {
                    inboxStyle.addLine(line);
                }
            }
        }

        inboxStyle.setSummaryText("Click to view the Reviews");
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        android.graphics.Bitmap icon = BitmapFactory.decodeResource(getResources(),
                R.drawable.ic_launcher);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
                .setContentTitle(title)
                .setSmallIcon(R.drawable.ic_launcher).setLargeIcon(icon).setStyle(inboxStyle)
                .setAutoCancel(true).setContentIntent(pintent);

        SharedPreferences sharedPref = PreferenceManager
                .getDefaultSharedPreferences(this);
        boolean soundNotification = sharedPref.getBoolean("pref_key_sound_notification", true);
        if (soundNotification) {
            mBuilder.setSound(soundUri);
        }

        if (split != null) {
            mBuilder.setContentText(split[0]);
        }
        // Posting under the single stored review id makes each new review notification replace the
        // previous one.
        notificationManager.notify(Preferences.getInstance(this).getReviewReceivedNotificationId(), mBuilder.build());
    }
}
