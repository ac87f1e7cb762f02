/*
 * Downloads the logged-in user's itinerary rows for the current show and writes them into the
 * net_itinerary table of the USER_DB schema. startSync returns early when the show database file
 * is missing or no user is logged in. Otherwise it sends the highest local vstamp for the show as
 * the watermark in the request. populateUserDB maps the Data array of the reply to UserDbObject
 * rows and inserts each one, replacing any row it conflicts with.
 */
package com.jalralor.showcase.dbdownload.Sync;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.jalralor.showcase.db.DatabaseHelper;
import com.jalralor.showcase.dbdownload.DbDownloadUtils;
import com.jalralor.showcase.persistent.Database;
import com.jalralor.showcase.persistent.KeyKeeper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import lombok.SneakyThrows;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserDbSync {
    private final Context context;

    public UserDbSync(Context context) {
        this.context = context;
    }

    /**
     * Checked exceptions escape to the caller unchecked. Returns false when the download or the
     * save of the rows failed; true otherwise, also when there is nothing to sync.
     */
    @SneakyThrows
    public boolean startSync() {
        KeyKeeper keyKeeper = KeyKeeper.getInstance(context);

        // A missing show database file or a logged-out user ends the call with true, and no
        // request is made.
        File dbFile = new File(DbDownloadUtils.getThisShowDbPath(context, keyKeeper.getShowKey()));
        if (!dbFile.exists())
            return true;

        if (!keyKeeper.isUserLoggedIn())
            return true;

        final String clientKey = keyKeeper.getClientKey();
        final String showKey = keyKeeper.getShowKey();
        final String userKey = keyKeeper.getApplicationKey();

        Cursor cursor = null;
        // Stays 0 when the query throws, and is then sent as watermark 0.
        int vstamp = 0;
        try {
            cursor = DatabaseHelper.getInstance(context).db.rawQuery("select max(vstamp) from USER_DB.net_itinerary where show_id =? ", new String[]{keyKeeper.getShowKey()});
            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    vstamp = cursor.getInt(cursor.getColumnIndex("max(vstamp)"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }

        DatabaseHelper.getInstance(context).reAttachThisShowDB(Database.getInstance(context).getCurrentShowDatabase());

        String url = "https://data.mongodb-api.com/app/YOUR_APP_ID/endpoint/Mobile_Sync/Userdb_Sync?clientId=" + clientKey + "&showId=" + showKey + "&userKey=" + userKey + "&watermark=" + vstamp;
        // keyID prefers the master key from the database and falls back to the application key
        // when that is empty.
        if (!TextUtils.isEmpty(keyKeeper.getMasterKeyFromDb())) {
            url += "&keyID=" + keyKeeper.getMasterKeyFromDb();
        } else {
            url += "&keyID=" + keyKeeper.getApplicationKey();
        }

        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(url)
                .method("GET", null)
                .build();

        try {
            // A failed request, a missing body, a reply that is not the expected JSON, or a
            // database error all return false. Rows written before the error stay written.
            Response response = client.newCall(request).execute();
            populateUserDB(context, response.body().string());
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Expects a JSON object with a Data array of objects that Gson maps to UserDbObject; an empty
     * array writes nothing. Each field is put only when non-empty, so a blank value leaves its
     * column out of the row. Because CONFLICT_REPLACE deletes the clashing row before inserting,
     * such a column gets its default rather than keeping its old value.
     */
    private void populateUserDB(Context context, String body) throws Exception {
        JSONObject jsonObject = new JSONObject(body);
        JSONArray data = jsonObject.getJSONArray("Data");

        Gson gson = new Gson();
        Type listType = new TypeToken<ArrayList<UserDbObject>>() {
        }.getType();
        // The array is serialised back to text so Gson can parse it into the typed list.
        List<UserDbObject> list = gson.fromJson(data.toString(), listType);

        //insert or replace the downloaded rows in USER_DB.net_itinerary
        SQLiteDatabase db = DatabaseHelper.getInstance(context).db;
        for (UserDbObject object : list) {
            ContentValues contentValues = new ContentValues();
            if (!TextUtils.isEmpty(object.getKeyId())) {
                contentValues.put("key_id", object.getKeyId());
            }

            if (!TextUtils.isEmpty(object.getClientID())) {
                contentValues.put("client_id", object.getClientID());
            }

            if (!TextUtils.isEmpty(object.getShowId())) {
                contentValues.put("show_id", object.getShowId());
            }

            if (!TextUtils.isEmpty(object.getParentKey())) {
                contentValues.put("parent_key", object.getParentKey());
            }
            if (!TextUtils.isEmpty(object.getLinkKey())) {
                contentValues.put("link_key", object.getLinkKey());
            }
            if (!TextUtils.isEmpty(object.getActive())) {
                contentValues.put("active", object.getActive());
            }
            if (!TextUtils.isEmpty(object.getType())) {
                contentValues.put("type", object.getType());
            }
            if (!TextUtils.isEmpty(object.getSubType())) {
                contentValues.put("sub_type", object.getSubType());
            }
            if (!TextUtils.isEmpty(object.getCreateDate())) {
                contentValues.put("create_date", object.getCreateDate());
            }

            // status is set to "0" on every downloaded row, regardless of the server's data.
            contentValues.put("status", "0");

            if (!TextUtils.isEmpty(object.getDescription())) {
                contentValues.put("description", object.getDescription());
            }

            if (!TextUtils.isEmpty(object.getTitle())) {
                contentValues.put("title", object.getTitle());
            }

            if (!TextUtils.isEmpty(object.getvStamp())) {
                contentValues.put("vstamp", object.getvStamp());
            }
            if (!TextUtils.isEmpty(object.getUpdated())) {
                contentValues.put("updated", object.getUpdated());
            }
            if (!TextUtils.isEmpty(object.getStartDate())) {
                contentValues.put("start_date", object.getStartDate());
            }
            if (!TextUtils.isEmpty(object.getEndDate())) {
                contentValues.put("end_date", object.getEndDate());
            }

            if (!TextUtils.isEmpty(object.getConfirmed())) {
                contentValues.put("confirmed", object.getConfirmed());
            }
            if (!TextUtils.isEmpty(object.getCeCredits())) {
                contentValues.put("CE_credits", object.getCeCredits());
            }

            // isConDetailCECredit yields a string here, tested and stored like the other fields.
            if (!TextUtils.isEmpty(object.isConDetailCECredit())) {
                contentValues.put("isConDetailCECredit", object.isConDetailCECredit());
            }

            if (!TextUtils.isEmpty(object.getPrimaryConMastKey())) {
                contentValues.put("primary_con_mast_key", object.getPrimaryConMastKey());
            }
            if (!TextUtils.isEmpty(object.getSecondaryConMastKey())) {
                contentValues.put("secondary_con_mast_key", object.getSecondaryConMastKey());
            }

            // The schema prefix requires USER_DB to be attached on this connection. A row that
            // clashes with an existing one on the table's unique constraints replaces it.
            db.insertWithOnConflict("USER_DB.net_itinerary",null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }
}
