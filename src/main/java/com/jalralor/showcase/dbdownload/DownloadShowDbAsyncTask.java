/*
 * Downloads one event's show database, unless a copy exists and no re-download was asked, and
 * installs it as the current show database. doInBackground fetches the file through NewSync and
 * Download, then renames it, registers it with Database and reattaches it through DatabaseHelper.
 * It then reads a version number from the new database into the "GLOBAL" preferences and checks
 * the show's public URL. Whether a download ran or a copy already existed, it then resets the
 * application key and reports the path. Callers are told of start and finish through the AsyncPre
 * and AsyncPost delegates on the UI thread, and any failure is reported as an error message in the
 * ShowDbResponse.
 */
package com.jalralor.showcase.dbdownload;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.jalralor.showcase.NewSync;
import com.jalralor.showcase.db.DatabaseHelper;
import com.jalralor.showcase.events.Event;
import com.jalralor.showcase.persistent.Database;
import com.jalralor.showcase.persistent.KeyKeeper;
import com.jalralor.showcase.utils.Download;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Arrays;

import okhttp3.Response;

import okio.BufferedSource;

/**
 * This class downloads the show database of the given event.
 */
public class DownloadShowDbAsyncTask extends AsyncTask<Void, Void, ShowDbResponse> {

    /**
     * Held weakly so a queued or running task does not keep the caller's Context from being
     * collected.
     */
    private final WeakReference<Context> contextWeakReference;
    /**
     * When true the database is downloaded again even if a file already exists at the show's path.
     */
    private final boolean reDownload;

    public DownloadShowDbAsyncTask(Context context, Event event, boolean reDownload,
                                   AsyncPre preDelegate, AsyncPost postDelegate){
        this.event = event;
        this.reDownload = reDownload;
        contextWeakReference = new WeakReference<>(context);
        this.preDelegate = preDelegate;
        this.postDelegate = postDelegate;
    }

    @Override
    protected void onPreExecute() {
       super.onPreExecute();
       preDelegate.processStart();
    }

    /**
     * Returns a ShowDbResponse that holds either a database path or an error message; each early
     * return sets only the error message, so the path is set only at the end of the try block.
     */
    @Override
    protected ShowDbResponse doInBackground(Void... withdraw) {

        String uuid = "CLIENT_KEY_PLACEHOLDER";
            Log.i("DOTest1", "DownloadShowDbAsync doInBackground() start");
            ShowDbResponse showDbResponse = new ShowDbResponse();

            Context context = contextWeakReference.get();
            try {
                String showDbPath = DbDownloadUtils.getThisShowDbPath(context, event.getShowKey());
                // Clearing the path when no file is on disk makes the check below start a
                // download, so a missing file is handled the same as a forced re-download.
                if (!new File(showDbPath).exists()) {
                    showDbPath = null;
                }
                if (showDbPath == null || reDownload) {
                    String thisJalralorFolder = DbDownloadUtils.getThisShowFolder(context, event.getShowKey());
                    String downloadFolder = thisJalralorFolder;

                    // open connection
                    Response response;
                    // download
                    if (TextUtils.isEmpty(uuid)){
                        uuid = KeyKeeper.getInstance(context).getClientKey();
                    }
                    response = NewSync.getDbRequest(context, uuid, event.getShowKey(),-1);
                    // On a null or unsuccessful response the body, if any, is closed to release
                    // the connection, and the task returns with an error and no path.
                    if (response==null || !response.isSuccessful()){
                        showDbResponse.setErrorMessage("Problem reaching server domain");
                        if (response!=null && response.body()!=null){
                            response.body().close();
                        }
                        return showDbResponse;
                    }
                    // get the response source
                    BufferedSource bufferedSource = response.body().source();

                    // Download.downloadFile writes into the show folder; an empty result counts as
                    // a failed download.
                    showDbPath = Download.downloadFile(bufferedSource, new File(downloadFolder), "showDb.zip", "eshowMainDBiOS7.sqlite");
                    if (TextUtils.isEmpty(showDbPath)) {
                        if (TextUtils.isEmpty(Download.downloadFile(bufferedSource, new File(downloadFolder), "showDb.zip", "eshowMainDBiOS7.sqlite"))) {
                            Log.i("DOTest1", "DownloadShowDbAsyncTask doInBackground() Error downloading database");
                        }
                    }
                    // The body is closed after the download, whether or not it succeeded.
                    if (response.body() != null) {
                        response.body().close();
                    }

                    if (TextUtils.isEmpty(showDbPath)){
                        showDbResponse.setErrorMessage("There is a problem download show db ");
                        return showDbResponse;
                    }
                    // Keeps the folder and swaps the last path segment, so "/data/show/x.sqlite"
                    // becomes "/data/show/eshowMainDBiOS7.sqlite".
                    String newDbPath = showDbPath.replace(showDbPath.substring(showDbPath.lastIndexOf("/") + 1), "eshowMainDBiOS7.sqlite");
                    File orginalFile = new File(showDbPath);
                    File newFile = new File(newDbPath);

                    // If the rename fails, the path of the file as downloaded is kept and
                    // registered below.
                    if (orginalFile.renameTo(newFile)) {
                        showDbPath = newFile.getAbsolutePath();
                    }
                    Database.getInstance(context.getApplicationContext()).setCurrentShowDatabase(showDbPath);
                    // The query below reads SHOW_DB tables, so the new database is registered and
                    // reattached before it runs.
                    DatabaseHelper.getInstance(context.getApplicationContext()).reAttachShowDB();

                    // Selects the active title row with type 308 and sub type 1 for the show key
                    // held by KeyKeeper.
                    String query = "Select cast(cfg_detail.title as char(150)) title from SHOW_DB.cfg_detail " +
                            "Where cfg_detail.show_id = ? and cfg_detail.type = 308 " +
                            "and cfg_detail.active = 1 and cfg_detail.sub_type = 1 ";

                    Cursor c = null;
                    try {
                        c = DatabaseHelper.getInstance(context).db.rawQuery(query,
                                new String[]{KeyKeeper.getInstance(context).getShowKey()});
                        if (c.moveToFirst()) {
                            String title = c.getString(c.getColumnIndex("title"));
                            if (!TextUtils.isEmpty(title)) {
                                // A title such as "abc|42" is split on the pipe, and 42 - 1 = 41
                                // is stored as "db_sync_number"; a title without a pipe leaves the
                                // stored number unchanged.
                                if (title.contains("|")) {

                                    String[] titles = title.split("\\|");
                                    String val2 = Arrays.asList(titles).get(1);
                                    int lastVer = Integer.parseInt(val2) - 1; //so it will compare with the 1 less then what we read.

                                    SharedPreferences sharedPreferences = context.getSharedPreferences("GLOBAL", Context.MODE_PRIVATE);
                                    SharedPreferences.Editor editor = sharedPreferences.edit();
                                    editor.putInt("db_sync_number", lastVer).apply();
                                }

                            }
                        }
                    } catch (Exception e) {
                        // If the query or the parse fails, for example with no part after the pipe
                        // or a non-numeric one, the error is only printed and the download still
                        // counts as a success.
                        e.printStackTrace();
                    } finally {
                        if (c != null) {
                            c.close();
                        }
                    }

                    // An empty public URL fails the task even though the new database is already
                    // registered.
                    if (TextUtils.isEmpty(DbDownloadUtils.getPublicUrl(context, event.getShowKey()))) {
                        showDbResponse.setErrorMessage("Problem reaching server domain");
                        return showDbResponse;
                    }
                }
                // A failed key reset is only logged and does not fail the task.
                if (!DbDownloadUtils.resetApplicationKey(context, event.getShowKey(), KeyKeeper.getInstance(context).getUserKey())){
                    Log.e("potential Error", "reset application key, some bookmark may be lost");
                }
                showDbResponse.setShowDbPath(showDbPath);
            }catch (IOException e){
                e.printStackTrace();
                showDbResponse.setErrorMessage("There is an error from file download");
            }
        Log.i("DOTest1", "DownloadShowDbAsync doInBackground() start");
        return showDbResponse;
    }

    @Override
    protected void onPostExecute(ShowDbResponse showDbResponse) {
        // Runs on the UI thread and hands the response to the caller, error or not.
        postDelegate.processFinish(showDbResponse);
    }

    /**
     * Set by the constructor: preDelegate is called from onPreExecute and postDelegate from
     * onPostExecute.
     */
    private final AsyncPre preDelegate;
    private final AsyncPost postDelegate;
    /**
     * Supplies the show key that locates the show's folder, database file and server request.
     */
    private final Event event;

    public interface AsyncPre{
        void processStart();
    }

    public interface AsyncPost{
        void processFinish(ShowDbResponse showDbResponse);
    }
}
