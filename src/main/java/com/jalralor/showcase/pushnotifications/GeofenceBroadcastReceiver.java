/*
 * Handles geofence transition broadcasts whose intent also carries the title, description, URL,
 * type key and navigation type as extras. It picks a tap target from those extras and posts the
 * notification through PushNotificationHelper.
 */
package com.jalralor.showcase.pushnotifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.jalralor.showcase.utils.StartingActivityHelper;

/**
 * Shows the notification of a geofence the device has entered or left (as the geofence was set up);
 * tapping it opens the screen of its navigation type and key, else its URL, or the app.
 */
public class GeofenceBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);
        // A broadcast with no geofencing data, or one that reports an error, posts nothing.
        if (geofencingEvent == null || geofencingEvent.hasError()) {
            return;
        }
        int transition = geofencingEvent.getGeofenceTransition();
        // Dwell and any other transition are ignored.
        if (transition != Geofence.GEOFENCE_TRANSITION_ENTER && transition != Geofence.GEOFENCE_TRANSITION_EXIT) {
            return;
        }
        String url = intent.getStringExtra("URL");
        String typeKey = intent.getStringExtra("TYPE_KEY");
        // -1 marks a missing navigation type, so the first branch needs a positive value.
        int navigationType = intent.getIntExtra("NAVIGATION_TYPE", -1);
        Intent target;
        // Order of choice: the in-app screen when both the navigation type and the type key are
        // present, else the app's launch screen when there is no URL, else a view intent for the
        // URL. The type key is passed to createIntentByType in both key positions.
        if (navigationType > 0 && !TextUtils.isEmpty(typeKey)) {
            target = StartingActivityHelper.createIntentByType(context, navigationType, typeKey, typeKey, intent.getStringExtra("title"), -1);
        } else if (TextUtils.isEmpty(url)) {
            // getLaunchIntentForPackage returns null when the package has no launcher activity.
            target = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        } else {
            target = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        }
        new PushNotificationHelper(context, intent.getStringExtra("TYPE_KEY")).sendNotificationIntent(target,
                new PushNotificationHelper.NotificationMessageObject(intent.getStringExtra("title"), intent.getStringExtra("description")));
    }
}
