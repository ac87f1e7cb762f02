/*
 * Holds one process-wide writable SQLite connection to the main database and attaches the show
 * database as SHOW_DB and the user database as USER_DB, so one query can reach all three.
 * getInstance builds the helper on first use. The constructor opens the main database, which runs
 * onCreate for its schema, then attaches the other two, creating the user tables if they are
 * missing. The reattach methods swap the show database while keeping the attach order.
 * checkWorkQueueAnalytics replays queued posts through a shared HTTP client. Other classes use the
 * public db field directly.
 */
package com.jalralor.showcase.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jalralor.showcase.persistent.Database;
import com.jalralor.showcase.querylibrary.QueryLibrary;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The app's one SQLite connection: the main database (local analytics and lookups) with the
 * current show database attached as SHOW_DB and the user database as USER_DB. SHOW_DB is attached
 * before USER_DB so that unqualified table names present in both resolve to the show database.
 * Both files live in the app's databases folder unless the show path says otherwise.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String MAIN_DB_NAME = "eshowMainDB.sqlite";
    private static final String USER_DB_NAME = "eshowUserDB.sqlite";
    private static final int VERSION = 1;

    /**
     * Run by onCreate and again by onUpgrade; IF NOT EXISTS leaves existing tables and their rows
     * in place on a rerun.
     */
    private static final String[] MAIN_SCHEMA = {
            "CREATE TABLE IF NOT EXISTS activity (key_id TEXT PRIMARY KEY, active INTEGER, client_id TEXT, show_id TEXT, parent_key TEXT, create_date TEXT, type INTEGER, sub_type INTEGER, link_key TEXT)",
            "CREATE TABLE IF NOT EXISTS sup_pick (title TEXT, client_id TEXT, value TEXT)",
    };

    /**
     * Run after each fresh attach of USER_DB. The USER_DB prefix puts every table into the
     * attached file, and IF NOT EXISTS keeps tables and rows that already exist.
     */
    private static final String[] USER_SCHEMA = {
            "CREATE TABLE IF NOT EXISTS USER_DB.net_itinerary (key_id TEXT PRIMARY KEY, client_id TEXT, show_id TEXT, parent_key TEXT, link_key TEXT, active INTEGER, type INTEGER, sub_type INTEGER, status TEXT, title TEXT, description TEXT, create_date TEXT, updated TEXT, vstamp TEXT, start_date TEXT, end_date TEXT, confirmed TEXT, CE_credits REAL, isConDetailCECredit TEXT, primary_con_mast_key TEXT, secondary_con_mast_key TEXT)",
            "CREATE TABLE IF NOT EXISTS USER_DB.work_queue (key_id TEXT PRIMARY KEY, client_id TEXT, show_id TEXT, title TEXT, description TEXT, type INTEGER, status INTEGER, active INTEGER, create_date TEXT)",
            "CREATE TABLE IF NOT EXISTS USER_DB.con_parent (key_id TEXT PRIMARY KEY, client_id TEXT, company_name TEXT, custom_date1 TEXT, custom_date2 TEXT, active INTEGER, type INTEGER, updated TEXT)",
            "CREATE TABLE IF NOT EXISTS USER_DB.con_detail (inv_dtl_key TEXT, client_id TEXT, active INTEGER, type INTEGER, sub_type INTEGER, status TEXT)",
            "CREATE TABLE IF NOT EXISTS USER_DB.frm_mast (key_id TEXT PRIMARY KEY, show_id TEXT, client_id TEXT, active INTEGER, type INTEGER)",
            "CREATE TABLE IF NOT EXISTS USER_DB.frm_detail (parent_key TEXT, client_id TEXT, active INTEGER, type INTEGER, sub_type INTEGER, description TEXT, section_text1 TEXT, section_text2 TEXT, section_text3 TEXT, section_text4 TEXT, section_text8 TEXT)",
            "CREATE TABLE IF NOT EXISTS USER_DB.con_mast (key_id TEXT PRIMARY KEY, first_name TEXT, last_name TEXT, company_name TEXT, title TEXT)",
            "CREATE TABLE IF NOT EXISTS USER_DB.user_chats (key_id TEXT PRIMARY KEY, id TEXT, client_id TEXT, show_id TEXT, session_key TEXT, topic TEXT, description TEXT, active TEXT, type TEXT, subtype TEXT, go_live TEXT, created_key_id TEXT, modified_key_id TEXT, meeting_id TEXT, timestamp INTEGER, allowed_users TEXT, hideAlerts TEXT, admin TEXT, moderator TEXT, participants TEXT, settings_audio TEXT, settings_video TEXT, participants_inroom TEXT, modules_profile TEXT, modules_participants TEXT, modules_webcast TEXT, participants_name TEXT, logo TEXT, syncStamp INTEGER, startDate INTEGER, endDate INTEGER)",
            "CREATE TABLE IF NOT EXISTS USER_DB.user_messages (key_id TEXT PRIMARY KEY, id TEXT, session_key TEXT, client_id TEXT, show_id TEXT, active INTEGER, timestamp INTEGER, syncStamp INTEGER, message TEXT, sender TEXT, readers TEXT, readers_array TEXT, image TEXT, videoCall TEXT, likes TEXT, sticky TEXT)",
            "CREATE TABLE IF NOT EXISTS USER_DB.user_agenda (key_id TEXT PRIMARY KEY, client_id TEXT, show_id TEXT, title TEXT, location TEXT, start_date TEXT, end_date TEXT, description TEXT, local_alert INTEGER, active INTEGER, updated TEXT)",
    };

    /**
     * Single shared helper, created and replaced only inside the synchronized getInstance.
     */
    private static DatabaseHelper instance;
    /**
     * Shared by every work-queue replay, so OkHttp can reuse its connection pool and threads.
     */
    private static final OkHttpClient client = new OkHttpClient();

    private final Context context;
    public SQLiteDatabase db;

    private DatabaseHelper(Context applicationContext) {
        super(applicationContext, MAIN_DB_NAME, null, VERSION);
        context = applicationContext;
        // getWritableDatabase opens or creates the main file and runs onCreate the first time, so
        // the main tables exist before attach runs.
        db = getWritableDatabase();
        attach();
    }

    public static synchronized DatabaseHelper getInstance(Context context) {
        Context applicationContext = context.getApplicationContext();
        // Builds a new helper when the application context differs from the one this instance
        // holds.
        if (instance == null || instance.context != applicationContext) {
            instance = new DatabaseHelper(applicationContext);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        for (String sql : MAIN_SCHEMA) {
            database.execSQL(sql);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // An upgrade only reruns the create statements, so existing tables keep their columns.
        onCreate(database);
    }

    /**
     * Attaches the current show database (if one is set) and the user database, each only if not
     * attached yet.
     */
    public synchronized void attach() {
        String showDbPath = Database.getInstance(context).getCurrentShowDatabase();
        // Handles USER_DB being attached while no show database is. For example, if USER_DB was
        // attached alone and a show path then appears, USER_DB is detached, SHOW_DB is attached,
        // and USER_DB is attached again below, behind it.
        if (showDbPath != null && !isAttached("SHOW_DB") && isAttached("USER_DB")) {
            detach("USER_DB");
        }
        if (showDbPath != null && !isAttached("SHOW_DB")) {
            // The path is bound as a parameter. When the path is null this step is skipped and
            // only USER_DB gets attached.
            db.execSQL("ATTACH DATABASE ? AS SHOW_DB", new Object[]{showDbPath});
        }
        if (!isAttached("USER_DB")) {
            // The user database always lives in the app's databases folder, and SQLite creates the
            // file on attach if it is missing.
            db.execSQL("ATTACH DATABASE ? AS USER_DB", new Object[]{context.getDatabasePath(USER_DB_NAME).getAbsolutePath()});
            // The user tables are created only when this call has just attached USER_DB.
            for (String sql : USER_SCHEMA) {
                db.execSQL(sql);
            }
        }
    }

    /**
     * Reads the current show path from Database again and rebuilds both attachments around it.
     */
    public synchronized void reAttachShowDB() {
        reAttachThisShowDB(Database.getInstance(context).getCurrentShowDatabase());
    }

    public synchronized void reAttachThisShowDB(String path) {
        // USER_DB is dropped before SHOW_DB is replaced, so attach() adds it back after the new
        // show database and the order holds. With a non-null path, attach() finds SHOW_DB present
        // and skips it. With a null path, attach() may still attach the show database that
        // Database reports.
        detach("USER_DB");
        detach("SHOW_DB");
        if (path != null) {
            db.execSQL("ATTACH DATABASE ? AS SHOW_DB", new Object[]{path});
        }
        attach();
    }

    /**
     * Forwards to dbaExecutorWithoutCloud, so both methods run the SQL the same way.
     */
    public void dbaExecutor(String sql, boolean inTransaction) {
        dbaExecutorWithoutCloud(sql, inTransaction);
    }

    public void dbaExecutorWithoutCloud(String sql, boolean inTransaction) {
        // Outside a transaction the statement runs directly. execSQL takes a single statement and
        // throws SQLException on failure.
        if (!inTransaction) {
            db.execSQL(sql);
            return;
        }
        // The statement is committed only if execSQL returns. An exception skips
        // setTransactionSuccessful, so endTransaction rolls back and the exception still reaches
        // the caller.
        db.beginTransaction();
        try {
            db.execSQL(sql);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Re-sends the web-service posts queued in USER_DB.work_queue (title = URL, description =
     * body) and removes each one the server accepts. Blocking: call from a background thread.
     */
    public void checkWorkQueueAnalytics() {
        QueryLibrary.UserDb userDb = QueryLibrary.UserDb.with(context);
        List<String[]> queued = new ArrayList<>();
        // Rows are copied out and the cursor closed before any network call. Columns are read by
        // position, so checkWorkQueue must select the record key, the URL and the body in that
        // order.
        try (Cursor cursor = db.rawQuery(userDb.checkWorkQueue(), null)) {
            while (cursor.moveToNext()) {
                queued.add(new String[]{cursor.getString(0), cursor.getString(1), cursor.getString(2)});
            }
        }
        for (String[] row : queued) {
            // MediaType.parse of "text" has no subtype, so the body carries no content type of its
            // own and the added header supplies the form type.
            Request request = new Request.Builder()
                    .url(row[1])
                    .post(RequestBody.create(row[2], MediaType.parse("text")))
                    .addHeader("Content-Type", "application/x-www-form-urlencoded")
                    .build();
            try (Response response = client.newCall(request).execute()) {
                // Only a 2xx reply deletes the queue row; failures leave the row for the next run.
                if (response.isSuccessful()) {
                    db.execSQL(userDb.removeRecordInWorkQueue(row[0]));
                }
            } catch (IOException | IllegalArgumentException e) {
                // An error on one row is logged and the loop goes on to the next queued post.
                e.printStackTrace();
            }
        }
    }

    private boolean isAttached(String alias) {
        try (Cursor cursor = db.rawQuery("PRAGMA database_list", null)) {
            while (cursor.moveToNext()) {
                if (alias.equalsIgnoreCase(cursor.getString(1))) {
                    return true;
                }
            }
        }
        return false;
    }

    private void detach(String alias) {
        if (isAttached(alias)) {
            // The alias is joined into the SQL rather than bound, because DETACH takes a schema
            // name. Within this class only fixed aliases reach this line.
            db.execSQL("DETACH DATABASE " + alias);
        }
    }
}
