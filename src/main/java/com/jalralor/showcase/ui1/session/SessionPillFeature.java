/*
 * Loads the tags of one session from the show database into a list that callers read after calling
 * buildMap. Each call clears the list and runs the QueryLibrary query for the given session key.
 * It then turns each row's pill_text, pill_header and pill_color columns into an immutable Pill.
 * getSessionPills hands out the same list instance every time, so a later buildMap changes what
 * earlier callers already hold.
 */
package com.jalralor.showcase.ui1.session;

import android.content.Context;
import android.database.Cursor;

import com.jalralor.showcase.db.DatabaseHelper;
import com.jalralor.showcase.querylibrary.QueryLibrary;

import java.util.ArrayList;
import java.util.List;

/**
 * The coloured tags ("pills", e.g. a track or "onDemand") attached to a session.
 */
public class SessionPillFeature {
    private final Context context;
    /**
     * Filled only by buildMap, and reused across calls rather than replaced.
     */
    private final List<Pill> sessionPills = new ArrayList<>();

    public SessionPillFeature(Context context) {
        this.context = context;
    }

    public void buildMap(String sessionKey) {
        // Cleared first so pills from a previous session never mix in; if the query then fails,
        // the list stays empty or partly filled.
        sessionPills.clear();
        String query = QueryLibrary.ShowDb.with(context).findPills(sessionKey);
        try (Cursor cursor = DatabaseHelper.getInstance(context).db.rawQuery(query, null)) {
            while (cursor.moveToNext()) {
                sessionPills.add(new Pill(cursor.getString(cursor.getColumnIndex("pill_text")),
                        cursor.getString(cursor.getColumnIndex("pill_header")),
                        cursor.getString(cursor.getColumnIndex("pill_color"))));
            }
        } catch (Exception e) {
            // A failed query or a missing column is only printed, and the list keeps whatever rows
            // were added before the failure.
            e.printStackTrace();
        }
    }

    public List<Pill> getSessionPills() {
        return sessionPills;
    }

    public static class Pill {
        private final String pill;
        private final String header;
        private final String color;

        Pill(String pill, String header, String color) {
            this.pill = pill;
            this.header = header;
            this.color = color;
        }

        public String getPill() {
            return pill;
        }

        public String getHeader() {
            return header;
        }

        /**
         * The colour as stored (e.g. "#1E88E5" or "1E88E5").
         */
        public String getColor() {
            return color;
        }
    }
}
