/*
 * Tells tablets from phones by the smallest screen width. 600 dp or more counts as a tablet, so
 * 600 dp counts and 599 dp does not. setOrientation locks phones to portrait, and applies only to
 * the activity passed.
 */
package com.jalralor.showcase.utils;

import android.app.Activity;
import android.content.pm.ActivityInfo;

/**
 * Screen-size helpers: phones run in portrait, tablets turn freely.
 */
public class ActivityUtils {

    public static boolean isTablet(Activity activity) {
        return activity.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public static void setOrientation(Activity activity) {
        activity.setRequestedOrientation(isTablet(activity)
                ? ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
                : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
}
