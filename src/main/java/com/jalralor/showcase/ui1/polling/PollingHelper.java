/*
 * Assembles a PollingInfo by reading the active questions linked to one object and, for each
 * question, its active options, both in display order. Questions and options are filled in place
 * through the lists their getters return.
 */
package com.jalralor.showcase.ui1.polling;

import android.app.Activity;
import android.database.Cursor;

import com.jalralor.showcase.db.DatabaseHelper;
import com.jalralor.showcase.persistent.KeyKeeper;

/**
 * Reads a session's poll from the show database (kept current by the polling sync): questions are
 * inv_mast rows of type 670 linked to the session, options their inv_detail rows.
 */
public class PollingHelper {

    /**
     * The poll of the object (type 2 = session), or null when it has no poll questions.
     */
    public static PollingInfo getPollWithUserAnswers(Activity activity, String sessionKey, int type) {
        // The show key limits both queries to the current show.
        String showKey = KeyKeeper.getInstance(activity.getApplicationContext()).getShowKey();
        PollingInfo pollingInfo = new PollingInfo();
        // type is matched against sub_type and sessionKey against link_key; only active questions
        // of this show count.
        try (Cursor questions = DatabaseHelper.getInstance(activity.getApplicationContext()).db.rawQuery(
                "select key_id, title from SHOW_DB.inv_mast where show_id = ? and type = 670 and sub_type = ? and link_key = ? and active = 1 order by display_order",
                new String[]{showKey, String.valueOf(type), sessionKey})) {
            while (questions.moveToNext()) {
                PollingQuestion question = new PollingQuestion(questions.getString(0), questions.getString(1));
                // One options query runs per question, and only each option's title is kept.
                try (Cursor options = DatabaseHelper.getInstance(activity.getApplicationContext()).db.rawQuery(
                        "select title from SHOW_DB.inv_detail where show_id = ? and parent_key = ? and active = 1 order by display_order",
                        new String[]{showKey, question.getQuestionKey()})) {
                    while (options.moveToNext()) {
                        question.getOptions().add(options.getString(0));
                    }
                }
                pollingInfo.getQuestionObjects().add(question);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pollingInfo.getQuestionObjects().isEmpty() ? null : pollingInfo;
    }
}
