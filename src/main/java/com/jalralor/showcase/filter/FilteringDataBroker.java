/*
 * Builds the filter screens of the session and exhibitor lists from the show database and counts
 * how many items a selection would match. Configurator.get fills a list of FilterOptions groups,
 * each holding Items, from SQL queries, then optionally marks as selected the items that Helper
 * saved earlier. The UI toggles Items through the live lists the getters return. Helper.save
 * stores the checked keys as a JSON array in shared preferences, keyed by the type number such as
 * "1000". getItemCountByFilterKeys takes checked keys and returns how many items they would show.
 */
package com.jalralor.showcase.filter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import com.jalralor.showcase.db.DatabaseHelper;
import com.jalralor.showcase.querylibrary.QueryLibrary;
import com.jalralor.showcase.ui1.session.SessionListDataBroker;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

/**
 * Filter options and items of the session (1000) and exhibitor (2000) lists, read from the show
 * database, with the user's last selection kept per type.
 */
public class FilteringDataBroker {
    /**
     * Type codes passed as the type argument; any value other than SESSION_FILTER is handled as
     * the exhibitor filter, and the code's decimal text is also the preference key used by Helper.
     */
    public static final int SESSION_FILTER = 1000;
    public static final int EXHIBITOR_FILTER = 2000;

    /**
     * Returns true only when the session filter-option query yields at least one row; a query
     * failure is printed and reported as false, the same as having no options.
     */
    public static boolean displaySessionFilteringOptions(Activity activity) {
        String query = QueryLibrary.ShowDb.with(activity.getApplicationContext()).findSessionFilterOptions();
        try (Cursor cursor = DatabaseHelper.getInstance(activity.getApplicationContext()).db.rawQuery(query, null)) {
            return cursor.getCount() > 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Sessions matching all keys, or exhibitors matching any key; in bookmark-only mode only the
     * bookmarked ones count.
     */
    public static int getItemCountByFilterKeys(Activity activity, ArrayList<String> keys, int type, boolean bookmarkOnly, ArrayList<String> bookmarkKeyIds) {
        if (type == SESSION_FILTER) {
            // Session counting is handed to SessionListDataBroker, which receives the bookmark
            // flag and the bookmark keys itself.
            return new SessionListDataBroker(activity, 11, bookmarkOnly).getFilteredSessionCount(keys, bookmarkKeyIds);
        }
        // A set collects exhibitor keys across all filter keys, so an exhibitor matched by two
        // keys counts once: A giving {e1,e2} and B giving {e2,e3} count 3. Unlike the other
        // readers here, query failures are not caught and reach the caller.
        Set<String> exhibitorKeys = new HashSet<>();
        for (String key : keys) {
            String query = QueryLibrary.ShowDb.with(activity.getApplicationContext()).findExhibitorKeyFromFilterKey(key);
            try (Cursor cursor = DatabaseHelper.getInstance(activity.getApplicationContext()).db.rawQuery(query, null)) {
                while (cursor.moveToNext()) {
                    exhibitorKeys.add(cursor.getString(cursor.getColumnIndex("exhibitorKey")));
                }
            }
        }
        if (bookmarkOnly) {
            // Bookmark mode keeps only exhibitors whose key is in bookmarkKeyIds; {e1,e2,e3} with
            // bookmarks [e2,e9] counts 1.
            exhibitorKeys.retainAll(bookmarkKeyIds);
        }
        return exhibitorKeys.size();
    }

    /**
     * Holds the option groups of one filter type for one screen; the selection itself lives in the
     * Items' selected flags.
     */
    public static class Configurator {
        /**
         * Filled once by get through one of the load methods; getFilterOptions hands out this same
         * live list.
         */
        private final List<FilterOptions> filterOptions = new ArrayList<>();

        /**
         * Options and items of this type; with loadRecent the last saved selection is checked.
         */
        public static Configurator get(Activity activity, int type, boolean loadRecent) {
            Context context = activity.getApplicationContext();
            Configurator configurator = new Configurator();
            if (type == SESSION_FILTER) {
                configurator.loadSessionOptions(context);
            } else {
                configurator.loadExhibitorOptions(context);
            }
            if (loadRecent) {
                // Every item is set explicitly, so items absent from the saved set end up
                // unchecked; with nothing saved, load parses "[]" into an empty set and all items
                // are cleared.
                Set<String> recent = Helper.load(context, type);
                for (FilterOptions options : configurator.filterOptions) {
                    for (FilterOptions.Item item : options.filterItemList) {
                        item.selected = recent.contains(item.keyId);
                    }
                }
            }
            return configurator;
        }

        /**
         * One query lists the option groups, and a second query on each group's net_code reads its
         * items, so groups keep the outer query's order. A failure stops loading, but the groups
         * already added are kept.
         */
        private void loadSessionOptions(Context context) {
            QueryLibrary.ShowDb showDb = QueryLibrary.ShowDb.with(context);
            try (Cursor cursor = DatabaseHelper.getInstance(context).db.rawQuery(showDb.findSessionFilterOptions(), null)) {
                while (cursor.moveToNext()) {
                    FilterOptions options = new FilterOptions(cursor.getString(cursor.getColumnIndex("title")));
                    int netCode = cursor.getInt(cursor.getColumnIndex("net_code"));
                    try (Cursor items = DatabaseHelper.getInstance(context).db.rawQuery(showDb.findSessionFilterItems(netCode, netCode), null)) {
                        while (items.moveToNext()) {
                            options.filterItemList.add(new FilterOptions.Item(items.getString(items.getColumnIndex("key_id")), items.getString(items.getColumnIndex("title"))));
                        }
                    }
                    filterOptions.add(options);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * One joined query returns a row per answer. Rows are grouped by the question key_id, and
         * the first row of a question supplies its title. The LinkedHashMap keeps questions in
         * first-seen order, and groups read before a failure are still added.
         */
        private void loadExhibitorOptions(Context context) {
            LinkedHashMap<String, FilterOptions> byQuestion = new LinkedHashMap<>();
            String query = QueryLibrary.ShowDb.with(context).getExhibitorFilterOptionsAndItems();
            try (Cursor cursor = DatabaseHelper.getInstance(context).db.rawQuery(query, null)) {
                while (cursor.moveToNext()) {
                    String questionKey = cursor.getString(cursor.getColumnIndex("key_id"));
                    FilterOptions options = byQuestion.get(questionKey);
                    if (options == null) {
                        options = new FilterOptions(cursor.getString(cursor.getColumnIndex("title")));
                        byQuestion.put(questionKey, options);
                    }
                    options.filterItemList.add(new FilterOptions.Item(cursor.getString(cursor.getColumnIndex("answerKey")), cursor.getString(cursor.getColumnIndex("answerTitle"))));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            filterOptions.addAll(byQuestion.values());
        }

        public List<FilterOptions> getFilterOptions() {
            return filterOptions;
        }

        /**
         * Clears the checks in memory only; the saved recent selection changes only when
         * Helper.save is called.
         */
        public void unSelectAllItems() {
            for (FilterOptions options : filterOptions) {
                for (FilterOptions.Item item : options.filterItemList) {
                    item.selected = false;
                }
            }
        }

        /**
         * Builds the full key list just to test it; true once any item of any group is checked.
         */
        public boolean hasCheckedItems() {
            return getCheckedItemIDs().size() > 0;
        }

        /**
         * Keys come in group order, then item order; a key_id that appears in two groups and is
         * checked in both is listed twice.
         */
        public List<String> getCheckedItemIDs() {
            List<String> keys = new ArrayList<>();
            for (FilterOptions options : filterOptions) {
                for (FilterOptions.Item item : options.filterItemList) {
                    if (item.selected) keys.add(item.keyId);
                }
            }
            return keys;
        }

        public static class FilterOptions {
            private final String label;
            private final List<Item> filterItemList = new ArrayList<>();

            FilterOptions(String label) {
                this.label = label;
            }

            public String getLabel() {
                return label;
            }

            public List<Item> getFilterItemList() {
                return filterItemList;
            }

            /**
             * One selectable value: keyId is what is saved and matched, title is what is shown.
             */
            public static class Item {
                private final String keyId;
                private final String title;
                private boolean selected;

                Item(String keyId, String title) {
                    this.keyId = keyId;
                    this.title = title;
                }

                public String getKeyId() {
                    return keyId;
                }

                public String getTitle() {
                    return title;
                }

                public boolean isSelected() {
                    return selected;
                }

                public void setSelected(boolean selected) {
                    this.selected = selected;
                }
            }
        }

        /**
         * Keeps the checked item keys of each filter type ("recent filter").
         */
        public static class Helper {
            private static final String PREFS = "FILTER_CONFIGURATOR";

            /**
             * Overwrites the previous selection of this type with the currently checked keys as a
             * JSON array; apply writes in the background.
             */
            public static void save(Activity activity, int type, Configurator configurator) {
                prefs(activity).edit().putString(String.valueOf(type), new Gson().toJson(configurator.getCheckedItemIDs())).apply();
            }

            /**
             * Reads the JSON array saved for the type, or "[]" when nothing was saved, and returns
             * it as a set so Configurator.get tests membership.
             */
            public static Set<String> load(Context context, int type) {
                String json = prefs(context).getString(String.valueOf(type), "[]");
                return new Gson().fromJson(json, new TypeToken<HashSet<String>>() {}.getType());
            }

            private static SharedPreferences prefs(Context context) {
                return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            }
        }
    }
}
