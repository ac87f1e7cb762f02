/*
 * Builds the conversation settings dialog: a mute switch and, except for discussion groups, a
 * participant list. The constructor inflates the view, shows a loading block and starts a chat
 * refresh (task code 800). Only when that refresh succeeds does it read the chat back from the
 * local database, set the switch, attach the switch listener and fill the participant list. build
 * must run before dismiss, because dismiss uses the dialog that build creates. Toggling the switch
 * calls a web endpoint for session_group chats and otherwise edits the hide-alerts list locally
 * and saves the chat.
 */
package com.jalralor.showcase.messaging.privateMessages;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalralor.showcase.R;
import com.jalralor.showcase.messaging.MessagingAsyncTask;
import com.jalralor.showcase.messaging.MessagingHelper;
import com.jalralor.showcase.messaging.obj.ChatObject;
import com.jalralor.showcase.obj.Attendee;
import com.jalralor.showcase.persistent.KeyKeeper;
import com.jalralor.showcase.querylibrary.QueryLibrary;
import com.jalralor.showcase.ui1.customviews.CustomLoadingBlock;
import com.jalralor.showcase.ui1.individual.attendee.v6AttendeeAdapter;
import com.jalralor.showcase.utils.AttendeeFromUserKey;
import com.jalralor.showcase.webservices.Server;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class ConversationSettingsDialog implements v6AttendeeAdapter.ClickCallBack {

    private final AlertDialog.Builder builder;
    private AlertDialog dialog;
    private final Activity activity;
    /**
     * Its state is set from the refreshed chat, and only then does showHideAlertsListener attach
     * its listener.
     */
    private final Switch muteConversationSwitch;
    private final CustomLoadingBlock customLoadingBlock;

    public ConversationSettingsDialog(Activity activity, String sessionKey) {
        this.activity = activity;
        this.builder = new AlertDialog.Builder(activity);

        View mView = activity.getLayoutInflater().inflate(R.layout.dialog_conversation_settings, null);
        builder.setView(mView);
        muteConversationSwitch = mView.findViewById(R.id.conversation_settings_mute);
        customLoadingBlock = mView.findViewById(R.id.settings_loading_block);

        TextView textViewParticipants = mView.findViewById(R.id.textview_participants_settings);
        RecyclerView recyclerViewParticipants = mView.findViewById(R.id.recyclerview_conversation_settings);

        KeyKeeper keyKeeper = KeyKeeper.getInstance(activity);

        customLoadingBlock.setVisibility(View.VISIBLE);
        customLoadingBlock.showRightAway();

        new MessagingAsyncTask(activity.getApplicationContext(), 800, () -> {}, success -> {
            customLoadingBlock.dismiss();
            customLoadingBlock.setVisibility(View.GONE);
            if (success) {
                String data = QueryLibrary.UserDb.with(activity.getApplicationContext()).findChatBySessionKey(sessionKey);
                List<ChatObject> chatObjectList = MessagingHelper.getChatsFromDb(activity, data);
                if (chatObjectList.size() > 0 && chatObjectList.get(0) != null) {
                    ChatObject chatObject = chatObjectList.get(0);

                    //set mute convo to true/false
                    if (chatObject.getHideAlerts() != null) {
                        // A null hide-alerts list counts as not muted. The switch is set before
                        // the listener is attached on the next line, so the initial state does not
                        // trigger a save or a web call.
                        muteConversationSwitch.setChecked(chatObject.getHideAlerts().contains(keyKeeper.getUserKey()));
                    } else {
                        muteConversationSwitch.setChecked(false);
                    }
                    showHideAlertsListener(chatObject);

                    List<Attendee> participants = new ArrayList<>();
                    //filter duplicate participants
                    HashSet<String> participantsSet = new HashSet<>(chatObject.getParticipants());
                    for (String userID : participantsSet) {
                        Attendee attendee = AttendeeFromUserKey.get(userID, activity.getApplicationContext(), true);
                        if (attendee != null) {
                            participants.add(attendee);
                        }
                    }
                    // Discussion groups hide the whole participants section; other types get a
                    // fresh layout manager and adapter each time the refresh succeeds.
                    if (chatObject.getType().equalsIgnoreCase("discussion_group")) {
                        //hide participants for discussion group
                        textViewParticipants.setVisibility(View.GONE);
                        recyclerViewParticipants.setVisibility(View.GONE);
                    } else {
                        textViewParticipants.setVisibility(View.VISIBLE);
                        recyclerViewParticipants.setLayoutManager(new LinearLayoutManager(activity));
                        ChatParticipantsAdapter adapter = new ChatParticipantsAdapter(false, this);
                        recyclerViewParticipants.setAdapter(adapter);
                        adapter.updateData(participants);
                    }
                }
            }
        }).execute(sessionKey);
    }

    public AlertDialog build() {
        dialog = builder.create();
        // With cancelable off, back and outside taps do not close the dialog.
        // ConversationActivity's later setCanceledOnTouchOutside(true) turns cancelling back on,
        // and its key listener handles back.
        dialog.setCancelable(false);

        return dialog;
    }

    public void dismiss() {
        // Throws if build was never called, since dialog is assigned only there.
        dialog.dismiss();
    }

    private void showHideAlertsListener(ChatObject chatObject) {

        KeyKeeper keyKeeper = KeyKeeper.getInstance(activity);
        //set up mute convo Switch listener
        muteConversationSwitch.setOnCheckedChangeListener((compoundButton, isMuted) -> {
            // A missing chat or chat type goes to displayErrorMessage and changes nothing.
            if (chatObject != null && !TextUtils.isEmpty(chatObject.getType())) {
                if (chatObject.getType().equalsIgnoreCase("session_group")) {
                    //this chat is a session group chat, therefore, call web service to add/remove userKey from chat hide alerts array
                    String deepUrl = "https://data.mongodb-api.com/app/YOUR_APP_ID/endpoint/Messaging/EditHideAlertForChat?clientId="
                            + keyKeeper.getClientKey() + "&showId=" + keyKeeper.getShowKey()
                            + "&session_key=" + chatObject.getSession_key() + "&user_key=" + keyKeeper.getUserKey() + "&hide=" + (isMuted ? 1 : 0);

                    // Network work runs on its own thread because Android forbids it on the main
                    // thread. A failure is only printed, and the switch stays where the user moved
                    // it.
                    new Thread(() -> {
                        Server server = new Server();
                        try {
                            server.run(deepUrl);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }).start();
                } else {
                    //not a session group chat, therefore needs to be updated manually and saved
                    if (isMuted) {
                        if (chatObject != null && chatObject.getHideAlerts() != null) {
                            chatObject.addToHideAlerts(keyKeeper.getUserKey());
                        } else if (chatObject != null){
                            List<String> hideAlerts = new ArrayList<>();
                            hideAlerts.add(keyKeeper.getUserKey());
                            chatObject.setHideAlerts(hideAlerts);
                        } else {
                            displayErrorMessage();
                        }
                    } else {
                        if (chatObject != null && chatObject.getHideAlerts() != null) {
                            chatObject.removeFromHideAlerts(keyKeeper.getUserKey());
                        } else {
                            displayErrorMessage();
                        }
                    }

                    // Saved with task code 600 and the result ignored, as in
                    // ConversationActivity's participant fix-up.
                    new MessagingAsyncTask(activity.getApplicationContext(), 600, () -> {
                    }, success -> {

                    }).execute(chatObject);
                }
            } else {
                displayErrorMessage();
            }
        });
    }

    private void displayErrorMessage() {
    }

    //clicking chat settings participants
    @Override
    public void onItemClick(Attendee attendee) {
        // Tapping a participant opens that attendee's detail screen over the current activity.
        attendee.openDetailActivity(activity);
    }

    @Override
    public void onRemoveItemClick(Attendee attendee) {

    }
}
