/*
 * Static wrappers that give networking code the user's registration key and the appointment query
 * text.
 */
package com.jalralor.showcase.ui1.exhibitor.renderengine;

import android.content.Context;

import com.jalralor.showcase.persistent.KeyKeeper;
import com.jalralor.showcase.querylibrary.QueryLibrary;

/**
 * Keys and queries of the networking (render engine) appointments.
 */
public class RenderEngineQuery {

    /**
     * The user's registration (master) key in this show, "" when not registered.
     */
    public static String getRegistrationKey(Context context) {
        return KeyKeeper.getInstance(context).getMasterKeyFromDb();
    }

    public static String getAppointments(Context context, String profileId) {
        // Returns SQL text, not results; the caller runs it.
        return QueryLibrary.UserDb.with(context).findAppointments(profileId);
    }
}
