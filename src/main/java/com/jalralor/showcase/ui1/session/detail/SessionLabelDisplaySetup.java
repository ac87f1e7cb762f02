/*
 * Looks up the show's sub-session label once, at construction, and keeps "Sub Sessions" as the
 * default. The default survives when the query finds no row, returns an empty or null label, or
 * throws. The field is only replaced by a non-empty value, so getSubSessionsLabel never returns
 * empty.
 */
package com.jalralor.showcase.ui1.session.detail;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.jalralor.showcase.db.DatabaseHelper;
import com.jalralor.showcase.querylibrary.QueryLibrary;

/**
 * The show's own label for sub-sessions ("Sub Sessions" when it sets none).
 */
public class SessionLabelDisplaySetup {
    private String subSessionsLabel = "Sub Sessions";

    public SessionLabelDisplaySetup(Context context) {
        String query = QueryLibrary.ShowDb.with(context).findSessionAndSubSessionLabel();
        try (Cursor cursor = DatabaseHelper.getInstance(context).db.rawQuery(query, null)) {
            if (cursor.moveToFirst()) {
                String label = cursor.getString(cursor.getColumnIndex("sub_session_label"));
                // Empty or null labels leave the default in place.
                if (!TextUtils.isEmpty(label)) subSessionsLabel = label;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getSubSessionsLabel() {
        return subSessionsLabel;
    }
}
