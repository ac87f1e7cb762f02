/*
 * Represents one personal agenda row and moves it to and from USER_DB.user_agenda. insertToDb
 * creates the row under a new key, and the other methods then use that key.
 * findUserAgendaInDbByKeyId rebuilds an object from an active row. updateToDb writes the
 * user-editable fields. removeFromDb marks the row inactive rather than deleting it, so lookups
 * stop finding it.
 */
package com.jalralor.showcase.ui1.planner;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.jalralor.showcase.db.DatabaseHelper;
import com.jalralor.showcase.persistent.KeyKeeper;
import com.jalralor.showcase.utils.UniqueKeyGenerator;

import java.sql.Timestamp;

/**
 * A personal event of the user's agenda, kept in USER_DB.user_agenda (dates "yyyy-MM-dd HH:mm:ss").
 */
public class UserAgenda {
    private static final String TABLE = "USER_DB.user_agenda";

    private String keyId;
    private String title;
    private String location;
    private String startDate;
    private String endDate;
    private String description;
    private boolean localAlert;

    public String getKeyId() {
        return keyId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isLocalAlert() {
        return localAlert;
    }

    public void setLocalAlert(boolean localAlert) {
        this.localAlert = localAlert;
    }

    public String insertToDb(Context context) {
        KeyKeeper keyKeeper = KeyKeeper.getInstance(context);
        // A new key is generated on every call, so inserting the same object twice creates two
        // rows; the object keeps the latest key.
        keyId = UniqueKeyGenerator.getUniqueKey();
        ContentValues values = toValues();
        values.put("key_id", keyId);
        // The client key, show key and active flag are set only on insert; updateToDb leaves them
        // unchanged.
        values.put("client_id", keyKeeper.getClientKey());
        values.put("show_id", keyKeeper.getShowKey());
        values.put("active", 1);
        DatabaseHelper.getInstance(context).db.insert(TABLE, null, values);
        return keyId;
    }

    public void updateToDb(Context context) {
        // keyId must already be set by insertToDb or by the finder, otherwise no row matches. Only
        // the fields in toValues and the updated time change.
        DatabaseHelper.getInstance(context).db.update(TABLE, toValues(), "key_id = ?", new String[]{keyId});
    }

    public void removeFromDb(Activity activity) {
        ContentValues values = new ContentValues();
        // A soft delete: the row stays, but the finder's active = 1 filter no longer returns it.
        values.put("active", 0);
        // Timestamp.toString gives "yyyy-mm-dd hh:mm:ss" plus fractional seconds.
        values.put("updated", new Timestamp(System.currentTimeMillis()).toString());
        DatabaseHelper.getInstance(activity.getApplicationContext()).db.update(TABLE, values, "key_id = ?", new String[]{keyId});
    }

    public static UserAgenda findUserAgendaInDbByKeyId(Context context, String keyId) {
        // Only active rows match, so removed agendas are not found.
        String query = "select * from " + TABLE + " where key_id = ? and active = 1";
        try (Cursor cursor = DatabaseHelper.getInstance(context).db.rawQuery(query, new String[]{keyId})) {
            if (cursor.moveToFirst()) {
                UserAgenda agenda = new UserAgenda();
                agenda.keyId = keyId;
                agenda.title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
                agenda.location = cursor.getString(cursor.getColumnIndexOrThrow("location"));
                agenda.startDate = cursor.getString(cursor.getColumnIndexOrThrow("start_date"));
                agenda.endDate = cursor.getString(cursor.getColumnIndexOrThrow("end_date"));
                agenda.description = cursor.getString(cursor.getColumnIndexOrThrow("description"));
                // The alert flag is stored as 1 or 0 and read back as true only for 1.
                agenda.localAlert = cursor.getInt(cursor.getColumnIndexOrThrow("local_alert")) == 1;
                return agenda;
            }
        }
        // Returns null when no active row has this key.
        return null;
    }

    private ContentValues toValues() {
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("location", location);
        values.put("start_date", startDate);
        values.put("end_date", endDate);
        values.put("description", description);
        values.put("local_alert", localAlert ? 1 : 0);
        // Every insert and update stamps the current time, so the updated column follows each
        // write.
        values.put("updated", new Timestamp(System.currentTimeMillis()).toString());
        return values;
    }
}
