/*
 * Prepares the app for its default user in one background run. doInBackground first resolves the
 * server URL and stores it, with the derived web-services base, in WebServices. It then captures
 * the device info and fetches the default user key. That key is stored in KeyKeeper as both the
 * current and the default user, and the user folders are set from it. The first failing step ends
 * the run with an error message in the response, and the result goes to the post delegate on the
 * UI thread.
 */
package com.jalralor.showcase.dbdownload;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.jalralor.showcase.events.Event;
import com.jalralor.showcase.persistent.Folder;
import com.jalralor.showcase.persistent.KeyKeeper;
import com.jalralor.showcase.webservices.WebServices;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * This class resolves the server url, captures the device info
 * and sets up the keys and folders of the default user.
 */

public class SetupInfoAsyncTask extends AsyncTask<Void, Void, SetupInfoAsyncTask.DefaultUserDbResponse2> {

    /**
     * Held weakly so the task does not keep the caller's Context from being collected.
     */
    private WeakReference<Context> contextWeakReference;
    private AsyncPost postDelegate;
    private AsyncPre preDelegate;

    public SetupInfoAsyncTask(Context context, AsyncPre preDelegate, AsyncPost postDelegate){
        super();
        contextWeakReference = new WeakReference<>(context);
        this.preDelegate = preDelegate;
        this.postDelegate =postDelegate;
    }

    @Override
    protected void onPreExecute() {
       super.onPreExecute();
       preDelegate.processStart();
    }

    @Override
    protected DefaultUserDbResponse2 doInBackground(Void... withdraw) {

        DefaultUserDbResponse2 defaultUserDbResponse2 = new DefaultUserDbResponse2();
        Context context = contextWeakReference.get();

        // get the server url
        String serverAPath = DbDownloadUtils.getServer(context);
        if (TextUtils.isEmpty(serverAPath)){
            defaultUserDbResponse2.setErrorMessage("Problem getting server url");
            return defaultUserDbResponse2;
        }

        WebServices.getInstance(context).setSever(serverAPath);
        // The web-services base is the server URL with the service path and "?method=" appended.
        WebServices.getInstance(context).setWebServices(serverAPath + "/webservices/eshow/mobile_services_ios7.cfc?method=");

        if (!DbDownloadUtils.captureDeviceInfo(context)){
            defaultUserDbResponse2.setErrorMessage("Problem getting device info");
            return defaultUserDbResponse2;
        }

        // An empty key stops the run before any key or folder is changed.
        String defaultUserKey = DbDownloadUtils.getDefaultUserKey(context);
        if (TextUtils.isEmpty(defaultUserKey)){
            defaultUserDbResponse2.setErrorMessage("Failed getting default user key ");
            return defaultUserDbResponse2;
        }

        KeyKeeper kk = KeyKeeper.getInstance(context);
        // The same key is stored as both the current and the default user key.
        kk.setUserKey(defaultUserKey);
        kk.setDefaultUserKey(defaultUserKey);

        Folder fl= Folder.getInstance(context);
        fl.setDefaultUserFolder(defaultUserKey);
        fl.setCurrentUserFolder(defaultUserKey);
        // On success the event list is always empty; on failure setEventList is never called, so
        // the field stays null.
        List<Event> eventList = new ArrayList<>();

        defaultUserDbResponse2.setEventList(eventList);

        return defaultUserDbResponse2;
    }

    @Override
    protected void onPostExecute(DefaultUserDbResponse2 defaultUserDbResponse2) {
        postDelegate.processFinish(defaultUserDbResponse2);
    }


    public interface AsyncPre{
        void processStart();
    }

    public interface AsyncPost{
        void processFinish(DefaultUserDbResponse2 defaultUserDbResponse2);
    }

    /**
     * Adds an event list to AsyncRespond, which carries the error message that the failure paths
     * set.
     */
    public static class DefaultUserDbResponse2 extends AsyncRespond{

        //List of Events that will be return when Default user setup successfully
        public List<Event> eventList;

        public List<Event> getEventList() {
            return eventList;
        }

        public void setEventList(List<Event> eventList) {
            this.eventList = eventList;
        }
    }
}
