/*
 * Alarm receiver that builds the channel notification for the session key in the intent and posts
 * it.
 */
package com.jalralor.showcase.pushnotifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationManagerCompat;

import com.jalralor.showcase.detailbuttongroup.buttons.BookmarkButton;

/**
 * Receives the reminder alarm of a bookmarked session and posts the "session will start soon"
 * notification.
 */
public class PushNotificationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String sessionKey = intent.getStringExtra(BookmarkButton.SESSION_NOTIFICATION_EXTRA);
        PushNotificationHelper helper = new PushNotificationHelper(context, sessionKey);
        // The id comes from BookmarkButton.reminderRequestCode for the session key; posting again
        // under the same id replaces the earlier notification instead of adding one.
        int notificationId = BookmarkButton.reminderRequestCode(sessionKey);
        NotificationManagerCompat.from(context).notify(notificationId, helper.getChannelNotification().build());
    }
}
