/*
 * Shares a session as plain text through the system chooser, unless the show's setup text turns
 * the button off. shouldDisplayButton reads the first row of the show's share-button query and
 * hides the button only when that row's section_text1 contains "hide_share_button". Every other
 * outcome keeps the button shown: no row, a null value or a database error. onButtonClick sends
 * the title as the subject and the long description, built with the display config, as the body.
 */
package com.jalralor.showcase.detailbuttongroup.buttons;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;

import com.jalralor.showcase.R;
import com.jalralor.showcase.db.DatabaseHelper;
import com.jalralor.showcase.detailbuttongroup.CustomButton;
import com.jalralor.showcase.obj.SessionObject;
import com.jalralor.showcase.querylibrary.QueryLibrary;
import com.jalralor.showcase.ui1.session.SessionDisplayConfig;

/**
 * Shares the session's title, time and place as text; the show can hide it ("hide_share_button").
 */
public class ShareButton extends CustomButton {
    private final Activity activity;
    private final SessionObject sessionObject;
    private final SessionDisplayConfig sessionDisplayConfig;

    public ShareButton(Activity activity, SessionObject sessionObject, SessionDisplayConfig sessionDisplayConfig) {
        super(activity.getApplicationContext());
        this.activity = activity;
        this.sessionObject = sessionObject;
        this.sessionDisplayConfig = sessionDisplayConfig;
        defaltImage = R.drawable.share;
        label = "Share";
    }

    public boolean shouldDisplayButton() {
        String query = QueryLibrary.ShowDb.with(activity.getApplicationContext()).getShareButtonQuery();
        // try-with-resources closes the cursor on every path, including the early return inside
        // the if.
        try (Cursor cursor = DatabaseHelper.getInstance(activity.getApplicationContext()).db.rawQuery(query, null)) {
            if (cursor.moveToFirst()) {
                String setup = cursor.getString(cursor.getColumnIndex("section_text1"));
                return setup == null || !setup.contains("hide_share_button");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached when the result is empty or any exception occurs, so a failed lookup falls back
        // to showing the button.
        return true;
    }

    public void onButtonClick() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, sessionObject.getSessionTitle());
        intent.putExtra(Intent.EXTRA_TEXT, sessionObject.getSessionDescriptionLong(sessionDisplayConfig, false));
        activity.startActivity(Intent.createChooser(intent, "Share"));
    }
}
