/*
 * Robolectric tests of the home activity. They cover the splash start button, the bottom tabs
 * built from the show's menu rows, the home list, rotating banners, sync, session reminders,
 * per-tab back stacks and the dashboard. Each test starts from the sample show opened in openShow.
 * Many tests then change the local show database with raw SQL through execute before starting
 * home, and read tab titles and list rows through the helpers at the bottom. rowTexts and clickRow
 * find rows by the textViewItem_view_home_item view, so rows without it, such as the banner row,
 * are skipped.
 */
package com.jalralor.showcase;

import static com.jalralor.showcase.TestShows.current;
import static com.jalralor.showcase.TestShows.idle;
import static com.jalralor.showcase.TestShows.rowAt;
import static com.jalralor.showcase.TestShows.startHome;
import static com.jalralor.showcase.TestShows.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.jalralor.showcase.db.DatabaseHelper;
import com.jalralor.showcase.ui1.exhibitor.v6ExhibitorListFragment;
import com.jalralor.showcase.ui1.home.HomeActivity;
import com.jalralor.showcase.ui1.home.homemenu.fragment.HomeFragment;
import com.jalralor.showcase.ui1.individual.speaker.SpeakerListFragment;
import com.jalralor.showcase.ui1.mobiledashboard.v6MobileDashboardFragment;
import com.jalralor.showcase.ui1.session.v6SessionDetailActivity;
import com.jalralor.showcase.ui1.session.v6SessionListFragment;
import com.jalralor.showcase.ui1.splash.activities.SplashShowLevelActivity;
import com.jalralor.showcase.ui1.webbrowser.InAppWebBrowserActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private Context context;

    @Before
    public void openShow() {
        context = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(PicassoProvider.class);
        TestShows.openSampleShow(context);
    }

    @Test
    public void startOpensHomeWithTheShowsTabsAndMenuAndARowOpensItsScreen() {
        SplashShowLevelActivity splash = Robolectric.buildActivity(SplashShowLevelActivity.class).setup().get();
        idle();
        // The click is only recorded by the shadow, so the home activity is then built by hand
        // from that same intent.
        splash.findViewById(R.id.start_mb).performClick();
        Intent toHome = shadowOf(splash).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), toHome.getComponent().getClassName());

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, toHome).setup().get();
        idle();
        // Titles are read in menu order, so this also checks the order of the tabs.
        assertEquals(Arrays.asList("Home", "Sessions", "Exhibitors", "Dashboard"), tabTitles(home));
        assertTrue(current(home) instanceof HomeFragment);
        List<String> rows = rowTexts(homeList(home));
        assertTrue(rows.toString(), rows.containsAll(Arrays.asList("Sessions", "Speakers", "Exhibitors", "Attendees", "My Events", "Show Website")));
        // Home is a tab, but it must not also show up as a row in its own list.
        assertTrue(rows.toString(), !rows.contains("Home"));

        // clickRow idles after the click, so the fragment transaction has been applied before the
        // checks.
        clickRow(homeList(home), "Speakers");
        assertTrue(current(home) instanceof SpeakerListFragment);
        assertEquals("Speakers", home.getSupportActionBar().getTitle());
    }

    @Test
    public void homeAndThenMyPlannerAndEventsAreAddedWhenTheShowLacksThem() {
        // Clearing onsite_batch on every type 996 row leaves the show without tab entries, and
        // home must then fall back to Home, My Planner and Events.
        execute("update SHOW_DB.sup_mast set onsite_batch = null where type = 996");
        // startHome builds a new activity each time, so each call reads the database as it stands
        // after the update above.
        assertEquals(Arrays.asList("Home", "My Planner", "Events"), tabTitles(startHome()));

        // Setting onsite_batch to 1 and qty to display_order for these five sub_types turns those
        // rows into the tabs. The expected list has Home first and no planner or events tabs.
        execute("update SHOW_DB.sup_mast set onsite_batch = 1, qty = display_order where type = 996 and sub_type in (12, 13, 15, 16, 17)");
        assertEquals(Arrays.asList("Home", "Speakers", "Exhibitors", "Sponsors", "Floor Plans"), tabTitles(startHome()));
    }

    @Test
    public void customItemsAndRotatingBannersOpenTheirUrlsAndACodeWithoutScreenSaysSo() {
        HomeActivity home = startHome();
        clickRow(homeList(home), "Show Website");
        Intent browser = shadowOf(home).getNextStartedActivity();
        assertEquals(InAppWebBrowserActivity.class.getName(), browser.getComponent().getClassName());
        // The custom item's URL travels in the DATA extra of the in-app browser intent.
        assertEquals("https://www.eventapp.example/estream.cfm", browser.getStringExtra("DATA"));

        // Row 0 is the banner row, and the content description of its image tells which banner is
        // showing.
        View banner = rowAt(homeList(home), 0);
        CharSequence firstBanner = banner.findViewById(R.id.iv_banner_rotation).getContentDescription();
        // Advancing the main looper five seconds lets the rotation move on. The two reads are
        // compared as a set, so either order passes as long as both banners appear.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        CharSequence secondBanner = banner.findViewById(R.id.iv_banner_rotation).getContentDescription();
        assertEquals(new HashSet<>(Arrays.asList("Visit Northwind Labs at booth 101", "Keynote live stream")),
                new HashSet<>(Arrays.asList(firstBanner.toString(), secondBanner.toString())));
        banner.performClick();
        String bannerUrl = shadowOf(home).getNextStartedActivity().getStringExtra("DATA");
        // The click follows the banner showing now, so the expected URL is chosen from the second
        // read: the keynote banner opens the stream page and the other opens the Northwind profile
        // page.
        assertEquals(secondBanner.toString().equals("Keynote live stream") ? "https://www.eventapp.example/estream.cfm"
                : "https://www.eventapp.example/profile.cfm?profile_name=northwind", bannerUrl);

        // 999 is used as a code with no screen. navigate must show a toast and leave the home
        // fragment in place.
        home.navigate(999, "Raffle", null);
        assertEquals("Raffle is not available yet", ShadowToast.getTextOfLatestToast());
        assertTrue(current(home) instanceof HomeFragment);
    }

    @Test
    public void syncReloadsTheMenuAndRebuildsTheTabsWhenTheMenuChanged() {
        TestShows.signIn("anna.berg@example.com");
        HomeActivity home = startHome();
        // The new type 996 row is inserted after home has started, so its title can only appear
        // through a sync that reloads the menu.
        execute("insert into SHOW_DB.sup_mast (key_id, type, sub_type, status, title, display_order, vstamp, onsite_batch, qty, active, show_id, updated)"
                + " values ('3E000000-0000-4000-8000-000000000950', 996, 950, 1, 'Late Addition', 30, 9999, 1, 9, 1, '" + TestShows.SAMPLE_SHOW + "', '2026-12-01 09:00:00')");
        Menu toolbarMenu = ((Toolbar) home.findViewById(R.id.toolbar)).getMenu();
        assertTrue(toolbarMenu.findItem(R.id.action_sync).isVisible());

        // Commits are counted before the sync, so the later comparison covers only calls made by
        // this sync.
        long commits = pollingCommits();
        // Only the next Userdb_Sync call fails, so the menu part of the sync still goes through.
        StubServer.failNext("Mobile_Sync/Userdb_Sync");
        toolbarMenu.performIdentifierAction(R.id.action_sync, 0);
        // The lambda returns null until the new title is among the tabs, which shows that the tabs
        // were rebuilt.
        TestShows.waitFor(() -> tabTitles(home).contains("Late Addition") ? home : null);
        assertTrue(rowTexts(homeList(home)).contains("Late Addition"));
        // the user's planner rows failed to sync, so the polling answers are not committed
        assertEquals(commits, pollingCommits());
    }

    private static long pollingCommits() {
        // Counts stub server lines that start with polling_commit. The test compares this count
        // before and after the sync.
        return StubServer.received().stream().filter(line -> line.startsWith("polling_commit")).count();
    }

    @Test
    public void aSessionReminderOpensTheSessionDetail() {
        // The extra holds a session key. No idle is run after setup, so the detail intent must
        // already be started while the activity is set up.
        Intent reminder = new Intent(context, HomeActivity.class).putExtra("session_notification_extra", "5E550000-0000-4000-8000-000000000001");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, reminder).setup().get();
        Intent detail = shadowOf(home).getNextStartedActivity();
        assertEquals(v6SessionDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The session is passed to the detail screen as JSON, which must contain the session's
        // title.
        assertTrue(detail.getStringExtra("SESSION_JSON").contains("Opening Keynote: The Next Ten Years"));
    }

    @Test
    public void eachTabKeepsItsOwnBackStack() {
        HomeActivity home = startHome();
        BottomNavigationView tabs = home.findViewById(R.id.bottom_navigation);
        clickRow(homeList(home), "Sessions");
        Fragment sessionsOnHomeTab = current(home);
        assertTrue(sessionsOnHomeTab instanceof v6SessionListFragment);

        // Per the assertions, item 21 is the dashboard tab and item 73 is the tab where Sessions
        // was opened.
        tabs.setSelectedItemId(21);
        idle();
        assertTrue(current(home) instanceof v6MobileDashboardFragment);

        tabs.setSelectedItemId(73);
        idle();
        // The same fragment instance must come back, not a new one, which shows that each tab
        // keeps its own stack.
        assertSame(sessionsOnHomeTab, current(home));
        assertEquals("Sessions", home.getSupportActionBar().getTitle());

        // Back pops within the restored tab's stack and lands on the home fragment beneath
        // Sessions.
        home.onBackPressed();
        idle();
        assertTrue(current(home) instanceof HomeFragment);
    }

    @Test
    public void dashboardShowsWhatIsNextAndTheTrendingSessionsAndProducts() {
        // The first session now starts a minute from now and the second started an hour ago. Only
        // the first may lead What is Next, and the second must be left out.
        moveSession("5E550000-0000-4000-8000-000000000001", "+1 minute");
        moveSession("5E550000-0000-4000-8000-000000000002", "-1 hour");
        HomeActivity home = startHome();
        ((BottomNavigationView) home.findViewById(R.id.bottom_navigation)).setSelectedItemId(21);
        idle();
        View dashboard = current(home).requireView();
        RecyclerView products = dashboard.findViewById(R.id.cv_top_5_products).findViewById(R.id.cv_card_recycler_view);
        // The lambda returns null until the products list has an adapter. The extra idle then lets
        // the rows bind.
        TestShows.waitFor(() -> products.getAdapter() != null ? products : null);
        idle();

        List<String> whatIsNext = texts(dashboard.findViewById(R.id.cv_what_is_next_sessions));
        assertEquals("What is Next", whatIsNext.get(0));
        assertEquals(whatIsNext.toString(), "Opening Keynote: The Next Ten Years", whatIsNext.get(1));
        assertTrue(whatIsNext.toString(), !whatIsNext.contains("Hands-on: Building Better Widgets"));
        List<String> topSessions = texts(dashboard.findViewById(R.id.cv_top_5_sessions));
        assertEquals("Top 5 Sessions", topSessions.get(0));
        assertTrue(topSessions.toString(), topSessions.size() > 1);
        // The sample show gives exactly three trending products.
        assertEquals(3, products.getAdapter().getItemCount());

        String product = ((TextView) products.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_top5_product_name)).getText().toString();
        // Clicking a product must open the exhibitor list titled with that product's name.
        products.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
        assertTrue(current(home) instanceof v6ExhibitorListFragment);
        assertEquals(product, home.getSupportActionBar().getTitle());
    }

    private void moveSession(String sessionKey, String startFromNow) {
        // Both dates are written as local time text shifted by startFromNow. SQLite applies the
        // modifiers in order, so the end is two hours after the start: "+1 minute" gives a start
        // one minute ahead and an end two hours and one minute ahead. Only type 671, sub_type 1
        // rows of the given session are changed.
        execute("update SHOW_DB.inv_detail set custom_date1 = strftime('%Y-%m-%d %H:%M:%S', 'now', 'localtime', '" + startFromNow + "'),"
                + " custom_date2 = strftime('%Y-%m-%d %H:%M:%S', 'now', 'localtime', '" + startFromNow + "', '+2 hours')"
                + " where type = 671 and sub_type = 1 and parent_key = '" + sessionKey + "'");
    }

    private void execute(String sql) {
        // Runs raw SQL on the shared helper database. Screens built later read the changed rows.
        DatabaseHelper.getInstance(context).db.execSQL(sql);
    }

    private static List<String> tabTitles(HomeActivity home) {
        Menu menu = ((BottomNavigationView) home.findViewById(R.id.bottom_navigation)).getMenu();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) titles.add(menu.getItem(i).getTitle().toString());
        return titles;
    }

    private static RecyclerView homeList(HomeActivity home) {
        return current(home).requireView().findViewById(R.id.rv_home);
    }

    private static List<String> rowTexts(RecyclerView list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            TextView title = rowAt(list, i).findViewById(R.id.textViewItem_view_home_item);
            // Rows without the title view are skipped, so banners and other layouts add no entry.
            if (title != null) texts.add(title.getText().toString());
        }
        return texts;
    }

    private static void clickRow(RecyclerView list, String title) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            TextView text = rowAt(list, i).findViewById(R.id.textViewItem_view_home_item);
            if (text != null && title.equals(text.getText().toString())) {
                // The row is looked up again by position to click it, and idle applies the
                // resulting navigation before returning.
                rowAt(list, i).performClick();
                idle();
                return;
            }
        }
        // Fails the test when no row carries the title, so a wrong title shows up here and not as
        // a later cast or null error.
        throw new AssertionError("no row " + title);
    }
}
