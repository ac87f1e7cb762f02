/*
 * Opens a private chat from a detail screen for an attendee, an exhibitor or a session. For an
 * attendee, it finds a local chat whose participants are exactly the user and the attendee, and
 * either loads it through MessagingAsyncTask or creates a new one. For an exhibitor or session, it
 * uses the object's key as the chat session key. When that chat exists locally, it loads it, adds
 * the user as a participant on the server if needed, then opens ConversationActivity. Every tap
 * first requires internet access, and problems are reported in an error dialog while the activity
 * is alive.
 */
package com.jalralor.showcase.detailbuttongroup.buttons;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;

import com.jalralor.showcase.R;
import com.jalralor.showcase.db.DatabaseHelper;
import com.jalralor.showcase.detailbuttongroup.CustomButton;
import com.jalralor.showcase.messaging.MessagingAsyncTask;
import com.jalralor.showcase.messaging.MessagingHelper;
import com.jalralor.showcase.messaging.obj.ChatObject;
import com.jalralor.showcase.messaging.privateMessages.ConversationActivity;
import com.jalralor.showcase.obj.Attendee;
import com.jalralor.showcase.obj.Exhibitor;
import com.jalralor.showcase.obj.SessionObject;
import com.jalralor.showcase.persistent.KeyKeeper;
import com.jalralor.showcase.persistent.User;
import com.jalralor.showcase.ui1.dialogs.CustomErrorDialog;
import com.jalralor.showcase.utils.FeaturePermission;
import com.jalralor.showcase.utils.InternetHelper;
import com.jalralor.showcase.webservices.Server;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;

public class MessageButton extends CustomButton {
    public static final int ATTENDEE = 1;
    public static final int EXHIBITOR = 2;
    /**
     * Stays empty for an Attendee or any other type; only updateAndOpenChat, doesChatExist and
     * isUserParticipant read it, and updateAndOpenChat stops with an error when it is empty.
     */
    private String sessionKey = "";
    private final Activity activity;
    private final Object object;

    public MessageButton(Activity activity, Object object) {
        super(activity.getApplicationContext());
        this.activity = activity;
        this.object = object;
        defaltImage = R.drawable.message;
        if (object instanceof Exhibitor) {
            sessionKey = ((Exhibitor) object).getKeyId();
        } else if (object instanceof SessionObject) {
            sessionKey = ((SessionObject) object).getSessionKeyId();
        }
    }

    @Override
    public int getPicture() {
        return defaltImage;
    }

    public void onButtonClick() {
        // Checked before any database or network work, so an offline tap only shows the dialog.
        if (!InternetHelper.isInternetAccessible(activity)) {
            displayErrorMessage("Error", "No internet connectivity detected. Please make sure you have internet access and try again");
            return;
        }
        User user = new User(activity.getApplicationContext());
        KeyKeeper keyKeeper = KeyKeeper.getInstance(activity.getApplicationContext());
        new FeaturePermission(activity.getApplicationContext());
        String userKey = keyKeeper.getUserKey();

        if (object instanceof Attendee) {
            Attendee object = (Attendee) this.object;
            // When the user is not logged in, this branch does nothing.
            if (user.isLoggedIn()) {
                List<String> participants = new ArrayList<>();
                participants.add(userKey);
                participants.add(object.getParentKey());
                // The user's key and the attendee's parent key form the participant pair; a stored
                // chat with exactly this pair is reused instead of creating a new one.
                String chatId = getChatSessionKey(participants);
                if (!TextUtils.isEmpty(chatId)) {
                    MessagingAsyncTask task = new MessagingAsyncTask(activity.getApplicationContext(), 500,
                            () -> {
                            },
                            isSuccess -> {
                                // On completion the conversation opens with the found chat id, or
                                // an error dialog shows if the task reported failure.
                                openConversationActivity(isSuccess, chatId);
                            });
                    task.execute(chatId);
                } else {
                    // A new chat gets an uppercase random UUID as its session key. Task code 400
                    // saves it and opens its conversation from the given activity.
                    ChatObject chat = MessagingHelper.createNewChat(activity, participants,
                            "Private Chat", "Private Chat", "private_chat", UUID.randomUUID().toString().toUpperCase());
                    MessagingAsyncTask task = new MessagingAsyncTask(activity.getApplicationContext(), 400,
                            () -> {
                            },
                            isSuccess -> {
                            });
                    task.execute(chat, activity);
                }
            }
        } else if (object instanceof Exhibitor || object instanceof SessionObject) {
            // Exhibitor and session objects share one chat keyed by their own id, taken in the
            // constructor.
            updateAndOpenChat();
        }
    }

    /**
     * True when a local user_chats row carries the current session key and the cursor can move
     * onto it.
     */
    public boolean doesChatExist() {
        DatabaseHelper helper = DatabaseHelper.getInstance(activity.getApplicationContext());
        Cursor cursor = helper.db.rawQuery("SELECT * FROM USER_DB.user_chats " +
                "WHERE user_chats.session_key = ? ", new String[]{sessionKey});
        boolean isValid = false;
        isValid = cursor.getCount() == 0 ? false : cursor.moveToFirst() ? true : false;
        cursor.close();
        return isValid;
    }

    private void updateAndOpenChat() {
        if (TextUtils.isEmpty(sessionKey)) {
            displayErrorMessage("Error", "Unable to start a conversation");
            return;
        }
        // If the chat is not stored locally, no task runs and no message is shown.
        if (doesChatExist()) {
            MessagingAsyncTask task = new MessagingAsyncTask(activity.getApplicationContext(), 500,
                    () -> {
                    },
                    isSuccess -> {
                        if (isSuccess) {
                            // Membership is checked only after a successful load; a user missing
                            // from the stored participant list is added on the server.
                            if (!isUserParticipant()) {
                                // The request runs on its own thread so the blocking call does not
                                // hold up the callback; its result is only logged, and the
                                // conversation opens without waiting for it.
                                Thread thread = new Thread(() -> {
                                    KeyKeeper keyKeeper = KeyKeeper.getInstance(activity.getApplicationContext());
                                    String url = "https://data.mongodb-api.com/app/YOUR_APP_ID/endpoint/Messaging/AddAsAParticipant?clientId="
                                            + keyKeeper.getClientKey() + "&showId=" + keyKeeper.getShowKey() + "&session_key=" + sessionKey +
                                            "&user_key=" + keyKeeper.getUserKey();
                                    Server server = new Server();
                                    try {
                                        server.run(url);
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                });
                                thread.start();
                            }
                        }
                        // Runs for both outcomes, so a failed load still reaches the error dialog.
                        openConversationActivity(isSuccess, sessionKey);
                    });
            task.execute(sessionKey);
        }
    }

    private void openConversationActivity(Boolean result, String sessionKey) {
        if (result) {
            Intent intent = new Intent(activity, ConversationActivity.class);
            intent.putExtra("session_key", sessionKey);
            activity.startActivity(intent);
        } else {
            displayErrorMessage("Unable to open chat", "There was a problem getting messages");
        }
    }

    private void displayErrorMessage(String title, String message) {
        // Skips the dialog once the activity is finishing or destroyed, since a dialog cannot
        // attach to a window that is going away.
        if (!activity.isDestroyed() && !activity.isFinishing()) {
            CustomErrorDialog errorDialog = new CustomErrorDialog(activity, title, message);
            errorDialog.show();
        }
    }

    /**
     * Scans every stored chat and returns the session key of the first whose participants equal
     * the given list as sets. Order and duplicates are ignored, so [user, attendee] matches a
     * stored ["attendee","user"]. Returns an empty string when nothing matches or the table is
     * empty.
     */
    private String getChatSessionKey(List<String> participants) {
        Type listType = new TypeToken<List<String>>() {
        }.getType();
        DatabaseHelper helper = DatabaseHelper.getInstance(activity.getApplicationContext());
        String query = "SELECT user_chats.participants, user_chats.session_key FROM USER_DB.user_chats";
        Cursor cursor = helper.db.rawQuery(query, null);
        String data = "";
        cursor.moveToFirst();
        // This count check guards the empty table, where moveToFirst has no row to land on.
        if (cursor.getCount() != 0) {
            while (true) {
                String participantsStr = cursor.getString(cursor.getColumnIndex("participants"));
                String id = cursor.getString(cursor.getColumnIndex("session_key"));
                List<String> dbParticipants = new Gson().fromJson(participantsStr, listType);
                if (participants.containsAll(dbParticipants) && dbParticipants.containsAll(participants)) {
                    data = id;
                    break;
                }
                if (!cursor.moveToNext()) {
                    break;
                }
            }
        }
        cursor.close();
        return data;
    }

    /**
     * Reads the participants JSON array of each row with this session key and reports whether any
     * entry equals the user key, ignoring case. A query or parse failure is logged and yields
     * false.
     */
    private boolean isUserParticipant() {
        boolean status = false;
        Cursor cursor = null;
        try {
            KeyKeeper keyKeeper = KeyKeeper.getInstance(activity.getApplicationContext());
            DatabaseHelper helper = DatabaseHelper.getInstance(activity.getApplicationContext());
            cursor = helper.db.rawQuery("SELECT user_chats.participants " +
                    "FROM USER_DB.user_chats WHERE user_chats.session_key = ? ", new String[]{sessionKey});
            if (cursor.getCount() == 0) {
                return status;
            }
            if (cursor.moveToFirst()) {
                do {
                    String participantStr = cursor.getString(cursor.getColumnIndex("participants"));
                    JSONArray array = new JSONArray(participantStr);
                    for (int i = 0; i < array.length(); i++) {
                        String participant = array.getString(i);
                        if (keyKeeper.getUserKey().equalsIgnoreCase(participant)) {
                            status = true;
                            break;
                        }
                    }
                    // Stops scanning rows once the inner loop has found the user.
                    if (status) {
                        break;
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return status;
    }

    @Override
    public String getLabel() {
        return "Message";
    }
}
