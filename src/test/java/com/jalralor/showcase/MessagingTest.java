/*
 * Robolectric tests of messaging: opening a conversation from an attendee, sending and listing
 * messages, creating a private chat, the settings dialog and mute, a failed send, an unknown chat
 * key and video calls. setUp signs in as Anna and runs a messaging sync, and waits for its result
 * before any test begins, so chats such as the one between Anna and Ben are already in the local
 * database. The tests check what reached the stub server through StubServer.received(). They read
 * screens through texts, which lays out recycler views at a fixed size before collecting their
 * text.
 */
package com.jalralor.showcase;

import static com.jalralor.showcase.TestShows.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalralor.showcase.detailbuttongroup.buttons.MessageButton;
import com.jalralor.showcase.messaging.ChatListActivity;
import com.jalralor.showcase.ui1.home.HomeActivity;
import com.jalralor.showcase.messaging.MessagingAsyncTask;
import com.jalralor.showcase.messaging.MessagingHelper;
import com.jalralor.showcase.messaging.obj.ChatObject;
import com.jalralor.showcase.messaging.privateMessages.ConversationActivity;
import com.jalralor.showcase.messaging.videoChat.VideoChatActivity;
import com.jalralor.showcase.obj.Attendee;
import com.jalralor.showcase.persistent.KeyKeeper;
import com.jalralor.showcase.querylibrary.QueryLibrary;
import com.jalralor.showcase.ui1.individual.attendee.AttendeeDetailActivity;
import com.jalralor.showcase.utils.AttendeeFromUserKey;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MessagingTest {
    /**
     * Keys of the two attendees, their shared private chat and the keynote session chat in the
     * sample show.
     */
    private static final String ANNA = "A77E0000-0000-4000-8000-000000000001";
    private static final String BEN = "A77E0000-0000-4000-8000-000000000002";
    private static final String ANNA_AND_BEN = "C4A70000-0000-4000-8000-000000000001";
    private static final String KEYNOTE_CHAT = "5E550000-0000-4000-8000-000000000001";

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * A bare activity used as the starting context for helpers that open other screens, so their
     * intents can be read from its shadow.
     */
    private Activity host;

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
        TestShows.openSampleShow(context);
        host = Robolectric.buildActivity(Activity.class).setup().get();
        TestShows.signIn("anna.berg@example.com");
        AtomicReference<Boolean> synced = new AtomicReference<>();
        // The sync reports through its last callback. The reference stays null until then, and the
        // assertion needs that report to be true.
        new MessagingAsyncTask(context, 100, () -> { }, synced::set).execute();
        assertTrue(waitFor(synced::get));
    }

    @Test
    public void aMessageToAnAttendeeOpensTheirConversationAndASentMessageShowsThereAndInTheChatList() {
        // The detail is opened from the bare host, so its intent is read from the host's shadow
        // and used to build the real detail activity.
        AttendeeFromUserKey.get(BEN, context, true).openDetailActivity(host);
        AttendeeDetailActivity detail = Robolectric.buildActivity(AttendeeDetailActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        View root = detail.getWindow().getDecorView();
        // The view tree is given a fixed 1080 by 4000 size so that its views are laid out before
        // the search by content description.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 4000);
        ArrayList<View> messageButtons = new ArrayList<>();
        root.findViewsWithText(messageButtons, "Message", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        messageButtons.get(0).performClick();
        Intent opened = waitFor(() -> shadowOf(detail).getNextStartedActivity());
        assertEquals(ConversationActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(ANNA_AND_BEN, opened.getStringExtra(ConversationActivity.SESSION_KEY));

        ActivityController<ConversationActivity> controller = Robolectric.buildActivity(ConversationActivity.class, opened).setup();
        ConversationActivity conversation = controller.get();
        assertEquals("Ben Okafor", ((TextView) conversation.findViewById(R.id.textView_recipient)).getText().toString());
        RecyclerView list = conversation.findViewById(R.id.recyclerview_message_list_fragment);
        assertTrue(texts(list).contains("Hi Ben, see you at the keynote?"));
        // Some row must begin with Ben's name followed by a bullet and a space.
        assertTrue(texts(list).stream().anyMatch(text -> text.startsWith("Ben Okafor \u25CF ")));

        ((TextView) conversation.findViewById(R.id.editText_message)).setText("See you at 9, Ben");
        conversation.findViewById(R.id.textView_send).performClick();
        waitFor(() -> texts(list).contains("See you at 9, Ben") ? true : null);
        // Adapter position 0 must hold the text just sent.
        assertTrue(texts(list.findViewHolderForAdapterPosition(0).itemView).contains("See you at 9, Ben"));
        // The stub server logs the message URL-encoded, with each space as %20 and the comma as
        // %2C.
        assertTrue(StubServer.received().toString(), StubServer.received().contains("SaveMessage " + ANNA_AND_BEN + " See%20you%20at%209%2C%20Ben"));
        controller.pause();

        HomeActivity home = TestShows.startHome();
        home.navigate(HomeActivity.NET_CODE_MESSAGES, "Messages", null);
        // Navigating to Messages starts the chat list as a separate activity, built here from the
        // recorded intent.
        Intent chatListIntent = shadowOf(home).getNextStartedActivity();
        ChatListActivity chatList = Robolectric.buildActivity(ChatListActivity.class, chatListIntent).setup().get();
        RecyclerView chats = chatList.findViewById(R.id.recyclerview_chat_list);
        List<String> expected = List.of("Private chats", "Ben Okafor", "See you at 9, Ben", "Session chats", "Opening Keynote: The Next Ten Years");
        // The lambda returns null until all expected headers and rows are shown, so the sent
        // message has reached the chat list.
        List<String> rows = waitFor(() -> {
            List<String> shown = texts(chats);
            return shown.containsAll(expected) ? shown : null;
        });
        // Ben's row is taken as the child right after the index of the "Private chats" header in
        // the collected texts.
        View benRow = chats.getChildAt(rows.indexOf("Private chats") + 1);
        benRow.performClick();
        assertEquals(ANNA_AND_BEN, shadowOf(chatList).getNextStartedActivity().getStringExtra(ConversationActivity.SESSION_KEY));
    }

    @Test
    public void aNewPrivateChatIsCreatedOnTheServerAndOpened() {
        Attendee carla = AttendeeFromUserKey.get("A77E0000-0000-4000-8000-000000000003", context, true);
        assertNotNull(carla);
        // The button must make the server create a chat, whose new key is then read from the
        // started intent.
        new MessageButton(host, carla).onButtonClick();
        Intent opened = waitFor(() -> shadowOf(host).getNextStartedActivity());
        String key = opened.getStringExtra(ConversationActivity.SESSION_KEY);
        assertTrue(StubServer.received().contains("SaveChat " + key));
        ChatObject chat = MessagingHelper.getChatsFromDb(host, QueryLibrary.UserDb.with(context).findChatBySessionKey(key)).get(0);
        // Participants are stored with the signed-in user first and the recipient second.
        assertEquals(List.of(ANNA, carla.getParentKey()), chat.getParticipants());
        assertEquals("private_chat", chat.getType());
        assertEquals(carla.getFirstName() + " " + carla.getLastName(), MessagingHelper.getRecipientText(host, chat));
    }

    @Test
    public void settingsShowParticipantsAndMuteAChatAndAFailedSendIsReported() {
        Intent intent = new Intent(context, ConversationActivity.class).putExtra(ConversationActivity.SESSION_KEY, ANNA_AND_BEN);
        ConversationActivity conversation = Robolectric.buildActivity(ConversationActivity.class, intent).setup().get();
        conversation.findViewById(R.id.imageView_settings).performClick();
        Dialog settings = ShadowDialog.getLatestDialog();
        RecyclerView participants = settings.findViewById(R.id.recyclerview_conversation_settings);
        // The lambda returns null until at least two participant names are shown.
        List<String> names = waitFor(() -> texts(participants).size() >= 2 ? texts(participants) : null);
        assertTrue(names.containsAll(List.of("Anna Berg", "Ben Okafor")));
        Switch mute = settings.findViewById(R.id.conversation_settings_mute);
        assertFalse(mute.isChecked());
        mute.setChecked(true);
        // Muting is checked through the stored chat: Anna's key must appear in its hide-alerts
        // list.
        waitFor(() -> hideAlerts(ANNA_AND_BEN).contains(ANNA) ? true : null);

        ConversationActivity sessionChat = Robolectric.buildActivity(ConversationActivity.class,
                new Intent(context, ConversationActivity.class).putExtra(ConversationActivity.SESSION_KEY, KEYNOTE_CHAT)).setup().get();
        sessionChat.findViewById(R.id.imageView_settings).performClick();
        Dialog sessionSettings = ShadowDialog.getLatestDialog();
        // The switch is returned only once the loading block is gone, so it is toggled after the
        // dialog has loaded its state.
        Switch sessionMute = waitFor(() -> {
            Switch s = ShadowDialog.getLatestDialog().findViewById(R.id.conversation_settings_mute);
            return ShadowDialog.getLatestDialog().findViewById(R.id.settings_loading_block).getVisibility() == View.GONE ? s : null;
        });
        sessionMute.setChecked(true);
        // For the session chat, the local row is checked only after another sync of that one chat,
        // and the whole step is repeated until Anna shows up in its hide-alerts list.
        waitFor(() -> {
            AtomicReference<Boolean> synced = new AtomicReference<>();
            new MessagingAsyncTask(context, 800, () -> { }, synced::set).execute(KEYNOTE_CHAT);
            return waitFor(synced::get) && hideAlerts(KEYNOTE_CHAT).contains(ANNA) ? true : null;
        });

        // Only the next SaveMessage call fails, so just the send below is affected.
        StubServer.failNext("Messaging/SaveMessage");
        ((TextView) conversation.findViewById(R.id.editText_message)).setText("Lost message");
        conversation.findViewById(R.id.textView_send).performClick();
        // The error dialog is taken to be any latest dialog other than the session settings dialog
        // opened before it.
        Dialog error = waitFor(() -> ShadowDialog.getLatestDialog() != sessionSettings ? ShadowDialog.getLatestDialog() : null);
        assertTrue(texts(error.getWindow().getDecorView()).contains("There was an error while sending the message"));
        // A failed message must not stay in the conversation list.
        assertFalse(texts(conversation.findViewById(R.id.recyclerview_message_list_fragment)).contains("Lost message"));

        ConversationActivity unknownChat = Robolectric.buildActivity(ConversationActivity.class,
                new Intent(context, ConversationActivity.class).putExtra(ConversationActivity.SESSION_KEY, "C4A70000-0000-4000-8000-0000000000FF")).setup().get();
        // A key with no stored chat must make the conversation finish during setup.
        assertTrue(unknownChat.isFinishing());
    }

    @Test
    public void theCallButtonStartsAVideoCallAndAFinishedCallPostsItsNotice() {
        Intent intent = new Intent(context, ConversationActivity.class).putExtra(ConversationActivity.SESSION_KEY, ANNA_AND_BEN);
        ConversationActivity conversation = Robolectric.buildActivity(ConversationActivity.class, intent).setup().get();
        View call = conversation.findViewById(R.id.start_video_chat);
        assertEquals(View.VISIBLE, call.getVisibility());
        // Notices are counted before the call so that the waits below check the increase only.
        int notices = callNotices();
        TextView draft = conversation.findViewById(R.id.editText_message);
        draft.setText("Draft for later");
        call.performClick();
        // The call screen is started for a result, which the conversation gets back once the call
        // ends.
        Intent toCall = shadowOf(conversation).getNextStartedActivityForResult().intent;
        assertEquals(VideoChatActivity.class.getName(), toCall.getComponent().getClassName());
        // Starting the call must post one Call notice and leave the draft text untouched.
        waitFor(() -> callNotices() == notices + 1 ? true : null);
        assertEquals("Draft for later", draft.getText().toString());

        VideoChatActivity videoChat = Robolectric.buildActivity(VideoChatActivity.class, toCall).setup().get();
        assertTrue(((TextView) videoChat.findViewById(R.id.textView_call_info)).getText().toString().contains(ANNA_AND_BEN));
        videoChat.findViewById(R.id.button_hang_up).performClick();
        // The result is passed back to the conversation by hand through its shadow, and it must
        // post a second Call notice.
        shadowOf(conversation).receiveResult(toCall, shadowOf(videoChat).getResultCode(), null);
        waitFor(() -> callNotices() == notices + 2 ? true : null);
    }

    private static int callNotices() {
        // Counts stub server entries that exactly match a Call notice in the Anna and Ben chat.
        return Collections.frequency(StubServer.received(), "SaveMessage " + ANNA_AND_BEN + " Call");
    }

    private List<String> hideAlerts(String sessionKey) {
        List<ChatObject> chats = MessagingHelper.getChatsFromDb(host, QueryLibrary.UserDb.with(context).findChatBySessionKey(sessionKey));
        // Returns an empty list while the chat is not yet stored, so callers can keep waiting
        // without a null check.
        return chats.isEmpty() ? List.of() : chats.get(0).getHideAlerts();
    }

    private static List<String> texts(View root) {
        // Runs pending main-thread work first so the text read includes the latest updates.
        shadowOf(Looper.getMainLooper()).idle();
        if (root instanceof RecyclerView) {
            // Recycler views create no child rows until measured and laid out, so a fixed 1080 by
            // 4000 size is forced before collecting text.
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 4000);
        }
        List<String> out = new ArrayList<>();
        TestShows.collect(root, out);
        return out;
    }
}
