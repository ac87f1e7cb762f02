/*
 * Looks up one attendee by badge id in the local show database and maps the first result row onto
 * an Attendee. QueryLibrary builds the SQL from the mutual-connect flag and from the profile
 * access feature's default opt-out setting, which is read again on each call. The static and
 * instance methods run the same steps and give the same kind of result.
 */
package com.jalralor.showcase.utils;

import android.content.Context;
import android.database.Cursor;

import com.jalralor.showcase.db.DatabaseHelper;
import com.jalralor.showcase.obj.Attendee;
import com.jalralor.showcase.querylibrary.QueryLibrary;
import com.jalralor.showcase.ui1.socialfeed.AttendeeProfileAccessFeature;

public class AttendeeFromBadge{

    /**
     * Returns an Attendee typed as Object, so callers must cast it. Returns null when the query
     * yields no rows or when anything throws. Only the first row is used, so several rows for one
     * badge id resolve to whichever the query returns first.
     */
    public static Object get(String badgeId, Context context, boolean isMutualConnect){
        try {

            boolean attendeeDefaultOptOut = new AttendeeProfileAccessFeature(context).isAttendeeDefaultOptOut();
           Cursor cAttendee = DatabaseHelper.getInstance(context).db.rawQuery(QueryLibrary.ShowDb.with(context).getAttendeeQuery(badgeId, isMutualConnect, attendeeDefaultOptOut), null);
            // getCount runs the query, and moveToFirst then positions the cursor on row zero.
            if (cAttendee.getCount()>0) {
                if (cAttendee.moveToFirst()) {
                    Attendee at = new Attendee();
                    // Unlike the user-key lookup, the parent key here comes from the row itself.
                    String parent_key = cAttendee.getString(cAttendee.getColumnIndex("parent_key"));
                    at.setKeyId(cAttendee.getString(cAttendee.getColumnIndex("key_id")));
                    at.setLastName(cAttendee.getString(cAttendee.getColumnIndex("last_name")));
                    at.setFirstName(cAttendee.getString(cAttendee.getColumnIndex("first_name")));
                    at.setCredentials(cAttendee.getString(cAttendee.getColumnIndex("credentials")));
                    at.setJobTitle(cAttendee.getString(cAttendee.getColumnIndex("title")));
                    at.setCompanyName(cAttendee.getString(cAttendee.getColumnIndex("company_name")));
                    // The badge id stored on the result is read from the order_number column, not
                    // copied from the badgeId argument.
                    at.setBadgeId(cAttendee.getString(cAttendee.getColumnIndex("order_number")));
                    at.setParentKey(parent_key);

                    // The cursor is closed before returning, so the caller never holds it.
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
     * Runs the same query and mapping as get, but through an instance; for equal inputs it returns
     * the same kind of result.
     */
    public Object getNonStatic(String badgeId, Context context, boolean isMutualConnect){
        try {

            boolean attendeeDefaultOptOut = new AttendeeProfileAccessFeature(context).isAttendeeDefaultOptOut();
            Cursor cAttendee = DatabaseHelper.getInstance(context).db.rawQuery(QueryLibrary.ShowDb.with(context).getAttendeeQuery(badgeId, isMutualConnect, attendeeDefaultOptOut), null);
            if (cAttendee.getCount()>0) {
                if (cAttendee.moveToFirst()) {
                    Attendee at = new Attendee();
                    String parent_key = cAttendee.getString(cAttendee.getColumnIndex("parent_key"));
                    at.setKeyId(cAttendee.getString(cAttendee.getColumnIndex("key_id")));
                    at.setLastName(cAttendee.getString(cAttendee.getColumnIndex("last_name")));
                    at.setFirstName(cAttendee.getString(cAttendee.getColumnIndex("first_name")));
                    at.setCredentials(cAttendee.getString(cAttendee.getColumnIndex("credentials")));
                    at.setJobTitle(cAttendee.getString(cAttendee.getColumnIndex("title")));
                    at.setCompanyName(cAttendee.getString(cAttendee.getColumnIndex("company_name")));
                    at.setBadgeId(cAttendee.getString(cAttendee.getColumnIndex("order_number")));
                    at.setParentKey(parent_key);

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
