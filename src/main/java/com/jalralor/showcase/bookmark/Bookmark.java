/*
 * Keeps the user's bookmarks and notes as rows of the user database's itinerary table, all through
 * the shared DatabaseHelper connection. Inserts take the client, show, application and user keys
 * from KeyKeeper and stamp both the create and update times. Removal clears the active flag and
 * refreshes updated, so the row stays; removeCompletely deletes it outright. Lookups build their
 * SQL through QueryLibrary.UserDb and swallow errors, returning "" or an empty set. Each nested
 * class returns the linked object keys of one bookmark type.
 */
package com.jalralor.showcase.bookmark;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.jalralor.showcase.db.DatabaseHelper;
import com.jalralor.showcase.persistent.KeyKeeper;
import com.jalralor.showcase.querylibrary.QueryLibrary;

import java.sql.Timestamp;
import java.util.HashSet;

/**
 * Bookmarks and notes of the user: rows of USER_DB.net_itinerary with type 656, sub_type = the
 * bookmark type (1 session, 2 exhibitor, 3 speaker, 12 attendee, 13 poster session, 15 meeting),
 * link_key = the bookmarked object and description = the percent-encoded note.
 */
public class Bookmark {

    /**
     * The USER_DB prefix means every read and write here needs DatabaseHelper to have attached the
     * user database.
     */
    private static final String TABLE = "USER_DB.net_itinerary";

    /**
     * Returns key_id from the first row the query finds for objectKey, or "" when nothing matches
     * or the query fails. This is the key that the note, remove and update methods below take.
     */
    public static String findBookmarkDbKeyIdBYObjectKey(Context context, String objectKey) {
        String query = QueryLibrary.UserDb.with(context).findBookmarkRecordByObjectKeyId(objectKey);
        // try-with-resources closes the cursor on every path, including the early return inside
        // the loop.
        try (Cursor cursor = DatabaseHelper.getInstance(context).db.rawQuery(query, null)) {
            if (cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndex("key_id"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Creates a bookmark with no note. key_id is the primary key, so a recordKey already in the
     * table is not inserted a second time.
     */
    public static void insertBookmarkRecordToDb(Context context, int type, String recordKey, String objectKey) {
        insertRecord(context, type, recordKey, objectKey, null);
    }

    /**
     * The stored (still percent-encoded) note of the record, "" when it has none.
     */
    public static String findNotedFromDbByDbKeyId(Context context, String dbKeyId) {
        String query = QueryLibrary.UserDb.with(context).findNoteRecordByDataBaseKeyId(dbKeyId);
        try (Cursor cursor = DatabaseHelper.getInstance(context).db.rawQuery(query, null)) {
            if (cursor.moveToFirst()) {
                String note = cursor.getString(cursor.getColumnIndex("description"));
                // A null description is turned into "", so this method never returns null.
                return note == null ? "" : note;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Marks the record inactive, so the next user-DB sync carries the removal.
     */
    public static void removeBookmarkRecordFromDb(Context context, String dbKeyId) {
        ContentValues values = new ContentValues();
        values.put("active", 0);
        // Refreshing updated marks the row as changed. The row stays in the table with active 0
        // instead of being deleted.
        values.put("updated", now());
        DatabaseHelper.getInstance(context).db.update(TABLE, values, "key_id = ?", new String[]{dbKeyId});
    }

    /**
     * "create" inserts a new record carrying the note, "update" replaces the note of recordKey.
     */
    public static void upsertNoteInDb(Context context, int type, String recordKey, String objectKey, String notes, String action) {
        // Any action other than "create", including null, takes the update path.
        if ("create".equals(action)) {
            insertRecord(context, type, recordKey, objectKey, notes);
        } else {
            ContentValues values = new ContentValues();
            values.put("description", notes);
            values.put("updated", now());
            // On this path recordKey is matched against key_id and type and objectKey are ignored;
            // a key with no row updates nothing.
            DatabaseHelper.getInstance(context).db.update(TABLE, values, "key_id = ?", new String[]{recordKey});
        }
    }

    /**
     * Unlike removeBookmarkRecordFromDb, this deletes the row, so nothing of it is left for a
     * later sync to see.
     */
    public static void removeCompletely(Context context, String dbKeyId) {
        DatabaseHelper.getInstance(context).db.delete(TABLE, "key_id = ?", new String[]{dbKeyId});
    }

    /**
     * Shared by plain bookmarks (notes null) and notes. Every row is stamped with the client,
     * show, application and user keys KeyKeeper holds at that moment, so those keys must already
     * be set.
     */
    private static void insertRecord(Context context, int type, String recordKey, String objectKey, String notes) {
        KeyKeeper keyKeeper = KeyKeeper.getInstance(context);
        // One timestamp serves both create_date and updated, so a new row starts with the two
        // values equal.
        String now = now();
        ContentValues values = new ContentValues();
        values.put("key_id", recordKey);
        values.put("client_id", keyKeeper.getClientKey());
        values.put("show_id", keyKeeper.getShowKey());
        values.put("parent_key", keyKeeper.getApplicationKey());
        values.put("primary_con_mast_key", keyKeeper.getUserKey());
        values.put("link_key", objectKey);
        values.put("active", 1);
        // Every record gets the same fixed type; the caller's type goes into sub_type.
        values.put("type", 656);
        values.put("sub_type", type);
        values.put("description", notes);
        values.put("create_date", now);
        values.put("updated", now);
        DatabaseHelper.getInstance(context).db.insert(TABLE, null, values);
    }

    /**
     * Timestamp.toString gives local time as yyyy-mm-dd hh:mm:ss with a fraction that drops
     * trailing zeros. For example, 5 ms prints as .005 and a whole second prints as .0.
     */
    private static String now() {
        return new Timestamp(System.currentTimeMillis()).toString();
    }

    /**
     * Collects the link_key of every matching row into a set, so several bookmarks of one object
     * count once. On a query error it returns whatever was read before the failure.
     */
    private static HashSet<String> findLinkKeysByType(Context context, int type) {
        HashSet<String> keys = new HashSet<>();
        String query = QueryLibrary.UserDb.with(context).findBookmarkRecordsByType(type);
        try (Cursor cursor = DatabaseHelper.getInstance(context).db.rawQuery(query, null)) {
            while (cursor.moveToNext()) {
                keys.add(cursor.getString(cursor.getColumnIndex("link_key")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return keys;
    }

    /**
     * Each nested class fixes one sub_type for findLinkKeysByType; Session, for example, reads
     * sub_type 1.
     */
    public static class Session {
        public static HashSet<String> getAllFromDb(Context context) {
            return findLinkKeysByType(context, 1);
        }
    }

    public static class Exhibitor {
        public static HashSet<String> getAllFromDb(Context context) {
            return findLinkKeysByType(context, 2);
        }
    }

    public static class Speaker {
        public static HashSet<String> getAllFromDb(Context context) {
            return findLinkKeysByType(context, 3);
        }
    }

    public static class Attendee {
        public static HashSet<String> getAllFromDb(Context context) {
            return findLinkKeysByType(context, 12);
        }
    }

    public static class PosterSession {
        public static HashSet<String> getAllFromDb(Context context) {
            return findLinkKeysByType(context, 13);
        }
    }

    public static class Meeting {
        public static HashSet<String> getAllFromDb(Context context) {
            return findLinkKeysByType(context, 15);
        }
    }
}
