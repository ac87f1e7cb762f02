/*
 * Models a session as mutable fields that lists, detail pages and accessibility text all read.
 * Instances come from findSessionObjectByKeyId, which fills the scheduling fields from one
 * database row, or from callers using the setters. Those callers include header rows built only to
 * carry day and time labels. openDetailActivity passes the whole object to the detail screen as
 * Gson JSON. The two description methods turn the fields into comma-separated text through the
 * private formatTime and join helpers, and subclasses change only the bookmark type.
 */
package com.jalralor.showcase.obj;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;

import com.jalralor.showcase.db.DatabaseHelper;
import com.jalralor.showcase.querylibrary.QueryLibrary;
import com.jalralor.showcase.ui1.session.SessionDisplayConfig;
import com.jalralor.showcase.ui1.session.v6SessionDetailActivity;
import com.jalralor.showcase.utils.Formatter;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * A session row (or a header placeholder row when isHeader) of the show database; travels between
 * screens as Gson JSON.
 */
public class SessionObject {
    /**
     * Header type value that makes getHeaderText return the time label.
     */
    public static final String HEADER_TIME = "TIME";

    private String sessionKeyId;
    private String sessionTitle;
    private String sessionParentKey;
    private String sessionStartTime;
    private String sessionEndTime;
    private String sessionVenue;
    private String sessionRoom;
    private String sessionRoomKey;
    private String sessionLevel;
    private String sessionCode;
    private String sessionCode2;
    private String sessionCredit;
    private String sessionDescription;
    private String sessionDayLabel;
    private String timeLabel;
    private boolean canceled;
    private boolean subSession;
    private boolean header;
    private String headerTextDay;
    private String headerTextTime;
    /**
     * Starts as an empty list, so callers can add keywords without a null check. setKeywordList
     * may replace it, including with null.
     */
    private List<String> keywordList = new ArrayList<>();
    /**
     * Only setHasSponsorsTrue writes this, and no method here resets it to false.
     */
    private boolean hasSponsors;

    public SessionObject() {
    }

    public SessionObject(String keyId) {
        this.sessionKeyId = keyId;
    }

    /**
     * The session with this key from the show database, or null when there is none.
     */
    public static SessionObject findSessionObjectByKeyId(Context context, String keyId) {
        // QueryLibrary supplies the SQL. Whatever rows it returns, only the first becomes the
        // result.
        String query = QueryLibrary.ShowDb.with(context).findAllSessionsById(keyId);
        // try-with-resources closes the cursor on a return, on a missing row and on an exception
        // alike.
        try (Cursor cursor = DatabaseHelper.getInstance(context).db.rawQuery(query, null)) {
            if (cursor.moveToFirst()) {
                // The key comes from the row's key column, not from the keyId argument.
                // Description, labels, keywords and the sponsor flag keep their defaults because
                // the row is not read for them.
                SessionObject session = new SessionObject(cursor.getString(cursor.getColumnIndex("key")));
                session.setSessionTitle(cursor.getString(cursor.getColumnIndex("title")));
                session.setSessionParentKey(cursor.getString(cursor.getColumnIndex("parent_key")));
                session.setSessionStartTime(cursor.getString(cursor.getColumnIndex("class_start")));
                session.setSessionEndTime(cursor.getString(cursor.getColumnIndex("class_end")));
                session.setSessionVenue(cursor.getString(cursor.getColumnIndex("venue")));
                session.setSessionRoomKey(cursor.getString(cursor.getColumnIndex("room_key")));
                session.setSessionRoom(cursor.getString(cursor.getColumnIndex("room")));
                session.setSessionLevel(cursor.getString(cursor.getColumnIndex("room_level")));
                session.setSessionCode(cursor.getString(cursor.getColumnIndex("session_code")));
                session.setSessionCode2(cursor.getString(cursor.getColumnIndex("session_code2")));
                session.setSessionCredit(cursor.getString(cursor.getColumnIndex("session_credits")));
                // Any non-empty flag_cancelled text counts as cancelled. Null or empty means the
                // session is not cancelled.
                session.setCanceled(!TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("flag_cancelled"))));
                return session;
            }
        } catch (Exception e) {
            // Errors are printed and not passed on, so a failing query looks the same to callers
            // as a missing session: both give null.
            e.printStackTrace();
        }
        return null;
    }

    public void openDetailActivity(Activity activity) {
        Intent intent = new Intent(activity, v6SessionDetailActivity.class);
        // Gson serializes all non-transient fields, including the header flag and the keyword
        // list. A field added to this class is sent along unless it is marked transient.
        intent.putExtra(v6SessionDetailActivity.SESSION_JSON, new Gson().toJson(this));
        activity.startActivity(intent);
    }

    public String getSessionKeyId() {
        return sessionKeyId;
    }

    public String getSessionTitle() {
        return sessionTitle;
    }

    public void setSessionTitle(String sessionTitle) {
        this.sessionTitle = sessionTitle;
    }

    public String getSessionParentKey() {
        return sessionParentKey;
    }

    public void setSessionParentKey(String sessionParentKey) {
        this.sessionParentKey = sessionParentKey;
    }

    public String getSessionStartTime() {
        return sessionStartTime;
    }

    public void setSessionStartTime(String sessionStartTime) {
        this.sessionStartTime = sessionStartTime;
    }

    public String getSessionEndTime() {
        return sessionEndTime;
    }

    public void setSessionEndTime(String sessionEndTime) {
        this.sessionEndTime = sessionEndTime;
    }

    public String getSessionVenue() {
        return sessionVenue;
    }

    public void setSessionVenue(String sessionVenue) {
        this.sessionVenue = sessionVenue;
    }

    public String getSessionRoom() {
        return sessionRoom;
    }

    public void setSessionRoom(String sessionRoom) {
        this.sessionRoom = sessionRoom;
    }

    public String getSessionRoomKey() {
        return sessionRoomKey;
    }

    public void setSessionRoomKey(String sessionRoomKey) {
        this.sessionRoomKey = sessionRoomKey;
    }

    public String getSessionLevel() {
        return sessionLevel;
    }

    public void setSessionLevel(String sessionLevel) {
        this.sessionLevel = sessionLevel;
    }

    public String getSessionCode() {
        return sessionCode;
    }

    public void setSessionCode(String sessionCode) {
        this.sessionCode = sessionCode;
    }

    public String getSessionCode2() {
        return sessionCode2;
    }

    public void setSessionCode2(String sessionCode2) {
        this.sessionCode2 = sessionCode2;
    }

    public String getSessionCredit() {
        return sessionCredit;
    }

    public void setSessionCredit(String sessionCredit) {
        this.sessionCredit = sessionCredit;
    }

    public String getSessionDescription() {
        return sessionDescription;
    }

    public void setSessionDescription(String sessionDescription) {
        this.sessionDescription = sessionDescription;
    }

    public String getSessionDayLabel() {
        return sessionDayLabel;
    }

    public void setSessionDayLabel(String sessionDayLabel) {
        this.sessionDayLabel = sessionDayLabel;
    }

    public String getTimeLabel() {
        return timeLabel;
    }

    public void setTimeLabel(String timeLabel) {
        this.timeLabel = timeLabel;
    }

    public boolean isCanceled() {
        return canceled;
    }

    public void setCanceled(boolean canceled) {
        this.canceled = canceled;
    }

    public void setSubSession(boolean subSession) {
        this.subSession = subSession;
    }

    public boolean isHeader() {
        return header;
    }

    public void setHeader(boolean header) {
        this.header = header;
    }

    public void setHeaderTextDay(String headerTextDay) {
        this.headerTextDay = headerTextDay;
    }

    public void setHeaderTextTime(String headerTextTime) {
        this.headerTextTime = headerTextTime;
    }

    /**
     * The day label for "DAY" headers, the time label for "TIME" headers.
     */
    public String getHeaderText(String headerType) {
        // The constant comes first in equals, so a null headerType falls through to the day label
        // without throwing.
        if (HEADER_TIME.equals(headerType)) {
            return headerTextTime;
        }
        return headerTextDay;
    }

    public List<String> getKeywordList() {
        return keywordList;
    }

    public void setKeywordList(List<String> keywordList) {
        this.keywordList = keywordList;
    }

    public void setHasSponsorsTrue() {
        this.hasSponsors = true;
    }

    public boolean hasSponsors() {
        return hasSponsors;
    }

    /**
     * Bookmark sub type of a plain session.
     */
    public int getBookmarkedType() {
        // Meeting and PosterSession override this, so the value depends on the runtime class. Gson
        // writes fields only, so the value is not part of the JSON sent by openDetailActivity.
        return 1;
    }

    /**
     * Title and start time, read out by screen readers for a list row.
     */
    public String getSessionDescriptionShort() {
        // Day and time are both formatted from the start time. join drops empty parts and
        // formatTime turns a failed format into "", so a session with only a title yields just the
        // title.
        return join(sessionTitle, formatTime(sessionStartTime, Formatter.EEEE_MMM_d), formatTime(sessionStartTime, Formatter.FULL_HOURS_TWELVE));
    }

    /**
     * Title, day, start and end, room, venue, code and credits (when the setup lists them), read
     * out by screen readers on the detail page.
     */
    public String getSessionDescriptionLong(SessionDisplayConfig displayConfig, boolean isLongDesc) {
        String credits = null;
        // Credits are added only when isLongDesc is true, a credit value exists and the config
        // supplies a label. For example, label "CE" and credit "1.5" give "CE 1.5"; otherwise the
        // part stays null and join skips it.
        if (isLongDesc && !TextUtils.isEmpty(sessionCredit) && displayConfig != null && displayConfig.sessionCreditLabel != null) {
            credits = displayConfig.sessionCreditLabel + " " + sessionCredit;
        }
        // Parts keep a fixed order: title, day, time range, room, venue, code, credits, then
        // "Cancelled" for a cancelled session. Code2, level and description are never included.
        return join(sessionTitle, formatTime(sessionStartTime, Formatter.EEEE_MMM_d),
                formatTime(sessionStartTime, Formatter.FULL_HOURS_TWELVE) + " to " + formatTime(sessionEndTime, Formatter.FULL_HOURS_TWELVE),
                sessionRoom, sessionVenue, sessionCode, credits, canceled ? "Cancelled" : null);
    }

    private static String formatTime(String dateTime, int format) {
        String text = Formatter.formatDateTime(dateTime, format);
        // Formatter signals failure with the text "error". Mapping it to "" lets join drop the
        // part instead of including that word.
        return "error".equals(text) ? "" : text;
    }

    private static String join(String... parts) {
        // Skips null and empty parts and puts ", " only between kept ones. For example, ("A",
        // null, "", "B") gives "A, B", and all-empty input gives "".
        StringBuilder builder = new StringBuilder();
        for (String part : parts) {
            if (!TextUtils.isEmpty(part)) {
                if (builder.length() > 0) builder.append(", ");
                builder.append(part);
            }
        }
        return builder.toString();
    }
}
