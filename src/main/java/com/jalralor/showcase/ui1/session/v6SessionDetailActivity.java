/*
 * Builds one session's detail screen. onCreate rebuilds the selected SessionObject from JSON in
 * the intent. initializeSessionInfo then runs a fixed series of local database queries that fill
 * the activity's lists and flags and add details to selectedSession, and only then is
 * v6SessionDetailFragment added. The getters expose this loaded state. Most queries insert the
 * show key from KeyKeeper into the SQL and bind the session key as a parameter. The remaining
 * public methods do on-demand network checks or single lookups: quiz result, video scan,
 * questions, landing link and labels.
 */
package com.jalralor.showcase.ui1.session;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.jalralor.showcase.AdminSetup;
import com.jalralor.showcase.R;
import com.jalralor.showcase.analytsicTrack.AnalyticTrackFunction;
import com.jalralor.showcase.db.DatabaseHelper;
import com.jalralor.showcase.obj.Attendee;
import com.jalralor.showcase.obj.Doc;
import com.jalralor.showcase.obj.Schedule;
import com.jalralor.showcase.obj.SessionObject;
import com.jalralor.showcase.obj.Speaker;
import com.jalralor.showcase.obj.Sponsor;
import com.jalralor.showcase.obj.Survey;
import com.jalralor.showcase.parent.DetailActivity;
import com.jalralor.showcase.persistent.KeyKeeper;
import com.jalralor.showcase.querylibrary.QueryLibrary;
import com.jalralor.showcase.ui1.QuestionAnswers.QuestionsInfoObject;
import com.jalralor.showcase.ui1.individual.speaker.SpeakerListDataBroker;
import com.jalralor.showcase.ui1.session.detail.SessionLabelDisplaySetup;
import com.jalralor.showcase.ui1.session.detail.v6SessionDetailFragment;
import com.jalralor.showcase.ui1.sponsor.NewSponsorDataBroker;
import com.jalralor.showcase.utils.AttendeeFromUserKey;
import com.jalralor.showcase.utils.Domain;
import com.jalralor.showcase.webservices.Server;
import com.jalralor.showcase.webservices.WebServices;
import com.jalralor.showcase.webservices.type.ImageWebservices;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds all data for the session detail screen. Every list is filled once in onCreate through
 * initializeSessionInfo and is read back through the getters. The lists start empty, so a query
 * that fails or finds nothing leaves its list empty rather than null.
 */
public class v6SessionDetailActivity extends DetailActivity {

    public static final String SESSION_KEY_ID = "SESSION_KEY_ID";
    /**
     * Intent extra key for the session serialized as JSON. onCreate deserializes this extra, and
     * every query then depends on the session key it carries.
     */
    public static final String SESSION_JSON = "SESSION_JSON";
    /**
     * Matched against the session's custom_text4 column after trimming and uppercasing both sides,
     * so surrounding spaces in the column do not prevent a match.
     */
    public static final String TYPE_MEETING = "39";
    /**
     * Matched the same way as TYPE_MEETING, so a column value of " Poster_Session " becomes
     * "POSTER_SESSION" and sets isPosterSession.
     */
    public static final String TYPE_POSTER_SESSION = "poster_session";

    /**
     * Built from the intent JSON, then given description, codes, credit and a sponsor flag by the
     * queries below.
     */
    SessionObject selectedSession;
    String sessionJson;

    List<Schedule> scheduleList = new ArrayList<>();
    List<SessionObject> parentSessionList = new ArrayList<>();
    List<SessionObject> subSessionList = new ArrayList<>();
    List<Speaker> speakerList = new ArrayList<>();
    List<Survey> surveyList = new ArrayList<>();
    List<Doc> docList = new ArrayList<>();
    List<NewSponsorDataBroker.SponsorGroup> sponsorGroups = new ArrayList<>();
    /**
     * Created in runCheckForLabelSetup; stays null until initializeSessionInfo has run.
     */
    SessionLabelDisplaySetup sessionLabelDisplaySetup = null;
    /**
     * Source of the show key used in nearly every query string and of the user key used by the
     * network checks. It must be set before initializeSessionInfo runs.
     */
    KeyKeeper keyKeeper;

    private SessionDisplayConfig sessionDisplayConfig;
    /**
     * Both flags stay false unless runSessionDescriptionQuery finds a matching custom_text4 value.
     */
    boolean isMeetingSession = false;
    boolean isPosterSession = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order here matters. The session is parsed first because every query needs its key.
        // keyKeeper is set next because the SQL strings read the show key. The fragment is added
        // last, so it starts only after all lists are filled.
        sessionJson = getIntent().getStringExtra(SESSION_JSON);
        selectedSession = new Gson().fromJson(sessionJson, SessionObject.class);
        keyKeeper = KeyKeeper.getInstance(this);
        if(sessionDisplayConfig == null) {
            sessionDisplayConfig = new SessionDisplayConfig(this);
            sessionDisplayConfig.initialize();
        }
        initializeSessionInfo();
        // Added only after the queries, which run synchronously on this thread, so the loaded data
        // is complete when the fragment starts.
        addFragment(new v6SessionDetailFragment(), v6SessionDetailFragment.getTAG());
    }

    public boolean isMeetingSession() {
        return isMeetingSession;
    }

    public boolean isPosterSession() {
        return isPosterSession;
    }

    public SessionLabelDisplaySetup getSessionLabelDisplaySetup() {
        return sessionLabelDisplaySetup;
    }

    public SessionDisplayConfig getSessionDisplayConfig() {
        return sessionDisplayConfig;
    }

    public SessionObject getSelectedSession() {
        return selectedSession;
    }

    public List<Schedule> getScheduleList() {
        return scheduleList;
    }

    public List<SessionObject> getParentSessionList() {
        return parentSessionList;
    }

    public List<SessionObject> getSubSessionList() {
        return subSessionList;
    }

    public List<Speaker> getSpeakerList() { return speakerList; }

    public List<Survey> getSurveyList() { return surveyList; }

    public List<Doc> getDocList() {
        return docList;
    }

    public List<NewSponsorDataBroker.SponsorGroup> getSponsorGroups() {
        return sponsorGroups;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        // The toolbar home arrow acts as the back button. super is still called afterwards
        // whatever the item.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);

    }

    /**
     * Runs the session queries in sequence, each filling its own list or flag.
     * runSessionDescriptionQuery writes description, codes and the meeting or poster flags onto
     * selectedSession. runCheckForSponsorGroup can mark the session as having sponsors. Each query
     * catches its own exceptions, so one failing query does not stop the others.
     */
    public void initializeSessionInfo() {
        // this list of queries asks the database to return with any associated session information
        runSessionDescriptionQuery();
        runScheduleQuery();
        runParentSessionQuery();
        runSubSessionsQuery();
        runSpeakerSessionsQuery();
        runSurveyAndDocQueries();
        runCheckForLabelSetup();
        runCheckForSponsorGroup();

        // Records an analytics event for this session key with an empty second argument and event
        // code 2.
        AnalyticTrackFunction.execute(this, selectedSession.getSessionKeyId(),"", 2);


    }

    private void runCheckForLabelSetup() {

        sessionLabelDisplaySetup = new SessionLabelDisplaySetup(getApplicationContext());

    }

    /**
     * Loads text fields not carried in the intent JSON. Only the first row is read; the rows are
     * ordered by class_start, so with several schedule rows the earliest one supplies the values.
     * Of the many selected columns, only description, the two session codes, credits and
     * custom_text4 are used here.
     */
    private void runSessionDescriptionQuery() {

        Cursor descriptionCursor = null;

        try {
            // The show key is inserted into the SQL text, while the session key is bound through
            // the ? placeholder by rawQuery.
            String getParentInfo = "Select inv_mast.title, inv_mast.type, inv_mast.description, inv_mast.parent_key, inv_mast.custom_text4, (select count(*) from inv_detail " +
                    "where inv_detail.parent_key = inv_mast.key_id and inv_detail.active = 1 and inv_detail.type = 671 and inv_detail.sub_type = 1) as days, " +
                    "cast(inv_detail.custom_link1 as char(36)) room_key, cast(inv_detail.custom_link2 as char(36)) venue, cast(inv_mast.session_code as char(25)) session_code, cast(inv_mast.custom_text2 as char(25)) session_code2, inv_mast.ce_credits session_credits, " +
                    "case when inv_mast.start_date is null then inv_detail.custom_date1 else inv_mast.start_date end as class_start, " +
                    "case when inv_mast.end_date is null then inv_detail.custom_date2 else inv_mast.end_date end as class_end, inv_mast.custom_text4 display_properties, " +
                    "inv_mast.custom_text5 session_email, inv_detail.custom_text1 location, inv_mast.count_limit, " +
                    "case when inv_mast.type = 673 then inv_mast.booth_no else (select room_table.title from SHOW_DB.inv_detail as room_table where room_table.show_id = '" + keyKeeper.getShowKey() +
                    "' and room_table.key_id = inv_detail.custom_link1) end as room_name, " +
                    "(select venue_table.title from SHOW_DB.inv_detail  as venue_table where venue_table.show_id = '" + keyKeeper.getShowKey() + "' and venue_table.key_id = inv_detail.custom_link2) venue_name, " +
                    "inv_mast.key_id, case when inv_mast.type = 673 then inv_mast.custom_text1 end as group_name, inv_mast.flag_cancelled " +
                    "from SHOW_DB.inv_mast left join SHOW_DB.inv_detail on inv_detail.parent_key = inv_mast.key_id and inv_detail.active = 1 and inv_detail.type = 671 and inv_detail.sub_type = 1 " +
                    "where inv_mast.show_id = '" + keyKeeper.getShowKey() + "' and inv_mast.active = 1 and inv_mast.key_id = ? order by class_start";


            descriptionCursor = DatabaseHelper.getInstance(getApplicationContext()).db.rawQuery(getParentInfo, new String[]{selectedSession.getSessionKeyId()});
            descriptionCursor.moveToFirst();
            // With no matching row nothing is set, and both type flags stay false.
            if (descriptionCursor.getCount() != 0) {

                String sessionDescription = descriptionCursor.getString(descriptionCursor.getColumnIndex("description"));
                String sessionCode = descriptionCursor.getString(descriptionCursor.getColumnIndex("session_code"));
                String sessionCode2 = descriptionCursor.getString(descriptionCursor.getColumnIndex("session_code2"));
                String sessionCredit = descriptionCursor.getString(descriptionCursor.getColumnIndex("session_credits"));
                String displayProperties = descriptionCursor.getString(descriptionCursor.getColumnIndex("custom_text4"));

                selectedSession.setSessionDescription(sessionDescription);
                selectedSession.setSessionCredit(sessionCredit);
                selectedSession.setSessionCode(sessionCode);
                selectedSession.setSessionCode2(sessionCode2);
                // A null or empty custom_text4 skips both checks. Otherwise the trimmed,
                // uppercased value must equal a constant exactly; "39" sets isMeetingSession, for
                // example.
                if(!TextUtils.isEmpty(displayProperties)) {
                    if(displayProperties.trim().toUpperCase().equals(TYPE_MEETING.toUpperCase())) {
                        isMeetingSession = true;
                    }

                    if(displayProperties.trim().toUpperCase().equals(TYPE_POSTER_SESSION.toUpperCase())) {
                        isPosterSession = true;
                    }

                }
            }
        } catch (Exception e) {
            // Failures are only printed; the session keeps whatever fields it had from the JSON.
            e.printStackTrace();
        } finally {
            if(descriptionCursor != null) {
                descriptionCursor.close();
            }
        }
    }

    /**
     * Builds two outputs. The outer query lists the form questions of the configured type and sub
     * types, in display order. For each question, the inner query fetches the answers stored for
     * this session, joined to labels whose parent is that question. Answers to question types 9,
     * 79 and 89 become handout Docs; all other answers are grouped into one Survey per question.
     * Session attachments are then added to docList as well, but only when
     * AdminSetup.isDisplaySessionHangout is on.
     */
    private void runSurveyAndDocQueries() {

        // Collected during the survey loop. These reach docList only if the display setting
        // checked after the loop is on; otherwise they are discarded.
        List<Doc> handouts = new ArrayList<>();
        Cursor surveyAndHandoutCursor = null;
        Cursor answerCursor = null;

        try {
            String getParentInfo = "select inv_mast.title question_title, frm_detail.title, frm_detail.sub_type, frm_detail.link_key key_id, inv_mast.question_type as QUESTION_TYPE " +
                    "from SHOW_DB.frm_detail " +
                    "join SHOW_DB.inv_mast on inv_mast.key_id = frm_detail.link_key and inv_mast.show_id = '" + keyKeeper.getShowKey() + "' and inv_mast.active = 1 " +
                    "where frm_detail.show_id = '" + keyKeeper.getShowKey() + "' and frm_detail.type = 870 and frm_detail.sub_type in (70,74,75) and frm_detail.test6 is not 11 and frm_detail.active = 1 and frm_detail.section_flag3 is not 1 " +
                    "Order by frm_detail.display_order";

            surveyAndHandoutCursor = DatabaseHelper.getInstance(getApplicationContext()).db.rawQuery(getParentInfo, null);
            surveyAndHandoutCursor.moveToFirst();

            if (surveyAndHandoutCursor.getCount() != 0) {

                do {

                    String questionKeyId = surveyAndHandoutCursor.getString(surveyAndHandoutCursor.getColumnIndex("key_id"));
                    String title = surveyAndHandoutCursor.getString(surveyAndHandoutCursor.getColumnIndex("question_title"));
                    int questionType = surveyAndHandoutCursor.getInt(surveyAndHandoutCursor.getColumnIndex("QUESTION_TYPE"));

                    List<Survey.Answer> answerList = new ArrayList<>();

                    String getAnswer = "select answer_label.title, answers.description, answers.parent_key, answer_label.parent_key, answer_label.display_order, answers.key_id as handoutKey " +
                            "from SHOW_DB.inv_detail as answers " +
                            "join SHOW_DB.inv_detail as answer_label on answer_label.key_id = answers.link_key and answer_label.show_id = '" + keyKeeper.getShowKey() + "' " +
                            "and answer_label.active = 1 and answer_label.parent_key = ? " +
                            "Where answers.show_id = '" + keyKeeper.getShowKey() + "' and answers.active = 1 and answers.parent_key = ? Order by answer_label.display_order";

                    // Binds the question key to the label's parent key and the session key to the
                    // answer's parent key, in that order, matching the two ? placeholders.
                    answerCursor = DatabaseHelper.getInstance(getApplicationContext()).db.rawQuery(getAnswer, new String[]{questionKeyId, selectedSession.getSessionKeyId()});
                    answerCursor.moveToFirst();
                    if (answerCursor.getCount() != 0) {

                        do {

                            String answer = answerCursor.getString(answerCursor.getColumnIndexOrThrow("title"));
                            String answerSpecifyText = answerCursor.getString(answerCursor.getColumnIndex("description"));
                            String handoutKey = answerCursor.getString(answerCursor.getColumnIndex("handoutKey"));
                            // Rows where both the label title and the specify text are empty
                            // produce neither a doc nor a survey answer.
                            if(TextUtils.isEmpty(answerSpecifyText) && TextUtils.isEmpty(answer)) {
                                continue;
                            }
                            if (questionType == 9 || questionType == 79 || questionType == 89) { // handout sections

                                if(TextUtils.isEmpty(answerSpecifyText) && TextUtils.isEmpty(answer)) {
                                    continue; // don't add empty docs
                                }

                                Doc doc = new Doc();
                                doc.setDocQuestion(title);
                                doc.setFromSurveyQuestion(true);
                                doc.setDocKeyId(handoutKey);
                                doc.setDocDescription(answerSpecifyText);
                                doc.setDocTitle(answer);
                                // Survey handouts get doc sub type 311, while attachments from the
                                // later query get 310, so the two sources can be told apart in
                                // docList.
                                doc.setDocSubType(311);
                                handouts.add(doc);


                            } else {
                                // other questions
                                Survey.Answer surveyAnswer = new Survey.Answer();
                                surveyAnswer.setTitle(answer);
                                surveyAnswer.setDescription(answerSpecifyText);
                                answerList.add(surveyAnswer);
                            }


                        } while (answerCursor.moveToNext());


                    }

                    // A question with no non-handout answers adds no Survey. So a question whose
                    // answers are all handouts appears only in handouts.
                    if (answerList.size() > 0) {

                        Survey survey = new Survey();
                        survey.setTitle(title);
                        survey.setAnswerList(answerList);

                        surveyList.add(survey);}




                } while (surveyAndHandoutCursor.moveToNext());
            }

            // Handouts are added before the attachment rows, so in docList survey handouts come
            // first, in question display order.
            if(AdminSetup.isDisplaySessionHangout(getApplicationContext())){
                docList.addAll(handouts);

                String docQuery = "select inv_detail.status, inv_detail.custom_flag3, IfNull(inv_detail.title,inv_detail.description) description, cast(inv_detail.key_id as char(36)) as _id, cast(inv_detail.parent_key as char(36)) parent_key, inv_detail.custom_flag1 " +
                        "from SHOW_DB.inv_detail " +
                        "where show_id = '"+ keyKeeper.getShowKey() +"' and inv_detail.type = 671 and inv_detail.active = 1 and inv_detail.sub_type = 5 and inv_detail.custom_flag1 not null " +
                        "and inv_detail.parent_key = ? and (inv_detail.custom_flag3 is null or inv_detail.custom_flag3 !=1) and (inv_detail.status is null or inv_detail.status = 3)";

                // Reuses the outer cursor variable for the attachment query, bound to this session
                // key.
                surveyAndHandoutCursor = DatabaseHelper.getInstance(this).db.rawQuery(docQuery, new String[]{selectedSession.getSessionKeyId()});
                surveyAndHandoutCursor.moveToFirst();

                if (surveyAndHandoutCursor.getCount() != 0) {
                    do {

                        String description = surveyAndHandoutCursor.getString(surveyAndHandoutCursor.getColumnIndex("description"));
                        String _id = surveyAndHandoutCursor.getString(surveyAndHandoutCursor.getColumnIndex("_id"));
                        String parentKeyId = surveyAndHandoutCursor.getString(surveyAndHandoutCursor.getColumnIndex("parent_key"));
                        String flag = surveyAndHandoutCursor.getString(surveyAndHandoutCursor.getColumnIndex("custom_flag1"));

                        // Rows whose title and description both resolve to empty are skipped.
                        if (!TextUtils.isEmpty(description)) {

                            // Only the text before the first "|" becomes the title. For example,
                            // "Slides.pdf|notes" gives "Slides.pdf". A description of just "|"
                            // splits into no elements, because Java drops trailing empty strings,
                            // so the title stays "".
                            String arrays[] = description.split("\\|");
                            String title = "";


                            if (arrays.length > 0) {
                                title = arrays[0];
                            }
                            Doc doc = new Doc();
                            doc.setDocTitle(title);
                            doc.setDocKeyId(_id);
                            doc.setDocParentKey(parentKeyId);
                            doc.setDocFlag(flag);
                            doc.setDocSubType(310);
                            docList.add(doc);

                        }

                    } while (surveyAndHandoutCursor.moveToNext());


                }
            }
        }catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(surveyAndHandoutCursor != null) {
                surveyAndHandoutCursor.close();
            }
            if(answerCursor != null) {
                answerCursor.close();
            }
        }



    }

    /**
     * Fills speakerList from a query built by QueryLibrary for this session, keeping the query's
     * row order. Two filters are applied, and a speaker added here is marked as shown on the
     * session detail page.
     */
    public void runSpeakerSessionsQuery() {

        // Roles listed here are compared against each speaker's role after trimming and
        // uppercasing; a matching speaker is left out.
        List<String> setToNotDisplayRoles = SpeakerListDataBroker.findRolesWereSetToNotDisplay(this);
        String getSessions = QueryLibrary.ShowDb.with(getApplicationContext()).findSessionSpeakers(selectedSession.getSessionKeyId());

        Cursor cursor = null;

        try {

            cursor = DatabaseHelper.getInstance(getApplicationContext()).db.rawQuery(getSessions, null);
            cursor.moveToFirst();
            if (cursor.getCount() != 0) {

                do {


                    String text1 = cursor.getString(cursor.getColumnIndex("first_name"));
                    String text2 = cursor.getString(cursor.getColumnIndex("middle_name"));
                    String text3 = cursor.getString(cursor.getColumnIndex("last_name"));
                    String text4 = cursor.getString(cursor.getColumnIndex("suffix"));
                    String text5 = cursor.getString(cursor.getColumnIndex("credentials"));
                    String text6 = cursor.getString(cursor.getColumnIndex("title"));
                    String text7 = cursor.getString(cursor.getColumnIndex("company_name"));
                    String text8 = cursor.getString(cursor.getColumnIndex("key_id"));
                    String text9 = cursor.getString(cursor.getColumnIndex("parent_key"));
                    String text10 = cursor.getString(cursor.getColumnIndex("custom_text1"));
                    String text11 = cursor.getString(cursor.getColumnIndex("role"));
                    String text12 = cursor.getString(cursor.getColumnIndex("salutation"));

                    // The null check allows the role filter to be skipped entirely when no list of
                    // hidden roles is returned.
                    if(setToNotDisplayRoles != null && !TextUtils.isEmpty(text11) && setToNotDisplayRoles.contains(text11.trim().toUpperCase())) {
                        continue;
                    }
                    // Any custom_text1 value containing the character "1" excludes the speaker, so
                    // "1", "10" and "21" all do.
                    if(!TextUtils.isEmpty(text10) && text10.contains("1")) {
                        continue;
                    }

                    Speaker sessionSpeaker = new Speaker();
                    sessionSpeaker.setKeyId(text8);
                    sessionSpeaker.setFirstName(text1);
                    sessionSpeaker.setMiddleName(text2);
                    sessionSpeaker.setLastName(text3);
                    sessionSpeaker.setSuffix(text4);
                    sessionSpeaker.setCredentials(text5);
                    sessionSpeaker.setJobTitle(text6);
                    sessionSpeaker.setCompanyName(text7);
                    sessionSpeaker.setParentKey(text9);
                    sessionSpeaker.setSalutation(text12);
                    sessionSpeaker.setRole(text11);
                    sessionSpeaker.setInSessionDetailPageTrue();
                    speakerList.add(sessionSpeaker);

                } while(cursor.moveToNext());
            }
        }catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Looks up the parent session by key. The list ends with at most one entry, and stays empty
     * when the session has no parent key or the lookup returns null.
     */
    public void runParentSessionQuery() {

        if(TextUtils.isEmpty(selectedSession.getSessionParentKey())) {
            return;
        }

        String parentKey = selectedSession.getSessionParentKey();

        SessionObject parentSession = SessionObject.findSessionObjectByKeyId(getApplicationContext(), parentKey);

        if(parentSession == null) {
            return;}
        parentSessionList.add(parentSession);
    }

    /**
     * Lists the active sessions whose parent_key is this session, ordered by their schedule start
     * date. Because of the left join on schedule rows, a sub session with no schedule still
     * appears with null times. A sub session with several schedule rows appears once per row.
     */
    public void runSubSessionsQuery() {

        String getSubSessionInfo = "select inv_mast.key_id as key_id, inv_mast.title, inv_mast.parent_key, cast(inv_mast.session_code as char(25)) session_code, cast(inv_mast.custom_text2 as char(25)) as session_code2, inv_mast.ce_credits session_credits, " +
                " inv_detail.custom_date1 as class_start, inv_detail.custom_date2 as class_end, " +
                "(select room_table.custom_text6 from SHOW_DB.inv_detail as room_table where room_table.show_id = '" + keyKeeper.getShowKey() + "' " +
                "and room_table.key_id = inv_detail.custom_link1)  as room_level, " +
                "(select venue_table.title from SHOW_DB.inv_detail as venue_table where venue_table.show_id = '" + keyKeeper.getShowKey() + "' " +
                "and venue_table.key_id = inv_detail.custom_link2) venue_name, cast(inv_detail.custom_link1 as char(36)) room_key, rooms.title as room_name, inv_mast.flag_cancelled " +
                "from SHOW_DB.inv_mast " +
                "left join SHOW_DB.inv_detail on inv_detail.parent_key = inv_mast.key_id " +
                "and inv_detail.show_id = '" + keyKeeper.getShowKey() + "' and inv_detail.active = 1 and inv_detail.type = 671 and inv_detail.sub_type = 1 " +
                "left join SHOW_DB.inv_detail as rooms on rooms.key_id = inv_detail.custom_link1 and rooms.show_id = '" + keyKeeper.getShowKey() + "' and rooms.active = 1 and rooms.type = 681 " +
                "Where inv_mast.show_id = '" + keyKeeper.getShowKey() + "' and inv_mast.active = 1 and inv_mast.type = 671 and inv_mast.parent_key = ? order by inv_detail.custom_date1";

        Cursor cursor = null;

        try {

            cursor = DatabaseHelper.getInstance(getApplicationContext()).db.rawQuery(getSubSessionInfo, new String[]{selectedSession.getSessionKeyId()});
            cursor.moveToFirst();
            if (cursor.getCount() != 0) {

                do {


                    String sessionParentKey = cursor.getString(cursor.getColumnIndex("parent_key"));
                    String sessionTitle = cursor.getString(cursor.getColumnIndex("title"));
                    String sessionStartTime = cursor.getString(cursor.getColumnIndex("class_start"));
                    String sessionEndTime = cursor.getString(cursor.getColumnIndex("class_end"));
                    String sessionRoom = cursor.getString(cursor.getColumnIndex("room_name"));
                    String sessionVenue = cursor.getString(cursor.getColumnIndex("venue_name"));
                    String sessionRoomKey = cursor.getString(cursor.getColumnIndex("room_key"));
                    String sessionRoomLevel = cursor.getString(cursor.getColumnIndex("room_level"));
                    String subSessionKey = cursor.getString(cursor.getColumnIndex("key_id"));
                    String cancelledFlag = cursor.getString(cursor.getColumnIndex("flag_cancelled"));
                    String sessionCode = cursor.getString(cursor.getColumnIndex("session_code"));
                    String sessionCode2 = cursor.getString(cursor.getColumnIndex("session_code2"));
                    String sessionCreditAmt = cursor.getString(cursor.getColumnIndex("session_credits"));

                    // Any non-empty flag_cancelled text marks the sub session cancelled; null or
                    // empty leaves it active.
                    boolean cancelled = !TextUtils.isEmpty(cancelledFlag);

                    SessionObject subSession = new SessionObject(subSessionKey);
                    subSession.setSessionParentKey(sessionParentKey);
                    // Marked as a sub session, and given the parent key from the row, which equals
                    // the current session key.
                    subSession.setSubSession(true);
                    subSession.setSessionTitle(sessionTitle);
                    subSession.setSessionStartTime(sessionStartTime);
                    subSession.setSessionEndTime(sessionEndTime);
                    subSession.setSessionRoom(sessionRoom);
                    subSession.setSessionVenue(sessionVenue);
                    subSession.setSessionRoomKey(sessionRoomKey);
                    subSession.setSessionLevel(sessionRoomLevel);
                    subSession.setCanceled(cancelled);
                    subSession.setSessionCode(sessionCode);
                    subSession.setSessionCode2(sessionCode2);
                    subSession.setSessionCredit(sessionCreditAmt);

                    subSessionList.add(subSession);

                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Builds the list of meeting times for this session. Unlike runSessionDescriptionQuery, it
     * reads the room level and venue for every row.
     */
    public void runScheduleQuery() {

        String getParentInfo = "Select inv_mast.title, inv_mast.description, inv_mast.parent_key, (select count(*) from inv_detail " +
                "where inv_detail.parent_key = inv_mast.key_id and inv_detail.active = 1 and inv_detail.type = 671 and inv_detail.sub_type = 1) as days, " +
                "(select room_table.custom_text6 from SHOW_DB.inv_detail as room_table where room_table.show_id = '" + keyKeeper.getShowKey() + "' " +
                "and room_table.key_id = inv_detail.custom_link1)  as room_level, " +
                "cast(inv_detail.custom_link1 as char(36)) room_key, cast(inv_detail.custom_link2 as char(36)) venue, cast(inv_mast.session_code as char(25)) session_code, cast(inv_mast.custom_text2 as char(25)) session_code2, inv_mast.ce_credits session_credits, " +
                "case when inv_mast.start_date is null then inv_detail.custom_date1 else inv_mast.start_date end as class_start, " +
                "case when inv_mast.end_date is null then inv_detail.custom_date2 else inv_mast.end_date end as class_end, inv_mast.custom_text4 display_properties, " +
                "inv_mast.custom_text5 session_email, inv_detail.custom_text1 location, inv_mast.count_limit, planner.key_id yes, planner.description notes, planner.key_id planner_key, " +
                "case when inv_mast.type = 673 then inv_mast.booth_no else (select room_table.title from SHOW_DB.inv_detail as room_table " +
                "where room_table.show_id = '" + keyKeeper.getShowKey() + "' and room_table.key_id = inv_detail.custom_link1) end as room_name, " +
                "(select venue_table.title from SHOW_DB.inv_detail  as venue_table " +
                "where venue_table.show_id = '" + keyKeeper.getShowKey() + "' and venue_table.key_id = inv_detail.custom_link2) venue_name, cast(inv_detail.custom_link1 as char(36)) room_key, " +
                "inv_mast.key_id, case when inv_mast.type = 673 then inv_mast.custom_text1 end as group_name, inv_mast.flag_cancelled " +
                "from SHOW_DB.inv_mast " +
                "left join SHOW_DB.inv_detail on inv_detail.parent_key = inv_mast.key_id and inv_detail.active = 1 and inv_detail.type = 671 and inv_detail.sub_type = 1 " +
                "left join SHOW_DB.net_itinerary planner on planner.link_key = inv_mast.key_id and planner.show_id = '" + keyKeeper.getShowKey() + "' " +
                "and planner.type = 656 and planner.sub_type = 1 and planner.active = 1 and planner.key_id is null " +
                "where inv_mast.show_id = '" + keyKeeper.getShowKey() + "' and inv_mast.active = 1 and inv_mast.key_id = ? order by class_start";

        Cursor sessionScheduleCursor = null;

        try {

            sessionScheduleCursor = DatabaseHelper.getInstance(getApplicationContext()).db.rawQuery(getParentInfo, new String[]{selectedSession.getSessionKeyId()});
            sessionScheduleCursor.moveToFirst();
            // Requires more than one row. A session with a single schedule row leaves scheduleList
            // empty, while two rows add two Schedule items in class_start order.
            if (sessionScheduleCursor.getCount() > 1) {

                do {

                    String sessionStartTime = sessionScheduleCursor.getString(sessionScheduleCursor.getColumnIndex("class_start"));
                    String sessionEndTime = sessionScheduleCursor.getString(sessionScheduleCursor.getColumnIndex("class_end"));
                    String sessionRoom = sessionScheduleCursor.getString(sessionScheduleCursor.getColumnIndex("room_name"));
                    String sessionVenue = sessionScheduleCursor.getString(sessionScheduleCursor.getColumnIndex("venue_name"));
                    String sessionRoomKey = sessionScheduleCursor.getString(sessionScheduleCursor.getColumnIndex("room_key"));
                    String sessionLevel = sessionScheduleCursor.getString(sessionScheduleCursor.getColumnIndex("room_level"));
                            Schedule scheduleItem = new Schedule();
                            scheduleItem.setSessionStartTime(sessionStartTime);
                            scheduleItem.setSessionEndTime(sessionEndTime);
                            scheduleItem.setSessionRoom(sessionRoom);
                            scheduleItem.setSessionVenue(sessionVenue);
                            scheduleItem.setSessionRoomKey(sessionRoomKey);
                            scheduleItem.setSessionLevel(sessionLevel);
                            scheduleList.add(scheduleItem);


                } while (sessionScheduleCursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(sessionScheduleCursor != null) {
                sessionScheduleCursor.close();
            }
        }
    }

    /**
     * Adds at most one sponsor group, with a hidden name, to sponsorGroups and marks the session
     * as having sponsors when any row comes back. The sponsor query covers this session key and
     * the parent key, passed as an empty string when there is none. It returns sponsorGroups, but
     * initializeSessionInfo ignores the return value and relies on the field.
     */
    private List<NewSponsorDataBroker.SponsorGroup> runCheckForSponsorGroup() {

        String sessionKeyId = selectedSession.getSessionKeyId();
        String parentKey = "";
        if (!TextUtils.isEmpty(selectedSession.getSessionParentKey())) {
            parentKey = selectedSession.getSessionParentKey();
        }

        String getSponsorStatement = QueryLibrary.ShowDb.with(this).findSessionSponsors(sessionKeyId, parentKey);

        // try-with-resources closes the cursor even when a row throws.
        try(Cursor sponsorCursor = DatabaseHelper.getInstance(this).db.rawQuery(getSponsorStatement, null)){
            if(sponsorCursor.getCount() > 0 && sponsorCursor.moveToFirst()){

                selectedSession.setHasSponsorsTrue();

                NewSponsorDataBroker.SponsorGroup emptyHeaderGroup = new NewSponsorDataBroker.SponsorGroup("untitled");
                emptyHeaderGroup.setDisplayGroundName(false);
                sponsorGroups.add(emptyHeaderGroup);

                // all session sponsors go into one group whose name is not shown
                int count = 0;
                do {

                    String sponsorName = sponsorCursor.getString(sponsorCursor.getColumnIndex("title"));
                    String sponsorUrl = sponsorCursor.getString(sponsorCursor.getColumnIndex("custom_text4"));
                    String custom_text2 = sponsorCursor.getString(sponsorCursor.getColumnIndex("custom_text2"));

                    // The logo file is the fourth "|" field of custom_text2. "a|b|c|logo.png"
                    // yields "logo.png". "a|b|c|" splits into only three parts because trailing
                    // empties are dropped, so that sponsor is skipped.
                    String[] splitSponsorLevel = custom_text2.split(Pattern.quote("|"));
                    String imageUrlParsed = null;
                    if (splitSponsorLevel.length == 4 && !TextUtils.isEmpty(splitSponsorLevel[3])) {
                        imageUrlParsed = splitSponsorLevel[3];
                    }

                    // sponsors without an image are skipped
                    if(!TextUtils.isEmpty(imageUrlParsed)) {
                        Sponsor sponsor = new Sponsor();
                        sponsor.setSponsorName(sponsorName);
                        sponsor.setSponsorUrl(sponsorUrl);
                        // Only the file name is stored in the column; ImageWebservices turns it
                        // into the full logo address.
                        sponsor.setSponsorImageUrl(ImageWebservices.getInstance(getApplicationContext()).getSessionSponsorLogo(imageUrlParsed));
                        emptyHeaderGroup.add(sponsor, count, 0);
                    }
                    // Incremented for every row, including skipped ones, so the position passed to
                    // add is the cursor row index. For example, if row 0 has no logo, the next
                    // sponsor is added at position 1.
                    count++;


                }while(sponsorCursor.moveToNext());
            }
        }catch (Exception e) {
            e.printStackTrace();
        }

        // Logs the whole group structure as JSON at error level, including when the list is empty.
        Log.e("Sponsor Group", new Gson().toJson(sponsorGroups));

        return sponsorGroups;
    }

    /**
     * Performs a blocking network request, and may throw on I/O or parse errors, which the caller
     * must handle. Returns null without any request when the session key is empty. The response
     * must be a JSON object whose "questions" field is a string holding a serialized
     * QuestionsInfoObject.
     */
    public QuestionsInfoObject getQuestionsInfo() throws IOException, JSONException {

        KeyKeeper keys = KeyKeeper.getInstance(this);
        String sessionId = selectedSession.getSessionKeyId();

        if(TextUtils.isEmpty(sessionId)) {
            return null;
        }
        // The client, show and session keys are appended as query parameters without URL encoding.
        String url = "https://us-east-1.aws.webhooks.mongodb-realm.com/api/client/v2.0/app/YOUR_REALM_APP_ID/service/QandA/incoming_webhook/returnInfoWithQuestions" +
                 "?clientId=" + keys.getClientKey() +
                "&showId=" + keys.getShowKey() +
                "&sessionId=" + sessionId;

        Server server = new Server();
        String result = server.run(url);

        JSONObject jsonObject = new JSONObject(result);
        String questionStr = jsonObject.getString("questions");

        return new Gson().fromJson(questionStr, QuestionsInfoObject.class);
    }

    /**
     * Asks the web service whether the current user's attendee record was scanned for this
     * session. Returns false when no attendee is found for the user key, and on I/O or JSON
     * errors, so false also covers failures.
     */
    public boolean hasWatchedVideo() {

        try {
            Attendee attendee = AttendeeFromUserKey.get(keyKeeper.getUserKey(), getApplicationContext(), true);
            if(attendee == null) {
                return false;
            }

            String attendeeKey = attendee.getKeyId();
            // The web services domain name is followed directly by the method name and "&"
            // parameters, so that base string must already end where a method name can be
            // appended.
            String url = WebServices.getInstance(getApplicationContext()).getWebServicesDomainName() +
                    "checkAttendeeSessionScan" +
                    "&show_key=" + keyKeeper.getShowKey() +
                    "&attendee_key=" + attendeeKey +
                    "&session_key=" + selectedSession.getSessionKeyId();

            Server server = new Server();
            String result = server.run(url);

            JSONObject jsonObject = new JSONObject(result);
             return jsonObject.getBoolean("SCAN");

        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Same pattern as hasWatchedVideo, but identifies the user by the CRM user key directly
     * instead of by attendee key, and reads the "PASS" boolean. It returns false on any I/O or
     * JSON failure.
     */
    public boolean hasPassedQuiz() {

        try {
            String url = WebServices.getInstance(getApplicationContext()).getWebServicesDomainName() +
                    "checkAttendeeQuizResult" +
                    "&show_key=" + keyKeeper.getShowKey() +
                    "&crm_key=" + keyKeeper.getUserKey() +
                    "&session_key=" + selectedSession.getSessionKeyId();

            Server server = new Server();
            String result = server.run(url);

            JSONObject jsonObject = new JSONObject(result);
            return jsonObject.getBoolean("PASS");

        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Builds the web landing page link for this session and the current attendee. It returns ""
     * when there is no attendee or the website query throws. The base comes from the show's
     * website column. If there is no row, a fixed default address is used instead.
     */
    public String getWebinarAndOnDemandLink() {
        String getWebsite = "select website from SHOW_DB.con_parent where key_id = '" + KeyKeeper.getInstance(this).getShowKey()+ "'";
        String sessionLandingPage = "";
        Attendee attendee = AttendeeFromUserKey.get(keyKeeper.getUserKey(), getApplicationContext(), true);

        if(attendee == null) {
            return "";
        }

        Cursor cursor = null;

        try {

            cursor = DatabaseHelper.getInstance(getApplicationContext()).db.rawQuery(getWebsite, null);
            cursor.moveToFirst();
            if (cursor.getCount() != 0) {


                // Loops over every row, so with several rows the last website wins.
                do {

                    sessionLandingPage = cursor.getString(cursor.getColumnIndex("website"));

                } while (cursor.moveToNext());
            } else {
                sessionLandingPage = "https://www.google.com";
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            if(cursor != null) {
                cursor.close();
            }
        }

        // Domain.prefixHTTPS handles the scheme of the stored website before the path is appended.
        // For example, a base X with attendee A and session S gives X +
        // "/profile.cfm?profile_name=mobile_landing_page&attendee_key=A&session_key=S&xemail".
        String url = Domain.prefixHTTPS(sessionLandingPage);
        String sessionKeyId = selectedSession.getSessionKeyId();


        String jumpTag =
                url + "/profile.cfm?" +
                        "profile_name=mobile_landing_page" +
                        "&attendee_key=" + attendee.getKeyId() +
                        "&session_key=" + sessionKeyId +
                        "&xemail";

        return jumpTag;

    }

    /**
     * Returns the configured heading for the documents section. It falls back to "Docs" when there
     * is no row, when the query fails, or when the stored text is null or empty. Only the first
     * row is read.
     */
    public String getDocumentsHeaderTitle() {
        String getTitle = "select frm_detail.text1 " +
                "From SHOW_DB.frm_detail " +
                "Where frm_detail.show_id = '" + keyKeeper.getShowKey() +
                "' and frm_detail.active = 1 and frm_detail.type = 996 and frm_detail.sub_type = '11' ";

        String title = "Docs";
        Cursor titleCursor = null;

        try {

            titleCursor = DatabaseHelper.getInstance(getApplicationContext()).db.rawQuery(getTitle, null);
            if(titleCursor != null && titleCursor.getCount() > 0){
                titleCursor.moveToFirst();
                title = titleCursor.getString(titleCursor.getColumnIndex("text1"));
            }

        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if(titleCursor != null){
                titleCursor.close();
            }
        }

        return TextUtils.isEmpty(title) ? "Docs" : title;
    }

    /**
     * Uses the passed context rather than the activity for both the query and the database.
     * Returns "" when no row exists or the query fails.
     */
    public String getParentSessionLabel(Context context) {

        Cursor ls = null; String label = "";
        try {
            String getLabel = QueryLibrary.ShowDb.with(context).findParentSessionLabel();
            ls = DatabaseHelper.getInstance(context).db.rawQuery(getLabel, null);
            if(ls != null && ls.moveToFirst()) {
                label = ls.getString(ls.getColumnIndex("parent_session_label"));
            }
        }catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(ls != null) {
                ls.close();
            }
        }
        return label;
    }

    /**
     * Replaces whatever is in fragment_container. The transaction is pushed on the back stack only
     * when the manager already holds fragments. So the first fragment added from onCreate is not
     * on the back stack, and back then closes the activity rather than leaving an empty container.
     */
    public void addFragment(Fragment frag, String tag) {

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_container, frag, tag);
        if(!getSupportFragmentManager().getFragments().isEmpty()) {
            transaction.addToBackStack(null);
        }
        transaction.commit();
    }

}
