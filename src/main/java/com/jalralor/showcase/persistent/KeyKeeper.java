/*
 * Holds app-wide session and configuration values in one shared instance, mostly backed by a
 * private SharedPreferences file named "GLOBAL". Getters read a preference with a default of null
 * (0, false or "" for a few), and setters write it with apply(). The master key, the badge ID and
 * the fallback for session auto-scroll come instead from SQLite queries built by QueryLibrary and
 * run on DatabaseHelper's database. The password lives only in a field of the single instance, so
 * it lasts only as long as the process.
 */
package com.jalralor.showcase.persistent;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.text.TextUtils;

import com.jalralor.showcase.db.DatabaseHelper;
import com.jalralor.showcase.querylibrary.QueryLibrary;

/**
 * Singleton that can be used anywhere across the app.
 * Class contains the current user and show keys as well as the application key.
 *
 * @see DatabaseHelper
 */
public class KeyKeeper {

    /**
     * Used both to open the preferences file and to reach DatabaseHelper and QueryLibrary. It is
     * whatever Context the first getInstance call passed, kept for the life of the instance.
     */
    private final Context context;
    private static KeyKeeper instance;

    /**
     * Every preference key below is read and written through this one file, so values set anywhere
     * in the app are seen by every caller.
     */
    private final SharedPreferences mPrefs;
    private String userPassword;
    /**
     * These strings are the stored key names. Renaming one leaves values already saved under the
     * old name unreadable.
     */
    private static final String USER_KEY = "USER_KEY";
    private static final String DEFAULT_USER_KEY = "DEFAULT_USER_KEY";
    private static final String DEFAULT_APPS_KEY = "DEFAULT_APPS_KEY";
    private static final String USER_EMAIL = "USER_EMAIL";
    private static final String USER_PASSWORD = "USER_PASSWORD";
    private static final String USER_BADGE = "USER_BADGE";
    private static final String DEVICE_ID = "DEVICE_ID";
    private static final String ROLETITLE = "ROLETITLE";
    private static final String ROLETYPE = "ROLETYPE";
    private static final String ACCESSRIGHTS = "ACCESSRIGHTS";
    private static final String PARENTKEYS = "PARENTKEYS";
    private static final String INVDTLKEYS = "INVDTLKEYS";
    private static final String SHOW_KEY = "SHOW_KEY";
    private static final String APPS_KEY = "APPS_KEY";
    private static final String CLIENT_KEY = "CLIENT_KEY";
    private static final String PINNED_BOOTH = "PINNED_BOOTH";
    private static final String FLOOR_PLAN_TIMESTAMP = "FLOOR_PLAN_TIMESTAMP";
    private static final String FCM_TOKEN = "FCM_TOKEN";
    private static final String USER_MESSAGING_LAST_UPDATE_DATE = "USER_MESSAGING_LAST_UPDATE_DATE";
    private static final String VEM_CONTRACTED = "VEM_CONTRACTED";
    private static final String FIRST_NAME = "FIRST_NAME";
    private static final String LAST_NAME = "LAST_NAME";
    private static final String AWS_API_TOKEN = "AWS_API_TOKEN";
    private static final String AWS_API_TOKEN_WHEN_DID_YOU_GET = "AWS_API_TOKEN_WHEN_DID_YOU_GET";
    private static final String GAMING_SCORE = "GAMING_SCORE";
    private static final String POWER_USER = "POWER_USER";
    private static final String SCROLL_SESSION_LIST = "SCROLL_SESSION_LIST";
    /**
     * Unlike the names above, these two are the stored values of SCROLL_SESSION_LIST. The auto
     * value is also matched against the database setting in isSessionAutoScroll.
     */
    private static final String AUTO_SCROLL_SESSION_LIST = "auto_scroll_session_list";
    private static final String MANUAL_SCROLL_SESSION_LIST = "manual_scroll_session_list";


    private KeyKeeper(Context applicationContext) {
        context = applicationContext;
        mPrefs = context.getSharedPreferences("GLOBAL", Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so that concurrent first calls create only one instance. Contexts passed on
     * later calls are ignored.
     */
    public static synchronized KeyKeeper getInstance(Context applicationContext) {
        if (instance == null) {
            instance = new KeyKeeper(applicationContext);
        }

        return instance;
    }

    /**
     * Returns "" when the query finds no row or throws. The exception is only printed, so callers
     * cannot tell a failure from a missing key.
     */
    public String getMasterKeyFromDb() {
        String masterKey = "";

        Cursor cursor = null;
        try {
            String query = QueryLibrary.UserDb.with(context).findMasterKeyQuery();
            cursor = DatabaseHelper.getInstance(context).db.rawQuery(query, null);
            if(cursor.getCount() > 0) {
                if(cursor.moveToFirst()) {
                    masterKey = cursor.getString(cursor.getColumnIndex("master_key"));
                }
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        finally {
            // Runs on success and on failure, so the cursor is closed on every path.
            if(cursor != null) {
                cursor.close();
            }
        }
        return masterKey;
    }

    public String getClientKey() {
        return mPrefs.getString(CLIENT_KEY, null);
    }

    public String getShowKey() {

        return mPrefs.getString(SHOW_KEY, null);
    }

    public String getUserKey() {

        return mPrefs.getString(USER_KEY, null);
    }

    public String getDefaultUserKey() {
        return mPrefs.getString(DEFAULT_USER_KEY,  null);
    }

    public String getDefaultAppsKey() {
        return mPrefs.getString(DEFAULT_APPS_KEY,  null);
    }

    public String getUserEmail() {
        return mPrefs.getString(USER_EMAIL, null);
    }

    public String getUserPassword() {
        return userPassword;
    }

    public String getDeviceID() {
        return mPrefs.getString(DEVICE_ID, null);
    }

    /**
     * The badge ID comes from the order_number column of a database query keyed by the current
     * user key, not from the preference that setUserBadgeID writes.
     */
    public String getUserBadgeID() {
        String query = QueryLibrary.ShowDb.with(context).getUserBadgeId(getUserKey());
        // Stays "0" when there is no row, when order_number is null or empty, or when the query
        // throws.
        String userBadgeId = "0";
        Cursor cursor = null;
        try {
            // attach() is called before the query on every call to this method.
            DatabaseHelper.getInstance(context).attach();
            cursor = DatabaseHelper.getInstance(context).db.rawQuery(query, null);
            if(cursor.getCount() > 0) {
                if(cursor.moveToFirst()) {
                    String orderNumber = cursor.getString(cursor.getColumnIndex("order_number"));
                    if(!TextUtils.isEmpty(orderNumber)) {
                        userBadgeId = orderNumber;
                    }
                }
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        finally {
            if(cursor != null) {
                cursor.close();
            }
        }
        return userBadgeId;
    }

    public String getRoleTitle() {
        return mPrefs.getString(ROLETITLE, null);
    }

    /**
     * Returns 0 when no role type has been stored.
     */
    public int getRoleType() {
        return mPrefs.getInt(ROLETYPE, 0);
    }

    public String getAccessRights() {
        return mPrefs.getString(ACCESSRIGHTS, null);
    }

    public String getParentKeys() {
        return mPrefs.getString(PARENTKEYS, null);
    }

    public String getInvdtlKeys() {
        return mPrefs.getString(INVDTLKEYS,  null);
    }

    public void setUserEmail(String userEmail) {
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a read right after this call already sees the new value.
        mPrefs.edit().putString(USER_EMAIL, userEmail).apply();
    }

    /**
     * The password is kept in memory only; a copy an earlier version wrote to the preferences file
     * is removed.
     */
    public void setUserPassword(String userPassword) {
        this.userPassword = userPassword;
        mPrefs.edit().remove(USER_PASSWORD).apply();
    }

    public void setUserBadgeID(String userBadgeID) {
        mPrefs.edit().putString(USER_BADGE, userBadgeID).apply();
    }

    public void setUserKey(String userKey) {
        mPrefs.edit().putString(USER_KEY, userKey).apply();
    }

    public void setDefaultUserKey(String userKey) {
        mPrefs.edit().putString(DEFAULT_USER_KEY, userKey).apply();
    }

    public void setDefaultAppsKey(String appsKey) {
        mPrefs.edit().putString(DEFAULT_APPS_KEY, appsKey).apply();
    }

    public void setApplicationKey(String appkey) { mPrefs.edit().putString(APPS_KEY, appkey).apply(); }

    public boolean isUserLoggedIn() {
        // True when the stored user key differs from the stored default user key. The comparison
        // uses String.equals, so case and whitespace count.
        return !getDefaultUserKey().equals(getUserKey());
    }

    public void setShowKey(String showKey) {
        mPrefs.edit().putString(SHOW_KEY, showKey).apply();
    }

    public String getApplicationKey() { mPrefs.getString(APPS_KEY, null); return mPrefs.getString(APPS_KEY, null); }

    public void setFloorPlanDateTime(String date) {
        mPrefs.edit().putString(FLOOR_PLAN_TIMESTAMP, date).apply(); }

    public String getFloorPlanDateTime(){
        return mPrefs.getString(FLOOR_PLAN_TIMESTAMP, null);
    }

    public void setPinnedBooth(String pinnedBoothKey) { mPrefs.edit().putString(PINNED_BOOTH, pinnedBoothKey).apply(); }

    public String getPinnedBooth(){
        return mPrefs.getString(PINNED_BOOTH, null);
    }

    public void setClientKey(String clientKey) { mPrefs.edit().putString(CLIENT_KEY, clientKey).apply(); }

    public void setRoleTitle(String roleTitle) { mPrefs.edit().putString(ROLETITLE, roleTitle).apply(); }

    public void setRoleType(int roleType) { mPrefs.edit().putInt(ROLETYPE, roleType).apply(); }

    public void setAccessRights(String accessRights) { mPrefs.edit().putString(ACCESSRIGHTS, accessRights).apply(); }

    public void setParentKeys(String parentKeys) { mPrefs.edit().putString(PARENTKEYS, parentKeys).apply(); }

    public void setInvdtlKeys(String invdtlKeys) { mPrefs.edit().putString(INVDTLKEYS, invdtlKeys).apply(); }

    public void setVemContracted(boolean vemContracted) {
        mPrefs.edit().putBoolean(VEM_CONTRACTED, vemContracted).apply(); }

    public String getSenderId() {

        return "FCM_SENDER_ID_PLACEHOLDER";
    }

    /**
     * Names are trimmed on both write and read, so values stored untrimmed are still returned
     * trimmed.
     */
    public String getUserFirstName() {
        String firstName = mPrefs.getString(FIRST_NAME, null);
        if(firstName != null){
            firstName = firstName.trim();
        }
        return firstName;
    }

    public void setUserFirstName(String userFirstName) {
        // A null name is stored as null, not as an empty string.
        userFirstName = userFirstName != null? userFirstName.trim(): userFirstName;
        mPrefs.edit().putString(FIRST_NAME, userFirstName).apply();
    }

    public String getUserLastName() {
        String lastName = mPrefs.getString(LAST_NAME, null);
        if(lastName != null){
            lastName = lastName.trim();
        }
        return lastName;
    }

    public void setUserLastName(String userLastName) {
        userLastName = userLastName != null? userLastName.trim(): userLastName;
        mPrefs.edit().putString(LAST_NAME, userLastName).apply();
    }

    public String getAwsApiToken() {
      // Returns "" rather than null when no token is stored.
      return mPrefs.getString(AWS_API_TOKEN,"");
    }

    public void setAwsApiToken(String awsApiToken) {
        // The token and the time it was saved go into one editor, so both are applied together.
        // The time is milliseconds since the epoch from System.currentTimeMillis().
        mPrefs.edit().putLong(AWS_API_TOKEN_WHEN_DID_YOU_GET, System.currentTimeMillis()).putString(AWS_API_TOKEN, awsApiToken).apply();
    }

    public long getAwsApiTokenTimeStamp() {
     // Returns 0 when no token has ever been set.
     return  mPrefs.getLong(AWS_API_TOKEN_WHEN_DID_YOU_GET,0);
    }

    public void setGamingScore(String gameScore) {
        mPrefs.edit().putString(GAMING_SCORE, gameScore).apply();
    }

    public String getGamingScore() {
        // Returns "" when no score is stored.
        return mPrefs.getString(GAMING_SCORE,"");
    }

    public void setPowerUser(boolean isPowerUser) {
        mPrefs.edit().putBoolean(POWER_USER, isPowerUser).apply(); }

    public boolean isPowerUser(){ return mPrefs.getBoolean(POWER_USER, false); }

    public boolean isVemContracted() { return mPrefs.getBoolean(VEM_CONTRACTED, false); }

    /**
     * The choice is stored as one of two strings, not as a boolean, so isSessionAutoScroll can
     * tell "not yet set" (null) apart from a manual choice.
     */
    public void setSessionAutoScroll(boolean isSessionAutoScoll){
        if(isSessionAutoScoll){
            mPrefs.edit().putString(SCROLL_SESSION_LIST, AUTO_SCROLL_SESSION_LIST).apply();
        }
        else {
            mPrefs.edit().putString(SCROLL_SESSION_LIST, MANUAL_SCROLL_SESSION_LIST).apply();
        }
    }

    /**
     * A value set through setSessionAutoScroll always wins. Only when none is stored does the
     * method read the show's setting from the database.
     */
    public boolean isSessionAutoScroll() {
        String  scrollStatus = mPrefs.getString(SCROLL_SESSION_LIST, null);
        if(scrollStatus == null) {
            // No stored preference yet: fall back to the show's setting in the database
            String query = QueryLibrary.ShowDb.with(context).getSessionAutoScrollQuery();
            Cursor cursor = null;
            try {
                // The database result is not written back to preferences, so this query runs on
                // every call until setSessionAutoScroll is used.
                cursor = DatabaseHelper.getInstance(context).db.rawQuery(query, null);
                if (cursor.getCount() > 0) {
                    if (cursor.moveToFirst()) {
                        // The setting is read from the section_text3 column of the first row.
                        String scrollSetting = cursor.getString(cursor.getColumnIndex("section_text3"));
                        if (!TextUtils.isEmpty(scrollSetting)) {
                            // The match ignores case, so "AUTO_SCROLL_SESSION_LIST" in the
                            // database gives true and "manual_scroll_session_list" gives false.
                            // The finally block still closes the cursor after this return.
                            return scrollSetting.equalsIgnoreCase(AUTO_SCROLL_SESSION_LIST);
                        }
                    }
                }
                // Reached when there is no row or the column is empty. Manual scrolling is then
                // the default.
                return false;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            // Reached only after an exception, which again falls back to manual scrolling.
            return false;
        }
        else {
            // The stored value is one of the two constants, compared ignoring case. For example,
            // "auto_scroll_session_list" gives true.
            return scrollStatus.equalsIgnoreCase(AUTO_SCROLL_SESSION_LIST);
        }
    }
}
