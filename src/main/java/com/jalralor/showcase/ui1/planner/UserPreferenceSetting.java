/*
 * Keeps two per-user display settings in one private SharedPreferences file: how many milliseconds
 * before a session a reminder fires, and whether times use the phone's zone. The getters read the
 * store on every call, with defaults of 0 and false. The setters write through apply(), so a read
 * right after a set already sees the new value.
 */
package com.jalralor.showcase.ui1.planner;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The user's own settings: lead time of session reminders (0 = no reminder) and whether times are
 * shown in the phone's time zone.
 */
public class UserPreferenceSetting {
    private static final String PREFS = "USER_PREFERENCE_SETTING";
    private static final String MILLISECONDS_BEFORE_ALERT = "MILLISECONDS_BEFORE_ALERT";
    private static final String DISPLAY_PHONE_TIME_ZONE = "DISPLAY_PHONE_TIME_ZONE";

    private final SharedPreferences preferences;

    public UserPreferenceSetting(Context context) {
        // Takes the application context, so no Activity is held.
        preferences = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public long getMillisecondBeforeAlert() {
        return preferences.getLong(MILLISECONDS_BEFORE_ALERT, 0L);
    }

    public void setMillisecondsBeforeAlert(long milliseconds) {
        preferences.edit().putLong(MILLISECONDS_BEFORE_ALERT, milliseconds).apply();
    }

    public boolean shouldDisplayPhoneTimeZone() {
        return preferences.getBoolean(DISPLAY_PHONE_TIME_ZONE, false);
    }

    public void setDisplayPhoneTimeZone(boolean display) {
        preferences.edit().putBoolean(DISPLAY_PHONE_TIME_ZONE, display).apply();
    }
}
