// Stand-in for com.google.android.gms.gcm.GoogleCloudMessaging (play-services-gcm, not served by the registry).
package com.google.android.gms.gcm;

import android.content.Context;

/**
 * Only the shared instance exists here; the library class also registers, sends and closes.
 */
public class GoogleCloudMessaging {

    private static GoogleCloudMessaging instance;

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleCloudMessaging();
        }
        return instance;
    }
}
