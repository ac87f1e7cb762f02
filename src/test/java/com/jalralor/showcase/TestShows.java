/*
 * Sets up Robolectric tests against the local StubServer and gives them helpers for driving the
 * app's screens. prepareClient starts the server and clears cached singletons. It then stores
 * client and user keys, server addresses and user folders in the app's singletons, and saves the
 * client's show list to clientShowsJSON.txt. openSampleShow calls prepareClient, then downloads,
 * attaches and syncs the sample show. The app's background tasks report through AtomicReference
 * callbacks, which waitFor polls while draining the main looper. The remaining helpers navigate
 * HomeActivity and read texts from its fragment container and RecyclerView cards.
 */
package com.jalralor.showcase;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.jalralor.showcase.db.DatabaseHelper;
import com.jalralor.showcase.dbdownload.AsyncRespond;
import com.jalralor.showcase.dbdownload.DbDownloadUtils;
import com.jalralor.showcase.dbdownload.DownloadShowDbAsyncTask;
import com.jalralor.showcase.dbdownload.ShowDbResponse;
import com.jalralor.showcase.dbdownload.Sync.ShowDbSync;
import com.jalralor.showcase.events.Event;
import com.jalralor.showcase.persistent.Database;
import com.jalralor.showcase.persistent.Folder;
import com.jalralor.showcase.persistent.KeyKeeper;
import com.jalralor.showcase.ui1.home.HomeActivity;
import com.jalralor.showcase.ui1.planner.authenricate.LoginRoutineAsync;
import com.jalralor.showcase.utils.JsonUtil;
import com.jalralor.showcase.webservices.Server;
import com.jalralor.showcase.webservices.WebServices;
import com.jalralor.showcase.webservices.type.TextWebservices;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

import stubserver.StubServer;

/**
 * Test set-up shared by the areas: a client set up against the stub (keys, web-service domain, the
 * client's show list) and the sample show downloaded and attached as SHOW_DB by the app's own
 * download, with the stub's sync files merged.
 */
public final class TestShows {

    /**
     * Show keys that tests look up in the saved client show list; of the three, only SAMPLE_SHOW
     * is used by the methods in this class.
     */
    public static final String SAMPLE_SHOW = "E1A0C0DE-2026-4E00-9A00-000000000001";
    public static final String ACCESS_CODE_SHOW = "E1A0C0DE-2026-4E00-9A00-000000000002";
    public static final String SIGN_IN_SHOW = "E1A0C0DE-2026-4E00-9A00-000000000003";

    private TestShows() {
    }

    /** What the client-level set-up leaves behind: client/user keys, server, the saved show list. */
    public static void prepareClient(Context context) {
        StubServer.start();
        // Cleared before any getInstance call below, so KeyKeeper and TextWebservices are rebuilt
        // with this test's context rather than one kept from an earlier test.
        resetSingletons();
        KeyKeeper keyKeeper = KeyKeeper.getInstance(context.getApplicationContext());
        keyKeeper.setClientKey("YOUR_CLIENT_KEY");
        // Both the bare server and the services prefix ending in "method=" are set before the
        // show-list request below is made.
        String server = DbDownloadUtils.getServer(context);
        WebServices.getInstance(context).setSever(server);
        WebServices.getInstance(context).setWebServices(server + "/webservices/eshow/mobile_services_ios7.cfc?method=");
        DbDownloadUtils.captureDeviceInfo(context);
        // The one key becomes both default and current user key and names both user folders, so
        // the client starts out as its default user.
        String userKey = DbDownloadUtils.getDefaultUserKey(context);
        keyKeeper.setDefaultUserKey(userKey);
        keyKeeper.setUserKey(userKey);
        Folder.getInstance(context).setDefaultUserFolder(userKey);
        Folder.getInstance(context).setCurrentUserFolder(userKey);
        // A failure while fetching or saving the list is rethrown as AssertionError, so the
        // calling test fails during set-up rather than later.
        try {
            String shows = new Server().run(TextWebservices.getInstance(context).getClientShows());
            JsonUtil.saveShowJson(context, shows, "clientShowsJSON.txt");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The sample show downloaded, attached as SHOW_DB and brought up to date with the sync files. */
    public static void openSampleShow(Context context) {
        prepareClient(context);
        // Reads the show's Event back from the file that prepareClient has just saved.
        Event event = JsonUtil.getShowById(context, "clientShowsJSON.txt", SAMPLE_SHOW);
        KeyKeeper.getInstance(context).setShowKey(SAMPLE_SHOW);
        AtomicReference<ShowDbResponse> result = new AtomicReference<>();
        // The empty runnable and result::set are the task's two callbacks; waitFor then drains the
        // main looper until the response is set, for up to 30 seconds.
        new DownloadShowDbAsyncTask(context, event, false, () -> { }, result::set).execute();
        ShowDbResponse response = waitFor(result::get);
        // The server's error message becomes the assertion message when the download reports an
        // error.
        assertFalse(response.getErrorMessage(), response.hasError());
        // The show folder, the database path and the attached database all point at the downloaded
        // file before the sync files are fetched below.
        Folder.getInstance(context).setCurrentShowFolder(SAMPLE_SHOW);
        Database.getInstance(context).setCurrentShowDatabase(response.getShowDbPath());
        DatabaseHelper.getInstance(context).reAttachThisShowDB(response.getShowDbPath());
        try {
            new ShowDbSync(context).downloadSyncFile();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Singletons that keep the first Context they were given: cleared so each test uses its own. */
    public static void resetSingletons() {
        // Sets the private static field named "instance" to null by reflection; a class without
        // such a field fails the test with an AssertionError.
        for (Class<?> type : new Class<?>[]{KeyKeeper.class, TextWebservices.class}) {
            try {
                Field instance = type.getDeclaredField("instance");
                instance.setAccessible(true);
                instance.set(null, null);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the main looper until the supplier gives a value (background tasks post their results there). */
    public static <T> T waitFor(Supplier<T> supplier) {
        // The deadline is 30 seconds of wall time. Each pass idles the main looper before sleeping
        // 50 ms, so a result posted there during a sleep is seen on the next pass.
        long end = System.currentTimeMillis() + 30_000;
        T value = supplier.get();
        while (value == null && System.currentTimeMillis() < end) {
            // Runs whatever background tasks have posted to the main looper, so their callbacks
            // get the chance to set the value.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            value = supplier.get();
        }
        // A value present on the first check returns at once without idling; a value still null at
        // the deadline fails with "timed out".
        assertNotNull("timed out", value);
        return value;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Signs the user in to the sample show with the sample password, through the app's sign-in task. */
    public static void signIn(String email) {
        // A bare Activity serves as the task's context. The sign-in uses SAMPLE_SHOW, the password
        // expo2026 and an empty fourth string.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AtomicReference<AsyncRespond> result = new AtomicReference<>();
        new LoginRoutineAsync(activity, SAMPLE_SHOW, email, "expo2026", "", () -> { }, result::set).execute();
        assertFalse(waitFor(result::get).hasError());
    }

    public static HomeActivity startHome() {
        // setup() takes the activity through create, start and resume; idle then runs whatever
        // those steps posted.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idle();
        return home;
    }

    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T open(HomeActivity home, int netCode, String title) {
        // Passes null as the third argument, then idles so the fragment transaction has run before
        // the container is read.
        home.navigate(netCode, title, null);
        idle();
        // The cast is unchecked, so a caller that expects the wrong fragment type gets a
        // ClassCastException at its own assignment, not here.
        return (T) home.getSupportFragmentManager().findFragmentById(R.id.fragment_container_view);
    }

    public static Fragment current(HomeActivity home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.fragment_container_view);
    }

    public static RecyclerView cardRows(Activity activity, int card) {
        return activity.findViewById(card).findViewById(R.id.cv_card_recycler_view);
    }

    public static View rowAt(RecyclerView list, int position) {
        // Scrolls and idles so the row is bound; findViewHolderForAdapterPosition gives null for a
        // position with no bound holder, and the next step would then throw.
        list.scrollToPosition(position);
        idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    public static String text(View root, int id) {
        // Throws ClassCastException if the view with this id is not a TextView, and
        // NullPointerException if no such view exists under root.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The texts of the visible TextViews under view. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // Empty texts are kept, unlike in collect. A hidden TextView is skipped, but a hidden
        // ViewGroup is still walked, because visibility is checked only in the TextView branch.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    /** The non-empty visible texts of the laid-out rows. */
    public static List<String> rows(RecyclerView list) {
        idle();
        // Forces an exact 1000 by 4000 pixel measure and layout, so the list lays out rows without
        // a window; only rows that fit in that height become children and are read.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 4000);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) collect(list.getChildAt(i), texts);
        return texts;
    }

    public static void collect(View view, List<String> texts) {
        // Unlike texts, this skips empty TextViews as well as hidden ones; ViewGroups are walked
        // whatever their visibility, and results are appended to the caller's list.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
