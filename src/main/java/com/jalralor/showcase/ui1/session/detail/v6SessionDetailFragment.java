/*
 * Builds the detail screen for one session inside its host activity, filling card views from lists
 * the activity already holds and from local SQLite queries. onCreate caches the activity's
 * selected session, onCreateView installs the toolbar and looks up every card, and onViewCreated
 * binds content, chooses the action buttons, may download a room map for the pin-drop card, and
 * may start a webinar link lookup. onResume hands the button list to the button card and, for
 * logged-in users, works out the quiz and CE credit cards on a worker thread that posts its
 * results back through runOnUiThread. A static weak reference and a static question list let
 * outside poll code find the fragment that is showing a given poll question.
 */
package com.jalralor.showcase.ui1.session.detail;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.jalralor.showcase.R;
import com.jalralor.showcase.db.DatabaseHelper;
import com.jalralor.showcase.detailbuttongroup.CustomButton;
import com.jalralor.showcase.detailbuttongroup.buttons.BookmarkButton;
import com.jalralor.showcase.detailbuttongroup.buttons.MessageButton;
import com.jalralor.showcase.detailbuttongroup.buttons.NearbySessionsButton;
import com.jalralor.showcase.detailbuttongroup.buttons.NoteButton;
import com.jalralor.showcase.detailbuttongroup.buttons.RateButton;
import com.jalralor.showcase.detailbuttongroup.buttons.ShareButton;
import com.jalralor.showcase.messaging.MessagingAsyncTask;
import com.jalralor.showcase.obj.DocumentDownload;
import com.jalralor.showcase.obj.SessionObject;
import com.jalralor.showcase.obj.Speaker;
import com.jalralor.showcase.parent.DetailActivity;
import com.jalralor.showcase.persistent.KeyKeeper;
import com.jalralor.showcase.ui1.customviews.CustomDetailButtonView;
import com.jalralor.showcase.ui1.customviews.CustomDetailCardOther;
import com.jalralor.showcase.ui1.customviews.CustomDetailCardRecyclerView;
import com.jalralor.showcase.ui1.customviews.CustomDetailCardSimpleText;
import com.jalralor.showcase.ui1.customviews.CustomPinDropView;
import com.jalralor.showcase.ui1.customviews.CustomTextWithButtonCard;
import com.jalralor.showcase.ui1.individual.speaker.v6SpeakerAdapter;
import com.jalralor.showcase.ui1.polling.PollingHelper;
import com.jalralor.showcase.ui1.polling.PollingInfo;
import com.jalralor.showcase.ui1.polling.PollingQuestion;
import com.jalralor.showcase.ui1.session.SessionAdapter;
import com.jalralor.showcase.ui1.session.SessionPillFeature;
import com.jalralor.showcase.ui1.session.v6SessionDetailActivity;
import com.jalralor.showcase.utils.Domain;
import com.jalralor.showcase.utils.Formatter;
import com.jalralor.showcase.utils.InternetHelper;
import com.jalralor.showcase.utils.StringHelper;
import com.jalralor.showcase.utils.ToolBarUtilsKt;
import com.jalralor.showcase.webservices.type.DocumentWebservices;

import java.io.File;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.BufferedSink;
import okio.Okio;

import org.apache.commons.lang3.time.DateUtils;

/**
 * Implements both adapter click callbacks so this fragment can be passed as the listener to the
 * speaker, sub-session and parent-session cards.
 */
public class v6SessionDetailFragment extends Fragment implements SessionAdapter.onItemClickCallBack, v6SpeakerAdapter.onItemClickCallBack{

    public static final String ARG_IS_TABLET = "ARG_IS_TABLET";

    /**
     * Host activity, set in onAttach or by the getActivity fallback in onCreate. It is the context
     * for every query, dialog and runOnUiThread call below.
     */
    private Activity activity;

    private boolean isTablet = false;

    private CustomViewSessionDetail sessionDetail;
    private CustomDetailCardRecyclerView sessionScheduleCustomView;
    private CustomDetailCardOther pillsCustomView;
    private CustomDetailCardRecyclerView detailDocCustomView;
    private CustomDetailCardSimpleText customDetailCardSimpleText;
    private CustomDetailCardRecyclerView sessionSpeakerCustomView;
    private CustomDetailCardRecyclerView sessionParentSessionCustomView;
    private CustomDetailCardRecyclerView sessionSubSessionCustomView;
    private CustomDetailButtonView customDetailButtonView;
    private CustomTextWithButtonCard ceCreditCustomView;
    private CustomTextWithButtonCard qAndAView;

    /**
     * Same object as activity, cast to the session detail type. It supplies the selected session,
     * the schedule, document, speaker, survey and sponsor lists, and the webinar and quiz lookups.
     */
    private v6SessionDetailActivity sessionDetailActivity;
    private SessionObject selectedSession;

    /**
     * Rebuilt in onViewCreated and handed to customDetailButtonView in onResume. The messaging
     * task callback may append to it later and push it again.
     */
    private List<CustomButton> buttonList = new ArrayList<>();

    private CustomDetailCardRecyclerView sponsorGroupRV;

    private CustomDetailCardRecyclerView surveyCustomView;

    /**
     * Pills for the selected session, filled before the cards are bound. Both the webinar check
     * and the CE credit check scan it for a pill named "onDemand".
     */
    private List<SessionPillFeature.Pill> pillList = new ArrayList<>();

    /**
     * Shared by all instances of this fragment. It is set in every onResume and cleared in
     * onDestroyView only while it still points at the instance being destroyed.
     */
    private static WeakReference<v6SessionDetailFragment> openedSession;
    /**
     * Written by the onResume worker thread from hasPassedQuiz. It is then read by getCeCredits
     * and by the UI lambda that picks the CE card content.
     */
    private boolean passedQuiz = false;
    private CustomDetailCardSimpleText onDemandQuizView;
    private CustomPinDropView customPinDropView;
    private CustomDetailCardSimpleText webinarView;
    /**
     * Local map file recorded by getDocsFilePath, so that onDestroyView can delete the downloaded
     * copy.
     */
    private File pinViewFile;

    public v6SessionDetailFragment() {
    }

    public static String getTAG(){
        return "SpeakerDetailFragment";
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Only an Activity context is stored here. Otherwise activity stays null until onCreate
        // falls back to getActivity().
        if (context instanceof  Activity){
            activity = (Activity)context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(activity == null) activity = getActivity();
        // This cast requires the host to be a v6SessionDetailActivity and throws
        // ClassCastException for any other host.
        sessionDetailActivity = (v6SessionDetailActivity)activity;
        selectedSession = sessionDetailActivity.getSelectedSession();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_v6_session_detail, container, false);
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        ((DetailActivity)activity).setSupportActionBar(toolbar);
        ActionBar bar = Objects.requireNonNull(((DetailActivity)activity).getSupportActionBar());
        bar.setTitle("");
        ToolBarUtilsKt.setToolBarForDetail(((DetailActivity)activity).getSupportActionBar(), activity, -1);

        // Every card is looked up here, so onViewCreated and onResume can assume these fields are
        // non-null while the view exists.
        sessionDetail = view.findViewById(R.id.cv_session_detail);
        sessionScheduleCustomView = view.findViewById(R.id.cv_sessions_schedule);
        customDetailCardSimpleText = view.findViewById(R.id.cv_basic);
        pillsCustomView = view.findViewById(R.id.cv_survey_w_pill);
        detailDocCustomView = view.findViewById(R.id.cv_docs);
        sessionSpeakerCustomView = view.findViewById(R.id.cv_sessions_speaker);
        sessionParentSessionCustomView = view.findViewById(R.id.cv_sessions_parent_session);
        sessionSubSessionCustomView = view.findViewById(R.id.cv_sessions_sub_sessions);
        customDetailButtonView = view.findViewById(R.id.cv_buttons);
        customPinDropView = view.findViewById(R.id.cv_location_finder);
        webinarView = view.findViewById(R.id.cv_webinar);
        ceCreditCustomView = view.findViewById((R.id.cv_ce_credit));
        qAndAView = view.findViewById((R.id.cv_speaker_questions));
        surveyCustomView = view.findViewById(R.id.cv_session_surveys);
        sponsorGroupRV = view.findViewById(R.id.session_detail_sponsors_rv);
        onDemandQuizView = view.findViewById(R.id.cv_on_demand_quiz);


        //Bring the app bar in front of the other views so that the content scrolls behind the toolbar
        View appBar = view.findViewById(R.id.session_detail_app_bar);
        appBar.bringToFront();

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Init sessionPillFeature list
        SessionPillFeature sessionPillFeature = new SessionPillFeature(activity.getApplicationContext());
        sessionPillFeature.buildMap(sessionDetailActivity.getSelectedSession().getSessionKeyId());
        pillList = sessionPillFeature.getSessionPills();

        KeyKeeper keyKeeper = KeyKeeper.getInstance(activity.getApplicationContext());
        // Each card gets its data straight from the host activity. The speaker and sub-session
        // cards receive this fragment as the click callback.
        sessionDetail.bind(activity,sessionDetailActivity.getSelectedSession(), sessionDetailActivity.getSessionDisplayConfig());
        sessionScheduleCustomView.loadAsSchedule("Schedule", sessionDetailActivity.getScheduleList(), sessionDetailActivity.getSessionDisplayConfig());
        customDetailCardSimpleText.setContent("About", sessionDetailActivity.getSelectedSession().getSessionDescription(), true);
        pillsCustomView.loadSurveyAndPills(activity,"Details", sessionDetailActivity.getSurveyList(), pillList);
        detailDocCustomView.loadAsDocs(activity,sessionDetailActivity.getDocumentsHeaderTitle(), sessionDetailActivity.getDocList());
        sessionSpeakerCustomView.loadAsSpeakers(activity,"Speaker", sessionDetailActivity.getSpeakerList(), this);
        sessionSubSessionCustomView.loadAsSessions(activity,sessionDetailActivity.getSessionLabelDisplaySetup().getSubSessionsLabel(), sessionDetailActivity.getSubSessionList(), this);

        // When the stored client key equals this fixed value, ignoring case, the parent-session
        // card is hidden. For any other client it is shown, with "Parent Session" used when the
        // configured label is empty.
        if (keyKeeper.getClientKey().equalsIgnoreCase("3CFD48D2-F091-E511-B4CD-0025B3A62EEE")){
            sessionParentSessionCustomView.setVisibility(View.GONE);
        }else {
            sessionParentSessionCustomView.setVisibility(View.VISIBLE);
            String parentSessionLabel = sessionDetailActivity.getParentSessionLabel(activity.getApplicationContext());
            if (TextUtils.isEmpty(parentSessionLabel)) parentSessionLabel = "Parent Session";
            sessionParentSessionCustomView.loadAsSessions(activity,parentSessionLabel, sessionDetailActivity.getParentSessionList(), this);
        }

        boolean isUserLoggedIn = KeyKeeper.getInstance(activity.getApplicationContext()).isUserLoggedIn();
        // A fresh list on every view creation, so a re-created view does not keep buttons added to
        // an earlier list.
        buttonList = new ArrayList<>();

        // Falls back to the activity's session if onCreate did not set one, because several
        // lookups below dereference selectedSession.
        if (selectedSession == null && sessionDetailActivity != null)
            selectedSession = sessionDetailActivity.getSelectedSession();

        // Loads the poll without results. loadSessionPoll returns early unless the user is logged
        // in and it is the session's start day after its start time.
        loadSessionPoll(false);

        // The room key links the session to a row that carries a map document key and pin
        // coordinates.
        String roomKey = selectedSession != null ? selectedSession.getSessionRoomKey() : "";
        // Matches rows for the client, show and room, skipping rows without attendee_type, ordered
        // by display_order. Only the first row is read.
        String customTextSelectQuery = "SELECT * FROM SHOW_DB.inv_detail WHERE client_id = ?"
                + " AND show_id = ? AND key_id = ? AND type = 681 AND attendee_type is not null ORDER BY display_order";
        Cursor customText = null;
        String mapDocKey = "";
        String pinLocationStr = "";
        try {
            customText = DatabaseHelper.getInstance(activity.getApplicationContext()).db.rawQuery(customTextSelectQuery,
                    new String[]{keyKeeper.getClientKey(), keyKeeper.getShowKey(), roomKey});
            // link_key gives the map document key, and the trimmed attendee_type is the coordinate
            // string split further down.
            if (customText.getCount() > 0 && customText.moveToFirst()) {
                mapDocKey = customText.getString(customText.getColumnIndex("link_key"));
                pinLocationStr = customText.getString(customText.getColumnIndex("attendee_type")).trim();
            }
        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            if(customText != null) customText.close();
        }

        // Looks up the map document by its key within the show, keeping only rows that are active
        // with status 3 and type 991. Only the first row is used.
        String selectQuery = "SELECT sup_mast.key_id, sup_mast.title, sup_mast.custom_text3, sup_mast.updated FROM SHOW_DB.sup_mast WHERE sup_mast.show_id = ?" +
                " AND sup_mast.active = 1 AND sup_mast.type = 991 AND sup_mast.status = 3 AND sup_mast.key_id = ? ORDER BY sup_mast.display_order";
        Cursor doc = null;

        // With no map key there is no document to fetch, so the else branch hides the pin-drop
        // card.
        if (!TextUtils.isEmpty(mapDocKey)) {
            try {
                doc = DatabaseHelper.getInstance(activity.getApplicationContext()).db.rawQuery(selectQuery,
                        new String[]{keyKeeper.getShowKey(), mapDocKey});
                if (doc.getCount() > 0 && doc.moveToFirst()) {

                    String key = doc
                            .getString(doc
                                    .getColumnIndexOrThrow("key_id"));
                    String title = doc
                            .getString(doc
                                    .getColumnIndexOrThrow("title"));
                    String fileExt = doc
                            .getString(doc
                                    .getColumnIndexOrThrow("custom_text3"));
                    String updated = doc
                            .getString(doc
                                    .getColumnIndexOrThrow("updated"));

                    // Copies the cursor row into a DocumentDownload that preProcessDocObject
                    // completes with a path, extension and URL.
                    DocumentDownload docsData = new DocumentDownload();
                    docsData.setDocsKey(key);
                    docsData.setDocsTitle(title);
                    docsData.setDocsFileInfo(fileExt);
                    docsData.setDocsDate(updated);

                    // The coordinate string holds x and y separated by a comma. For "120.5, 340",
                    // x is 120.5 and y is 340, because parseFloat ignores the surrounding space. A
                    // string with one value or non-numbers throws, and the catch below skips the
                    // map.
                    String[] pinLocation = pinLocationStr.split(",");
                    float xCoordinate = Float.parseFloat(pinLocation[0]);
                    float yCoordinate = Float.parseFloat(pinLocation[1]);
                    PointF coordinateLocation = new PointF(xCoordinate, yCoordinate);

                    DocumentDownload documentObject = preProcessDocObject(docsData);
                    // preProcessDocObject returns null only when the document key is empty.
                    if (documentObject != null) {
                        //If we have internet connectivity, download/image and display it.
                        //Otherwise, display an alert regarding no internet connectivity
                        if (!InternetHelper.isInternetAccessible(activity)) {
                            // With no connection the user sees an error dialog instead of a
                            // download. The pin-drop card stays in its layout state.
                            new AlertDialog.Builder(activity)
                                    .setTitle("Error")
                                    .setMessage("No internet connectivity detected. Please make sure you have internet access and try again")
                                    .setPositiveButton(android.R.string.ok, null)
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .show();
                        } else {
                            downloadAndDisplayMap(documentObject, coordinateLocation, title);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if(doc != null) doc.close();
            }
        } else {//Hide the PinDrop custom view since there is no map document associated to it.
            customPinDropView.setVisibility(View.GONE);
        }

        // Picks the detail type passed to the bookmark, note and rating features: 1 by default, 15
        // for meeting sessions and 13 for poster sessions. Because the poster check runs last, a
        // session that is both gets 13.
        int dtlType = 1;
        if(sessionDetailActivity.isMeetingSession()) dtlType = 15;
        if(sessionDetailActivity.isPosterSession()) dtlType = 13;

        // Init feature classes
        RatingFeature ratingFeature = new RatingFeature(activity, sessionDetailActivity.getSelectedSession(), dtlType);
        BookmarkButton bookmarkButton = new BookmarkButton(activity, dtlType, sessionDetailActivity.getSelectedSession().getSessionKeyId());
        NoteButton noteButton = new NoteButton(activity, dtlType, sessionDetailActivity.getSelectedSession().getSessionKeyId());
        RateButton rateButton = new RateButton(activity, ratingFeature);
        ShareButton shareButton = new ShareButton(activity, selectedSession,sessionDetailActivity.getSessionDisplayConfig());
        MessageButton messageButton = new MessageButton(activity, selectedSession);
        NearbySessionsButton nearbySessionsButton = new NearbySessionsButton(activity, selectedSession);

        // Add buttons (make logic for showing/hiding only)
        if (bookmarkButton.shouldDisplayBookmarkOrNoteButton(activity)) {
            buttonList.add(bookmarkButton);
            buttonList.add(noteButton);
        }
        // Rate and share are each added only when their own checks allow it.
        if (rateButton.isEnable()) buttonList.add(rateButton);
        if (shareButton.shouldDisplayButton()) buttonList.add(shareButton);

        // Messaging needs a logged-in user and a contract flag. A known chat adds the button at
        // once. Otherwise a MessagingAsyncTask runs and its callback adds the button and refreshes
        // the card when there is internet and a chat now exists.
        if (isUserLoggedIn && keyKeeper.isVemContracted()) {
            if (messageButton.doesChatExist()) {
                buttonList.add(messageButton);
            } else {
                new MessagingAsyncTask(activity.getApplicationContext(), 300, () -> {
                } , (hasInternet) -> {
                    boolean doesHaveChat = messageButton.doesChatExist();
                    if(hasInternet && doesHaveChat) {
                        buttonList.add(messageButton);
                        customDetailButtonView.setButtons(buttonList);
                    }
                }).execute(selectedSession.getSessionKeyId(), activity);
            }
        }

        // The nearby-sessions button needs a non-empty level or venue, and neither value may
        // contain "virtual" or "ondemand" after lowercasing. Level "Hall B" with venue "OnDemand
        // Library" gives "ondemand library", so no button. Both empty or null also gives no
        // button.
        String sessionLocation = selectedSession.getSessionLevel();
        String sessionVenue = selectedSession.getSessionVenue();
        if(!TextUtils.isEmpty(sessionLocation) || !TextUtils.isEmpty(sessionVenue)) {
            sessionLocation = sessionLocation == null ? "" : sessionLocation;
            sessionVenue = sessionVenue == null ? "" : sessionVenue;
            sessionLocation = sessionLocation.toLowerCase();
            sessionVenue = sessionVenue.toLowerCase();
            if(!sessionLocation.contains("virtual") && !sessionLocation.contains("ondemand") &&
                    !sessionVenue.contains("virtual") && !sessionVenue.contains("ondemand")) {
                buttonList.add(nearbySessionsButton);
            }
        }

        // True only when the session's custom_text4 contains "hide_ondemand_video".
        boolean hideMeetingButton = shouldHideWebinar(selectedSession.getSessionKeyId(), keyKeeper.getShowKey());

        if(isUserLoggedIn) {
            // The webinar card needs a logged-in user, a webinar row for the session, and no hide
            // flag.
            if (hasWebinarSession() && !hideMeetingButton) {
                boolean hasOnDemandPill = false;
                for(SessionPillFeature.Pill pill : pillList) {
                    if(pill.getPill().equalsIgnoreCase("onDemand")) {
                        hasOnDemandPill = true;
                        break;
                    }
                }
                //On-demand sessions show the link right away, other webinars only from the session start day on
                if(hasOnDemandPill || (!TextUtils.isEmpty(sessionLocation) && !TextUtils.isEmpty(sessionVenue) &&
                        (sessionLocation.contains("ondemand") || sessionVenue.contains("ondemand"))) ||
                        isOnOrAfterSessionStartDay()){
                    // The link lookup runs off the main thread. The card is filled on the UI
                    // thread only when a non-empty link comes back.
                    new Thread(() -> {
                        String conferenceUrl = sessionDetailActivity.getWebinarAndOnDemandLink();
                        if (!TextUtils.isEmpty(conferenceUrl)) {
                            activity.runOnUiThread(() -> {
                                webinarView.setContentWithLink(activity,"Webinar Session", "Join Webinar", conferenceUrl);
                            });
                        }
                    }).start();
                }
            }
        }

        // The sponsor card is made visible only for sessions with sponsors. Otherwise it keeps its
        // layout visibility.
        if (selectedSession.hasSponsors()) {
            sponsorGroupRV.setVisibility(View.VISIBLE);
            sponsorGroupRV.loadAsSponsors(activity, "Sponsors", sessionDetailActivity.getSponsorGroups());
        }
    }

    /**
     * Opens the tapped sub-session's or parent session's own detail screen.
     */
    @Override
    public void onItemClick(SessionObject session) {
        session.openDetailActivity(activity);
    }

    /**
     * Opens the tapped speaker's detail screen.
     */
    @Override
    public void onItemClick(Speaker speaker) {
        speaker.openDetailActivity(activity);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restores the host and session references when they are missing, because everything below
        // dereferences them.
        if(sessionDetailActivity == null) {
            if(activity instanceof v6SessionDetailActivity) {
                sessionDetailActivity = (v6SessionDetailActivity) activity;
            }
        }

        if(selectedSession == null && sessionDetailActivity != null)
            selectedSession = sessionDetailActivity.getSelectedSession();

        // Pushing the list on every resume lets the button card show buttons added after
        // onViewCreated.
        customDetailButtonView.setButtons(buttonList);
        // Reloads bookmark state in the speaker and sub-session cards, since it may have changed
        // on another screen.
        sessionSpeakerCustomView.reloadBookmarks();
        sessionSubSessionCustomView.reloadBookmarks();

        //Save the current fragment so that poll prompts can always know what question to update
        openedSession = new WeakReference<>(this);

        boolean isUserLoggedIn = KeyKeeper.getInstance(activity.getApplicationContext()).isUserLoggedIn();

        // Quiz and CE credit cards are only for logged-in users.
        if (!isUserLoggedIn) return;
        // Every check below queries the database or the host, so it runs on a worker thread and
        // touches views only inside runOnUiThread.
        new Thread(() -> {
            boolean hasOnDemandPill = false;
            for(SessionPillFeature.Pill pill : pillList) {
                if(pill.getPill().equalsIgnoreCase("onDemand")) {
                    hasOnDemandPill = true;
                    // Only a session whose video has been watched gets quiz content. The
                    // assignment stores the quiz result in passedQuiz, which the CE logic below
                    // reuses. An unpassed quiz shows a link only when one exists.
                    if(sessionDetailActivity.hasWatchedVideo()) {
                        if(passedQuiz = sessionDetailActivity.hasPassedQuiz()) {
                            activity.runOnUiThread(() -> {
                                onDemandQuizView.setContent("Quiz", "Results: Passed", Color.GREEN);
                            });
                        } else {
                            String webinarAndOnDemandLink = sessionDetailActivity.getWebinarAndOnDemandLink();
                            if(!TextUtils.isEmpty(webinarAndOnDemandLink)) {
                                activity.runOnUiThread(() -> {
                                    onDemandQuizView.setContentWithLink(activity, "Quiz", "Take Quiz", webinarAndOnDemandLink);
                                });
                            }
                        }
                    }
                    // Stops at the first onDemand pill, so later pills are not examined.
                    break;
                }
            }

            // Without an onDemand pill, a level or venue containing "ondemand", ignoring case,
            // also marks the session as on-demand.
            if(!hasOnDemandPill) {
                String sessionLocation = selectedSession.getSessionLevel();
                String sessionVenue = selectedSession.getSessionVenue();
                if(!TextUtils.isEmpty(sessionLocation) || !TextUtils.isEmpty(sessionVenue)) {
                    sessionLocation = sessionLocation == null ? "" : sessionLocation;
                    sessionVenue = sessionVenue == null ? "" : sessionVenue;
                    sessionLocation = sessionLocation.toLowerCase();
                    sessionVenue = sessionVenue.toLowerCase();
                    if(sessionLocation.contains("ondemand") || sessionVenue.contains("ondemand")) {
                        hasOnDemandPill = true;
                    }
                }
            }

            // A show-wide flag hides every CE card before any credits are computed.
            if(shouldGloballyHideCeButton()) return;

            // Zero means the session grants no credits under the current rules, so the card stays
            // hidden.
            float ceCredits = getCeCredits(passedQuiz);
            if(ceCredits > 0) {
                boolean finalHasOnDemandPill = hasOnDemandPill;
                activity.runOnUiThread(() -> {
                    // Equivalent to "not on-demand, or on-demand and quiz passed". An on-demand
                    // session with an unpassed quiz shows no CE card.
                    if(!finalHasOnDemandPill || (finalHasOnDemandPill && passedQuiz)) {
                        ceCreditCustomView.setVisibility(View.VISIBLE);
                        // Already-earned credits take priority and are shown as earned. Otherwise
                        // a passed quiz shows the available credits and also calls
                        // collectRemoveCeCredit. The last branch only shows the available credits.
                        float ceCreditsEarned = getEarnedCeCredits();
                        if(ceCreditsEarned > 0) {
                            ceCreditCustomView.setCeCreditContent(activity, selectedSession.getSessionKeyId(), ceCreditsEarned, true, selectedSession.getSessionEndTime(), finalHasOnDemandPill);
                        } else if(passedQuiz) {
                            ceCreditCustomView.setCeCreditContent(activity, selectedSession.getSessionKeyId(), ceCredits, false, selectedSession.getSessionEndTime(), finalHasOnDemandPill);
                            ceCreditCustomView.collectRemoveCeCredit(activity, selectedSession.getSessionKeyId(), ceCredits, selectedSession.getSessionEndTime(), finalHasOnDemandPill);
                        } else {
                            ceCreditCustomView.setCeCreditContent(activity, selectedSession.getSessionKeyId(), ceCredits, false, selectedSession.getSessionEndTime(), finalHasOnDemandPill);
                        }
                    }
                });
            }
        }).start();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes the downloaded map copy from the cache once the view goes away.
        if(pinViewFile != null && pinViewFile.exists()) {
            pinViewFile.delete();
        }
        // Clearing both statics makes getOpenedSession return null once the view is gone, unless
        // another detail screen has already registered itself as the opened one.
        if(openedSession != null && openedSession.get() == this) {
            openedSession = null;
            pollingQuestions = null;
        }
    }

    /**
     * Questions from the most recently loaded poll, shared across instances. getOpenedSession
     * matches question keys against this list.
     */
    private static List<PollingQuestion> pollingQuestions;

    /**
     * Loads the poll with the user's answers on a worker thread. synchronized only covers the
     * checks and the thread start, not the worker's body.
     */
    public synchronized void loadSessionPoll(boolean showResult) {
        boolean isUserLoggedIn = KeyKeeper.getInstance(activity.getApplicationContext()).isUserLoggedIn();
        if(!isUserLoggedIn) return;
        int speakerCount = sessionDetailActivity.getSpeakerList().size();

        // Polls load only on the session's start day after its start time; see
        // isSameDayAndAfterSessionStartTime.
        if(!isSameDayAndAfterSessionStartTime()) return;

        new Thread(() -> {
            // Reads the field into a local inside the thread, and returns when there is no
            // session.
            SessionObject session = selectedSession;
            if(session == null) return;
            int sessionType = 2;
            PollingInfo pollingInfo = PollingHelper.getPollWithUserAnswers(activity, session.getSessionKeyId(), sessionType);

            if(pollingInfo != null) {
                // The static list is replaced before the UI update is posted, so getOpenedSession
                // sees the new questions as soon as the card is being filled.
                pollingQuestions = pollingInfo.getQuestionObjects();
                activity.runOnUiThread(() -> surveyCustomView.loadAsSessionPoll(activity, pollingInfo, sessionDetailActivity.getSpeakerList(), showResult));
            }
        }).start();
    }

    /**
     * Returns the registered fragment only when questionKey matches, ignoring case, a question in
     * the last loaded poll. Otherwise it returns null. The result can still be null if the
     * referenced fragment has been collected.
     */
    public static v6SessionDetailFragment getOpenedSession(String questionKey) {
        if(openedSession != null && pollingQuestions != null) {
            for(PollingQuestion pollingQuestion : pollingQuestions) {
                if(pollingQuestion.getQuestionKey().equalsIgnoreCase(questionKey)) {
                    return openedSession.get();
                }
            }
        }

        return null;
    }

    /**
     * Reads the session's master row and returns true only when custom_text4 contains
     * "hide_ondemand_video". No row, a null value or a query error gives false.
     */
    private boolean shouldHideWebinar(String SessionKey,String ShowKey) {
        String selectQuery = "select inv_mast.ce_credits, inv_mast.custom_text4, inv_mast.registration, inv_mast.flag_cancelled from SHOW_DB.inv_mast" +
                " where inv_mast.key_id = ? and inv_mast.show_id = ? ";

        Cursor shouldHide = null;
        try {
            shouldHide = DatabaseHelper.getInstance(activity.getApplicationContext())
                    .db.rawQuery(selectQuery, new String[]{SessionKey, ShowKey});
            if (shouldHide.getCount() > 0 && shouldHide.moveToFirst()) {
                String customText4 = shouldHide.getString(shouldHide.getColumnIndex("custom_text4"));
                if(customText4 != null && customText4.contains("hide_ondemand_video")) {
                    return true;
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            if(shouldHide != null) shouldHide.close();
        }
        return false;
    }

    /**
     * True from the start of the session's calendar day onward. For a session starting at 14:00,
     * 09:00 that day is true (same day), any time on a later day is true (after), and the day
     * before is false. An unparseable start gives false.
     */
    private boolean isOnOrAfterSessionStartDay() {
        //Get the session start time
        Date sessionStartDate = getSessionStartDate();

        if (sessionStartDate == null) {
            return false;
        } else {
            //Checks if it is the same day or the current day is after the session start day
            Date currentDateTime = Calendar.getInstance().getTime();
            return DateUtils.isSameDay(sessionStartDate, currentDateTime) || currentDateTime.after(sessionStartDate);
        }
    }

    /**
     * True only on the start day after the start time. For a 14:00 start, 09:00 that day is false,
     * 15:00 is true, and any later day is false because the day differs.
     */
    private boolean isSameDayAndAfterSessionStartTime() {
        Date sessionStartDate = getSessionStartDate();
        if (sessionStartDate == null) {
            return false;
        } else {
            Date currentDateTime = Calendar.getInstance().getTime();
            return DateUtils.isSameDay(sessionStartDate, currentDateTime) && currentDateTime.after(sessionStartDate);
        }
    }

    /**
     * Restores the session from the host if needed, then parses its start string with the app's
     * Formatter. A null result makes both date checks above return false.
     */
    private Date getSessionStartDate() {
        if(selectedSession == null) {
            sessionDetailActivity = (v6SessionDetailActivity) activity;
            selectedSession = sessionDetailActivity.getSelectedSession();
        }

        return Formatter.convertStringToDate(selectedSession.getSessionStartTime());
    }

    /**
     * True when at least one active webinar row exists for this session in the current show. No
     * row or a query error gives false.
     */
    private boolean hasWebinarSession() {
        if(selectedSession == null) {
            sessionDetailActivity = (v6SessionDetailActivity) activity;
            selectedSession = sessionDetailActivity.getSelectedSession();
        }

        boolean hasWebinarSession = false;
        String selectQuery =
                "select key_id, title as conferenceID, description as conference_url from SHOW_DB.inv_detail " +
                "where active = 1 and type = 671 and sub_type = 10 " +
                "and show_id = ? " +
                "and parent_key= ? ";

        Cursor hasWebinar = null;
        try {
            hasWebinar = DatabaseHelper.getInstance(getActivity()
                    .getApplicationContext())
                    .db.rawQuery(selectQuery, new String[]{KeyKeeper.getInstance(getActivity()).getShowKey(),
                            selectedSession.getSessionKeyId()});
            if (hasWebinar.getCount() != 0) {
                hasWebinarSession = true;
            }
        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            if(hasWebinar != null) hasWebinar.close();
        }

        return (hasWebinarSession);
    }

    /**
     * Show-wide check. The first matching form row hides CE claiming when its section_text4
     * contains "hide_credit_claim_button".
     */
    private boolean shouldGloballyHideCeButton() {
        String selectQuery = "select frm_detail.key_id, section_text4 From SHOW_DB.frm_detail Where frm_detail.show_id = ?" +
                " and frm_detail.active = 1 and frm_detail.type = 996 and frm_detail.sub_type = '11' ";

        Cursor shouldHide = null;
        try {
            shouldHide = DatabaseHelper.getInstance(activity.getApplicationContext())
                    .db.rawQuery(selectQuery, new String[]{KeyKeeper.getInstance(activity.getApplicationContext()).getShowKey()});
            if(shouldHide.getCount() > 0 && shouldHide.moveToFirst()) {
                String customText4 = shouldHide.getString(shouldHide.getColumnIndex("section_text4"));
                if(customText4 != null && customText4.contains("hide_credit_claim_button")) {
                    return true;
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            if(shouldHide != null)
                shouldHide.close();
        }

        return false;
    }

    /**
     * Returns the session's ce_credits or 0. Credits are returned at once when the session is
     * ticketed (custom_text4 contains "ticket_event") or registration is 1, and show-level
     * claiming is allowed. Otherwise a ticketed or eval-required session needs a passed quiz, and
     * registration and cancelled must not be 1. Example: 1.5 credits, "session_eval_req",
     * registration 0, not cancelled gives 0 before the quiz is passed and 1.5 after.
     */
    private float getCeCredits(boolean passedQuiz) {
        if(selectedSession == null) {
            sessionDetailActivity = (v6SessionDetailActivity) activity;
            selectedSession = sessionDetailActivity.getSelectedSession();
        }

        String selectQuery = "select inv_mast.ce_credits, inv_mast.custom_text4, inv_mast.registration, inv_mast.flag_cancelled from SHOW_DB.inv_mast " +
                "where inv_mast.key_id = ? and inv_mast.show_id = ? ";

        Cursor ceCredits = null;
        try {
            ceCredits = DatabaseHelper.getInstance(getActivity().getApplicationContext())
                    .db.rawQuery(selectQuery, new String[]{selectedSession.getSessionKeyId(),
                            KeyKeeper.getInstance(getActivity()).getShowKey()});
            if (ceCredits.getCount() > 0 && ceCredits.moveToFirst()) {
                float CECredits = ceCredits.getFloat(ceCredits.getColumnIndex("ce_credits"));
                String customText = ceCredits.getString(ceCredits.getColumnIndex("custom_text4"));
                int registration = ceCredits.getInt(ceCredits.getColumnIndex("registration"));
                int cancelled = ceCredits.getInt(ceCredits.getColumnIndex("flag_cancelled"));
                boolean shouldGrantCredits = false;

                // && binds tighter than ||, so this reads as (ticket_event text or registration 1)
                // and claiming allowed.
                if((customText != null && customText.contains("ticket_event") || registration == 1) && getAllowCeCreditClaiming()) {
                    shouldGrantCredits = true;
                }
                if (shouldGrantCredits) return CECredits;

                //Ticketed or evaluated sessions give no credits until the quiz is passed
                boolean requiresQuizOrEval = !passedQuiz && customText != null &&
                        (customText.contains("ticket_event") || customText.contains("session_eval_req"));
                if (!requiresQuizOrEval && registration != 1 && cancelled != 1) return CECredits;
            }
        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            if(ceCredits != null) ceCredits.close();
        }

        return 0;
    }

    /**
     * Reads credits already recorded for this session in the user database, from the first active
     * row flagged isConDetailCECredit. No row or an error gives 0.
     */
    private float getEarnedCeCredits() {
        if(selectedSession == null) {
            sessionDetailActivity = (v6SessionDetailActivity) activity;
            selectedSession = sessionDetailActivity.getSelectedSession();
        }

        float ceCreditEarned = 0;
        String selectQuery = "select net_itinerary.CE_credits from USER_DB.net_itinerary where net_itinerary.link_key = ?" +
                " and net_itinerary.show_id = ?" +
                " and net_itinerary.isConDetailCECredit = 'true' and net_itinerary.active = 1";

        Cursor earnedCeCredits = null;
        try {
            earnedCeCredits = DatabaseHelper.getInstance(getActivity()
                    .getApplicationContext())
                    .db.rawQuery(selectQuery, new String[]{selectedSession.getSessionKeyId(),
                            KeyKeeper.getInstance(getActivity()).getShowKey()});
            if(earnedCeCredits.getCount() > 0 && earnedCeCredits.moveToFirst()) {
                ceCreditEarned = earnedCeCredits.getFloat(earnedCeCredits.getColumnIndex("CE_credits"));
            }
        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            if(earnedCeCredits != null) earnedCeCredits.close();
        }

        return ceCreditEarned;
    }

    //Returns true if the attendee is currently registered for the session.
    private boolean isRegisteredAttendee() {
        String sessionKey = selectedSession.getSessionKeyId();
        // A registration exists when any active row of either type links this attendee key to the
        // session in the current show.
        String selectQuery = "select key_id from SHOW_DB.con_detail " +
                "where show_id= ?" +
                " and type in (407,671) and active = 1 and parent_key = ? and inv_dtl_key = ? ";
        String[] selectionArgs = new String[]{KeyKeeper.getInstance(getActivity()).getShowKey(), getAttendeeKey(), sessionKey};

        Cursor isRegistered = null;
        try {
            isRegistered = DatabaseHelper.getInstance(getActivity()
                    .getApplicationContext())
                    .db.rawQuery(selectQuery, selectionArgs);
            if (isRegistered.getCount() != 0) {
                return true;
            }
        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            if(isRegistered != null) isRegistered.close();
        }

        return false;
    }

    /**
     * LIMIT 1 with ORDER BY updated ASC means the do-while runs at most once and yields the oldest
     * active record for the user. No row or an error gives "".
     */
    private String getAttendeeKey() {
            String selectQuery = "select key_id from SHOW_DB.con_parent " +
            "where parent_key= ? and active = 1 order by updated ASC LIMIT 1 ";

        String attendeeKey = "";

        Cursor personalInv = null;
        try {
            personalInv = DatabaseHelper.getInstance(getActivity()
                    .getApplicationContext())
                    .db.rawQuery(selectQuery, new String[]{KeyKeeper.getInstance(getActivity()).getUserKey()});
            if (personalInv.getCount() != 0 && personalInv.moveToFirst()) {
                do {
                    attendeeKey = personalInv.getString(personalInv
                            .getColumnIndex("key_id"));
                } while(personalInv.moveToNext());
            }
        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            if(personalInv != null) personalInv.close();
        }

        return attendeeKey;
    }

    /**
     * Fills in the local file path, extension and download URL of the document
     */
    private DocumentDownload preProcessDocObject(DocumentDownload docObject) {
        // A document without a key cannot be fetched, so null tells the caller to skip the map.
        if(TextUtils.isEmpty(docObject.getDocsKey())) return null;

        // An exception here is printed, and the object is still returned with whichever fields
        // were set before the failure.
        try {
            String fileExt = StringHelper
                    .getExtension(docObject
                            .getDocsFileInfo());

            String docLink = DocumentWebservices.getInstance
                    (activity.getApplicationContext())
                    .getDocumentUrl(docObject
                            .getDocsKey());

            String docFilePath = getDocsFilePath(docObject + "."
                    + fileExt);
            docObject.setDocsFilePath(docFilePath);
            docObject.setDocsExtension(fileExt);
            docObject.setDocsUrl(docLink);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return docObject;
    }

    /**
     * Builds a path under the cache directory and records it in pinViewFile, so the file is
     * deleted in onDestroyView.
     */
    private String getDocsFilePath(String fileName) {
        String docsFilePath = getContext().getCacheDir() + fileName;
        pinViewFile = new File(docsFilePath);

        return docsFilePath;
    }

    /**
     * Shows the progress bar, then downloads on a worker thread only when the target file is
     * missing. On success the map is displayed and the progress bar is hidden on the UI thread.
     */
    private void downloadAndDisplayMap(DocumentDownload documentObject, PointF coordinateLocation, String title) {
        customPinDropView.displayProgressBar();
        new Thread(() -> {
            String docLink = documentObject.getDocsUrl();
            File file = new File(documentObject.getDocsFilePath());

            // Download only when the file is not there yet.
            if (!file.exists()) {
                // Download.
                OkHttpClient client = new OkHttpClient();

                ResponseBody body = null;
                try {
                    // Resolves the link to its final address first, and the request goes to a URL
                    // forced to an https prefix.
                    String finalUrl = InternetHelper.getFinalUrl(docLink);
                    String validUrl = Domain.prefixHTTPS(Domain.prefixHTTPS(finalUrl));

                    Request request = new Request.Builder()
                            .url(new URL(validUrl))
                            .build();

                    Response response = client.newCall(request).execute();
                    // Streams the whole response body into the cache file before the map is
                    // displayed from it.
                    BufferedSink sink = Okio.buffer(Okio.sink(file));
                    body = response.body();
                    sink.writeAll(body.source());
                    sink.close();

                    activity.runOnUiThread(() -> {
                        displayMap(file, coordinateLocation, title);
                        customPinDropView.hideProgressBar();
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The response body is closed whether or not the write succeeded.
                    if(body != null) body.close();
                }
            }
        }).start();
    }

    /**
     * Makes the pin-drop card visible and passes it the map file, the pin point and the document
     * title as label.
     */
    private void displayMap(File file, PointF coordinateLocation, String title) {
        customPinDropView.setVisibility(View.VISIBLE);
        CustomPinDropView.SessionRoomFinderObj sessionRoomFinderObj = new CustomPinDropView.SessionRoomFinderObj();
        sessionRoomFinderObj.setLabel(title);
        sessionRoomFinderObj.setPinLocation(coordinateLocation);
        sessionRoomFinderObj.setMapFile(file);
        customPinDropView.setContent(activity, sessionRoomFinderObj);
    }

    /**
     * Returns true when the first matching show form row's setup_info contains
     * "allow_ce_credits_claiming". No row, a null setup_info (the exception is caught) or a query
     * error gives false.
     */
    private boolean getAllowCeCreditClaiming() {
        String selectQuery = "select frm_detail.setup_info from frm_detail where frm_detail.show_id = ?" +
                " and frm_detail.active = 1 and frm_detail.type = '641' and frm_detail.sub_type = '16' ";

        Cursor ceCredits = null;

        try {
            ceCredits = DatabaseHelper.getInstance(requireActivity().getApplicationContext())
                    .db.rawQuery(selectQuery, new String[]{KeyKeeper.getInstance(getActivity()).getShowKey()});
            if(ceCredits.getCount() != 0 && ceCredits.moveToFirst()) {
                String setupString = ceCredits.getString(ceCredits.getColumnIndex("setup_info"));
                if(setupString.contains("allow_ce_credits_claiming")) return true;
            }
        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            if(ceCredits != null) ceCredits.close();
        }

        return false;
    }
}
