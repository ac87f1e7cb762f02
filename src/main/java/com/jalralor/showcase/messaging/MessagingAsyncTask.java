package com.jalralor.showcase.messaging;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.jalralor.showcase.db.DatabaseHelper;
import com.jalralor.showcase.persistent.KeyKeeper;
import com.jalralor.showcase.webservices.Server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Messaging work by task code; 100 brings the user's chats into USER_DB.user_chats.
 */
public class MessagingAsyncTask extends AsyncTask<Object, Void, Boolean> {

    private static final String MESSAGING_ENDPOINT = "https://data.mongodb-api.com/app/YOUR_APP_ID/endpoint/Messaging/";

    private final Context context;
    private final int taskCode;
    private final AsyncPre preDelegate;
    private final AsyncPost postDelegate;

    public MessagingAsyncTask(Context context, int taskCode, AsyncPre preDelegate, AsyncPost postDelegate) {
        this.context = context.getApplicationContext();
        this.taskCode = taskCode;
        this.preDelegate = preDelegate;
        this.postDelegate = postDelegate;
    }

    @Override
    protected void onPreExecute() {
        preDelegate.processStart();
    }

    @Override
    protected Boolean doInBackground(Object... objects) {
        switch (taskCode) {
            case 100:
                return syncChats();
            default:
                return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean success) {
        postDelegate.processFinish(success);
    }

    private boolean syncChats() {
        KeyKeeper keyKeeper = KeyKeeper.getInstance(context);
        SQLiteDatabase db = DatabaseHelper.getInstance(context).db;
        long syncStamp = 0;
        try (Cursor cursor = db.rawQuery("select max(syncStamp) from USER_DB.user_chats where show_id = ?", new String[]{keyKeeper.getShowKey()})) {
            if (cursor.moveToFirst()) {
                syncStamp = cursor.getLong(0);
            }
        }
        String url = MESSAGING_ENDPOINT + "GetChats?clientId=" + keyKeeper.getClientKey() + "&showId=" + keyKeeper.getShowKey()
                + "&userKey=" + keyKeeper.getUserKey() + "&syncStamp=" + syncStamp;
        try {
            JSONArray chats = new JSONObject(new Server().run(url)).getJSONArray("Data");
            Set<String> columns = new HashSet<>();
            try (Cursor cursor = db.rawQuery("PRAGMA USER_DB.table_info(user_chats)", null)) {
                while (cursor.moveToNext()) {
                    columns.add(cursor.getString(cursor.getColumnIndexOrThrow("name")));
                }
            }
            for (int i = 0; i < chats.length(); i++) {
                JSONObject chat = chats.getJSONObject(i);
                ContentValues values = new ContentValues();
                for (Iterator<String> keys = chat.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    if (columns.contains(key) && !chat.isNull(key)) {
                        values.put(key, String.valueOf(chat.get(key)));
                    }
                }
                db.insertWithOnConflict("USER_DB.user_chats", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            return true;
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    public interface AsyncPre {
        void processStart();
    }

    public interface AsyncPost {
        void processFinish(Boolean success);
    }

    public interface MessageSentListener {
        void onMessageSent(String sessionKey);
    }
}
