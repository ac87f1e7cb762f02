/*
 * Works in two phases for each kind of image. First getShowImages or getUserImages builds a list
 * of {file path, url} pairs and keeps it in a field; then the matching commit method downloads
 * each pair to its path. A commit therefore needs its get call to run first on the same instance.
 * Show icons come from the home menu rows of the show database, and only missing files are listed;
 * the user photo is listed whenever a user is signed in. Downloads stop at the first failure and
 * throw IOException.
 */
package com.jalralor.showcase.dbdownload.Sync;

import android.content.Context;
import android.database.Cursor;

import com.jalralor.showcase.db.DatabaseHelper;
import com.jalralor.showcase.persistent.Folder;
import com.jalralor.showcase.persistent.KeyKeeper;
import com.jalralor.showcase.querylibrary.QueryLibrary;
import com.jalralor.showcase.utils.Formatter;
import com.jalralor.showcase.webservices.WebServices;
import com.jalralor.showcase.webservices.type.ImageWebservices;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okio.BufferedSink;
import okio.Okio;

/**
 * Brings the show's menu icons (show folder, m_icon&lt;net code&gt;-&lt;updated&gt;@2x.png, the name
 * the home menu uses) and the signed-in user's photo onto the device.
 */
public class ImagesSync {
    private final Context context;
    /**
     * Filled by the get methods and read by the commit methods; null until the matching get has
     * run.
     */
    private List<String[]> showImages;
    private List<String[]> userImages;

    public ImagesSync(Context context) {
        this.context = context;
    }

    /**
     * Each item is {file path, url}; only images not yet on the device are listed. Null when the
     * show database cannot be read.
     */
    public Object getShowImages() {
        String showFolder = Folder.getInstance(context).getCurrentShowFolder();
        List<String[]> images = new ArrayList<>();
        String query = QueryLibrary.ShowDb.with(context).findHomeItems();
        try (Cursor cursor = DatabaseHelper.getInstance(context).db.rawQuery(query, null)) {
            while (cursor.moveToNext()) {
                String keyId = cursor.getString(cursor.getColumnIndexOrThrow("key_id"));
                int netCode = cursor.getInt(cursor.getColumnIndexOrThrow("net_code"));
                String updated = cursor.getString(cursor.getColumnIndexOrThrow("updated"));
                // The formatted update time is part of the file name, so a row changed on the
                // server maps to a new name and is fetched again.
                String path = showFolder + "/m_icon" + netCode + "-" + Formatter.formatDateTime(updated, 12) + "@2x.png";
                // Files already on disk are skipped, so a rerun lists only the icons still
                // missing.
                if (!new File(path).exists()) {
                    images.add(new String[]{path, ImageWebservices.getInstance(context).getHomeMenuIconImageUrl(keyId)});
                }
            }
        } catch (Exception e) {
            // Any error, including a missing column from getColumnIndexOrThrow, returns null and
            // leaves the previous showImages in place.
            e.printStackTrace();
            return null;
        }
        showImages = images;
        return showImages;
    }

    public void commitShowImage() throws IOException {
        save(showImages);
    }

    public Object getUserImages() {
        KeyKeeper keyKeeper = KeyKeeper.getInstance(context);
        List<String[]> images = new ArrayList<>();
        // A signed-out user gets an empty list, so commitUserImage then downloads nothing.
        if (keyKeeper.isUserLoggedIn()) {
            String userKey = keyKeeper.getUserKey();
            String url = WebServices.getInstance(context).getWebServicesDomainName() + "get_image&show_key=" + keyKeeper.getShowKey()
                    + "&image_type=user_photo&key_id=" + userKey;
            // Unlike the show icons, the photo is listed even when the file exists, so every
            // commit fetches it again and overwrites it.
            images.add(new String[]{Folder.getInstance(context).getCurrentShowFolder() + "/" + userKey + ".png", url});
        }
        userImages = images;
        return userImages;
    }

    public void commitUserImage() throws IOException {
        save(userImages);
    }

    private void save(List<String[]> images) throws IOException {
        // One client per save call, shared by every image in the list.
        OkHttpClient client = new OkHttpClient();
        for (String[] image : images) {
            try (Response response = client.newCall(new Request.Builder().url(image[1]).build()).execute()) {
                // A non-2xx reply or missing body aborts the whole save before the file is opened.
                // Later images are not fetched, and files already written stay.
                if (!response.isSuccessful() || response.body() == null) {
                    throw new IOException("Image download failed: " + image[1]);
                }
                File file = new File(image[0]);
                // Okio.sink opens the file for writing and replaces any earlier content.
                try (BufferedSink sink = Okio.buffer(Okio.sink(file))) {
                    sink.writeAll(response.body().source());
                } catch (IOException | RuntimeException e) {
                    // A partly written file is deleted before the error is rethrown, so the next
                    // getShowImages sees it as missing and lists it again.
                    file.delete();
                    throw e;
                }
            }
        }
    }
}
