/*
 * Covers the people screens of the sample show: the speaker list with its letter headers, hidden
 * roles, sort dialog and detail screen; the paged attendee list with opt-out rules; and search
 * over speakers and attendees. @Before opens the sample show. Each test starts HomeActivity, opens
 * a list fragment with TestShows.open and waits until its adapter has items. Extra rows are
 * written straight into SHOW_DB through execute, and the rows helper flattens an adapter's Person
 * list into last names, with headers marked by "#" when asked.
 */
package com.jalralor.showcase;

import static com.jalralor.showcase.TestShows.cardRows;
import static com.jalralor.showcase.TestShows.idle;
import static com.jalralor.showcase.TestShows.open;
import static com.jalralor.showcase.TestShows.startHome;
import static com.jalralor.showcase.TestShows.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.jalralor.showcase.db.DatabaseHelper;
import com.jalralor.showcase.obj.Attendee;
import com.jalralor.showcase.obj.Person;
import com.jalralor.showcase.obj.Speaker;
import com.jalralor.showcase.ui1.home.HomeActivity;
import com.jalralor.showcase.ui1.individual.attendee.AttendeeDetailActivity;
import com.jalralor.showcase.ui1.individual.attendee.AttendeeListDataBroker;
import com.jalralor.showcase.ui1.individual.attendee.AttendeeListFragment;
import com.jalralor.showcase.ui1.individual.attendee.v6AttendeeAdapter;
import com.jalralor.showcase.ui1.individual.speaker.SpeakerListFragment;
import com.jalralor.showcase.ui1.individual.speaker.detail.SpeakerDetailActivity;
import com.jalralor.showcase.ui1.individual.speaker.v6SpeakerAdapter;
import com.jalralor.showcase.ui1.search.SearchActivity;
import com.jalralor.showcase.ui1.session.SessionAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PeopleTest {
    /**
     * Inserted rows carry this show id so they count as part of the open show.
     */
    private static final String SHOW = TestShows.SAMPLE_SHOW;
    private Context context;

    @Before
    public void openShow() {
        context = RuntimeEnvironment.getApplication();
        TestShows.openSampleShow(context);
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
    }

    @Test
    public void speakerListIsSortedWithLetterHeadersLeavesOutHiddenRolesAndOpensTheSpeaker() {
        HomeActivity host = startHome();
        SpeakerListFragment fragment = open(host, 12, "Speakers");
        RecyclerView list = fragment.requireView().findViewById(R.id.speaker_list_rv);
        // waitFor treats null as "not yet", hence true or null rather than a boolean.
        TestShows.waitFor(() -> list.getAdapter().getItemCount() > 0 ? true : null);
        v6SpeakerAdapter adapter = (v6SpeakerAdapter) list.getAdapter();

        // Headers are kept and prefixed with "#" so the order of letters and names can be checked
        // together.
        List<String> rows = rows(adapter.getCurrentSpeakerList(), true);
        assertTrue(rows.toString(), rows.containsAll(Arrays.asList("#B", "Brandt", "#C", "Chen", "#L", "Lopez", "#N", "Natarajan")));
        assertTrue(rows.indexOf("Brandt") < rows.indexOf("Chen") && rows.indexOf("Lopez") < rows.indexOf("Natarajan"));
        // Hana Ito's only role "STAFF" is hidden by the setup text "staff, Host"; Oliver Brandt keeps his Speaker role.
        assertFalse(rows.contains("Ito"));

        ((TextView) fragment.requireView().findViewById(R.id.cv_search_view).findViewById(R.id.search_box_sort_button)).performClick();
        AlertDialog sortDialog = ShadowAlertDialog.getLatestAlertDialog();
        // Item 2 is the third sort option; afterwards headers follow company initials, so only
        // header texts are collected.
        shadowOf(sortDialog).clickOnItem(2);
        List<String> byCompany = new ArrayList<>();
        for (Speaker speaker : adapter.getCurrentSpeakerList()) {
            if (speaker.isHeader()) byCompany.add(speaker.getHeaderText());
        }
        assertEquals(Arrays.asList("A", "B", "G", "I", "K"), byCompany.subList(0, 5));

        // The position is looked up again because the company sort moved every row.
        int lopez = rows(adapter.getCurrentSpeakerList(), true).indexOf("Lopez");
        // Scrolling and idling make sure the row at that position has a bound view holder before
        // it is read.
        list.scrollToPosition(lopez);
        idle();
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(lopez);
        assertEquals("Dr. Maria Lopez, PhD", ((TextView) row.itemView.findViewById(R.id.tv_name_view_person)).getText().toString());
        row.itemView.performClick();
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(SpeakerDetailActivity.class.getName(), intent.getComponent().getClassName());
        SpeakerDetailActivity detail = Robolectric.buildActivity(SpeakerDetailActivity.class, intent).setup().get();
        idle();
        View profile = detail.findViewById(R.id.cv_speaker_profile);
        assertEquals("Dr. Maria Lopez, PhD", text(profile, R.id.tv_name_view_person));
        assertEquals("@mlopez_lab", text(profile, R.id.tv_twitter_view_speaker));
        assertTrue(text(detail.findViewById(R.id.cv_basic), R.id.cv_tv_show_detail_description).contains("applied research"));
        // Session titles come from the session card's adapter, in the order it holds them.
        assertEquals(Arrays.asList("Opening Keynote: The Next Ten Years", "Data for Decision Makers"), sessionTitles(detail));
        assertEquals(1, cardRows(detail, R.id.cv_survey).getAdapter().getItemCount());
        assertEquals(2, cardRows(detail, R.id.cv_docs).getAdapter().getItemCount());
        assertEquals("Presentation slides", detail.getDocs().get(0).getDocQuestion());
        // The second document is the speaker's handout, checked by its sub type.
        assertEquals("the speaker's own handout downloads like a session handout", 310, detail.getDocs().get(1).getDocSubType());
    }

    @Test
    public void attendeeListPagesByLastNameKeepsOptedOutPeopleOutAndOpensTheAttendee() {
        // The recursive CTE yields i from 0 to 249, 250 numbers, each used for one generated
        // attendee.
        String numbers = "with recursive n(i) as (select 0 union all select i + 1 from n where i < 249) ";
        // Keys are zero-padded to twelve digits to stay unique. Last names Zz000 to Zz249 sort
        // after the seeded attendees, and flag_mobile 1 keeps them listable.
        execute(numbers + "insert into SHOW_DB.con_parent (key_id, parent_key, client_id, type, sub_type, status, first_name, last_name, flag_mobile, active, show_id) "
                + "select printf('A77EF000-0000-4000-8000-%012d', i), printf('A77EF000-0000-4000-8000-%012d', i), 'YOUR_CLIENT_KEY', 605, 3, 3, 'Guest', printf('Zz%03d', i), 1, 1, '" + SHOW + "' from n");
        // One detail row per generated attendee, tied to it through the same parent_key.
        execute(numbers + "insert into SHOW_DB.con_detail (key_id, parent_key, type, sub_type, active, show_id) "
                + "select printf('D77EF000-0000-4000-8000-%012d', i), printf('A77EF000-0000-4000-8000-%012d', i), 634, 3, 1, '" + SHOW + "' from n");
        HomeActivity host = startHome();
        AttendeeListFragment fragment = open(host, 39, "Attendees");
        RecyclerView list = fragment.requireView().findViewById(R.id.speaker_list_rv);
        v6AttendeeAdapter adapter = (v6AttendeeAdapter) list.getAdapter();
        TestShows.waitFor(() -> adapter.getItemCount() > 0 ? true : null);

        List<String> firstPage = rows(adapter.getCurrentAttendeeList(), false);
        // The first page stops at 250 people: the seven listed seeded attendees plus Zz000 to
        // Zz242.
        assertEquals(250, firstPage.size());
        assertEquals(Arrays.asList("Berg", "Diaz", "Murphy", "Novak", "Okafor", "Patel", "Rossi", "Zz000"), firstPage.subList(0, 8));
        assertFalse("flag_mobile 0 is never listed", firstPage.contains("Lambert"));

        // Scrolling to the last item makes the adapter fetch the next page; waitFor holds until
        // more than 250 people are present.
        list.scrollToPosition(adapter.getItemCount() - 1);
        TestShows.waitFor(() -> rows(adapter.getCurrentAttendeeList(), false).size() > 250 ? true : null);
        List<String> all = rows(adapter.getCurrentAttendeeList(), false);
        // 257 = 7 seeded + 250 generated, so Zz249 is at index 256.
        assertEquals(257, all.size());
        assertEquals("Zz249", all.get(256));

        list.scrollToPosition(1);
        idle();
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        AttendeeDetailActivity detail = Robolectric.buildActivity(AttendeeDetailActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        idle();
        assertEquals("Anna Berg", text(detail.findViewById(R.id.cv_attendee_profile), R.id.tv_name_view_person));
        assertEquals(View.GONE, detail.findViewById(R.id.cv_attendee_profile).findViewById(R.id.tv_twitter_view_speaker).getVisibility());

        // The show's "opt-in by default" setting (frm_detail 996/39 section_text4 = 1) lists only flag_mobile = 1.
        execute("insert into SHOW_DB.frm_detail (key_id, parent_key, type, sub_type, section_text4, active, show_id) values "
                + "('F0A39000-0000-4000-8000-000000000001', '3E000000-0000-4000-8000-000000000039', 996, 39, '1', 1, '" + SHOW + "')");
        // A broker built directly reads the data again, now that the setting row exists.
        AttendeeListDataBroker optIn = new AttendeeListDataBroker(host, false);
        optIn.initialAttendeeList(0, "", "Last Name");
        List<String> optedIn = rows(optIn.getRawAttendeeList(), false);
        assertTrue(optedIn.contains("Berg"));
        // This attendee appears in the default list but not here, so the default drops only
        // flag_mobile 0 while opt-in also needs 1.
        assertFalse(optedIn.contains("Rossi"));
    }

    @Test
    public void searchFindsPeopleByPrefixOfNameCompanyOrJobAndOpensThem() {
        HomeActivity host = startHome();
        SpeakerListFragment fragment = open(host, 12, "Speakers");
        RecyclerView speakers = fragment.requireView().findViewById(R.id.speaker_list_rv);
        TestShows.waitFor(() -> speakers.getAdapter().getItemCount() > 0 ? true : null);
        fragment.requireView().findViewById(R.id.cv_search_view).findViewById(R.id.search_box_search_button).performClick();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        RecyclerView results = search.findViewById(R.id.search_rv);

        // Typing is repeated inside waitFor so the query is re-run until the results adapter has
        // exactly one match.
        TestShows.waitFor(() -> {
            type(search, "glo");
            return results.getAdapter().getItemCount() == 1 ? true : null;
        });
        assertEquals("Chen", ((v6SpeakerAdapter) results.getAdapter()).getCurrentSpeakerList().get(0).getLastName());
        // Later queries are checked right away, since the search adapter is already in place.
        type(search, "chief sc");
        assertEquals("Lopez", ((v6SpeakerAdapter) results.getAdapter()).getCurrentSpeakerList().get(0).getLastName());
        type(search, "xyz");
        assertEquals(0, results.getAdapter().getItemCount());

        // The attendee search receives its data through the builder instead of from a list screen.
        AttendeeListDataBroker attendees = new AttendeeListDataBroker(host, false);
        Intent attendeeSearch = new SearchActivity.SearchActivityBuilder().setActivity(host)
                .setSearchableAttendees(attendees.getAllAttendees()).create();
        SearchActivity people = Robolectric.buildActivity(SearchActivity.class, attendeeSearch).setup().get();
        RecyclerView found = people.findViewById(R.id.search_rv);
        TestShows.waitFor(() -> {
            type(people, "contoso");
            return found.getAdapter().getItemCount() == 1 ? true : null;
        });
        idle();
        found.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The tapped result is passed on as JSON in the ATTENDEE_JSON extra.
        assertTrue(shadowOf(people).getNextStartedActivity().getStringExtra("ATTENDEE_JSON").contains("Okafor"));
    }

    /**
     * Skips headers unless withHeaders is set; every other entry contributes its last name.
     */
    private static List<String> rows(List<? extends Person> people, boolean withHeaders) {
        List<String> rows = new ArrayList<>();
        for (Person person : people) {
            if (person.isHeader()) {
                if (withHeaders) rows.add("#" + person.getHeaderText());
            } else {
                rows.add(person.getLastName());
            }
        }
        return rows;
    }

    private static List<String> sessionTitles(SpeakerDetailActivity detail) {
        List<String> titles = new ArrayList<>();
        for (com.jalralor.showcase.obj.SessionObject session : ((SessionAdapter) cardRows(detail, R.id.cv_speaker_sessions).getAdapter()).getCurrentSessionObjects()) {
            titles.add(session.getSessionTitle());
        }
        return titles;
    }

    /**
     * Only sets the text; the search reacts to the change.
     */
    private static void type(SearchActivity search, String text) {
        ((TextView) search.findViewById(R.id.search_et)).setText(text);
    }

    /**
     * Goes through the app's connection so SHOW_DB in the SQL resolves.
     */
    private void execute(String sql) {
        DatabaseHelper.getInstance(context).db.execSQL(sql);
    }
}
