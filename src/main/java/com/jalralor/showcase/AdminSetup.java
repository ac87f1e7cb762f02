/*
 * Reads show-wide feature switches from the show database as text flags. Both checks run a query
 * from QueryLibrary.ShowDb, look only at the first row returned, and report true when one column's
 * text contains a given marker string. Any query or cursor failure is printed and reported as
 * false, and the cursor is closed on every path.
 */
package com.jalralor.showcase;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.jalralor.showcase.db.DatabaseHelper;
import com.jalralor.showcase.querylibrary.QueryLibrary;

public class AdminSetup {

    public static final String SETUP_INFO_HIDE_EXH_EMAIL = "hide_exh_email";

    public static final String SETUP_INFO_DISABLE_LOGIN = "HIDE_FORGOT_PASS_BTN";

    public static final String SETUP_INFO_DISABLE_ACCOUNT_CREATION = "no_new_account_creation";

    public static final String SETUP_INFO_HIDE_TBD_EXH = "hide_tbd_exh";

    public static final String SETUP_INFO_HIDE_BOOTH_STAFF = "hide_booth_staff_list";

    public static final String SETUP_INFO_HIDE_SPEAKER_EMAIL = "1";

    public static final String SETUP_INFO_DISPLAY_SUB_EXHIBITORS = "display_subexhibitors";

    /**
     * Returns true only when the first row's custom_text1 contains session_handout; no rows, an
     * empty value or any exception gives false. For example a value of "a,session_handout" returns
     * true.
     */
    public static boolean isDisplaySessionHangout(Context context) {
        Cursor cursor = null;
        boolean isDisplayHangout = false;
        try {
            cursor = DatabaseHelper.getInstance(context)
                    .db
                    .rawQuery(QueryLibrary.ShowDb.with(context).getSessionHangoutSettingQuery(), null);
            int count = cursor.getCount();
            if (count > 0 && cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndex("custom_text1");
                String customText = cursor.getString(columnIndex);

                if (!TextUtils.isEmpty(customText) && customText.contains("session_handout")) {
                    isDisplayHangout = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return isDisplayHangout;
    }

    /**
     * A plain substring test against the first row's setup_info text, so a marker found anywhere
     * in it counts, even inside a longer word; no rows, an empty value or an exception gives
     * false. For example setup_info "hide_tbd_exh,hide_exh_email" with setting hide_exh_email
     * returns true.
     */
    public static boolean setting(Context context, String setting) {
        Cursor cursor = null;
        boolean isDisabledLogin = false;
        try {
            cursor = DatabaseHelper.getInstance(context)
                    .db
                    .rawQuery(QueryLibrary.ShowDb.with(context).getSetupInfoQuery(), null);
            int count = cursor.getCount();
            if (count > 0 && cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndex("setup_info");
                String customText = cursor.getString(columnIndex);

                if (!TextUtils.isEmpty(customText) && customText.contains(setting)) {
                    isDisabledLogin = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return isDisabledLogin;
    }
}
