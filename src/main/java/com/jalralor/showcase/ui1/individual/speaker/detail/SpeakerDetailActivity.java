/*
 * Shows the detail screen for one speaker passed in as JSON in the launching intent, and serves as
 * the data source for the detail fragment it adds. During onCreate it decodes the speaker,
 * overlays a Twitter user name looked up in the local database, then builds the survey and
 * document lists once and keeps them in fields before the fragment is attached. Bio and sessions
 * are instead queried afresh on each call to their getters. Every lookup runs raw SQL built by
 * QueryLibrary against the DatabaseHelper singleton, and a thrown exception is printed and yields
 * an empty or default result instead of propagating.
 */
package com.jalralor.showcase.ui1.individual.speaker.detail;

import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;

import com.jalralor.showcase.R;
import com.jalralor.showcase.analytsicTrack.AnalyticTrackFunction;
import com.jalralor.showcase.db.DatabaseHelper;
import com.jalralor.showcase.obj.Doc;
import com.jalralor.showcase.obj.SessionObject;
import com.jalralor.showcase.obj.Speaker;
import com.jalralor.showcase.obj.Survey;
import com.jalralor.showcase.parent.DetailActivity;
import com.jalralor.showcase.querylibrary.QueryLibrary;
import com.jalralor.showcase.ui1.individual.speaker.SpeakerListDataBroker;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class SpeakerDetailActivity extends DetailActivity {

    /**
     * Intent extra key under which the speaker arrives serialized with Gson; onCreate reads only
     * this key.
     */
    public static final String SPEAKER_JSON = "SPEAKER_JSON";
    public static final String SPEAKER_KEY_ID = "SPEAKER_KEY_ID";

    Speaker selectedSpeaker;
    String speakerJson;
    SpeakerLabelDisplaySetup speakerLabelDisplaySetup;
    /**
     * Replaced by praseSurveyAndDocuments only when at least one question produced answers, so
     * otherwise it stays this empty list and getSurveys never returns null.
     */
    List<Survey> surveys = new ArrayList<>();
    List<Doc> docs = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The speaker must be decoded first, because the Twitter, survey, document and analytics
        // steps below all read its key id.
        speakerJson = getIntent().getStringExtra(SPEAKER_JSON);
        selectedSpeaker = new Gson().fromJson(speakerJson, Speaker.class);

        // A non-empty value from the database overrides the user name that came in the JSON; an
        // empty result leaves the JSON value untouched.
        String twitterUserName = getTwitterUserName();
        if (!TextUtils.isEmpty(twitterUserName)) {
            selectedSpeaker.setTwitterUserName(twitterUserName);
        }

        // Surveys and docs are built here, before the fragment is added, so both lists are already
        // filled by the time the fragment exists.
        praseSurveyAndDocuments();
        runCheckForLabelSetup();
        AnalyticTrackFunction.execute(this, selectedSpeaker.getKeyId(), "", 3);
        SpeakerDetailFragment speakerDetailFragment = new SpeakerDetailFragment();
        getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, speakerDetailFragment).commit();

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home button behaves like back; the call still falls through to the
        // superclass, and its result is what gets returned.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    // region <<Label Display Setup>>

    private void runCheckForLabelSetup() {
        speakerLabelDisplaySetup = new SpeakerLabelDisplaySetup(getApplicationContext());
    }

    public SpeakerLabelDisplaySetup getSpeakerLabelDisplaySetup() {
        return speakerLabelDisplaySetup;
    }

    //endregion

    public Speaker getSelectedSpeaker() {
        return selectedSpeaker;
    }

    /**
     * Returns the title column of the first row found for the selected speaker's key id, or an
     * empty string when there is no row or the query throws, so both cases read as no user name to
     * the isEmpty check in onCreate.
     */
    public String getTwitterUserName() {
        String userName = "";
        try {
            String sql = QueryLibrary.ShowDb
                    .with(getApplicationContext())
                    .findTwitterAccountInfoBySpeakerKeyId(selectedSpeaker.getKeyId());
            Cursor cursor = DatabaseHelper.getInstance(getApplicationContext()).db
                    .rawQuery(sql, null);
            if (cursor.getCount() != 0) {
                if (cursor.moveToFirst()) {
                    //fetch user name and return
                    userName = cursor.getString(cursor.getColumnIndex("title"));
                }
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return userName;
    }

    /**
     * Returns the description of the first CRM detail row for the selected speaker; no row, a null
     * or empty description, or an exception all give an empty string, never null.
     */
    public String getSpeakerBio() {
        String speakerBio = "";
        Cursor cursor = null;
        try {
            cursor = DatabaseHelper.getInstance(getApplicationContext()).db
                    .rawQuery(QueryLibrary.ShowDb.with(this)
                            .getCrmDetail(selectedSpeaker), null);

            if (cursor.getCount() != 0) {
                if (cursor.moveToFirst()) {
                    String bio = cursor.getString(cursor.getColumnIndex("description"));
                    if (!TextUtils.isEmpty(bio)) {
                        speakerBio = bio;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return speakerBio;
    }

    /**
     * Runs a fresh query on every call and keeps only rows whose filtered speaker list contains
     * the selected speaker, so the result can be shorter than the cursor. Each row also triggers a
     * second query and a role lookup through getSpeakerIdsForSession. An exception returns
     * whatever sessions were collected before it.
     */
    public List<SessionObject> getSpeakerSessions() {
        List<SessionObject> speakerSessionObjectList = new ArrayList<>();
        try {
            String sql = QueryLibrary.ShowDb.with(this)
                    .getSpeakerSessionQuery(selectedSpeaker, getApplicationContext());
            Cursor cursor = DatabaseHelper.getInstance(getApplicationContext()).db
                    .rawQuery(sql, null);
            if (cursor.getCount() != 0) {
                if (cursor.moveToFirst()) {
                    do {
                        String startTime = cursor.getString(cursor.getColumnIndex("class_start"));
                        String endTime = cursor.getString(cursor.getColumnIndex("class_end"));
                        String locationName = cursor.getString(cursor.getColumnIndex("room_name"));
                        String eventName = cursor.getString(cursor.getColumnIndex("venue_name"));
                        String roomKey = cursor.getString(cursor.getColumnIndex("room_key"));
                        String level = cursor.getString(cursor.getColumnIndex("room_level"));
                        String sessionTitle = cursor.getString(cursor.getColumnIndex("title"));
                        String sessionKeyId = cursor.getString(cursor.getColumnIndex("key_id"));
                        String sessionParentKey = cursor.getString(cursor.getColumnIndex("parent_key"));
                        String sessionCancelledFLag = cursor.getString(cursor.getColumnIndex("flag_cancelled"));
                        String sessionCode = cursor.getString(cursor.getColumnIndex("session_code"));
                        String credit = cursor.getString(cursor.getColumnIndex("session_credits"));

                        // Any non-empty flag_cancelled value, whatever its content, marks the
                        // session cancelled; null or empty leaves it active.
                        boolean isCancelled = false;
                        if (!TextUtils.isEmpty(sessionCancelledFLag))
                            isCancelled = true;

                        //check if current speaker is one of the session speakers
                        //then add a new session object
                        if (getSpeakerIdsForSession(sessionKeyId).contains(selectedSpeaker.getKeyId())) {
                            SessionObject sessionObject = new SessionObject(sessionKeyId);
                            sessionObject.setSessionParentKey(sessionParentKey);
                            sessionObject.setSessionTitle(sessionTitle);
                            sessionObject.setSessionStartTime(startTime);
                            sessionObject.setSessionEndTime(endTime);
                            sessionObject.setSessionRoom(locationName);
                            sessionObject.setSessionVenue(eventName);
                            sessionObject.setSessionRoomKey(roomKey);
                            sessionObject.setCanceled(isCancelled);
                            sessionObject.setSessionCode(sessionCode);
                            sessionObject.setSessionLevel(level);
                            sessionObject.setSessionCredit(credit);
                            sessionObject.setSubSession(true);
                            speakerSessionObjectList.add(sessionObject);
                        }

                    } while (cursor.moveToNext());

                }
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return speakerSessionObjectList;
    }

    /**
     * Collects key ids of a session's speakers that may show on the agenda. A speaker is skipped
     * when its trimmed, upper-cased role is in the not-display list, or when custom_text1 contains
     * the character 1. Example: role " moderator " becomes "MODERATOR" and is skipped if that
     * string is listed; custom_text1 "10" hides the speaker, while null or "0" keeps it. A failing
     * query gives an empty list, which drops the session in getSpeakerSessions.
     */
    private List<String> getSpeakerIdsForSession(String sessionKeyId) {
        List<String> speakerKeyIdsList = new ArrayList<>();

        List<String> roleWereSetToNotDisplay = SpeakerListDataBroker.findRolesWereSetToNotDisplay(this);

        String speakerIdsQuery = QueryLibrary.ShowDb.with(getApplicationContext())
                .findSessionSpeakers(sessionKeyId);
        Cursor cursor = null;
        try {

            cursor = DatabaseHelper.getInstance(getApplicationContext()).db.rawQuery(speakerIdsQuery, null);
            if (cursor.getCount() != 0) {
                if (cursor.moveToFirst()) {
                    do {
                        String id = cursor.getString(cursor.getColumnIndex("key_id"));
                        String customText1 = cursor.getString(cursor.getColumnIndex("custom_text1"));
                        String role = cursor.getString(cursor.getColumnIndex("role"));

                        // In a do-while, continue jumps to the moveToNext test, so the cursor
                        // still advances past the skipped row.
                        if (roleWereSetToNotDisplay != null && !TextUtils.isEmpty(role) && roleWereSetToNotDisplay.contains(role.trim().toUpperCase())) {
                            continue;
                        }

                        boolean canDisplayOnAgenda = TextUtils.isEmpty(customText1) || !customText1.contains("1");
                        if (canDisplayOnAgenda) {
                            speakerKeyIdsList.add(id);
                        }

                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return speakerKeyIdsList;
    }

    /**
     * Builds surveys and docs from two separate queries: the speaker questions with their answers,
     * then the speaker's own documents. Each query has its own try block, so a failure in the
     * first still lets documents load. Survey-derived docs are appended before defined docs, and
     * getDocs returns them in that order.
     */
    private void praseSurveyAndDocuments() {
        Cursor cursor = null;
        Cursor temp = null;
        List<Doc> definedDocs = new ArrayList<>();
        List<Survey> surveyObjectList = new ArrayList<>();
        List<Doc> surveyDocs = new ArrayList<>();

        try {
            cursor = DatabaseHelper.getInstance(getApplicationContext()).db
                    .rawQuery(QueryLibrary.ShowDb.with(this)
                            .getSpeakerQuestion(getApplicationContext()), null);

            if (cursor.getCount() != 0) {
                if (cursor.moveToFirst()) {
                    do {
                        String questionKeyId = cursor.getString(cursor.getColumnIndex("key_id"));
                        String questionTitle = cursor.getString(cursor.getColumnIndex("question_title"));
                        int questionType = cursor.getInt(cursor.getColumnIndex("QUESTION_TYPE"));

                        List<Survey.Answer> surveyAnswerList = new ArrayList<>();
                        //get the answers
                        if (!TextUtils.isEmpty(questionTitle)) {
                            // Questions with an empty title or titled exactly "Speaker File
                            // Upload" run no answer query, so they never reach either list.
                            if (!questionTitle.equals("Speaker File Upload")) {
                                // The cursor temp held before is closed before each new query; the
                                // last one is closed in the finally block.
                                if (temp != null) {
                                    temp.close();
                                }
                                temp = DatabaseHelper.getInstance(getApplicationContext()).db
                                        .rawQuery(QueryLibrary.ShowDb.with(this)
                                                .getSpeakerAnswerQuery(questionKeyId, selectedSpeaker, getApplicationContext()), null);
                                if (temp.getCount() != 0) {
                                    if (temp.moveToFirst()) {
                                        do {
                                            String answerTitle = temp.getString(temp.getColumnIndexOrThrow("title"));
                                            String answerDescription = temp.getString(temp.getColumnIndex("description"));
                                            String handoutKey = temp.getString(temp.getColumnIndex("handoutKey"));

                                            // An answer row is used only when its title or its
                                            // description is non-empty.
                                            if (!TextUtils.isEmpty(answerDescription) || !TextUtils.isEmpty(answerTitle)) {
                                                // Answers to these four question types become Doc
                                                // entries flagged as coming from a survey question
                                                // and keyed by the handout key; answers to every
                                                // other type become plain survey answers.
                                                if (questionType == 9 || questionType == 79
                                                        || questionType == 89 || questionType == 91) {

                                                    Doc surveyDoc = new Doc();
                                                    surveyDoc.setFromSurveyQuestion(true);
                                                    surveyDoc.setDocQuestion(questionTitle);
                                                    surveyDoc.setDocKeyId(handoutKey);
                                                    surveyDoc.setDocDescription(answerDescription);
                                                    surveyDoc.setDocTitle(answerTitle);
                                                    surveyDocs.add(surveyDoc);

                                                } else {
                                                    Survey.Answer answer = new Survey.Answer();
                                                    answer.setTitle(answerTitle);
                                                    answer.setDescription(answerDescription);
                                                    surveyAnswerList.add(answer);
                                                }

                                            }
                                        } while (temp.moveToNext());
                                    }
                                }
                            }
                        }
                        // A question becomes a Survey only if it gathered at least one plain
                        // answer, so a question whose answers all went to docs produces no Survey.
                        if (surveyAnswerList.size() > 0) {

                            Survey surveyObject = new Survey();
                            surveyObject.setTitle(questionTitle);
                            surveyObject.setAnswerList(surveyAnswerList);
                            surveyObjectList.add(surveyObject);
                        }

                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            // Closes the answer cursor of the last question processed; earlier ones were closed
            // before each new query.
            if (temp != null) {
                temp.close();
            }
        }

        try {
            cursor = DatabaseHelper.getInstance(getApplicationContext()).db
                    .rawQuery(QueryLibrary.ShowDb.with(this)
                            .getSpeakerDocumentQuery(selectedSpeaker, getApplicationContext()), null);
            if (cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {

                    do {
                        String desc = cursor.getString(cursor.getColumnIndex("description"));
                        // The title is the text before the first '|' in description:
                        // "Slides|extra" gives "Slides", text without '|' is used whole, and a
                        // description made only of '|' characters splits into no parts and gives
                        // an empty title.
                        String docTitle = desc.split("\\|").length > 0 ? desc.split("\\|")[0] : "";
                        String docKeyId = cursor.getString(cursor.getColumnIndex("_id"));
                        String docParentKey = cursor.getString(cursor.getColumnIndex("parent_key"));
                        String docFlag = cursor.getString(cursor.getColumnIndex("custom_flag1"));

                        Doc documentObject = new Doc();
                        documentObject.setDocTitle(docTitle);
                        documentObject.setDocKeyId(docKeyId);
                        documentObject.setDocParentKey(docParentKey);
                        documentObject.setDocFlag(docFlag);
                        documentObject.setDocSubType(310);
                        definedDocs.add(documentObject);

                    } while (cursor.moveToNext());
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // surveys is swapped for the new list, while docs is appended to, so running this twice
        // would duplicate entries in docs.
        if (surveyObjectList.size() > 0) {
            surveys = surveyObjectList;
        }
        if (surveyDocs.size() > 0) {
            docs.addAll(surveyDocs);
        }
        if (definedDocs.size() > 0) {
            docs.addAll(definedDocs);
        }
    }

    /**
     * Returns the field itself, so callers see and share the same list instance.
     */
    public List<Survey> getSurveys() {
        return surveys;
    }

    public List<Doc> getDocs() {
        return docs;
    }
}
