/*
 * Drives the sample show's session screens end to end under Robolectric: the Sessions list opened
 * from home, the Meetings and Poster Sessions lists, the earned-credit list, the filter screen,
 * the list data broker and the session detail. Every test starts from the show opened in openShow
 * and compares lists by session key with header rows stripped out by keys. A filter selection
 * saved for filter type 1000 is read back by the list on its next result, so the filter tests
 * depend on saving before the result is delivered. The static helpers give RecyclerViews a real
 * size first, because rows only exist after a measure and layout pass.
 */
package com.jalralor.showcase;

import static com.jalralor.showcase.TestShows.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.jalralor.showcase.filter.FilterActivity;
import com.jalralor.showcase.filter.FilteringDataBroker;
import com.jalralor.showcase.obj.SessionObject;
import com.jalralor.showcase.prefiltered.PrefilteredSessionsListActivity;
import com.jalralor.showcase.ui1.customviews.CustomDaySelectionView;
import com.jalralor.showcase.ui1.customviews.CustomSearchBoxView;
import com.jalralor.showcase.ui1.home.HomeActivity;
import com.jalralor.showcase.ui1.session.SessionAdapter;
import com.jalralor.showcase.ui1.session.v6SessionDetailActivity;
import com.jalralor.showcase.ui1.session.v6SessionListFragment;
import com.google.gson.Gson;
import com.jalralor.showcase.ui1.session.SessionListDataBroker;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SessionsTest {
    /**
     * Session keys of the sample show, so assertions can name the expected rows and their order.
     */
    static final String KEYNOTE = "5E550000-0000-4000-8000-000000000001";
    static final String WORKSHOP = "5E550000-0000-4000-8000-000000000002";
    static final String PANEL = "5E550000-0000-4000-8000-000000000003";
    static final String DATA = "5E550000-0000-4000-8000-000000000004";
    static final String SAFETY = "5E550000-0000-4000-8000-000000000005";
    static final String LUNCH = "5E550000-0000-4000-8000-000000000006";
    static final String CLOSING = "5E550000-0000-4000-8000-000000000007";
    static final String LAB = "5E550000-0000-4000-8000-000000000008";
    /**
     * Filter item IDs, as returned by getCheckedItemIDs, not session keys.
     */
    static final String TECHNOLOGY = "5E5F2000-0000-4000-8000-000000000001";
    static final String BEGINNER = "5E5F2000-0000-4000-8000-000000000003";
    /**
     * Keys expected in the Meetings list.
     */
    static final String BRIEFING = "3EE70000-0000-4000-8000-000000000001";
    static final String BOARD = "3EE70000-0000-4000-8000-000000000002";
    /**
     * Keys expected in the Poster Sessions list.
     */
    static final String BATTERIES = "905E0000-0000-4000-8000-000000000001";
    static final String MOTORS = "905E0000-0000-4000-8000-000000000002";

    private Context context;

    /**
     * Runs before each test so every one starts from the same opened show; the Picasso provider is
     * set up by hand because Robolectric does not create content providers by itself.
     */
    @Before
    public void openShow() {
        context = RuntimeEnvironment.getApplication();
        TestShows.openSampleShow(context);
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
    }

    @Test
    public void sessionsFromHomeShowByDayFollowTheFilterAndATapOpensTheDetail() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idle();
        // Opens the Sessions list; 11 is the same navigation id that listDataGroupsByDay gives to
        // SessionListDataBroker.
        home.navigate(11, "Sessions", null);
        idle();
        v6SessionListFragment fragment = (v6SessionListFragment) home.getSupportFragmentManager().findFragmentById(R.id.fragment_container_view);
        RecyclerView list = fragment.requireView().findViewById(R.id.rv_cv_c_recycler_view);
        SessionAdapter adapter = (SessionAdapter) list.getAdapter();
        // The list loads asynchronously; returning null tells waitFor to keep waiting until rows
        // exist.
        TestShows.waitFor(() -> adapter.getItemCount() > 0 ? true : null);
        CustomDaySelectionView days = fragment.requireView().findViewById(R.id.cv_customDaySelection);
        assertEquals(View.VISIBLE, days.getVisibility());
        // Four entries: Display All plus the three show days that listDataGroupsByDay finds as day
        // groups.
        assertEquals(4, days.getAdapter().getItemCount());
        List<String> shown = keys(adapter.getCurrentSessionObjects());
        // With headers removed the first four keys are the whole first day and DATA opens the
        // second day, so the default view spans all days.
        assertEquals(Arrays.asList(KEYNOTE, WORKSHOP, LAB, PANEL, DATA), shown.subList(0, 5));
        assertEquals(CLOSING, shown.get(shown.size() - 1));

        MaterialButton filterButton = ((CustomSearchBoxView) fragment.requireView().findViewById(R.id.cv_search_view)).getFilterButton();
        filterButton.performClick();
        // The filter button starts FilterActivity for a result, with the same filter type 1000
        // used by the filter-screen test.
        Intent toFilter = Shadows.shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(1000, toFilter.getIntExtra(FilterActivity.EXTRA_FILTER_TYPE, 0));
        // Bypasses the filter screen: picks the first item of the first option and saves it, then
        // delivers RESULT_OK as if FilterActivity had returned.
        FilteringDataBroker.Configurator selection = FilteringDataBroker.Configurator.get(home, 1000, false);
        selection.getFilterOptions().get(0).getFilterItemList().get(0).setSelected(true);
        FilteringDataBroker.Configurator.Helper.save(home, 1000, selection);
        Shadows.shadowOf(home).receiveResult(toFilter, Activity.RESULT_OK, new Intent());
        // The button label counts checked items, one here.
        assertEquals("Filter: 1", filterButton.getText().toString());
        // The four remaining keys match the "See 4 Results" count that checking Technology gives
        // in filterScreenCounts.
        assertEquals(Arrays.asList(KEYNOTE, WORKSHOP, LAB, DATA), keys(adapter.getCurrentSessionObjects()));

        days.clickOnItem("Tuesday, Dec. 15");
        // Picking a day keeps the filter, so only DATA is left of the second day.
        assertEquals(Arrays.asList(DATA), keys(adapter.getCurrentSessionObjects()));
        // Without this measure and layout pass the RecyclerView has no child view holders and the
        // lookup below returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // Position 0 is the day header, so position 1 is the DATA row.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent toDetail = Shadows.shadowOf(home).getNextStartedActivity();
        assertEquals(v6SessionDetailActivity.class.getName(), toDetail.getComponent().getClassName());
        // The detail receives the tapped session as JSON, so its key appears in the extra.
        assertTrue(toDetail.getStringExtra("SESSION_JSON").contains(DATA));
    }

    @Test
    public void meetingsAndPosterSessionsFromHomeListTheirOwnRows() {
        HomeActivity home = TestShows.startHome();
        // Each row holds the navigation id, the menu title, the expected session keys and the
        // expected day header texts; the Poster Sessions list is expected to have a single header
        // with empty day text.
        Object[][] lists = {
                {46, "Meetings", Arrays.asList(BRIEFING, BOARD), Arrays.asList("Monday, Dec. 14", "Tuesday, Dec. 15")},
                {47, "Poster Sessions", Arrays.asList(BATTERIES, MOTORS), Arrays.asList("")}};
        for (Object[] row : lists) {
            v6SessionListFragment fragment = TestShows.open(home, (Integer) row[0], (String) row[1]);
            SessionAdapter adapter = (SessionAdapter) ((RecyclerView) fragment.requireView().findViewById(R.id.rv_cv_c_recycler_view)).getAdapter();
            TestShows.waitFor(() -> adapter.getItemCount() > 0 ? true : null);
            // The title is passed as the message so a failure names the row being checked.
            assertEquals(row[1].toString(), row[2], keys(adapter.getCurrentSessionObjects()));
            List<String> days = new ArrayList<>();
            for (SessionObject session : adapter.getCurrentSessionObjects()) {
                if (session.isHeader()) days.add(session.getHeaderText("DAY"));
            }
            assertEquals(row[1].toString(), row[3], days);
        }
    }

    @Test
    public void myCreditsListsOnlyTheEarnedSessions() {
        Activity host = Robolectric.buildActivity(Activity.class).create().get();
        // Only PANEL and SAFETY are passed as earned, so the list must show exactly those two.
        PrefilteredSessionsListActivity.startActivityWithEarnedCeCreditKeys(host, list(PANEL, SAFETY));
        Intent intent = Shadows.shadowOf(host).getNextStartedActivity();
        PrefilteredSessionsListActivity credits = Robolectric.buildActivity(PrefilteredSessionsListActivity.class, intent).setup().get();
        idle();
        assertEquals("My Credits", credits.getSupportActionBar().getTitle().toString());
        SessionAdapter adapter = (SessionAdapter) ((RecyclerView) credits.findViewById(R.id.rv_cv_c_recycler_view)).getAdapter();
        TestShows.waitFor(() -> adapter.getItemCount() > 0 ? true : null);
        assertEquals(Arrays.asList(PANEL, SAFETY), keys(adapter.getCurrentSessionObjects()));
        // The earned-credit list hides the filter button.
        assertEquals(View.GONE, ((CustomSearchBoxView) credits.findViewById(R.id.cv_search_view)).getFilterButton().getVisibility());
    }

    @Test
    public void filterScreenCountsMatchesPerCheckedItemAndKeepsTheSelection() {
        Intent intent = new Intent(context, FilterActivity.class).putExtra(FilterActivity.EXTRA_FILTER_TYPE, 1000);
        org.robolectric.android.controller.ActivityController<FilterActivity> controller = Robolectric.buildActivity(FilterActivity.class, intent).setup();
        FilterActivity filter = controller.get();
        TabLayout tabs = filter.findViewById(R.id.sf_tab_layout);
        // Tabs are added after loading; two are expected before checking labels.
        TestShows.waitFor(() -> tabs.getTabCount() == 2 ? true : null);
        MaterialButton apply = filter.findViewById(R.id.sf_apply_button);
        // Each tab title carries the number of checked items, and with none checked the apply
        // button reads Display All.
        assertEquals("Track (0)", tabs.getTabAt(0).getText().toString());
        assertEquals("Display All", apply.getText().toString());

        check(filter, "Technology");
        assertEquals("Track (1)", tabs.getTabAt(0).getText().toString());
        assertEquals("See 4 Results", apply.getText().toString());
        tabs.getTabAt(1).select();
        check(filter, "Beginner");
        // Checking a second tab's item narrows the count from 4 to 1, so selections across tabs
        // combine.
        assertEquals("See 1 Results", apply.getText().toString());

        apply.performClick();
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(filter).getResultCode());
        assertTrue(filter.isFinishing());
        // A new host activity proves the selection was saved, not only held by the finished
        // FilterActivity.
        Activity host = Robolectric.buildActivity(Activity.class).create().get();
        assertEquals(Arrays.asList(TECHNOLOGY, BEGINNER), FilteringDataBroker.Configurator.get(host, 1000, true).getCheckedItemIDs());
        // After apply, the saved selection is found when asking with true and none when asking
        // with false.
        assertTrue(FilteringDataBroker.Configurator.get(host, 1000, false).getCheckedItemIDs().isEmpty());
        // Of KEYNOTE and PANEL only one matches TECHNOLOGY, so the count is 1.
        assertEquals(1, FilteringDataBroker.getItemCountByFilterKeys(host, list(TECHNOLOGY), 1000, true, list(KEYNOTE, PANEL)));
    }

    @Test
    public void listDataGroupsByDayAndServesNearbyAndEarnedCreditModes() {
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        SessionListDataBroker all = new SessionListDataBroker(activity, 11, false);
        all.initializedData();
        // Day groups come in this order with Display All first, and each group starts with a
        // header row.
        assertEquals(Arrays.asList("Display All", "Monday, Dec. 14", "Tuesday, Dec. 15", "Wednesday, Dec. 16"),
                new ArrayList<>(all.getCurrentSessionDaySpilt().keySet()));
        List<SessionObject> monday = all.getCurrentSessionDaySpilt().get("Monday, Dec. 14");
        assertTrue(monday.get(0).isHeader());
        assertEquals(Arrays.asList(KEYNOTE, WORKSHOP, LAB, PANEL), keys(monday));
        List<SessionObject> everything = all.getCurrentSessionDaySpilt().get("Display All");
        assertEquals("Monday, Dec. 14", everything.get(0).getHeaderText("DAY"));
        // The Display All group holds one header per day, three in all.
        assertEquals(3, everything.stream().filter(SessionObject::isHeader).count());

        // Built with a session instead of a boolean, the broker lists the sessions that are
        // expected after WORKSHOP on its day: LAB and PANEL.
        SessionListDataBroker nearby = new SessionListDataBroker(activity, 11, find(monday, WORKSHOP));
        nearby.initializedData();
        assertEquals(Arrays.asList(LAB, PANEL), keys(nearby.getCurrentSessionDaySpilt().get("Display All")));
    }

    @Test
    public void theDetailShowsTheSessionWithItsSpeakersAndNearbyTellsWhenThereIsNone() {
        // The detail screen reads its session from the SESSION_JSON extra, so the session is
        // serialized with Gson.
        Intent intent = new Intent(context, v6SessionDetailActivity.class)
                .putExtra(v6SessionDetailActivity.SESSION_JSON, new Gson().toJson(SessionObject.findSessionObjectByKeyId(context, DATA)));
        v6SessionDetailActivity detail = Robolectric.buildActivity(v6SessionDetailActivity.class, intent).setup().get();
        idle();
        View page = detail.findViewById(R.id.fragment_container);
        assertEquals("Data for Decision Makers", ((TextView) page.findViewById(R.id.session_detail_title)).getText().toString());
        assertTrue(texts(page.findViewById(R.id.cv_sessions_speaker).findViewById(R.id.cv_card_recycler_view), R.id.tv_name_view_person).toString().contains("Maria Lopez"));
        List<String> buttons = texts(page.findViewById(R.id.cv_buttons), R.id.custom_button_text);
        assertTrue(buttons.toString(), buttons.containsAll(Arrays.asList("Bookmark", "Note", "Nearby")));

        click(page.findViewById(R.id.cv_buttons), R.id.custom_button_text, "Nearby");
        idle();
        // The Nearby dialog appears asynchronously; waitFor returns it once getLatestDialog is
        // non-null.
        android.app.Dialog dialog = TestShows.waitFor(ShadowDialog::getLatestDialog);
        // DATA has no nearby sessions, so the dialog title reports zero results.
        assertEquals("0 Results", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
    }

    /**
     * Lays out the list, then collects the text of the given view from each visible child;
     * children without that view are skipped.
     */
    static List<String> texts(RecyclerView list, int textId) {
        layout(list);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(textId);
            if (text != null) texts.add(text.getText().toString());
        }
        return texts;
    }

    /**
     * Clicks the custom_button of the first visible row whose label text matches, and fails the
     * test if no row matches.
     */
    static void click(RecyclerView list, int textId, String label) {
        layout(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(textId);
            if (text != null && label.contentEquals(text.getText())) {
                list.getChildAt(i).findViewById(R.id.custom_button).performClick();
                return;
            }
        }
        throw new AssertionError("no " + label);
    }

    /**
     * Width is exact but height is AT_MOST 1920, so the view takes its content height and is laid
     * out at exactly that height.
     */
    static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, 1080, view.getMeasuredHeight());
    }

    /**
     * Lays out the filter list and clicks the checkbox whose text equals title; each visible row
     * is expected to hold a filter_item_checkbox.
     */
    static void check(Activity activity, String title) {
        RecyclerView list = activity.findViewById(R.id.session_filter_rv);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getChildCount(); i++) {
            CheckBox box = list.getChildAt(i).findViewById(R.id.filter_item_checkbox);
            if (title.contentEquals(box.getText())) {
                box.performClick();
                return;
            }
        }
        throw new AssertionError("no item " + title);
    }

    /**
     * Drops header rows so comparisons see only session keys, in list order.
     */
    static List<String> keys(List<SessionObject> sessions) {
        List<String> keys = new ArrayList<>();
        for (SessionObject session : sessions) {
            if (!session.isHeader()) keys.add(session.getSessionKeyId());
        }
        return keys;
    }

    /**
     * Returns the first session with the given key, or fails with the key as message.
     */
    static SessionObject find(List<SessionObject> sessions, String key) {
        for (SessionObject session : sessions) {
            if (key.equals(session.getSessionKeyId())) return session;
        }
        throw new AssertionError(key);
    }

    /**
     * Copies into a new ArrayList because Arrays.asList is fixed-size.
     */
    static ArrayList<String> list(String... keys) {
        return new ArrayList<>(Arrays.asList(keys));
    }
}
