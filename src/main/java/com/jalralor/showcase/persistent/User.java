/*
 * Thin facade over KeyKeeper and Folder for the login state; it holds only the application context
 * and reads or resets the keys stored there.
 */
package com.jalralor.showcase.persistent;

import android.content.Context;

/**
 * The person using the app.
 */
public class User {

    private final Context context;

    public User(Context context) {
        this.context = context.getApplicationContext();
    }

    public boolean isLoggedIn() {
        return KeyKeeper.getInstance(context).isUserLoggedIn();
    }

    /**
     * Back to the device's default user: the signed-in user's keys and details are forgotten.
     */
    public void signOut() {
        KeyKeeper keyKeeper = KeyKeeper.getInstance(context);
        // The default user and app keys are restored rather than cleared, so a usable identity
        // remains after sign-out.
        keyKeeper.setUserKey(keyKeeper.getDefaultUserKey());
        keyKeeper.setApplicationKey(keyKeeper.getDefaultAppsKey());
        keyKeeper.setUserEmail(null);
        keyKeeper.setUserPassword(null);
        keyKeeper.setUserBadgeID(null);
        keyKeeper.setUserFirstName(null);
        keyKeeper.setUserLastName(null);
        keyKeeper.setRoleTitle(null);
        keyKeeper.setRoleType(0);
        keyKeeper.setAccessRights(null);
        keyKeeper.setParentKeys(null);
        keyKeeper.setInvdtlKeys(null);
        // The user folder is switched last, after KeyKeeper holds the default key, and the folder
        // is created on disk if it is missing.
        Folder.getInstance(context).setCurrentUserFolder(keyKeeper.getDefaultUserKey());
    }
}
