/*
 * Turns incoming Firebase data messages into local database syncs, messaging refreshes and
 * notifications that open a chosen screen when tapped. onMessageReceived reads the payload fields,
 * stores swipe_direction and direction_key in two instance fields, and picks one handler by
 * subtype, type and show key. Each send method builds a title/body bundle, asks
 * getNotificationIntent for the screen to open, gives the intent a time-based action and hands
 * both to PushNotificationHelper. getNotificationIntent reads the two fields, so they must be set
 * for the current message before any send method runs. Its Admin case also writes an alerts row,
 * and its comment/like case fetches the post over HTTP before returning.
 */
package com.jalralor.showcase.pushnotifications;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;

import com.jalralor.showcase.db.DatabaseHelper;
import com.jalralor.showcase.dbdownload.Sync.UserDbSync;
import com.jalralor.showcase.feed.FeedDetailActivity;
import com.jalralor.showcase.feed.Utils.Utils;
import com.jalralor.showcase.feed.obj.Post;
import com.jalralor.showcase.messaging.ChatListActivity;
import com.jalralor.showcase.messaging.MessagingAsyncTask;
import com.jalralor.showcase.messaging.privateMessages.ConversationActivity;
import com.jalralor.showcase.messaging.videoChat.VideoChatActivity;
import com.jalralor.showcase.persistent.KeyKeeper;
import com.jalralor.showcase.ui1.home.HomeActivity;
import com.jalralor.showcase.ui1.socialfeed.SecurityTokenRoutine;
import com.jalralor.showcase.ui1.socialfeed.SocialFeedsUrlBuilder;
import com.jalralor.showcase.utils.Formatter;
import com.jalralor.showcase.utils.StartingActivityHelper;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;

public class PushNotificationReceiveService extends FirebaseMessagingService {

    /**
     * No case in getNotificationIntent matches this value, so the default branch sends a default
     * notification's tap to HomeActivity.
     */
    private static final String DEFAULT_NOTIFICATION = "DEFAULT_NOTIFICATION";
    private static final String WEB_CHAT_SUBTYPE = "Web-Chat";
    private static final String ADMIN_SUBTYPE = "Admin";
    private static final String APPOINTMENT_MAKING_SUBTYPE = "Appointment Making";
    /**
     * Compared with swipe_direction in the appointment branch of getNotificationIntent to choose
     * the screen mode passed on.
     */
    private static final String ATTENDEE_TO_ATTENDEE = "att-to-att";
    public static final String ATTENDEE_TO_EXHIBITOR = "att-to-exhib";
    private static final String COMMENT_LIKE_NOTIFICATION = "COMMENT_LIKE_NOTIFICATION";
    private static final String APPOINTMENT_PUSH_NOTIFICATIONS = "APPOINTMENT_PUSH_NOTIFICATION";
    /**
     * Holds swipe_direction of the latest message, and its meaning depends on the branch: the chat
     * session key for Web-Chat, the post ID for comment/like, a type string for Admin and an
     * attendee direction for appointments.
     */
    private String swipeDirection;
    /**
     * Holds direction_key of the latest message; the appointment and Admin intents pass it as both
     * key arguments to StartingActivityHelper.
     */
    private String directionKey;

    /**
     * Returns the mapped value, or an empty string when the key is absent, so the equalsIgnoreCase
     * calls in onMessageReceived never run on a missing field.
     */
    private String getValueHelperPreventNull(RemoteMessage messageBody, String key) {
        if (messageBody.getData().containsKey(key)) {
            return messageBody.getData().get(key);
        } else {
            return "";
        }
    }

    /**
     * Routes each data message by fields checked in a fixed order. An appointment subtype wins
     * over any type, and "silent sync", comment/like and Admin are all handled before the show
     * check. Only the remaining messages must carry the current show key; a mismatch there ends in
     * the error notification.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {

            final String type = getValueHelperPreventNull(remoteMessage, "type");
            final String showId = getValueHelperPreventNull(remoteMessage, "showID");
            final String subtype = getValueHelperPreventNull(remoteMessage, "subtype");
            // Both fields are written before any branch runs, because getNotificationIntent reads
            // them rather than the message.
            swipeDirection = getValueHelperPreventNull(remoteMessage, "swipe_direction");
            directionKey = getValueHelperPreventNull(remoteMessage, "direction_key");

            // A message is handled when showID or type is non-empty; one with neither, even with a
            // subtype, is dropped without a notification.
            if (!TextUtils.isEmpty(showId)
                    || !TextUtils.isEmpty(type)
            ) {
                // Checked first, so a subtype of "Appointment Making" wins even when type is
                // "silent sync", "comment" or "like".
                if (subtype.equalsIgnoreCase(APPOINTMENT_MAKING_SUBTYPE)) {
                    // Unlike the silent sync branch, startSync is called here on the current
                    // thread before the notification is built.
                    new UserDbSync(this).startSync();

                    sendAppointmentNotification(remoteMessage);

                } else if (type.equalsIgnoreCase("silent sync")) {
                    final Context context = this;

                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            new UserDbSync(context).startSync();
                        }
                    }).start();

                    // After the task finishes successfully, one broadcast goes to whichever chat
                    // screen is open, with the conversation screen taking priority; with neither
                    // open, or on failure, nothing is sent.
                    MessagingAsyncTask task = new MessagingAsyncTask(this, 100
                            , new MessagingAsyncTask.AsyncPre() {
                        @Override
                        public void processStart() {
                        }
                    }
                            , new MessagingAsyncTask.AsyncPost() {
                        @Override
                        public void processFinish(Boolean isSuccess) {
                            if (isSuccess) {
                                // These flags are read when the task finishes, not when the
                                // message arrived, unlike the Web-Chat branch below.
                                boolean isConversationActivityActive = ConversationActivity.isActivityActive();
                                boolean chatListFragmentActive = ChatListActivity.PrivateConversationsListFragment.isActivityActive();

                                if (isConversationActivityActive) {
                                    Intent intent = new Intent();
                                    intent.setAction("CONVERSATION_ACTIVITY_RECEIVER");
                                    sendBroadcast(intent);
                                } else if (chatListFragmentActive) {
                                    Intent intent = new Intent();
                                    intent.setAction("CHAT_LIST_FRAGMENT_RECEIVER");
                                    sendBroadcast(intent);
                                }
                            }
                        }
                    });

                    task.execute();
                } else if (type.equalsIgnoreCase("comment") || type.equalsIgnoreCase("like")) {
                    sendCommentNotification(remoteMessage);

                } else if (subtype.equalsIgnoreCase(ADMIN_SUBTYPE)) {
                    sendScheduledNotification(remoteMessage);

                } else if (showId.equalsIgnoreCase(KeyKeeper.getInstance(getApplicationContext()).getShowKey())) {
                    String threadId = getValueHelperPreventNull(remoteMessage, "threadID");
                    if (subtype.equalsIgnoreCase(WEB_CHAT_SUBTYPE)) {
                        // Screen states are captured before the task starts, and the callback uses
                        // these copies, not the states at finish time.
                        final boolean isConversationActivityActive = ConversationActivity.isActivityActive();
                        final boolean chatListFragmentActive = ChatListActivity.PrivateConversationsListFragment.isActivityActive();
                        final boolean videoChatActivityActive = VideoChatActivity.isActivityActive();

                        // The chat session key travels in the swipe_direction field, not in
                        // threadID.
                        final String sessionId = swipeDirection;
                        final boolean chatExistsLocally = chatExistsLocally(sessionId);
                        final RemoteMessage remoteMessageBeingUsed = remoteMessage;

                        // A chat stored locally is refreshed (task code 500); an unknown one is
                        // fetched first (task code 300).
                        int timeInMillis = (chatExistsLocally) ? 500 : 300;

                        MessagingAsyncTask task = new MessagingAsyncTask(getApplicationContext(), timeInMillis
                                , new MessagingAsyncTask.AsyncPre() {
                            @Override
                            public void processStart() {
                            }
                        }
                                , new MessagingAsyncTask.AsyncPost() {
                            @Override
                            public void processFinish(Boolean isSuccess) {
                                // The notification is posted whether or not the task succeeded,
                                // but only when none of the three chat screens was active when the
                                // message arrived.
                                if (!isConversationActivityActive && !chatListFragmentActive && !videoChatActivityActive) {
                                    sendPrivateNotification(remoteMessageBeingUsed);
                                }
                            }
                        });

                        // The session key is the task's only parameter, used both to fetch a new
                        // chat and to refresh a stored one.
                        task.execute(sessionId);
                    } else {
                        sendDefaultNotification(remoteMessage);
                    }
                } else {
                    displayErrorDialog();
                }
            }
        }
    }

    /**
     * Chooses the screen a tapped notification opens; each send method passes its own constant,
     * and any value without a case falls to HomeActivity. It reads swipeDirection and
     * directionKey, so the current message's values must already be stored.
     */
    private Intent getNotificationIntent(String typeToHandle, RemoteMessage message) {
        switch (typeToHandle) {
            case APPOINTMENT_PUSH_NOTIFICATIONS:

                // Both fields are needed; with either empty the notification simply opens
                // HomeActivity.
                if ((!TextUtils.isEmpty(swipeDirection) && (!TextUtils.isEmpty(directionKey)))) {
                    // Stays -1 when swipe_direction matches neither attendee constant, and that
                    // value is passed on unchanged.
                    int mode = -1;
                    if (swipeDirection.equalsIgnoreCase(ATTENDEE_TO_ATTENDEE)) {

                        mode = 5;
                    } else if (swipeDirection.equalsIgnoreCase(ATTENDEE_TO_EXHIBITOR)) {

                        mode = 3;
                    }

                    Context context = getApplicationContext();
                    // directionKey fills both key arguments, with an empty title and a push time
                    // of -1, since appointments carry no time.
                    return StartingActivityHelper.createIntentByType(context, mode, directionKey, directionKey, "", -1);
                } else {
                    return new Intent(this, HomeActivity.class);
                }

            case ADMIN_SUBTYPE:
                // An empty swipe_direction skips both the alerts insert and the targeted intent.
                if (!TextUtils.isEmpty(swipeDirection)) {
                    KeyKeeper keyKeeper = KeyKeeper.getInstance(getApplicationContext());
                    // Each alert row gets a fresh upper-case UUID as its key.
                    String pushId = UUID.randomUUID().toString().toUpperCase();
                    // The stored title comes from "link_key", not from the "title" shown in the
                    // notification.
                    String title = getValueHelperPreventNull(message, "link_key");
                    String description = getValueHelperPreventNull(message, "body");
                    String timeStamp = getValueHelperPreventNull(message, "timestamp");
                    String timeToPush = Formatter.formatDateTime(timeStamp, 21);
                    String clientKey = keyKeeper.getClientKey();
                    String showKey = keyKeeper.getShowKey();
                    // Bound parameters fill the row; the formatted time is used for both
                    // create_date and updated, and the show key for both show_id and parent_key.
                    String query =
                            "insert into SHOW_DB.alerts (key_id, client_id, show_id, title, description, create_date, type, sub_type, active, status, updated, parent_key)" +
                                    " values(?, ?, ?, ?, ?, ?, 628, 1, 1, 1, ?, ?)";
                    try {
                        DatabaseHelper.getInstance(getApplicationContext()).getWritableDatabase().execSQL(query,
                                new Object[]{pushId, clientKey, showKey, title, description, timeToPush, timeToPush, keyKeeper.getShowKey()});
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The swipe_direction string is turned into the mode that selects the target
                    // screen.
                    int mode = StartingActivityHelper.convertTypeToInt(swipeDirection);

                    Context context = getApplicationContext();

                    // The raw "timestamp" is parsed as a long here, unlike the formatted copy used
                    // for the database row; a missing or non-numeric one passes -1.
                    long pushTime = -1;
                    try {
                        pushTime = Long.parseLong(timeStamp);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    return StartingActivityHelper.createIntentByType(context, mode, directionKey, directionKey, title, pushTime);

                } else {
                    return new Intent(this, HomeActivity.class);
                }

            case WEB_CHAT_SUBTYPE:
                // Reads the session key from the message itself, the same value onMessageReceived
                // used for the chat lookup.
                String sessionId = getValueHelperPreventNull(message, "swipe_direction");
                Intent intent = new Intent(this, ConversationActivity.class);
                intent.putExtra("session_key", sessionId);

                return intent;

            case COMMENT_LIKE_NOTIFICATION:
                // For comment and like messages swipe_direction carries the ID of the post to
                // open.
                final String postID = swipeDirection;

                SocialFeedsUrlBuilder urlBuilder = new SocialFeedsUrlBuilder(getApplicationContext()).socialFeedsFeature();
                urlBuilder = urlBuilder.getSpecificPost(postID);
                String url = urlBuilder.build();

                // The request below runs synchronously, so the notification is not posted until
                // the post fetch completes or fails.
                OkHttpClient client = new OkHttpClient()
                        .newBuilder()
                        .build();

                Response feedResponse = null;
                String feedResponseString = null;

                try {
                    SecurityTokenRoutine tokenRoutine = new SecurityTokenRoutine(getApplicationContext());
                    String token = tokenRoutine.findToken();
                    Request request = new Request.Builder()
                            .url(url)
                            .method("GET", null)
                            .addHeader("Authorization", "Bearer " + token)
                            .build();

                    feedResponse = client.newCall(request).execute();
                    feedResponseString = feedResponse.body().string();
                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                }

                if (feedResponseString == null || feedResponseString.isEmpty()) {

                    return new Intent(this, HomeActivity.class);
                }

                List<Post> posts = new ArrayList<>();
                // The response body is parsed as one Post and wrapped in a list so the image URL
                // helper can process it.
                posts.add(new Gson().fromJson(feedResponseString, Post.class));

                final Utils utils = new Utils();
                 posts = utils.setPostUserImageUrls(posts, getApplicationContext());
                for (Post post : posts) {
                    // The IDs are compared as strings; for example, a post with ID 42 matches a
                    // postID of "42" and is passed to FeedDetailActivity as JSON in the "POST"
                    // extra.
                    if (String.valueOf(post.getId()).equals(postID)) {
                        Intent commentActivity = new Intent(getApplicationContext(), FeedDetailActivity.class);
                        commentActivity.putExtra("POST", new Gson().toJson(post, Post.class));
                        return commentActivity;
                    }
                }

                // Reached when the returned post's ID differs from the requested one.
                return new Intent(this, HomeActivity.class);
            default:
                return new Intent(this, HomeActivity.class);
        }
    }

    /**
     * Used for show messages of any subtype other than Web-Chat.
     */
    private void sendDefaultNotification(RemoteMessage remoteMessage) {

        // Read directly from the map, so a missing key yields null rather than the empty string
        // getValueHelperPreventNull gives.
        String title = remoteMessage.getData().get("title");
        String body = remoteMessage.getData().get("body");

        PushNotificationHelper.NotificationMessageObject messageBundle = new PushNotificationHelper.NotificationMessageObject(title, body);

        Intent intent = getNotificationIntent(DEFAULT_NOTIFICATION, remoteMessage);
        // A time-based action keeps intents from separate messages from comparing equal under
        // Intent.filterEquals.
        intent.setAction("" + System.currentTimeMillis());
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // Only this method and sendCommentNotification add the "generic" extra.
        intent.putExtra("generic", "notification");

        PushNotificationHelper notificationHelper = new PushNotificationHelper(getApplicationContext(), "");
        notificationHelper.sendNotificationIntent(intent, messageBundle);
    }

    private void sendCommentNotification(RemoteMessage remoteMessage) {
        String title = remoteMessage.getData().get("title");
        String body = remoteMessage.getData().get("body");
        try {
            // The body arrives URL-encoded; for example, "Nice%20post" becomes "Nice post", and a
            // '+' also becomes a space.
            body = URLDecoder.decode(body, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        PushNotificationHelper.NotificationMessageObject messageBundle = new PushNotificationHelper.NotificationMessageObject(title, body);

        // Builds the intent before posting, which includes the blocking post fetch in
        // getNotificationIntent.
        Intent intent = getNotificationIntent(COMMENT_LIKE_NOTIFICATION, remoteMessage);
        intent.setAction("" + System.currentTimeMillis());
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.putExtra("generic", "notification");

        PushNotificationHelper notificationHelper = new PushNotificationHelper(getApplicationContext(), "");
        notificationHelper.sendNotificationIntent(intent, messageBundle);
    }

    private void sendScheduledNotification(RemoteMessage remoteMessage) {

        String title = remoteMessage.getData().get("title");
        String body = remoteMessage.getData().get("body");

        PushNotificationHelper.NotificationMessageObject messageBundle = new PushNotificationHelper.NotificationMessageObject(title, body);

        // The Admin case of getNotificationIntent also stores an alerts row as a side effect of
        // building this intent.
        Intent intent = getNotificationIntent(ADMIN_SUBTYPE, remoteMessage);
        intent.setAction("" + System.currentTimeMillis());
        intent.addCategory(Intent.CATEGORY_LAUNCHER);

        PushNotificationHelper notificationHelper = new PushNotificationHelper(getApplicationContext(), "");
        notificationHelper.sendNotificationIntent(intent, messageBundle);
    }

    private void sendAppointmentNotification(RemoteMessage remoteMessage) {

        String title = remoteMessage.getData().get("title");
        String body = remoteMessage.getData().get("body");

        PushNotificationHelper.NotificationMessageObject messageBundle = new PushNotificationHelper.NotificationMessageObject(title, body);

        // The appointment intent depends on swipeDirection and directionKey, already set from this
        // message.
        Intent intent = getNotificationIntent(APPOINTMENT_PUSH_NOTIFICATIONS, remoteMessage);
        intent.setAction("" + System.currentTimeMillis());
        intent.addCategory(Intent.CATEGORY_LAUNCHER);

        PushNotificationHelper notificationHelper = new PushNotificationHelper(getApplicationContext(), "");
        notificationHelper.sendNotificationIntent(intent, messageBundle);
    }

    private void sendDiscussionNotification(RemoteMessage remoteMessage) {

    }

    private void sendPrivateNotification(RemoteMessage remoteMessage) {

        String title = remoteMessage.getData().get("title");
        String body = remoteMessage.getData().get("body");

        PushNotificationHelper.NotificationMessageObject messageBundle = new PushNotificationHelper.NotificationMessageObject(title, body);

        // Both values are copied into the ConversationActivity intent on top of the session_key
        // extra.
        String sessionIdentifier = remoteMessage.getData().get("threadID");
        String badge = remoteMessage.getData().get("receiverBadge");

        Intent intent = getNotificationIntent(WEB_CHAT_SUBTYPE, remoteMessage);
        intent.setAction("" + System.currentTimeMillis());
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.putExtra("threadID", sessionIdentifier);
        intent.putExtra("receiverBadge", badge);

        PushNotificationHelper notificationHelper = new PushNotificationHelper(getApplicationContext(), "");
        notificationHelper.sendNotificationIntent(intent, messageBundle);

    }

    /**
     * Posted when a message with a type or showID belongs to a show other than the one whose key
     * is stored.
     */
    private void displayErrorDialog() {

        // A service has no window to show a dialog in, so the message is posted as a notification.
        PushNotificationHelper.NotificationMessageObject messageBundle = new PushNotificationHelper.NotificationMessageObject("",
                "The message you have received is from a different show, please login to reply to this message.");

        // Opens HomeActivity with a unique action but, unlike the other notifications, no launcher
        // category.
        Intent intent = new Intent(this, HomeActivity.class);
        intent.setAction("" + System.currentTimeMillis());

        PushNotificationHelper notificationHelper = new PushNotificationHelper(getApplicationContext(), "");
        notificationHelper.sendNotificationIntent(intent, messageBundle);
    }

    /**
     * Returns true only when the cursor is non-null, holds at least one row and moves to its first
     * row.
     */
    private boolean chatExistsLocally(String sessionId) {

        boolean doesExist = false;

        String query =
                "SELECT user_chats.key_id FROM USER_DB.user_chats " +
                        "WHERE user_chats.session_key = ?";

        // Queries through the helper's db field, with the session key as a bound parameter.
        Cursor cursor = DatabaseHelper.getInstance(getApplicationContext()).db.rawQuery(query, new String[]{sessionId});

        if (cursor != null) {
            if (cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    doesExist = true;
                }
            }

            // The cursor is closed whenever it was returned, whether or not a row was found.
            cursor.close();
        }

        return doesExist;
    }
}
