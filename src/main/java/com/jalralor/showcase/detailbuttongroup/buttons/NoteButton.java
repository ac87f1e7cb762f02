/*
 * Lets a logged-in user write or edit a note attached to a bookmarked object. checkData reads the
 * local bookmark store to learn whether a bookmark exists and already has note text, which selects
 * the filled icon. A click opens a text dialog, and its callback sends the note to analytics
 * tracking and writes it locally, either inserting under a new key or updating the existing
 * bookmark. A logged-out user gets a sign-in dialog instead.
 */
package com.jalralor.showcase.detailbuttongroup.buttons;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

import com.jalralor.showcase.R;
import com.jalralor.showcase.analytsicTrack.AnalyticTrackFunction;
import com.jalralor.showcase.bookmark.Bookmark;
import com.jalralor.showcase.detailbuttongroup.CustomButton;
import com.jalralor.showcase.detailbuttongroup.CustomGridViewHolder;
import com.jalralor.showcase.ui1.dialogs.CustomSignInAlertDialog;
import com.jalralor.showcase.ui1.dialogs.CustomTextInputDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.UUID;

public class NoteButton extends CustomButton implements CustomTextInputDialog.onButtonClickCallBack {

    /**
     * Set by checkData and not cleared anywhere here; it chooses insert versus update in
     * buttonClick.
     */
    private boolean bookmarkExists = false;
    private String bookmarkRecordDatabaseKey;
    private final String objectKeyId;
    private final Activity activity;
    private final Context context;
    private CustomGridViewHolder.Callback callback;
    private AlertDialog alertDialog;
    /**
     * True when the stored bookmark has non-empty notes; checkData must run first for the icon and
     * the save path to reflect the database.
     */
    private boolean isHighlighted = false;
    private final int bookmarkType;
    private final int highlightedImage;


    public NoteButton(Activity activity, int bookmarkType, String objectKeyId) {
        super(activity.getApplicationContext());
        this.activity = activity;
        this.bookmarkType = bookmarkType;
        this.objectKeyId = objectKeyId;
        defaltImage = R.drawable.note;
        highlightedImage = R.drawable.note_filled;
        label = "Note";
        context = activity.getApplicationContext();
    }


    public void checkData() {
        String bookMarkDBKeyId = Bookmark.findBookmarkDbKeyIdBYObjectKey(activity.getApplicationContext(), objectKeyId);
        if (TextUtils.isEmpty(bookMarkDBKeyId)) {
            isHighlighted = false;
        } else {
            bookmarkExists = true;
            String notes = Bookmark.findNotedFromDbByDbKeyId(activity.getApplicationContext(), bookMarkDBKeyId);
            isHighlighted = !TextUtils.isEmpty(notes);
        }
    }

    @Override
    public int getPicture() {
        if (isHighlighted)
            return highlightedImage;
        return defaltImage;
    }

    public void onButtonClick(CustomGridViewHolder.Callback callback) {
        if (isLoggedIn()) {
            this.callback = callback;
            // Re-read on every click, so buttonClick updates the bookmark as it stands now.
            bookmarkRecordDatabaseKey = Bookmark.findBookmarkDbKeyIdBYObjectKey(activity.getApplicationContext(), objectKeyId);
            CustomTextInputDialog dialog = new CustomTextInputDialog(activity, bookmarkRecordDatabaseKey, 100, "");
            dialog.setOnButtonClickCallBack(this);
            alertDialog = dialog.build();
            alertDialog.show();
        } else {
            CustomSignInAlertDialog dialog = new CustomSignInAlertDialog(activity, context);
            dialog.build().show();
        }
    }

    @Override
    public void onDialogButtonClick(String note, boolean clickedYes) {
        // An existing note is saved even when emptied, which lets the user clear it; with no note
        // yet, empty text is ignored.
        if (isHighlighted) {
            buttonClick(note);
        } else {
            if (note.length() > 0) {
                buttonClick(note);
            }
        }
        // Uses callback and alertDialog set in onButtonClick, so a click must come before this
        // callback.
        callback.updateUI();
        alertDialog.dismiss();
    }

    private void buttonClick(String note) {
        String recordKey;
        String notes = note;
        String action;
        String bookMarkAction;
        try {
            // Form encoding turns spaces into '+', so they become %20: "a b+c" encodes to
            // "a+b%2Bc", then "a%20b%2Bc". If encoding fails, the raw note is used.
            notes = URLEncoder.encode(note, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // A new uppercase UUID becomes the key only when no bookmark exists at all; a bookmark
        // without notes is updated under its existing key.
        if (!isHighlighted && !bookmarkExists) {
            recordKey = UUID.randomUUID().toString().toUpperCase();
            bookMarkAction = "&action=insert";
            action = "create";
        } else {
            recordKey = bookmarkRecordDatabaseKey;
            bookMarkAction = "&action=update_notes";
            action = "update";
        }
        final String params = "method=execute_bookmark_notes" +
                bookMarkAction + "&record_key=" + recordKey +
                "&link_key=" + objectKeyId + "&subtype=" + bookmarkType + "&notes=" + notes;
        AnalyticTrackFunction.execute(activity, "execute_bookmark_notes", params, "");
        // The local store receives the same URL-encoded text that was sent to tracking.
        Bookmark.upsertNoteInDb(activity.getApplicationContext(), bookmarkType, recordKey, objectKeyId, notes, action);
    }
}
