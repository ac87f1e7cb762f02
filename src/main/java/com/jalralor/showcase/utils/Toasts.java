/*
 * Shows long toasts for a signed-out user and for a feature the user can't access; each call makes
 * a new Toast.
 */
package com.jalralor.showcase.utils;

import android.content.Context;
import android.widget.Toast;

import com.jalralor.showcase.R;

/**
 * Standard refusals shown when a feature can't be used.
 */
public class Toasts {

    public static void notLoggedIn(Context context) {
        Toast.makeText(context, R.string.kernel_toast_not_logged_in, Toast.LENGTH_LONG).show();
    }

    public static void noFeatureAccess(Context context) {
        Toast.makeText(context, R.string.kernel_toast_no_feature_access, Toast.LENGTH_LONG).show();
    }
}
