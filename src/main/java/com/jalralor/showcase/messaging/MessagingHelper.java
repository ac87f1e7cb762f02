/*
 * Converts chats and messages between rows of the local database and ChatObject/MessageObject, and
 * builds new chats and messages for the signed-in user from the keys and name held by KeyKeeper.
 * getChatsFromDb and getMessageList both go through readRows, which turns each cursor row into a
 * JSON object that Gson then maps. readRows keeps JSON-array or JSON-object text as nested JSON,
 * so list columns map back to lists. createNewChat stores participant keys and display names as
 * two lists in matching order, and getRecipientText relies on that order to pair each key with its
 * name.
 */
package com.jalralor.showcase.messaging;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalralor.showcase.db.DatabaseHelper;
import com.jalralor.showcase.messaging.obj.ChatObject;
import com.jalralor.showcase.messaging.obj.MessageObject;
import com.jalralor.showcase.obj.Attendee;
import com.jalralor.showcase.persistent.KeyKeeper;
import com.jalralor.showcase.utils.AttendeeFromUserKey;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Chats and messages between USER_DB rows and objects, and new chats/messages of the current user.
 */
public class MessagingHelper {

    /**
     * Pairs participants and participants_name by index and stops at the shorter list. For
     * example, with keys [A, B], names ["Ann", "Bo"] and user A, the result is "Bo".
     */
    public static String getRecipientText(Activity activity, ChatObject chat) {
        if ("private_chat".equals(chat.getType()) && chat.getParticipants_name() != null) {
            String userKey = KeyKeeper.getInstance(activity.getApplicationContext()).getUserKey();
            List<String> names = new ArrayList<>();
            for (int i = 0; i < chat.getParticipants().size() && i < chat.getParticipants_name().size(); i++) {
                if (!chat.getParticipants().get(i).equals(userKey)) {
                    names.add(chat.getParticipants_name().get(i));
                }
            }
            if (!names.isEmpty()) {
                return String.join(", ", names);
            }
        }
        // Used for non-private chats, when names are null, or when the only participant is the
        // current user.
        return chat.getTopic();
    }

    /**
     * Builds an outgoing message that already looks sent by and read by the current user. The text
     * is URL-encoded, and an optional bitmap is attached as Base64 JPEG.
     */
    public static MessageObject createNewMessage(Activity activity, String sessionKey, String text, boolean isVideoCall, boolean isAudioCall, Bitmap bitmap) {
        KeyKeeper keyKeeper = KeyKeeper.getInstance(activity.getApplicationContext());
        // A call with no text still gets a visible message body.
        if ((isVideoCall || isAudioCall) && text.isEmpty()) {
            text = "Call";
        }
        MessageObject message = new MessageObject();
        message.setKeyId(UUID.randomUUID().toString().toUpperCase());
        message.setSessionKey(sessionKey);
        message.setClientId(keyKeeper.getClientKey());
        message.setShowId(keyKeeper.getShowKey());
        try {
            // URLEncoder writes spaces as '+', so these are switched to "%20". For example, "hi
            // there" becomes "hi%20there".
            message.setMessage(URLEncoder.encode(text, "UTF-8").replace("+", "%20"));
        } catch (UnsupportedEncodingException e) {
            // Falls back to the raw text if UTF-8 is reported as unsupported.
            message.setMessage(text);
        }
        // A single flag covers both call kinds, so an audio call is stored as a video call.
        message.setVideoCall(isVideoCall || isAudioCall);
        // Seconds since the epoch, narrowed to int.
        message.setTimestamp((int) (System.currentTimeMillis() / 1000L));
        message.setSender(new MessageObject.MessageSender("true", keyKeeper.getUserKey(),
                keyKeeper.getUserFirstName() + " " + keyKeeper.getUserLastName(), "true"));
        // Listing the sender as a reader keeps the user's own message from showing as unread.
        message.addToReaderArray(keyKeeper.getUserKey());
        if (bitmap != null) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // JPEG at quality 80, encoded with NO_WRAP so the Base64 text has no line breaks.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            message.setImage(Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP));
        }
        return message;
    }

    /**
     * Builds a chat created by the current user at the current time in seconds. Each participant
     * key gets a display name at the same index.
     */
    public static ChatObject createNewChat(Activity activity, List<String> participants, String topic, String description, String type, String sessionKey) {
        KeyKeeper keyKeeper = KeyKeeper.getInstance(activity.getApplicationContext());
        List<String> names = new ArrayList<>();
        for (String key : participants) {
            if (key.equals(keyKeeper.getUserKey())) {
                names.add(keyKeeper.getUserFirstName() + " " + keyKeeper.getUserLastName());
            } else {
                Attendee attendee = AttendeeFromUserKey.get(key, activity.getApplicationContext(), true);
                // An attendee that cannot be found still takes an empty name, so names and keys
                // stay the same length and order.
                names.add(attendee == null ? "" : attendee.getFirstName() + " " + attendee.getLastName());
            }
        }
        // The participant list is copied, so later changes to the caller's list do not reach the
        // chat.
        return new ChatObject(keyKeeper.getClientKey(), keyKeeper.getShowKey(), sessionKey, topic, description, type,
                keyKeeper.getUserKey(), new ArrayList<>(participants), names, System.currentTimeMillis() / 1000L);
    }

    /**
     * Runs the query with no bind arguments.
     */
    public static List<ChatObject> getChatsFromDb(Activity activity, String sql) {
        List<ChatObject> chats = new ArrayList<>();
        for (JsonObject row : readRows(activity, sql, null)) {
            chats.add(new Gson().fromJson(row, ChatObject.class));
        }
        return chats;
    }

    /**
     * Renames database columns to the field names MessageObject expects before Gson maps the row.
     */
    public static List<MessageObject> getMessageList(Activity activity, String sql, String... args) {
        List<MessageObject> messages = new ArrayList<>();
        for (JsonObject row : readRows(activity, sql, args)) {
            // key_id becomes keyId and id becomes _id.
            row.add("keyId", row.remove("key_id"));
            row.add("_id", row.remove("id"));
            // The database stores active as an integer. Only a value of 1 gives true; a missing
            // column gives false.
            row.addProperty("active", row.has("active") && row.get("active").getAsInt() == 1);
            messages.add(new Gson().fromJson(row, MessageObject.class));
        }
        return messages;
    }

    /** Rows as JSON objects; text holding a JSON array or object is parsed back into one. */
    private static List<JsonObject> readRows(Activity activity, String sql, String[] args) {
        List<JsonObject> rows = new ArrayList<>();
        // try-with-resources closes the cursor even if parsing a row throws.
        try (Cursor cursor = DatabaseHelper.getInstance(activity.getApplicationContext()).db.rawQuery(sql, args)) {
            while (cursor.moveToNext()) {
                JsonObject row = new JsonObject();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    // Null columns are left out, so the matching object fields keep their Gson
                    // defaults.
                    if (cursor.isNull(i)) {
                        continue;
                    }
                    String value = cursor.getString(i);
                    JsonElement element = null;
                    // Only text starting with '[' or '{' is tried as JSON, so plain strings and
                    // numbers are never parsed.
                    if (value.startsWith("[") || value.startsWith("{")) {
                        try {
                            element = JsonParser.parseString(value);
                        } catch (RuntimeException e) {
                            element = null;
                        }
                    }
                    if (element instanceof JsonArray || element instanceof JsonObject) {
                        row.add(cursor.getColumnName(i), element);
                    } else {
                        row.addProperty(cursor.getColumnName(i), value);
                    }
                }
                rows.add(row);
            }
        }
        return rows;
    }
}
