/*
 * Brings the current show's database up to date by downloading numbered sync files and merging
 * them in order. downloadSyncFile asks the server how many sync files exist. syncDbs then
 * downloads each file after the last one recorded in shared preferences and merges it into the
 * SHOW_DB schema through DbMerger. A file's number is stored under DB_SYNC_NUMBER only after that
 * file merged successfully. That stored number is the shared progress marker, so the next run
 * resumes right after the last merged file.
 */
package com.jalralor.showcase.dbdownload.Sync;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.jalralor.showcase.NewSync;
import com.jalralor.showcase.db.DatabaseHelper;
import com.jalralor.showcase.dbdownload.DownloadShowDbAsyncTask;
import com.jalralor.showcase.events.Event;
import com.jalralor.showcase.persistent.Database;
import com.jalralor.showcase.persistent.Folder;
import com.jalralor.showcase.persistent.KeyKeeper;
import com.jalralor.showcase.utils.Download;
import com.jalralor.showcase.webservices.Server;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import okhttp3.Response;

import okio.BufferedSource;

import org.json.JSONException;
import org.json.JSONObject;

public class ShowDbSync {
    private final Context context;
    /**
     * Key in the GLOBAL preferences for the number of the last merged sync file; -1 is used when
     * none is stored.
     */
    public static final String DB_SYNC_NUMBER = "db_sync_number";
    private final SharedPreferences sharedPreferences;
    private final KeyKeeper keyKeeper;
    /**
     * Count of sync files reported by the server. If no reply has been parsed it stays -1, and the
     * loop in syncDbs then runs zero times.
     */
    private int numberOfSyncDbs = -1;
    /**
     * outputFolder and clientKey are set by downloadSyncFile and read by syncDbs, so
     * downloadSyncFile must run first.
     */
    private File outputFolder;
    private String clientKey;
    private boolean reDownloadFinished = false;

    public ShowDbSync(Context context) {
        this.context = context;
        sharedPreferences = context.getSharedPreferences("GLOBAL", Context.MODE_PRIVATE);
        keyKeeper = KeyKeeper.getInstance(context);
    }

    /**
     * Throws IOException from the server call or from syncDbs. A reply that cannot be parsed is
     * only printed and leaves numberOfSyncDbs unchanged.
     */
    public  void downloadSyncFile() throws IOException {

        outputFolder = new File(Folder.getInstance(context).getCurrentShowFolder());
        KeyKeeper keyKeeper = KeyKeeper.getInstance(context);

        if (!TextUtils.isEmpty("YOUR_CLIENT_KEY"))
            clientKey = "YOUR_CLIENT_KEY";
        else
            clientKey = keyKeeper.getClientKey();

        // With -1 stored, the loop in syncDbs starts at i = -1 and so first requests file 0.
        int existingDatabaseNumber = sharedPreferences.getInt(DB_SYNC_NUMBER, -1);

        String url = "https://services.eventapp.example/webservices/mobile/mobile_services_ios7.cfc?method=getSQLiteSyncNumber&show_key=" + keyKeeper.getShowKey();
        Server server = new Server();
        String resultFromServer = server.run(url);
        try {
            JSONObject result = new JSONObject(resultFromServer);
            String message = result.getString("MESSAGE");
            // MESSAGE is split on the pipe character and its second field is the count, so "OK|3"
            // gives 3. A non-numeric second field throws NumberFormatException, which this catch
            // does not cover.
            List<String> items = Arrays.asList(message.split("\\|"));
            numberOfSyncDbs = Integer.parseInt(items.get(1));
        } catch (JSONException | ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        Log.i("DOTest1", "ShowDbSync downloadSyncFile() numberOfSyncDbs: " + numberOfSyncDbs + ", dbNumber: " + existingDatabaseNumber);

        syncDbs(existingDatabaseNumber); //start downloading syncDb files one by one
    }

    private void reDownloadShowDb(Event event) {
        reDownloadFinished = false;
        new DownloadShowDbAsyncTask(context, event, true, () -> {
        }, showDBResponse -> {
            Database.getInstance(context).setCurrentShowDatabase(showDBResponse.getShowDbPath());
            DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
            databaseHelper.reAttachThisShowDB(showDBResponse.getShowDbPath());

            final int dbNumber = sharedPreferences.getInt(DB_SYNC_NUMBER, -1);
            Thread thread = new Thread(() -> {
                try {
                    syncDbs(dbNumber);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            });

            thread.start();
            try {
                thread.join();
                reDownloadFinished = true;
            } catch (InterruptedException e) {
                e.printStackTrace();
                reDownloadFinished = true;
            }

        }).execute();

        while (!reDownloadFinished) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Walks file numbers from dbNumber + 1 up to numberOfSyncDbs, one request each. Example:
     * stored 2 and a count of 5 request files 3, 4 and 5, storing 3, 4 and 5 after each merge.
     */
    private void syncDbs(int dbNumber) throws IOException {

        for (int i = dbNumber; i < numberOfSyncDbs; i++) {
            Log.i("DOTest1", "before download");
            Response dbRequest = NewSync.getDbRequest(context, clientKey, keyKeeper.getShowKey(), i + 1);
            Log.i("DOTest1", "after download");

            // A null response or body skips this number without storing it, and the loop goes on
            // to the next number.
            if (dbRequest != null) {
                if (dbRequest.body() != null) {
                    BufferedSource source = dbRequest.body().source();
                    // The same zip and database names are used for every file number.
                    String fileNameTemp = "showSyncDb";
                    String zipName = fileNameTemp + ".zip";
                    String dbName = fileNameTemp + ".sqlite";
                    String syncDbFilePath = Download.downloadFile(source, outputFolder, zipName, dbName);

                    // Runs at most once: a single retry when the first download returned an empty
                    // path.
                    for (int j = 0; j < 1; j++) {
                        if (TextUtils.isEmpty(syncDbFilePath)) {
                            syncDbFilePath = Download.downloadFile(source, outputFolder, zipName, dbName);
                        } else
                            break;
                    }

                    if (TextUtils.isEmpty(syncDbFilePath)) { //the retry failed as well
                        Log.i("DOTest1", "ShowDbSync syncDbs() Error downloading database" );
                        if (dbRequest.body() != null) {
                            dbRequest.body().close();
                        }
                        // A failed file stops the sync and the stored number is not moved forward,
                        // so the next sync starts again at this file.
                        break;
                    }
                    // The body is closed once the file is on disk, before the merge starts.
                    if (dbRequest.body() != null) {
                        dbRequest.body().close();
                    }

                    // Both aliases are fixed, so every merge attaches under SHOW_SYNC_DB and
                    // writes into SHOW_DB.
                    DbMerger dbMerger = new DbMerger(context, syncDbFilePath, "SHOW_SYNC_DB", "SHOW_DB");
                    boolean mergeSuccess = dbMerger.startJob();
                    if (!mergeSuccess) {
                        // A failure after ATTACH detaches the alias, so the second try attaches
                        // the file again.
                        mergeSuccess = dbMerger.startJob();
                        if (!mergeSuccess) {
                            Log.i("DOTest1", "ShowDbSync syncDbs() Error merging database #"+(i+1));
                            break;
                        }
                    }
                    // apply writes to disk asynchronously, but later reads of these preferences in
                    // the same process see the new number at once.
                    sharedPreferences.edit().putInt(DB_SYNC_NUMBER, i + 1).apply();
                }
            }

        }

    }
}
