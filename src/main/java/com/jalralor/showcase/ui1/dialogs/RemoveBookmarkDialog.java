/*
 * The caller sets the callback, then builds and shows the dialog. Each button reports its answer
 * code, and the dialog itself removes nothing.
 */
package com.jalralor.showcase.ui1.dialogs;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

/**
 * Asks before removing a bookmark that carries a note; answers 1 (yes) or 0 (no).
 */
public class RemoveBookmarkDialog {

    public interface onButtonClickCallBack {
        void onDialogButtonClick(int answer);
    }

    private final Activity activity;
    private onButtonClickCallBack callBack;

    public RemoveBookmarkDialog(Activity activity) {
        this.activity = activity;
    }

    public void setOnButtonClickCallBack(onButtonClickCallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * Both buttons call the callback without a null check, so it must be set before a tap. The
     * dialog is not cancelable, so one of the two answers always arrives.
     */
    public AlertDialog build() {
        return new AlertDialog.Builder(activity)
                .setTitle("Remove Bookmark")
                .setMessage("This bookmark has a note. Removing the bookmark also removes its note.")
                .setPositiveButton("Yes", (dialog, which) -> callBack.onDialogButtonClick(1))
                .setNegativeButton("No", (dialog, which) -> callBack.onDialogButtonClick(0))
                .setCancelable(false)
                .create();
    }
}
