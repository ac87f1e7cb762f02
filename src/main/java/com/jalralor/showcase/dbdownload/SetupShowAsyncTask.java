/*
 * Runs one-time setup for an event's show off the main thread. When no show database file exists
 * on disk yet, it fetches the show's splash-image list from a web service and saves each missing
 * portrait and landscape image into the show folder. It then resets the application key for the
 * show. The caller's start hook runs before the background work. The finish hook receives a
 * ShowDbResponse holding the database path (null when the file was absent), or an error message
 * when an IOException reached doInBackground's catch.
 */
package com.jalralor.showcase.dbdownload;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import com.jalralor.showcase.events.Event;
import com.jalralor.showcase.persistent.KeyKeeper;
import com.jalralor.showcase.utils.Formatter;
import com.jalralor.showcase.utils.InternetHelper;
import com.jalralor.showcase.webservices.Server;
import com.jalralor.showcase.webservices.type.ImageWebservices;
import com.jalralor.showcase.webservices.type.JsonFormattedWebservices;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SetupShowAsyncTask extends AsyncTask<Void, Void, ShowDbResponse> {
    /**
     * Held weakly so a pending task does not keep the Context reachable. doInBackground reads it
     * once and can get null if the Context has been collected.
     */
    private WeakReference<Context> contextWeakReference;
    private Event event;

    /**
     * Invoked from onPreExecute on the UI thread, before any background work starts.
     */
    public interface AsyncPre {
        void processStart();
    }

    /**
     * Invoked from onPostExecute on the UI thread with whatever doInBackground returned: a path, a
     * null path, or an error message.
     */
    public interface AsyncPost {
        void processFinish(ShowDbResponse response);
    }

    private AsyncPre preDelegate;
    private AsyncPost postDelegate;

    /**
     * Both delegates must be non-null, because onPreExecute and onPostExecute call them without a
     * check.
     */
    public SetupShowAsyncTask(Context context, Event event, AsyncPre preDelegate, AsyncPost postDelegate) {
        this.event = event;
        contextWeakReference = new WeakReference<>(context);
        this.preDelegate = preDelegate;
        this.postDelegate = postDelegate;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        preDelegate.processStart();
    }

    @Override
    protected ShowDbResponse doInBackground(Void... params) {
        ShowDbResponse response = new ShowDbResponse();
        Context context = contextWeakReference.get();
        try {
            // A path that does not name an existing file is cleared to null. That null both
            // triggers the splash download below and is what the caller later receives as the
            // database path.
            String showDBLocation = DbDownloadUtils.getThisShowDbPath(context, event.getShowKey());
            File dbFile = new File(showDBLocation);
            if (!dbFile.exists())
                showDBLocation = null;

            if (showDBLocation == null) {
                //download the splash image
                String jsonFormatSplashImagesURL = JsonFormattedWebservices.getInstance(context).getShowLevelSplashImageList(event.getShowKey());
                Server server = new Server();
                String resultJsonString = server.run(jsonFormatSplashImagesURL);
                // Failures inside saveSplashImages are caught there, so a bad image list or image
                // download does not stop the key reset below.
                saveSplashImages(context, resultJsonString);
            }

            // The key reset runs on every call, whether or not splash images were fetched. A false
            // result is only logged and does not change the response.
            boolean userKeyGenerated = DbDownloadUtils.resetApplicationKey(context, event.getShowKey(), KeyKeeper.getInstance(context).getUserKey());
            if (!userKeyGenerated) {
                Log.e("potential Error", "reset application key, some bookmark may be lost");
            }
            response.setShowDbPath(showDBLocation);
        } catch (IOException e) {
            e.printStackTrace();
            // setShowDbPath is not reached on this path, so only the error message is set on the
            // response.
            response.setErrorMessage("There is an error from file download");
        }
        return response;
    }

    /**
     * Expects a JSON object whose DATA array holds rows with at least two strings: a document id
     * and a date stamp. Each row yields a SPLASH_P_ and a SPLASH_L_ file name, built from the
     * stripped id plus the formatted date. Only names not already present in the show folder are
     * downloaded, so repeat runs skip saved images. Any JSON or I/O failure stops the remaining
     * rows and is only printed.
     */
    private void saveSplashImages(Context context, String resultJsonString) {
        try {
            JSONObject result = new JSONObject(resultJsonString);
            JSONArray data = result.getJSONArray("DATA");
            for (int i = 0; i < data.length(); i++) {
                JSONArray array = data.getJSONArray(i);
                String docId = array.getString(0);
                String docDateStamp = array.getString(1);
                String image_suffix_p = "SPLASH_P_" + Formatter.strippedKeyID(docId) + Formatter.convertStringToDateImage(docDateStamp) + ".png";
                String image_suffix_l = "SPLASH_L_" + Formatter.strippedKeyID(docId) + Formatter.convertStringToDateImage(docDateStamp) + ".png";
                String[] fileNames = new String[]{image_suffix_p, image_suffix_l};
                for (String fileName : fileNames) {
                    String filePath = DbDownloadUtils.getThisShowFolder(context, event.getShowKey()) + File.separator + fileName;
                    File imageFile = new File(filePath);
                    if (!imageFile.exists()) {
                        ImageWebservices imageWebservices = ImageWebservices.getInstance(context);
                        // Both orientations are fetched from the same splash-image URL for the
                        // document. Only the file name they are saved under differs.
                        String showSplashImage = imageWebservices.getShowSplashImage(docId, event.getShowKey());
                        String finalURL = InternetHelper.getFinalURL(showSplashImage, 0);
                        URL url = new URL(finalURL);
                        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                        connection.setDoInput(true);
                        connection.connect();
                        InputStream input = connection.getInputStream();
                        Bitmap bitmap = BitmapFactory.decodeStream(input);
                        // A stream that does not decode to a bitmap leaves that file absent, so a
                        // later call that reaches this method tries the same name again.
                        if (bitmap == null) {
                            continue;
                        }

                        FileOutputStream outputStream = new FileOutputStream(filePath);
                        // The bitmap is encoded at quality 100 into memory first, and the bytes
                        // are then written to the file in one call.
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                        byte[] imageData = stream.toByteArray();
                        outputStream.write(imageData);
                        outputStream.close();
                    }
                }
            }
        } catch (JSONException | IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPostExecute(ShowDbResponse showDbResponse) {
        postDelegate.processFinish(showDbResponse);
    }
}
