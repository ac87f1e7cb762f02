/*
 * Builds the exhibitor detail screen from the data its host ExhibitorDetailActivity holds.
 * onCreateView inflates the layout, makes its toolbar the host's action bar and caches each card
 * view. onResume then refills every card from the host's exhibitor, surveys, staff,
 * sub-exhibitors, bookings and sponsored sessions, and rebuilds the action button row. Each button
 * is added only when its own check and the user's login, registration and feature flags allow it.
 * After the row is first shown, two pieces of background work can still change it: a messaging
 * task that may append the message button, and a thread that asks the server for the networking
 * appointment status and adds or removes the appointment button on the UI thread.
 */
package com.jalralor.showcase.ui1.exhibitor.detail;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.jalralor.showcase.R;
import com.jalralor.showcase.detailbuttongroup.CustomButton;
import com.jalralor.showcase.detailbuttongroup.buttons.AppointmentButton;
import com.jalralor.showcase.detailbuttongroup.buttons.BookmarkButton;
import com.jalralor.showcase.detailbuttongroup.buttons.EmailButton;
import com.jalralor.showcase.detailbuttongroup.buttons.MapButton;
import com.jalralor.showcase.detailbuttongroup.buttons.MessageButton;
import com.jalralor.showcase.detailbuttongroup.buttons.NoteButton;
import com.jalralor.showcase.detailbuttongroup.buttons.VirtualBoothButton;
import com.jalralor.showcase.detailbuttongroup.buttons.WebsiteButton;
import com.jalralor.showcase.floorplan.CustomBoothLabels;
import com.jalralor.showcase.messaging.MessagingAsyncTask;
import com.jalralor.showcase.obj.Contact;
import com.jalralor.showcase.obj.SessionObject;
import com.jalralor.showcase.parent.BottomNavLinkedFragment;
import com.jalralor.showcase.parent.DetailActivity;
import com.jalralor.showcase.persistent.KeyKeeper;
import com.jalralor.showcase.setup.EmailFeatureSetup;
import com.jalralor.showcase.ui1.customviews.CustomDetailButtonView;
import com.jalralor.showcase.ui1.customviews.CustomDetailCardRecyclerView;
import com.jalralor.showcase.ui1.customviews.CustomDetailCardSimpleText;
import com.jalralor.showcase.ui1.customviews.CustomGamingPointsButton;
import com.jalralor.showcase.ui1.customviews.CustomLoadingBlock;
import com.jalralor.showcase.ui1.customviews.ExhibitorInfoCustomView;
import com.jalralor.showcase.ui1.exhibitor.feature.AppointmentFeature;
import com.jalralor.showcase.ui1.exhibitor.feature.MarketPlaceFeature;
import com.jalralor.showcase.ui1.planner.AppointmentBooking;
import com.jalralor.showcase.ui1.session.SessionAdapter;
import com.jalralor.showcase.utils.FeaturePermission;
import com.jalralor.showcase.utils.ToolBarUtilsKt;
import com.jalralor.showcase.webservices.Server;
import com.jalralor.showcase.webservices.type.TextWebservices;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Also serves as the SessionAdapter click callback, so a tapped session opens its own detail
 * screen.
 */
public class ExhibitorDetailFragment extends BottomNavLinkedFragment implements SessionAdapter.onItemClickCallBack {

    public static final String ARG_IS_TABLET = "ARG_IS_TABLET";

    /**
     * Host activity, set in onAttach or, failing that, in onCreate. The code casts it to
     * DetailActivity in onCreateView and to ExhibitorDetailActivity in onResume, so the fragment
     * only works inside such a host.
     */
    private Activity activity;
    private boolean isTablet = false;

    private ExhibitorInfoCustomView exhibitorInfoCustomView;
    private CustomDetailCardSimpleText customDetailCardSimpleText;
    private CustomDetailCardRecyclerView sponsoredSessionsCustomView;
    private CustomDetailCardRecyclerView subExhibitorsCustomView;
    private CustomDetailButtonView customDetailButtonView;
    private CustomDetailCardRecyclerView boothStaffCustomView;
    private CustomDetailCardRecyclerView surveyCustomView;
    private CustomDetailCardRecyclerView appointmentsCustomView;
    private CustomLoadingBlock customLoadingBlock;

    /**
     * Buttons for the detail button row. The list is emptied at the start of every onResume and
     * refilled, and the messaging callback may append to it later.
     */
    private final List<CustomButton> buttonList = new ArrayList<>();

    private CustomGamingPointsButton customGamingPointsButton;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Only an Activity context is kept; for any other context the field stays null until
        // onCreate falls back to getActivity().
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (activity == null) activity = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_v6_exhibitor_detail, container, false);

        Toolbar toolbar = rootView.findViewById(R.id.toolbar);

        ((DetailActivity) activity).setSupportActionBar(toolbar);

        // requireNonNull fails at once if installing the toolbar did not give an action bar.
        // Blanking the title leaves only what setToolBarForDetail sets up.
        ActionBar actionBar = Objects.requireNonNull(((DetailActivity) activity).getSupportActionBar());

        // REMOVE THE DEFAULT TITLE
        actionBar.setTitle("");

        ToolBarUtilsKt.setToolBarForDetail(((DetailActivity) activity).getSupportActionBar(), activity, -1);

        exhibitorInfoCustomView = rootView.findViewById(R.id.cv_exhibitor_info);
        customDetailCardSimpleText = rootView.findViewById(R.id.cv_basic);
        sponsoredSessionsCustomView = rootView.findViewById(R.id.cv_sponsored_sessions);
        surveyCustomView = rootView.findViewById(R.id.cv_survey);
        appointmentsCustomView = rootView.findViewById(R.id.cv_appointments);
        boothStaffCustomView = rootView.findViewById(R.id.cv_booth_staffs);
        subExhibitorsCustomView = rootView.findViewById(R.id.cv_sub_exhibitors);
        customDetailButtonView = rootView.findViewById(R.id.cv_buttons);
        customGamingPointsButton = rootView.findViewById(R.id.custom_button_gaming);
        customLoadingBlock = rootView.findViewById(R.id.exhibitor_detail_fragment_loading_block);

        View appBarLayout = rootView.findViewById(R.id.exhibitor_detail_app_bar);
        // bringToFront moves the app bar to the top of its parent's drawing order, so the cards
        // drawn after it do not cover it.
        appBarLayout.bringToFront();

        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public void onResume() {
        super.onResume();

        // The loading block is shown here and hidden again at the end of this same method. It does
        // not wait for the messaging task or the appointment thread that are started below.
        customLoadingBlock.setVisibility(View.VISIBLE);
        customLoadingBlock.show(activity);

        // Without this, every return to the fragment would append a second copy of each button.
        buttonList.clear();

        ExhibitorDetailActivity exhibitorDetailActivity = ((ExhibitorDetailActivity) activity);

        KeyKeeper keyKeeper = KeyKeeper.getInstance(activity);
        FeaturePermission featurePermission = new FeaturePermission(activity.getApplicationContext());

        boolean displayBoothLabel = new CustomBoothLabels(activity.getApplicationContext()).shouldDisplayBoothGroup();

        exhibitorInfoCustomView.bind(
                activity,
                exhibitorDetailActivity.getSelectedExhibitor(),
                new MarketPlaceFeature(activity.getApplicationContext()),
                displayBoothLabel
        );

        customDetailCardSimpleText.setContent(
                "About",
                exhibitorDetailActivity.getSelectedExhibitor().getDescription(),
                true
        );

        surveyCustomView.loadAsSurvey(
                "Detail",
                exhibitorDetailActivity.getSurveys()
        );

        // Booth staff appear unless the display setup hides them. Tapping a staff row opens that
        // person's detail screen.
        if (!exhibitorDetailActivity.getExhibitorDisplaySetup().isHideBoothStaff()) {
            boothStaffCustomView.loadAsBoothStaffs(
                    activity,
                    "Booth Staff",
                    exhibitorDetailActivity.getAllBoothStaffs(),
                    staff -> staff.openDetailActivity(activity)
            );
        } else {
            boothStaffCustomView.setVisibility(View.GONE);
        }

        // Sub-exhibitors come from the local database and appear only when the display setup turns
        // them on. Hiding the card otherwise keeps an empty card off the screen.
        if (exhibitorDetailActivity.getExhibitorDisplaySetup().isDisplaySubExhibitors()) {
            subExhibitorsCustomView.loadAsExhibitors(
                    activity,
                    "Sub Exhibitors",
                    exhibitorDetailActivity.getSubExhibitorsFromDb(),
                    exhibitor -> exhibitor.openDetailActivity(activity)
            );
        } else {
            subExhibitorsCustomView.setVisibility(View.GONE);
        }

        BookmarkButton bookmarkButton = new BookmarkButton(activity, 2, exhibitorDetailActivity.getSelectedExhibitor().getKeyId());
        NoteButton noteButton = new NoteButton(activity, 2, exhibitorDetailActivity.getSelectedExhibitor().getKeyId());
        WebsiteButton websiteButton = new WebsiteButton(activity, exhibitorDetailActivity.getSelectedExhibitor());
        MapButton mapButton = new MapButton(exhibitorDetailActivity.selectedExhibitor, activity);

        // The contact may be null. In that case EmailButton receives empty first and last names
        // rather than null ones.
        Contact contactObj = exhibitorDetailActivity.getSelectedExhibitor().getContact();

        String contactFirstName = "";
        String contactLastName = "";

        if (contactObj != null) {
            contactFirstName = exhibitorDetailActivity.getSelectedExhibitor().getContact().getFirstName();
            contactLastName = exhibitorDetailActivity.getSelectedExhibitor().getContact().getLastName();
        }

        EmailButton emailButton = new EmailButton(
                activity,
                exhibitorDetailActivity.getSelectedExhibitor(),
                contactFirstName,
                contactLastName
        );

        AppointmentButton appointmentButton = new AppointmentButton(activity, exhibitorDetailActivity.getSelectedExhibitor());

        MessageButton messageButton = new MessageButton(
                activity,
                exhibitorDetailActivity.getSelectedExhibitor()
        );

        VirtualBoothButton virtualBoothButton = new VirtualBoothButton(activity, exhibitorDetailActivity.getSelectedExhibitor());

        String keyId = keyKeeper.getUserKey();
        // The user key is looked up as an attendee. A null or empty result means the user is not a
        // registered attendee, and that fact gates both the message and virtual booth buttons.
        String attendeeKeyId = featurePermission.isRegisteredAttendee(keyId);

        boolean isRegisteredAttendee = !TextUtils.isEmpty(attendeeKeyId);

        //bookmark and note
        if (bookmarkButton.shouldDisplayBookmarkOrNoteButton(activity)) {
            // Bookmark and note share one visibility check, so either both are added, bookmark
            // first, or neither is.
            buttonList.add(bookmarkButton);
            buttonList.add(noteButton);
        }

        //website
        if (websiteButton.hasWebsite()) {
            buttonList.add(websiteButton);
        }

        boolean hasEmailFeature = new EmailFeatureSetup(activity.getApplicationContext(), 1).hasEmailFunction();
        boolean hasConEmailObj = exhibitorDetailActivity.getSelectedExhibitor().getContact() != null;
        boolean conHasEmailEntry = false;

        if (hasConEmailObj) {
            conHasEmailEntry = !TextUtils.isEmpty(exhibitorDetailActivity.getSelectedExhibitor().getContact().getEmail());
        }

        // The email button needs all three conditions: the email feature is on, the exhibitor has
        // a contact, and that contact's email is non-empty.
        if (hasEmailFeature && hasConEmailObj && conHasEmailEntry) {
            buttonList.add(emailButton);
        }

        //map
        if (mapButton.isEnable()) {
            buttonList.add(mapButton);
        }

        //messaging
        String activeEventKey = keyKeeper.getShowKey();
        // Messaging is turned off for three specific show keys, which are compared to the active
        // show key without regard to case.
        boolean isSpecialShow = activeEventKey.equalsIgnoreCase("68CB4076-3BCF-E911-80D5-001B21D7CC11") ||
                activeEventKey.equalsIgnoreCase("732C016B-ABC7-EA11-80BC-001B21D7CC11") ||
                activeEventKey.equalsIgnoreCase("6CB3833D-2D2C-EC11-80C1-001B21D7CC11");


        // The message button needs a logged-in user who is a registered attendee, a show outside
        // the listed keys, and the VEM contract flag.
        if (keyKeeper.isUserLoggedIn() && isRegisteredAttendee && !isSpecialShow && keyKeeper.isVemContracted()) {

            // If a chat is already known locally, the button is added at once. Otherwise
            // MessagingAsyncTask checks with the server, and its callback adds the button only
            // when the task reports a chat and the local check now finds one too. The callback
            // then sets the buttons again so the late addition shows up.
            if (messageButton.doesChatExist()) {
                buttonList.add(messageButton);
            } else {
                MessagingAsyncTask messagingAsyncTask = new MessagingAsyncTask(
                        activity.getApplicationContext(),
                        300,
                        () -> {
                            //on pre execute
                        },
                        chatExists -> {
                            boolean localChatExists = messageButton.doesChatExist();
                            if (chatExists && localChatExists) {
                                buttonList.add(messageButton);
                                customDetailButtonView.setButtons(buttonList);
                            }
                        }
                );

                messagingAsyncTask.execute(exhibitorDetailActivity.getSelectedExhibitor().getKeyId(), activity);
            }
        }

        // The virtual booth button has the same login and registration gate as messaging, but not
        // the show key or contract checks.
        if (keyKeeper.isUserLoggedIn() && isRegisteredAttendee) {
            if (virtualBoothButton.shouldDisplay()) {
                buttonList.add(virtualBoothButton);
            }
        }

        // Sets the row with only the buttons added so far. The message and appointment buttons may
        // be added later by background work.
        customDetailButtonView.setButtons(buttonList);

        AppointmentFeature appFeature = new AppointmentFeature(activity);
        List<AppointmentBooking> bookings = appFeature.getAppointmentBookingForThisExhibitor(
                exhibitorDetailActivity.getSelectedExhibitor()
        );
        appointmentsCustomView.loadAsAppointmentBooking(activity, "Appointments", bookings, exhibitorDetailActivity.getSelectedExhibitor());

        sponsoredSessionsCustomView.loadAsSessions(
                activity,
                "SPONSORED SESSIONS",
                exhibitorDetailActivity.getSponsoredSessions(),
                session -> session.openDetailActivity(activity)
        );


        // The master key is read before the thread starts. When it is empty, the thread does
        // nothing and no appointment button is ever shown.
        String keyVal = KeyKeeper.getInstance(activity.getApplicationContext()).getMasterKeyFromDb();

        // Query the networking appointment status and show the appointment button when one is possible
        Thread appointmentStatusThread = new Thread(() -> {
            try {
                if (!TextUtils.isEmpty(keyVal)) {
                    TextWebservices textWebservices = TextWebservices.getInstance(activity.getApplicationContext());
                    String xmlRequest = textWebservices.getNetworkingAppointment(keyVal, exhibitorDetailActivity.selectedExhibitor.getKeyId());
                    Server server = new Server();
                    String serverResult = server.run(xmlRequest);

                    String plannerKey = null;
                    // The server reply selects the status. "new" gives 30 and "no" gives -1; any
                    // other reply is taken as the planner key and gives 20. For example, a reply
                    // of ABC stores plannerKey ABC with status 20, so the button is shown, while
                    // "no" leaves plannerKey null with status -1, so the button is left out.
                    if (serverResult.equalsIgnoreCase("new")) {
                        //New network
                        appointmentButton.setStatus(30);
                    } else if (serverResult.equalsIgnoreCase("no")) {
                        //No Planner
                        appointmentButton.setStatus(-1);
                    } else {
                        plannerKey = serverResult;
                        appointmentButton.setStatus(20);
                    }
                    appointmentButton.setMasterKey(keyVal);
                    appointmentButton.setPlannerKey(plannerKey);

                    // Views may only be changed on the UI thread. The last AppointmentButton found
                    // in the view's list is removed first, and the new one is added only for
                    // status 30 or 20, so the row reflects the latest reply.
                    activity.runOnUiThread(() -> {
                        CustomButton oldAppointment = null;
                        for (CustomButton b : customDetailButtonView.getButtons()) {
                            if (b instanceof AppointmentButton) oldAppointment = b;
                        }

                        if (oldAppointment != null) customDetailButtonView.getButtons().remove(oldAppointment);

                        if (appointmentButton.getStatus() == 30 || appointmentButton.getStatus() == 20) {
                            customDetailButtonView.getButtons().add(appointmentButton);
                        }

                        customDetailButtonView.notifyDataSetChanged();
                    });

                }
            } catch (Exception e) {
                // A failed request or a failure while reading the reply is printed and swallowed.
                // The button row then keeps whatever it already showed.
                e.printStackTrace();
            }
        });
        appointmentStatusThread.start();

        // Hidden as soon as the thread is started; the network reply is not awaited.
        customLoadingBlock.setVisibility(View.GONE);
        customLoadingBlock.dismiss();

    }

    private String gamingPointsQuery(String customLink1, String showId) {
        return "select * from SHOW_DB.sup_mast " +
                "where sup_mast.type = 103 " +
                "and sup_mast.custom_link1 = '" + customLink1 + "' " +
                "and sup_mast.active = 1 " +
                "and sup_mast.show_id = '" + showId + "'";
    }

    /**
     * Opens the tapped session's detail screen from the host activity.
     */
    @Override
    public void onItemClick(SessionObject session) {
        session.openDetailActivity(activity);
    }
}
