/*
 * Builds the day-grouped session lists a screen shows from show database queries. The constructor
 * used picks the mode: sessions near a given session, sessions whose keys are in an earned-credit
 * list, or a bookmarks-only flag; otherwise netCode chooses the query. initializedData runs the
 * query, and every row passes through one routine that drops rows, builds a SessionObject and
 * appends it to a "Display All" list and a per-day list, inserting header placeholders when the
 * label changes. Filter calls rerun a query into a separate map, and currentDisplayType decides
 * which map getCurrentSessionDaySpilt returns.
 */
package com.jalralor.showcase.ui1.session;

import android.app.Activity;
import android.database.Cursor;
import android.text.TextUtils;
import android.text.format.DateFormat;

import com.jalralor.showcase.bookmark.Bookmark;
import com.jalralor.showcase.db.DatabaseHelper;
import com.jalralor.showcase.filter.FilteringDataBroker;
import com.jalralor.showcase.obj.SessionObject;
import com.jalralor.showcase.persistent.KeyKeeper;
import com.jalralor.showcase.querylibrary.QueryLibrary;
import com.jalralor.showcase.utils.Formatter;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;

import org.apache.commons.lang3.time.DateUtils;

public class SessionListDataBroker {

    static final int DEFAULT_RAW_SESSION_LIST = 0;
    private static final int USER_FILTERED_SESSION_LIST = 1;

    private final Activity activity;
    /**
     * Chooses the map returned by getCurrentSessionDaySpilt. It is changed only by
     * setDisplayUserInputFilter and setDisplayDefaultNoFilter, not by building a filter.
     */
    private int currentDisplayType = DEFAULT_RAW_SESSION_LIST;
    /**
     * Drives both query choice and row handling. Codes 10, 11 and 46 drop rows that have neither
     * start nor end, codes 11 and 47 read descriptions, and 47 skips day and time grouping.
     * initializedData sets it to 47 when earned-credit keys are present, so later filter runs
     * treat their rows the same way.
     */
    private int netCode;
    private boolean bookmarkItemOnly;



    /**
     * Last header label written by each add routine; a header is inserted only when the next label
     * differs. Nothing resets these between the default fill and a filtered fill.
     */
    private String tmpPreviousMapHeader = "";
    private String tmpPreviousDisplayAllHeader = "";

    /**
     * Replaced in initializedData by the set that matches the mode; rows are checked against it
     * only in bookmarks-only mode.
     */
    private HashSet<String> bookmarkedHash = new HashSet<>();

    /**
     * A new map is assigned on each filter run, while the default map below is filled only by
     * initializedData and never cleared, so calling initializedData twice appends every row again.
     */
    private LinkedHashMap<String, List<SessionObject>> filteredSessionDaySpilt = new LinkedHashMap<>();
    private final LinkedHashMap<String, List<SessionObject>> defaultSessionDaySpilt = new LinkedHashMap<>();

    /**
     * Both lists receive the same objects, every row kept during a default-map fill, including the
     * poster sessions loaded for earned credits; filter runs never add to them.
     */
    private final List<SessionObject> allBookMarkSession = new ArrayList<>();
    private final List<SessionObject> allSearchableSessions = new ArrayList<>();

    /**
     * Empty unless the second constructor supplies keys; a non-empty list switches row filtering
     * to key membership and adds a second, poster-session load.
     */
    private List<String> earnedCeCreditKeys = new ArrayList<>();

    /**
     * When non-null, rows are limited to sessions around this one and the add routines insert no
     * header placeholders.
     */
    private SessionObject sessionForNearbySessions = null;

    private ArrayList<String> filterKeys = new ArrayList<>();

    /**
     * Set only on the netCode 11 path.
     */
    private boolean displaySessionsFilteringOptions = false;

    public SessionListDataBroker(Activity activity, int netCode, SessionObject sessionForNearbySessions) {
        this.activity = activity;
        this.netCode = netCode;
        this.sessionForNearbySessions = sessionForNearbySessions;
    }

    public SessionListDataBroker(Activity activity, int netCode, List<String> earnedCeCreditKeys) {
        this.activity = activity;
        this.netCode = netCode;
        this.earnedCeCreditKeys = earnedCeCreditKeys;
    }

    public SessionListDataBroker(Activity activity, int netCode, boolean bookmarkItemOnly) {
        this.activity = activity;
        this.netCode = netCode;
        this.bookmarkItemOnly = bookmarkItemOnly;
    }

    private LinkedHashMap<String, List<SessionObject>> getDefaultSessionDaySpilt() {
        return defaultSessionDaySpilt;
    }

    private LinkedHashMap<String, List<SessionObject>> getFilteredSessionDaySpilt() {
        return filteredSessionDaySpilt;
    }

    public List<SessionObject> getAllSearchableSessions() {
        return allSearchableSessions;
    }

    /**
     * Any display type other than the two constants would get a fresh empty map, though only those
     * two are ever assigned.
     */
    public LinkedHashMap<String, List<SessionObject>> getCurrentSessionDaySpilt() {
        switch (currentDisplayType) {
            case DEFAULT_RAW_SESSION_LIST:
                return getDefaultSessionDaySpilt();
            case USER_FILTERED_SESSION_LIST:
                return getFilteredSessionDaySpilt();
        }
        return new LinkedHashMap<>();
    }

    public List<SessionObject> getAllBookMarkSession() {
        return allBookMarkSession;
    }

    int getCurrentDisplayType() {
        return currentDisplayType;
    }

    boolean isDisplaySessionsFilteringOptions() {
        return displaySessionsFilteringOptions;
    }

    /**
     * Branches are tried in order: a nearby session wins over the bookmarks-only flag, and netCode
     * is consulted only when both are absent. A netCode other than 10, 46, 11 or 47 leaves query
     * null.
     */
    public void initializedData() {
        String query = null;
        String[] args = null;

        if (sessionForNearbySessions != null) {
            String sessionLevel = sessionForNearbySessions.getSessionLevel();
            String sessionVenue = sessionForNearbySessions.getSessionVenue();
            query = QueryLibrary.ShowDb.with(activity.getApplicationContext()).findNearbySessions(sessionLevel, sessionVenue);
            bookmarkedHash = Bookmark.Session.getAllFromDb(activity);
        } else if (bookmarkItemOnly) {
            boolean hideChildSession = shouldHideChildSessions();
            // User agenda entries are appended as extra rows through union all, with nulls for
            // columns they lack, so column names come from the first select and order by
            // class_start sorts the combined rows. The single placeholder is bound to the show key
            // in args, which the main rawQuery below also receives.
            query = "select * from (" + QueryLibrary.ShowDb.with(activity.getApplicationContext()).findAllSessions(hideChildSession) + ") union all "
                    + "select title, null, null, null, null, null, start_date, key_id, end_date, null, description, location, null, null, null "
                    + "from USER_DB.user_agenda where active = 1 and show_id = ? order by class_start";
            args = new String[]{KeyKeeper.getInstance(activity.getApplicationContext()).getShowKey()};
            bookmarkedHash = Bookmark.Session.getAllFromDb(activity);
            // Agenda keys are added to the bookmark set so agenda rows survive the bookmarks-only
            // check in the row routine.
            try (Cursor agenda = DatabaseHelper.getInstance(activity.getApplicationContext()).db.rawQuery("select key_id from USER_DB.user_agenda where active = 1 and show_id = ?", args)) {
                while (agenda.moveToNext()) bookmarkedHash.add(agenda.getString(0));
            }
        } else {
            switch (netCode) {
                case 10:
                    query = QueryLibrary.ShowDb.with(activity.getApplicationContext()).findScheduleAtAGlance();
                    bookmarkedHash = Bookmark.Session.getAllFromDb(activity);
                    break;
                case 46:
                    query = QueryLibrary.ShowDb.with(activity.getApplicationContext()).findMeetings(null);
                    bookmarkedHash = Bookmark.Meeting.getAllFromDb(activity);
                    break;
                case 11: //session
                    displaySessionsFilteringOptions = FilteringDataBroker.displaySessionFilteringOptions(activity);
                    boolean hideChildSession = shouldHideChildSessions();
                    query = QueryLibrary.ShowDb.with(activity.getApplicationContext()).findAllSessionsIncludeChildSessions(null, hideChildSession);
                    bookmarkedHash = Bookmark.Session.getAllFromDb(activity);
                    break;
                case 47: //poster session
                    query = QueryLibrary.ShowDb.with(activity.getApplicationContext()).findAllPosterSessions(null);
                    bookmarkedHash = Bookmark.PosterSession.getAllFromDb(activity);
                    break;
            }
        }

        Cursor cursor = null;
        try {
            cursor = DatabaseHelper.getInstance(activity.getApplicationContext()).db.rawQuery(query, args);

            queryResultToHasMapRoutine(cursor,defaultSessionDaySpilt);

            // The poster rows go into the same default map after the first query's rows. netCode
            // is changed first so they take the poster path and read the description column.
            if(earnedCeCreditKeys.size() > 0){
                // also load poster sessions
                netCode = 47;
                String posterQuery = QueryLibrary.ShowDb.with(activity.getApplicationContext()).findAllPosterSessions(null);
                bookmarkedHash = Bookmark.PosterSession.getAllFromDb(activity);

                // Each cursor is closed at the end of the row routine; the finally block covers a
                // failure before that point. An exception is printed and leaves the maps holding
                // whatever rows were already added.
                cursor = DatabaseHelper.getInstance(activity.getApplicationContext()).db.rawQuery(posterQuery, null);

                queryResultToHasMapRoutine(cursor,defaultSessionDaySpilt);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private HashSet<String> getBookmarkHash() {
        return bookmarkedHash;
    }

    /**
     * This parameter shadows the field of the same name, so the filtered path fills the map it is
     * given. allBookMarkSession and allSearchableSessions are appended to only when the default
     * map is filled. The cursor is always closed here.
     */
    private void queryResultToHasMapRoutine(Cursor cursor, LinkedHashMap<String, List<SessionObject>> defaultSessionDaySpilt) {
        // Stays empty unless bookmarks-only mode is on, so the shared bookmark set is read only
        // when that mode needs it.
        HashSet<String> bookmarked = new HashSet<>();

        if (bookmarkItemOnly) {
            bookmarked = getBookmarkHash();
        }

        if (cursor.getCount() != 0 && cursor.moveToFirst()) {
            //key, parent_key, title, flag_cancelled, class_start , class_end, venue, room_key, room, room_level, session_code, session_code2, session_credits,
            do {
                String key = cursor.getString(cursor.getColumnIndex("key"));
                String parentKey = cursor.getString(cursor.getColumnIndex("parent_key"));
                String title = cursor.getString(cursor.getColumnIndex("title"));
                String flagCanceled = cursor.getString(cursor.getColumnIndex("flag_cancelled"));
                String classStart = cursor.getString(cursor.getColumnIndex("class_start"));
                String classEnd = cursor.getString(cursor.getColumnIndex("class_end"));
                String venue = cursor.getString(cursor.getColumnIndex("venue"));
                String roomKey = cursor.getString(cursor.getColumnIndex("room_key"));
                String room = cursor.getString(cursor.getColumnIndex("room"));
                String roomLevel = cursor.getString(cursor.getColumnIndex("room_level"));
                String session_code = cursor.getString(cursor.getColumnIndex("session_code"));
                String session_code2 = cursor.getString(cursor.getColumnIndex("session_code2"));
                String session_credits = cursor.getString(cursor.getColumnIndex("session_credits"));
                String keywords = cursor.getString(cursor.getColumnIndex("keywords"));

                String hl_description = "";
                // In other modes, such as nearby or bookmarks-only with a different netCode, the
                // description stays empty.
                if(netCode == 11 || netCode == 47)
                    hl_description = cursor.getString(cursor.getColumnIndex("description"));

                // Inside a do-while, continue jumps to the moveToNext test, so only this row is
                // dropped and the loop goes on.
                if ((netCode == 10 || netCode == 11 || netCode == 46) && (TextUtils.isEmpty(classStart) && TextUtils.isEmpty(classEnd))) {
                    continue;
                }

                // when earned CE credit keys are given, keep only those sessions
                if (earnedCeCreditKeys.size() > 0) {
                    // Earned-credit filtering takes precedence: with keys present the bookmark
                    // check is not applied at all.
                    if (!earnedCeCreditKeys.contains(key)){
                        continue;
                    }
                } else {
                    // In bookmarks-only mode, rows not in the bookmark set are skipped.
                    if (bookmarkItemOnly && !bookmarked.contains(key)){
                        continue;
                    }
                }

                // Three cases drop a row: the reference session itself, matched by both key and
                // title; a session on another calendar day; and a session whose end is before the
                // reference start. With a reference start of 10:00, a 9:00–9:30 session the same
                // day is dropped, while 9:30–10:30 and 14:00 sessions are kept.
                if (sessionForNearbySessions != null) {
                    if (sessionForNearbySessions.getSessionKeyId().equals(key)
                            && sessionForNearbySessions.getSessionTitle().equals(title))
                        continue;

                    long nearbySessionTimeLong = Formatter.convertStringToDate(sessionForNearbySessions.getSessionStartTime()).getTime();
                    Date nearbySessionTime = new Date(nearbySessionTimeLong);

                    long currSessionTimeLong = Formatter.convertStringToDate(classStart).getTime();
                    Date currSessionDate = new Date(currSessionTimeLong);

                    long currSessionEndTimeLong = Formatter.convertStringToDate(classEnd).getTime();
                    Date currSessionEndTime = new Date(currSessionEndTimeLong);

                    boolean isSameDay = DateUtils.isSameDay(currSessionDate,nearbySessionTime);
                    // True when the row's session ends before the reference session starts,
                    // despite the name.
                    boolean isAfterEndTime = currSessionEndTime.before(nearbySessionTime);

                    if (!isSameDay || isAfterEndTime) continue;
                }

                SessionObject session = new SessionObject(key);

                session.setSessionParentKey(parentKey);

                //cancel session
                boolean isCancelled = !TextUtils.isEmpty(flagCanceled);

                session.setSessionTitle(title);
                session.setSessionStartTime(classStart);
                session.setSessionEndTime(classEnd);
                session.setSessionVenue(venue);
                session.setSessionRoomKey(roomKey);
                session.setSessionRoom(room);
                session.setSessionLevel(roomLevel);
                // Any non-empty flag_cancelled value counts as cancelled.
                session.setCanceled(isCancelled);
                session.setSessionCode(session_code);
                session.setSessionCode2(session_code2);
                session.setSessionCredit(session_credits);
                // Empty unless netCode is 11 or 47 at the time the row is read.
                session.setSessionDescription(hl_description);


                // The day label is whatever Formatter returns for style 14 and becomes the per-day
                // map key; the time label uses style 1 or style 0 depending on the device's
                // 24-hour setting.
                if(netCode != 47) {
                    String day = Formatter.formatDateTime(session.getSessionStartTime(), 14);

                    boolean is24Hour = android.text.format.DateFormat.is24HourFormat(activity.getApplicationContext());

                    String time;
                    if (is24Hour) {
                        time = Formatter.formatDateTime(session.getSessionStartTime(), 1);
                    } else {
                        time = Formatter.formatDateTime(session.getSessionStartTime(), 0);
                    }

                    // The Display All add runs before the per-day add, so in the LinkedHashMap
                    // "Display All" is inserted ahead of the first day and stays the first key.
                    session.setSessionDayLabel(day);
                    session.setTimeLabel(time);


                    if (keywords != null) {
                        List<String> keywordList = new ArrayList<>();
                        // The split treats a comma or a run of whitespace as a separator, so "a,
                        // b" yields a, an empty string and b.
                        String[] keywordsArr = keywords.split(",|\\s+");
                        for (String k : keywordsArr) {
                            keywordList.add(k.trim());
                        }
                        session.setKeywordList(keywordList);
                    }


                    //add to all tab
                    addToDisplayAllTabSubRoutine(defaultSessionDaySpilt, session);

                    //add to map
                    addToMapSubRoutine(defaultSessionDaySpilt, session);
                } else{
                    //for poster session
                    session.setSessionDayLabel("");
                    // Poster sessions go only to Display All. After dated sessions, their empty
                    // day label differs from the tracked one, so one header with empty day text
                    // precedes them.
                    session.setTimeLabel("");

                    //add to all tab
                    addToDisplayAllTabSubRoutine(defaultSessionDaySpilt, session);
                }


                //add to bookmark tab
                if (defaultSessionDaySpilt == this.defaultSessionDaySpilt) {
                    // Reference comparison with the field, so rows built for a filtered map never
                    // reach these lists.
                    allBookMarkSession.add(session);

                    allSearchableSessions.add(session);
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
    }

    /**
     * Outside nearby mode, a header placeholder carrying the day is added before the first session
     * and whenever the day changes. Days Mon, Mon, Tue give [header Mon, s1, s2, header Tue, s3].
     * In nearby mode, sessions are only appended. The parameter shadows the field, so the caller's
     * map is the one filled.
     */
    private void addToDisplayAllTabSubRoutine(LinkedHashMap<String, List<SessionObject>> defaultSessionDaySpilt, SessionObject session) {
        String day = session.getSessionDayLabel();
        session.setHeaderTextDay(day);

        if (sessionForNearbySessions != null) {
            if (defaultSessionDaySpilt.containsKey("Display All")) {
                List<SessionObject> sessions = defaultSessionDaySpilt.get("Display All");
                sessions.add(session);
            } else {
                List<SessionObject> sessions = new ArrayList<>();
                sessions.add(session);

                defaultSessionDaySpilt.put("Display All", sessions);
            }
        } else {
            if (!defaultSessionDaySpilt.containsKey("Display All")) {
                List<SessionObject> sessions = new ArrayList<>();

                SessionObject placeHolderHeader = new SessionObject();
                placeHolderHeader.setHeaderTextDay(day);
                placeHolderHeader.setHeader(true);

                sessions.add(placeHolderHeader);
                tmpPreviousDisplayAllHeader = day;

                sessions.add(session);

                defaultSessionDaySpilt.put("Display All", sessions);
            } else {
                boolean isNewHeader = !day.equals(tmpPreviousDisplayAllHeader);
                if (isNewHeader) {
                    SessionObject placeHolderHeader = new SessionObject();
                    placeHolderHeader.setHeaderTextDay(day);
                    placeHolderHeader.setHeader(true);

                    List<SessionObject> sessions = defaultSessionDaySpilt.get("Display All");
                    Objects.requireNonNull(sessions).add(placeHolderHeader);

                    tmpPreviousDisplayAllHeader = day;
                }
                List<SessionObject> sessions = defaultSessionDaySpilt.get("Display All");
                Objects.requireNonNull(sessions).add(session);
            }
        }

    }

    /**
     * Groups sessions by day label with time headers inside each day. Mon 9:00, Mon 9:00, Mon
     * 10:00 give Mon → [header 9:00, a, b, header 10:00, c]. A day's new list always starts with a
     * header, and the tracked time then carries across days. In nearby mode, sessions are only
     * appended.
     */
    private void addToMapSubRoutine(LinkedHashMap<String, List<SessionObject>> defaultSessionDaySpilt, SessionObject session) {
        String day = session.getSessionDayLabel();
        String time = session.getTimeLabel();

        session.setHeaderTextTime(time);

        if (sessionForNearbySessions != null) {
            if (defaultSessionDaySpilt.containsKey(day)) {
                List<SessionObject> sessions = defaultSessionDaySpilt.get(day);
                sessions.add(session);
            } else {
                List<SessionObject> sessions = new ArrayList<>();
                sessions.add(session);

                defaultSessionDaySpilt.put(day, sessions);
            }
        } else {
            if (!defaultSessionDaySpilt.containsKey(day)) {
                List<SessionObject> sessions = new ArrayList<>();

                SessionObject placeHolderHeader = new SessionObject();
                placeHolderHeader.setHeaderTextTime(time);
                placeHolderHeader.setHeader(true);

                sessions.add(placeHolderHeader);

                tmpPreviousMapHeader = time;
                sessions.add(session);

                defaultSessionDaySpilt.put(day, sessions);
            } else {
                boolean isNewHeader = !time.equals(tmpPreviousMapHeader);
                if (isNewHeader) {
                    SessionObject placeHolderHeader = new SessionObject();
                    placeHolderHeader.setHeaderTextTime(time);
                    placeHolderHeader.setHeader(true);

                    List<SessionObject> sessions = defaultSessionDaySpilt.get(day);
                    Objects.requireNonNull(sessions).add(placeHolderHeader);

                    tmpPreviousMapHeader = time;
                }
                List<SessionObject> sessions = defaultSessionDaySpilt.get(day);
                Objects.requireNonNull(sessions).add(session);
            }
        }

    }

    /**
     * Stores the keys and rebuilds the filtered map, but leaves currentDisplayType unchanged;
     * setDisplayUserInputFilter must be called to show the result. setPreFilter below does exactly
     * the same.
     */
    void setUserFilter(ArrayList<String> filterKeys){
        this.filterKeys = filterKeys;
        getFilteredSessionsDaySpilt(filterKeys);
    }

    void setPreFilter(ArrayList<String> filterKeys){
        this.filterKeys = filterKeys;
        getFilteredSessionsDaySpilt(filterKeys);
    }

    /**
     * The filter query ignores netCode, but its rows still pass the row routine's current mode
     * checks: netCode, bookmarks, earned keys and nearby session.
     */
    private void getFilteredSessionsDaySpilt(ArrayList<String> filterKeys) {
        boolean hideChildSession = shouldHideChildSessions();

        String query = QueryLibrary.ShowDb.with(activity.getApplicationContext()).findAllSessionWithTheseFilters(filterKeys, hideChildSession);

        Cursor cursor = null;
        try {
            cursor = DatabaseHelper.getInstance(activity.getApplicationContext()).db.rawQuery(query, null);

            //clear filtered data before start refill
            filteredSessionDaySpilt = new LinkedHashMap<>();

            queryResultToHasMapRoutine(cursor,filteredSessionDaySpilt);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Counts matches without building lists. In bookmarks-only mode it counts only keys found in
     * the given bookmarkIds, not the stored set; otherwise it returns the raw row count, including
     * rows the list routine would drop. Exceptions propagate to the caller, though the cursor is
     * still closed.
     */
    public int getFilteredSessionCount(ArrayList<String> filters, ArrayList<String> bookmarkIds) {
        boolean hideChildSession = shouldHideChildSessions();

        String query = QueryLibrary.ShowDb.with(activity.getApplicationContext()).findAllSessionWithTheseFilters(filters, hideChildSession);
        Cursor cursor = null;
        int count = 0;
        try {
            cursor = DatabaseHelper.getInstance(activity.getApplicationContext()).db.rawQuery(query, null);

            if (bookmarkItemOnly) {
                if (cursor.getCount() != 0 && cursor.moveToFirst()) {
                    do {
                        String key = cursor.getString(cursor.getColumnIndex("key"));
                        if (bookmarkIds.contains(key))
                            count++;
                    } while (cursor.moveToNext());
                }
            } else {
                count = cursor.getCount();
            }

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return count;
    }

    /**
     * Returns true only when the first row's section_text2 contains "hide_child_sessions"; no row,
     * a null value or any error yields false.
     */
    private boolean shouldHideChildSessions(){
        String query = QueryLibrary.ShowDb.with(activity.getApplicationContext()).shouldHideChildSessions();
        Cursor cursor = null;
        try {
            cursor = DatabaseHelper.getInstance(activity.getApplicationContext()).db.rawQuery(query, null);

            if (cursor.getCount() != 0 && cursor.moveToFirst()) {
                String sectionMeta = cursor.getString(cursor.getColumnIndex("section_text2"));

                if (sectionMeta != null){
                    return sectionMeta.contains("hide_child_sessions");
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    ArrayList<String> getFilterKeys() {
        return filterKeys;
    }

    void setDisplayUserInputFilter(){
        currentDisplayType = USER_FILTERED_SESSION_LIST;
    }

    /**
     * Clears the stored filter keys but keeps the filtered map, which the next filter run
     * replaces.
     */
    void setDisplayDefaultNoFilter(){
        currentDisplayType = DEFAULT_RAW_SESSION_LIST;
        filterKeys = new ArrayList<>();
    }
}
