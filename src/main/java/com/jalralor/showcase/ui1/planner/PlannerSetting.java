/*
 * Stores a single planner switch in private shared preferences through one process-wide instance.
 */
package com.jalralor.showcase.ui1.planner;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Planner switches kept on the device: whether the gaming leaderboard runs in power-user mode.
 */
public class PlannerSetting {
    private static final String PREFS = "PLANNER_SETTING";
    private static final String DISPLAY_GAMING_LEADING_BOARD = "DISPLAY_GAMING_LEADING_BOARD";
    private static PlannerSetting instance;

    private final SharedPreferences preferences;

    private PlannerSetting(Context context) {
        // The application context is used, so the singleton never holds on to an activity.
        preferences = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so that concurrent first calls create only one instance. Only the context from
     * the first call is ever used.
     */
    public static synchronized PlannerSetting getInstance(Context context) {
        if (instance == null) {
            instance = new PlannerSetting(context);
        }
        return instance;
    }

    public boolean getDisplayGamingLeadingBoard() {
        // Reads false until a value has been stored.
        return preferences.getBoolean(DISPLAY_GAMING_LEADING_BOARD, false);
    }

    public void setDisplayGamingLeadingBoard(boolean display) {
        // apply writes in the background; later reads in this process already see the new value.
        preferences.edit().putBoolean(DISPLAY_GAMING_LEADING_BOARD, display).apply();
    }
}
