/*
 * Reads the setup text once in the constructor and answers the two switches by substring search.
 * Later database changes are not seen until a new instance is made.
 */
package com.jalralor.showcase.ui1.exhibitor;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.jalralor.showcase.db.DatabaseHelper;
import com.jalralor.showcase.querylibrary.QueryLibrary;

/**
 * Exhibitor display switches kept as words in the show's exhibitor setup text (frm_detail 996/13
 * section_text1): "hide_booth_staff", "display_sub_exhibitors".
 */
public class ExhibitorDisplaySetup {
    private final String setupText;

    public ExhibitorDisplaySetup(Context context) {
        setupText = readExhibitorSetupText(context);
    }

    /**
     * The exhibitor setup text of the first row, "" when there is none.
     */
    public static String readExhibitorSetupText(Context context) {
        Cursor cursor = null;
        try {
            // Only the first row's section_text1 is used; a null or empty value, no rows, or any
            // failure in the query gives "".
            cursor = DatabaseHelper.getInstance(context).db.rawQuery(
                    QueryLibrary.ShowDb.with(context).exhibitorBoothGroupAndEmailQuery(), null);
            if (cursor.moveToFirst()) {
                String text = cursor.getString(cursor.getColumnIndex("section_text1"));
                return TextUtils.isEmpty(text) ? "" : text;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The cursor is closed in finally, which also runs after the return inside the try.
            if (cursor != null) cursor.close();
        }
        return "";
    }

    public boolean isHideBoothStaff() {
        // A plain contains test, so the word anywhere in the text, even inside a longer word,
        // turns the switch on.
        return setupText.contains("hide_booth_staff");
    }

    public boolean isDisplaySubExhibitors() {
        return setupText.contains("display_sub_exhibitors");
    }
}
