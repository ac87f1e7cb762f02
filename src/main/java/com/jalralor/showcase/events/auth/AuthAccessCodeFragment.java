/*
 * Shows a dialog that asks for a show's access code and, on a match, moves on to that show. The
 * expected code comes from the constructor. When the system recreates the fragment with the
 * no-argument constructor, the code comes instead from the "authCode" member of the OBJ argument.
 * The show itself always comes from the EVENT argument. A correct code dismisses the dialog and
 * asks ShowListingDataBroker whether a login check takes over; the show is downloaded directly
 * only when it does not. A wrong code keeps the dialog open and shows an error on the field.
 */
package com.jalralor.showcase.events.auth;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.jalralor.showcase.R;
import com.jalralor.showcase.events.Event;
import com.jalralor.showcase.ui1.splash.ShowListingDataBroker;

/**
 * Asks for a show's access code; the right code goes on to the sign-in check or the download.
 */
public class AuthAccessCodeFragment extends DialogFragment {

    private String authCode;

    public AuthAccessCodeFragment() {
    }

    public AuthAccessCodeFragment(String authCode) {
        this.authCode = authCode;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Activity activity = requireActivity();
        // requireArguments throws IllegalStateException when no arguments were set, so EVENT must
        // be supplied even when the code came from the constructor.
        Bundle arguments = requireArguments();
        if (authCode == null) {
            authCode = new Gson().fromJson(arguments.getString("OBJ"), JsonObject.class).get("authCode").getAsString();
        }
        Event event = new Gson().fromJson(arguments.getString("EVENT"), Event.class);

        View view = activity.getLayoutInflater().inflate(R.layout.dialog_access_code, null);
        TextView title = view.findViewById(R.id.access_code_title_tv);
        title.setText(getString(R.string.access_code_title, event.getShowName()));
        TextInputLayout codeField = view.findViewById(R.id.access_code_field);
        MaterialButton submit = view.findViewById(R.id.access_code_submit_mb);
        MaterialButton cancel = view.findViewById(R.id.access_code_cancel_mb);

        cancel.setOnClickListener(v -> dismiss());
        submit.setOnClickListener(v -> {
            // Surrounding spaces are trimmed, but the comparison itself is exact and
            // case-sensitive.
            String entered = codeField.getEditText().getText().toString().trim();
            if (authCode.equals(entered)) {
                dismiss();
                ShowListingDataBroker broker = new ShowListingDataBroker(activity);
                if (!broker.checkLoginAfterAccessCode(activity, event)) {
                    broker.downloadShowAfterAccessCheck(activity, event);
                }
            } else {
                codeField.setError(getString(R.string.access_code_wrong));
            }
        });

        return new AlertDialog.Builder(activity).setView(view).create();
    }
}
