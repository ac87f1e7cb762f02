/*
 * Loads attendee records from the local show database and shapes them for a list screen, either
 * grouped under letter headers or keyed by id. A load goes through getAttendeeListFromDb, which
 * either picks bookmarked attendee keys or reads a comma-separated group filter through
 * subRoutineFindFilterKeys and selfCorrect, then asks QueryLibrary for the SQL. It maps each
 * cursor row with getAttendeeFromDB and stores the result in rawAttendeeList.
 * getAttendeesWithHeaders then walks that list and appends header rows to attendeeListWithHeader,
 * using the previousFirstChar field to spot group changes. Because that list and that field
 * persist between calls, resetAttendeeListWithHeaders must run before building headers a second
 * time, or the new rows are appended after the old ones.
 */
package com.jalralor.showcase.ui1.individual.attendee;

import android.app.Activity;
import android.database.Cursor;
import android.text.TextUtils;

import com.jalralor.showcase.bookmark.Bookmark;
import com.jalralor.showcase.db.DatabaseHelper;
import com.jalralor.showcase.obj.Attendee;
import com.jalralor.showcase.obj.HomeItem;
import com.jalralor.showcase.persistent.KeyKeeper;
import com.jalralor.showcase.querylibrary.QueryLibrary;
import com.jalralor.showcase.ui1.socialfeed.AttendeeProfileAccessFeature;
import com.jalralor.showcase.utils.StringUtilsKt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class AttendeeListDataBroker {
    public static final int ALL_ATTENDEES= 999;
    /**
     * Replaced by a new list on each load rather than cleared, so a list handed out earlier by the
     * getter keeps its old contents.
     */
    private List<Attendee> rawAttendeeList =  new ArrayList<>();
    /**
     * Grows on every getAttendeesWithHeaders call and is emptied only by
     * resetAttendeeListWithHeaders.
     */
    List<Attendee> attendeeListWithHeader = new ArrayList<>();

    private Activity activity;
    /**
     * Group character of the last header added; a space means no header yet, so the first attendee
     * always gets one.
     */
    private char previousFirstChar = ' ';
    private KeyKeeper keyKeeper;
    private boolean bookmarkItemOnly;
    /**
     * Read once at construction and passed into every attendee query, so a change to the feature
     * setting needs a new broker.
     */
    private final boolean attendeeDefaultOptOut;

    public AttendeeListDataBroker(Activity activity, boolean bookmarkItemOnly) {
        this.activity = activity;
        keyKeeper = KeyKeeper.getInstance(activity);
        this.bookmarkItemOnly = bookmarkItemOnly;

        attendeeDefaultOptOut = new AttendeeProfileAccessFeature(
                activity.getApplicationContext()).isAttendeeDefaultOptOut();
    }

    /**
     * Returns the live field, not a copy, so callers see whichever list the latest load stored.
     */
    public List<Attendee> getRawAttendeeList() {
        return rawAttendeeList;
    }

    /**
     * The shortCode argument is passed through as the filter text of the query.
     */
    public void initialAttendeeList(int listType, String shortCode, String sortType){
        getAttendeeListFromDb(listType,shortCode,sortType);
    }

    /**
     * Must precede a rebuild of headers; without it the old rows stay and a first group matching
     * the last one gets no header.
     */
    public void resetAttendeeListWithHeaders(){
        attendeeListWithHeader.clear();
        previousFirstChar = ' ';
    }

    /**
     * Headers are added whenever the group character differs from the previous entry's, so
     * grouping is only correct if the raw list is already ordered by the chosen field. Example
     * with the field reset and Last Name: Adams gives A, which differs from the space, so header A
     * then Adams; Allen gives A again, so no header; Baker gives B, so header B then Baker.
     */
    List<Attendee> getAttendeesWithHeaders(String sortType) {
        String c = "";
        // '/' marks entries grouped under the "Other" header
        char previousFirstChar ='/';
        for (Attendee attendee : getRawAttendeeList()) {
            // Company is the only case that maps a missing value to the Other group; for a
            // sortType matching no case the character from the previous attendee (initially '/')
            // is reused.
            switch (sortType) {
                case "First Name":
                    previousFirstChar = Character.toUpperCase(attendee.getFirstName().charAt(0));
                    break;
                case "Last Name":
                    previousFirstChar = Character.toUpperCase(attendee.getLastName().charAt(0));
                    break;
                case "Company":
                    if(attendee.getCompanyName()!=null && attendee.getCompanyName().length()> 0){
                        previousFirstChar = Character.toUpperCase(attendee.getCompanyName().charAt(0));
                    }else {
                        previousFirstChar = '/';
                    }
                    break;


            }

            if (previousFirstChar=='/'){
                attendee.setHeaderText("Other");
            } else {
                attendee.setHeaderText(String.valueOf(previousFirstChar));
            }

            // Compares against the field, not the local, so grouping continues across calls until
            // reset.
            if (previousFirstChar != Character.toUpperCase(this.previousFirstChar)) {
                this.previousFirstChar = previousFirstChar;
                Attendee header = new Attendee();
                header.setHeader(true);
                c = String.valueOf(previousFirstChar);
                if (previousFirstChar=='/'){
                    header.setHeaderText("Other");
                } else {
                    header.setHeaderText(c);
                }
                attendeeListWithHeader.add(header);
            }
            attendeeListWithHeader.add(attendee);
        }

        return attendeeListWithHeader;
    }




    /**
     * Returns an empty string when the home item or its key is missing, and null when the query
     * finds no row or fails; callers turn both into an empty code list.
     */
    private String subRoutineFindFilterKeys() {

        // 39 is the net code of the attendee list home item
        HomeItem homeItem = HomeItem.getHomeItemByNetCodeFromDb(activity.getApplicationContext(), 39);
        if (homeItem != null && homeItem.getKeyId() != null) {
            String SQL = QueryLibrary.ShowDb.with(activity.getApplicationContext()).findFilterKeysForAttendeeList(homeItem.getKeyId());
            Cursor cu = null;
            String section_text = null;
            try {
                cu = DatabaseHelper.getInstance(activity.getApplicationContext()).db.rawQuery(SQL, null);
                if (cu != null) {
                    if (cu.getCount() > 0) {
                        if (cu.moveToFirst()) {
                            // Each row overwrites section_text, so with several rows only the last
                            // one's section_text1 is returned.
                            do {
                                int columnIndex = cu.getColumnIndex("section_text1");
                                section_text = cu.getString(columnIndex);
                            } while (cu.moveToNext());
                        }
                    }
                    cu.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }finally {
                if (cu!=null) cu.close();
            }
            return section_text;
        } else {
            return "";

        }
    }

    /**
     * Strips all single and double quotes, then splits on commas with any surrounding spaces.
     * Example: the input 'AB', "CD" ,EF becomes AB, CD ,EF and then the list AB, CD, EF. Input
     * with no comma is returned as a one-element list without trimming.
     */
    private List<String> selfCorrect(String inputString) {
        List<String> o = new ArrayList<>();
        if (TextUtils.isEmpty(inputString)) return o;

        inputString = inputString.replace("'", "");
        inputString = inputString.replace("\"", "");
        if (inputString.contains(",")) {
            String regex = "\\s*,\\s*";
            // Arrays.asList gives a fixed-size list, so callers must not add to the result.
            o = Arrays.asList(inputString.split(regex));
        } else {
            o.add(inputString);
        }
        return o;
    }


    /**
     * In bookmark mode the type argument is not used and the query is built from the bookmarked
     * attendee keys instead of the group codes.
     */
    private void getAttendeeListFromDb(int type, String filterText, String sortBy ) {
        List<Attendee> attendeeList = new ArrayList<>();
        String SQL;
        if (bookmarkItemOnly) {
            HashSet<String> dirBkm = Bookmark.Attendee.getAllFromDb(activity);
            SQL = QueryLibrary.ShowDb.with(activity.getApplicationContext()).findAttendeesByKeyIds(dirBkm, sortBy, filterText, attendeeDefaultOptOut);

        }else{
            String sectionText1=subRoutineFindFilterKeys();
            List<String> gpShortCodeList=new ArrayList<>();
            if (sectionText1!=null)
                gpShortCodeList=selfCorrect(sectionText1);

            SQL = QueryLibrary.ShowDb.with(activity.getApplicationContext())
                    .findAttendeeList(gpShortCodeList, type, sortBy, filterText, attendeeDefaultOptOut);
        }

        // Rows read before an exception are kept, because attendeeList is still stored below after
        // the catch.
        Cursor cu = null;
        try {
            cu = DatabaseHelper.getInstance(activity.getApplicationContext()).db.rawQuery(SQL, null);
            if (cu != null) {
                if (cu.getCount() > 0) {
                    if (cu.moveToFirst()) {
                        do {
                            Attendee attendee = getAttendeeFromDB(cu);
                            attendeeList.add(attendee);
                        } while (cu.moveToNext());
                    }
                }
                cu.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            if (cu!=null) cu.close();
        }

        rawAttendeeList = attendeeList;
    }

    /**
     * Runs a separate search query with the same group filter but ignores bookmark mode and does
     * not touch rawAttendeeList; it returns a fresh list each call.
     */
    public List<Attendee> getAllAttendees() {
        List<Attendee> attendeeList = new ArrayList<>();
        String sectionText1 = subRoutineFindFilterKeys();
        List<String> gpShortCodeList = new ArrayList<>();
        if (sectionText1 != null) gpShortCodeList = selfCorrect(sectionText1);

        String SQL = QueryLibrary.ShowDb.with(activity).searchAttendees(gpShortCodeList, attendeeDefaultOptOut);
        Cursor cu = null;
        try {
            cu = DatabaseHelper.getInstance(activity).db.rawQuery(SQL, null);
            if (cu != null) {
                if (cu.getCount() > 0) {
                    if (cu.moveToFirst()) {
                        do {
                            int columnIndex1 = cu.getColumnIndex("first_name");
                            int columnIndex2 = cu.getColumnIndex("last_name");
                            int columnIndex3= cu.getColumnIndex("middle_name");
                            int columnIndex4 = cu.getColumnIndex("credentials");
                            int columnIndex5 = cu.getColumnIndex("title");
                            int columnIndex6 = cu.getColumnIndex("company_name");
                            int columnIndex7 = cu.getColumnIndex("_id");
                            int columnIndex8 = cu.getColumnIndex("parent_key");
                            int columnIndex9 = cu.getColumnIndex("order_number");

                            String firstName = cu.getString(columnIndex1);
                            String lastName = cu.getString(columnIndex2);
                            String middleName_ = cu.getString(columnIndex3);
                            String credentials = cu.getString(columnIndex4);
                            String title = cu.getString(columnIndex5);
                            String company_name = cu.getString(columnIndex6);
                            String _id = cu.getString(columnIndex7);
                            String parentKey_ = cu.getString(columnIndex8);
                            String orderNumber_ = cu.getString(columnIndex9);
                            Attendee attendee = new Attendee();
                            attendee.setKeyId(_id);
                            attendee.setFirstName(firstName);
                            attendee.setMiddleName(middleName_);
                            attendee.setLastName(lastName);
                            attendee.setCredentials(credentials);
                            attendee.setJobTitle(title);
                            attendee.setCompanyName(company_name);
                            attendee.setParentKey(parentKey_);
                            attendee.setBadgeId(orderNumber_);
                            attendeeList.add(attendee);
                        } while (cu.moveToNext());
                    }
                }
                cu.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cu != null) cu.close();
        }

        return attendeeList;
    }


    /**
     * Reads the cursor's current row only and does not move it; the caller owns iteration and
     * closing. The order_number column is stored as the badge id.
     */
    private Attendee getAttendeeFromDB(Cursor cu) {

        int columnIndex1 = cu.getColumnIndex("first_name");
        int columnIndex2 = cu.getColumnIndex("last_name");
        int columnIndex3= cu.getColumnIndex("middle_name");
        int columnIndex4 = cu.getColumnIndex("credentials");
        int columnIndex5 = cu.getColumnIndex("title");
        int columnIndex6 = cu.getColumnIndex("company_name");
        int columnIndex7 = cu.getColumnIndex("_id");
        int columnIndex8 = cu.getColumnIndex("parent_key");
        int columnIndex9 = cu.getColumnIndex("order_number");

        String firstName = cu.getString(columnIndex1);
        String lastName = cu.getString(columnIndex2);
        String middleName_ = cu.getString(columnIndex3);
        String credentials = cu.getString(columnIndex4);
        String title = cu.getString(columnIndex5);
        String company_name = cu.getString(columnIndex6);
        String _id = cu.getString(columnIndex7);
        String parentKey_ = cu.getString(columnIndex8);
        String orderNumber_ = cu.getString(columnIndex9);

        Attendee attendee = new Attendee();
        attendee.setKeyId(_id);
        attendee.setFirstName(firstName);
        attendee.setMiddleName(middleName_);
        attendee.setLastName(lastName);
        attendee.setCredentials(credentials);
        attendee.setJobTitle(title);
        attendee.setCompanyName(company_name);
        attendee.setParentKey(parentKey_);
        attendee.setBadgeId(orderNumber_);
        return attendee;
    }

    /**
     * Returns attendees whose key is in keys, keyed by key id, so a key returned on several rows
     * keeps only the last row's attendee.
     */
    public HashMap<String, Attendee> lookupAttendeesFromDbByAttendeesKeys( List<String> keys) {

        HashMap<String, Attendee> attendeeMap = new HashMap<>();

        // Stays empty outside bookmark mode, which the row filter below treats as no bookmark
        // restriction.
        HashSet<String> dirBkm = new HashSet<>();
        if(bookmarkItemOnly){
            dirBkm = Bookmark.Attendee.getAllFromDb(activity);
        }

        String csvKeys = StringUtilsKt.StringListToCsv(keys, ",", true);




        // Restricts rows to the current show key from KeyKeeper, active records of the listed
        // type, sub type and status values, with both first and last name present.
        String SQL="select con_parent.last_name, con_parent.middle_name, con_parent.first_name, con_parent.key_id as _id, " +
                "con_parent.parent_key, con_parent.company_name, con_parent.credentials, con_parent.order_number, con_parent.title from SHOW_DB.con_parent " +
                "where con_parent.show_id = '" + keyKeeper.getShowKey() + "' and con_parent.active = 1 and con_parent.type in (605,657) and con_parent.sub_type in (3,5,7) " +
                "and con_parent.last_name is not null and con_parent.first_name is not null " +
                "and con_parent.status = 3 " +
                "and con_parent.key_id in (" + csvKeys + ") ";

        Cursor cu = null;
        try {
            cu = DatabaseHelper.getInstance(activity.getApplicationContext()).db.rawQuery(SQL, null);
            if (cu != null) {
                if (cu.getCount() > 0) {
                    if (cu.moveToFirst()) {
                        do {
                            int columnIndex1 = cu.getColumnIndex("first_name");
                            int columnIndex2 = cu.getColumnIndex("last_name");
                            int columnIndex3= cu.getColumnIndex("middle_name");
                            int columnIndex4 = cu.getColumnIndex("credentials");
                            int columnIndex5 = cu.getColumnIndex("title");
                            int columnIndex6 = cu.getColumnIndex("company_name");
                            int columnIndex7 = cu.getColumnIndex("_id");
                            int columnIndex8 = cu.getColumnIndex("parent_key");


                            String firstName = cu.getString(columnIndex1);
                            String lastName = cu.getString(columnIndex2);
                            String middleName_ = cu.getString(columnIndex3);
                            String credentials = cu.getString(columnIndex4);
                            String title = cu.getString(columnIndex5);
                            String company_name = cu.getString(columnIndex6);
                            String _id = cu.getString(columnIndex7);
                            String parentKey_ = cu.getString(columnIndex8);



                            // In bookmark mode an empty bookmark set lets every row through;
                            // otherwise only bookmarked keys are kept.
                            if(!bookmarkItemOnly || dirBkm.size() <=0 || dirBkm.contains(_id)){

                                // order_number is selected but not read here, so attendees from
                                // this lookup have no badge id set.
                                Attendee attendee = new Attendee();
                                attendee.setKeyId(_id);
                                attendee.setFirstName(firstName);
                                attendee.setMiddleName(middleName_);
                                attendee.setLastName(lastName);
                                attendee.setCredentials(credentials);
                                attendee.setJobTitle(title);
                                attendee.setCompanyName(company_name);
                                attendee.setParentKey(parentKey_);
                                attendeeMap.put(attendee.getKeyId(), attendee);
                            }


                        } while (cu.moveToNext());
                    }
                }
                cu.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cu!=null) cu.close();
        }
        return attendeeMap;
    }

}
