/*
 * Exercises opening a show from the show list under Robolectric, with server replies coming from
 * StubServer. Each UI test builds ShowSelectionActivity and taps a show's download button through
 * clickDownload. It then follows the path that show takes: a straight download, an access-code
 * dialog or a sign-in fragment. Results are checked in dialogs, started intents, files and rows
 * read through DatabaseHelper's connection, where the current show is attached as SHOW_DB.
 * Asynchronous work is awaited by idling the main looper or by TestShows.waitFor, which keeps
 * calling a supplier until it returns non-null.
 */
package com.jalralor.showcase;

import static com.jalralor.showcase.TestShows.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.google.android.material.textfield.TextInputLayout;
import com.jalralor.showcase.db.DatabaseHelper;
import com.jalralor.showcase.dbdownload.Sync.DbMerger;
import com.jalralor.showcase.events.auth.AuthAccessCodeFragment;
import com.jalralor.showcase.persistent.Database;
import com.jalralor.showcase.persistent.Folder;
import com.jalralor.showcase.persistent.KeyKeeper;
import com.jalralor.showcase.ui1.home.HomeActivity;
import com.jalralor.showcase.ui1.planner.authenricate.v6MyPlannerLoginFragment;
import com.jalralor.showcase.ui1.splash.activities.ShowSelectionActivity;
import com.jalralor.showcase.ui1.splash.activities.SplashActivity;
import com.jalralor.showcase.ui1.splash.activities.SplashShowLevelActivity;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class OpenShowTest {

    /**
     * The app singletons used below (Database, Folder, KeyKeeper, DatabaseHelper) are all reached
     * through this application, so they share state within a test.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(PicassoProvider.class);
        TestShows.prepareClient(context);
    }

    @Test
    public void openingAShowDownloadsItSyncsAndStartOpensHome() {
        // setup() brings the activity to resumed, but the rows arrive later; clickDownload idles
        // the main looper before reading them.
        ShowSelectionActivity list = Robolectric.buildActivity(ShowSelectionActivity.class).setup().get();
        clickDownload(list, "Example Expo 2026");
        // Read right after the tap, while the download is still running; the same dialog must be
        // hidden once the next screen starts.
        AlertDialog downloading = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Downloading... This might take a few minutes", text(downloading, R.id.downloading_text));

        // getNextStartedActivity stays null until download and sync finish, so this waits for the
        // whole job.
        Intent toSplash = waitFor(() -> shadowOf(list).getNextStartedActivity());
        assertEquals(SplashShowLevelActivity.class.getName(), toSplash.getComponent().getClassName());
        assertFalse(downloading.isShowing());
        assertTrue(new File(Database.getInstance(context).getCurrentShowDatabase()).exists());
        // Exactly one matching row, read through SHOW_DB, shows the synced data is both visible
        // and present only once.
        assertEquals(1, count("select count(*) from SHOW_DB.inv_mast where title = ?", "Added Session: Ask the Experts"));
        // The default of -1 makes a missing sync number fail instead of passing as some stored
        // value.
        assertEquals(1, context.getSharedPreferences("GLOBAL", Context.MODE_PRIVATE).getInt("db_sync_number", -1));
        // Only names starting with m_icon are counted; more than three in the show folder means
        // menu icons were saved with the show.
        String[] menuIcons = new File(Folder.getInstance(context).getCurrentShowFolder()).list((folder, name) -> name.startsWith("m_icon"));
        assertTrue(menuIcons.length > 3);

        // Built from the captured intent so the splash receives whatever extras the list put on
        // it.
        Activity splash = Robolectric.buildActivity(SplashShowLevelActivity.class, toSplash).setup().get();
        AnimationDrawable splashImages = (AnimationDrawable) ((ImageView) splash.findViewById(R.id.iv_show_splash)).getDrawable();
        assertEquals(2, splashImages.getNumberOfFrames());
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(splash).getLastRequestedPermission().requestedPermissions[0]);
        // Tapping start must both launch HomeActivity and finish the splash.
        splash.findViewById(R.id.start_mb).performClick();
        assertEquals(HomeActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // Once a show has been opened, a fresh launcher goes straight to the show-level splash
        // instead of the list.
        Activity launcher = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(SplashShowLevelActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aWrongAccessCodeIsRefusedAndAFailedDownloadEndsInTheCloseDialog() {
        ShowSelectionActivity list = Robolectric.buildActivity(ShowSelectionActivity.class).setup().get();
        clickDownload(list, "Example Dev Summit 2026");
        DialogFragment codeDialog = (DialogFragment) list.getSupportFragmentManager().findFragmentByTag("AuthAccessCodeFragment");
        assertTrue(codeDialog instanceof AuthAccessCodeFragment);
        TextInputLayout codeField = codeDialog.getDialog().findViewById(R.id.access_code_field);

        // A wrong code becomes an error on the field and leaves the dialog open for another try.
        codeField.getEditText().setText("EXPO24");
        codeDialog.getDialog().findViewById(R.id.access_code_submit_mb).performClick();
        assertEquals("Incorrect access code", String.valueOf(codeField.getError()));
        assertTrue(codeDialog.getDialog().isShowing());

        // The stub fails the next getSQLiteDB request, so the second code passes the check and
        // then the download itself fails.
        StubServer.failNext("getSQLiteDB");
        codeField.getEditText().setText("EXPO42");
        codeDialog.getDialog().findViewById(R.id.access_code_submit_mb).performClick();
        // messageDialog returns null until a showing dialog has a non-empty message, so this waits
        // for the failure dialog.
        AlertDialog error = waitFor(OpenShowTest::messageDialog);
        assertEquals("Problem reaching server domain", text(error, android.R.id.message));
        assertEquals("Close", error.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertFalse(new File(new File(context.getFilesDir(), "YOUR_CLIENT_KEY/" + TestShows.ACCESS_CODE_SHOW), "eshowMainDBiOS7.sqlite").exists());
    }

    @Test
    public void aShowThatNeedsSignInAsksForItAndOpensAfterASuccessfulSignIn() {
        ShowSelectionActivity list = Robolectric.buildActivity(ShowSelectionActivity.class).setup().get();
        clickDownload(list, "Example Members Meeting 2026");
        // The sign-in show adds its login fragment under the same tag the access-code dialog uses.
        v6MyPlannerLoginFragment login = (v6MyPlannerLoginFragment) list.getSupportFragmentManager().findFragmentByTag("AuthAccessCodeFragment");
        assertNotNull(login);
        View view = login.requireView();
        TextInputLayout email = view.findViewById(R.id.email_field);
        TextInputLayout password = view.findViewById(R.id.password_field);

        email.getEditText().setText("anna.berg@example.com");
        password.getEditText().setText("wrong");
        view.findViewById(R.id.sign_in_button).performClick();
        AlertDialog refused = waitFor(OpenShowTest::messageDialog);
        assertEquals("Invalid email or password", text(refused, android.R.id.message));
        assertFalse(KeyKeeper.getInstance(context).isUserLoggedIn());

        // Retrying in the same fragment logs in, stores the user's key and first name in
        // KeyKeeper, and continues to the splash.
        password.getEditText().setText("expo2026");
        view.findViewById(R.id.sign_in_button).performClick();
        Intent toSplash = waitFor(() -> shadowOf(list).getNextStartedActivity());
        assertEquals(SplashShowLevelActivity.class.getName(), toSplash.getComponent().getClassName());
        KeyKeeper keyKeeper = KeyKeeper.getInstance(context);
        assertTrue(keyKeeper.isUserLoggedIn());
        assertEquals("A77E0000-0000-4000-8000-000000000001", keyKeeper.getUserKey());
        assertEquals("Anna", keyKeeper.getUserFirstName());
    }

    @Test
    public void myEventsFromHomeOpensTheShowListWhereAnAccessCodeShowAsksForItsCode() {
        // Starts from an opened show to check that My Events leads back to the list, where the
        // access-code rule still applies.
        TestShows.openSampleShow(context);
        HomeActivity home = TestShows.startHome();
        home.navigate(HomeActivity.NET_CODE_EVENTS, "My Events", null);
        Intent toList = shadowOf(home).getNextStartedActivity();
        assertEquals(ShowSelectionActivity.class.getName(), toList.getComponent().getClassName());
        ShowSelectionActivity list = Robolectric.buildActivity(ShowSelectionActivity.class, toList).setup().get();
        clickDownload(list, "Example Dev Summit 2026");
        assertTrue(list.getSupportFragmentManager().findFragmentByTag("AuthAccessCodeFragment") instanceof AuthAccessCodeFragment);
    }

    @Test
    public void aDeltaMergeAddsColumnsAndRowsAndReplacesChangedRows() {
        File local = new File(context.getFilesDir(), "local.sqlite");
        File delta = new File(context.getFilesDir(), "delta.sqlite");
        try (SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(local, null)) {
            db.execSQL("create table inv_mast (key_id text primary key, title text)");
            db.execSQL("insert into inv_mast values ('K1', 'Old title')");
        }
        try (SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(delta, null)) {
            db.execSQL("create table inv_mast (key_id text primary key, room text, title text)");
            db.execSQL("insert into inv_mast values ('K1', 'Hall A', 'New title')");
            db.execSQL("insert into inv_mast values ('K2', 'Hall B', 'Added')");
        }
        // Re-attaching is needed after changing the current path; otherwise SHOW_DB in the queries
        // below would still refer to the previous file.
        Database.getInstance(context).setCurrentShowDatabase(local.getAbsolutePath());
        DatabaseHelper.getInstance(context).reAttachShowDB();

        // The local table lacks the delta's room column, has an older K1 and no K2; the merge must
        // return true.
        assertTrue(new DbMerger(context, delta.getAbsolutePath(), "SHOW_SYNC_DB", "SHOW_DB").startJob());
        assertEquals(2, count("select count(*) from SHOW_DB.inv_mast"));
        // K1 carries the delta's title and room, which is only possible once the room column has
        // been added locally.
        assertEquals(1, count("select count(*) from SHOW_DB.inv_mast where key_id = 'K1' and title = 'New title' and room = 'Hall A'"));
        // Merging the same delta again must still succeed, though the column and both rows already
        // exist.
        assertTrue(new DbMerger(context, delta.getAbsolutePath(), "SHOW_SYNC_DB", "SHOW_DB").startJob());
    }

    private static AlertDialog messageDialog() {
        AlertDialog latest = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView message = latest == null ? null : latest.findViewById(android.R.id.message);
        return message != null && message.getText().length() > 0 && latest.isShowing() ? latest : null;
    }

    /**
     * Uses the app's own connection so attached names like SHOW_DB resolve; returns the first
     * column of the first row, which suits count(*) queries.
     */
    private static int count(String sql, String... args) {
        try (Cursor cursor = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).db.rawQuery(sql, args)) {
            cursor.moveToFirst();
            return cursor.getInt(0);
        }
    }

    private static String text(AlertDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * Idles first so the adapter is filled, and after each scroll so position i has a bound view
     * holder, then again after the click so its immediate effects run. Throws AssertionError when
     * no row shows showName.
     */
    private static void clickDownload(FragmentActivity list, String showName) {
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView recyclerView = list.findViewById(R.id.rv_show_list);
        for (int i = 0; i < recyclerView.getAdapter().getItemCount(); i++) {
            recyclerView.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            View row = recyclerView.findViewHolderForAdapterPosition(i).itemView;
            if (contains(row, showName)) {
                row.findViewById(R.id.view_holder_download_mb).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError(showName + " not in the list");
    }

    /**
     * Depth-first search for a TextView whose whole text equals the string; contentEquals works on
     * the CharSequence, so styled text matches but a substring does not.
     */
    private static boolean contains(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (contains(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
