/*
 * Shows a list of conference sessions and reloads it whenever the planner changes. onCreate reads
 * the fragment arguments and the host intent to choose a mode: earned CE credit keys, sessions
 * near one given session, bookmarked sessions only, or a prefiltered configuration. onViewCreated
 * builds the adapter and then calls loadDataWithThread, which builds a SessionListDataBroker on a
 * worker thread and hands the UI work back to the main thread. loadUi reads the broker's day split
 * map to set up the filter button, day selector, sticky header and search, then lets configuration
 * override what is visible. A day click swaps the adapter data, and after an automatic day click
 * it also scrolls to the session nearest the current time.
 */
package com.jalralor.showcase.ui1.session;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalralor.showcase.R;
import com.jalralor.showcase.filter.FilterActivity;
import com.jalralor.showcase.filter.FilteringDataBroker;
import com.jalralor.showcase.obj.SessionObject;
import com.jalralor.showcase.parent.BottomNavLinkedFragment;
import com.jalralor.showcase.persistent.KeyKeeper;
import com.jalralor.showcase.persistent.Theme;
import com.jalralor.showcase.prefiltered.PrefilteredSessionsListActivity;
import com.jalralor.showcase.ui1.customviews.CustomDaySelectionView;
import com.jalralor.showcase.ui1.customviews.CustomLoadingBlock;
import com.jalralor.showcase.ui1.customviews.CustomSearchBoxView;
import com.jalralor.showcase.ui1.customviews.CustomStickyHeaderView;
import com.jalralor.showcase.ui1.planner.CalendarEvent;
import com.jalralor.showcase.ui1.planner.NewEventDialog;
import com.jalralor.showcase.ui1.planner.UserAgenda;
import com.jalralor.showcase.ui1.search.SearchActivity;
import com.jalralor.showcase.utils.ColorUtilsKt;
import com.jalralor.showcase.utils.Formatter;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.common.collect.Lists;
import com.google.gson.Gson;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.apache.commons.lang3.time.DateUtils;

/**
 * Acts as the click callback for session rows, for day selector items and for the new event
 * dialog, so all three kinds of event land in this class.
 */
public class v6SessionListFragment extends BottomNavLinkedFragment implements SessionAdapter.onItemClickCallBack , CustomDaySelectionView.DaySelectionAdapter.onItemClickCallBack, NewEventDialog.NewEventDialogCallback {
    /**
     * Argument key whose value is a SessionObject serialized as JSON. When it is present the list
     * shows nearby sessions, the day selector and sticky header stay hidden, and an empty result
     * opens a "0 Results" dialog.
     */
    public static final String SESSION_FOR_NEARBY_SESSIONS = "SESSION_FOR_NEARBY_SESSIONS";

    /**
     * Sent as the EXTRA_FILTER_TYPE value and also used as the request code. Because the host
     * activity starts the filter screen, the result goes to that activity rather than to this
     * fragment.
     */
    public static final int SESSION_FILTER_ACTIVITY = 1000;


    private CustomSearchBoxView customSearchBoxView;
    private RecyclerView sessionsRecyclerView;
    private CustomLoadingBlock loadingBlock;
    private boolean isTablet = false;
    private Theme theme;
    private CustomDaySelectionView customDaySelectionView;
    private CustomStickyHeaderView customStickyHeaderView;
    /**
     * Read from the NET_CODE argument and passed to both the adapter and the broker. Bundle.getInt
     * returns 0 when the key is absent.
     */
    private int netCode;
    /**
     * Filled from the intent only when no prefilter configuration extra exists. A non-empty list
     * picks the credit mode of the broker and hides the filter button.
     */
    private List<String> earnedCeCreditKeys = new ArrayList<>();
    private SessionObject sessionForNearbySession = null;
    /**
     * Planner mode. It turns on the options menu and routes clicks on rows that have an agenda
     * entry to the event dialog.
     */
    private boolean bookmarkItemOnly = false;

    //Auto scroll feature
    private View rootView;
    private FloatingActionButton scrollToTopFAB;
    private SessionAdapter sessionAdapter;
    /**
     * The day split key now shown. Null and "Display All" give DAY headers, and any other key
     * gives TIME headers.
     */
    private String currentDisplayingSessionsKey;
    /**
     * Records the last day key clicked. It is set together with currentDisplayingSessionsKey.
     */
    private String cacheLastDate = null;

    /**
     * Set by autoScrollToPosition just before it clicks today's day. onItemClick(String) clears it
     * once it reaches the time-based scroll.
     */
    private boolean autoClick = false;
    private LinearLayoutManager sessionListLayoutManager;
    /**
     * True while a programmatic scroll is running, so onScrolled does not hide the FAB the auto
     * scroll has just shown. It is cleared when the scroll state returns to idle.
     */
    private boolean autoScrolling = false;
    /**
     * Replaced with a new instance on every call to loadDataWithThread.
     */
    private SessionListDataBroker sessionListDataBroker;




    /**
     * The host Activity context
     */
    private Activity activity;



    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The activity reference is kept only when the context really is an Activity. onCreate
        // falls back to getActivity() otherwise.
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (activity == null) {
            activity = getActivity();
        }


        Bundle bundle = getArguments();
        if (bundle != null){
            netCode = bundle.getInt("NET_CODE");
            bookmarkItemOnly = bundle.getBoolean("IS_MY_PLANNER_ITEM_ONLY");
            // The menu is enabled only in planner mode, so the "add event" item appears only
            // there.
            setHasOptionsMenu(bookmarkItemOnly);
            if (bundle.containsKey(SESSION_FOR_NEARBY_SESSIONS)){
                String jsonSessionObject = bundle.getString(SESSION_FOR_NEARBY_SESSIONS);
                Gson gson = new Gson();
                // Gson rebuilds the session from the JSON string that was passed in the arguments.
                sessionForNearbySession = gson.fromJson(jsonSessionObject, SessionObject.class);
            }
        }

        /**
         * Check if this was passed from the PreFilterSession Activity
         */
        Intent intent = activity.getIntent();
        // A configuration extra takes precedence: because of the else-if, earned credit keys are
        // not read when it is present. If parsing fails, the stack trace is printed and
        // configuration stays null.
        if (intent.hasExtra("EXTRA_PRE_FILTERED_SESSION_CONFIGURATION")){
            try {
                String toJson = intent.getStringExtra("EXTRA_PRE_FILTERED_SESSION_CONFIGURATION");
                this.configuration = PrefilteredSessionsListActivity.PreFilteredSessionConfiguration.fromIntentToObject(toJson);
            }catch (Exception e){
                e.printStackTrace();
            }
        }else if (intent.hasExtra("EARNED_CE_CREDITS_EXTRA")){
            earnedCeCreditKeys = intent.getStringArrayListExtra("EARNED_CE_CREDITS_EXTRA");
        }

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_v6_session_list, container, false);


        rootView = view;

        sessionsRecyclerView = view.findViewById(R.id.rv_cv_c_recycler_view);
        customSearchBoxView = view.findViewById(R.id.cv_search_view);
        customStickyHeaderView = view.findViewById(R.id.sticky_header);
        loadingBlock = view.findViewById(R.id.loading_block);


        theme = Theme.getInstance(activity);

        customSearchBoxView.setBackgroundColor(theme.getThemeColorTop());
        customSearchBoxView.setSortButtonColorAlert(theme.getThemeColorTop());


        // Both buttons start hidden. loadUi shows the filter button only when the broker allows
        // filtering.
        customSearchBoxView.getSortButton().setVisibility(View.GONE);
        customSearchBoxView.getFilterButton().setVisibility(View.GONE);


        //Load XML view
        this.customDaySelectionView =  view.findViewById(R.id.cv_customDaySelection);



        //Scroll to top FAB
        scrollToTopFAB = rootView.findViewById(R.id.scroll_to_top_fab);

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //set the RecyclerViewLayout manager
        sessionListLayoutManager = new LinearLayoutManager(getContext());
        sessionsRecyclerView.setLayoutManager(sessionListLayoutManager);
        sessionsRecyclerView.addItemDecoration(new DividerItemDecoration(sessionsRecyclerView.getContext(), DividerItemDecoration.VERTICAL));
        //set the RecyclerViewAdapter
        sessionAdapter = new SessionAdapter(activity, netCode);
        sessionAdapter.setOnItemClickCallBack(this);
        sessionsRecyclerView.setAdapter(sessionAdapter);

        //Auto scroll to top, initialize
        scrollToTopFAB.hide();


        Drawable unwrappedDrawable = scrollToTopFAB.getBackground();
        Drawable wrappedDrawable = DrawableCompat.wrap(unwrappedDrawable);
        // mutate gives this FAB its own drawable state, so the tint does not spread to other users
        // of the same background.
        wrappedDrawable = wrappedDrawable.mutate();
        DrawableCompat.setTint(wrappedDrawable, Theme.getInstance(activity.getApplicationContext()).getThemeColorTop());

        Drawable drawable = wrappedDrawable;
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());

        // Picks the arrow icon that contrasts with the theme's top color: white on a dark color,
        // black on a light one.
        if (ColorUtilsKt.isColorDark(Theme.getInstance(activity.getApplicationContext()).getThemeColorTop())){
            scrollToTopFAB.setImageResource(R.drawable.up_arrow_white);
        }else {
            scrollToTopFAB.setImageResource(R.drawable.up_arrow_black);
        }

        //listener
        scrollToTopFAB.setOnClickListener(v -> {
            scrollToTopFAB.hide();
            // Jumps straight to the first row without animating.
            sessionsRecyclerView.scrollToPosition(0);

        });

        loadDataWithThread();
    }



    /**
     * Called from onViewCreated and again from both dialog callbacks, so every planner change
     * rebuilds the broker and the whole UI. The broker is built off the main thread; view updates
     * are posted back with runOnUiThread.
     */
    private void loadDataWithThread(){
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                //show the loading block
                loadingBlock.show(activity);

                // Mode priority is earned credit keys first, then the nearby session, then the
                // bookmark flag.
                if (earnedCeCreditKeys.size() > 0){
                    sessionListDataBroker = new SessionListDataBroker(activity, netCode, earnedCeCreditKeys);
                }
                else if (sessionForNearbySession != null){
                    sessionListDataBroker = new SessionListDataBroker(activity, netCode, sessionForNearbySession);
                }else {
                    sessionListDataBroker = new SessionListDataBroker(activity, netCode, bookmarkItemOnly);
                }

                // The data must be initialized before setDisplayDefaultNoFilter picks the
                // unfiltered view that loadUi reads.
                sessionListDataBroker.initializedData();

                sessionListDataBroker.setDisplayDefaultNoFilter();


                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // loadUi fills the views before the loading block is hidden, so the list
                        // appears already filled.
                        loadUi();
                        //stop the loading block
                        loadingBlock.hideLoadingAndAnimationInThisView(rootView, isDisplayEnterAnimation());


                        // After loadUi has run once, preFiler applies the configured filter keys,
                        // which runs loadUi a second time on the filtered data.
                        if (configuration != null){
                            preFiler();
                        }

                    }
                });
            }
        });
        t.start();

    }


    private void loadUi(){



        // The filter button is configured only when the broker allows filtering. Otherwise it
        // keeps the GONE state set in onCreateView.
        if (sessionListDataBroker.isDisplaySessionsFilteringOptions()){

            // Shows how many filter keys are active; for example, three keys give the label
            // "Filter: 3".
            if (sessionListDataBroker.getFilterKeys().size() > 0){
                customSearchBoxView.getFilterButton().setText(MessageFormat.format("Filter: {0}", sessionListDataBroker.getFilterKeys().size()));
            }else {
                customSearchBoxView.getFilterButton().setText("Filter");
            }


            if (earnedCeCreditKeys.size() > 0){
                //disable the filtering button
                customSearchBoxView.getFilterButton().setVisibility(View.GONE);
            }else {
                customSearchBoxView.getFilterButton().setVisibility(View.VISIBLE);
                customSearchBoxView.getFilterButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(activity, FilterActivity.class);
                        intent.putExtra("EXTRA_FILTER_TYPE", SESSION_FILTER_ACTIVITY);
                        intent.putExtra("BOOKMARK_ONLY", bookmarkItemOnly);
                        // A copy of the adapter's bookmarked IDs is sent as an ArrayList extra, so
                        // the filter screen can work on bookmarks.
                        intent.putExtra("BOOKMARK_KEY_IDS_ARRAY", new ArrayList<>(sessionAdapter.getBookmarkedHash()));
                        // Any display type other than 0 asks the filter screen to load the user's
                        // most recent filter.
                        if (sessionListDataBroker.getCurrentDisplayType() != 0){
                            intent.putExtra("EXTRA_LOAD_RECENT_USER_FILTER", true);
                        }
                        FragmentActivity hostActivity = getActivity();
                        // Throws NullPointerException if the fragment is no longer attached when
                        // the button is clicked.
                        Objects.requireNonNull(hostActivity);
                        hostActivity.startActivityForResult(intent, SESSION_FILTER_ACTIVITY);
                    }
                });
            }

        }








        // Every view below depends on how many day keys the broker split the sessions into. An
        // empty key set skips straight to the nearby "0 Results" case.
        Set<String> sessionDaySplitMapKeys = sessionListDataBroker.getCurrentSessionDaySpilt().keySet();
        //display the split Day Sessions
        if (sessionDaySplitMapKeys.size() > 0){

            customDaySelectionView.setVisibility(View.VISIBLE);

            //setup the content
            customDaySelectionView.setContent(theme, Lists.newArrayList(sessionDaySplitMapKeys), this);



            // The selector is filled in first and then hidden again when there are two keys or
            // fewer, or in nearby mode.
            if (sessionDaySplitMapKeys.size() <= 2 || sessionForNearbySession != null) {
                customDaySelectionView.setVisibility(View.GONE);
            }

            /**
             * Display All data
             */
            List<SessionObject> sessionDataObjectList = sessionListDataBroker.getCurrentSessionDaySpilt().get("Display All");
            // Each load starts on the "Display All" list, which gives DAY headers.
            currentDisplayingSessionsKey = "Display All";
            sessionAdapter.updateData(sessionDataObjectList, getHeaderType());


            // Auto scroll runs only when the KeyKeeper setting enables it.
            if (KeyKeeper.getInstance(activity.getApplicationContext()).isSessionAutoScroll()){
                autoScrollToPosition(sessionDataObjectList);
            }



            // The sticky header is used only with at least two keys and no nearby session. In
            // every other case it is hidden and no scroll listener is added.
            if (sessionForNearbySession == null && sessionDaySplitMapKeys.size() >= 2){
                sessionsRecyclerView.addOnScrollListener(scrollListener());
            }else {
                customStickyHeaderView.setVisibility(View.GONE);
            }


            //listen for click search button
            customSearchBoxView.getSearchButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SearchActivity.SearchActivityBuilder searchActivityBuilder = new SearchActivity.SearchActivityBuilder()
                            .setActivity(activity)
                            .setHint("search by name, venue, room, or description")
                            .setSearchableSessions(sessionListDataBroker.getAllSearchableSessions());

                    Intent intent = searchActivityBuilder.create();
                    activity.startActivity(intent);
                }
            });



        }else {
            if (sessionForNearbySession != null){
                // Shown only in nearby mode when there are no day keys. Pressing OK calls
                // onBackPressed, which leaves this screen.
                new AlertDialog.Builder(activity)
                        .setTitle("0 Results")
                        .setMessage("No Nearby Sessions found for " + sessionForNearbySession.getSessionTitle())
                        .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                            activity.onBackPressed();
                        })
                        .setCancelable(true)
                        .show();
            }
        }

        if (configuration != null){
            // The configuration overrides the visibility chosen above. The day selector is shown
            // only when there are more than two keys.
            if (configuration.isDisplayDaySelect()) {
                if (sessionDaySplitMapKeys.size() > 2){
                    customDaySelectionView.setVisibility(View.VISIBLE);
                }
            }else {
                customDaySelectionView.setVisibility(View.GONE);
            }

            if (configuration.isDisplaySearchBar()) {
                customSearchBoxView.setVisibility(View.VISIBLE);

                // The filter icon setting matters only while the search bar is visible.
                if (configuration.isDisplayFilteringIcon()){
                    customSearchBoxView.getFilterButton().setVisibility(View.VISIBLE);
                }else {
                    customSearchBoxView.getFilterButton().setVisibility(View.GONE);
                }
            }else {
                customSearchBoxView.setVisibility(View.GONE);
            }
        }

        // Runs last, after any day click made by autoScrollToPosition, and passes null to the day
        // view's clickOnItem.
        clickOnSpecificDay(null);
    }


    /**
     * Leaves the list alone unless today falls within the dates of the list. The first session
     * with a start time bounds the range from below and the last session in the list bounds it
     * from above. Then it clicks the day of the first session whose day of the month equals
     * today's. For example, on June 5 with sessions from June 4 to June 6, it clicks the label of
     * the first session dated the 5th. Any parse error stops the search.
     */
    private void autoScrollToPosition(List<SessionObject> sessionDataObjectList) {
        if (sessionDataObjectList == null || sessionDataObjectList.size() == 0){
            return;
        }
        Date nowDateTime = Calendar.getInstance().getTime();

        boolean checkedFlag = false;
        for (SessionObject sessionObject: sessionDataObjectList) {
            try {
                String startTime = sessionObject.getSessionStartTime();
                if (TextUtils.isEmpty(startTime)){
                    continue;
                }

                if (!checkedFlag){
                    Date startDate = Formatter.convertStringToDate(startTime);
                    // If the event has not started yet (now is on an earlier day than the first
                    // session), there is nothing to scroll to.
                    if (!DateUtils.isSameDay(nowDateTime, startDate)){
                        if (nowDateTime.before(startDate)){
                            return;
                        }
                    }
                    SessionObject dataObject = sessionDataObjectList.get(sessionDataObjectList.size() - 1);
                    Date lastDate = Formatter.convertStringToDate(dataObject.getSessionStartTime());
                    // If now is on a later day than the last session, the event is over, so the
                    // method returns as well.
                    if (!DateUtils.isSameDay(nowDateTime, lastDate)){
                        if (nowDateTime.after(lastDate)){
                            return;
                        }
                    }
                    // The range checks run only once, on the first session that has a start time.
                    checkedFlag = true;
                }

                //Check if it is the same date
                Calendar nowC = Calendar.getInstance();
                int nowDate = nowC.get(Calendar.DATE);
                nowC.setTimeInMillis(Formatter.convertStringToDate(startTime).getTime());

                // Only the day of the month is compared here; the range checks above are what
                // bound the month and year.
                if (nowC.get(Calendar.DATE) == nowDate){
                    // Must be set before the click, so that onItemClick(String) goes on to scroll
                    // within the day.
                    autoClick = true;
                    //click this
                    clickOnSpecificDay(sessionObject.getSessionDayLabel());
                    break;
                }

            }catch (Exception e){
                e.printStackTrace();
                break;
            }
        }


    }


    @Override
    public void onItemClick(final SessionObject sessionDataObject) {
        // In planner mode, a session that already has an agenda entry opens the update dialog;
        // every other session opens its detail activity.
        if (bookmarkItemOnly && UserAgenda.findUserAgendaInDbByKeyId(activity, sessionDataObject.getSessionKeyId()) != null) {
            new NewEventDialog(this, activity, NewEventDialog.UPDATE_EVENT, null, sessionDataObject.getSessionKeyId()).build().show();
            return;
        }
        sessionDataObject.openDetailActivity(activity);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        // The item is always shown in the action bar. The menu itself is turned on only in planner
        // mode.
        menu.add(Menu.NONE, R.id.action_add_event, Menu.NONE, R.string.planner_add_event).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() != R.id.action_add_event) return super.onOptionsItemSelected(item);
        // The dialog reports back through updateEventList or refreshMyAgenda, and both reload the
        // list.
        new NewEventDialog(this, activity, NewEventDialog.NEW_EVENT, null, null).build().show();
        return true;
    }

    @Override
    public void updateEventList(CalendarEvent calendarEvent) {
        loadDataWithThread();
    }

    @Override
    public void refreshMyAgenda() {
        loadDataWithThread();
    }




    /**
     * Decides how rows and the sticky header label time: DAY for the full list and TIME within a
     * single day.
     */
    private String getHeaderType() {
        if (currentDisplayingSessionsKey == null){
            return "DAY";
        }

        if (currentDisplayingSessionsKey.equals("Display All")) {
            return "DAY";
        } else {
            return "TIME";
        }
    }




    private RecyclerView.OnScrollListener scrollListener(){
        return new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // findFirstVisibleItemPosition gives the adapter index of the top row. That index
                // is then used to look up the adapter's current list.
                int topPosition = sessionListLayoutManager.findFirstVisibleItemPosition();

                // findFirstVisibleItemPosition returns -1 when no row is visible, so the header
                // is updated only for a valid position.
                if (topPosition != RecyclerView.NO_POSITION) {
                    SessionObject sessionDataObject = sessionAdapter.getCurrentSessionObjects().get(topPosition);
                    customStickyHeaderView.getHeaderTextView().setText(sessionDataObject.getHeaderText(getHeaderType()));
                }


                //FAB auto scrolling
                if (!autoScrolling && scrollToTopFAB.getVisibility() == View.VISIBLE){
                    scrollToTopFAB.hide();
                }

            }


            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // The first idle state after a programmatic scroll ends the auto scroll phase.
                if (autoScrolling && newState == RecyclerView.SCROLL_STATE_IDLE){
                    autoScrolling = false;
                }
            }
        };
    }




    /**
     * Applies the pre-defined filters received at start up.
     *
     * WARNING: It is important to only call this method after Views have been initialized.
     */
    private PrefilteredSessionsListActivity.PreFilteredSessionConfiguration configuration;
    /**
     * Does nothing when configuration is null. It is called from loadDataWithThread only after
     * loadUi has run.
     */
    public void preFiler(){
        if (configuration!= null){
            changeUiWithKeys(configuration.getFiltersKey());
        }
    }

    /**
     * A non-empty list, such as two key IDs, becomes the user filter. An empty list goes back to
     * the default unfiltered view. Either way the whole UI is rebuilt.
     */
    public void changeUiWithKeys(ArrayList<String> keyList){
        if (keyList.size() > 0) {
            sessionListDataBroker.setUserFilter(keyList);
            sessionListDataBroker.setDisplayUserInputFilter();
        }else {
            sessionListDataBroker.setDisplayDefaultNoFilter();
        }
        loadUi();
    }

    /**
     * Collects the key ID of every item across all the options into one flat list. A null or empty
     * option list gives an empty list, which restores the unfiltered view.
     */
    public void changeUi(List<FilteringDataBroker.Configurator.FilterOptions> filterOptions){
        List<String> enabledKeys = new ArrayList<>();
        if (filterOptions != null){
            if (filterOptions.size() > 0){
                for (FilteringDataBroker.Configurator.FilterOptions options : filterOptions) {
                    for (FilteringDataBroker.Configurator.FilterOptions.Item item: options.getFilterItemList()) {
                        enabledKeys.add(item.getKeyId());
                    }
                }
            }
        }

        changeUiWithKeys(new ArrayList<>(enabledKeys));
    }




    @Override
    public void onResume() {
        super.onResume();

        // The adapter is null before onViewCreated. Otherwise, the bookmarked set is refreshed on
        // every resume, for example after returning from a session's detail screen.
        if (sessionAdapter != null) {
            sessionAdapter.updateBookmarkedHash();
        }
    }




    @Override
    public void onItemClick(String content) {

        // Both keys are updated before the lookup, so an unknown day key still changes the header
        // type even though the method returns without new data.
        currentDisplayingSessionsKey = content;
        cacheLastDate = content;
        List<SessionObject> sessionDataObjectList = sessionListDataBroker.getCurrentSessionDaySpilt().get(content);

        if (sessionDataObjectList == null){
            return;
        }


        if (sessionDataObjectList.size() == 0){
            sessionAdapter.updateData(new ArrayList<>(), getHeaderType());
        }else {
            sessionAdapter.updateData(sessionDataObjectList, getHeaderType());
        }


        //auto point to specific day
        if (autoClick){
            if (sessionDataObjectList.size() <= 0){
                return;
            }

            autoClick = false;

            Calendar nowC = Calendar.getInstance();
            int startingTime = 0;
            int nowTime = nowC.get(Calendar.HOUR_OF_DAY)*100 + nowC.get(Calendar.MINUTE);
            boolean firstFlag = false;
            for (int a = 0; a < sessionDataObjectList.size(); a++) {
                SessionObject sessionDataObject = sessionDataObjectList.get(a);

                if (TextUtils.isEmpty(sessionDataObject.getSessionStartTime())){
                    continue;
                }

                // The first session with a start time sets the window: if now is before its start
                // or after the last session's start, the method returns without scrolling.
                if (!firstFlag){
                    nowC.setTimeInMillis(Formatter.convertStringToDate(sessionDataObject.getSessionStartTime()).getTime());
                    startingTime = nowC.get(Calendar.HOUR_OF_DAY)*100 + nowC.get(Calendar.MINUTE);


                    SessionObject dataObject = sessionDataObjectList.get(sessionDataObjectList.size() - 1);
                    nowC.setTimeInMillis(Formatter.convertStringToDate(dataObject.getSessionStartTime()).getTime());

                    int endingTime = nowC.get(Calendar.HOUR_OF_DAY)*100 + nowC.get(Calendar.MINUTE);
                    if (nowTime < startingTime){
                        break;
                    }
                    if (nowTime > endingTime){
                        break;
                    }
                    firstFlag = true;
                }

                nowC.setTimeInMillis(Formatter.convertStringToDate(sessionDataObject.getSessionStartTime()).getTime());

                // Finds the first session that starts after now and scrolls to two rows before it,
                // 130 pixels from the top. For example, a match at index 5 scrolls to row 3. A
                // match at index 0 or 1 gives a negative position, so there is no scroll.
                if (nowTime < (nowC.get(Calendar.HOUR_OF_DAY)*100 + nowC.get(Calendar.MINUTE))){
                    a = a - 2;
                    if (a > -1){
                        sessionListLayoutManager.scrollToPositionWithOffset(a, 130);
                        autoScrolling = true;
                        // The FAB is shown only after an auto scroll, and autoScrolling keeps
                        // onScrolled from hiding it straight away.
                        scrollToTopFAB.show();
                    }
                    break;
                }
            }


        }

    }

    /**
     * If the day view is missing, the click is dropped and an error is logged.
     */
    private void clickOnSpecificDay(String day){
        if (customDaySelectionView == null){
            Log.e("customDaySelectionView", "it is null");
        }else {
            customDaySelectionView.clickOnItem(day);
        }
    }


}
