/*
 * Shows one stored conversation, chosen by the session key in the launching intent, as a reversed
 * message list read from the local user database, and lets the user send text, an attached image
 * or a video/audio call notice. Messages are loaded by getMessagesBySessionKey, marked read by the
 * current user and handed to MessageAdapter. The list is reloaded from the database after a send,
 * after a delete, and when a CONVERSATION_ACTIVITY_RECEIVER broadcast arrives while the screen is
 * resumed. A picked image waits in the bitmap field from onActivityResult until the next text send
 * clears it.
 */
package com.jalralor.showcase.messaging.privateMessages;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.jalralor.showcase.R;
import com.jalralor.showcase.db.DatabaseHelper;
import com.jalralor.showcase.messaging.MessageAdapter;
import com.jalralor.showcase.messaging.MessagingAsyncTask;
import com.jalralor.showcase.messaging.MessagingHelper;
import com.jalralor.showcase.messaging.MessagingImageDetailActivity;
import com.jalralor.showcase.messaging.messagingViewHolders.MessageViewHolder;
import com.jalralor.showcase.messaging.obj.ChatObject;
import com.jalralor.showcase.messaging.obj.MessageObject;
import com.jalralor.showcase.messaging.videoChat.App;
import com.jalralor.showcase.messaging.videoChat.VideoChatActivity;
import com.jalralor.showcase.persistent.KeyKeeper;
import com.jalralor.showcase.persistent.Theme;
import com.jalralor.showcase.querylibrary.QueryLibrary;
import com.jalralor.showcase.ui1.dialogs.CustomErrorDialog;
import com.jalralor.showcase.ui1.dialogs.ProfilePictureDialog;
import com.jalralor.showcase.utils.DebouncedOnClickListener;
import com.jalralor.showcase.utils.ImageUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ConversationActivity extends AppCompatActivity implements MessagingAsyncTask.MessageSentListener, MessageViewHolder.ClickHandler {

    public static final String SESSION_KEY = "session_key";
    /**
     * Request code for the call screen; onActivityResult tells it apart from codes 0 and 1, which
     * it treats as image capture or picker results.
     */
    private static final int VIDEO_CHAT_ACTIVITY = 100;
    /**
     * Action of the broadcast that triggers a reload; the receiver is registered only between
     * onResume and onPause, so broadcasts sent while paused are not seen.
     */
    public static final String CONVERSATION_ACTIVITY_RECEIVER = "CONVERSATION_ACTIVITY_RECEIVER";

    LinearLayoutManager mLayoutManager;
    private List<MessageObject> messages;
    SwipeRefreshLayout swipeRefreshLayout;
    RecyclerView recyclerView;
    MessageAdapter messageAdapter;
    private ChatObject chatObject;

    private static final int MAX_PIXELS = 1024;
    private Bitmap bitmap;
    private KeyKeeper keyKeeper;
    private ProfilePictureDialog profilePictureDialog;
    /**
     * Aliases of this, so code inside anonymous classes such as the receiver or the debounced
     * listener can reach the activity instead of the inner object.
     */
    private final MessagingAsyncTask.MessageSentListener messageSentListener = this;
    private final Activity activity = this;
    /**
     * Stays empty when the intent has no SESSION_KEY; the receiver then ignores broadcasts and
     * sendMessage posts to an empty key.
     */
    private String currentSessionKey = "";
    /**
     * Set only by displayVideoChatButton when a show flag reads audio_only, and never reset; it is
     * copied into App when a call starts.
     */
    private boolean audioOnly = false;
    /**
     * Static, so isActivityActive can be read without an instance; all instances share it, so the
     * latest onResume or onPause decides its value.
     */
    private static boolean activityActive;

    ImageView startVideoChat, imageViewCaptureImageButton, imageViewAddedImage, imageViewRemoveAddedImage, imageViewSettings;
    LinearLayout linearLayoutBackButton;
    View viewTopNav;
    RelativeLayout relativeLayoutAddedImage;
    EditText editTextMessage;
    TextView textViewRecipientName, textViewSendButton;

    //broadcast receiver to update messages live
    private final BroadcastReceiver messageUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The list is replaced rather than merged, and any message the user has not yet read
            // is marked read and saved before the adapter sees it.
            if(!TextUtils.isEmpty(currentSessionKey)){
                messages = getMessagesBySessionKey(currentSessionKey);
                changeMessagesToRead(messages);
                messageAdapter.updateData(messages);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_converstion);

        viewTopNav = findViewById(R.id.view_top_nav);
        textViewRecipientName = findViewById(R.id.textView_recipient);
        editTextMessage = findViewById(R.id.editText_message);
        textViewSendButton = findViewById(R.id.textView_send);
        linearLayoutBackButton = findViewById(R.id.linearLayout_back);
        imageViewCaptureImageButton = findViewById(R.id.imageView_camera_button);
        imageViewAddedImage = findViewById(R.id.imageView_added_image);
        imageViewRemoveAddedImage = findViewById(R.id.imageView_remove_added_image);
        relativeLayoutAddedImage = findViewById(R.id.relativeLayout_added_image);
        imageViewSettings = findViewById(R.id.imageView_settings);
        startVideoChat = findViewById(R.id.start_video_chat);

        swipeRefreshLayout = findViewById(R.id.swipe_refresh);
        recyclerView = findViewById(R.id.recyclerview_message_list_fragment);

        Theme theme = Theme.getInstance(getApplicationContext());
        //set status bar color
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(theme.getThemeColorTop());
        }

        viewTopNav.setBackgroundColor(theme.getThemeColorTop());
        viewTopNav.bringToFront();

        // Pull-to-refresh is off; the list changes only through broadcasts and the send and delete
        // callbacks.
        swipeRefreshLayout.setEnabled(false);

        keyKeeper = KeyKeeper.getInstance(this);

        // Starts empty so the adapter gets a non-null list even when no chat is loaded.
        messages = new ArrayList<>();

        // Without SESSION_KEY, chatObject stays null and the settings, video button and recipient
        // name are never set up. A key with no stored chat closes the screen.
        if (getIntent().hasExtra(SESSION_KEY)) {
            String session_key = getIntent().getStringExtra(SESSION_KEY);
            currentSessionKey = session_key;
            chatObject = getChatBySessionKey(session_key);
            if (chatObject == null) {
                finish();
                return;
            }

            // If the current user is not yet a participant, their key and "First Last" name are
            // appended to the two parallel lists and the chat is saved (task code 600, result
            // ignored). Example: participants [a, b] opened by user c become [a, b, c], and the
            // names list gains c's full name.
            List<String> participants = chatObject.getParticipants();
            if(!participants.contains(keyKeeper.getUserKey())) {
                participants.add(keyKeeper.getUserKey());
                List<String> participantsName = chatObject.getParticipants_name();
                participantsName.add(keyKeeper.getUserFirstName() + " " + keyKeeper.getUserLastName());
                chatObject.setParticipants(participants);
                chatObject.setParticipants_name(participantsName);
                new MessagingAsyncTask(activity.getApplicationContext(), 600, () -> {
                }, success -> {

                }).execute(chatObject);
            }

            // Messages are read after the participant fix-up; changeMessagesToRead marks and saves
            // each unread one.
            messages = getMessagesBySessionKey(session_key);
            changeMessagesToRead(messages);

            String recipient = MessagingHelper.getRecipientText(this, chatObject);
            textViewRecipientName.setText(recipient);

            imageViewSettings.setOnClickListener(view -> {
                if (chatObject != null) {
                    // The dialog starts its own chat refresh when constructed. The key listener
                    // returns true for every key, so all key events are consumed and only back
                    // closes the dialog.
                    AlertDialog alertDialog = new ConversationSettingsDialog(activity, chatObject.getSession_key()).build();
                    alertDialog.setCanceledOnTouchOutside(true);
                    alertDialog.setOnKeyListener((dialog, keyCode, event) -> {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            alertDialog.dismiss();
                        }
                        return true;
                    });
                    alertDialog.show();
                }
            });

            String chatType = chatObject.getType();
            //video chat/call button is hidden unless the show allows it
            boolean isGroupChat = chatType.equals("private_chat") || chatType.equals("group_chat") || chatType.equals("discussion_group");
            // Only these three types query the show settings, and that query may hide or show the
            // button; for any other type the button keeps the visibility set in the layout.
            if(isGroupChat) {
                displayVideoChatButton();
            }

            startVideoChat.setOnClickListener(view -> {
                // A call notice is posted first, but sendMessage drops it for any type other than
                // private_chat, while the call still starts. Example: in a group_chat no notice is
                // saved, yet VideoChatActivity opens.
                sendMessage(true, true);

                App app = App.getInstance(activity);
                // The chat's session key serves as the call channel id, and the audio-only choice
                // from the show settings is passed along.
                app.setChannelId(session_key);
                app.setUserName(keyKeeper.getUserFirstName() + " " + keyKeeper.getUserLastName());
                app.setMode(App.Modes.Mcu);
                app.setAudioOnly(audioOnly);
                startActivityForResult(new Intent(getApplicationContext(), VideoChatActivity.class), VIDEO_CHAT_ACTIVITY);
            });
        }

        linearLayoutBackButton.setOnClickListener(view -> onBackPressed());

        //recyclerview conversation
        mLayoutManager = new LinearLayoutManager(this);
        // Reverse layout draws adapter item 0 at the bottom, next to the input field.
        mLayoutManager.setReverseLayout(true);

        recyclerView.setLayoutManager(mLayoutManager);
        messageAdapter = new MessageAdapter(activity, this);
        recyclerView.setAdapter(messageAdapter);
        messageAdapter.updateData(messages);

        textViewSendButton.setOnClickListener(new DebouncedOnClickListener(1000) {
            @Override
            public void onDebouncedClick(View v) {
                // Sending needs text or an image in the preview; the 1000 ms debounce blocks a
                // second send from a quick double tap. Afterwards the preview, the button color
                // and the text are reset.
                if (editTextMessage.getText().length() > 0 || imageViewAddedImage.getDrawable() != null) {
                    sendMessage(false, false);
                    relativeLayoutAddedImage.setVisibility(View.GONE);
                    imageViewAddedImage.setImageDrawable(null);
                    textViewSendButton.setTextColor(Color.BLACK);
                    editTextMessage.setText("");
                }
            }
        });

        editTextMessage.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Blue marks the button as able to send: there is text, or the image preview is
                // visible.
                if (s.length() > 0 || relativeLayoutAddedImage.getVisibility() == View.VISIBLE) {
                    textViewSendButton.setTextColor(Color.BLUE);
                } else {
                    textViewSendButton.setTextColor(Color.BLACK);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        imageViewRemoveAddedImage.setOnClickListener(view -> {
            relativeLayoutAddedImage.setVisibility(View.GONE);
            imageViewAddedImage.setImageDrawable(null);
            if (editTextMessage.getText().toString().isEmpty()) {
                textViewSendButton.setTextColor(Color.BLACK);
            }
        });

        // Glide sets the drawable after an asynchronous load, so the button color is re-checked on
        // layout changes rather than right after the load call.
        imageViewAddedImage.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (imageViewAddedImage.getDrawable() != null) {
                    textViewSendButton.setTextColor(Color.BLUE);
                } else {
                    if (editTextMessage.getText().toString().isEmpty()) {
                        textViewSendButton.setTextColor(Color.BLACK);
                    }
                }
            }
        });

        imageViewCaptureImageButton.setOnClickListener(view -> {
            // Kept in a field so onActivityResult can dismiss it when the capture or picker result
            // comes back.
            profilePictureDialog = new ProfilePictureDialog(activity, getApplicationContext(), null);
            AlertDialog alertDialog = profilePictureDialog.build();
            alertDialog.setCanceledOnTouchOutside(true);
            alertDialog.show();
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        activityActive = true;
        //register msg update receiver
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From Android 13 on, the receiver is registered as not exported, so only broadcasts
            // from this app reach it.
            registerReceiver(messageUpdateReceiver, new IntentFilter(CONVERSATION_ACTIVITY_RECEIVER), RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(messageUpdateReceiver, new IntentFilter(CONVERSATION_ACTIVITY_RECEIVER));
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        activityActive = false;
        //unregister msg update receiver
        unregisterReceiver(messageUpdateReceiver);
    }

    public static boolean isActivityActive() {
        return activityActive;
    }

    /**
     * Changes any messages (not read by the current user) to read (by current user).
     *
     * @param messages A {@link List} of {@link MessageObject} current active/unread messages.
     */
    private void changeMessagesToRead(@NonNull List<MessageObject> messages) {
        for (MessageObject message : messages) {
            if (!message.getReadersArray().contains(keyKeeper.getUserKey())) {
                // Epoch seconds, cut to int: 12,345,678 ms becomes 12,345 s. The reader entry,
                // with an empty middle field, and the reader key list are both updated in place,
                // so the adapter shows the read state at once. Each changed message is then saved
                // with task code 700.
                int epochSeconds = (int) (new Date().getTime() / 1000L);
                message.addToReader(new MessageObject.MessageReader(keyKeeper.getUserKey(), "", epochSeconds));
                message.addToReaderArray(keyKeeper.getUserKey());

                new MessagingAsyncTask(activity.getApplicationContext(), 700, () -> {
                }, success -> {

                }).execute(message);
            }
        }
    }

    /**
     * The text, the flags and the current bitmap are captured into a new message first; a call
     * notice takes neither the draft text nor the attached image, which stay for the next send. A
     * successful send is reported through onMessageSent.
     */
    private void sendMessage(boolean isVideoCall, boolean isAudioCall) {
        // A call notice carries no text and no image, whatever is in the input field or the
        // preview.
        MessageObject message = MessagingHelper.createNewMessage(activity, currentSessionKey, isVideoCall ? "" : editTextMessage.getText().toString(), isVideoCall, isAudioCall, isVideoCall ? null : bitmap);
        //do not allow video or call button in group chats
        if (isVideoCall && chatObject != null && !chatObject.getType().equals("private_chat")) {
            return;
        } else {
            new MessagingAsyncTask(activity.getApplicationContext(), 200, () -> {
            }, success -> {
                // The error dialog is shown only while the activity is alive, so it never opens on
                // a finishing or destroyed window. A successful save calls back onMessageSent
                // through messageSentListener.
                if (!success && !activity.isDestroyed() && !activity.isFinishing()) {
                    new CustomErrorDialog(activity, "Error", "There was an error while sending the message").show();
                }
            }).execute(message, messageSentListener);
        }
        if (!isVideoCall) {
            bitmap = null;
        }
    }

    private List<MessageObject> getMessagesBySessionKey(String sessionKey) {
        // The query returns a string that MessagingHelper parses into message objects.
        String data = QueryLibrary.UserDb.with(activity.getApplicationContext()).findMessagesBySessionKey(sessionKey, false);
        return MessagingHelper.getMessageList(activity, data);
    }

    /**
     * Returns the first matching chat, or null when there is none, in which case onCreate finishes
     * the activity.
     */
    private ChatObject getChatBySessionKey(String sessionKey) {
        ChatObject chatObject = null;
        String data = QueryLibrary.UserDb.with(activity.getApplicationContext()).findChatBySessionKey(sessionKey);
        List<ChatObject> chatObjectList = MessagingHelper.getChatsFromDb(activity, data);
        if (chatObjectList.size() > 0) {
            chatObject = chatObjectList.get(0);
        }
        return chatObject;
    }

    @SuppressLint({"NewApi", "LongLogTag"})
    private void displayVideoChatButton() {
        // The button starts hidden and becomes visible only if an active row of the current show
        // lists a matching flag.
        startVideoChat.setVisibility(View.GONE);
        //get attr with type 996
        String query = "select " +
                "sup_mast.key_id, " +
                "sup_mast.custom_text4 " +
                "From SHOW_DB.sup_mast " +
                "Where sup_mast.show_id = ? " +
                "and sup_mast.active = 1 " +
                "and sup_mast.type = 996 " +
                "and sup_mast.custom_text4 is not null ";
        Cursor cursor = null;
        try {
            SQLiteDatabase db = DatabaseHelper.getInstance(getApplicationContext()).db;
            cursor = db.rawQuery(query, new String[]{String.valueOf(keyKeeper.getShowKey())});
            if (cursor != null && cursor.getCount() > 0) {
                // Iterate through all results
                if (cursor.moveToFirst()) {
                    do {
                        @SuppressLint("Range") String key_id = cursor.getString(cursor.getColumnIndex("custom_text4"));
                        // custom_text4 holds a comma-separated list, and each token is compared
                        // ignoring case but not trimmed. Example: "allow_vid_chat,audio_only"
                        // shows the button and sets audioOnly, while " audio_only" with a leading
                        // space matches nothing. Flags from all rows add up.
                        String[] values = key_id.split(",");
                        for (String s : values) {
                            if (s.equalsIgnoreCase("allow_vid_chat")) {
                                startVideoChat.setVisibility(View.VISIBLE);
                            } else if (s.equalsIgnoreCase("audio_only")) {
                                startVideoChat.setVisibility(View.VISIBLE);
                                audioOnly = true;
                            }
                        }
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public void onActivityResult(int reqCode, int resCode, Intent data) {
        super.onActivityResult(reqCode, resCode, data);

        if (reqCode == VIDEO_CHAT_ACTIVITY) {
            if (resCode == RESULT_OK) {
                // A finished call posts a second notice, this time with isAudioCall false.
                sendMessage(true, false);
            }
        } else {
            //image capture or image picker result
            if (reqCode == 0 || reqCode == 1) {
                // The picker dialog is dismissed for any result code; only RESULT_OK loads an
                // image, and that image replaces any earlier one.
                if (profilePictureDialog != null) {
                    profilePictureDialog.dismiss();
                }

                if (resCode == RESULT_OK) {
                    bitmap = ImageUtils.getBitmapFromIntent(activity, data);
                    Glide.with(this)
                            .load(bitmap)
                            .fitCenter()
                    .into(imageViewAddedImage);
                    relativeLayoutAddedImage.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void onMessageSent(String sessionKey) {
        // The reload and adapter update are posted to the UI thread, since views must be changed
        // there whatever thread calls back.
        runOnUiThread(() -> {
            messages = getMessagesBySessionKey(sessionKey);
            messageAdapter.updateData(messages);
        });
    }

    @Override
    public void onImageClick(MessageObject message) {
        Intent showImage = new Intent(this, MessagingImageDetailActivity.class);
        showImage.putExtra("MESSAGE_IMAGE", message.getImage());
        startActivity(showImage);
    }

    /**
     * Deletes message (if the message is theirs) by setting active state to false.
     *
     * @param message The {@link MessageObject} to delete.
     */
    @Override
    public void onLongClick(MessageObject message) {
        // Only the sender may delete; a long click on anyone else's message does nothing. Deleting
        // is a soft delete: active is set to false, the message is saved with task code 700, and
        // the list is reloaded on success.
        String senderKey = message.getSender().getKeyId();
        //delete message if its yours
        if (senderKey.equals(keyKeeper.getUserKey())) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            String[] options = {"Delete Message"};
            builder.setItems(options, (dialog, position) -> {
                switch (position) {
                    case 0:
                        new AlertDialog.Builder(activity)
                                .setTitle("Delete this message?")
                                .setMessage("The message will be removed from this conversation")
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .setPositiveButton(android.R.string.yes, (dialog1, which) -> {
                                    message.setActive(false);

                                    new MessagingAsyncTask(activity.getApplicationContext(), 700, () -> {
                                    }, success -> {
                                        if (success && !activity.isDestroyed() && !activity.isFinishing()) {
                                            messages = getMessagesBySessionKey(message.getSessionKey());
                                            messageAdapter.updateData(messages);
                                        } else if (!activity.isDestroyed() && !activity.isFinishing()){
                                            new AlertDialog.Builder(activity)
                                                    .setTitle("Error")
                                                    .setMessage("An error has occurred while deleting the message")
                                                    .setPositiveButton(android.R.string.ok, null)
                                                    .setIcon(android.R.drawable.ic_dialog_alert).show();
                                        }
                                    }).execute(message);
                                })
                                .setNegativeButton(android.R.string.no, null)
                                .setIcon(android.R.drawable.ic_dialog_alert).show();
                        break;
                }
            });
            builder.create();
            builder.show();
        }
    }
}
