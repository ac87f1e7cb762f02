/*
 * Reads and writes the two connection strings that the URL builders in the type package use. Each
 * builder calls getWebServicesDomainName every time it builds a URL.
 */
package com.jalralor.showcase.webservices;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Server base ("https://host") and web-services prefix ("https://host/...cfc?method="), kept in
 * the "GLOBAL" preferences.
 */
public class WebServices {

    private static final String SERVER = "WEBSERVICES_SERVER";
    private static final String WEB_SERVICES = "WEBSERVICES_DOMAIN_NAME";

    private static WebServices instance;
    private final Context context;
    private final SharedPreferences mPrefs;

    private WebServices(Context applicationContext) {
        context = applicationContext;
        mPrefs = applicationContext.getSharedPreferences("GLOBAL", Context.MODE_PRIVATE);
    }

    public static synchronized WebServices getInstance(Context context) {
        Context applicationContext = context.getApplicationContext();
        // A new instance is made only on first use or when the application context differs, so
        // callers share one preferences object.
        if (instance == null || instance.context != applicationContext) {
            instance = new WebServices(applicationContext);
        }
        return instance;
    }

    public String getServer() {
        return mPrefs.getString(SERVER, null);
    }

    public void setSever(String server) {
        // apply() writes to disk in the background but updates the in-memory value at once, so a
        // following getter already sees it. Both getters return null until set.
        mPrefs.edit().putString(SERVER, server).apply();
    }

    public String getWebServicesDomainName() {
        return mPrefs.getString(WEB_SERVICES, null);
    }

    public void setWebServices(String webServices) {
        mPrefs.edit().putString(WEB_SERVICES, webServices).apply();
    }
}
