/*
 * Handles the show's polling data in two steps. downloadPollingFile fetches the file for the
 * current show and user into the current show folder through Download. commit then reports
 * completion to the server. Both build their URL from the web-services domain plus the show and
 * user keys from KeyKeeper.
 */
package com.jalralor.showcase.dbdownload.Sync;

import android.content.Context;

import com.jalralor.showcase.persistent.Folder;
import com.jalralor.showcase.persistent.KeyKeeper;
import com.jalralor.showcase.utils.Download;
import com.jalralor.showcase.webservices.Server;
import com.jalralor.showcase.webservices.WebServices;

import java.io.File;
import java.io.IOException;

/**
 * Downloads the show's polling file (a database merged into SHOW_DB by the caller) and tells the
 * server the user's polling data is in.
 */
public class PollingSync {
    private final Context context;

    public PollingSync(Context context) {
        this.context = context;
    }

    public String downloadPollingFile() {
        KeyKeeper keyKeeper = KeyKeeper.getInstance(context);
        String url = WebServices.getInstance(context).getWebServicesDomainName() + "getPollingFile"
                + "&show_key=" + keyKeeper.getShowKey() + "&user_key=" + keyKeeper.getUserKey();
        String path = Download.downloadFile(url, new File(Folder.getInstance(context).getCurrentShowFolder()), "pollingDb.zip", "pollingDb.sqlite");
        // A null path from Download becomes "", so callers test for an empty string rather than
        // null.
        return path == null ? "" : path;
    }

    public void commit() {
        KeyKeeper keyKeeper = KeyKeeper.getInstance(context);
        String url = WebServices.getInstance(context).getWebServicesDomainName() + "polling_commit"
                + "&show_key=" + keyKeeper.getShowKey() + "&user_key=" + keyKeeper.getUserKey();
        try {
            new Server().run(url);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
