/*
 * Resolves an attendee from a user key against the local show database, mapping the first row of
 * the QueryLibrary result onto an Attendee. The query depends on the mutual-connect flag and on
 * the default opt-out setting, which is read from the profile access feature at each call. The
 * static and instance forms carry out identical steps.
 */
package com.jalralor.showcase.utils;

import android.content.Context;
import android.database.Cursor;

import com.jalralor.showcase.db.DatabaseHelper;
import com.jalralor.showcase.obj.Attendee;
import com.jalralor.showcase.querylibrary.QueryLibrary;
import com.jalralor.showcase.ui1.socialfeed.AttendeeProfileAccessFeature;

public class AttendeeFromUserKey {


    /**
     * Returns null when no row matches or any step throws. Otherwise it returns a populated
     * Attendee whose parent key is the userKey argument.
     */
    public static Attendee get(String userKey, Context context, boolean isMutualConnect){
        try {
            boolean attendeeDefaultOptOut = new AttendeeProfileAccessFeature(context).isAttendeeDefaultOptOut();
            // getAttendeeByUserKey builds the SQL, and rawQuery receives no bind arguments.
            Cursor cAttendee = DatabaseHelper.getInstance(context).db.rawQuery(QueryLibrary.ShowDb.with(context).getAttendeeByUserKey(userKey, isMutualConnect, attendeeDefaultOptOut), null);
            if (cAttendee.getCount()>0) {
                if (cAttendee.moveToFirst()) {
                    Attendee at = new Attendee();
                    at.setKeyId(cAttendee.getString(cAttendee.getColumnIndex("key_id")));
                    at.setLastName(cAttendee.getString(cAttendee.getColumnIndex("last_name")));
                    at.setFirstName(cAttendee.getString(cAttendee.getColumnIndex("first_name")));
                    at.setCredentials(cAttendee.getString(cAttendee.getColumnIndex("credentials")));
                    at.setJobTitle(cAttendee.getString(cAttendee.getColumnIndex("title")));
                    at.setCompanyName(cAttendee.getString(cAttendee.getColumnIndex("company_name")));
                    // The badge id is filled from the order_number column.
                    at.setBadgeId(cAttendee.getString(cAttendee.getColumnIndex("order_number")));
                    // The parent key is set from the lookup key itself, not read from a column as
                    // in the badge lookup.
                    at.setParentKey(userKey);
                    // The cursor is closed here when a row matches, and below when none does.
                    cAttendee.close();
                    return at;
                }
            }
            cAttendee.close();
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Instance counterpart of get, with the same query, mapping and null cases.
     */
    public Attendee getNonStatic(String userKey, Context context, boolean isMutualConnect){
        try {
            boolean attendeeDefaultOptOut = new AttendeeProfileAccessFeature(context).isAttendeeDefaultOptOut();
            Cursor cAttendee = DatabaseHelper.getInstance(context).db.rawQuery(QueryLibrary.ShowDb.with(context).getAttendeeByUserKey(userKey, isMutualConnect, attendeeDefaultOptOut), null);
            if (cAttendee.getCount()>0) {
                if (cAttendee.moveToFirst()) {
                    Attendee at = new Attendee();
                    at.setKeyId(cAttendee.getString(cAttendee.getColumnIndex("key_id")));
                    at.setLastName(cAttendee.getString(cAttendee.getColumnIndex("last_name")));
                    at.setFirstName(cAttendee.getString(cAttendee.getColumnIndex("first_name")));
                    at.setCredentials(cAttendee.getString(cAttendee.getColumnIndex("credentials")));
                    at.setJobTitle(cAttendee.getString(cAttendee.getColumnIndex("title")));
                    at.setCompanyName(cAttendee.getString(cAttendee.getColumnIndex("company_name")));
                    at.setBadgeId(cAttendee.getString(cAttendee.getColumnIndex("order_number")));
                    at.setParentKey(userKey);
                    cAttendee.close();
                    return at;
                }
            }
            cAttendee.close();
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

}
