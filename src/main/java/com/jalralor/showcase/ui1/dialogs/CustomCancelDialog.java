/*
 * Builds a non-cancelable yes/no confirmation dialog around a message, using the dialog_cancel
 * layout with its yes and no buttons shown and its ok button hidden. The yes and ok backgrounds
 * are tinted with the theme's top colour, and their labels are set to white or black depending on
 * whether that colour is dark. Callers set the callback, call build to create and store the
 * AlertDialog, then show it. Pressing yes or no only reports YES or NO to the callback and leaves
 * the dialog open, so closing is up to the callback through dismiss.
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

public class CustomCancelDialog {

    private onYesNoCallBack onYesNoCallBack;
    public static final int NO = 0;
    public static final int YES = 1;
    public static final int CANCEL_AGENDA = 300;
    public static final int DELETE_AGENDA = 400;
    public static final int END_BEFORE_START = 500;
    public static final int LESS_THAN_TEN_MIN = 600;
    public static final int POLL = 700;
    public static final int NOTES_SENT = 800;

    private final AlertDialog.Builder builder;
    private AlertDialog dialog;

    public void setOnYesNoClickCallBack(onYesNoCallBack callBack) {
        onYesNoCallBack = callBack;
    }

    @SuppressLint("ClickableViewAccessibility")
    public CustomCancelDialog(Activity activity, String mMessage) {
        // The builder needs the Activity so the dialog gets a window, while the Theme singleton is
        // read through the application context.
        Context mContext = activity.getApplicationContext();
        builder = new AlertDialog.Builder(activity);
        // Null root means the layout's root parameters are not resolved against a parent, and the
        // AlertDialog sizes the view itself.
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_cancel,null);
        getBuilder().setView(view);

        TextView textView = view.findViewById(R.id.cancel_text);
        textView.setText(mMessage);
        MaterialButton noButton = view.findViewById(R.id.cancel_no_button);
        MaterialButton yesButton = view.findViewById(R.id.cancel_yes_button);
        MaterialButton okButton = view.findViewById(R.id.cancel_ok_button);

        yesButton.setVisibility(View.VISIBLE);
        noButton.setVisibility(View.VISIBLE);
        okButton.setVisibility(View.GONE);


        Drawable yesDrawable = DrawableCompat.wrap(yesButton.getBackground());
        // mutate gives this drawable its own state, so the tint does not spread to other views
        // that share the same background resource.
        yesDrawable.mutate();
        DrawableCompat.setTint(yesDrawable, Theme.getInstance(mContext).getThemeColorTop());
        // Bounds are set to the drawable's intrinsic size after wrapping.
        yesDrawable.setBounds(0, 0, yesDrawable.getIntrinsicWidth(), yesDrawable.getIntrinsicHeight());


        Drawable okDrawable = DrawableCompat.wrap(okButton.getBackground());
        okDrawable.mutate();
        DrawableCompat.setTint(okDrawable, Theme.getInstance(mContext).getThemeColorTop());
        okDrawable.setBounds(0, 0, okDrawable.getIntrinsicWidth(), okDrawable.getIntrinsicHeight());

        // Picks label contrast from the tint, for example a dark top colour gets white labels.
        if(ColorUtilsKt.isColorDark(Theme.getInstance(mContext).getThemeColorTop())){
            yesButton.setTextColor(Color.WHITE);
            okButton.setTextColor(Color.WHITE);
        }else {
            yesButton.setTextColor(Color.BLACK);
            okButton.setTextColor(Color.BLACK);
        }

        // The listeners read the callback field at click time, so setOnYesNoClickCallBack must be
        // called before the user can press yes or no.
        noButton.setOnClickListener(v -> onYesNoCallBack.onYesNoClick(NO));
        yesButton.setOnClickListener(v -> onYesNoCallBack.onYesNoClick(YES));
        // Ok is hidden in this dialog but still wired to close it.
        okButton.setOnClickListener(v -> dismiss());
    }

    public AlertDialog.Builder getBuilder() {
        return builder;
    }

    /**
     * Must run before dismiss, which closes the dialog stored here. Each call creates a new
     * AlertDialog and replaces the stored one.
     */
    public AlertDialog build(){
        dialog = builder.create();
        // Back presses and outside touches do not close it, so the user has to choose yes or no.
        dialog.setCancelable(false);
        return dialog;
    }

    public void dismiss(){dialog.dismiss();}

    public interface onYesNoCallBack {
        void onYesNoClick(int button);
    }


}
