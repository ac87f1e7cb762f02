/*
 * Reads speakers for the current show from the local database and serves three grouped orderings
 * of them for a list screen. initialSpeakerList must run before any sort method, because each sort
 * copies rawSpeakerList. The query leaves out speakers whose roles are configured as hidden. Rows
 * whose custom_text1 contains "1" are also skipped, and bookmark-only mode keeps just bookmarked
 * ids. Each sorted copy is built on first request and cached. Each sort method then returns a
 * fresh list with a header Speaker inserted wherever the group key changes, and it writes the
 * group key into the shared Speaker objects.
 */
package com.jalralor.showcase.ui1.individual.speaker;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.jalralor.showcase.bookmark.Bookmark;
import com.jalralor.showcase.db.DatabaseHelper;
import com.jalralor.showcase.obj.Speaker;
import com.jalralor.showcase.persistent.KeyKeeper;
import com.jalralor.showcase.querylibrary.QueryLibrary;
import com.jalralor.showcase.utils.CompareHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

public class SpeakerListDataBroker {
    private final Activity activity;
    /**
     * When true, only speakers whose id is in the bookmark set are kept, provided that set is not
     * empty.
     */
    private final boolean bookmarkItemOnly;
    /**
     * Null until initialSpeakerList runs; afterwards the speakers in query order, possibly empty.
     */
    private List<Speaker> rawSpeakerList;
    private final CompareHelper.LastNameCompare lastNameCompare = new CompareHelper.LastNameCompare();
    private final CompareHelper.FirstNameCompare firstNameCompare = new CompareHelper.FirstNameCompare();
    private final CompareHelper.PersonCompanyNameCompare speakerCompanyNameCompare =
                            new CompareHelper.PersonCompanyNameCompare();

    /**
     * Lazy caches that are never reset, so calling initialSpeakerList again does not change an
     * ordering that was already built.
     */
    private List<Speaker> speakerListWithCompanySort = null;
    private List<Speaker> speakerListWithFirstNameSort = null;
    private List<Speaker> speakerListWithLastNameSort = null;

    public SpeakerListDataBroker(final Activity activity, final boolean bookmarkItemOnly) {
        this.activity = activity;
        this.bookmarkItemOnly = bookmarkItemOnly;
    }

    public List<Speaker> getRawSpeakerList() {
        return rawSpeakerList;
    }
    /**
     * Sorts a copy so rawSpeakerList keeps query order for the search screen.
     */
    private List<Speaker> getSpeakerListWithCompanySort() {
        if (speakerListWithCompanySort == null) {
            speakerListWithCompanySort = new ArrayList<>();
            speakerListWithCompanySort.addAll(rawSpeakerList);
            Collections.sort(speakerListWithCompanySort, speakerCompanyNameCompare);
        }
        return speakerListWithCompanySort;
    }
    private List<Speaker> getSpeakerListWithFirstNameSort() {
        if (speakerListWithFirstNameSort == null) {
            speakerListWithFirstNameSort = new ArrayList<>();
            speakerListWithFirstNameSort.addAll(rawSpeakerList);
            Collections.sort(speakerListWithFirstNameSort, firstNameCompare);
        }
        return speakerListWithFirstNameSort;
    }
    private List<Speaker> getSpeakerListWithLastNameSort() {
        if (speakerListWithLastNameSort == null) {
            speakerListWithLastNameSort = new ArrayList<>();
            speakerListWithLastNameSort.addAll(rawSpeakerList);
            Collections.sort(speakerListWithLastNameSort, lastNameCompare);
        }
        return speakerListWithLastNameSort;
    }
    /**
     * Walks the first-name ordering and inserts a header row each time the uppercased first letter
     * differs from the previous one. Example: Bob, Beth, Carl gives [B header, Bob, Beth, C
     * header, Carl]. A null or empty first name throws inside charAt(0).
     */
    List<Speaker> sortSpeakersByFirstName() {
        final List<Speaker> sourceList = getSpeakerListWithFirstNameSort();
        final List<Speaker> returnList = new ArrayList<>();
        // Starts as a space, so the first speaker opens a group unless its letter is also a space.
        char lastLetter = ' ';
        for (Speaker speaker : sourceList) {
            final char letter = Character.toUpperCase(speaker.getFirstName().charAt(0));
            // Real rows carry their group letter too; the fragment's sticky header reads it from
            // whatever row is on top.
            speaker.setHeaderText(String.valueOf(letter));

            if (letter != Character.toUpperCase(lastLetter)) {
                final Speaker blankSpeaker = new Speaker();
                blankSpeaker.setHeader(true);
                blankSpeaker.setHeaderText(String.valueOf(letter));
                returnList.add(blankSpeaker);
                lastLetter = letter;
            }
            returnList.add(speaker);
        }

        return returnList;
    }
    /**
     * Same grouping as sortSpeakersByFirstName, keyed on the last name's first letter.
     */
    List<Speaker> sortSpeakersByLastName() {
        final List<Speaker> sourceList = getSpeakerListWithLastNameSort();
        final List<Speaker> returnList = new ArrayList<>();
        char lastLetter = ' ';
        for (Speaker speaker : sourceList) {
            final char letter = Character.toUpperCase(speaker.getLastName().charAt(0));
            speaker.setHeaderText(String.valueOf(letter));

            if (letter != Character.toUpperCase(lastLetter)) {
                final Speaker blankSpeaker = new Speaker();
                blankSpeaker.setHeader(true);
                blankSpeaker.setHeaderText(String.valueOf(letter));
                returnList.add(blankSpeaker);
                lastLetter = letter;
            }

            returnList.add(speaker);

        }
        return returnList;
    }
    List<Speaker> sortSpeakersByCompanyName() {
        final List<Speaker> sourceList = getSpeakerListWithCompanySort();
        final List<Speaker> returnList = new ArrayList<>();
        // The sentinel differs from any one-letter key and from "other", so the first speaker
        // always gets a header.
        String lastLetter = "unknown";
        for (Speaker speaker : sourceList) {

            final String letter;
            // Null or empty company names share the key "other". Headers are emitted only on a
            // change from the previous row, so a key that appears in rows that are not next to
            // each other gets a second header.
            if(!TextUtils.isEmpty(speaker.getCompanyName()))
                letter = String.valueOf(Character.toUpperCase(speaker.getCompanyName().charAt(0)));
            else
                letter = String.valueOf("other");

            speaker.setHeaderText(letter);

            if (!lastLetter.equals(letter)) {
                final Speaker blankSpeaker = new Speaker();
                blankSpeaker.setHeader(true);
                blankSpeaker.setHeaderText(letter);
                returnList.add(blankSpeaker);
                lastLetter = letter;
            }

            returnList.add(speaker);

        }
        return returnList;
    }
    /**
     * Runs the database reads on the calling thread; the fragment calls it from a worker thread.
     */
    public void initialSpeakerList() {
        getAllSpeakers();
    }
    /**
     * Runs the role-filter query for the current show key. If several rows come back, the last
     * row's exclude_roles wins. The value is uppercased and split on commas, with surrounding
     * spaces trimmed. Example: "Chair, panelist" gives [CHAIR, PANELIST]. With no rows, a null
     * value or an exception, the result is an empty list.
     */
    public static List<String> findRolesWereSetToNotDisplay(final Context context){
        final List<String> returnList = new ArrayList<>();
        Cursor cur = null;
        String exclude_roles = null;
        try{

            final String query = QueryLibrary.ShowDb.with(context).sessionSpeakerRoleFilter(KeyKeeper.getInstance(context).getShowKey());
            cur = DatabaseHelper.getInstance(context.getApplicationContext()).db.rawQuery(query, null);
            if (cur != null && cur.getCount() != 0) {
                if (cur.moveToFirst()) {
                    do{
                        exclude_roles = cur.getString(cur.getColumnIndex("exclude_roles"));
                    } while(cur.moveToNext());
                }
            }
        }catch (Exception e1){
            e1.printStackTrace();
        }finally {
            if(cur != null){
                cur.close();
            }
        }

        if(exclude_roles != null){
            // Arrays.asList returns a fixed-size list, unlike the empty ArrayList returned in the
            // other branch.
            return Arrays.asList(exclude_roles.toUpperCase().split("\\s*,\\s*"));
        }else{
            return returnList;
        }
    }

    private void getAllSpeakers() {
        // Stays null outside bookmark mode. The check below tests bookmarkItemOnly first, so it is
        // never dereferenced then.
        HashSet<String> idSet = null;
        if (bookmarkItemOnly) {
            idSet = Bookmark.Speaker.getAllFromDb(activity);
        }

        final List<Speaker> returnList = new ArrayList<>();
        final List<String> excludedSpeakerRoles = findRolesWereSetToNotDisplay(activity);
        // The excluded roles are passed into the query builder, so the role filtering happens in
        // SQL, not in this loop.
        final String query = QueryLibrary.ShowDb.with(activity).getAllSpeakersQuery(excludedSpeakerRoles);

        Cursor cur = null;
        try {
            cur = DatabaseHelper.getInstance(activity.getApplicationContext()).db.rawQuery(query, null);
            if (cur != null && cur.getCount() != 0) {
                if (cur.moveToFirst()) {
                    do {
                        final String fName = cur.getString(cur.getColumnIndex("first_name"));
                        final String lName = cur.getString(cur.getColumnIndex("last_name"));
                        final String mName = cur.getString(cur.getColumnIndex("middle_name"));
                        final String suffix = cur.getString(cur.getColumnIndex("suffix"));
                        final String credentials = cur.getString(cur.getColumnIndex("credentials"));
                        final String title = cur.getString(cur.getColumnIndex("title"));
                        final String companyName = cur.getString(cur.getColumnIndex("company_name"));
                        final String keyId = cur.getString(cur.getColumnIndex("_id"));
                        final String parentKey = cur.getString(cur.getColumnIndex("parent_key"));
                        final String salutation = cur.getString(cur.getColumnIndex("salutation"));
                        final String customText1 = cur.getString(cur.getColumnIndex("custom_text1"));

                        // skip speakers whose custom_text1 contains "1"
                        if (!TextUtils.isEmpty(customText1) && customText1.contains("1")) {
                            continue;
                        }

                        // An empty bookmark set means every speaker is kept, not none.
                        if (bookmarkItemOnly && idSet.size() > 0) {
                            // My Planner has bookmarks set, check for match
                            if (!idSet.contains(keyId)) {
                                continue;
                            }
                        }

                        // Only these columns are copied. Header flags and header text are set
                        // later by the sort methods.
                        final Speaker speaker = new Speaker();
                        speaker.setKeyId(keyId);
                        speaker.setFirstName(fName);
                        speaker.setMiddleName(mName);
                        speaker.setLastName(lName);
                        speaker.setCredentials(credentials);
                        speaker.setJobTitle(title);
                        speaker.setCompanyName(companyName);
                        speaker.setParentKey(parentKey);
                        speaker.setSalutation(salutation);
                        speaker.setSuffix(suffix);
                        returnList.add(speaker);

                    } while (cur.moveToNext());
                }
                cur.close();
            }

        } catch (final Exception e) {
            // The exception is only logged. Any speakers read before the failure are still kept
            // below.
            e.printStackTrace();
        } finally {
            if (cur != null) {
                cur.close();
            }
        }

        // Assigned even when nothing was read, so after this call the list is never null.
        rawSpeakerList = returnList;
    }
}
