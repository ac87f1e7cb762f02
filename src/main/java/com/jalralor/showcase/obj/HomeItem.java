/*
 * Models one menu entry whose fields are mostly filled from text columns by lenient setters. A
 * static lookup builds a partial entry straight from the show database, taking its SQL from
 * QueryLibrary and running it on the shared DatabaseHelper connection. getDrawable maps a few net
 * codes to bundled icons; all other entries carry their icon as a URL or location instead.
 */
package com.jalralor.showcase.obj;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.jalralor.showcase.R;
import com.jalralor.showcase.db.DatabaseHelper;
import com.jalralor.showcase.querylibrary.QueryLibrary;

/**
 * One entry of the home menu, the bottom navigation or the My Planner menu.
 */
public class HomeItem {
    private String keyId;
    /**
     * Code that selects the bundled icon in getDrawable. It is also the lookup value in
     * getHomeItemByNetCodeFromDb.
     */
    private int netCode;
    private String title;
    private String iconLocation;
    private String iconUrl;
    private String customUrl;
    private String updated;
    private int displayOrder;
    private boolean active;
    private boolean bottomNav;
    private boolean plannerIcon;

    public String getKeyId() {
        return keyId;
    }

    public void setKeyId(String keyId) {
        this.keyId = keyId;
    }

    public int getNetCode() {
        return netCode;
    }

    public void setNetCode(int netCode) {
        this.netCode = netCode;
    }

    public void setNetCode(String netCode) {
        // Overload for text columns. Integer.parseInt throws NumberFormatException for null, empty
        // or non-numeric text, so only numeric strings may be passed.
        this.netCode = Integer.parseInt(netCode);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIconLocation() {
        return iconLocation;
    }

    public void setIconLocation(String iconLocation) {
        this.iconLocation = iconLocation;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getCustomUrl() {
        return customUrl;
    }

    public void setCustomUrl(String customUrl) {
        this.customUrl = customUrl;
    }

    public void setUpdated(String updated) {
        this.updated = updated;
    }

    public int getDisplayOrder() {
        return displayOrder;
    }

    public void setDisplayOrder(String displayOrder) {
        // Null or empty text gives order 0; other text must be an integer. For example "3" gives
        // 3, while "3a" throws NumberFormatException.
        this.displayOrder = TextUtils.isEmpty(displayOrder) ? 0 : Integer.parseInt(displayOrder);
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(String active) {
        // Only the exact string "1" counts as active. "0", "true", " 1" and null all give false.
        this.active = "1".equals(active);
    }

    public void bottomNav(boolean bottomNav) {
        this.bottomNav = bottomNav;
    }

    public boolean isPlannerIcon() {
        return plannerIcon;
    }

    public void setPlannerIcon(boolean plannerIcon) {
        this.plannerIcon = plannerIcon;
    }

    /** Bundled icon for the items the app adds itself (Home, My Planner, Events), else -1. */
    public int getDrawable() {
        // Callers compare the result against -1 before using it as a drawable id.
        switch (netCode) {
            case 73:
                return R.drawable.bottom_nav_home;
            case 14:
                return R.drawable.bottom_nav_my_planner;
            case 71:
                return R.drawable.bottom_nav_events;
            default:
                return -1;
        }
    }

    /** The active menu row of this net code in the show database, or null. */
    public static HomeItem getHomeItemByNetCodeFromDb(Context context, int netCode) {
        HomeItem homeItem = null;
        Cursor cursor = null;
        try {
            // QueryLibrary decides which rows match. Only the first row of the result is read.
            String query = QueryLibrary.ShowDb.with(context).getHomeItemById(netCode);
            cursor = DatabaseHelper.getInstance(context).db.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                homeItem = new HomeItem();
                // Only key, title, net code, updated and bottom-nav are filled. The icon fields
                // and custom URL stay null, display order stays 0 and active stays false.
                homeItem.setKeyId(cursor.getString(cursor.getColumnIndexOrThrow("key_id")));
                homeItem.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("title")));
                homeItem.setNetCode(cursor.getInt(cursor.getColumnIndexOrThrow("net_code")));
                homeItem.setUpdated(cursor.getString(cursor.getColumnIndexOrThrow("updated")));
                // Any non-empty isbottomnav value marks the item as bottom navigation. Null or
                // empty leaves it off.
                homeItem.bottomNav(!TextUtils.isEmpty(cursor.getString(cursor.getColumnIndexOrThrow("isbottomnav"))));
            }
        } catch (Exception e) {
            // Exceptions, including IllegalArgumentException from getColumnIndexOrThrow when a
            // column is missing, are printed and not passed to the caller.
            e.printStackTrace();
        } finally {
            // The cursor is closed on every path. It is still null when the query call itself
            // throws, hence the check.
            if (cursor != null) cursor.close();
        }
        return homeItem;
    }
}
