/*
 * Builds show and user folder paths under the app's internal files directory and keeps the chosen
 * ones as absolute paths in the shared "GLOBAL" preferences. The client key is read from KeyKeeper
 * on every call, so each path follows whatever client key is current when a setter runs. Setters
 * create the folder on disk before saving its path.
 */
package com.jalralor.showcase.persistent;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;

/**
 * Show and user folders under the app's files directory: files/&lt;client key&gt;/&lt;show key&gt; and
 * files/&lt;client key&gt;/users/&lt;user key&gt;. The current ones are kept in the "GLOBAL" preferences.
 */
public class Folder {

    private static final String CURRENT_SHOW_FOLDER = "CURRENT_SHOW_FOLDER";
    private static final String DEFAULT_USER_FOLDER = "DEFAULT_USER_FOLDER";
    private static final String CURRENT_USER_FOLDER = "CURRENT_USER_FOLDER";

    private static Folder instance;
    private final Context context;
    private final SharedPreferences mPrefs;

    private Folder(Context applicationContext) {
        context = applicationContext;
        mPrefs = applicationContext.getSharedPreferences("GLOBAL", Context.MODE_PRIVATE);
    }

    public static synchronized Folder getInstance(Context context) {
        Context applicationContext = context.getApplicationContext();
        if (instance == null || instance.context != applicationContext) {
            instance = new Folder(applicationContext);
        }
        return instance;
    }

    public String findShowFolderById(String clientKey, String showKey) {
        // Only computes a path and creates nothing. Example: client key c1 and show key s9 give
        // <filesDir>/c1/s9.
        return new File(new File(context.getFilesDir(), clientKey), showKey).getAbsolutePath();
    }

    public String getCurrentShowFolder() {
        return mPrefs.getString(CURRENT_SHOW_FOLDER, null);
    }

    public void setCurrentShowFolder(String showKey) {
        String path = findShowFolderById(KeyKeeper.getInstance(context).getClientKey(), showKey);
        // The path is stored whatever mkdirs returns, so a folder that already exists is no
        // obstacle.
        new File(path).mkdirs();
        mPrefs.edit().putString(CURRENT_SHOW_FOLDER, path).apply();
    }

    public void setDefaultUserFolder(String userKey) {
        // Default and current user folders use the same path scheme; only the preference key
        // differs.
        mPrefs.edit().putString(DEFAULT_USER_FOLDER, userFolder(userKey)).apply();
    }

    public void setCurrentUserFolder(String userKey) {
        mPrefs.edit().putString(CURRENT_USER_FOLDER, userFolder(userKey)).apply();
    }

    private String userFolder(String userKey) {
        // The path is files/<client key>/users/<user key>, and computing it also creates the
        // folder on disk.
        File folder = new File(new File(new File(context.getFilesDir(), KeyKeeper.getInstance(context).getClientKey()), "users"), userKey);
        folder.mkdirs();
        return folder.getAbsolutePath();
    }
}
