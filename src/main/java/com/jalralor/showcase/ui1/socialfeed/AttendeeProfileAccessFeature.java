/*
 * Decides two attendee-list settings for the current show by reading the local show database
 * through DatabaseHelper. hasAttendeeListAccess grants access to any logged-in User. Otherwise it
 * looks up the key of home menu item 39 through QueryLibrary, then reads that item's section_flag1
 * permission row. isAttendeeDefaultOptOut runs two raw queries of its own: it first finds the menu
 * item's key_id for the show key from KeyKeeper, then reads section_text4 of the matching
 * frm_detail row. A query failure or missing row gives false, and cursors are closed in finally
 * blocks or try-with-resources.
 */
package com.jalralor.showcase.ui1.socialfeed;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.jalralor.showcase.db.DatabaseHelper;
import com.jalralor.showcase.persistent.KeyKeeper;
import com.jalralor.showcase.persistent.User;
import com.jalralor.showcase.querylibrary.QueryLibrary;

public class AttendeeProfileAccessFeature {
    /**
     * Held for the life of the object and used for every User, KeyKeeper, QueryLibrary and
     * DatabaseHelper lookup.
     */
    Context context;

    public AttendeeProfileAccessFeature(Context context){
        this.context = context;
    }

    public boolean hasAttendeeListAccess(){
        User user = new User(context);
        /* If user is logged in show */
        if(user.isLoggedIn()){
            return true;
        }else{
            return attendeeListAccessWithoutLogin();
        }
    }

    /*  True when the attendee menu item (sub_type 39) of this show has
        section_text4 set to 1 in its frm_detail row */
    public boolean isAttendeeDefaultOptOut(){
        String show_id = KeyKeeper.getInstance(context).getShowKey();

        String attendee_default_status_query = "select mobile_menu.key_id as key_id from SHOW_DB.sup_mast as mobile_menu where mobile_menu.show_id = ? and mobile_menu.type = 996 and mobile_menu.active = 1 and mobile_menu.status = 1 and mobile_menu.sub_type = 39 and mobile_menu.sub_type not in (17,14,60,61,62,63,64,65,66) order by mobile_menu.display_order";

        Cursor c = null;
        Cursor c1 = null;
        try{

            c = DatabaseHelper.getInstance(context).db.rawQuery(attendee_default_status_query, new String[]{show_id});

            // Only the first row is used, so when several menu items match, the order by clause
            // makes the lowest display_order win.
            if(c.getCount() > 0){
                if(c.moveToFirst()) {
                    String key_id = c.getString(c.getColumnIndexOrThrow("key_id"));

                    String attendee_default_status_query2 = "select frm_detail.section_text4 From SHOW_DB.frm_detail Where frm_detail.show_id = ? and frm_detail.active = 1 and frm_detail.type = 996 and frm_detail.sub_type = '39' and frm_detail.parent_key = ? ";

                    // key_id from the first query binds to parent_key, which ties the second
                    // lookup to that one menu item.
                    c1 = DatabaseHelper.getInstance(context).db.rawQuery(attendee_default_status_query2, new String[]{show_id, key_id});

                    if(c1.getCount() > 0){
                        if(c1.moveToFirst()){

                            String result = c1.getString(c1.getColumnIndexOrThrow("section_text4"));
                            if(!TextUtils.isEmpty(result)){
                                // Only the exact string "1" counts as opt-out; null, empty or any
                                // other value gives false.
                                if(result.equals("1")){
                                    return true;
                                }else{
                                    return false;
                                }
                            }else{
                                return false;
                            }
                        }else{
                            return false;
                        }
                    }else{
                        return false;
                    }

                }else{
                    return false;
                }
            }else{
                return false;
            }

        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if(c!=null) {
                c.close();
            }
            if(c1!=null) {
                c1.close();
            }
        }

        // Reached only when an exception was caught, for example a missing column in
        // getColumnIndexOrThrow.
        return false;
    }

    private String getMenuItemKeyId(){
        String attendeeListQuery = QueryLibrary.ShowDb.with(context).getHomeItemById(39);
        Cursor c = null;
        String key_id = "";

        try{
            c = DatabaseHelper.getInstance(context).db.rawQuery(attendeeListQuery,null);

            if(c!=null){
                if(c.moveToFirst()){
                    // With no row, key_id stays the empty string, and
                    // attendeeListAccessWithoutLogin then answers false without a second query.
                    key_id = c.getString(c.getColumnIndex("key_id"));
                }
            }

        } catch(Exception e){
            e.printStackTrace();
        }finally{

            if(c!=null){
                c.close();
            }

        }

        return key_id;
    }

    private boolean attendeeListAccessWithoutLogin(){

        String key_id = getMenuItemKeyId();
        if(!TextUtils.isEmpty(key_id)) {
            String query = QueryLibrary.ShowDb.with(context).getAttendeeListPermissionQuery(key_id);

            try (Cursor c = DatabaseHelper.getInstance(context).db.rawQuery(query, null)) {

                if (c != null) {
                    if (c.moveToFirst()) {
                        // A null section_flag1 makes equals throw, which is caught below and ends
                        // in false; only "1" grants access.
                        String value = c.getString(c.getColumnIndex("section_flag1"));

                        if (value.equals("1")) {
                            return true;
                        } else {
                            return false;
                        }
                    } else {
                        return false;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }
}
