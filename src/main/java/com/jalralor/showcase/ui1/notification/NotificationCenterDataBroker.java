/*
 * Builds the notification list from two sources: show alerts read from SHOW_DB.alerts, and, when a
 * user is signed in, unread chat messages from other people. The two sets are merged and sorted
 * newest first. "Past" alert link keys are kept per show in the GLOBAL shared preferences and
 * mirrored in memory. update reloads them, isPast checks against them, and addPastNotificationKey
 * adds to both copies. markChatMessageAsRead records the user as a reader locally and sends the
 * updated message on.
 */
package com.jalralor.showcase.ui1.notification;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import com.google.gson.Gson;

import com.jalralor.showcase.db.DatabaseHelper;
import com.jalralor.showcase.messaging.MessagingAsyncTask;
import com.jalralor.showcase.messaging.MessagingHelper;
import com.jalralor.showcase.messaging.obj.ChatObject;
import com.jalralor.showcase.messaging.obj.MessageObject;
import com.jalralor.showcase.obj.NotificationV2;
import com.jalralor.showcase.persistent.KeyKeeper;
import com.jalralor.showcase.querylibrary.QueryLibrary;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * The notification list of the open show: its alerts (SHOW_DB.alerts type 628, newest first; the
 * show detail target, when any, in custom_text1 = swipe direction and link_key = direction key) and,
 * for a signed-in user, the chat messages from others not read yet in chats whose alerts are not
 * hidden. Alerts seen once are kept as past keys per show.
 */
public class NotificationCenterDataBroker {
    /**
     * The show key is appended to this prefix, so every show keeps its own set of past keys.
     */
    private static final String PAST_NOTIFICATIONS = "PAST_NOTIFICATIONS_";

    private final Activity activity;
    private final boolean notificationCenterClicked;
    /**
     * In-memory copy of the stored past keys. It changes only through update and
     * addPastNotificationKey.
     */
    private Set<String> pastKeys;

    public NotificationCenterDataBroker(Activity activity, boolean notificationCenterClicked) {
        this.activity = activity;
        this.notificationCenterClicked = notificationCenterClicked;
        // Loaded at construction, so isPast works before any explicit update call.
        update();
    }

    private SharedPreferences preferences() {
        return activity.getApplicationContext().getSharedPreferences("GLOBAL", Context.MODE_PRIVATE);
    }

    private String pastPreferenceKey() {
        return PAST_NOTIFICATIONS + KeyKeeper.getInstance(activity.getApplicationContext()).getShowKey();
    }

    public void update() {
        // The set returned by getStringSet is copied because it must not be changed in place. A
        // missing entry gives an empty set.
        pastKeys = new HashSet<>(preferences().getStringSet(pastPreferenceKey(), new HashSet<>()));
    }

    public boolean isPast(NotificationV2 notification) {
        // A notification with no link key is never past.
        return notification.getLinkKey() != null && pastKeys.contains(notification.getLinkKey());
    }

    public void addPastNotificationKey(String linkKey) {
        pastKeys.add(linkKey);
        // A fresh copy is stored so the saved value is separate from the set this object keeps
        // changing. apply writes in the background.
        preferences().edit().putStringSet(pastPreferenceKey(), new HashSet<>(pastKeys)).apply();
    }

    public void markChatMessageAsRead(String keyId) {
        String userKey = KeyKeeper.getInstance(activity.getApplicationContext()).getUserKey();
        List<MessageObject> messages = MessagingHelper.getMessageList(activity,
                "SELECT * FROM USER_DB.user_messages WHERE key_id = ?", keyId);
        for (MessageObject message : messages) {
            // The reader is stamped with the current time in whole seconds, cast to int.
            message.addToReader(new MessageObject.MessageReader(userKey, "", (int) (System.currentTimeMillis() / 1000L)));
            message.addToReaderArray(userKey);
            // The new reader list is written locally as JSON, so the next unread scan already
            // counts this message as read; the message is then sent through MessagingAsyncTask.
            DatabaseHelper.getInstance(activity.getApplicationContext()).db.execSQL(
                    "UPDATE USER_DB.user_messages SET readers_array = ? WHERE key_id = ?",
                    new Object[]{new Gson().toJson(message.getReadersArray()), keyId});
            new MessagingAsyncTask(activity.getApplicationContext(), 700, () -> {
            }, success -> {
            }).execute(message);
        }
    }

    public List<NotificationV2> getNotificationList() {
        // Alerts come first and chat messages are appended. The final order is set entirely by the
        // sort below.
        List<NotificationV2> notifications = new ArrayList<>(getAlerts());
        KeyKeeper keyKeeper = KeyKeeper.getInstance(activity.getApplicationContext());
        if (keyKeeper.isUserLoggedIn()) {
            notifications.addAll(getUnreadChatMessages(keyKeeper.getUserKey()));
        }
        // Sorting compares date strings in descending order. This matches time order only when
        // alert create_date values use the same "yyyy-MM-dd HH:mm:ss" form as the chat dates.
        notifications.sort((a, b) -> b.getCreatedDate().compareTo(a.getCreatedDate()));
        return notifications;
    }

    private List<NotificationV2> getAlerts() {
        List<NotificationV2> alerts = new ArrayList<>();
        String sql = "SELECT key_id, description, create_date, custom_text1, link_key FROM SHOW_DB.alerts"
                + " WHERE show_id = ? AND type = 628 AND active = 1 ORDER BY create_date DESC";
        try (Cursor cursor = DatabaseHelper.getInstance(activity.getApplicationContext()).db.rawQuery(sql,
                new String[]{KeyKeeper.getInstance(activity.getApplicationContext()).getShowKey()})) {
            while (cursor.moveToNext()) {
                // key_id fills the first two arguments. A null create_date or custom_text1 becomes
                // an empty string, so those values are never null.
                alerts.add(new NotificationV2(cursor.getString(0), cursor.getString(0), cursor.getString(1),
                        cursor.getString(2) == null ? "" : cursor.getString(2), NotificationV2.TYPE_ALERT,
                        cursor.getString(3) == null ? "" : cursor.getString(3), cursor.getString(4), null));
            }
        } catch (Exception e) {
            // On a failure the error is logged, and the alerts read up to that point are still
            // returned.
            e.printStackTrace();
        }
        return alerts;
    }

    private List<NotificationV2> getUnreadChatMessages(String userKey) {
        List<NotificationV2> unread = new ArrayList<>();
        // Chat dates are formatted with this pattern so they sort as text alongside the alert
        // dates.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        QueryLibrary.UserDb queries = QueryLibrary.UserDb.with(activity.getApplicationContext());
        Set<String> sessionKeys = new HashSet<>();
        // This query has no catch, so a failure here propagates to getNotificationList. The set
        // drops duplicate session keys, so each chat is scanned once.
        try (Cursor cursor = DatabaseHelper.getInstance(activity.getApplicationContext()).db.rawQuery(queries.findAllSessionKeys(), null)) {
            while (cursor.moveToNext()) {
                sessionKeys.add(cursor.getString(0));
            }
        }
        for (String sessionKey : sessionKeys) {
            List<ChatObject> chats = MessagingHelper.getChatsFromDb(activity, queries.findChatBySessionKey(sessionKey));
            // A session is skipped if it has no chat, or if its first chat lists the user as
            // having hidden alerts.
            if (chats.isEmpty() || (chats.get(0).getHideAlerts() != null && chats.get(0).getHideAlerts().contains(userKey))) {
                continue;
            }
            for (MessageObject message : MessagingHelper.getMessageList(activity, queries.findMessagesBySessionKey(sessionKey, false))) {
                // A message counts as unread only when it has a sender other than the user and the
                // user is not in its readers list.
                boolean fromOther = message.getSender() != null && !userKey.equals(message.getSender().getKeyId());
                if (fromOther && !message.getReadersArray().contains(userKey)) {
                    // A message with empty or null text is shown as an image attachment line.
                    String text = message.getMessage() == null || message.getMessage().isEmpty() ? "Attachment: 1 image" : message.getMessage();
                    unread.add(new NotificationV2(message.getKeyId(), null,
                            message.getSender().getName() + ": " + text,
                            format.format(new Date(message.getTimestamp() * 1000L)), NotificationV2.TYPE_CHAT, "", null, sessionKey));
                }
            }
        }
        return unread;
    }
}
