/*
 * Checks connectivity and resolves redirects. isInternetAccessible only asks ConnectivityManager
 * whether an active network is connected, without contacting any server. getFinalUrl starts
 * getFinalURL at zero hops. getFinalURL then sends HEAD requests and follows each 3xx Location
 * itself, with one recursive call per hop.
 */
package com.jalralor.showcase.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Network state and redirect resolution; getFinalURL blocks, call it off the main thread.
 */
public class InternetHelper {

    private static final int MAX_REDIRECTS = 5;

    public static boolean isInternetAccessible(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }

    /**
     * Follows HTTP redirects from url (redirectCount = hops already taken) and returns the URL
     * that finally answers; on a network error the URL reached so far.
     */
    public static String getFinalURL(String url, int redirectCount) {
        // Stops after five hops and returns the URL reached, so a chain of seven redirects ends at
        // the fifth target.
        if (redirectCount >= MAX_REDIRECTS) {
            return url;
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Redirects are handled here rather than by HttpURLConnection, so every hop is counted
            // and a relative Location can be resolved.
            connection.setInstanceFollowRedirects(false);
            connection.setRequestMethod("HEAD");
            int code = connection.getResponseCode();
            String location = connection.getHeaderField("Location");
            // Any other code, or a 3xx without a Location, ends the chain at this URL.
            if (code >= 300 && code < 400 && location != null) {
                // Location is resolved against the current URL, so a relative value such as /next
                // keeps the current scheme and host.
                return getFinalURL(new URL(new URL(url), location).toString(), redirectCount + 1);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return url;
    }

    public static String getFinalUrl(String url) {
        return getFinalURL(url, 0);
    }
}
