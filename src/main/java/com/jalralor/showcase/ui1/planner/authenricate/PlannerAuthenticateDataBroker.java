/*
 * Reads what the show's sign-in screen should display: a welcome text from the show database, and
 * two admin switches that hide the sign-in and registration buttons. Each call queries afresh
 * through the application context.
 */
package com.jalralor.showcase.ui1.planner.authenricate;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;

import com.jalralor.showcase.AdminSetup;
import com.jalralor.showcase.db.DatabaseHelper;
import com.jalralor.showcase.persistent.KeyKeeper;

/**
 * The show's sign-in screen settings: welcome text and which links it offers.
 */
public class PlannerAuthenticateDataBroker {
    private final Context context;

    public PlannerAuthenticateDataBroker(Activity activity) {
        this.context = activity.getApplicationContext();
    }

    public String getHeaderWelcomeText() {
        // Joins an active detail row to its active parent master row of the same show; the show
        // key fills both placeholders.
        String query = "SELECT frm_detail.description FROM SHOW_DB.frm_detail " +
                "join SHOW_DB.frm_mast on frm_mast.key_id = frm_detail.parent_key and frm_mast.show_id = ?" +
                " and frm_mast.active = 1 and frm_mast.type = 991 " +
                "WHERE frm_detail.show_id = ? and frm_detail.active = 1 and frm_detail.type = 641 and frm_detail.sub_type = 1";
        String showKey = KeyKeeper.getInstance(context).getShowKey();
        try (Cursor cursor = DatabaseHelper.getInstance(context).db.rawQuery(query, new String[]{showKey, showKey})) {
            // Only the first matching row is used.
            if (cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null when no row matches or the query throws.
        return null;
    }

    public boolean shouldHideLoginButton() {
        return AdminSetup.setting(context, AdminSetup.SETUP_INFO_DISABLE_LOGIN);
    }

    public boolean shouldHideSignUpButton() {
        return AdminSetup.setting(context, AdminSetup.SETUP_INFO_DISABLE_ACCOUNT_CREATION);
    }
}
