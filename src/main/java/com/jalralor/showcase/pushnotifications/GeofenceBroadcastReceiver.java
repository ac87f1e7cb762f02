package com.jalralor.showcase.pushnotifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;

/**
 * Shows the notification of a geofence the device has entered; tapping it opens the geofence's
 * URL, or the app when there is none.
 */
public class GeofenceBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);
        if (geofencingEvent == null || geofencingEvent.hasError()) {
            return;
        }
        int transition = geofencingEvent.getGeofenceTransition();
        if (transition != Geofence.GEOFENCE_TRANSITION_ENTER && transition != Geofence.GEOFENCE_TRANSITION_DWELL) {
            return;
        }
        String url = intent.getStringExtra("URL");
        Intent target = TextUtils.isEmpty(url)
                ? context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())
                : new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        new PushNotificationHelper(context, intent.getStringExtra("TYPE_KEY")).sendNotificationIntent(target,
                new PushNotificationHelper.NotificationMessageObject(intent.getStringExtra("title"), intent.getStringExtra("description")));
    }
}
