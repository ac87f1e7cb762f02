/*
 * Reads the session label configured for the show from the database, keeping "Sessions" when there
 * is no row, the label is empty, or the query fails.
 */
package com.jalralor.showcase.ui1.individual.speaker.detail;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.jalralor.showcase.db.DatabaseHelper;
import com.jalralor.showcase.querylibrary.QueryLibrary;

/**
 * Label of the speaker's session card, from the show's session label setup (default "Sessions").
 */
public class SpeakerLabelDisplaySetup {
    private String sessionsLabel = "Sessions";

    public SpeakerLabelDisplaySetup(Context context) {
        Cursor cursor = null;
        try {
            cursor = DatabaseHelper.getInstance(context).db.rawQuery(
                    QueryLibrary.ShowDb.with(context).findSessionAndSubSessionLabel(), null);
            // Only the first row is read; with no row the default label stays.
            if (cursor.moveToFirst()) {
                // If the column is absent, getColumnIndex gives -1 and getString throws. The catch
                // below absorbs that, and the default label is kept.
                String label = cursor.getString(cursor.getColumnIndex("session_label"));
                if (!TextUtils.isEmpty(label)) {
                    sessionsLabel = label;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing in finally releases the cursor whether the query succeeded or threw.
            if (cursor != null) cursor.close();
        }
    }

    public String getSessionsLabel() {
        return sessionsLabel;
    }
}
