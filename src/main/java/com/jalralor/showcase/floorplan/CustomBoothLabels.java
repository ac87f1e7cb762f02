/*
 * Reads booth-group labels from the show database into a map and checks the exhibitor display
 * setup to decide whether booth groups appear. get runs its query on every call and returns a new
 * map, and shouldDisplayBoothGroup reads the setup text each time, so nothing is cached.
 */
package com.jalralor.showcase.floorplan;

import android.content.Context;
import android.database.Cursor;

import com.jalralor.showcase.db.DatabaseHelper;
import com.jalralor.showcase.querylibrary.QueryLibrary;
import com.jalralor.showcase.ui1.exhibitor.ExhibitorDisplaySetup;

import java.util.HashMap;
import java.util.Map;

/**
 * Booth group labels of the show (group key to label) and whether booth groups are shown at all.
 */
public class CustomBoothLabels {
    private final Context context;

    public CustomBoothLabels(Context context) {
        this.context = context;
    }

    /**
     * A failed query is printed and yields the labels read so far, possibly none; a repeated
     * key_id keeps the last title read.
     */
    public Map<String, String> get() {
        Map<String, String> labels = new HashMap<>();
        Cursor cursor = null;
        try {
            cursor = DatabaseHelper.getInstance(context).db.rawQuery(
                    QueryLibrary.ShowDb.with(context).findExhibitorsCustomBoothLabel(), null);
            while (cursor.moveToNext()) {
                labels.put(cursor.getString(cursor.getColumnIndex("key_id")), cursor.getString(cursor.getColumnIndex("title")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return labels;
    }

    /**
     * True unless the setup text contains hide_booth_groups anywhere, matched as a plain
     * substring.
     */
    public boolean shouldDisplayBoothGroup() {
        return !ExhibitorDisplaySetup.readExhibitorSetupText(context).contains("hide_booth_groups");
    }
}
