/*
 * Reads the show's rating page prefix once, in the constructor, and builds one session's rating
 * URL from it, the session key, the stored user key and the detail type. getRatingUrl concatenates
 * prefixUrl as it is, so callers check isEnable first. The activity is used only for its
 * application context and isn't kept.
 */
package com.jalralor.showcase.ui1.session.detail;

import android.app.Activity;
import android.database.Cursor;
import android.text.TextUtils;

import com.jalralor.showcase.db.DatabaseHelper;
import com.jalralor.showcase.obj.SessionObject;
import com.jalralor.showcase.persistent.KeyKeeper;
import com.jalralor.showcase.querylibrary.QueryLibrary;

/**
 * Session rating: the show's rating page prefix (frm_detail 641/15 section_text6) followed by the
 * session key; off when the show sets no prefix.
 */
public class RatingFeature {
    private final SessionObject sessionObject;
    private final int dtlType;
    private final String userKey;
    /**
     * Stays null when the query returns no row or throws.
     */
    private String prefixUrl;

    public RatingFeature(Activity activity, SessionObject sessionObject, int dtlType) {
        this.sessionObject = sessionObject;
        this.dtlType = dtlType;
        String query = QueryLibrary.ShowDb.with(activity.getApplicationContext()).findSessionRatingPrefixUrl();
        try (Cursor cursor = DatabaseHelper.getInstance(activity.getApplicationContext()).db.rawQuery(query, null)) {
            if (cursor.moveToFirst()) {
                prefixUrl = cursor.getString(cursor.getColumnIndex("survey_url"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        userKey = KeyKeeper.getInstance(activity.getApplicationContext()).getUserKey();
    }

    public boolean isEnable() {
        return !TextUtils.isEmpty(prefixUrl);
    }

    public String getRatingUrl() {
        // The prefix has to end where the session key value belongs; for example, session 42, user
        // "u1" and type 3 give prefix + "42&user_key=u1&subtype=3".
        return prefixUrl + sessionObject.getSessionKeyId() + "&user_key=" + userKey + "&subtype=" + dtlType;
    }
}
