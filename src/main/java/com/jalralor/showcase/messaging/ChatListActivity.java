/*
 * Lists the user's chats from the local user database, grouped under one header per chat type, and
 * lets the user start a group chat. The activity hosts PrivateConversationsListFragment and
 * handles the attendee search result. The fragment reads chat types, chats and each chat's latest
 * message through QueryLibrary queries and shows them through ChatListAdapter. It refreshes after
 * a MessagingAsyncTask sync or a broadcast. Rows are either headers or Object[] pairs of chat and
 * latest message.
 */
package com.jalralor.showcase.messaging;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.jalralor.showcase.R;
import com.jalralor.showcase.db.DatabaseHelper;
import com.jalralor.showcase.messaging.messagingViewHolders.ChatThreadViewHolder;
import com.jalralor.showcase.messaging.obj.ChatObject;
import com.jalralor.showcase.messaging.obj.MessageObject;
import com.jalralor.showcase.obj.Attendee;
import com.jalralor.showcase.persistent.KeyKeeper;
import com.jalralor.showcase.persistent.Theme;
import com.jalralor.showcase.querylibrary.QueryLibrary;
import com.jalralor.showcase.ui1.individual.attendee.AttendeeListDataBroker;
import com.jalralor.showcase.ui1.search.SearchActivity;
import com.jalralor.showcase.ui1.viewHolder.HeaderViewHolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * The user's conversations grouped by chat type; a new group chat starts from an attendee search.
 */
public class ChatListActivity extends AppCompatActivity {

    /**
     * Request code that ties the search screen's result to onActivityResult.
     */
    private static final int NEW_GROUP_CHAT = 700;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_list);
        Theme theme = Theme.getInstance(getApplicationContext());
        getWindow().setStatusBarColor(theme.getThemeColorTop());
        findViewById(R.id.view_top_nav).setBackgroundColor(theme.getThemeColorTop());
        findViewById(R.id.linearLayout_back).setOnClickListener(v -> onBackPressed());
        // The search opens with every attendee searchable and in new-group mode; the chosen
        // attendee comes back in onActivityResult.
        findViewById(R.id.imageView_new_group_chat).setOnClickListener(v -> startActivityForResult(
                new SearchActivity.SearchActivityBuilder().setActivity(this)
                        .setHint(getString(R.string.messaging_new_group_chat))
                        .setSearchableAttendees(new AttendeeListDataBroker(this, false).getAllAttendees())
                        .setNewGroupChat(true)
                        .create(), NEW_GROUP_CHAT));
        // Only on first creation: after recreation the fragment manager restores the existing
        // fragment, and adding again would stack a second one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, new PrivateConversationsListFragment())
                    .commit();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or empty results are ignored.
        if (requestCode == NEW_GROUP_CHAT && resultCode == RESULT_OK && data != null) {
            // The participant arrives as Attendee JSON under NEW_GROUP_CHAT_PARTICIPANT.
            Attendee attendee = new Gson().fromJson(data.getStringExtra("NEW_GROUP_CHAT_PARTICIPANT"), Attendee.class);
            String userKey = KeyKeeper.getInstance(getApplicationContext()).getUserKey();
            // Participants are the current user and the chosen attendee's parent key; the chat
            // type is group_chat, and a new upper-case random UUID is passed as its last argument.
            ChatObject chat = MessagingHelper.createNewChat(this, new ArrayList<>(Arrays.asList(userKey, attendee.getParentKey())),
                    getString(R.string.messaging_group_chat), getString(R.string.messaging_group_chat), "group_chat",
                    UUID.randomUUID().toString().toUpperCase());
            // The chat is handed to MessagingAsyncTask with code 400 and no-op callbacks, so this
            // screen neither waits for nor reports the outcome.
            new MessagingAsyncTask(getApplicationContext(), 400, () -> {
            }, success -> {
            }).execute(chat, this);
        }
    }

    public static class PrivateConversationsListFragment extends Fragment {

        /**
         * Action of the broadcast that makes a resumed list reload from the database.
         */
        public static final String CHAT_LIST_FRAGMENT_RECEIVER = "CHAT_LIST_FRAGMENT_RECEIVER";
        /**
         * Static, so it reports on whichever instance is resumed: true between onResume and
         * onPause.
         */
        private static boolean activityActive;

        private final ChatListAdapter adapter = new ChatListAdapter();
        private SwipeRefreshLayout swipeRefreshLayout;
        private TextView textViewNoChats;

        private final BroadcastReceiver chatListReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                reload();
            }
        };

        public static boolean isActivityActive() {
            return activityActive;
        }

        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_chat_list, container, false);
            RecyclerView recyclerView = view.findViewById(R.id.recyclerview_chat_list);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            recyclerView.setAdapter(adapter);
            textViewNoChats = view.findViewById(R.id.textView_no_chats);
            swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_chat_list);
            // A pull starts the same sync that onResume runs.
            swipeRefreshLayout.setOnRefreshListener(this::sync);
            return view;
        }

        @Override
        public void onResume() {
            super.onResume();
            activityActive = true;
            IntentFilter filter = new IntentFilter(CHAT_LIST_FRAGMENT_RECEIVER);
            // From API 33 the receiver is registered as not exported, so broadcasts from other
            // apps do not reach it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                requireActivity().registerReceiver(chatListReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                requireActivity().registerReceiver(chatListReceiver, filter);
            }
            // Local data is shown at once; the sync then fetches new data and reloads again when
            // it finishes.
            reload();
            sync();
        }

        @Override
        public void onPause() {
            super.onPause();
            activityActive = false;
            // Pairs with the registration in onResume, so the receiver is registered only while
            // the fragment is resumed.
            requireActivity().unregisterReceiver(chatListReceiver);
        }

        private void sync() {
            // The spinner is stopped by the sync callback whatever the result.
            swipeRefreshLayout.setRefreshing(true);
            new MessagingAsyncTask(requireContext(), 100, () -> {
            }, success -> {
                swipeRefreshLayout.setRefreshing(false);
                // The callback may come after the fragment was removed; reload needs an activity,
                // so it is skipped then.
                if (isAdded()) {
                    reload();
                }
            }).execute();
        }

        /**
         * Rebuilds all rows from the database each time. For type A with 2 chats and type B with
         * none, the rows are header A followed by two chat pairs, and B gets no header.
         */
        private void reload() {
            Activity activity = requireActivity();
            QueryLibrary.UserDb queries = QueryLibrary.UserDb.with(activity.getApplicationContext());
            List<Object> rows = new ArrayList<>();
            for (String type : getChatTypes(activity, queries.findChatTypes())) {
                List<ChatObject> chats = MessagingHelper.getChatsFromDb(activity, queries.findChatsByType(type));
                if (chats.isEmpty()) {
                    continue;
                }
                rows.add(new HeaderViewHolder.v6Header(getTypeTitle(type)));
                for (ChatObject chat : chats) {
                    List<MessageObject> latest = MessagingHelper.getMessageList(activity, queries.findMessagesBySessionKey(chat.getSession_key(), true));
                    // Each chat row pairs the chat with the first message the query returns, or
                    // null when the chat has none.
                    rows.add(new Object[]{chat, latest.isEmpty() ? null : latest.get(0)});
                }
            }
            // Rows are replaced wholesale, so the whole list is redrawn.
            adapter.rows = rows;
            adapter.notifyDataSetChanged();
            // The empty-state text shows only when no type had any chat.
            textViewNoChats.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
        }

        /**
         * Reads the first column of each row as a type name; query errors are not caught here.
         */
        private static List<String> getChatTypes(Activity activity, String sql) {
            List<String> types = new ArrayList<>();
            try (Cursor cursor = DatabaseHelper.getInstance(activity.getApplicationContext()).db.rawQuery(sql, null)) {
                while (cursor.moveToNext()) {
                    types.add(cursor.getString(0));
                }
            }
            return types;
        }

        /**
         * Known types map to string resources; any other type is shown under its raw name.
         */
        private String getTypeTitle(String type) {
            switch (type) {
                case "private_chat":
                    return getString(R.string.messaging_type_private);
                case "group_chat":
                    return getString(R.string.messaging_type_group);
                case "discussion_group":
                    return getString(R.string.messaging_type_discussion);
                case "session_group":
                    return getString(R.string.messaging_type_session);
                case "exhibitor":
                    return getString(R.string.messaging_type_exhibitor);
                default:
                    return type;
            }
        }

        private class ChatListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
            List<Object> rows = new ArrayList<>();

            @Override
            public int getItemViewType(int position) {
                // 0 marks a header row and 1 a chat pair; onCreateViewHolder picks the holder from
                // this value.
                return rows.get(position) instanceof HeaderViewHolder.v6Header ? 0 : 1;
            }

            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                if (viewType == 0) {
                    return new HeaderViewHolder(HeaderViewHolder.easyInflater(inflater, parent));
                }
                return new ChatThreadViewHolder(inflater.inflate(R.layout.view_holder_chat_thread, parent, false));
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                Object row = rows.get(position);
                // The holder class decides the binding, matching the view type chosen from the
                // row.
                if (holder instanceof HeaderViewHolder) {
                    ((HeaderViewHolder) holder).bind((HeaderViewHolder.v6Header) row);
                } else {
                    Object[] chatAndLatest = (Object[]) row;
                    ((ChatThreadViewHolder) holder).bind(requireActivity(), (ChatObject) chatAndLatest[0], (MessageObject) chatAndLatest[1]);
                }
            }

            @Override
            public int getItemCount() {
                return rows.size();
            }
        }
    }
}
