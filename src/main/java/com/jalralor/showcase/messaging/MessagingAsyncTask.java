package com.jalralor.showcase.messaging;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.jalralor.showcase.db.DatabaseHelper;
import com.jalralor.showcase.messaging.obj.ChatObject;
import com.jalralor.showcase.messaging.obj.MessageObject;
import com.jalralor.showcase.messaging.privateMessages.ConversationActivity;
import com.jalralor.showcase.persistent.KeyKeeper;
import com.jalralor.showcase.webservices.Server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Messaging work by task code: 100 sync the user's chats and their messages, 200 send a message,
 * 300 fetch the chats for an exhibitor or session key, 400 create a chat and open it, 500 refresh one
 * chat's messages, 600 save a chat, 700 save a message, 800 fetch one chat as the server has it.
 */
public class MessagingAsyncTask extends AsyncTask<Object, Void, Boolean> {

    private static final String MESSAGING_ENDPOINT = "https://data.mongodb-api.com/app/YOUR_APP_ID/endpoint/Messaging/";

    private final Context context;
    private final int taskCode;
    private final AsyncPre preDelegate;
    private final AsyncPost postDelegate;
    private static final OkHttpClient client = new OkHttpClient();
    private Activity activity;
    private String openSessionKey;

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
                return syncChats() && syncAllMessages();
            case 200:
                if (saveMessage((MessageObject) objects[0])) {
                    ((MessageSentListener) objects[1]).onMessageSent(((MessageObject) objects[0]).getSessionKey());
                    return true;
                }
                return false;
            case 300:
                return syncChats() && (!chatExists((String) objects[0]) || syncMessages((String) objects[0]));
            case 400:
                activity = (Activity) objects[1];
                openSessionKey = ((ChatObject) objects[0]).getSession_key();
                return saveChat((ChatObject) objects[0]);
            case 500:
                return syncMessages((String) objects[0]);
            case 600:
                return saveChat((ChatObject) objects[0]);
            case 700:
                return saveMessage((MessageObject) objects[0]);
            case 800:
                return fetchChat((String) objects[0]);
            default:
                return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean success) {
        if (taskCode == 400 && success && !activity.isFinishing() && !activity.isDestroyed()) {
            Intent intent = new Intent(activity, ConversationActivity.class);
            intent.putExtra(ConversationActivity.SESSION_KEY, openSessionKey);
            activity.startActivity(intent);
        }
        postDelegate.processFinish(success);
    }

    private String query() {
        KeyKeeper keyKeeper = KeyKeeper.getInstance(context);
        return "?clientId=" + keyKeeper.getClientKey() + "&showId=" + keyKeeper.getShowKey();
    }

    private boolean chatExists(String sessionKey) {
        try (Cursor cursor = DatabaseHelper.getInstance(context).db.rawQuery("select 1 from USER_DB.user_chats where session_key = ?", new String[]{sessionKey})) {
            return cursor.moveToFirst();
        }
    }

    private boolean fetchChat(String sessionKey) {
        KeyKeeper keyKeeper = KeyKeeper.getInstance(context);
        try {
            JSONArray chats = new JSONObject(new Server().run(MESSAGING_ENDPOINT + "GetChats" + query()
                    + "&userKey=" + keyKeeper.getUserKey() + "&syncStamp=0")).getJSONArray("Data");
            boolean found = false;
            for (int i = 0; i < chats.length(); i++) {
                if (sessionKey.equals(chats.getJSONObject(i).optString("session_key"))) {
                    storeRow("user_chats", chats.getJSONObject(i));
                    found = true;
                }
            }
            return found;
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    private boolean syncAllMessages() {
        KeyKeeper keyKeeper = KeyKeeper.getInstance(context);
        Set<String> sessionKeys = new HashSet<>();
        try (Cursor cursor = DatabaseHelper.getInstance(context).db.rawQuery("select session_key from USER_DB.user_chats where show_id = ?", new String[]{keyKeeper.getShowKey()})) {
            while (cursor.moveToNext()) {
                sessionKeys.add(cursor.getString(0));
            }
        }
        boolean ok = true;
        for (String sessionKey : sessionKeys) {
            ok &= syncMessages(sessionKey);
        }
        return ok;
    }

    private boolean syncMessages(String sessionKey) {
        SQLiteDatabase db = DatabaseHelper.getInstance(context).db;
        long syncStamp = 0;
        try (Cursor cursor = db.rawQuery("select max(syncStamp) from USER_DB.user_messages where session_key = ?", new String[]{sessionKey})) {
            if (cursor.moveToFirst()) {
                syncStamp = cursor.getLong(0);
            }
        }
        try {
            JSONArray messages = new JSONObject(new Server().run(MESSAGING_ENDPOINT + "GetMessages" + query()
                    + "&session_key=" + sessionKey + "&syncStamp=" + syncStamp)).getJSONArray("Data");
            for (int i = 0; i < messages.length(); i++) {
                storeMessage(messages.getJSONObject(i));
            }
            return true;
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    private boolean saveChat(ChatObject chat) {
        try {
            JSONArray saved = post("SaveChat", new Gson().toJson(chat));
            for (int i = 0; i < saved.length(); i++) {
                storeRow("user_chats", saved.getJSONObject(i));
            }
            return true;
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    private boolean saveMessage(MessageObject message) {
        try {
            JSONArray saved = post("SaveMessage", new Gson().toJson(message));
            for (int i = 0; i < saved.length(); i++) {
                storeMessage(saved.getJSONObject(i));
            }
            return true;
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    private JSONArray post(String endpoint, String json) throws IOException, JSONException {
        Request request = new Request.Builder().url(MESSAGING_ENDPOINT + endpoint + query())
                .post(RequestBody.create(json, MediaType.get("application/json; charset=utf-8"))).build();
        try (Response response = client.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code());
            }
            return new JSONObject(response.body().string()).getJSONArray("Data");
        }
    }

    private void storeMessage(JSONObject message) throws JSONException {
        message.put("key_id", message.optString("keyId", message.optString("_id")));
        message.put("id", message.optString("_id"));
        message.put("active", message.optBoolean("active", true) ? 1 : 0);
        storeRow("user_messages", message);
    }

    private void storeRow(String table, JSONObject row) throws JSONException {
        SQLiteDatabase db = DatabaseHelper.getInstance(context).db;
        Set<String> columns = new HashSet<>();
        try (Cursor cursor = db.rawQuery("PRAGMA USER_DB.table_info(" + table + ")", null)) {
            while (cursor.moveToNext()) {
                columns.add(cursor.getString(cursor.getColumnIndexOrThrow("name")));
            }
        }
        ContentValues values = new ContentValues();
        for (Iterator<String> keys = row.keys(); keys.hasNext(); ) {
            String key = keys.next();
            if (columns.contains(key) && !row.isNull(key)) {
                values.put(key, String.valueOf(row.get(key)));
            }
        }
        db.insertWithOnConflict("USER_DB." + table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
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
            for (int i = 0; i < chats.length(); i++) {
                storeRow("user_chats", chats.getJSONObject(i));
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
