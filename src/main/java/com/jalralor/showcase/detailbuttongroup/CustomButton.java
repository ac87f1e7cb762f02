/*
 * Base type for the detail-screen buttons. Subclasses set the image resource and label in their
 * constructors, and this class returns them. It also reports whether a user is signed in. Finally,
 * it checks the local database for an active menu row of a fixed type and sub-type for the current
 * show, which callers can use to decide whether a bookmark or note button should appear.
 */
package com.jalralor.showcase.detailbuttongroup;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalralor.showcase.db.DatabaseHelper;
import com.jalralor.showcase.persistent.KeyKeeper;
import com.jalralor.showcase.persistent.User;

public class CustomButton {
    private final Context context;

    protected int defaltImage;
    protected String label;

    public CustomButton(Context context) {
        this.context = context;
    }

    public boolean isLoggedIn(){
        // A new User is created on each call rather than kept in a field.
        return new User(context).isLoggedIn();
    }

    public int getPicture() {
        return defaltImage;
    }

    public String getLabel() {
        return label;
    }

    /**
     * Returns true only when the query yields at least one row. Any exception is printed and
     * yields false, and the finally block closes the cursor even after the early return inside the
     * try.
     */
    public boolean shouldDisplayBookmarkOrNoteButton(Activity activity) {
        String sqlQuery = "select mobile_menu.key_id as key_id, " +
                "mobile_menu.title as title, mobile_menu.sub_type as net_code from SHOW_DB.sup_mast as mobile_menu " +
                "Where mobile_menu.show_id = '" + KeyKeeper.getInstance(activity.getApplicationContext()).getShowKey() +
                "' and mobile_menu.type = 996 and " +
                "mobile_menu.active = 1 and mobile_menu.sub_type in (14) ";

        Cursor cursor = null;
        try {
            SQLiteDatabase db = DatabaseHelper.getInstance(context).getReadableDatabase();
            cursor = db.rawQuery(sqlQuery, null);

            if (cursor.getCount() > 0) {
                // there is at least one record.
                return cursor.moveToFirst();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }
}
