package com.jalralor.showcase.pushnotifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationManagerCompat;

/**
 * Receives the reminder alarm of a bookmarked session and posts the "session will start soon"
 * notification.
 */
public class PushNotificationReceiver extends BroadcastReceiver {
    public static final String SESSION_NOTIFICATION_EXTRA = "session_notification_extra";

    @Override
    public void onReceive(Context context, Intent intent) {
        String sessionKey = intent.getStringExtra(SESSION_NOTIFICATION_EXTRA);
        PushNotificationHelper helper = new PushNotificationHelper(context, sessionKey);
        int notificationId = Integer.parseInt(sessionKey.substring(0, 8).replaceAll("[^0-9]", ""));
        NotificationManagerCompat.from(context).notify(notificationId, helper.getChannelNotification().build());
    }
}
