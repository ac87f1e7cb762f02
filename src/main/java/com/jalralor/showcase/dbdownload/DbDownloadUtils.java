/*
 * Gathers the small steps that run before a client or show download. These read the start server
 * URL from resources, record device info, and ask the server for a default user key and an
 * application key. They also find a show's folder and database file, and look up a show's website
 * in a bundled show list. The network helpers parse replies as JSON and turn failures into null or
 * false instead of throwing.
 */
package com.jalralor.showcase.dbdownload;

import android.content.Context;
import android.text.TextUtils;

import com.jalralor.showcase.R;
import com.jalralor.showcase.constant.Defines;
import com.jalralor.showcase.events.Event;
import com.jalralor.showcase.persistent.Folder;
import com.jalralor.showcase.persistent.KeyKeeper;
import com.jalralor.showcase.utils.DeviceHelper;
import com.jalralor.showcase.utils.JsonUtil;
import com.jalralor.showcase.webservices.Server;
import com.jalralor.showcase.webservices.type.TextWebservices;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/**
 * Setup steps of the client and show downloads; the network calls block, so call them off the
 * main thread.
 */
public class DbDownloadUtils {

    /**
     * File name of the show database inside each show folder; getThisShowDbPath appends it to the
     * folder path.
     */
    private static final String SHOW_DB_NAME = "eshowMainDBiOS7.sqlite";

    public static String getServer(Context context) {
        return context.getString(R.string.start_server_url);
    }

    public static boolean captureDeviceInfo(Context context) {
        return new DeviceHelper(context.getApplicationContext()).getDeviceInfo();
    }

    public static String getDefaultUserKey(Context context) {
        try {
            String reply = new Server().run(TextWebservices.getInstance(context).getDefaultUserKeyUrl());
            // optString gives "" when USER_KEY is absent. A reply without the key therefore
            // returns "", while network or parse errors return null.
            return new JSONObject(reply).optString("USER_KEY");
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String getThisShowFolder(Context context, String showKey) {
        return Folder.getInstance(context).findShowFolderById(KeyKeeper.getInstance(context).getClientKey(), showKey);
    }

    public static String getThisShowDbPath(Context context, String showKey) {
        // For example, a show folder ending in /show1 gives /show1/eshowMainDBiOS7.sqlite.
        return getThisShowFolder(context, showKey) + "/" + SHOW_DB_NAME;
    }

    public static boolean resetApplicationKey(Context context, String showKey, String userKey) {
        try {
            String reply = new Server().run(TextWebservices.getInstance(context).getAppsKeyUrl(showKey, userKey));
            String applicationKey = new JSONObject(reply).optString("APPLICATION_KEY");
            // An absent or empty key leaves the stored application key unchanged and reports
            // false.
            if (TextUtils.isEmpty(applicationKey)) {
                return false;
            }
            KeyKeeper.getInstance(context).setApplicationKey(applicationKey);
            return true;
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static String getPublicUrl(Context context, String showKey) {
        // The client-apps switch chooses which bundled show list is searched.
        String fileName = Defines.isClientApps() ? "clientShowsJSON.txt" : "containerShowsJSON.txt";
        Event event = JsonUtil.getShowById(context, fileName, showKey);
        // No matching show, or a show with no website, gives "", never null.
        if (event == null || event.getWebsite() == null) {
            return "";
        }
        return event.getWebsite();
    }
}
