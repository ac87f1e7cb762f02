/*
 * The caller runs init once to fill rawExhibitorList and the filter-options flag, then sets filter
 * key lists and a display type, then asks for a sorted list. Each getter runs sorted to pick and
 * order exhibitors for the current type, then withHeaders to interleave header Exhibitor rows. The
 * header text is also written into the shared raw Exhibitor objects. Display type and filters are
 * plain fields, so a list reflects whatever was set before the getter ran.
 */
package com.jalralor.showcase.ui1.exhibitor;

import android.app.Activity;
import android.database.Cursor;
import android.text.TextUtils;

import com.jalralor.showcase.bookmark.Bookmark;
import com.jalralor.showcase.db.DatabaseHelper;
import com.jalralor.showcase.floorplan.CustomBoothLabels;
import com.jalralor.showcase.obj.Exhibitor;
import com.jalralor.showcase.querylibrary.QueryLibrary;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * Loads the show's exhibitors once and hands out lists sorted by company or booth with header
 * rows. Display types: 0 all, 1 pre-filter keys first (then the rest), 2 only the user filter's.
 */
public class ExhibitorListDataBroker {
    static final int DEFAULT_NO_FILTER = 0;
    static final int PRE_FILTER_FIRST = 1;
    static final int USER_INPUT_FILTER = 2;

    private final Activity activity;
    /**
     * When true, init keeps only exhibitors whose key_id is in the bookmark set read from the
     * database.
     */
    private final boolean bookmarkItemOnly;
    private List<Exhibitor> rawExhibitorList = new ArrayList<>();
    private List<String> preFilter = new ArrayList<>();
    private List<String> userFilter = new ArrayList<>();
    private int currentDisplayType = DEFAULT_NO_FILTER;
    /**
     * Set by init; it stays false until then, and also when the filter-options query fails or
     * returns no rows.
     */
    private boolean displayFilteringOptions = false;

    public ExhibitorListDataBroker(Activity activity, boolean bookmarkItemOnly) {
        this.activity = activity;
        this.bookmarkItemOnly = bookmarkItemOnly;
    }

    /**
     * Reads the exhibitors (each booth record once, with its booth-group label) and whether the
     * show has exhibitor filters.
     */
    public void init() {
        // Bookmarks and booth labels are read before the exhibitor query, so each row is checked
        // and labelled in a single pass.
        HashSet<String> bookmarked = Bookmark.Exhibitor.getAllFromDb(activity);
        Map<String, String> boothLabels = new CustomBoothLabels(activity.getApplicationContext()).get();
        List<Exhibitor> exhibitors = new ArrayList<>();
        HashSet<String> seen = new HashSet<>();
        Cursor cursor = null;
        try {
            cursor = DatabaseHelper.getInstance(activity.getApplicationContext()).db.rawQuery(
                    QueryLibrary.ShowDb.with(activity).findAllExhibitorsQuery(activity), null);
            while (cursor.moveToNext()) {
                String keyId = cursor.getString(cursor.getColumnIndex("key_id"));
                String name = cursor.getString(cursor.getColumnIndex("company_name"));
                // Like the session and speaker lists, an empty bookmark set keeps every row.
                if (TextUtils.isEmpty(name) || !seen.add(keyId)
                        || (bookmarkItemOnly && bookmarked.size() > 0 && !bookmarked.contains(keyId))) {
                    // The empty-name test runs before seen.add, so a nameless row does not claim
                    // its key_id, and a later row with the same key and a name is still kept;
                    // among duplicates only the first named row survives.
                    continue;
                }
                Exhibitor exhibitor = new Exhibitor();
                exhibitor.setKeyId(keyId);
                exhibitor.setParentKey(cursor.getString(cursor.getColumnIndex("parent_key")));
                exhibitor.setName(name);
                exhibitor.setBooth(cursor.getString(cursor.getColumnIndex("booth_no")));
                String groupKey = cursor.getString(cursor.getColumnIndex("group_key"));
                exhibitor.setGroupKey(groupKey);
                // The label is set only for a non-empty group key found in the label map;
                // otherwise the Exhibitor keeps its default.
                if (!TextUtils.isEmpty(groupKey) && boothLabels.containsKey(groupKey)) {
                    exhibitor.setCustomBoothLabel(boothLabels.get(groupKey));
                }
                exhibitors.add(exhibitor);
            }
        } catch (Exception e) {
            // On a failure the rows read so far are kept, and init still goes on to check the
            // filter options.
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }
        // The field is replaced only after the loop, so a second init swaps in a fresh list rather
        // than appending to the old one.
        rawExhibitorList = exhibitors;
        displayFilteringOptions = hasRows(QueryLibrary.ShowDb.with(activity).getExhibitorFilterOptionsAndItems());
    }

    private boolean hasRows(String query) {
        Cursor cursor = null;
        try {
            cursor = DatabaseHelper.getInstance(activity.getApplicationContext()).db.rawQuery(query, null);
            // Only the row count matters here; any failure counts as no rows.
            return cursor.getCount() > 0;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (cursor != null) cursor.close();
        }
    }

    public List<Exhibitor> getRawExhibitorList() {
        return rawExhibitorList;
    }

    public boolean isDisplayFilteringOptions() {
        return displayFilteringOptions;
    }

    public int getCurrentDisplayType() {
        return currentDisplayType;
    }

    public void setPreFilter(ArrayList<String> exhibitorKeys) {
        // The list is kept as given, not copied, and used only while the display type is
        // PRE_FILTER_FIRST.
        preFilter = exhibitorKeys;
    }

    public void setUserFilter(ArrayList<String> exhibitorKeys) {
        // The list is kept as given, not copied, and used only while the display type is
        // USER_INPUT_FILTER.
        userFilter = exhibitorKeys;
    }

    public void setDisplayPreFilterFirst() {
        currentDisplayType = PRE_FILTER_FIRST;
    }

    public void setDisplayUserInputFilter() {
        currentDisplayType = USER_INPUT_FILTER;
    }

    public void setDisplayDefaultNoFilter() {
        currentDisplayType = DEFAULT_NO_FILTER;
    }

    public List<Exhibitor> getSortExhibitorsByCompanyNames() {
        return withHeaders(sorted(COMPANY_ORDER), this::companyHeader);
    }

    /**
     * Booths grouped by their first character, in number order within a group (101, 1001, 205);
     * exhibitors without a booth come last under "No Booth".
     */
    public List<Exhibitor> getSortExhibitorsByBoothNumber() {
        return withHeaders(sorted(BOOTH_ORDER), this::boothHeader);
    }

    private interface HeaderKey {
        String of(Exhibitor exhibitor);
    }

    private String companyHeader(Exhibitor exhibitor) {
        // Names reaching here are non-empty because init skips empty company names; "blue lake"
        // gives "B" and "24 hour" gives "#".
        char letter = Character.toUpperCase(exhibitor.getName().trim().charAt(0));
        return Character.isLetter(letter) ? String.valueOf(letter) : "#";
    }

    private String boothHeader(Exhibitor exhibitor) {
        // Takes the first character of the trimmed booth, upper-cased: "a12" gives "A" and "1001"
        // gives "1".
        return exhibitor.isEmptyBooth() ? "No Booth" : exhibitor.getBooth().trim().substring(0, 1).toUpperCase();
    }

    /**
     * The current display type's exhibitors in the given order; in pre-filter mode the matching
     * ones come first.
     */
    private List<Exhibitor> sorted(Comparator<Exhibitor> order) {
        // In PRE_FILTER_FIRST the two parts are sorted separately, so a header such as "A" can
        // appear among the matches and again among the rest. In USER_INPUT_FILTER, rest stays
        // empty and non-matching exhibitors are dropped.
        List<Exhibitor> first = new ArrayList<>();
        List<Exhibitor> rest = new ArrayList<>();
        for (Exhibitor exhibitor : rawExhibitorList) {
            switch (currentDisplayType) {
                case PRE_FILTER_FIRST:
                    (preFilter.contains(exhibitor.getKeyId()) ? first : rest).add(exhibitor);
                    break;
                case USER_INPUT_FILTER:
                    if (userFilter.contains(exhibitor.getKeyId())) first.add(exhibitor);
                    break;
                default:
                    first.add(exhibitor);
            }
        }
        Collections.sort(first, order);
        Collections.sort(rest, order);
        // Appending rest after first keeps the matching group on top, whatever the comparator
        // says.
        first.addAll(rest);
        return first;
    }

    private static List<Exhibitor> withHeaders(List<Exhibitor> exhibitors, HeaderKey headerKey) {
        List<Exhibitor> result = new ArrayList<>();
        // Starts as null, so the first exhibitor always opens a header row; an empty input gives
        // an empty result.
        String lastHeader = null;
        for (Exhibitor exhibitor : exhibitors) {
            String header = headerKey.of(exhibitor);
            // Writes into the raw Exhibitor objects, so each getter call overwrites what the
            // previous one set.
            exhibitor.setHeaderText(header);
            // A header row is inserted only when the key differs from the previous exhibitor's, so
            // equal keys must already be adjacent; keys A, A, B give rows [A], a1, a2, [B], b1.
            if (!header.equals(lastHeader)) {
                Exhibitor headerRow = new Exhibitor();
                headerRow.setHeader(true);
                headerRow.setHeaderText(header);
                result.add(headerRow);
                lastHeader = header;
            }
            result.add(exhibitor);
        }
        return result;
    }

    /**
     * Compares trimmed names ignoring case, so "beta" sorts before "Gamma".
     */
    private static final Comparator<Exhibitor> COMPANY_ORDER = (a, b) -> a.getName().trim().compareToIgnoreCase(b.getName().trim());

    private static final Comparator<Exhibitor> BOOTH_ORDER = (a, b) -> {
        // Empty booths sort after all others, and among themselves by company name.
        if (a.isEmptyBooth() || b.isEmptyBooth()) {
            return a.isEmptyBooth() == b.isEmptyBooth() ? COMPANY_ORDER.compare(a, b) : (a.isEmptyBooth() ? 1 : -1);
        }
        long numberA = leadingNumber(a.getBooth());
        long numberB = leadingNumber(b.getBooth());
        // 101 vs 205 differ and are both numbered; '1' minus '2' is negative, so 101 comes first.
        // 101 vs 1001 share a first digit, so Long.compare puts 101 first. A lettered booth like
        // "A5" has Long.MAX_VALUE and so follows every numbered booth.
        if (numberA != numberB) {
            // Numbered booths go by their first digit, as their headers do, so each header shows once
            int digitOrder = a.getBooth().trim().charAt(0) - b.getBooth().trim().charAt(0);
            boolean bothNumbered = numberA != Long.MAX_VALUE && numberB != Long.MAX_VALUE;
            return bothNumbered && digitOrder != 0 ? digitOrder : Long.compare(numberA, numberB);
        }
        // Reached when leading numbers match, as with "12A" vs "12b", or when both booths start
        // with a non-digit. The booth text, ignoring case, then decides, and the company name
        // breaks full ties.
        int result = a.getBooth().trim().compareToIgnoreCase(b.getBooth().trim());
        return result != 0 ? result : COMPANY_ORDER.compare(a, b);
    };

    private static long leadingNumber(String booth) {
        // The regex keeps the leading digits of the trimmed booth: "12A" gives "12", and "A5"
        // gives "", which maps to Long.MAX_VALUE.
        String digits = booth.trim().replaceFirst("^(\\d*).*$", "$1");
        // Cutting to 18 digits keeps Long.parseLong within range, since every 18-digit number is
        // below Long.MAX_VALUE; longer leading numbers compare by their first 18 digits.
        return digits.isEmpty() ? Long.MAX_VALUE : Long.parseLong(digits.length() > 18 ? digits.substring(0, 18) : digits);
    }
}
