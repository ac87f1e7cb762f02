/*
 * Builds the planner home screen's data from the local show database, the user's stored keys and
 * the bookmark tables. getMyPlannerHomeItemFromDb parses home items from a JSON column, keeps only
 * the active ones that pass shouldDisplayItem, adds a fallback item with net code 128 when none
 * was parsed, and sorts the list by display order. The other public methods answer single
 * questions for the same screen: whether the user has a badge record, whether the item with net
 * code 39 exists, the profile opt-in flag, the user's full name and the barcode image URL.
 * Database failures are caught and logged, and the caller gets a default value instead.
 */
package com.jalralor.showcase.ui1.planner;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.jalralor.showcase.bookmark.Bookmark;
import com.jalralor.showcase.db.DatabaseHelper;
import com.jalralor.showcase.obj.HomeItem;
import com.jalralor.showcase.persistent.KeyKeeper;
import com.jalralor.showcase.querylibrary.QueryLibrary;
import com.jalralor.showcase.ui1.exhibitor.renderengine.RenderEngineQuery;
import com.jalralor.showcase.ui1.socialfeed.AttendeeProfileAccessFeature;
import com.jalralor.showcase.webservices.type.ImageWebservices;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlannerHomeDataBroker {
    private final Context context;
    private final Activity activity;
    private final KeyKeeper keyKeeper;

    /**
     * The activity is kept for calls that take an Activity, while database and query helpers get
     * the application context.
     */
    public PlannerHomeDataBroker(Activity activity) {
        this.activity = activity;
        keyKeeper = KeyKeeper.getInstance(activity);
        context = activity.getApplicationContext();
    }

    /**
     * Returns true when the badge query for the current user key yields at least one row; any
     * exception during the query gives false.
     */
    public boolean isUserRegisteredAttendee() {
        Cursor cursor = null;

        try {
            String query = QueryLibrary.ShowDb.with(context).getUserBadgeId(keyKeeper.getUserKey());
            cursor = DatabaseHelper.getInstance(context).db.rawQuery(query, null);
            return cursor.getCount() > 0;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }

        return false;
    }

    /**
     * Never returns null: even when the query fails or yields no rows, the list holds at least the
     * fallback item with net code 128.
     */
    public List<HomeItem> getMyPlannerHomeItemFromDb() {
        List<HomeItem> myHomeItemList = new ArrayList<>();

        String query = QueryLibrary.ShowDb.with(context).findMyPlannerItems();

        boolean isSignOutHomeItemFound = false;
        Cursor cursor = null;
        try {
            cursor = DatabaseHelper.getInstance(context).db.rawQuery(query, null);
            // Both checks guard against an empty result, so with no rows the loop body never runs.
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                do {
                    // only the items of the last row are kept
                    myHomeItemList = new ArrayList<>();
                    isSignOutHomeItemFound = false;

                    String section_text1 = cursor.getString(cursor.getColumnIndex("section_text1"));
                    // A row without JSON skips parsing, but the list was already reset above, so a
                    // later row with null text still leaves an empty list.
                    if (section_text1 == null) continue;

                    // A malformed JSON string throws here; the catch below logs it and processing
                    // continues with whatever list exists at that point, then the fallback item is
                    // added.
                    JSONArray jsonArray = new JSONArray(section_text1);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject itemObj = jsonArray.getJSONObject(i);

                        HomeItem myPlannerHomeItem = new HomeItem();
                        // Each field is optional in the JSON; an absent key leaves the HomeItem
                        // default for that field.
                        if (itemObj.has("updated")) {
                            myPlannerHomeItem.setUpdated(itemObj.getString("updated"));
                        }
                        if (itemObj.has("display_order")) {
                            myPlannerHomeItem.setDisplayOrder(itemObj.getString("display_order"));
                        }
                        if (itemObj.has("title")) {
                            myPlannerHomeItem.setTitle(itemObj.getString("title"));
                        }
                        if (itemObj.has("netcodes")) {
                            myPlannerHomeItem.setNetCode(itemObj.getString("netcodes"));
                        }
                        if (itemObj.has("iconurls")) {
                            myPlannerHomeItem.setIconUrl(itemObj.getString("iconurls"));
                        }
                        if (itemObj.has("active")) {
                            myPlannerHomeItem.setActive(itemObj.getString("active"));
                        }
                        if (itemObj.has("custom_url")) {
                            myPlannerHomeItem.setCustomUrl(itemObj.getString("custom_url"));
                        }

                        myPlannerHomeItem.setPlannerIcon(true);

                        // The display check and the net code 128 check are independent, so an
                        // inactive or hidden item with net code 128 still stops the fallback item
                        // from being added.
                        boolean shouldDisplay = shouldDisplayItem(myPlannerHomeItem.getNetCode());
                        if (shouldDisplay && myPlannerHomeItem.isActive()) {
                            myHomeItemList.add(myPlannerHomeItem);
                        }

                        // 128: sign out
                        if (myPlannerHomeItem.getNetCode() == 128) {
                            isSignOutHomeItemFound = true;
                        }
                    }

                } while (cursor.moveToNext());
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }

        if (!isSignOutHomeItemFound) {
            HomeItem signoutHomeItem = new HomeItem();
            signoutHomeItem.setUpdated("");
            // Display order 999 places this item after every parsed item whose display order is
            // lower.
            signoutHomeItem.setDisplayOrder("999");
            signoutHomeItem.setTitle("Sign Out");
            signoutHomeItem.setNetCode(128);
            signoutHomeItem.setIconUrl("");
            signoutHomeItem.setActive("1");
            signoutHomeItem.setPlannerIcon(true);
            myHomeItemList.add(signoutHomeItem);
        }

        // Sorts ascending by display order; items with equal order keep their relative order
        // because Collections.sort is stable.
        Collections.sort(myHomeItemList, new Comparator<HomeItem>() {
            @Override
            public int compare(HomeItem lhs, HomeItem rhs) {
                return (lhs.getDisplayOrder() - rhs.getDisplayOrder());
            }
        });

        return myHomeItemList;
    }

    /**
     * Returns false for net codes -1, 130 and 322, true for any code not listed, and for the
     * listed bookmark, power-user, appointment and notes codes decides from current data, so the
     * result can change between calls.
     */
    private boolean shouldDisplayItem(int netcode) {
        switch (netcode) {
            case -1:
                return false;
            case 39:
                // Each bookmark case loads every stored bookmark of that kind and only checks that
                // at least one exists.
                return Bookmark.Attendee.getAllFromDb(context).size() > 0;
            case 11:
            case 123:
                return Bookmark.Session.getAllFromDb(context).size() > 0;
            case 13:
                return Bookmark.Exhibitor.getAllFromDb(context).size() > 0;
            case 12:
                return Bookmark.Speaker.getAllFromDb(context).size() > 0;
            case 127:
                return keyKeeper.isPowerUser();
            case 130:
                return false;
            case 321:
                // The appointment query is built for the user's registration key; the item is
                // shown only when that query returns rows.
                String myProfileId = RenderEngineQuery.getRegistrationKey(context);
                String myAppointmentQuery = RenderEngineQuery.getAppointments(context, myProfileId);
                Cursor cursor = DatabaseHelper.getInstance(context).db.rawQuery(myAppointmentQuery, null);
                // Both branches close the cursor before returning, so it is released whichever way
                // the row count goes.
                if (cursor.getCount() > 0) {
                    cursor.close();
                    return true;
                } else {
                    cursor.close();
                    return false;
                }
            case 124:
                String notesQuery = QueryLibrary.UserDb.with(context).findAllActiveNotesRecords();
                Cursor catCursor = DatabaseHelper.getInstance(context).db.rawQuery(notesQuery, null);
                if (catCursor.getCount() > 0) {
                    catCursor.close();
                    return true;
                } else {
                    catCursor.close();
                    return false;
                }
            case 322:
                return false;
            default:
                return true;
        }
    }

    /**
     * Checks only that a home item with net code 39 exists in the database; its active flag is not
     * consulted.
     */
    public boolean isDisplayOptInOptions() {
        HomeItem homeItem = HomeItem.getHomeItemByNetCodeFromDb(activity, 39);
        return (homeItem != null);
    }

    /**
     * Returns the stored flag_mobile value as an int. It starts from the feature's default (0 when
     * attendees are opted out by default, otherwise 1) and is replaced only by a non-null value in
     * the first matching active row.
     */
    public int isUserOptInForProfilePublic() {
        String query = "SELECT con_parent.flag_mobile as status FROM SHOW_DB.con_parent WHERE con_parent.parent_key = ?"
                + " AND con_parent.show_id = ? AND con_parent.type = 605 AND con_parent.active = 1";
        String[] args = new String[]{keyKeeper.getUserKey(), keyKeeper.getShowKey()};

        AttendeeProfileAccessFeature feature = new AttendeeProfileAccessFeature(activity.getApplicationContext());
        int status = feature.isAttendeeDefaultOptOut() ? 0 : 1;

        Cursor cursor = null;
        try {
            cursor = DatabaseHelper.getInstance(context).db.rawQuery(query, args);
            if (cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    String result = cursor.getString(cursor.getColumnIndex("status"));
                    if (result != null) {
                        // A non-numeric value throws NumberFormatException, which is caught below,
                        // so the default status is returned.
                        status = Integer.parseInt(result);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }
        return status;
    }

    /**
     * Reads the database only when both cached names are empty, and then joins first and last name
     * with one space.
     */
    public String getUserFullName() {
        if (TextUtils.isEmpty(keyKeeper.getUserFirstName()) && TextUtils.isEmpty(keyKeeper.getUserLastName())) {
            setFirstAndLastName(activity);
        }
        return keyKeeper.getUserFirstName() + " " + keyKeeper.getUserLastName();
    }

    public String getPlannerUserExpressBarCodeImageUrl() {
        return ImageWebservices.getInstance(context).getPlannerBarcode();
    }

    /**
     * Takes the first row ordered by updated descending, so the most recently updated record for
     * this show and user supplies the names, and stores both in KeyKeeper for later calls.
     */
    private void setFirstAndLastName(Activity activity) {
        Cursor cursor = null;
        KeyKeeper keyKeeper = KeyKeeper.getInstance(activity.getApplicationContext());
        try {
            String query = "select first_name, last_name, credentials from SHOW_DB.con_parent where con_parent.show_id = ?"
                    + " and con_parent.parent_key = ? order by con_parent.updated desc ";
            String[] args = new String[]{keyKeeper.getShowKey(), keyKeeper.getUserKey()};

            cursor = DatabaseHelper.getInstance(activity.getApplicationContext()).db.rawQuery(query, args);
            // With no matching row nothing is written, so the names stay empty and the next
            // getUserFullName call queries again.
            if (cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    String fName = cursor.getString(cursor.getColumnIndex("first_name"));
                    String lName = cursor.getString(cursor.getColumnIndex("last_name"));
                    keyKeeper.setUserFirstName(fName);
                    keyKeeper.setUserLastName(lName);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }
    }
}
