package com.jalralor.showcase;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.jalralor.AO";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "AO";
    public static final int VERSION_CODE = 69954;
    public static final String VERSION_NAME = "6.9.954";
    public static final String TITLE = "AO 2024";
    public static final String CLIENT_KEY = "YOUR_CLIENT_KEY";
    public static final String PROJECT_ID = "YOUR_PROJECT_ID";
}
