/*
 * Builds a single-button, non-cancelable notice dialog from the same dialog_cancel layout as the
 * yes/no dialog, hiding yes and no and showing only ok. Both yes and ok are tinted with the
 * theme's top colour and get a white or black label depending on how dark it is. Ok simply closes
 * the dialog. build must be called to create and store the AlertDialog before dismiss or the ok
 * button can close it, and there is no callback of its own.
 */
package com.jalralor.showcase.ui1.dialogs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.graphics.drawable.DrawableCompat;

import com.jalralor.showcase.R;
import com.jalralor.showcase.persistent.Theme;
import com.jalralor.showcase.utils.ColorUtilsKt;
import com.google.android.material.button.MaterialButton;

public class CustomOkDialog {

    private final AlertDialog.Builder builder;
    private AlertDialog dialog;

    @SuppressLint("ClickableViewAccessibility")
    public CustomOkDialog(Activity activity, String mMessage) {
        Context mContext = activity.getApplicationContext();
        builder = new AlertDialog.Builder(activity);
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_cancel,null);
        getBuilder().setView(view);

        TextView textView = view.findViewById(R.id.cancel_text);
        textView.setText(mMessage);
        MaterialButton noButton = view.findViewById(R.id.cancel_no_button);
        MaterialButton yesButton = view.findViewById(R.id.cancel_yes_button);
        MaterialButton okButton = view.findViewById(R.id.cancel_ok_button);

        // The layout is shared with the yes/no dialog, so the unneeded buttons are hidden rather
        // than removed.
        yesButton.setVisibility(View.GONE);
        noButton.setVisibility(View.GONE);
        okButton.setVisibility(View.VISIBLE);


        // The hidden yes button is styled the same way as in CustomCancelDialog.
        Drawable yesDrawable = DrawableCompat.wrap(yesButton.getBackground());
        yesDrawable.mutate();
        DrawableCompat.setTint(yesDrawable, Theme.getInstance(mContext).getThemeColorTop());
        yesDrawable.setBounds(0, 0, yesDrawable.getIntrinsicWidth(), yesDrawable.getIntrinsicHeight());


        Drawable okDrawable = DrawableCompat.wrap(okButton.getBackground());
        okDrawable.mutate();
        DrawableCompat.setTint(okDrawable, Theme.getInstance(mContext).getThemeColorTop());
        okDrawable.setBounds(0, 0, okDrawable.getIntrinsicWidth(), okDrawable.getIntrinsicHeight());

        // Label contrast follows the tint: a dark top colour gives white text, otherwise black.
        if(ColorUtilsKt.isColorDark(Theme.getInstance(mContext).getThemeColorTop())){
            yesButton.setTextColor(Color.WHITE);
            okButton.setTextColor(Color.WHITE);
        }else {
            yesButton.setTextColor(Color.BLACK);
            okButton.setTextColor(Color.BLACK);
        }

        // This is the only click listener; the hidden yes and no buttons get none.
        okButton.setOnClickListener(v -> dismiss());
    }

    public AlertDialog.Builder getBuilder() {
        return builder;
    }

    /**
     * Creates and stores the dialog that dismiss closes. Each call replaces the stored one.
     */
    public AlertDialog build(){
        dialog = builder.create();
        // Back presses and outside touches are ignored, so ok is the only way out.
        dialog.setCancelable(false);
        return dialog;
    }

    public void dismiss(){dialog.dismiss();}


}
