/*
 * The builder is set up in the constructor, and the setters change state that is read later.
 * setCancelableFalse must be called before show builds the dialog; backPressed is read only when
 * OK is clicked.
 */
package com.jalralor.showcase.ui1.dialogs;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

/**
 * Error notice with a title, a message and an OK button. With setBackPressedTrue, OK also leaves
 * the current screen.
 */
public class CustomErrorDialog {

    private final Activity activity;
    private final AlertDialog.Builder builder;
    private boolean backPressed = false;

    public CustomErrorDialog(Activity activity, String title, String message) {
        this.activity = activity;
        builder = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    dialog.dismiss();
                    if (backPressed) {
                        // Runs the activity's back handling after the dialog is dismissed; by
                        // default this closes the current screen.
                        activity.onBackPressed();
                    }
                });
    }

    public void setCancelableFalse() {
        builder.setCancelable(false);
    }

    public void setBackPressedTrue() {
        backPressed = true;
    }

    public void show() {
        builder.show();
    }
}
