/*
 * Loads two show-level settings from the database when initialize is called: the session display
 * setup, split on commas into sessionDisplayConfig, and the session credit label. The setup falls
 * back to the built-in default string when the query fails, returns no rows or holds only empty
 * values. In those cases the label keeps its previous value, which is null on a first call. Errors
 * are printed and not rethrown.
 */
package com.jalralor.showcase.ui1.session;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.jalralor.showcase.db.DatabaseHelper;
import com.jalralor.showcase.querylibrary.QueryLibrary;

/**
 * Reads the show-level session display setup and the session credit label
 * from the database and exposes them as public fields.
 */
public class SessionDisplayConfig {

    private Context context;
    public static final String LIST_CONFIG = "L";
    public static final String DETAIL_CONFIG = "D";

    private static final String DEFAULT_SESSION_DISPLAY_SETUP = "1LD,2LD,3LD,4LD,5LD,6LD,7LD";

    public String[] sessionDisplayConfig;
    public String sessionCreditLabel;

    public SessionDisplayConfig(Context context) {
        this.context = context;
    }

    /**
     * Initialize SessionDisplayConfig
     */
    public void initialize() {
        getSessionDisplayConfig();
        getSessionCreditLabel();
    }

    private void getSessionDisplayConfig() {
        String sessionDisplayOptions = DEFAULT_SESSION_DISPLAY_SETUP;

        try (Cursor queryCursor = DatabaseHelper.getInstance(context).db
                .rawQuery(QueryLibrary.ShowDb.with(context).findSessionSetup(), null)) {

            if (queryCursor.getCount() != 0 && queryCursor.moveToFirst()) {

                // Every row is read and the last non-empty session_display_setup wins, so a later
                // row overrides an earlier one.
                do {
                    String setup = queryCursor.getString(queryCursor.getColumnIndex("session_display_setup"));
                    if (!TextUtils.isEmpty(setup)) {
                        Log.d("TAG", setup);
                        sessionDisplayOptions = setup;
                    }
                } while (queryCursor.moveToNext());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Commas, with any whitespace around them, are the separators: "1LD, 2LD" gives 1LD and
        // 2LD, and the default gives seven entries.
        sessionDisplayConfig = sessionDisplayOptions.split("\\s*,\\s*");
    }

    private void getSessionCreditLabel() {
        try (Cursor queryCursor = DatabaseHelper.getInstance(context).db
                .rawQuery(QueryLibrary.ShowDb.with(context).findSessionCreditLabel(), null)) {

            if (queryCursor.getCount() != 0 && queryCursor.moveToFirst()) {
                // Only the first row's custom_text3 is used; a null column value is stored as
                // null.
                sessionCreditLabel = queryCursor.getString(queryCursor.getColumnIndex("custom_text3"));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
