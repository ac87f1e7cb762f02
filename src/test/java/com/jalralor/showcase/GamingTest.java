/*
 * Robolectric tests of the gaming screen. Each test opens the sample show as a signed-in attendee
 * and starts the home activity. It then drives the gaming fragment, the scan result fragment or
 * the analytics tracker, and checks the views, started intents or database rows that result. The
 * count and current helpers read the local database and the fragment shown in the home container,
 * so they rely on setUp having run first.
 */
package com.jalralor.showcase;

import static com.jalralor.showcase.TestShows.idle;
import static com.jalralor.showcase.TestShows.rows;
import static com.jalralor.showcase.TestShows.text;
import static com.jalralor.showcase.TestShows.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.jalralor.showcase.analytsicTrack.AnalyticTrackFunction;
import com.jalralor.showcase.db.DatabaseHelper;
import com.jalralor.showcase.gaming.LeadingBoardScanResultFragment;
import com.jalralor.showcase.ui1.gaming.GamingFragment;
import com.jalralor.showcase.ui1.home.HomeActivity;
import com.jalralor.showcase.ui1.individual.attendee.AttendeeDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GamingTest {
    /**
     * Scan payload passed straight to displayScanResult. Its points value of 50 is what the result
     * screen must show as "+50 points". The second scan in one test reuses this same payload,
     * which is what makes it a duplicate.
     */
    private static final String STAMP = "{\"parent_key\":\"E0B10000-0000-4000-8000-000000000001\",\"type\":\"104\",\"sub_type\":\"1\",\"points\":\"50\",\"gaming_id\":\"6A3E0000-0000-4000-8000-000000000004\"}";

    private final Context context = RuntimeEnvironment.getApplication();
    private HomeActivity home;

    @Before
    public void setUp() {
        // Sets up Picasso's content provider so screens that load images can reach Picasso during
        // the test.
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
        TestShows.openSampleShow(context);
        // The user is signed in before the activity is built, so the home screen loads with this
        // user's data, including the points row checked later.
        TestShows.signIn("ben.okafor@example.com");
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Runs queued main-looper work so the first screen is in place before a test navigates.
        idle();
    }

    @Test
    public void theGamingScreenShowsTheUsersPointsAndTheLeaderboardWithPercentagesAndALeaderOpensTheAttendee() {
        home.navigate(HomeActivity.NET_CODE_GAMING, "Gaming", null);
        idle();
        GamingFragment gaming = (GamingFragment) current();
        RecyclerView board = gaming.requireView().findViewById(R.id.gaming_rv);
        // The lambda returns null until the list holds more than two rows, so the assertions never
        // read a list that is still being filled.
        List<String> rows = waitFor(() -> {
            List<String> texts = rows(board);
            return texts.size() > 2 ? texts : null;
        });
        assertEquals("Scan the stamp at each booth to earn points. The top players win a prize!", rows.get(0));
        // Each percentage is the leader's points over the 500 total: 240/500 gives 48% and 180/500
        // gives 36%.
        assertEquals(List.of("Your points: 90 of 500", "1. Carla Diaz (Fabrikam)", "240 points (48%)", "2. Eva Novak (Wide World Importers)", "180 points (36%)"), rows.subList(1, 6));
        View scan = gaming.requireView().findViewById(R.id.gaming_floating_action_button);
        waitFor(() -> scan.getVisibility() == View.VISIBLE ? true : null);

        // Clicking this child must start the attendee detail for the leader, Carla Diaz, with her
        // data passed as JSON.
        board.getChildAt(1).performClick();
        Intent attendee = shadowOf(home).getNextStartedActivity();
        assertEquals(AttendeeDetailActivity.class.getName(), attendee.getComponent().getClassName());
        assertTrue(attendee.getStringExtra("ATTENDEE_JSON").contains("Carla"));
    }

    @Test
    public void aScannedStampIsAddedOnceAndRefusedWhenAlreadyCollected() {
        home.navigate(HomeActivity.NET_CODE_GAMING, "Gaming", null);
        idle();
        ((GamingFragment) current()).displayScanResult(STAMP);
        idle();
        assertTrue(current() instanceof LeadingBoardScanResultFragment);
        assertEquals("Point!", home.getSupportActionBar().getTitle());
        View result = current().requireView();
        waitFor(() -> text(result, R.id.scan_result_message_tv).isEmpty() ? null : true);
        assertEquals("Stamp added", text(result, R.id.scan_result_message_tv));
        assertEquals("+50 points", text(result, R.id.scan_result_points_tv));

        // Back returns to the gaming fragment, so the second scan takes the same path with the
        // stamp already recorded.
        home.onBackPressed();
        idle();
        ((GamingFragment) current()).displayScanResult(STAMP);
        idle();
        View again = current().requireView();
        waitFor(() -> text(again, R.id.scan_result_message_tv).isEmpty() ? null : true);
        assertEquals("Stamp already collected", text(again, R.id.scan_result_message_tv));
        // A refused stamp leaves the points text empty.
        assertEquals("", text(again, R.id.scan_result_points_tv));
    }

    @Test
    public void analyticsKeepALocalActivityRow() {
        // The count is read right after execute with no waiting, so the row must exist once
        // execute returns. The query expects the floor plan event stored as type 103, sub_type 6
        // and linked by the given key.
        new AnalyticTrackFunction(context, "F10P0000-0000-4000-8000-000000000001", AnalyticTrackFunction.FLOOR_PLAN).execute();
        assertEquals(1, count("select count(*) from activity where link_key = 'F10P0000-0000-4000-8000-000000000001' and type = 103 and sub_type = 6"));
    }

    /**
     * Returns column 0 of the first row of a single-value query. moveToFirst is needed because a
     * cursor starts before its first row, and try-with-resources closes the cursor.
     */
    private int count(String sql) {
        try (Cursor cursor = DatabaseHelper.getInstance(context).db.rawQuery(sql, null)) {
            cursor.moveToFirst();
            return cursor.getInt(0);
        }
    }

    private Fragment current() {
        // The fragment now in the home container, which changes on each navigation or back press.
        return home.getSupportFragmentManager().findFragmentById(R.id.fragment_container_view);
    }
}
