/*
 * Shows the gaming leaderboard, the game's description, the signed-in attendee's own points and a
 * live status message about the game window. On each resume, or on a pull to refresh, a worker
 * thread reads the game type and its start and end dates from the local database and fetches the
 * leaderboard and personal score through GamingRoutine. It then hands results to the UI thread,
 * which fills the adapter and starts a one-second timer. Each timer tick decides whether the game
 * is pending, active or ended, rewrites the message and shows or hides the scan button. A scanned
 * code is passed on to a result fragment. The adapter is created in onViewCreated, so it exists
 * before onResume starts the first fetch.
 */
package com.jalralor.showcase.ui1.gaming;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.jalralor.showcase.R;
import com.jalralor.showcase.db.DatabaseHelper;
import com.jalralor.showcase.gaming.LeadingBoardScanResultFragment;
import com.jalralor.showcase.obj.Attendee;
import com.jalralor.showcase.parent.BottomNavLinkedFragment;
import com.jalralor.showcase.persistent.KeyKeeper;
import com.jalralor.showcase.persistent.Theme;
import com.jalralor.showcase.persistent.User;
import com.jalralor.showcase.querylibrary.QueryLibrary;
import com.jalralor.showcase.ui1.planner.PlannerSetting;
import com.jalralor.showcase.utils.ColorUtilsKt;
import com.jalralor.showcase.utils.DisplayTime;
import com.jalralor.showcase.utils.Formatter;
import com.jalralor.showcase.utils.InternetHelper;
import com.google.android.gms.tasks.Task;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.codescanner.GmsBarcodeScanner;
import com.google.mlkit.vision.codescanner.GmsBarcodeScannerOptions;
import com.google.mlkit.vision.codescanner.GmsBarcodeScanning;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class GamingFragment extends BottomNavLinkedFragment implements GamingAdapter.onLeaderButtonCallBack {

    /**
     * Error kinds understood by displayError; any other value shows the error view with whatever
     * text it already held.
     */
    private static final int ERROR_TYPE_POOR_CONNECTION = 0;
    private static final int ERROR_TYPE_PROBLEM_RETRIEVING_DATA = 1;
    /**
     * Game types picked from the local database; MOBILE_TYPE is the default, and HYBRID_TYPE
     * selects a different time query and drops the mobile source filter.
     */
    private static final int MOBILE_TYPE = 4;
    private static final int HYBRID_TYPE = 5;

    private Activity activity;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView gamingRecyclerView;
    private NestedScrollView nestedScrollView;
    private TextView gamingMessageTextView;
    private TextView gamingErrorTextView;
    private FloatingActionButton scanButton;
    private GamingAdapter gamingAdapter;
    /**
     * At most one timer runs at a time; it is cancelled before a new one starts and again in
     * onPause.
     */
    private Timer timer = null;
    /**
     * Written by the timer thread on each tick and read by the scroll listener on the UI thread to
     * decide whether scrolling up may show the scan button.
     */
    private boolean isGamingActive;
    private String badgeId = "0"; // (Default = 0) for no registered user but power user

    /**
     * Filled by the worker thread in getDataFromServer and read afterwards in the UI-thread block
     * that builds the countdown.
     */
    private String startDate = "";
    private String endDate = "";
    private String gameDescription = "";

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        // Keeps the hosting activity for the worker thread, timer and listeners, which all reach
        // the UI through it.
        if(context instanceof Activity){
            this.activity = (Activity) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fallback in case onAttach received a context that is not an Activity.
        if(activity == null){
            activity = getActivity();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_v6_gaming, container, false);

        gamingRecyclerView = view.findViewById(R.id.gaming_rv);
        gamingMessageTextView = view.findViewById(R.id.gaming_message_tv);
        gamingErrorTextView = view.findViewById(R.id.gaming_error_tv);
        gamingMessageTextView.setVisibility(View.GONE);
        swipeRefreshLayout = view.findViewById(R.id.gaming_swipe_refresh);
        swipeRefreshLayout.setRefreshing(false);
        // Pull to refresh reruns the whole fetch, which also restarts the countdown timer.
        swipeRefreshLayout.setOnRefreshListener(this::getDataFromServer);
        scanButton = view.findViewById(R.id.gaming_floating_action_button);
        // A guest keeps badge id "0", which isRegisterAttendee treats as not registered, so no
        // personal points are fetched and the scan button is not shown to them during the game.
        User user = new User(activity);
        if(user.isLoggedIn()){
            KeyKeeper keyKeeper = KeyKeeper.getInstance(getActivity());
            badgeId = keyKeeper.getUserBadgeID();
        }

        nestedScrollView = view.findViewById(R.id.gaming_nested_scrollview);

        return view;
    }

    /**
     * Runs the fetch only when the network is reachable; otherwise it stops the spinner and shows
     * the poor-connection error straight away.
     */
    private void getDataFromServer(){
        swipeRefreshLayout.setRefreshing(true);

        if(InternetHelper.isInternetAccessible(activity.getApplicationContext())){
            // The database queries and the blocking HTTP calls in GamingRoutine run on this
            // thread, and only view changes are posted back with runOnUiThread.
            new Thread(() -> {
                // Get Data from data base
                int type = MOBILE_TYPE;
                Cursor cursor = DatabaseHelper.getInstance(activity.getApplicationContext()).db.
                        rawQuery(QueryLibrary.ShowDb.with(activity.getApplicationContext()).
                                getGamingTypeQuery(), null);
                if(cursor != null){
                    if(cursor.getCount() > 0 && cursor.moveToFirst()){
                        // Check type
                        if(!TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("custom_text3")))){
                            type = HYBRID_TYPE;
                        }
                    }
                    cursor.close();
                }

                // Get leader board data from server
                LeadingBoardObj leadingBoardObj = null;

                try {
                    KeyKeeper keyKeeper = KeyKeeper.getInstance(activity.getApplicationContext());
                    // isMobile is true only for MOBILE_TYPE, which asks the server to count only
                    // mobile sources.
                    leadingBoardObj = GamingRoutine.retrievalLeaderBoard(keyKeeper.getClientKey(),
                            keyKeeper.getShowKey(), keyKeeper.getUserKey(), type == MOBILE_TYPE);
                } catch (IOException e){
                    e.printStackTrace();
                }

                // Get start and end date from local db
                String defaultEventGamingMessage = "The game has ended!";
                String tempEventGamingMessage = null;

                // The time query depends on the game type, so a hybrid game can read its dates
                // from a different row than a mobile one.
                final String timeQuery = QueryLibrary.ShowDb.with(activity.getApplicationContext()).getGamingTimeQuery(type);
                cursor = DatabaseHelper.getInstance(activity.getApplicationContext()).db.rawQuery(timeQuery, null);
                if(cursor != null){
                    if(cursor.getCount() > 0 && cursor.moveToFirst()){
                        startDate = cursor.getString(cursor.getColumnIndex("custom_date1"));
                        endDate = cursor.getString(cursor.getColumnIndex("custom_date2"));
                        gameDescription = cursor.getString(cursor.getColumnIndex("description"));
                        try {
                            // If custom_text2 cannot be read, the default ended message is used; a
                            // null or empty value is replaced by the same default below.
                            tempEventGamingMessage = cursor.getString(cursor.getColumnIndex("custom_text2"));
                        } catch (Exception e) {
                            e.printStackTrace();
                            tempEventGamingMessage = "The game has ended!";
                        }
                    }
                    cursor.close();
                }

                // Example: an empty or null custom_text2 gives "The game has ended!", while
                // "Thanks for playing" is kept as it is.
                final String eventGamingMessage = TextUtils.isEmpty(tempEventGamingMessage) ? defaultEventGamingMessage : tempEventGamingMessage;

                // Update rv for game main description
                gamingAdapter.updateGameDescription(gameDescription);

                // The signed-in attendee's own points, under the description
                if(isRegisterAttendee()){
                    try {
                        KeyKeeper keyKeeper = KeyKeeper.getInstance(activity.getApplicationContext());
                        IndividualAchievement achievement = GamingRoutine.findIndividualAchievementByParentKey(activity, keyKeeper.getUserKey());
                        if(achievement != null){
                            // %.0f rounds the score, so 42.6 points out of 100 are stored as "43"
                            // and shown as "Your points: 43 of 100".
                            String score = String.format(Locale.US, "%.0f", achievement.getTotal_points());
                            keyKeeper.setGamingScore(score);
                            gamingAdapter.updateUserPoints(String.format(Locale.US, "Your points: %s of %.0f", score, achievement.getTotal_possible_points()));
                        }
                    } catch (IOException e){
                        e.printStackTrace();
                    }
                }

                // The lambda needs an effectively final copy, since leadingBoardObj is reassigned
                // in the try block above.
                LeadingBoardObj finalLeadingBoardObj = leadingBoardObj;

                activity.runOnUiThread(() -> {
                    swipeRefreshLayout.setRefreshing(false);
                    if(finalLeadingBoardObj != null) {
                        try {

                            // Convert start and end dates for the countdown timer
                            long startMillis = Formatter.convertStringToDateTimeZone(startDate, "America/Chicago").getTime();
                            long endMillis = Formatter.convertStringToDateTimeZone(endDate, "America/Chicago").getTime();


                            uiTimerUpdate(startMillis, endMillis, eventGamingMessage);
                        } catch (Exception e){
                            e.printStackTrace();
                            if(userIsGamingPowerUser()){
                                gamingMessageTextView.setText("[Power User Mode]");
                                gamingMessageTextView.setVisibility(View.VISIBLE);
                                displayScanFabButton();
                            } else {
                                gamingMessageTextView.setVisibility(View.GONE);
                                hideScanFabButton();
                            }
                        }

                        // Update Data to adapter
                        List<LeadingBoardObj.Leader> leaderList = new ArrayList<>(finalLeadingBoardObj.getLeaders());
                        for(LeadingBoardObj.Leader l : leaderList){
                            // Example: 30 points out of 120 possible gives 30 / 120 = 0.25, times
                            // 100 = 25.0.
                            float percent = (float) (l.getTotal_points() / finalLeadingBoardObj.getTotal_possible_points()) * 100;
                            l.setPercentScore(percent);
                        }
                        gamingAdapter.updateData(leaderList);
                    }
                });
            }).start();
        } else {
            // Without connectivity no request is made, so the current list and timer stay as they
            // were.
            swipeRefreshLayout.setRefreshing(false);
            displayError(ERROR_TYPE_POOR_CONNECTION);
        }
    }

    /**
     * True for any non-empty badge id other than the guest value "0".
     */
    private boolean isRegisterAttendee(){
        if(TextUtils.isEmpty(badgeId) || badgeId.equals("0")){
            return false;
        }
        else {
            return true;
        }
    }

    /**
     * Ticks immediately and then every 1000 ms on the Timer thread, and each tick posts its view
     * changes to the UI thread. Before startMillis it shows time until the start, between the two
     * it shows time left, and from endMillis on it shows the ended message.
     */
    private void uiTimerUpdate(long startMillis, long endMillis, String eventGamingMessage) {
        // Cancelling first keeps repeated refreshes from stacking several timers that write to the
        // same views.
        if(timer != null){
            timer.cancel();
            timer = null;
        }
        timer = new Timer();
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                long millis = System.currentTimeMillis();
                // Despite its name, this is true while the game has not started yet, e.g. a start
                // 120000 ms away still counts as pending.
                boolean isCountDownStarted = millis < startMillis;
                boolean isEnded = millis >= endMillis;
                // Read on every tick, so a change to the power-user setting shows up within about
                // a second.
                boolean isCurrentUserPowerUser = userIsGamingPowerUser();


                isGamingActive = !isCountDownStarted && !isEnded;

                if(isGamingActive){
                    activity.runOnUiThread(() -> {
                        // Set visible for FAB Scan
                        if(isRegisterAttendee()) {
                            displayScanFabButton();
                        }
                        long dur = endMillis - millis;

                        // In this branch millis is below endMillis, so dur is always at least 1
                        // and the power-user substitute of 1 never applies.
                        String timeString = DisplayTime.getDurationBreakdown(isCurrentUserPowerUser && dur <= 0 ? 1 : dur, true);

                        // An empty breakdown leaves only the power-user tag, or hides the message
                        // for other users.
                        if(!TextUtils.isEmpty(timeString)){
                            String message = "The game ends in \n" + timeString;
                            if(isCurrentUserPowerUser){
                                message += "\n[Power User Mode]";
                            }

                            gamingMessageTextView.setText(message);
                            gamingMessageTextView.setVisibility(View.VISIBLE);
                        }
                        else {
                            if(isCurrentUserPowerUser){
                                gamingMessageTextView.setText("[Power User Mode]");
                                gamingMessageTextView.setVisibility(View.VISIBLE);
                            } else {
                                gamingMessageTextView.setVisibility(View.GONE);
                            }
                        }
                    });
                }
                else {
                    activity.runOnUiThread(() -> {
                        // Set visible for FAB Scan
                        if(isCurrentUserPowerUser){
                            displayScanFabButton();
                        } else {
                            hideScanFabButton();
                        }

                        // The ended text comes from custom_text2 or the default, with the
                        // power-user tag added on a new line when it applies.
                        if(isEnded){
                            String message = eventGamingMessage;
                            if(isCurrentUserPowerUser){
                                message += "\n[Power User Mode]";
                            }

                            gamingMessageTextView.setText(message);
                            gamingMessageTextView.setVisibility(View.VISIBLE);
                        }
                        else {
                            // Here millis is below startMillis, so dur is the positive time left
                            // until the start, e.g. 120000 for two minutes.
                            long dur = startMillis - millis;
                            String message = DisplayTime.getDurationBreakdown(dur, false) + " until the game starts";

                            if(isCurrentUserPowerUser){
                                message += "\n[Power User Mode]";
                            }

                            gamingMessageTextView.setText(message);
                            gamingMessageTextView.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }
        }, 0, 1000);
    }

    private void hideScanFabButton(){
        scanButton.hide();
    }

    private void displayScanFabButton(){
        scanButton.show();
    }

    /**
     * Power-user mode is the planner setting that enables displaying the gaming leaderboard; it is
     * read fresh on every call.
     */
    private boolean userIsGamingPowerUser(){
        return PlannerSetting.getInstance(activity.getApplicationContext()).getDisplayGamingLeadingBoard();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // init rv

        gamingRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        gamingRecyclerView.addItemDecoration(new DividerItemDecoration(gamingRecyclerView.getContext(), DividerItemDecoration.VERTICAL));
        // Created here, before onResume triggers the first fetch, which writes to this adapter
        // from the worker thread.
        gamingAdapter = new GamingAdapter(activity);
        gamingAdapter.setOnItemClickCallBack(GamingFragment.this);
        gamingRecyclerView.setAdapter(gamingAdapter);

        // The background is wrapped and mutated so the theme tint applies to this button only and
        // not to other users of the same drawable.
        Drawable wrappedDrawable = DrawableCompat.wrap(scanButton.getBackground());
        wrappedDrawable.mutate();
        DrawableCompat.setTint(wrappedDrawable, Theme.getInstance(activity.getApplicationContext()).getThemeColorTop());
        wrappedDrawable.setBounds( 0, 0, wrappedDrawable.getIntrinsicWidth(), wrappedDrawable.getIntrinsicHeight() );

        // A dark theme color gets the white QR icon so the icon stays visible on the tinted
        // button.
        if (ColorUtilsKt.isColorDark(Theme.getInstance(activity.getApplicationContext()).getThemeColorTop())) {
            scanButton.setImageResource(R.drawable.qr_white);
        }

        scanButton
                .setOnClickListener(v -> {

                    // Opens the ML Kit code scanner with auto zoom. A result's display value goes
                    // to displayScanResult, a cancel shows a toast, and a failure shows the
                    // retrieval error.
                    GmsBarcodeScannerOptions options = new GmsBarcodeScannerOptions.Builder()
                                                        .enableAutoZoom()
                                                        .build();

                    GmsBarcodeScanner scanner = GmsBarcodeScanning.getClient(activity.getApplicationContext(), options);

                    Task<Barcode> task = scanner
                            .startScan()
                            .addOnSuccessListener(barcode-> {
                                String stamp = barcode.getDisplayValue();
                                displayScanResult(stamp);
                            })
                            .addOnCanceledListener(() ->
                                    Toast.makeText(activity, "Scanning canceled", Toast.LENGTH_SHORT).show())
                            .addOnFailureListener(e ->
                                    displayError(ERROR_TYPE_PROBLEM_RETRIEVING_DATA));
                });

        nestedScrollView
                .setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
                    // The button appears only while scrolling up during an active game, and any
                    // other scroll hides it, for power users as well.
                    if(scrollY < oldScrollY && isGamingActive) {
                        displayScanFabButton();
                    }
                    else {
                        hideScanFabButton();
                    }
                });
    }

    /**
     * The error view is made visible but is not hidden again by any later successful fetch.
     */
    public void displayError(int type){
        if(type == ERROR_TYPE_POOR_CONNECTION){
            gamingErrorTextView.setText("Poor Connections\nplease try again later");
        }
        else if(type == ERROR_TYPE_PROBLEM_RETRIEVING_DATA){
            gamingErrorTextView.setText("There is an error\nplease try again later");
        }
        gamingErrorTextView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onLeaderClick(LeadingBoardObj.Leader leader) {
        // Only the first user of a leader entry is opened; a null or empty user list makes the
        // click do nothing.
        if (leader.getUser() != null && leader.getUser().size() > 0 ) {
            Attendee.openDetailActivityByBadgeIdIfNotNull(activity, leader.getUser().get(0).getBadge_id());
        }
    }

    /**
     * The scanned value travels under the "STAMP" key to LeadingBoardScanResultFragment, which
     * deepLevelNavigate opens with the title "Point!".
     */
    public void displayScanResult(String stamp){
        Bundle  bundle = new Bundle();
        bundle.putString("STAMP", stamp);
        LeadingBoardScanResultFragment fragment = new LeadingBoardScanResultFragment();
        fragment.setArguments(bundle);
        deepLevelNavigate(fragment, "Point!");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetching on every resume restarts the timer that onPause stopped.
        getDataFromServer();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the ticks while the fragment is paused; the next onResume starts a new timer
        // through getDataFromServer.
        if(timer != null){
            timer.cancel();
            timer = null;
        }
    }
}
