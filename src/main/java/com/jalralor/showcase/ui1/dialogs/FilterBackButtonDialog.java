/*
 * Holds the filter type and two Configurator states. Apply saves current under that type, Discard
 * saves preset, and then close finishes the activity with RESULT_OK and an empty Intent.
 */
package com.jalralor.showcase.ui1.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import com.jalralor.showcase.filter.FilteringDataBroker.Configurator;

/**
 * Shown on back from the filter screen after changes: apply them, or keep the filter as it was.
 * Either way the screen closes with RESULT_OK.
 */
public class FilterBackButtonDialog {
    private final Activity activity;
    private final int type;
    private final Configurator current;
    private final Configurator preset;

    public FilterBackButtonDialog(Activity activity, Context context, int type, Configurator current, Configurator preset) {
        this.activity = activity;
        this.type = type;
        this.current = current;
        this.preset = preset;
    }

    public AlertDialog build() {
        // No cancelable flag is set, so back or an outside tap dismisses the dialog without saving
        // and leaves the screen open.
        return new AlertDialog.Builder(activity)
                .setTitle("Filter")
                .setMessage("Apply the filter changes?")
                .setPositiveButton("Apply", (dialog, which) -> close(current))
                .setNegativeButton("Discard", (dialog, which) -> close(preset))
                .create();
    }

    private void close(Configurator configurator) {
        // Saving comes before setResult and finish, so the chosen configurator is stored by the
        // time the result is delivered.
        Configurator.Helper.save(activity, type, configurator);
        activity.setResult(Activity.RESULT_OK, new Intent());
        activity.finish();
    }
}
