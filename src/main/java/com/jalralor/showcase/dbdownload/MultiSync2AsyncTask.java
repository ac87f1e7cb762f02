/*
 * Runs a full sync as a background task and allows one run at a time. The run checks a static flag
 * and returns null when another sync or the switch service is running. Otherwise five worker
 * threads start together: show lists and the show database, images and splash images, the user
 * database, polling data and the chat-contract flag. The task waits for all five, then runs the
 * analytics queue check and the geofence setup one after the other. Every thread writes its
 * failure flags into one shared MultiSyncResponse, which goes to the post delegate together with a
 * last-synced timestamp kept in the "GLOBAL" preferences.
 */
package com.jalralor.showcase.dbdownload;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.jalralor.showcase.constant.Defines;
import com.jalralor.showcase.db.DatabaseHelper;
import com.jalralor.showcase.dbdownload.Sync.DbMerger;
import com.jalralor.showcase.dbdownload.Sync.ImagesSync;
import com.jalralor.showcase.dbdownload.Sync.PollingSync;
import com.jalralor.showcase.dbdownload.Sync.ShowDbSync;
import com.jalralor.showcase.dbdownload.Sync.UserDbSync;
import com.jalralor.showcase.persistent.Folder;
import com.jalralor.showcase.persistent.KeyKeeper;
import com.jalralor.showcase.pushnotifications.GeofenceSetUp;
import com.jalralor.showcase.utils.Formatter;
import com.jalralor.showcase.utils.InternetHelper;
import com.jalralor.showcase.utils.JsonUtil;
import com.jalralor.showcase.webservices.Server;
import com.jalralor.showcase.webservices.WebServices;
import com.jalralor.showcase.webservices.type.ImageWebservices;
import com.jalralor.showcase.webservices.type.JsonFormattedWebservices;
import com.jalralor.showcase.webservices.type.TextWebservices;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MultiSync2AsyncTask extends AsyncTask<Void, Void, MultiSyncResponse> {

    private final WeakReference<Activity> activityWeakReference;
    private final AsyncPre preDelegate;
    private final AsyncPost postDelegate;

    /**
     * Preference key under which the time of the last finished sync is stored as epoch
     * milliseconds.
     */
    public static final String LAST_SYNCED_DATE = "last synced date";
    /**
     * Static, so it is shared by every instance; it is true while a run is in progress and is
     * cleared in the finally block of doInBackground.
     */
    private static final AtomicBoolean syncRunning = new AtomicBoolean(false);

    public MultiSync2AsyncTask(Activity activity, AsyncPre preDelegate, AsyncPost postDelegate){
        activityWeakReference = new WeakReference<>(activity);
        this.preDelegate = preDelegate;
        this.postDelegate = postDelegate;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Locks the screen orientation before the caller's start callback runs, so the Activity
        // held by the weak reference is less likely to be recreated during the sync.
        AsyncLockHelper.lockScreenOrientation(activityWeakReference.get());
        preDelegate.processStart();
    }

    @Override
    protected void onPostExecute(MultiSyncResponse multiSyncResponse) {
        super.onPostExecute(multiSyncResponse);
        postDelegate.processFinish(multiSyncResponse);
    }

    @Override
    protected MultiSyncResponse doInBackground(Void... voids) {

        if (DOSwitchService.isServiceRunning() || isSyncRunning()){
            return null;
        }

        // Set only after the early-exit check and just before the try block, so the finally below
        // clears it on each path that set it.
        syncRunning.set(true);
        try {

        Activity activity = activityWeakReference.get();
        if (activity == null){
            return null;
        }
        final Context appContext = activity.getApplicationContext();

        // One instance is shared by every worker thread; each thread sets its own failure flags.
        final MultiSyncResponse multiSyncResponse = new MultiSyncResponse();

        final List<Thread> threadList = new ArrayList<>();

        // Runs its steps in order: fetch and save the client show list (and the container show
        // list in non-client apps), download the show sync file, call the update-DB-number
        // service, then reattach the show database.
        Thread miscThread = new Thread(() -> {
            Server server = new Server();
            try {
                String webService = TextWebservices.getInstance(appContext).getClientShows();
                String jsonFormattedStr = server.run(webService);

                JsonUtil.saveShowJson(appContext, jsonFormattedStr, "clientShowsJSON.txt");

                // The container show listing is fetched only when Defines.isClientApps() is false.
                if (!Defines.isClientApps()){
                    webService = TextWebservices.getInstance(appContext).getShowListing();
                    jsonFormattedStr = server.run(webService);
                    JsonUtil.saveShowJson(appContext, jsonFormattedStr, "containerShowsJSON.txt");
                }


            } catch (IOException e) {
                e.printStackTrace();
            }

            ShowDbSync showDbSync = new ShowDbSync(appContext);
            try {
                showDbSync.downloadSyncFile();
            } catch (IOException e) {
                e.printStackTrace();
                // Only the show database download sets a failure flag; failures of the show-list
                // and DB-number requests are printed and ignored.
                multiSyncResponse.setShowDbFailed(true);
            }

            try {
                String db_number_url = TextWebservices.getInstance(appContext)
                        .getUpdateDBNumberURL();

                new Server().run(db_number_url);

            }catch (Exception e){
                e.printStackTrace();
            }

            DatabaseHelper.getInstance(appContext).reAttachShowDB();

        });

        Thread userDbThread = new Thread(() -> {
            UserDbSync userDbSync = new UserDbSync(appContext);
            // startSync returns true on success, so the flag stores its negation.
            multiSyncResponse.setUserDbFailed(!userDbSync.startSync());
        });

        // Show images and user images are each downloaded, then committed only when the download
        // returned a result; splash images are refreshed afterwards.
        Thread imageSync = new Thread(() -> {

            ImagesSync imagesSync = new ImagesSync(appContext);
            try {
                if (imagesSync.getShowImages()==null){
                    //Cant download new Images
                    multiSyncResponse.setShowImageDownloadFailed(true);
                }else {
                    imagesSync.commitShowImage();
                    multiSyncResponse.setShowImageDownloadFailed(false);
                }
            } catch (Exception e) {
                e.printStackTrace();
                multiSyncResponse.setShowImageDownloadFailed(true);
            }

            try {
                if (imagesSync.getUserImages()==null){
                    multiSyncResponse.setUserImageDownloadFailed(true);
                }else {
                    imagesSync.commitUserImage();
                    multiSyncResponse.setUserImageDownloadFailed(false);
                }
            } catch (Exception e) {
                e.printStackTrace();
                multiSyncResponse.setShowImageDownloadFailed(true);
            }
            saveSplashImages(appContext);
            Log.d("Thread", "Thread 3");
        });

        Thread userPolling = new Thread(() -> {

            PollingSync pollingSync = new PollingSync(appContext);
            try {
                // An empty file path marks the polling step failed; otherwise DbMerger merges the
                // downloaded file from POLLING_SYNC_DB into SHOW_DB.
                String downloadedPollingFile = pollingSync.downloadPollingFile();
                if (TextUtils.isEmpty(downloadedPollingFile)){
                    multiSyncResponse.setPollingFileFailed(true);
                }else {
                    boolean startPollingSync = new DbMerger(appContext,
                            downloadedPollingFile, "POLLING_SYNC_DB", "SHOW_DB").startJob();
                    multiSyncResponse.setPollingFileFailed(!startPollingSync);
                }
            } catch (Exception e) {
                e.printStackTrace();
                multiSyncResponse.setPollingFileFailed(true);
            }
            // The commit waits for the user database result; userDbThread is started before this
            // thread.
            try {
                // If this thread were started first, join would return at once and the commit
                // check below would read the user-database flag before userDbThread sets it.
                userDbThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Polling data is committed only when the user database sync succeeded.
            if (!multiSyncResponse.getUserDbFailed()){
                pollingSync.commit();
            }
            Log.d("Thread", "Thread 4");
        });

        Thread analyticThread = new Thread(() -> {
            DatabaseHelper.getInstance(appContext).checkWorkQueueAnalytics();
        });

        Thread chatThread = new Thread(() -> {

            KeyKeeper kk = KeyKeeper.getInstance(appContext);

            // Builds the request from the web-services domain plus the method name and the user
            // and show keys; the "CONTRACTED" boolean in the JSON reply is stored in KeyKeeper.
            String urlString = WebServices.getInstance(appContext).getWebServicesDomainName() + "isChatContracted"
                    + "&user_key=" + kk.getUserKey() + "&show_key=" + kk.getShowKey();

            try {
                String result = new Server().run(urlString);
                JSONObject jsonObject = new JSONObject(result);
                boolean isChatContracted = jsonObject.getBoolean("CONTRACTED");
                kk.setVemContracted(isChatContracted);
            } catch (IOException | JSONException e) {
                e.printStackTrace();
            }
        });

        // This thread captures the Activity itself rather than the weak reference.
        Thread geoFenceThread = new Thread(()->{

            GeofenceSetUp geofenceSetUp = new GeofenceSetUp(activity);

            // From Android Q onward geofences are set up only with background location permission;
            // on earlier versions fine location is required. Both paths also require GPS
            // notifications to be enabled.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
                if (ActivityCompat.checkSelfPermission(appContext,
                        Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED){
                    if (geofenceSetUp.isGpsNotificationEnabled()){
                        geofenceSetUp.addRemoveGeofenceClient();
                    }
                }
            }else {

                if (ActivityCompat.checkSelfPermission(appContext,
                        Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED){
                    if (geofenceSetUp.isGpsNotificationEnabled()){
                        geofenceSetUp.addRemoveGeofenceClient();
                    }
                }
            }
        });

        // Only these five run in parallel; analyticThread and geoFenceThread run later, one after
        // the other.
        threadList.add(miscThread);
        threadList.add(imageSync);
        threadList.add(userDbThread);
        threadList.add(userPolling);
        threadList.add(chatThread);


        for (Thread t: threadList){
            t.start();
        }

        // Waits for all five threads before going on; an interrupted join is printed and the loop
        // moves to the next thread.
        for (Thread t: threadList){
            try {
                t.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // The analytics check and the geofence setup each start only after the earlier threads
        // have finished, so neither overlaps the sync work.
        analyticThread.start();
        try {
            analyticThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        geoFenceThread.start();
        try {
            geoFenceThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // The timestamp is saved whether or not any step failed.
        long multiSyncFinishedTimeStamp = System.currentTimeMillis();

        SharedPreferences sharedPreferences = appContext.getSharedPreferences("GLOBAL", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong(LAST_SYNCED_DATE, multiSyncFinishedTimeStamp);
        editor.apply();

        Log.d("Is there an error ", multiSyncResponse.isThereAnError() + " < ");

        // Returns the collected response to postDelegate.
        return multiSyncResponse;
        } finally {
            // Cleared however the run ends, an unchecked exception included.
            syncRunning.set(false);
        }
    }

    /**
     * Deletes every file in the current show folder whose upper-cased name contains "SPLASH_L_" or
     * "SPLASH_P_", then downloads each splash image listed by the server.
     */
    private void saveSplashImages(Context context) {
        try {
            KeyKeeper kk = KeyKeeper.getInstance(context);
            File currentShowFolder = new File(Folder.getInstance(context).getCurrentShowFolder());
            File[] files = currentShowFolder.listFiles();

            if (files!=null) {
                for (File file : files) {
                    String name = file.getName();
                    if (name.toUpperCase().contains("SPLASH_L_") || name.toUpperCase().contains("SPLASH_P_")) {
                        file.delete();
                    }
                }
            }

            String webService = JsonFormattedWebservices.getInstance(context)
                    .getShowLevelSplashImageList(kk.getShowKey());
            Server server = new Server();
            String jsonResult =  server.run(webService);
            // Each row of "DATA" holds an id at index 0 and an image name at index 1.
            JSONArray dataArray = new JSONObject(jsonResult).getJSONArray("DATA");

            for (int i = 0; i < dataArray.length(); i++) {
                JSONArray row = dataArray.getJSONArray(i);

                String id = row.getString(0);
                String imgName = row.getString(1);

                // Builds a portrait ("SPLASH_P_") and a landscape ("SPLASH_L_") name from the
                // stripped id and the formatted image name; both are fetched from the same URL.
                String[] imgNames = {"SPLASH_P_" + Formatter.strippedKeyID(id) + Formatter.convertStringToDateImage(imgName) + ".png",
                                     "SPLASH_L_" + Formatter.strippedKeyID(id) + Formatter.convertStringToDateImage(imgName) + ".png"};
                for (String name: imgNames) {

                    String fileStr = DbDownloadUtils.getThisShowFolder(context, kk.getShowKey()) + File.separator + name;
                    File file = new File(fileStr);
                    // Files already present in the show folder are not fetched again.
                    if (!file.exists()) {
                        try {
                            Bitmap x;
                            webService = ImageWebservices.getInstance(context).getShowSplashImage(id, kk.getShowKey());
                            webService = InternetHelper.getFinalURL(webService, 0);

                            HttpURLConnection connection = (HttpURLConnection) new URL(webService).openConnection();
                            connection.setDoInput(true);
                            connection.connect();
                            InputStream input = connection.getInputStream();
                            x = BitmapFactory.decodeStream(input);

                            OutputStream os = new FileOutputStream(fileStr);
                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            x.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                            os.write(baos.toByteArray());
                            os.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } catch (JSONException | IOException e) {
            e.printStackTrace();
        }
    }

    public interface AsyncPre{
        void processStart();
    }

    public interface AsyncPost{
        void processFinish(MultiSyncResponse multiSyncResponse);
    }

    /**
     * Reports whether a sync is in progress in any instance.
     */
    public static boolean isSyncRunning(){
        return syncRunning.get();
    }
}
