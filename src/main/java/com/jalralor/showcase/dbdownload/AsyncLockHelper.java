/*
 * Pins an activity to the orientation it shows now by turning the current configuration into a
 * fixed requested orientation. Anything that is not landscape, including square or undefined,
 * becomes portrait. The plain, non-reverse constants are used, so a device held upside down is
 * turned to the standard side.
 */
package com.jalralor.showcase.dbdownload;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;

/**
 * Keeps an activity in its current orientation while a background task runs.
 */
public class AsyncLockHelper {

    public static void lockScreenOrientation(Activity activity) {
        int orientation = activity.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }
}
