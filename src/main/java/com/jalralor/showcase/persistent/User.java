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
}
