/*
 * A search screen that filters one kind of list (sessions, speakers, exhibitors or attendees) as
 * the user types. The caller builds the launch Intent with SearchActivityBuilder, which writes the
 * chosen list as JSON to a file and records its kind in EXTRA_CLASS_TYPE. onCreate reads that kind
 * and calls one createSearchUiFor method. That method installs an adapter, starts a worker thread
 * that reads the list back from the file, and adds a TextWatcher that filters on each edit.
 * Speakers, exhibitors and attendees are queried through an index object's searchPrefix, while
 * sessions are matched by substring over several fields in this class. In group-chat mode, tapping
 * an attendee returns it to the caller as JSON instead of opening its detail page.
 */
package com.jalralor.showcase.ui1.search;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalralor.showcase.R;
import com.jalralor.showcase.db.DatabaseHelper;
import com.jalralor.showcase.floorplan.CustomBoothLabels;
import com.jalralor.showcase.obj.Attendee;
import com.jalralor.showcase.obj.Exhibitor;
import com.jalralor.showcase.obj.HomeItem;
import com.jalralor.showcase.obj.SessionObject;
import com.jalralor.showcase.obj.Speaker;
import com.jalralor.showcase.persistent.Theme;
import com.jalralor.showcase.querylibrary.QueryLibrary;
import com.jalralor.showcase.ui1.exhibitor.v6ExhibitorAdapter;
import com.jalralor.showcase.ui1.individual.attendee.v6AttendeeAdapter;
import com.jalralor.showcase.ui1.individual.speaker.v6SpeakerAdapter;
import com.jalralor.showcase.ui1.session.SessionAdapter;
import com.jalralor.showcase.utils.ActivityUtils;
import com.jalralor.showcase.utils.AnimationUtils;
import com.jalralor.showcase.utils.DiskStorageUtilsKt;
import com.jalralor.showcase.utils.StatusBarUtilsKt;
import com.jalralor.showcase.utils.ToolBarUtilsKt;
import com.google.android.material.textfield.TextInputEditText;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SearchActivity extends AppCompatActivity {

    /**
     * Intent key naming which list to search. Its value should be one of the builder's CLASS_TYPE
     * constants; an unknown value leaves the list with no adapter.
     */
    public static final String EXTRA_CLASS_TYPE = "EXTRA_CLASS_TYPE";
    /**
     * Intent key for the text shown in searchHint while the query is empty. The builder sets it to
     * an empty string until setHint overrides it.
     */
    public static final String EXTRA_SEARCH_HINT = "EXTRA_SEARCH_HINT";

    private TextInputEditText searchText;
    private TextView searchHint;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;

    private Thread attendeeSearchThread = null;
    private Thread mostRecentThread;
    private boolean progressBarVisible = false;

    /**
     * Holds the sessions to match against. The load thread in createSearchUiForSessions replaces
     * the whole list; until that happens, the filter loops over this empty list and shows no
     * matches.
     */
    private List<SessionObject> searchableSessions = new ArrayList<>();
    /**
     * Read from the builder's group-chat extra. Only the attendee click handler checks it, to
     * decide between returning a result and opening a detail page.
     */
    private boolean newGroupChat = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        ActivityUtils.setOrientation(this);
        StatusBarUtilsKt.setTransparentStatusBar(this, Theme.getInstance(this).getThemeColorTop());

        setSupportActionBar(findViewById(R.id.toolbar));
        ToolBarUtilsKt.setToolBarForDetail(getSupportActionBar(), this, -1);

        searchText = findViewById(R.id.search_et);
        recyclerView = findViewById(R.id.search_rv);
        searchHint = findViewById(R.id.search_hint);
        progressBar = findViewById(R.id.attendee_search_progress_bar);




        // Each setup method shares this one RecyclerView and only swaps in its own adapter, so the
        // layout manager and the vertical dividers are set once here.
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(recyclerView.getContext(), DividerItemDecoration.VERTICAL));

        Intent intent = getIntent();
        // Without a class type there is nothing to search, so the screen closes. The return skips
        // the listener setup and the focus requests below.
        if (!intent.hasExtra(EXTRA_CLASS_TYPE)) {
            finish();
            return;
        }

        // Manage New Chat
        if (intent.hasExtra(SearchActivityBuilder.EXTRA_NEW_GROUP_CHAT)) {
            // Defaults to false, so attendee taps open the detail page unless the builder asked
            // for group-chat mode.
            newGroupChat = intent.getBooleanExtra(SearchActivityBuilder.EXTRA_NEW_GROUP_CHAT, false);
        }

        // Each case installs exactly one adapter and one text watcher. The default case does
        // nothing, yet the search field below is still enabled.
        String classType = intent.getStringExtra(EXTRA_CLASS_TYPE);
        if (classType != null) {
            switch (classType) {
                case SearchActivityBuilder.CLASS_TYPE_SESSION:
                    createSearchUiForSessions(intent);
                    break;

                case SearchActivityBuilder.CLASS_TYPE_SPEAKER:
                    createSearchUiForSpeakers(intent);
                    break;

                case SearchActivityBuilder.CLASS_TYPE_EXHIBITOR:
                    createSearchUiForExhibitors(intent);
                    break;

                case SearchActivityBuilder.CLASS_TYPE_ATTENDEE:
                    createSearchUiForAttendees(intent);
                    break;

                default:
                    break;
            }
        }

        // Focus goes to the search field so typing starts a search at once. Edits reach whichever
        // watcher the switch installed, if any.
        searchText.setEnabled(true);
        searchText.setFocusableInTouchMode(true);
        searchText.setFocusable(true);
        searchText.requestFocus();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow acts like the back button. The call still falls through to super,
        // so the return value comes from the base class.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Sets up attendee search. The index is filled on a worker thread from the file written by
     * setSearchableAttendees, and each text change queries it by prefix.
     */
    private void createSearchUiForAttendees(Intent intent) {
        // Create the adapter that will be populating our recycleview when necessary
        final v6AttendeeAdapter attendeeAdapter = new v6AttendeeAdapter(this);
        attendeeAdapter.setClickCallBack(new v6AttendeeAdapter.ClickCallBack() {
            @Override
            public void onItemClick(Attendee a) {
                // Group-chat mode serializes the tapped attendee with Gson under
                // "NEW_GROUP_CHAT_PARTICIPANT" and finishes with RESULT_OK, so the caller must
                // parse that JSON back. The return keeps the detail page from also opening.
                if (newGroupChat) {
                    // Return to create new group chat
                    Gson gson = new Gson();
                    String attendeeAsJson = gson.toJson(a);

                    Intent data = new Intent();
                    data.putExtra("NEW_GROUP_CHAT_PARTICIPANT", attendeeAsJson);

                    setResult(RESULT_OK, data);
                    finish();

                    return;
                }

                // Open attendee detail activity
                a.openDetailActivity(SearchActivity.this);
            }

            @Override
            public void onRemoveItemClick(Attendee a) {
                // Not used
            }
        });

        recyclerView.setAdapter(attendeeAdapter);

        // Create our search class
        AttendeeSearchIndex attendeeSearchIndex = new AttendeeSearchIndex();
        final String hint = intent.getStringExtra(EXTRA_SEARCH_HINT);

        // Reading and parsing the file runs off the main thread. The thread is never joined, so a
        // query typed before refreshSearchIndex finishes runs against whatever the index holds at
        // that moment.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {

                List<Attendee> searchableAttendees = SearchActivityBuilder.getSearchableAttendees(SearchActivity.this);
                attendeeSearchIndex.refreshSearchIndex(searchableAttendees);

            }
        });
        thread.start();

        searchHint.setText(hint);

        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // The term is lower-cased and trimmed, so "  Smi " and "smi" give the same query.
                // An input of only spaces becomes empty and takes the else branch.
                final String searchTerm = s.toString().toLowerCase().trim();

                if (!TextUtils.isEmpty(searchTerm)) {
                    List<Attendee> a = attendeeSearchIndex.searchPrefix(searchTerm);
                    attendeeAdapter.updateData(a);
                    searchHint.setVisibility(View.GONE);
                } else {
                    // Passing null clears the list. The hint then comes back with a fade-in, so an
                    // emptied field looks the same as a fresh screen.
                    attendeeAdapter.updateData(null);
                    searchHint.setVisibility(View.VISIBLE);
                    AnimationUtils.enterFadeIn(searchHint, SearchActivity.this);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    private String subRoutineFindFilterKeys() {

        HomeItem homeItem = HomeItem.getHomeItemByNetCodeFromDb(getApplicationContext(), 39);
        String labelText = null;

        if (homeItem != null && homeItem.getKeyId() != null) {
            String qs = QueryLibrary.ShowDb.with(getApplicationContext()).findFilterKeysForAttendeeList(homeItem.getKeyId());

            try {
                Cursor cursor = DatabaseHelper.getInstance(getApplicationContext()).db.rawQuery(qs, null);

                try {
                    if (cursor != null) {
                        if (cursor.getCount() > 0) {

                            // Keep the value of the last row
                            if (cursor.moveToFirst()) {
                                do {
                                    labelText = cursor.getString(cursor.getColumnIndex("section_text1"));

                                } while (cursor.moveToNext());
                            }
                        }

                        cursor.close();
                        cursor = null;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    if (cursor != null) {
                        cursor.close();
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }


            return labelText;
        }



        return "";
    }


    private List<String> selfCorrect(String filters) {
        List<String> subRoutineFilterKeys = new ArrayList<>();

        // If null or empty return
        if (TextUtils.isEmpty(filters)) {
            return subRoutineFilterKeys;
        }

        // Remove ' and " marks
        filters = filters.replace("'", "").replace("\"", "");

        // Check for comma
        if (filters.contains(",")) {
            String[] items = filters.split("\\s*,\\s*");
            subRoutineFilterKeys = Arrays.asList(items);
        } else {
            // Add just one item into the list
            subRoutineFilterKeys.add(filters);
        }

        return subRoutineFilterKeys;
    }


    /**
     * Sets up exhibitor search. It works like attendee search, but a tap always opens the
     * exhibitor's detail page.
     */
    private void createSearchUiForExhibitors(Intent intent) {
        // Create the adapter that will be populating our recycleview when necessary
        final boolean shouldDisplayBoothGroup = new CustomBoothLabels(getApplicationContext()).shouldDisplayBoothGroup();
        // The booth-group flag from CustomBoothLabels is computed once, on the main thread, and
        // fixed for the adapter's life.
        final v6ExhibitorAdapter exhibitorAdapter = new v6ExhibitorAdapter(this, shouldDisplayBoothGroup);
        exhibitorAdapter.setOnItemClickCallBack(new v6ExhibitorAdapter.onItemClickCallBack() {
            @Override
            public void onItemClick(Exhibitor e) {
                e.openDetailActivity(SearchActivity.this);
            }
        });

        recyclerView.setAdapter(exhibitorAdapter);

        // Create our search class
        ExhibitorSearchIndex exhibitorSearchIndex = new ExhibitorSearchIndex();
        final String hint = intent.getStringExtra(EXTRA_SEARCH_HINT);

        // Fills the exhibitor index from the file written by setSearchableExhibitors. Queries
        // typed before this ends see the index as it is then.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {

                List<Exhibitor> searchableExhibitors = SearchActivityBuilder.getSearchableExhibitors(SearchActivity.this);
                exhibitorSearchIndex.refreshSearchIndex(searchableExhibitors);
            }
        });
        thread.start();

        searchHint.setText(hint);

        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // The same normalization as the attendee watcher: lower-cased and trimmed, with a
                // blank input clearing the list.
                final String searchTerm = s.toString().toLowerCase().trim();

                if (!TextUtils.isEmpty(searchTerm)) {
                    List<Exhibitor> a = exhibitorSearchIndex.searchPrefix(searchTerm);
                    exhibitorAdapter.updateData(a);
                    searchHint.setVisibility(View.GONE);
                } else {
                    exhibitorAdapter.updateData(null);
                    searchHint.setVisibility(View.VISIBLE);
                    AnimationUtils.enterFadeIn(searchHint, SearchActivity.this);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    /**
     * Sets up speaker search. It has the same steps as exhibitor search and reads the file written
     * by setSearchableSpeakers.
     */
    private void createSearchUiForSpeakers(Intent intent) {
        // Create the adapter that will be populating our recycleview when necessary
        final v6SpeakerAdapter speakersAdapter = new v6SpeakerAdapter(this);
        speakersAdapter.setOnItemClickCallBack(new v6SpeakerAdapter.onItemClickCallBack() {
            @Override
            public void onItemClick(Speaker speaker) {
                speaker.openDetailActivity(SearchActivity.this);
            }
        });

        recyclerView.setAdapter(speakersAdapter);

        // Create our search class
        SpeakerSearchIndex sessionSearchIndex = new SpeakerSearchIndex();

        final String hint = intent.getStringExtra(EXTRA_SEARCH_HINT);

        // The speaker index is filled on this thread. Typing can start before it finishes, because
        // nothing waits on it.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {

                List<Speaker> searchableSpeakers = SearchActivityBuilder.getSearchableSpeakers(SearchActivity.this);
                sessionSearchIndex.refreshSearchIndex(searchableSpeakers);
            }
        });
        thread.start();

        searchHint.setText(hint);

        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Lower-cased and trimmed, so searchPrefix gets a term with no case differences
                // and no outer spaces.
                final String searchTerm = s.toString().toLowerCase().trim();

                if (!TextUtils.isEmpty(searchTerm)) {
                    List<Speaker> a = sessionSearchIndex.searchPrefix(searchTerm);
                    speakersAdapter.updateData(a);
                    searchHint.setVisibility(View.GONE);
                } else {
                    speakersAdapter.updateData(null);
                    searchHint.setVisibility(View.VISIBLE);
                    AnimationUtils.enterFadeIn(searchHint, SearchActivity.this);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Sets up session search. Unlike the other kinds, it has no index object: the thread only
     * loads the list into searchableSessions, and the watcher scans it in full on every change.
     */
    private void createSearchUiForSessions(Intent intent) {
        // Create the adapter that will be populating our recycleview when necessary
        final SessionAdapter sessionAdapter = new SessionAdapter(this, -1);
        sessionAdapter.setOnItemClickCallBack(new SessionAdapter.onItemClickCallBack() {
            @Override
            public void onItemClick(SessionObject sessionObject) {
                sessionObject.openDetailActivity(SearchActivity.this);
            }
        });
        recyclerView.setAdapter(sessionAdapter);

        final String hint = intent.getStringExtra(EXTRA_SEARCH_HINT);


        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {

                // This assignment replaces the field from the worker thread. The main-thread
                // watcher reads the field each time it runs, so it picks up the loaded list on a
                // later keystroke.
                searchableSessions = SearchActivityBuilder.getSearchableSessions(SearchActivity.this);
            }
        });
        thread.start();




        searchHint.setText(hint);

        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                final String searchTerm = s.toString().toLowerCase().trim();

                // A session matches when the term is a substring of any field, not just a prefix.
                // For example, "hall" matches a venue of "Main Hall" because "main hall" contains
                // "hall". Each edit rescans every session.
                if (!TextUtils.isEmpty(searchTerm)) {

                    // Match against title, venue, room, description and keywords
                    List<SessionObject> finalList = new ArrayList<>();

                    for (SessionObject sessionObject : searchableSessions) {

                        boolean sessionTitle = false;
                        // The title, venue, room and description checks each skip null or empty
                        // values, so a missing field counts as no match rather than throwing.
                        if (!TextUtils.isEmpty(sessionObject.getSessionTitle())) {
                            sessionTitle = sessionObject.getSessionTitle().toLowerCase().contains(searchTerm);
                        }

                        boolean sessionVenue = false;
                        if (!TextUtils.isEmpty(sessionObject.getSessionVenue())) {
                            sessionVenue = sessionObject.getSessionVenue().toLowerCase().contains(searchTerm);
                        }

                        boolean sessionRoom = false;
                        if (!TextUtils.isEmpty(sessionObject.getSessionRoom())) {
                            sessionRoom = sessionObject.getSessionRoom().toLowerCase().contains(searchTerm);
                        }

                        boolean sessionDescription = false;
                        if (!TextUtils.isEmpty(sessionObject.getSessionDescription())) {
                            sessionDescription = sessionObject.getSessionDescription().toLowerCase().contains(searchTerm);
                        }

                        boolean sessionKeywords = false;
                        // Keywords are lower-cased one by one, and the loop stops at the first one
                        // that contains the term.
                        for (String keyword : sessionObject.getKeywordList()) {
                            if (keyword.toLowerCase().contains(searchTerm)) {
                                sessionKeywords = true;
                                break;
                            }
                        }

                        // Each session is added at most once, even when several fields match.
                        if (sessionTitle || sessionVenue || sessionRoom || sessionDescription || sessionKeywords) {
                            finalList.add(sessionObject);
                        }
                    }

                    // The filtered list keeps the order of searchableSessions. The second argument
                    // is null in both branches.
                    sessionAdapter.updateData(finalList, null);
                    searchHint.setVisibility(View.GONE);
                } else {
                    // With an empty term the list is cleared, not filled with every session, so
                    // the screen shows only the hint.
                    sessionAdapter.updateData(null, null);
                    searchHint.setVisibility(View.VISIBLE);
                    AnimationUtils.enterFadeIn(searchHint, SearchActivity.this);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private boolean shouldDisplayBoothGroup() {
        // Build our query
        String qs = QueryLibrary.ShowDb.with(getApplicationContext()).exhibitorBoothGroupAndEmailQuery();
        Cursor cursor = null;

        try {
            cursor = DatabaseHelper.getInstance(getApplicationContext()).db.rawQuery(qs, null);
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                String labelyll = cursor.getString(cursor.getColumnIndex("section_text1"));

                if (labelyll.contains("hide_booth_groups")) {
                    return false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return true;
    }

    /**
     * Builds the Intent that launches SearchActivity. setActivity must come first, because every
     * other setter uses the intent and Gson it creates. Each setSearchable method writes its list
     * to a file, and the matching static getter reads that file back inside the activity.
     */
    public static class SearchActivityBuilder {

        private Gson gson;

        /**
         * These values are stored under EXTRA_CLASS_TYPE and compared by the switch in onCreate.
         */
        static final String CLASS_TYPE_ATTENDEE = "CLASS_TYPE_ATTENDEE";
        static final String CLASS_TYPE_EXHIBITOR = "CLASS_TYPE_EXHIBITOR";
        static final String CLASS_TYPE_SESSION = "CLASS_TYPE_SESSION";
        static final String CLASS_TYPE_SPEAKER = "CLASS_TYPE_SPEAKER";

        /**
         * This constant is private, yet onCreate can still read it, because Java gives the
         * enclosing class access to a nested class's private members.
         */
        private static final String EXTRA_NEW_GROUP_CHAT ="EXTRA_NEW_GROUP_CHAT";

        /**
         * The write in each setter and the read in each getter must use the same name. The
         * activity reads whatever file of that name was written last.
         */
        static final String SEARCHABLE_ATTENDEE_FILE = "SEARCHABLE_ATTENDEE_FILE.txt";
        static final String SEARCHABLE_EXHIBITOR_FILE = "SEARCHABLE_EXHIBITOR_FILE.txt";
        static final String SEARCHABLE_SESSION_FILE = "SEARCHABLE_SESSION_FILE.txt";
        static final String SEARCHABLE_SPEAKER_FILE = "SEARCHABLE_SPEAKER_FILE.txt";

        private Intent intent;
        private Activity activity;

        /**
         * Starts a new intent each time it is called, which discards any extras set before. The
         * hint is set to an empty string so the activity always gets a non-null hint extra.
         */
        public SearchActivityBuilder setActivity(@NonNull Activity activity) {
            this.activity = activity;
            intent = new Intent(activity, SearchActivity.class);
            intent.putExtra(EXTRA_SEARCH_HINT, "");
            gson = new Gson();
            return this;
        }

        public SearchActivityBuilder setHint(@NonNull String searchHint) {
            intent.putExtra(EXTRA_SEARCH_HINT, searchHint);
            return this;
        }

        /**
         * Overwrites EXTRA_CLASS_TYPE. If several setSearchable methods are called, the last one
         * decides the screen, although every one of them still writes its file.
         */
        public SearchActivityBuilder setSearchableSessions(@NonNull List<SessionObject> searchableSessions) {
            intent.putExtra(EXTRA_CLASS_TYPE, CLASS_TYPE_SESSION);

            // Save this data to file storage
            String searchableSessionJson = gson.toJson(searchableSessions);
            DiskStorageUtilsKt.writeToFile(SEARCHABLE_SESSION_FILE, searchableSessionJson, activity);
            return this;
        }

        public SearchActivityBuilder setSearchableSpeakers(@NonNull List<Speaker> searchableSpeakers) {
            intent.putExtra(EXTRA_CLASS_TYPE, CLASS_TYPE_SPEAKER);

            String searchableSpeakerJson = gson.toJson(searchableSpeakers);
            DiskStorageUtilsKt.writeToFile(SEARCHABLE_SPEAKER_FILE, searchableSpeakerJson, activity);

            return this;
        }

        public SearchActivityBuilder setSearchableExhibitors(@NonNull List<Exhibitor> exhibitors) {
            intent.putExtra(EXTRA_CLASS_TYPE, CLASS_TYPE_EXHIBITOR);


            String searchableExhibitorJson = gson.toJson(exhibitors);
            DiskStorageUtilsKt.writeToFile(SEARCHABLE_EXHIBITOR_FILE, searchableExhibitorJson, activity);

            return this;
        }

        public SearchActivityBuilder setSearchableAttendees(@NonNull List<Attendee> attendees) {
            intent.putExtra(EXTRA_CLASS_TYPE, CLASS_TYPE_ATTENDEE);

            String searchableAttendeeJson = gson.toJson(attendees);
            DiskStorageUtilsKt.writeToFile(SEARCHABLE_ATTENDEE_FILE, searchableAttendeeJson, activity);

            return this;
        }

        /**
         * This flag only affects attendee search, where it turns taps into a returned result.
         */
        public SearchActivityBuilder setNewGroupChat(boolean newGroupChat) {
            intent.putExtra(EXTRA_NEW_GROUP_CHAT, newGroupChat);
            return this;
        }

        /**
         * Returns the builder's own intent, not a copy, so setter calls made afterwards still
         * change what was returned.
         */
        public Intent create() {
            return intent;
        }

        /**
         * The TypeToken keeps the generic element type, which Gson needs to parse the JSON array
         * into SessionObject items rather than generic maps. The same pattern repeats for
         * speakers, exhibitors and attendees.
         */
        static List<SessionObject> getSearchableSessions(Activity activity) {
            Type type = new TypeToken<List<SessionObject>>() {}.getType();

            // Reads through the application context, so the file is found no matter which activity
            // wrote it.
            String ss = DiskStorageUtilsKt.readFromFile(SEARCHABLE_SESSION_FILE, activity.getApplicationContext());
            Gson gson = new Gson();
            return gson.fromJson(ss, type);
        }

        /**
         * The same read-and-parse steps as getSearchableSessions, applied to the speaker file.
         */
        public static List<Speaker> getSearchableSpeakers(Activity activity) {
            Type type = new TypeToken<List<Speaker>>() {}.getType();

            String ss = DiskStorageUtilsKt.readFromFile(SEARCHABLE_SPEAKER_FILE, activity.getApplicationContext());
            Gson gson = new Gson();
            return gson.fromJson(ss, type);
        }

        /**
         * The same read-and-parse steps, applied to the exhibitor file. It feeds
         * ExhibitorSearchIndex.refreshSearchIndex on the worker thread.
         */
        static List<Exhibitor> getSearchableExhibitors(Activity activity) {
            Type type = new TypeToken<List<Exhibitor>>() {}.getType();

            String ss = DiskStorageUtilsKt.readFromFile(SEARCHABLE_EXHIBITOR_FILE, activity.getApplicationContext());
            Gson gson = new Gson();
            return gson.fromJson(ss, type);
        }

        /**
         * The same read-and-parse steps, applied to the attendee file. It is called on the worker
         * thread started by createSearchUiForAttendees.
         */
        static List<Attendee> getSearchableAttendees(Activity activity) {
            Type type = new TypeToken<List<Attendee>>() {}.getType();

            String ss = DiskStorageUtilsKt.readFromFile(SEARCHABLE_ATTENDEE_FILE, activity.getApplicationContext());
            Gson gson = new Gson();
            return gson.fromJson(ss, type);
        }

    }
}
