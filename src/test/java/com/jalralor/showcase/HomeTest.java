package com.jalralor.showcase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.jalralor.showcase.db.DatabaseHelper;
import com.jalralor.showcase.ui1.home.HomeActivity;
import com.jalralor.showcase.ui1.home.homemenu.fragment.HomeFragment;
import com.jalralor.showcase.ui1.splash.activities.SplashShowLevelActivity;
import com.jalralor.showcase.ui1.splash.fragments.ShowListFragment;
import com.jalralor.showcase.ui1.webbrowser.InAppWebBrowserActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private Context context;

    @Before
    public void openShow() {
        context = ApplicationProvider.getApplicationContext();
        TestShows.openSampleShow(context);
    }

    @Test
    public void startOpensHomeWithTheShowsTabsAndMenuAndARowOpensItsScreen() {
        SplashShowLevelActivity splash = Robolectric.buildActivity(SplashShowLevelActivity.class).setup().get();
        idle();
        splash.findViewById(R.id.start_mb).performClick();
        Intent toHome = shadowOf(splash).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), toHome.getComponent().getClassName());

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, toHome).setup().get();
        idle();
        assertEquals(Arrays.asList("Home", "Sessions", "Exhibitors", "Dashboard"), tabTitles(home));
        assertTrue(currentFragment(home) instanceof HomeFragment);
        List<String> rows = rowTexts(homeList(home));
        assertTrue(rows.toString(), rows.containsAll(Arrays.asList("Sessions", "Speakers", "Exhibitors", "Attendees", "My Events", "Show Website")));
        assertTrue(rows.toString(), !rows.contains("Home"));

        clickRow(homeList(home), "My Events");
        assertTrue(currentFragment(home) instanceof ShowListFragment);
        assertEquals("My Events", home.getSupportActionBar().getTitle());
    }

    @Test
    public void homeAndThenMyPlannerAndEventsAreAddedWhenTheShowLacksThem() {
        execute("update SHOW_DB.sup_mast set onsite_batch = null where type = 996");
        assertEquals(Arrays.asList("Home", "My Planner", "Events"), tabTitles(startHome()));

        execute("update SHOW_DB.sup_mast set onsite_batch = 1, qty = display_order where type = 996 and sub_type in (12, 13, 15, 16, 17)");
        assertEquals(Arrays.asList("Home", "Speakers", "Exhibitors", "Sponsors", "Floor Plans"), tabTitles(startHome()));
    }

    @Test
    public void aCustomMenuItemOpensItsUrlAndACodeWithoutScreenSaysSo() {
        HomeActivity home = startHome();
        clickRow(homeList(home), "Show Website");
        Intent browser = shadowOf(home).getNextStartedActivity();
        assertEquals(InAppWebBrowserActivity.class.getName(), browser.getComponent().getClassName());
        assertEquals("https://www.eventapp.example/estream.cfm", browser.getStringExtra("DATA"));

        home.navigate(999, "Raffle", null);
        assertEquals("Raffle is not available yet", ShadowToast.getTextOfLatestToast());
        assertTrue(currentFragment(home) instanceof HomeFragment);
    }

    @Test
    public void eachTabKeepsItsOwnBackStack() {
        execute("update SHOW_DB.sup_mast set onsite_batch = 1, qty = 5 where type = 996 and sub_type = 71");
        HomeActivity home = startHome();
        BottomNavigationView tabs = home.findViewById(R.id.bottom_navigation);
        clickRow(homeList(home), "Sessions");
        Fragment sessionsOnHomeTab = currentFragment(home);

        tabs.setSelectedItemId(71);
        idle();
        assertTrue(currentFragment(home) instanceof ShowListFragment);

        tabs.setSelectedItemId(73);
        idle();
        assertSame(sessionsOnHomeTab, currentFragment(home));
        assertEquals("Sessions", home.getSupportActionBar().getTitle());

        home.onBackPressed();
        idle();
        assertTrue(currentFragment(home) instanceof HomeFragment);
    }

    private HomeActivity startHome() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idle();
        return home;
    }

    private void execute(String sql) {
        DatabaseHelper.getInstance(context).db.execSQL(sql);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> tabTitles(HomeActivity home) {
        Menu menu = ((BottomNavigationView) home.findViewById(R.id.bottom_navigation)).getMenu();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) titles.add(menu.getItem(i).getTitle().toString());
        return titles;
    }

    private static Fragment currentFragment(HomeActivity home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.fragment_container_view);
    }

    private static RecyclerView homeList(HomeActivity home) {
        return currentFragment(home).requireView().findViewById(R.id.rv_home);
    }

    private static List<String> rowTexts(RecyclerView list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            TextView title = rowAt(list, i).findViewById(R.id.textViewItem_view_home_item);
            if (title != null) texts.add(title.getText().toString());
        }
        return texts;
    }

    private static void clickRow(RecyclerView list, String title) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            TextView text = rowAt(list, i).findViewById(R.id.textViewItem_view_home_item);
            if (text != null && title.equals(text.getText().toString())) {
                rowAt(list, i).performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no row " + title);
    }

    private static android.view.View rowAt(RecyclerView list, int position) {
        list.scrollToPosition(position);
        idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
