/*
 * Dialog fragment base that drops the title bar when it is created and widens its window each time
 * it starts.
 */
package com.jalralor.showcase.parent;

import android.app.Dialog;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

/**
 * Base of the detail pages shown as a dialog: no title bar, full width.
 */
public class DetailDialogFragment extends DialogFragment {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style must be set here, before the dialog is built; theme 0 keeps the default theme
        // for that style.
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // The layout is applied in onStart because the window exists only once the dialog has been
        // created; width fills the screen and height wraps the content.
        if (dialog != null && dialog.getWindow() != null) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }
}
