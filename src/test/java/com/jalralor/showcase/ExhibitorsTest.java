/*
 * Tests for the exhibitor list, exhibitor detail, filtering, pre-sorted lists, sponsors and
 * appointment bookings, all against the sample show under Robolectric. The list tests open the
 * exhibitor fragment through TestShows helpers, wait for the adapter to fill, and compare its rows
 * (header rows included) as flat string lists. In several places the test stands in for another
 * screen: it writes filter choices through FilteringDataBroker and hands back the activity result
 * itself, or it builds detail activities from the Intents that taps started. Show data and
 * settings are changed with raw SQL before the screens that read them are opened.
 */
package com.jalralor.showcase;

import static com.jalralor.showcase.TestShows.cardRows;
import static com.jalralor.showcase.TestShows.idle;
import static com.jalralor.showcase.TestShows.open;
import static com.jalralor.showcase.TestShows.rowAt;
import static com.jalralor.showcase.TestShows.startHome;
import static com.jalralor.showcase.TestShows.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalralor.showcase.db.DatabaseHelper;
import com.jalralor.showcase.detailbuttongroup.CustomButton;
import com.jalralor.showcase.detailbuttongroup.buttons.AppointmentButton;
import com.jalralor.showcase.filter.FilteringDataBroker;
import com.jalralor.showcase.obj.Exhibitor;
import com.jalralor.showcase.persistent.KeyKeeper;
import com.jalralor.showcase.ui1.customviews.CustomDetailButtonView;
import com.jalralor.showcase.ui1.customviews.CustomDetailCardRecyclerView;
import com.jalralor.showcase.ui1.home.HomeActivity;
import com.jalralor.showcase.ui1.exhibitor.ExhibitorListDataBroker;
import com.jalralor.showcase.ui1.exhibitor.v6ExhibitorAdapter;
import com.jalralor.showcase.ui1.exhibitor.v6ExhibitorListFragment;
import com.jalralor.showcase.ui1.exhibitor.detail.ExhibitorDetailActivity;
import com.jalralor.showcase.ui1.individual.attendee.AttendeeDetailActivity;
import com.jalralor.showcase.ui1.exhibitor.feature.AppointmentFeature;
import com.jalralor.showcase.ui1.planner.AppointmentBooking;
import com.jalralor.showcase.ui1.sponsor.v6SponsorListFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ExhibitorsTest {
    /**
     * The key of the exhibitor that the appointment rows are linked to, and that the appointment
     * page URL must contain.
     */
    private static final String SHOW = TestShows.SAMPLE_SHOW;
    private static final String NORTHWIND = "E0B10000-0000-4000-8000-000000000001";
    /**
     * A key passed as a pre-sort key; exhibitors that match it lead the list.
     */
    private static final String ROBOTS = "9E006932-0000-4000-8000-000000000002";
    private Context context;

    /**
     * Opens the sample show and registers Picasso's provider before each test, as the list and
     * detail screens load images.
     */
    @Before
    public void openShow() {
        context = RuntimeEnvironment.getApplication();
        TestShows.openSampleShow(context);
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
    }

    @Test
    public void exhibitorListIsSortedByCompanyOrBoothWithBoothGroupLabelsAndOpensTheExhibitor() {
        // These updates change the sample data before the list is opened, so that the booth group
        // label and the booth sort order asserted below hold.
        execute("update SHOW_DB.inv_mast set group_key = '6A000000-0000-4000-8000-000000000001' where type = 619 and booth_no = '301'");
        execute("update SHOW_DB.con_parent set booth_no = '1002' where type = 623 and company_name = 'Contoso Tools'");
        HomeActivity host = startHome();
        // open navigates the home activity with this code and title and returns the fragment it
        // shows.
        v6ExhibitorListFragment fragment = open(host, 13, "Exhibitors");
        RecyclerView list = fragment.requireView().findViewById(R.id.exhibitor_list_rv);
        v6ExhibitorAdapter adapter = (v6ExhibitorAdapter) list.getAdapter();
        // waitFor stops only on a non-null value, so the condition maps true to true and false to
        // null.
        TestShows.waitFor(() -> adapter.getItemCount() > 0 ? true : null);

        // In company order, a "#" row is the header for a letter and is followed by the companies
        // under that letter.
        assertEquals(Arrays.asList("#C", "Contoso Tools", "#F", "Fabrikam Sensors", "#L", "Litware Software",
                "#N", "Northwind Calibration", "Northwind Labs", "#T", "Tailspin Robotics"), rows(adapter));
        // Header rows count as positions: headers sit at 0, 2 and 4, so the third company is at
        // index 5 and carries a booth label, while the first company at index 1 shows none.
        View litware = rowAt(list, 5);
        assertEquals("Booth: 301", text(litware, R.id.tv_exhibitor_booth));
        assertEquals("Startup Pavilion", text(litware, R.id.tv_exhibitor_booth_label));
        assertEquals(View.GONE, rowAt(list, 1).findViewById(R.id.tv_exhibitor_booth_label).getVisibility());
        // With no filter chosen, the filter button shows no count.
        assertEquals("Filter", ((TextView) fragment.requireView().findViewById(R.id.search_box_filter_button)).getText().toString());

        // Choosing item 1 in the sort dialog switches to booth order, where the headers become
        // booth groups and the companies inside each group follow the order asserted here.
        fragment.requireView().findViewById(R.id.search_box_sort_button).performClick();
        AlertDialog sortDialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(sortDialog).clickOnItem(1);
        assertEquals(Arrays.asList("#1", "Northwind Labs", "Northwind Calibration", "Contoso Tools", "#2", "Fabrikam Sensors",
                "Tailspin Robotics", "#3", "Litware Software"), rows(adapter));

        // The user key is stored before the tap, so the detail activity starts with a signed-in
        // user.
        KeyKeeper.getInstance(context).setUserKey("A77E0000-0000-4000-8000-000000000002");
        // After the booth sort, row 1 is the first company under the first header, which is the
        // exhibitor the detail checks expect.
        rowAt(list, 1).performClick();
        ExhibitorDetailActivity detail = Robolectric.buildActivity(ExhibitorDetailActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        idle();
        View info = detail.findViewById(R.id.cv_exhibitor_info);
        assertEquals("Northwind Labs", text(info, R.id.tv_exhibitor_info_name));
        assertEquals("Products: Sensors, Test rigs", text(info, R.id.tv_exhibitor_info_products));
        assertTrue(text(detail.findViewById(R.id.cv_basic), R.id.cv_tv_show_detail_description).contains("test rigs"));
        // The sub-exhibitor card holds one row for this exhibitor.
        assertEquals(1, cardRows(detail, R.id.cv_sub_exhibitors).getAdapter().getItemCount());

        CustomDetailButtonView buttons = detail.findViewById(R.id.cv_buttons);
        // Detail buttons are added asynchronously, so each poll idles the looper and then searches
        // the current buttons for the appointment one, returning null until it is there.
        AppointmentButton appointment = TestShows.waitFor(() -> {
            idle();
            for (CustomButton button : buttons.getButtons()) if (button instanceof AppointmentButton) return (AppointmentButton) button;
            return null;
        });
        assertEquals("the stub answers \"new\" for an exhibitor without a planner", 30, appointment.getStatus());
        // The button starts the page from the application context, and the DATA extra carries the
        // get_page method and this exhibitor's key.
        appointment.onButtonClick();
        String page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("DATA");
        assertTrue(page, page.contains("method=get_page") && page.contains("appoint_Key=" + NORTHWIND));

        // The booth staff card lists two people, and tapping the first opens their attendee
        // detail.
        RecyclerView staff = cardRows(detail, R.id.cv_booth_staffs);
        assertEquals(2, staff.getAdapter().getItemCount());
        rowAt(staff, 0).performClick();
        AttendeeDetailActivity person = Robolectric.buildActivity(AttendeeDetailActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        idle();
        assertEquals("Anna Berg", text(person.findViewById(R.id.cv_attendee_profile), R.id.tv_name_view_person));
    }

    @Test
    public void filterAndProductKeysNarrowOrLeadTheListAndSubExhibitorsFollowTheSetup() {
        HomeActivity host = startHome();
        v6ExhibitorListFragment fragment = open(host, 13, "Exhibitors");
        RecyclerView list = fragment.requireView().findViewById(R.id.exhibitor_list_rv);
        v6ExhibitorAdapter adapter = (v6ExhibitorAdapter) list.getAdapter();
        TestShows.waitFor(() -> adapter.getItemCount() > 0 ? true : null);

        // The filter button starts another activity with filter type 2000 in the extras; the test
        // plays that screen's part by loading the saved options, selecting only the item titled
        // Sensors, saving, and then returning RESULT_OK for the original Intent.
        fragment.requireView().findViewById(R.id.search_box_filter_button).performClick();
        Intent filterRequest = shadowOf(host).getNextStartedActivity();
        assertEquals(2000, filterRequest.getIntExtra("EXTRA_FILTER_TYPE", 0));
        FilteringDataBroker.Configurator selection = FilteringDataBroker.Configurator.get(host, 2000, false);
        assertEquals("Product categories", selection.getFilterOptions().get(0).getLabel());
        for (FilteringDataBroker.Configurator.FilterOptions.Item item : selection.getFilterOptions().get(0).getFilterItemList()) {
            item.setSelected(item.getTitle().equals("Sensors"));
        }
        FilteringDataBroker.Configurator.Helper.save(host, 2000, selection);
        shadowOf(host).receiveResult(filterRequest, Activity.RESULT_OK, new Intent());
        idle();
        // Only two companies match the chosen category, and the button now shows how many items
        // are selected.
        assertEquals(Arrays.asList("#F", "Fabrikam Sensors", "#N", "Northwind Labs"), rows(adapter));
        assertEquals("Filter (1)", ((TextView) fragment.requireView().findViewById(R.id.search_box_filter_button)).getText().toString());

        // Passing the key in ARGS_PRE_SORT_KEYS moves matching exhibitors to the front without
        // removing the rest.
        Bundle productTap = new Bundle();
        productTap.putStringArrayList(v6ExhibitorListFragment.ARGS_PRE_SORT_KEYS, new ArrayList<>(Arrays.asList(ROBOTS)));
        v6ExhibitorListFragment fromDashboard = new v6ExhibitorListFragment();
        fromDashboard.setArguments(productTap);
        host.deepLevelNavigate(fromDashboard, "Robots");
        idle();
        v6ExhibitorAdapter leading = (v6ExhibitorAdapter) ((RecyclerView) fromDashboard.requireView().findViewById(R.id.exhibitor_list_rv)).getAdapter();
        TestShows.waitFor(() -> leading.getItemCount() > 0 ? true : null);
        // The matching company and its header come first, and the alphabetic list resumes after
        // them.
        assertEquals(Arrays.asList("#T", "Tailspin Robotics", "#C", "Contoso Tools"), rows(leading).subList(0, 4));
        // 11 is the full list from the first test, five headers plus six companies, so the
        // pre-sort removed nothing and the saved category filter does not narrow this list.
        assertEquals(11, rows(leading).size());

        // With this setting in place, a data broker built afterwards leaves the sub-exhibitor out:
        // six companies become five.
        execute("update SHOW_DB.frm_detail set section_text1 = 'email_exhibitor' where type = 996 and sub_type = 13");
        // init must run before getRawExhibitorList is read.
        ExhibitorListDataBroker withoutSubExhibitors = new ExhibitorListDataBroker(host, false);
        withoutSubExhibitors.init();
        List<String> names = new ArrayList<>();
        for (Exhibitor exhibitor : withoutSubExhibitors.getRawExhibitorList()) names.add(exhibitor.getName());
        assertEquals(5, names.size());
        assertFalse(names.contains("Northwind Calibration"));
    }

    @Test
    public void sponsorsShowInGroupCardsAndAppointmentsShowTheirConfirmation() {
        HomeActivity host = startHome();
        v6SponsorListFragment sponsors = open(host, 15, "Sponsors");
        View root = sponsors.requireView();
        // The header text is read from the show's own data.
        assertEquals("Thank you to the sponsors of Example Expo 2026.", text(root, R.id.sponsor_list_header));
        RecyclerView cards = root.findViewById(R.id.rv_sponsors);
        // One card per sponsor group; the first card holds two row views, and each row is a
        // ViewGroup of sponsor tiles, so child 1 of row 0 is the second tile.
        assertEquals(2, cards.getAdapter().getItemCount());
        View gold = rowAt(cards, 0);
        assertEquals("Gold", text(gold, R.id.tv_sponsor_group_title));
        ViewGroup goldRows = gold.findViewById(R.id.ll_sponsor_rows);
        assertEquals(2, goldRows.getChildCount());
        View fabrikam = ((ViewGroup) goldRows.getChildAt(0)).getChildAt(1);
        assertEquals("Fabrikam Sensors", text(fabrikam, R.id.tv_sponsor_name));
        // Tapping a sponsor tile opens the sponsor's profile page through the browser Intent's
        // DATA extra, started from the application context.
        fabrikam.performClick();
        Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("https://www.eventapp.example/profile.cfm?profile_name=fabrikam", browser.getStringExtra("DATA"));
        assertEquals("Silver", text(rowAt(cards, 1), R.id.tv_sponsor_group_title));

        // Three bookings are inserted for the same user and exhibitor, with confirmed values '3',
        // '2' and '-1'; the feature returns only two of them, so the '-1' booking is left out.
        execute("insert into USER_DB.net_itinerary (key_id, show_id, parent_key, link_key, active, type, sub_type, start_date, end_date, confirmed) values "
                + "('AP000000-0000-4000-8000-000000000001', '" + SHOW + "', 'A77E0000-0000-4000-8000-000000000001', '" + NORTHWIND + "', 1, 656, 6, '2026-12-14 10:00:00', '2026-12-14 10:30:00', '3'), "
                + "('AP000000-0000-4000-8000-000000000002', '" + SHOW + "', 'A77E0000-0000-4000-8000-000000000001', '" + NORTHWIND + "', 1, 656, 6, '2026-12-15 14:00:00', '2026-12-15 14:30:00', '2'), "
                + "('AP000000-0000-4000-8000-000000000003', '" + SHOW + "', 'A77E0000-0000-4000-8000-000000000001', '" + NORTHWIND + "', 1, 656, 6, '2026-12-15 15:00:00', '2026-12-15 15:30:00', '-1')");
        // Only the key and name are set; that is enough for the feature to match bookings by link
        // key.
        Exhibitor northwind = new Exhibitor();
        northwind.setKeyId(NORTHWIND);
        northwind.setName("Northwind Labs");
        List<AppointmentBooking> bookings = new AppointmentFeature(host).getAppointmentBookingForThisExhibitor(northwind);
        assertEquals(2, bookings.size());
        // The card is set as the content view so it gets laid out, and the looper is idled after
        // loading so its rows are bound.
        CustomDetailCardRecyclerView card = new CustomDetailCardRecyclerView(host);
        host.setContentView(card);
        card.loadAsAppointmentBooking(host, "Appointments", bookings, northwind);
        idle();
        RecyclerView rows = card.findViewById(R.id.cv_card_recycler_view);
        // Both the insertion order and the start times put the '3' booking first; it reads as
        // confirmed, and the '2' booking reads as pending.
        assertEquals("Confirmed", text(rowAt(rows, 0), R.id.appointment_status));
        assertEquals("Confirmed Confirmation", text(rowAt(rows, 0), R.id.appointment_confirmation));
        assertEquals("Pending Confirmation", text(rowAt(rows, 1), R.id.appointment_confirmation));
    }

    /**
     * Flattens the adapter's current list into strings: header rows become "#" plus their header
     * text, and all other rows become the company name.
     */
    private static List<String> rows(v6ExhibitorAdapter adapter) {
        List<String> rows = new ArrayList<>();
        for (Exhibitor exhibitor : adapter.getCurrentSpeakerList()) {
            rows.add(exhibitor.isHeader() ? "#" + exhibitor.getHeaderText() : exhibitor.getName());
        }
        return rows;
    }

    /**
     * Runs the SQL with no bind arguments, so every value has to be written into the statement
     * itself.
     */
    private void execute(String sql) {
        DatabaseHelper.getInstance(context).db.execSQL(sql);
    }
}
