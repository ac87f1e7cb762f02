/*
 * Reusable detail card that puts a fresh adapter into its list for each kind of content and then
 * decides its own visibility. Every loadAs method builds and fills an adapter, or turns the items
 * into two-string rows for TextRowAdapter, and passes it to load. load sets the title, hides the
 * error line and shows the card unless the list is empty and hiding is on. Callers drive the
 * loading bar and the error line themselves, and reloadBookmarks acts only on the adapter
 * currently set.
 */
package com.jalralor.showcase.ui1.customviews;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalralor.showcase.R;
import com.jalralor.showcase.obj.BoothStaff;
import com.jalralor.showcase.obj.Exhibitor;
import com.jalralor.showcase.obj.Product;
import com.jalralor.showcase.obj.Doc;
import com.jalralor.showcase.obj.Schedule;
import com.jalralor.showcase.obj.SessionObject;
import com.jalralor.showcase.obj.Speaker;
import com.jalralor.showcase.obj.Survey;
import com.jalralor.showcase.ui1.exhibitor.v6BoothStaffAdapter;
import com.jalralor.showcase.ui1.exhibitor.v6ExhibitorAdapter;
import com.jalralor.showcase.ui1.exhibitor.detail.v6AppointmentAdapter;
import com.jalralor.showcase.ui1.exhibitor.detail.v6AppointmentViewHolder;
import com.jalralor.showcase.ui1.exhibitor.feature.AppointmentFeature;
import com.jalralor.showcase.ui1.individual.speaker.v6SpeakerAdapter;
import com.jalralor.showcase.ui1.planner.AppointmentBooking;
import com.jalralor.showcase.ui1.planner.mynote.MyNote;
import com.jalralor.showcase.ui1.planner.mynote.MyNotesAdapter;
import com.jalralor.showcase.ui1.sponsor.NewSponsorDataBroker;
import com.jalralor.showcase.ui1.sponsor.v6SponsorListAdapter;
import com.jalralor.showcase.ui1.sponsor.v6SponsorListFragment;
import com.jalralor.showcase.ui1.detail.adapters.DocumentAdapter;
import com.jalralor.showcase.ui1.polling.PollingInfo;
import com.jalralor.showcase.ui1.polling.PollingQuestion;
import com.jalralor.showcase.ui1.session.SessionAdapter;
import com.jalralor.showcase.ui1.session.SessionDisplayConfig;
import com.jalralor.showcase.ui1.session.detail.TextRowAdapter;
import com.jalralor.showcase.utils.Formatter;
import com.jalralor.showcase.ui1.mobiledashboard.v6Top5ProductsAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Detail card with a header, a loading bar, an error line and a list; each loadAs… fills the list
 * with one kind of row. An empty card hides itself unless setHideIfEmpty(false).
 */
public class CustomDetailCardRecyclerView extends LinearLayout {
    private CustomDetailCardHeader customDetailCardHeader;
    private ProgressBar progressBar;
    private TextView errorMessageTextView;
    private RecyclerView recyclerView;
    /**
     * Read at each load; changing it does not re-check a card that has already been loaded.
     */
    private boolean hideIfEmpty = true;

    public CustomDetailCardRecyclerView(Context context) {
        super(context);
        initializeViews(context);
    }

    public CustomDetailCardRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeViews(context);
    }

    public CustomDetailCardRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initializeViews(context);
    }

    private void initializeViews(Context context) {
        setOrientation(VERTICAL);
        // An opaque white background set in code, which overrides any XML background.
        setBackgroundColor(0xFFFFFFFF);
        LayoutInflater.from(context).inflate(R.layout.custom_view_detail_card_recycler_view, this, true);
        customDetailCardHeader = findViewById(R.id.cv_card_header);
        progressBar = findViewById(R.id.cv_card_progress);
        errorMessageTextView = findViewById(R.id.cv_card_error);
        recyclerView = findViewById(R.id.cv_card_recycler_view);
        // A vertical list with a divider between rows, used for every kind of content.
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));
    }

    /**
     * Call before a loadAs method, because the flag affects only later loads.
     */
    public void setHideIfEmpty(boolean hideIfEmpty) {
        this.hideIfEmpty = hideIfEmpty;
    }

    /**
     * load never changes the bar's visibility, so a caller that shows it must also hide it.
     */
    public View getProgressBar() {
        return progressBar;
    }

    /**
     * load hides this line, so error text has to be shown after the last load.
     */
    public TextView getErrorMessageTextView() {
        return errorMessageTextView;
    }

    public void loadAsProducts(Activity activity, String title, List<Product> products, v6Top5ProductsAdapter.onItemClickCallBack onItemClickCallBack) {
        v6Top5ProductsAdapter adapter = new v6Top5ProductsAdapter(activity, onItemClickCallBack);
        // The data is handed over before load, so the item count used for the visibility check is
        // already final.
        adapter.updateData(products);
        load(title, adapter);
    }

    public void loadAsSessions(Activity activity, String title, List<SessionObject> sessions, SessionAdapter.onItemClickCallBack onItemClickCallBack) {
        SessionAdapter adapter = new SessionAdapter(activity, -1);
        // The click callback is set before the data, and the data before load, so the empty check
        // counts the sessions.
        adapter.setOnItemClickCallBack(onItemClickCallBack);
        adapter.updateData(sessions, null);
        load(title, adapter);
    }

    public void loadAsDocs(Activity activity, String title, List<Doc> docs) {
        DocumentAdapter adapter = new DocumentAdapter(activity);
        adapter.updateData(docs);
        load(title, adapter);
    }

    public void loadAsSchedule(String title, List<Schedule> schedules, SessionDisplayConfig sessionDisplayConfig) {
        List<String[]> rows = new ArrayList<>();
        for (Schedule schedule : schedules) {
            // The first string is the day, two spaces, then the start and end times in twelve-hour
            // form joined by " - ", all from the session start and end.
            String time = Formatter.formatDateTime(schedule.getSessionStartTime(), Formatter.EEE_MMM_d) + "  "
                    + Formatter.formatDateTime(schedule.getSessionStartTime(), Formatter.FULL_HOURS_TWELVE) + " - "
                    + Formatter.formatDateTime(schedule.getSessionEndTime(), Formatter.FULL_HOURS_TWELVE);
            List<String> place = new ArrayList<>();
            if (!TextUtils.isEmpty(schedule.getSessionRoom())) place.add(schedule.getSessionRoom());
            if (!TextUtils.isEmpty(schedule.getSessionVenue())) place.add(schedule.getSessionVenue());
            // Room and venue are joined with ", " and empty ones are skipped. Example: room "Hall
            // B" with an empty venue gives "Hall B"; with both empty the second string is empty.
            rows.add(new String[]{time, TextUtils.join(", ", place)});
        }
        load(title, new TextRowAdapter(rows));
    }

    public void loadAsSessionPoll(Activity activity, PollingInfo pollingInfo, List<Speaker> speakers, boolean showResult) {
        List<String[]> rows = new ArrayList<>();
        for (PollingQuestion question : pollingInfo.getQuestionObjects()) {
            // Each question becomes one row with its options one per line; the card title is
            // always "Poll".
            rows.add(new String[]{question.getQuestion(), TextUtils.join("\n", question.getOptions())});
        }
        load("Poll", new TextRowAdapter(rows));
    }

    public void loadAsSpeakers(Activity activity, String title, List<Speaker> speakers, v6SpeakerAdapter.onItemClickCallBack onItemClickCallBack) {
        v6SpeakerAdapter adapter = new v6SpeakerAdapter(activity);
        // As with sessions, the callback is set before the data.
        adapter.setOnItemClickCallBack(onItemClickCallBack);
        adapter.updateData(speakers);
        load(title, adapter);
    }

    /**
     * One row per question: the question, then its answers one a line ("title: description").
     */
    public void loadAsSurvey(String title, List<Survey> surveys) {
        List<String[]> rows = new ArrayList<>();
        for (Survey survey : surveys) {
            List<String> answers = new ArrayList<>();
            for (Survey.Answer answer : survey.getAnswerList()) {
                List<String> parts = new ArrayList<>();
                if (!TextUtils.isEmpty(answer.getTitle())) parts.add(answer.getTitle());
                if (!TextUtils.isEmpty(answer.getDescription())) parts.add(answer.getDescription());
                // An answer with both parts empty still adds an empty line. Example: title "Yes"
                // with an empty description gives "Yes".
                answers.add(TextUtils.join(": ", parts));
            }
            // A survey with no answers gives a row whose second string is empty.
            rows.add(new String[]{survey.getTitle(), TextUtils.join("\n", answers)});
        }
        load(title, new TextRowAdapter(rows));
    }

    public void loadAsSponsors(Activity activity, String title, List<NewSponsorDataBroker.SponsorGroup> sponsorGroups) {
        // Uses the grouped card presentation; the empty check relies on the item count the adapter
        // reports for the groups.
        v6SponsorListAdapter adapter = new v6SponsorListAdapter(activity, v6SponsorListFragment.GROUPS_CARD_VIEW, null);
        adapter.updateGroupsData(sponsorGroups);
        load(title, adapter);
    }

    public void loadAsExhibitors(Activity activity, String title, List<Exhibitor> exhibitors, v6ExhibitorAdapter.onItemClickCallBack onItemClickCallBack) {
        v6ExhibitorAdapter adapter = new v6ExhibitorAdapter(activity, false);
        adapter.setOnItemClickCallBack(onItemClickCallBack);
        adapter.updateData(exhibitors);
        load(title, adapter);
    }

    public void loadAsBoothStaffs(Activity activity, String title, List<BoothStaff> boothStaffs, v6BoothStaffAdapter.onItemClickCallBack onItemClickCallBack) {
        v6BoothStaffAdapter adapter = new v6BoothStaffAdapter(onItemClickCallBack);
        adapter.updateData(boothStaffs);
        load(title, adapter);
    }

    /**
     * The user's appointments with this exhibitor (time, status, confirmation; no row actions).
     */
    public void loadAsAppointmentBooking(Activity activity, String title, List<AppointmentBooking> bookings, Exhibitor exhibitor) {
        v6AppointmentAdapter adapter = new v6AppointmentAdapter(activity, v6AppointmentViewHolder.E_OR_A_APPOINTMENT);
        adapter.setOnItemClickCallBack(new v6AppointmentAdapter.onItemClickCallBack() {
            @Override
            public void onItemClick(AppointmentFeature.MyAppointmentData appointment) {
            }

            @Override
            public void onInfoClick(AppointmentFeature.MyAppointmentData appointment) {
            }

            @Override
            public void onMessageClick(AppointmentFeature.MyAppointmentData appointment) {
            }
        });
        // The exhibitor is passed to the adapter together with the bookings.
        adapter.updateData(bookings, exhibitor);
        load(title, adapter);
    }

    public void loadAsNotes(Activity activity, String title, List<MyNote> notes, MyNotesAdapter.onItemClickCallBack onItemClickCallBack) {
        // The notes adapter is built directly from the list, with no separate update call.
        load(title, new MyNotesAdapter(notes, onItemClickCallBack));
    }

    /**
     * Redraws the bookmark marks of a session, speaker or exhibitor list card after bookmarks
     * changed elsewhere.
     */
    public void reloadBookmarks() {
        // Only the adapter's updateBookmarkedHash runs, and no data is reloaded; any other kind of
        // card is left unchanged.
        if (recyclerView.getAdapter() instanceof SessionAdapter) {
            ((SessionAdapter) recyclerView.getAdapter()).updateBookmarkedHash();
        } else if (recyclerView.getAdapter() instanceof v6SpeakerAdapter) {
            ((v6SpeakerAdapter) recyclerView.getAdapter()).updateBookmarkedHash();
        } else if (recyclerView.getAdapter() instanceof v6ExhibitorAdapter) {
            ((v6ExhibitorAdapter) recyclerView.getAdapter()).updateBookmarkedHash();
        }
    }

    private void load(String title, RecyclerView.Adapter<?> adapter) {
        customDetailCardHeader.getHeaderTextView().setText(title);
        // An earlier error is hidden on every load, even when the list is empty.
        errorMessageTextView.setVisibility(GONE);
        // A new adapter replaces the old one each time, so nothing from a previous load carries
        // over.
        recyclerView.setAdapter(adapter);
        // The count is taken right after setAdapter, so adapters must already be filled, as every
        // loadAs does. Example: zero items with hideIfEmpty true hides the card; zero items after
        // setHideIfEmpty(false) shows the header over an empty list.
        setVisibility(adapter.getItemCount() == 0 && hideIfEmpty ? GONE : VISIBLE);
    }
}
