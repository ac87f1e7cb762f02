/*
 * Answers yes/no questions about what the current user may do. It combines values stored in
 * KeyKeeper (user key, badge ID, role, show key) with lookups against the local show and user
 * databases. The query methods read at most the first row and treat an exception as a denial or an
 * empty result. The cursor is closed when a method returns. check and hasAttendeeListAccess also
 * show a toast when they deny access, so calling them has a visible side effect.
 */
package com.jalralor.showcase.utils;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.jalralor.showcase.db.DatabaseHelper;
import com.jalralor.showcase.obj.Attendee;
import com.jalralor.showcase.persistent.KeyKeeper;
import com.jalralor.showcase.persistent.User;
import com.jalralor.showcase.querylibrary.QueryLibrary;

public class FeaturePermission {

    private Context context;
    private KeyKeeper keyKeeper;
    private DatabaseHelper databaseHelper;

    public FeaturePermission(Context context) {
        this.context = context;
        keyKeeper = KeyKeeper.getInstance(context);
        databaseHelper = DatabaseHelper.getInstance(context);
    }

    /**
     * True when the attendee-list query for the stored user key returns at least one row; a query
     * error also yields false.
     */
    public boolean isInAttendeeList() {
        String adv = QueryLibrary.ShowDb.with(context).findUserFromAttendeeList(keyKeeper.getUserKey());
        try(Cursor c = databaseHelper.db.rawQuery(adv, null)) {
            return c != null && c.moveToFirst();
        } catch(Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    public boolean hasBadgeId() {
        // A badge ID of "0" counts the same as having none.
        return keyKeeper.getUserBadgeID() != null && !keyKeeper.getUserBadgeID().equals("0");
    }

    public boolean isLoggedIn() {
        User user = new User(context);
        return user.isLoggedIn();
    }

    /**
     * Login is checked before the badge, so a logged-out user sees only the not-logged-in toast
     * even when no badge is set; pass false to run the same checks silently.
     */
    public boolean check(boolean showMessage) {
        if(!isLoggedIn()) {
            if(showMessage) {
                Toasts.notLoggedIn(context);
            }
            return false;
        }

        if(!hasBadgeId()) {
            if(showMessage) {
                Toasts.noFeatureAccess(context);
            }
            return false;
        }

        return true;
    }




    /**
     * Two-step lookup: home item 39 supplies a key_id, and the row found for that key grants
     * access only when its section_flag1 is exactly "1". An empty key_id, no rows, a null flag
     * (equals then throws and is caught) or a query error all return false.
     */
    public boolean attendeeListAccessWithoutLogin() {
        //Get attendee list workspace id
        String keyID="";
        String query = QueryLibrary.ShowDb.with(context).getHomeItemById(39);


        try (Cursor c = databaseHelper.db.rawQuery(query, null)){
            if (c != null && c.moveToFirst()) {
                keyID = c.getString(c.getColumnIndexOrThrow("key_id"));
            }
        } catch(Exception e) {
            e.printStackTrace();
        }

        if(!TextUtils.isEmpty(keyID)) {
            //Get attendee list workspace and check whether section_flag1 is "1"
            String query2 = QueryLibrary.ShowDb.with(context).getAttendeeListPermissionQuery(keyID);
            try (Cursor cursor = databaseHelper.db.rawQuery(query2, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    String flag = cursor.getString(cursor.getColumnIndexOrThrow("section_flag1"));

                    if (flag.equals("1")) {
                        return true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    /**
     * Returns the attendee key_id found for userKey, or null when no attendee comes back or its
     * key_id is empty.
     */
    public String isRegisteredAttendee(String userKey) {
        Attendee attendee = new AttendeeFromUserKey().getNonStatic(userKey, context, true);

        if (attendee != null && !TextUtils.isEmpty(attendee.getKeyId())) {
            return attendee.getKeyId();
        }

        return null;
    }

    /**
     * Requires a non-empty role title and at least one row from the booth-staff query. It then
     * grants access only to the title "Sales Contact" with role type 2; every other combination,
     * and any query error, gives false.
     */
    public boolean isBoothStaffMember() {
        if(TextUtils.isEmpty(keyKeeper.getRoleTitle())) {
            return false;
        }
        Cursor cursor = null;
        try {
            String query = QueryLibrary.ShowDb.with(context).checkBoothStaffMember();
            cursor = DatabaseHelper.getInstance(context.getApplicationContext()).db.rawQuery(query, null);
            if(cursor.getCount() != 0 && cursor.moveToFirst()) {
                if(keyKeeper.getRoleTitle().equals("Sales Contact")) {
                    return keyKeeper.getRoleType() == 2;
                }
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }


        return false;
    }



    /**
     * Allowed when the configuration opens the attendee list without login or when the user is
     * logged in; otherwise a no-access toast is shown. The configuration lookup runs first, so
     * isLoggedIn is consulted only when that lookup says no.
     */
    public boolean hasAttendeeListAccess() {
        if(!attendeeListAccessWithoutLogin() && !isLoggedIn()) {
            Toasts.noFeatureAccess(context);
            return false;
        }

        return true;
    }

    /**
     * Returns section_text8 of the first row, or an empty string when there are no rows or the
     * query fails; a null column value comes back as null.
     */
    public String isSessionListRestricted() {
        Cursor cursor = null;
        try {
            String query = QueryLibrary.ShowDb.with(context).getSessionListRestrictedQuery();
            cursor = DatabaseHelper.getInstance(context).getReadableDatabase().rawQuery(query, null);
            if(cursor.getCount() > 0 && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow("section_text8"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }

        return "";
    }

    /**
     * Returns true when the access query for flag finds no rows, and false when it finds one. An
     * empty flag or a query error also gives false.
     */
    public boolean hasSessionListAccess(String flag) {

        if(TextUtils.isEmpty(flag)) {
            return false;
        }

        Cursor cursor = null;
        try {
            String query = QueryLibrary.ShowDb.with(context).getSessionListAccessQuery(flag);
            cursor = DatabaseHelper.getInstance(context).getReadableDatabase().rawQuery(query, null);
            return !(cursor.getCount() > 0 && cursor.moveToFirst());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }

        return false;
    }

    /**
     * Chains two queries: custom_link1 from the first user-database row feeds the show-database
     * query, and the user counts as booth staff if that second query returns any row. Both cursors
     * are closed in finally, whichever query failed.
     */
    public boolean isBoothStaff(){
        boolean isBoothStaff = false;
        Cursor cursor = null;
        Cursor cursor1 = null;
        try{
            String query = QueryLibrary.UserDb.with(context).findPlannerLoginRelationToBoothStaffPart1();
            cursor1 = DatabaseHelper.getInstance(context).db.rawQuery(query, null);
            String loginMastKeyId = null;
            if (cursor1.getCount() > 0 && cursor1.moveToFirst()) {
                loginMastKeyId = cursor1.getString(cursor1.getColumnIndexOrThrow("custom_link1"));
                Log.e("KALING","First Query Result = "+loginMastKeyId);
            }
            if(!TextUtils.isEmpty(loginMastKeyId)){
                String query1 = QueryLibrary.ShowDb.with(context).findPlannerLoginRelationToBoothStaffPart2(loginMastKeyId);
                cursor = DatabaseHelper.getInstance(context).db.rawQuery(query1, null);
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    String plannerAttendeeKeyId = cursor.getString(cursor.getColumnIndexOrThrow("key_id"));
                    Log.e("KALING","Second Query Result = "+plannerAttendeeKeyId);
                    isBoothStaff = true;
                }
            }


            Log.e("KALING","Second Query Result = "+isBoothStaff);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
            if (cursor1 != null) cursor1.close();
        }
        return isBoothStaff;
    }

    /**
     * Reads custom_text4 from the first active show-setting row with type 996 and sub type 51 for
     * the stored show key. Staff messaging is disabled when that text contains prevent_staff_chat.
     * No matching row gives false, and a null custom_text4 throws inside the try and also gives
     * false.
     */
    public boolean disableMessagingForBoothStaff(){
        String homeKeyID = keyKeeper.getShowKey();
        String query = "select sup_mast.key_id, sup_mast.custom_text4" +
                " From SHOW_DB.sup_mast" +
                " Where sup_mast.show_id = '" + homeKeyID + "'" +
                " and sup_mast.active = 1" +
                " and sup_mast.type = 996" +
                " and sup_mast.sub_type = 51 ";

        try (Cursor c = DatabaseHelper.getInstance(context).getReadableDatabase().rawQuery(query, null)){
            if(c != null && c.moveToFirst()){
                String str = c.getString(c.getColumnIndexOrThrow("custom_text4"));
                if(str.contains("prevent_staff_chat")){
                    return true;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }



    /**
     * True when the speaker query returns any row; an error gives false.
     */
    public boolean isSpeaker(){
        Cursor cursor = null;
        try{
            String query = QueryLibrary.ShowDb.with(context).checkIfSpeaker();
            cursor = DatabaseHelper.getInstance(context.getApplicationContext()).db.rawQuery(query, null);
            if(cursor.getCount() != 0 && cursor.moveToFirst()) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }



    /**
     * Reads the same show-setting row as disableMessagingForBoothStaff, but looks for
     * prevent_speakers in custom_text4.
     */
    public boolean disableMessagingForSpeakers(){
        String homeKeyID = keyKeeper.getShowKey();
        String query = "select sup_mast.key_id, sup_mast.custom_text4" +
                " From SHOW_DB.sup_mast" +
                " Where sup_mast.show_id = '" + homeKeyID + "'" +
                " and sup_mast.active = 1" +
                " and sup_mast.type = 996" +
                " and sup_mast.sub_type = 51 ";

        try (Cursor c = DatabaseHelper.getInstance(context).getReadableDatabase().rawQuery(query, null)){
            if(c != null && c.moveToFirst()){
                String str = c.getString(c.getColumnIndexOrThrow("custom_text4"));
                if(str.contains("prevent_speakers")){
                    return true;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }



}
