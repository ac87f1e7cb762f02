package com.jalralor.showcase;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.jalralor.showcase.db.DatabaseHelper;
import com.jalralor.showcase.dbdownload.DbDownloadUtils;
import com.jalralor.showcase.dbdownload.DownloadShowDbAsyncTask;
import com.jalralor.showcase.dbdownload.ShowDbResponse;
import com.jalralor.showcase.dbdownload.Sync.ShowDbSync;
import com.jalralor.showcase.events.Event;
import com.jalralor.showcase.persistent.Database;
import com.jalralor.showcase.persistent.Folder;
import com.jalralor.showcase.persistent.KeyKeeper;
import com.jalralor.showcase.utils.JsonUtil;
import com.jalralor.showcase.webservices.Server;
import com.jalralor.showcase.webservices.WebServices;
import com.jalralor.showcase.webservices.type.TextWebservices;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

import stubserver.StubServer;

/**
 * Test set-up shared by the areas: a client set up against the stub (keys, web-service domain, the
 * client's show list) and the sample show downloaded and attached as SHOW_DB by the app's own
 * download, with the stub's sync files merged.
 */
public final class TestShows {

    public static final String SAMPLE_SHOW = "E1A0C0DE-2026-4E00-9A00-000000000001";
    public static final String ACCESS_CODE_SHOW = "E1A0C0DE-2026-4E00-9A00-000000000002";
    public static final String SIGN_IN_SHOW = "E1A0C0DE-2026-4E00-9A00-000000000003";

    private TestShows() {
    }

    /** What the client-level set-up leaves behind: client/user keys, server, the saved show list. */
    public static void prepareClient(Context context) {
        StubServer.start();
        resetSingletons();
        KeyKeeper keyKeeper = KeyKeeper.getInstance(context.getApplicationContext());
        keyKeeper.setClientKey("YOUR_CLIENT_KEY");
        String server = DbDownloadUtils.getServer(context);
        WebServices.getInstance(context).setSever(server);
        WebServices.getInstance(context).setWebServices(server + "/webservices/eshow/mobile_services_ios7.cfc?method=");
        DbDownloadUtils.captureDeviceInfo(context);
        String userKey = DbDownloadUtils.getDefaultUserKey(context);
        keyKeeper.setDefaultUserKey(userKey);
        keyKeeper.setUserKey(userKey);
        Folder.getInstance(context).setDefaultUserFolder(userKey);
        Folder.getInstance(context).setCurrentUserFolder(userKey);
        try {
            String shows = new Server().run(TextWebservices.getInstance(context).getClientShows());
            JsonUtil.saveShowJson(context, shows, "clientShowsJSON.txt");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The sample show downloaded, attached as SHOW_DB and brought up to date with the sync files. */
    public static void openSampleShow(Context context) {
        prepareClient(context);
        Event event = JsonUtil.getShowById(context, "clientShowsJSON.txt", SAMPLE_SHOW);
        KeyKeeper.getInstance(context).setShowKey(SAMPLE_SHOW);
        AtomicReference<ShowDbResponse> result = new AtomicReference<>();
        new DownloadShowDbAsyncTask(context, event, false, () -> { }, result::set).execute();
        ShowDbResponse response = waitFor(result::get);
        assertFalse(response.getErrorMessage(), response.hasError());
        Folder.getInstance(context).setCurrentShowFolder(SAMPLE_SHOW);
        Database.getInstance(context).setCurrentShowDatabase(response.getShowDbPath());
        DatabaseHelper.getInstance(context).reAttachThisShowDB(response.getShowDbPath());
        try {
            new ShowDbSync(context).downloadSyncFile();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Singletons that keep the first Context they were given: cleared so each test uses its own. */
    public static void resetSingletons() {
        for (Class<?> type : new Class<?>[]{KeyKeeper.class, TextWebservices.class}) {
            try {
                Field instance = type.getDeclaredField("instance");
                instance.setAccessible(true);
                instance.set(null, null);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the main looper until the supplier gives a value (background tasks post their results there). */
    public static <T> T waitFor(Supplier<T> supplier) {
        long end = System.currentTimeMillis() + 30_000;
        T value = supplier.get();
        while (value == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            value = supplier.get();
        }
        assertNotNull("timed out", value);
        return value;
    }
}
