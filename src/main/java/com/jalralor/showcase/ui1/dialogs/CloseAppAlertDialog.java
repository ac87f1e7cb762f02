/*
 * Holds an activity, a message and a button label, and builds a non-cancelable dialog whose single
 * button calls finishAffinity, which finishes this activity and the ones below it with the same
 * affinity.
 */
package com.jalralor.showcase.ui1.dialogs;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

/**
 * Error notice whose only button closes the app.
 */
public class CloseAppAlertDialog {

    private final Activity activity;
    private final String message;
    private final String buttonText;

    public CloseAppAlertDialog(Activity activity, String message, String buttonText) {
        this.activity = activity;
        this.message = message;
        this.buttonText = buttonText;
    }

    public AlertDialog build() {
        // Not cancelable, so back and outside taps do nothing and the button is the only way to
        // leave the dialog.
        return new AlertDialog.Builder(activity)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(buttonText, (dialog, which) -> activity.finishAffinity())
                .create();
    }
}
