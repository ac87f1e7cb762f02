/*
 * Builds SQL strings for the dashboard by wrapping the show's all-sessions query as a subquery and
 * then filtering and ordering it. One query gives the next five upcoming sessions. The other gives
 * up to five trending sessions, taken from a server payload and kept in the payload's order.
 */
package com.jalralor.showcase.ui1.mobiledashboard;

import android.app.Activity;
import android.database.DatabaseUtils;
import android.text.TextUtils;

import com.jalralor.showcase.querylibrary.QueryLibrary;

import java.util.ArrayList;
import java.util.List;

/**
 * Session queries of the mobile dashboard, built on the show's session list query.
 */
public class DashboardQuery {
    /**
     * Caps both queries: the upcoming query through its limit, and the trending query through the
     * number of keys kept.
     */
    private static final int MAX_SESSIONS = 5;

    /** The next sessions that have not started yet, soonest first. */
    public static String getDashBoardWhatIsNextQuery(Activity activity, boolean hideChildSessions) {
        // class_start is compared as text with the local time formatted as "YYYY-MM-DD HH:MM:SS".
        // This matches time order only if class_start uses the same zero-padded format.
        return "select * from (" + QueryLibrary.ShowDb.with(activity.getApplicationContext()).findAllSessions(hideChildSessions) + ") " +
                "where class_start >= strftime('%Y-%m-%d %H:%M:%S', 'now', 'localtime') " +
                "order by class_start limit " + MAX_SESSIONS;
    }

    /**
     * The trending sessions in the server's order. The payload lists entries separated by "|",
     * each starting with the session key followed by "^" fields.
     */
    public static String getTop5TrendingSessions(Activity activity, String trendingPayload) {
        List<String> keys = new ArrayList<>();
        if (!TextUtils.isEmpty(trendingPayload)) {
            for (String entry : trendingPayload.split("\\|")) {
                // The key is the text before the first "^", trimmed. For example, the payload
                // "K1^3| K2^9" gives the keys K1 and K2.
                String key = entry.split("\\^")[0].trim();
                // Empty keys are skipped, and only the first five non-empty keys are kept.
                // sqlEscapeString quotes each key, so it can be placed directly into the SQL.
                if (!key.isEmpty() && keys.size() < MAX_SESSIONS) keys.add(DatabaseUtils.sqlEscapeString(key));
            }
        }

        StringBuilder rank = new StringBuilder("case key");
        for (int i = 0; i < keys.size(); i++) {
            rank.append(" when ").append(keys.get(i)).append(" then ").append(i);
        }
        // For the keys K1 and K2 this builds "case key when 'K1' then 0 when 'K2' then 1 end".
        // With no keys, one "when null" arm keeps the case expression well formed. A duplicated
        // key ranks by its first position, because the first matching arm wins.
        rank.append(keys.isEmpty() ? " when null then 0 end" : " end");

        // Rows are filtered to the kept keys and then sorted by the case rank, so results follow
        // the payload order rather than database order.
        return "select * from (" + QueryLibrary.ShowDb.with(activity.getApplicationContext()).findAllSessions(false) + ") " +
                "where key in (" + TextUtils.join(",", keys) + ") " +
                "order by " + rank;
    }
}
