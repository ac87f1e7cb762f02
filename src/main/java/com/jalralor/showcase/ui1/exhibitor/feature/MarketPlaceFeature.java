/*
 * Lists the distinct product titles an exhibitor answered on the show's filter questions, in
 * display order, using one query against the show database.
 */
package com.jalralor.showcase.ui1.exhibitor.feature;

import android.content.Context;
import android.database.Cursor;

import com.jalralor.showcase.db.DatabaseHelper;
import com.jalralor.showcase.obj.Exhibitor;
import com.jalralor.showcase.persistent.KeyKeeper;

import java.util.ArrayList;
import java.util.List;

/**
 * An exhibitor's products: the exhibitor filter items (frm_detail 670/93 questions) the exhibitor
 * answered; the same keys the dashboard's product tap filters the exhibitor list by.
 */
public class MarketPlaceFeature {
    private final Context context;

    public MarketPlaceFeature(Context context) {
        this.context = context;
    }

    public List<String> getProducts(Exhibitor exhibitor) {
        List<String> products = new ArrayList<>();
        String showKey = KeyKeeper.getInstance(context).getShowKey();
        // distinct collapses an answer reached through several matching frm_detail rows into a
        // single title.
        String query = "select distinct inv_detail.title from SHOW_DB.sur_detail " +
                "join SHOW_DB.inv_detail on inv_detail.key_id = sur_detail.inv_dtl_key and inv_detail.active = 1 " +
                "join SHOW_DB.frm_detail on frm_detail.link_key = inv_detail.parent_key and frm_detail.active = 1 " +
                "and frm_detail.type = 670 and frm_detail.sub_type = 93 and frm_detail.show_id = ? " +
                "where sur_detail.active = 1 and sur_detail.show_id = ? and sur_detail.parent_key = ? " +
                "order by inv_detail.display_order, inv_detail.title";
        Cursor cursor = null;
        try {
            // Bind arguments follow placeholder order in the SQL: the frm_detail show id, then the
            // sur_detail show id, then the exhibitor key.
            cursor = DatabaseHelper.getInstance(context).db.rawQuery(query, new String[]{showKey, showKey, exhibitor.getKeyId()});
            while (cursor.moveToNext()) {
                products.add(cursor.getString(0));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }
        // Empty when the exhibitor answered nothing or the query failed.
        return products;
    }
}
