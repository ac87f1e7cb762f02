/*
 * Reads every sponsor row from the show database once, at construction, and sorts the displayable
 * ones into named groups. Each group is split into rows by the row_x column, and the result is
 * kept in an in-memory list. Groups and rows keep the order in which they first appear in the
 * cursor, and sponsors keep cursor order within a row. The list is never refreshed, so a new
 * broker is needed to see database changes.
 */
package com.jalralor.showcase.ui1.sponsor;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.jalralor.showcase.db.DatabaseHelper;
import com.jalralor.showcase.obj.Sponsor;
import com.jalralor.showcase.querylibrary.QueryLibrary;
import com.jalralor.showcase.webservices.type.ImageWebservices;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class NewSponsorDataBroker {
    private Context context;
    /**
     * Groups in first-seen order; getCacheSponsorGroup returns this list itself, not a copy.
     */
    private List<SponsorGroup> cacheSponsorGroup;

    public NewSponsorDataBroker(Context context) {
        this.context = context;
        cacheSponsorGroup = new ArrayList<>();
        mapSponsorGroupObjFromDatabase();
    }

    public List<SponsorGroup> getCacheSponsorGroup() {
        return cacheSponsorGroup;
    }

    /**
     * Lookup ignores case, so "Gold" and "GOLD" share the first-seen group and keep its title. A
     * null name is treated as empty, and the empty-named group is set to hide its heading. The
     * second loop always finds at least the group just added.
     */
    private SponsorGroup findOrCreateSponsorGroupByName(String name) {
        if (name == null) name = "";
        for (SponsorGroup group : cacheSponsorGroup) {
            if (group.getTitle().equalsIgnoreCase(name)) {
                return group;
            }
        }
        SponsorGroup newGroup = new SponsorGroup(name);
        if (name.equals("")) newGroup.setDisplayGroundName(false);
        cacheSponsorGroup.add(newGroup);
        for (SponsorGroup group : cacheSponsorGroup) {
            if (group.getTitle().equalsIgnoreCase(newGroup.getTitle())) {
                return group;
            }
        }
        return null;
    }

    private void mapSponsorGroupObjFromDatabase() {
        // Build SQl Query and result
        String query = QueryLibrary.ShowDb.with(context).findAllSponsors();
        Cursor cursor = null;
        //Perform Query
        try {
            // Any failure while reading is printed and leaves the groups built so far; the finally
            // block closes the cursor either way.
            cursor = DatabaseHelper.getInstance(context).db.rawQuery(query, null);
            if (cursor.getCount() != 0) {
                if (cursor.moveToFirst()) {
                    do {
                        // Get Data
                        String key = cursor.getString(cursor.getColumnIndex("key_id"));
                        String name = cursor.getString(cursor.getColumnIndex("title"));
                        String group = cursor.getString(cursor.getColumnIndex("custom_text1"));
                        String picString = cursor.getString(cursor.getColumnIndex("custom_text2"));
                        String urlString = cursor.getString(cursor.getColumnIndex("custom_text4"));
                        // For display ordering
                        int row_x = cursor.getInt(cursor.getColumnIndex("row_x"));
                        int column_y = cursor.getInt(cursor.getColumnIndex("column_Y"));
                        int displaySponsor = cursor.getInt(cursor.getColumnIndexOrThrow("display_status"));
                        //Build sponsor object
                        if (displaySponsor != 1) {
                            SponsorGroup sponsorGroup = findOrCreateSponsorGroupByName(group);
                            if (sponsorGroup != null) {
                                sponsorGroup.add(buildSponsor(key,
                                        name,
                                        buildUrl(context, picString),
                                        urlString
                                ), row_x, column_y);
                            }
                        }
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Uses the fourth "|"-separated field of the picture column as the logo, so "a|b|c|logo.png"
     * gives "logo.png". With fewer than four fields, or an empty fourth field, an empty name is
     * passed on. Pattern.quote is needed because a bare | in a regex would split on the empty
     * string. Null or empty input returns null.
     */
    private static String buildUrl(Context context, String picString) {
        if (!TextUtils.isEmpty(picString)) {
            String[] sponsorImage = picString.split(Pattern.quote("|"));
            String imageOneUrl = (sponsorImage.length > 3 && !TextUtils.isEmpty(sponsorImage[3])) ? sponsorImage[3] : "";
            return ImageWebservices.getInstance(context).getSponsorLogo(imageOneUrl);
        }
        return null;
    }

    /**
     * A sponsor is text-only exactly when its image URL is null, which happens when the picture
     * column was null or empty.
     */
    private static Sponsor buildSponsor(String key, String name, String picString, String urlString) {
        Sponsor sponsor = new Sponsor();
        sponsor.setSponsorName(name);
        sponsor.setSponsorImageUrl(picString);
        sponsor.setSponsorUrl(urlString);
        sponsor.setSponsorKey(key);
        if (picString == null) {
            sponsor.setTextOnly(true);
        } else {
            sponsor.setTextOnly(false);
        }
        return sponsor;
    }

    /**
     * A named group of sponsor rows; displayGroundName tells the view whether to show its heading,
     * and it is true unless the title is empty.
     */
    public static class SponsorGroup {
        String title;
        List<Row> rowList;
        boolean displayGroundName;

        public SponsorGroup(String title) {
            this.displayGroundName = true;
            this.rowList = new ArrayList<Row>();
            this.title = title;
        }

        public boolean isDisplayGroundName() {
            return displayGroundName;
        }

        public void setDisplayGroundName(boolean displayGroundName) {
            this.displayGroundName = displayGroundName;
        }

        public String getTitle() {
            return title;
        }

        public List<Row> getRowList() {
            return rowList;
        }

        public void add(Sponsor sponsor, int row_x, int column_y) {
            findOrCreateRowById(row_x).getSponsorList().add(sponsor);
        }

        /**
         * Rows are matched by the string form of row_x, so every sponsor with row_x 2 lands in row
         * "2". New rows are appended, so row order follows first appearance, not numeric value.
         */
        private Row findOrCreateRowById(int id) {
            String strId = String.valueOf(id);
            for (Row row : rowList) {
                if (row.getRowId().equalsIgnoreCase(strId)) {
                    return row;
                }
            }
            Row row = new Row(strId);
            rowList.add(row);
            return row;
        }

        //sub class
        public static class Row {
            String rowId;
            List<Sponsor> sponsorList;

            public Row(String rowId) {
                this.sponsorList = new ArrayList<Sponsor>();
                this.rowId = rowId;
            }

            public String getRowId() {
                return rowId;
            }

            public List<Sponsor> getSponsorList() {
                return sponsorList;
            }
        }

    }
}
