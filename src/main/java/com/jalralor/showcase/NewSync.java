/*
 * Builds the sync URL from the client key, show key and database number, then runs a blocking GET.
 * The open response goes back to the caller, who must read it and close it.
 */
package com.jalralor.showcase;

import android.content.Context;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Requests a show database file: the full database (dbNumber -1) or sync file number dbNumber.
 */
public class NewSync {

    private static final String SQLITE_SERVICES = "https://services.eventapp.example/webservices/mobile/mobile_services_ios7.cfc?method=";

    public static Response getDbRequest(Context context, String clientKey, String showKey, int dbNumber) throws IOException {
        // Values go into the query string exactly as passed; for example, dbNumber -1 gives
        // "&db_number=-1".
        String url = SQLITE_SERVICES + "getSQLiteDB&client_key=" + clientKey + "&show_key=" + showKey + "&db_number=" + dbNumber;
        Request request = new Request.Builder().url(url).get().build();
        // execute() blocks the calling thread, and each call creates a new client.
        return new OkHttpClient().newCall(request).execute();
    }
}
