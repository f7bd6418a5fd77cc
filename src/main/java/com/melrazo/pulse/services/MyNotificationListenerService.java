/*
 * A notification listener that adds no behavior: both callbacks only forward to
 * NotificationListenerService, so posted and removed notifications get no handling here.
 */
package com.melrazo.pulse.services;

import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

public class MyNotificationListenerService extends NotificationListenerService {

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        super.onNotificationPosted(sbn);
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        super.onNotificationRemoved(sbn);
    }
}
