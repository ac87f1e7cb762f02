/*
 * Builds a two-button dialog: Sign In starts v6MyPlannerActivity through the stored activity, and
 * Cancel only dismisses.
 */
package com.jalralor.showcase.ui1.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import com.jalralor.showcase.ui1.planner.authenricate.v6MyPlannerActivity;

/**
 * Tells a signed-out user that the action needs a sign-in and offers the sign-in screen.
 */
public class CustomSignInAlertDialog {
    private final Activity activity;
    private final Context context;

    /**
     * context only builds the Intent; activity hosts the dialog and starts the new screen. The two
     * can be the same object.
     */
    public CustomSignInAlertDialog(Activity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    public AlertDialog build() {
        return new AlertDialog.Builder(activity)
                .setTitle("Sign In Required")
                .setMessage("Please sign in to use this feature.")
                .setPositiveButton("Sign In", (dialog, which) ->
                        activity.startActivity(new Intent(context, v6MyPlannerActivity.class)))
                .setNegativeButton("Cancel", null)
                .create();
    }
}
