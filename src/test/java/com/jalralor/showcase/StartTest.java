/*
 * Tests the app's startup path: the launcher hands off to the client-level splash, which talks to
 * the stub server and then opens the show list. Another test makes the account request fail and
 * checks that the close-app dialog finishes the splash. The last test writes a show list straight
 * to storage and checks what the list displays and that the info button opens the show detail.
 * setUp resets shared singletons so state from one test never carries into the next.
 */
package com.jalralor.showcase;

import static com.jalralor.showcase.TestShows.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.jalralor.showcase.ui1.splash.activities.ShowSelectionActivity;
import com.jalralor.showcase.ui1.splash.activities.SplashActivity;
import com.jalralor.showcase.ui1.splash.activities.SplashClientLevelActivity;
import com.jalralor.showcase.utils.JsonUtil;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Two shows saved as the client show list; the first is expected in the list and its detail,
     * the second is expected to be absent.
     */
    private static final String SHOWS = "[{\"SHOW_KEY\":\"S-1\",\"SHOW_NAME\":\"Spring Fair\",\"CLIENT_ID\":\"YOUR_CLIENT_KEY\",\"STATUS\":\"3\","
            + "\"EVENT_START\":\"2026-03-02 09:00:00\",\"EVENT_END\":\"2026-03-03 17:00:00\",\"VENUE\":\"North Hall\",\"CITY\":\"Springfield\","
            + "\"DESCRIPTION\":\"Two days of spring exhibits.\",\"SERVER_NAME\":\"s2.eventhost.example\"},"
            + "{\"SHOW_ID\":\"S-2\",\"SHOW_NAME\":\"Beta Days\",\"CLIENT_ID\":\"YOUR_CLIENT_KEY\",\"STATUS\":\"2\","
            + "\"EVENT_START\":\"2026-04-02 09:00:00\",\"EVENT_END\":\"2026-04-02 17:00:00\"}]";

    @Before
    public void setUp() {
        TestShows.resetSingletons();
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    @Test
    public void launcherOpensTheShowListFilledFromTheServer() {
        // Requests during this test are answered by the stub server.
        StubServer.start();
        Activity launcher = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent toSplash = shadowOf(launcher).getNextStartedActivity();
        assertEquals(SplashClientLevelActivity.class.getName(), toSplash.getComponent().getClassName());

        Activity splash = Robolectric.buildActivity(SplashClientLevelActivity.class, toSplash).setup().get();
        // The splash moves on only after its server work finishes, so this waits until it starts
        // the next activity.
        Intent toList = TestShows.waitFor(() -> shadowOf(splash).getNextStartedActivity());
        assertEquals(ShowSelectionActivity.class.getName(), toList.getComponent().getClassName());

        Activity list = Robolectric.buildActivity(ShowSelectionActivity.class, toList).setup().get();
        // Runs work posted to the main looper so the list is bound before reading it.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView recyclerView = list.findViewById(R.id.rv_show_list);
        List<String> texts = texts(recyclerView);
        assertTrue(texts.toString(), texts.containsAll(List.of("December, 2026", "Example Expo 2026", "Download")));

        // Scrolling to the last item binds rows further down so their texts can be read.
        recyclerView.scrollToPosition(recyclerView.getAdapter().getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        texts = texts(recyclerView);
        assertTrue(texts.toString(), texts.containsAll(List.of("Example Expo 2027", "Upcoming")));
    }

    @Test
    public void failedSetupShowsTheCloseAppDialog() {
        StubServer.start();
        // Makes the next create_account request fail, which leads the splash to show the error
        // dialog.
        StubServer.failNext("create_account");
        Activity splash = Robolectric.buildActivity(SplashClientLevelActivity.class).setup().get();
        Dialog dialog = TestShows.waitFor(ShadowDialog::getLatestDialog);

        AlertDialog alert = (AlertDialog) dialog;
        // The expected message includes its trailing space.
        assertEquals("Failed getting default user key ", ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        assertEquals("Close App", alert.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(splash.isFinishing());
    }

    @Test
    public void showListKeepsReleasedShowsAndInfoOpensTheDetail() {
        Context context = RuntimeEnvironment.getApplication();
        // Written under the file name that ShowSelectionActivity is expected to read, so no server
        // is needed here.
        JsonUtil.saveShowJson(context, SHOWS, "clientShowsJSON.txt");
        ShowSelectionActivity list = Robolectric.buildActivity(ShowSelectionActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView recyclerView = list.findViewById(R.id.rv_show_list);
        List<String> texts = texts(recyclerView);
        assertTrue(texts.toString(), texts.contains("March, 2026"));
        assertFalse(texts.toString(), texts.contains("Beta Days"));

        // Position 0 is the month header, so position 1 is the first show row.
        recyclerView.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.view_holder_info_mb).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment detail = (DialogFragment) list.getSupportFragmentManager().findFragmentByTag("EventDetailFragment");
        List<String> detailTexts = texts(detail.requireView().findViewById(R.id.listView_detail_fragment));
        assertTrue(detailTexts.toString(), detailTexts.contains("Spring Fair"));
        assertTrue(detailTexts.toString(), detailTexts.contains("Two days of spring exhibits."));
    }
}
