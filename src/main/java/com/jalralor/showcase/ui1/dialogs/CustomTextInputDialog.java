/*
 * Builds a text-entry dialog in one of three modes set by the int passed in. NOTE edits a saved
 * note loaded by key, EMAIL composes a message to the given address, and SPEAKER_QUESTION asks a
 * question with a pre-checked Display Name box. The text and checkbox state go to a single
 * callback, reached from the main button, from the NOTE cancel path, or from cancelling a NOTE
 * dialog. When there is unsaved or unsent text, the cancel button opens a CustomCancelDialog to
 * confirm first. In the send modes, a text watcher swaps between an enabled themed button and an
 * inert gray one, so empty input cannot be sent.
 */
package com.jalralor.showcase.ui1.dialogs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.graphics.drawable.DrawableCompat;

import com.jalralor.showcase.R;
import com.jalralor.showcase.bookmark.Bookmark;
import com.jalralor.showcase.persistent.Theme;
import com.jalralor.showcase.utils.ColorUtilsKt;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Objects;

@SuppressLint("ClickableViewAccessibility")
public class CustomTextInputDialog {

    private onButtonClickCallBack onButtonClickCallBack;
    public static final int NOTE = 100;
    public static final int EMAIL = 200;
    public static final int SPEAKER_QUESTION = 300;
    private CustomCancelDialog customCancelDialog;
    private AlertDialog confirmDialog;
    /**
     * Holds the note as loaded, decoded where possible. It is only set in NOTE mode, where the
     * cancel button compares the current text against it to detect edits.
     */
    private String oldString;
    /**
     * Kept so build can choose cancelability and cancel handling by mode.
     */
    private final int inputType;

    private final AlertDialog.Builder builder;
    private AlertDialog dialog;
    private final TextInputEditText textInputEditText;
    private final CheckBox checkBox;
    private final MaterialButton button;
    private final MaterialButton grayButton;

    public void setOnButtonClickCallBack(onButtonClickCallBack callBack) {
        onButtonClickCallBack = callBack;
    }


    @SuppressLint("ClickableViewAccessibility")
    public CustomTextInputDialog(Activity activity, String dbKeyId, int mInputType, String emailString) {
        inputType = mInputType;
        Context mContext = activity.getApplicationContext();
        builder = new AlertDialog.Builder(activity);
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_text_input, null);
        textInputEditText = view.findViewById(R.id.note_edit_text);
        TextView dialogTextView = view.findViewById(R.id.text_view_dialog);
        checkBox = view.findViewById(R.id.checkbox_input_dialog);
        MaterialButton cancelButton = view.findViewById(R.id.cancel_button_input_dialog);
        cancelButton.setOnClickListener(v -> {
            if(mInputType == NOTE){
                // Any difference from the loaded text counts as an edit, including clearing it,
                // and prompts whether to save.
                if (!oldString.equals(textInputEditText.getText().toString())) {
                    customCancelDialog = new CustomCancelDialog(activity, "You have made changes to your note. Would you like to save it?");
                    customCancelDialog.setOnYesNoClickCallBack(button1 -> {
                        if (button1 == CustomCancelDialog.YES) {

                            // If the field is empty, an empty string is passed rather than reading
                            // the Editable.
                            String string = "";
                            if (!TextUtils.isEmpty(textInputEditText.getText())){
                                string = textInputEditText.getText().toString();
                            }
                            onButtonClickCallBack.onDialogButtonClick(string,checkBox.isChecked());
                            dismiss();
                            // Closes the input dialog, then the confirmation; each dismiss acts on
                            // its own stored AlertDialog.
                            customCancelDialog.dismiss();
                        }
                        else if(button1 == CustomCancelDialog.NO){
                            // Choosing no hands the callback the text as originally loaded rather
                            // than the edit, and still closes both dialogs.
                            onButtonClickCallBack.onDialogButtonClick(oldString, checkBox.isChecked());
                            dismiss();
                            customCancelDialog.dismiss();
                        }
                    });
                    confirmDialog = customCancelDialog.build();
                    confirmDialog.show();
                }else{
                    dismiss();
                }
            }else if(mInputType == EMAIL | mInputType == SPEAKER_QUESTION){
                // Any typed character, even whitespace, counts as content that needs confirming
                // before it is discarded.
                if(textInputEditText.getText().toString().length() > 0){
                    customCancelDialog = new CustomCancelDialog(activity, "Cancelling the message will remove the content and not be sent. Are you sure you want to continue?");
                    customCancelDialog.setOnYesNoClickCallBack(button1 -> {
                        if (button1 == CustomCancelDialog.YES) {
                            dismiss();
                            customCancelDialog.dismiss();
                        }
                        else if(button1 == CustomCancelDialog.NO){
                            // Choosing no closes only the confirmation, leaving the input dialog
                            // open with its text intact.
                            customCancelDialog.dismiss();
                        }
                    });
                    confirmDialog = customCancelDialog.build();
                    confirmDialog.show();
                }else{
                    dismiss();
                }
            }
        });


        // The checkbox is shown and pre-checked only in this mode. Its state is still passed to
        // the callback in every mode.
        if(mInputType == SPEAKER_QUESTION){
            checkBox.setVisibility(View.VISIBLE);
            checkBox.setChecked(true);
            checkBox.setText("Display Name");
        }


        button = view.findViewById(R.id.button_input_dialog);
        grayButton = view.findViewById(R.id.gray_button_input_dialog);

        Drawable drawable = DrawableCompat.wrap(button.getBackground());
        drawable.mutate();
        DrawableCompat.setTint(drawable, Theme.getInstance(mContext).getThemeColorTop());
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());

        // The gray button is tinted gray and has no click listener, so it is the visible but inert
        // send button while the text is empty.
        Drawable grayDrawable = DrawableCompat.wrap(grayButton.getBackground());
        grayDrawable.mutate();
        DrawableCompat.setTint(grayDrawable, Color.GRAY);
        grayDrawable.setBounds(0, 0, grayDrawable.getIntrinsicWidth(), grayDrawable.getIntrinsicHeight());

        if (ColorUtilsKt.isColorDark(Theme.getInstance(mContext).getThemeColorTop())) {
            button.setTextColor(Color.WHITE);
        } else {
            button.setTextColor(Color.BLACK);
        }


        if(mInputType == NOTE){
            // Looks the note up by dbKeyId. Stored notes may be URL-encoded, so decoding is tried
            // first.
            String noteFromDb = Bookmark.findNotedFromDbByDbKeyId(activity.getApplicationContext(), dbKeyId);
            try {
                // For example, stored "a+b%21" decodes to "a b!". A malformed escape such as a
                // lone "%" throws IllegalArgumentException, and the raw text is used instead.
                oldString = URLDecoder.decode(noteFromDb,"UTF-8");
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                oldString = noteFromDb;
                e.printStackTrace();
            }
            textInputEditText.setText(oldString);
            dialogTextView.setText("Note");
            button.setText("Save");
            cancelButton.setText("Return");
            // A note can be saved even when empty, so the themed button starts enabled and the
            // gray one is hidden.
            button.setVisibility(View.VISIBLE);
            button.setEnabled(true);
            grayButton.setVisibility(View.GONE);
        }else if(mInputType == EMAIL){
            dialogTextView.setText("Send an email to: " + emailString);
            button.setText("Send");
            grayButton.setText("Send");
            // The field is empty at this point, so the gray button shows until the watcher sees
            // input.
            button.setVisibility(View.GONE);
            button.setEnabled(false);
            grayButton.setVisibility(View.VISIBLE);
        }else if(mInputType == SPEAKER_QUESTION){
            dialogTextView.setText("Ask Question");
            button.setText("Submit");
            grayButton.setText("Submit");
            button.setVisibility(View.GONE);
            button.setEnabled(false);
            grayButton.setVisibility(View.VISIBLE);
        }



        // Puts the cursor after any preloaded note text. requireNonNull fails fast if the field
        // has no Editable.
        textInputEditText.setSelection(Objects.requireNonNull(textInputEditText.getText()).length());

        textInputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only the send modes toggle buttons; NOTE keeps Save enabled throughout. For
                // example, typing "h" into an empty EMAIL box shows and enables Send and hides the
                // gray copy, and deleting it reverses this.
                if (mInputType == EMAIL | mInputType == SPEAKER_QUESTION) {
                    if (textInputEditText.getText().toString().length() == 0) {
                        button.setVisibility(View.GONE);
                        button.setEnabled(false);
                        grayButton.setVisibility(View.VISIBLE);
                    }else{
                        button.setVisibility(View.VISIBLE);
                        button.setEnabled(true);
                        grayButton.setVisibility(View.GONE);

                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });



        // Repeats the earlier dark-theme check; a light colour keeps the black set above.
        if (ColorUtilsKt.isColorDark(Theme.getInstance(mContext).getThemeColorTop())) {
            button.setTextColor(Color.WHITE);
        }

        // The main button only reports the text and checkbox state and does not close the dialog;
        // closing is left to the callback via dismiss.
        button.setOnClickListener(v -> {
            String string = "";
            if (!TextUtils.isEmpty(textInputEditText.getText())){
                string = textInputEditText.getText().toString();
            }
            onButtonClickCallBack.onDialogButtonClick(string,checkBox.isChecked());
        });

        getBuilder().setView(view);
    }


    public AlertDialog.Builder getBuilder() {
        return builder;
    }

    /**
     * Creates and stores the dialog that dismiss closes. Call it once, after setting the callback.
     */
    public AlertDialog build(){
        dialog = builder.create();
        // NOTE can be closed by back press or outside touch, EMAIL cannot, and SPEAKER_QUESTION
        // keeps the AlertDialog default, which is cancelable.
        if(inputType == NOTE){
            dialog.setCancelable(true);
        }else if(inputType == EMAIL){
            dialog.setCancelable(false);
        }
        // Only NOTE reacts to a cancel: the current text, possibly empty, is passed to the
        // callback just as the Save button would.
        dialog.setOnCancelListener(dialog -> {
            if(inputType == NOTE){
                String string = "";
                if (!TextUtils.isEmpty(textInputEditText.getText())){
                    string = textInputEditText.getText().toString();
                }
                onButtonClickCallBack.onDialogButtonClick(string,checkBox.isChecked());
            }
        });
        // Keeps the soft keyboard visible whenever the dialog's window has focus, so typing can
        // start at once.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE );
        return dialog;
    }

    public void dismiss(){dialog.dismiss();}




    public interface onButtonClickCallBack {
        /**
         * The second argument is the checkbox state, passed in every mode.
         */
        void onDialogButtonClick(String text,boolean anonymous);
    }




}
