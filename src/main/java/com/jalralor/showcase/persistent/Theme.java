/*
 * Caches four show colours in a singleton and rereads them from the show database only when the
 * pair of show key and database path changes. Every getInstance call runs load, which returns at
 * once when either part is missing or the pair matches the last one read. A read first resets all
 * colours to their defaults, then overrides them from the theme row. Colour strings may be
 * comma-separated RGB or hex.
 */
package com.jalralor.showcase.persistent;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.text.TextUtils;

import com.jalralor.showcase.db.DatabaseHelper;
import com.jalralor.showcase.querylibrary.QueryLibrary;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Show colours from the show database (frm_detail type 641 sub_type 3: section_text1 top bar,
 * section_text3 bottom bar, section_text7 selected and section_text8 unselected navigation item),
 * with defaults while no show is loaded. Read once per show database.
 */
public class Theme {

    private static final int DEFAULT_TOP = Color.parseColor("#1565C0");
    private static final int DEFAULT_BOTTOM = Color.WHITE;
    private static final int DEFAULT_SELECT = Color.parseColor("#1565C0");
    private static final int DEFAULT_UNSELECT = Color.parseColor("#616161");
    /**
     * Must match the whole string: three decimal components, checked after all whitespace has been
     * removed.
     */
    private static final Pattern RGB = Pattern.compile("(\\d+),(\\d+),(\\d+)");

    private static Theme instance;
    private final Context context;
    /**
     * Holds "<showKey>|<database path>" of the last attempted read; null before the first one.
     */
    private String loadedFor;
    private int themeColorTop = DEFAULT_TOP;
    private int themeColorBottom = DEFAULT_BOTTOM;
    private int navDrawerButtonSelectColor = DEFAULT_SELECT;
    private int navDrawerButtonUnSelectColor = DEFAULT_UNSELECT;

    private Theme(Context applicationContext) {
        context = applicationContext;
    }

    public static synchronized Theme getInstance(Context context) {
        Context applicationContext = context.getApplicationContext();
        if (instance == null || instance.context != applicationContext) {
            instance = new Theme(applicationContext);
        }
        // load runs on every lookup, so a change of show is picked up without an explicit reset.
        instance.load();
        return instance;
    }

    private void load() {
        String showKey = KeyKeeper.getInstance(context).getShowKey();
        String showDatabase = Database.getInstance(context).getCurrentShowDatabase();
        String key = showKey + "|" + showDatabase;
        // With either part null, nothing is read and the previous colours stay as they were.
        if (showKey == null || showDatabase == null || key.equals(loadedFor)) {
            return;
        }
        // The key is recorded before the query runs, so a failed read is not retried for the same
        // show until the key changes.
        loadedFor = key;
        // Defaults are restored first, so colours from a previous show never carry over to a show
        // whose row lacks them.
        themeColorTop = DEFAULT_TOP;
        themeColorBottom = DEFAULT_BOTTOM;
        navDrawerButtonSelectColor = DEFAULT_SELECT;
        navDrawerButtonUnSelectColor = DEFAULT_UNSELECT;
        try {
            DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
            databaseHelper.attach();
            try (Cursor cursor = databaseHelper.db.rawQuery(QueryLibrary.ShowDb.with(context).themeColor(), null)) {
                if (cursor.moveToFirst()) {
                    themeColorTop = parse(cursor.getString(0), DEFAULT_TOP);
                    // No colour reads column index 1; columns 0, 2, 3 and 4 map to top, bottom,
                    // selected and unselected.
                    themeColorBottom = parse(cursor.getString(2), DEFAULT_BOTTOM);
                    navDrawerButtonSelectColor = parse(cursor.getString(3), DEFAULT_SELECT);
                    navDrawerButtonUnSelectColor = parse(cursor.getString(4), DEFAULT_UNSELECT);
                }
            }
        } catch (Exception e) {
            // An exception keeps the colours assigned so far and the reset defaults for the rest.
            e.printStackTrace();
        }
    }

    public int getThemeColorTop() {
        return themeColorTop;
    }

    public int getThemeColorBottom() {
        return themeColorBottom;
    }

    public int getNavDrawerButtonSelectColor() {
        return navDrawerButtonSelectColor;
    }

    public int getNavDrawerButtonUnSelectColor() {
        return navDrawerButtonUnSelectColor;
    }

    /**
     * Reads "r,g,b" or "#RRGGBB" / "RRGGBB" (or with alpha); anything else gives 0.
     */
    public static int convertStringToColor(String color) {
        // An unparseable value gives 0 here, which is fully transparent black.
        return parse(color, 0);
    }

    private static int parse(String color, int defaultColor) {
        if (TextUtils.isEmpty(color)) {
            return defaultColor;
        }
        // Example: " 12, 34 ,56" becomes "12,34,56", matches RGB and gives Color.rgb(12, 34, 56).
        String value = color.replaceAll("\\s", "");
        Matcher matcher = RGB.matcher(value);
        if (matcher.matches()) {
            return Color.rgb(Integer.parseInt(matcher.group(1)), Integer.parseInt(matcher.group(2)),
                    Integer.parseInt(matcher.group(3)));
        }
        try {
            // A bare hex value such as "1565C0" gets a "#" prefix. parseColor throws
            // IllegalArgumentException unless 6 or 8 hex digits follow, and that case falls back
            // to the default.
            return Color.parseColor(value.startsWith("#") ? value : "#" + value);
        } catch (IllegalArgumentException e) {
            return defaultColor;
        }
    }
}
