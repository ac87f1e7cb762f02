/*
 * A singleton that stores one string, the current show database path, in the same private "GLOBAL"
 * preferences file that Folder uses.
 */
package com.jalralor.showcase.persistent;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Path of the show database in use, kept in the "GLOBAL" preferences.
 */
public class Database {

    private static final String CURRENT_SHOW_DATABASE = "CURRENT_SHOW_DATABASE";

    private static Database instance;
    private final Context context;
    private final SharedPreferences mPrefs;

    private Database(Context applicationContext) {
        context = applicationContext;
        mPrefs = applicationContext.getSharedPreferences("GLOBAL", Context.MODE_PRIVATE);
    }

    public static synchronized Database getInstance(Context context) {
        Context applicationContext = context.getApplicationContext();
        // Contexts are compared by identity, so a different application context gets a fresh
        // instance instead of the cached one.
        if (instance == null || instance.context != applicationContext) {
            instance = new Database(applicationContext);
        }
        return instance;
    }

    public String getCurrentShowDatabase() {
        // Null until a path has been set.
        return mPrefs.getString(CURRENT_SHOW_DATABASE, null);
    }

    public void setCurrentShowDatabase(String path) {
        // apply() writes to disk in the background, but the new value can be read at once.
        mPrefs.edit().putString(CURRENT_SHOW_DATABASE, path).apply();
    }
}
