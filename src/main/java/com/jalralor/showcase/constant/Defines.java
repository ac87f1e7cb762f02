/*
 * Exposes a fixed switch; isClientApps always returns true.
 */
package com.jalralor.showcase.constant;

/**
 * Build-wide switches of this app.
 */
public class Defines {

    private static final boolean CLIENT_APPS = true;

    public static boolean isClientApps() {
        return CLIENT_APPS;
    }
}
