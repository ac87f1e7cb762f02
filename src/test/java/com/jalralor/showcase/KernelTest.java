/*
 * Checks the database layer under Robolectric. A show database file built by showDb is attached
 * next to the user database on the single connection that DatabaseHelper holds. This lets one
 * query join SHOW_DB and USER_DB tables, lets unqualified table names resolve to the show file,
 * and lets Theme read its colours from that file. Re-attaching a different show file must swap the
 * show rows while the user rows stay. A second test queues two posts in USER_DB.work_queue and
 * expects one resend pass to remove only the accepted post.
 */
package com.jalralor.showcase;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;

import org.robolectric.RuntimeEnvironment;

import com.jalralor.showcase.db.DatabaseHelper;
import com.jalralor.showcase.persistent.Database;
import com.jalralor.showcase.persistent.KeyKeeper;
import com.jalralor.showcase.persistent.Theme;
import com.jalralor.showcase.querylibrary.QueryLibrary;
import com.jalralor.showcase.webservices.WebServices;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class KernelTest {

    private static final String DOMAIN = "https://s2.eventhost.example/webservices/eshow/mobile_services_ios7.cfc?method=";

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Builds a minimal show file. It holds one con_parent row for user U1 and show S1, keyed by
     * attendeeKey, and one form detail row whose section_text1 is topColor and whose section_text7
     * is the selected nav colour. The handle is closed before the path is returned, so the helper
     * can open and attach the file itself.
     */
    private String showDb(String name, String attendeeKey, String topColor) {
        File file = new File(context.getFilesDir(), name);
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        db.execSQL("create table con_parent (key_id text, parent_key text, show_id text, type int, active int, flag_mobile int, updated text)");
        db.execSQL("create table frm_mast (key_id text, show_id text, type int, active int)");
        db.execSQL("create table frm_detail (parent_key text, show_id text, active int, type int, sub_type int, section_text1 text, section_text2 text, section_text3 text, section_text7 text, section_text8 text)");
        db.execSQL("insert into con_parent values (?, 'U1', 'S1', 605, 1, 0, '')", new Object[]{attendeeKey});
        db.execSQL("insert into frm_mast values ('F1', 'S1', 991, 1)");
        db.execSQL("insert into frm_detail values ('F1', 'S1', 1, 641, 3, ?, '255,255,255', '', '#00FF00', '#888888')", new Object[]{topColor});
        db.close();
        return file.getAbsolutePath();
    }

    /**
     * Returns the first column of the first row, or null when the query yields no rows. The try
     * block closes the cursor, but the shared helper connection stays open for later queries.
     */
    private String firstString(String sql) {
        try (Cursor c = DatabaseHelper.getInstance(context).db.rawQuery(sql, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    @Test
    public void showAndUserDatabasesAreAttachedToTheOneConnection() {
        KeyKeeper.getInstance(context).setShowKey("S1");
        KeyKeeper.getInstance(context).setUserKey("U1");
        Database.getInstance(context).setCurrentShowDatabase(showDb("a.sqlite", "A1", "10,20,30"));
        DatabaseHelper helper = DatabaseHelper.getInstance(context);
        // The helper's db field and the readable handle must be the same object, which is what
        // lets one statement span both attached files.
        assertEquals(helper.db, helper.getReadableDatabase());

        helper.db.execSQL("insert into USER_DB.net_itinerary (key_id, link_key, active, type) values ('N1', 'A1', 1, 656)");
        assertEquals("A1", firstString("select con_parent.key_id from SHOW_DB.con_parent "
                + "join USER_DB.net_itinerary on net_itinerary.link_key = con_parent.key_id"));

        // The statement names con_parent without a schema prefix. The next check shows the update
        // landed in the SHOW_DB row, changing flag_mobile from 0 to 1.
        helper.dbaExecutorWithoutCloud("update con_parent set flag_mobile = 1 where con_parent.parent_key = 'U1' "
                + "and con_parent.show_id = 'S1' and con_parent.type in (605,657) and con_parent.active = 1", true);
        assertEquals("1", firstString("select flag_mobile from SHOW_DB.con_parent"));
        // The top colour is stored as the comma list 10,20,30 and must come back as Color.rgb(10,
        // 20, 30). The selected nav colour is stored in hex form and must match Color.parseColor.
        assertEquals(Color.rgb(10, 20, 30), Theme.getInstance(context).getThemeColorTop());
        assertEquals(Color.parseColor("#00FF00"), Theme.getInstance(context).getNavDrawerButtonSelectColor());

        // The second file uses a hex top colour and the attendee key B1. Reading B1 through an
        // unqualified query shows the new file replaced the old one, and reading N1 shows USER_DB
        // kept its row across the re-attach.
        helper.reAttachThisShowDB(showDb("b.sqlite", "B1", "#112233"));
        assertEquals("B1", firstString("select key_id from con_parent"));
        assertEquals("N1", firstString("select key_id from USER_DB.net_itinerary"));
    }

    @Test
    public void queuedPostsAreResentAndOnlyAcceptedOnesRemoved() {
        StubServer.start();
        WebServices.getInstance(context).setWebServices(DOMAIN);
        DatabaseHelper helper = DatabaseHelper.getInstance(context);
        QueryLibrary.UserDb userDb = QueryLibrary.UserDb.with(context);
        String url = DOMAIN + "execute_bookmark_notes&show_key=S1&user_key=U1&application_key=K&device_key=D&Db_version=1.0&Code_version=1.1";
        // The two posts differ only in record key and link key. The post linked to FAIL-1 is the
        // one the test expects the stub server to refuse.
        helper.db.execSQL(userDb.insertIntoWorkQueue(url, "method=execute_bookmark_notes&action=insert&record_key=R-OK&link_key=L-OK&subtype=1"));
        helper.db.execSQL(userDb.insertIntoWorkQueue(url, "method=execute_bookmark_notes&action=insert&record_key=R-KO&link_key=FAIL-1&subtype=1"));

        helper.checkWorkQueueAnalytics();

        // Exactly one row must remain after the pass, and it must be the refused post. Accepted
        // posts are therefore deleted, and failed ones are kept for a later pass.
        try (Cursor c = helper.db.rawQuery("select description from USER_DB.work_queue", null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals(true, c.getString(0).contains("FAIL-1"));
        }
    }
}
