/*
 * Inflates a layout with the message in the constructor and builds a dialog that back and outside
 * taps cannot close, so the caller must dismiss it in code when the download ends.
 */
package com.jalralor.showcase.ui1.dialogs;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.jalralor.showcase.R;

/**
 * Progress dialog with a message, shown while something downloads.
 */
public class DownloadingAlertDialog {

    private final AlertDialog.Builder builder;

    public DownloadingAlertDialog(Activity activity, String message) {
        builder = new AlertDialog.Builder(activity);
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_downloading, null);
        TextView textView = view.findViewById(R.id.downloading_text);
        textView.setText(message);
        builder.setView(view);
    }

    public AlertDialog build() {
        AlertDialog dialog = builder.create();
        // Both flags are set on each created dialog rather than on the builder; every dialog built
        // this way stays open until dismissed.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
