/*
 * Builds raw SQL SELECT strings for the floor plan screens. Each static method only returns text,
 * and callers run it against the local database with rawQuery. Every caller-supplied key goes
 * through escape and is wrapped in single quotes. The optional setup key adds a parent_key filter
 * only when it is non-empty. Several queries end in descending order of updated, so a caller
 * reading only the first row gets the most recently updated record.
 */
package com.jalralor.showcase.floorplan;

import android.text.TextUtils;

/**
 * This class creates all the queries to be
 * called to the database for the Floor Plan work
 */

class FloorPlanQuery {

    // Doubles single quotes so a value cannot break out of its SQL string literal.
    private static String escape(String value) {
        // Example: O'Neil becomes O''Neil. A null value stays null, and string concatenation then
        // writes the four letters null between the quotes.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Returns the key_id of active inv_mast rows of type 619 and sub_type 10 in the show, newest
     * first, so the first cursor row is the latest record.
     */
    static String getLinkKeyForFloorPlan(String showKey, String setupKey){

        String queryString = "Select inv_mast.key_id " +
                "from SHOW_DB.inv_mast " +
                "where inv_mast.show_id = '" + escape(showKey) + "' " +
                "and inv_mast.active = 1 " +
                "and inv_mast.sub_type = 10 " +
                "and inv_mast.type = 619 ";


        // TextUtils.isEmpty is true for both null and an empty string, so either one leaves the
        // query covering every setup of the show.
        if (!TextUtils.isEmpty(setupKey)) {
            queryString += "and inv_mast.parent_key = '" + escape(setupKey) + "' ";
        }
        // The ordering clause has to be appended after the optional filter, because SQL requires
        // ORDER BY to follow every WHERE condition.
        queryString += "order by updated desc ";


        return queryString;
    }

    /**
     * Returns one row per active floor plan shape of the show, joined with the contract rows that
     * share its booth number and with its group. The left joins keep shapes that have no exhibitor
     * or group, with those columns null. Aliases such as group_id are read by name in
     * v6FloorPlanDataBroker, so renaming one breaks that lookup.
     */
    static String getBooth(String showKey, String setupKey){
        String queryString = "SELECT sup_mast.key_id group_id,inv_mast.title, inv_mast.key_id, inv_mast.size_x, inv_mast.size_y, inv_mast.booth_no," +
                " inv_mast.loc_x, inv_mast.loc_y, inv_mast.status, inv_mast.warning_qty, inv_mast.custom_text1, inv_mast.custom_text2, inv_mast.custom_text3, " +
                "inv_mast.custom_text6, inv_mast.custom_text7, inv_mast.custom_text8, inv_mast.custom_text9, inv_mast.custom_text10, con_parent.company_name, " +
                "con_parent.company_name as override_company_name , con_parent.key_id as exhibtior_key, con_parent.status as exhibitorstatus," +
                " con_detail.status as colorStatus, inv_mast.sub_type " +
                "FROM SHOW_DB.inv_mast left join SHOW_DB.con_detail on con_detail.booth_no = inv_mast.booth_no " +
                "and con_detail.active = 1 and con_detail.show_id = '" + escape(showKey) + "' and con_detail.type = 407 " +
                "left join SHOW_DB.con_parent on con_detail.parent_key = con_parent.key_id " +
                "and con_parent.active = 1 and con_parent.show_id = '" + escape(showKey) + "' and con_parent.active = 1 " +
                "and (con_parent.type = 623 or (con_parent.type = 653 and con_parent.status = 2)) " +
                "and con_parent.status in (2,3,4) " +


                "left join con_parent con_parent2 on con_parent.key_id = con_parent2.parent_key and con_parent2.active = 1 " +

               "left join SHOW_DB.sup_mast on (inv_mast.group_key = sup_mast.key_id) and sup_mast.active = 1 " +

                "WHERE inv_mast.show_id = '" + escape(showKey) + "' " +
                "and inv_mast.active = 1 " +
                "and inv_mast.type = 619 " +
                "and inv_mast.sub_type in (1,2, 55, 56, 59, 66) " +
                "and inv_mast.custom_text1 IS NOT NULL and inv_mast.status in (1,2) ";

        // Callers passing an empty setup key, as getBooths does, get shapes from every setup of
        // the show.
        if (!TextUtils.isEmpty(setupKey)) {
            queryString += "and inv_mast.parent_key = '" + escape(setupKey) + "' ";
        }

        return queryString;
    }


    /**
     * Returns company, key and statuses for one booth number. The inner join means a booth with no
     * matching contract row yields an empty cursor rather than a row of nulls.
     */
    static String getExhibitorStatus(String showKey, String boothNumber){

        String queryString = "select con_parent.company_name, con_parent.key_id, con_parent.status as status, " +
                "con_detail.status as colorStatus, con_detail.booth_no " +
                "from SHOW_DB.con_parent " +
                "join SHOW_DB.con_detail on con_detail.parent_key = con_parent.key_id " +
                "and con_detail.show_id = '" + escape(showKey) + "' " +
                "and con_detail.active = 1 " +
                "and con_detail.type = 407 " +
                "and con_detail.booth_no = '" + escape(boothNumber) + "' " +
                "Where con_parent.show_id = '" + escape(showKey) + "' " +
                "and con_parent.active = 1 " +
                "and (con_parent.type = 623 or (con_parent.type = 653 and con_parent.status = 2)) " +
                "and con_parent.status in (2,3,4)";
        return queryString;
    }

    /**
     * Uses the same type, sub_type, coordinate and status filters as getBooth, so a key matches
     * here only if that shape would also be loaded there. The key_id condition narrows the result
     * to rows with that key.
     */
    static String getHotSpotInformation(String showKey, String hotSpotKey, String setupKey){

        String query = "SELECT inv_mast.title, inv_mast.key_id, inv_mast.link_key, inv_mast.description " +
                "FROM SHOW_DB.inv_mast " +
                "WHERE inv_mast.show_id = '" + escape(showKey) + "' " +
                "and inv_mast.type = 619 and inv_mast.sub_type in (1,2, 55, 56, 59, 66) " +
                "and inv_mast.active = 1 " +
                "and inv_mast.key_id = '" + escape(hotSpotKey) + "' " +
                "and inv_mast.custom_text1 IS NOT NULL and inv_mast.status in (1,2) ";

        if (!TextUtils.isEmpty(setupKey)) {
            query += "and inv_mast.parent_key = '" + escape(setupKey) + "' ";
        }

        return query;
    }

    /**
     * Returns the stored width and height of the sub_type 9 record, newest first, so the first row
     * holds the latest size.
     */
    static String getCanvas(String showKey, String setupKey){
        String toReturn = "select inv_mast.size_x, inv_mast.size_y " +
                "FROM SHOW_DB.inv_mast " +
                "WHERE inv_mast.show_id = '" + escape(showKey) + "' " +
                "and inv_mast.active = 1 " +
                "and inv_mast.type = 619 " +
                "and inv_mast.sub_type = 9 ";



        if (!TextUtils.isEmpty(setupKey)) {
            toReturn += "and inv_mast.parent_key = '" + escape(setupKey) + "' ";
        }

        toReturn += "Order by updated desc";

        return toReturn;
    }


    /**
     * Same shape as getCanvas but for sub_type 50 rows. The unprefixed size_x and size_y are
     * unambiguous because only inv_mast appears in the FROM clause.
     */
    static String getFloorMapOffset(String showKey, String setupKey){
        String query = "select size_x, size_y " +
                "FROM SHOW_DB.inv_mast " +
                "where inv_mast.show_id = '" + escape(showKey) + "' " +
                "and inv_mast.active = 1 " +
                "and inv_mast.type = 619 " +
                "and inv_mast.sub_type = 50 ";

        if (!TextUtils.isEmpty(setupKey)) {
            query += "and inv_mast.parent_key = '" + escape(setupKey) + "' ";
        }

        query += "Order by updated desc";

        return query;
    }

    /**
     * Maps custom_text1 through custom_text6 of the sub_type 11 record to named colour columns.
     * The mapping differs from getGroupBoothColors, where custom_text2 is the available colour and
     * custom_text3 the hold colour.
     */
    static String getBoothColorForSetup(String showKey, String setupKey){

        String query = "Select inv_mast.custom_text1 as sold_color, inv_mast.custom_text2 as hold_color, inv_mast.custom_text3 as available_color, " +
                "inv_mast.custom_text4 as reserved_color, inv_mast.custom_text5 as selected_color, " +
                "inv_mast.custom_text6 as border_color from SHOW_DB.inv_mast " +
                "where inv_mast.show_id = '" + escape(showKey) + "' " +
                "and inv_mast.active = 1 " +
                "and inv_mast.sub_type = 11 " +
                "and inv_mast.type = 619 ";

        if (!TextUtils.isEmpty(setupKey)) {
            query += "and inv_mast.parent_key = '" + escape(setupKey) + "' ";
        }
        return query;
    }

    /**
     * Lists group colour settings in display order. Here group_id is sup_mast.key_id, the same
     * value getBooth returns as group_id, so booths can be matched to their group colours.
     */
    static String getGroupBoothColors(String showKey){
        return "select sup_mast.key_id as group_id, sup_mast.title, sup_mast.description, sup_mast.custom_text1 as sold_color, " +
                "sup_mast.custom_text2 as available_color, sup_mast.custom_text3 as hold_color, sup_mast.custom_text5 as reserved_color, " +
                "sup_mast.display_order From SHOW_DB.sup_mast " +
                "where sup_mast.active = 1 and sup_mast.show_id = '" + escape(showKey) + "' and sup_mast.type = 904 Order by sup_mast.display_order";
    }

    /**
     * Descending updated with Limit 1 yields a single timestamp: the latest change among sub_type
     * 1 booth rows only. An empty cursor means no such booth exists.
     */
    static String getLatestBoothUpdate(String showKey, String setupKey){
        String query = "SELECT inv_mast.updated FROM SHOW_DB.inv_mast " +
                "WHERE inv_mast.show_id = '" + escape(showKey) + "' and inv_mast.type = 619 and inv_mast.sub_type = 1 " +
                "and inv_mast.active = 1 and inv_mast.custom_text1 IS NOT NULL and inv_mast.status in (1,2) ";

        if (!TextUtils.isEmpty(setupKey)) {
            query += "and inv_mast.parent_key = '" + escape(setupKey) + "' ";
        }

        query += "Order by inv_mast.updated desc Limit 1";

        return query;

    }

    /**
     * Lists the show's floor plan entries in ascending display_order. Unlike most methods here, it
     * takes no setup key.
     */
    static String getFloorPlanListQuery(String showKey){

       return   "select key_id, title, display_order " +
                "from SHOW_DB.sup_mast " +
                "where show_id = '" + escape(showKey) + "' " +
                "and type = 979 " +
                "and active = 1 " +
                "Order by display_order asc ";

    }

}
