/*
 * Robolectric tests of the session detail screen's buttons and the session reminder, run against
 * the sample show from TestShows and the stub server's request log. Each test first moves the
 * keynote's schedule to tomorrow and opens its detail screen. Some tests also sign in a random
 * user with a 15-minute alert lead. They click buttons by label, then check the database, alarms,
 * dialogs, notifications and logged server calls.
 */
package com.jalralor.showcase;

import static com.jalralor.showcase.TestShows.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.jalralor.showcase.bookmark.Bookmark;
import com.jalralor.showcase.detailbuttongroup.CustomButton;
import com.jalralor.showcase.detailbuttongroup.buttons.BookmarkButton;
import com.jalralor.showcase.detailbuttongroup.buttons.EmailButton;
import com.jalralor.showcase.obj.SessionObject;
import com.jalralor.showcase.obj.Speaker;
import com.jalralor.showcase.persistent.KeyKeeper;
import com.jalralor.showcase.ui1.customviews.CustomDetailButtonView;
import com.jalralor.showcase.ui1.planner.UserPreferenceSetting;
import com.jalralor.showcase.ui1.session.v6SessionDetailActivity;
import com.google.gson.Gson;
import com.jalralor.showcase.db.DatabaseHelper;
import com.jalralor.showcase.pushnotifications.PushNotificationReceiver;
import com.jalralor.showcase.ui1.home.HomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DetailButtonsTest {
    /**
     * Key of the keynote session in the sample show. It is used for bookmarks, the reminder extra
     * and the detail screen's JSON.
     */
    static final String KEYNOTE = "5E550000-0000-4000-8000-000000000001";

    private Context context;

    @Before
    public void openShow() {
        context = RuntimeEnvironment.getApplication();
        TestShows.openSampleShow(context);
        // Picasso.get() takes its context from PicassoProvider, which Robolectric does not create
        // by itself, so it is set up before any screen loads images.
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
    }

    @Test
    public void theReminderAlarmPostsANotificationThatOpensHomeWithTheSession() {
        // Calls the receiver directly, with the session key in the same extra that the
        // notification's tap Intent must carry on to HomeActivity.
        new PushNotificationReceiver().onReceive(context, new Intent(context, PushNotificationReceiver.class)
                .putExtra("session_notification_extra", KEYNOTE));
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = Shadows.shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Your session will start soon!", Shadows.shadowOf(notification).getContentTitle().toString());
        // getSavedIntent recovers the Intent wrapped in the notification's PendingIntent, so its
        // target and extras can be checked.
        Intent tap = Shadows.shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(HomeActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(KEYNOTE, tap.getStringExtra("session_notification_extra"));

        // A second session key must add a notification rather than replace the first, so the count
        // becomes 2.
        new PushNotificationReceiver().onReceive(context, new Intent(context, PushNotificationReceiver.class)
                .putExtra("session_notification_extra", "ABCDEFAB-0000-4000-8000-000000000001"));
        assertEquals(2, Shadows.shadowOf(manager).getAllNotifications().size());
    }

    @Test
    public void bookmarkingFromTheDetailStoresItSchedulesTheReminderFillsTheIconAndPostsTheGamingStamp() {
        signIn();
        v6SessionDetailActivity detail = openDetailStartingTomorrow();
        View grid = detail.findViewById(R.id.cv_buttons);
        SessionsTest.click((RecyclerView) grid, R.id.custom_button_text, "Bookmark");

        assertFalse(Bookmark.findBookmarkDbKeyIdBYObjectKey(context, KEYNOTE).isEmpty());
        assertTrue(Bookmark.Session.getAllFromDb(context).contains(KEYNOTE));
        ShadowAlarmManager.ScheduledAlarm alarm = Shadows.shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        // The reminder fires the stored lead before the start. A start of tomorrow 10:00:00.000
        // gives an alarm at 09:45:00.000, exact to the millisecond because
        // openDetailStartingTomorrow zeroed the milliseconds.
        assertEquals(start.getTime() - FIFTEEN_MINUTES, alarm.triggerAtTime);
        SessionsTest.layout(grid);
        assertEquals(R.drawable.bookmark_filled, bookmarkButton(detail).getPicture());
        // waitFor keeps trying until its lambda yields non-null. Each lambda here gives null until
        // the stub server has logged a matching line: first the bookmark insert with the keynote
        // key, then an addStamp worth 10 points whose parent_key is the keynote.
        TestShows.waitFor(() -> StubServer.received().stream().anyMatch(line -> line.startsWith("execute_bookmark_notes insert") && line.contains(KEYNOTE)) ? true : null);
        TestShows.waitFor(() -> StubServer.received().stream().anyMatch(line -> line.startsWith("addStamp") && line.contains("\"parent_key\":\"" + KEYNOTE + "\"") && line.contains("\"points\":10")) ? true : null);
    }

    @Test
    public void aNoteIsStoredEncodedAndRemovingItsBookmarkAsksFirstAndCancelsTheReminder() {
        signIn();
        v6SessionDetailActivity detail = openDetailStartingTomorrow();
        RecyclerView grid = detail.findViewById(R.id.cv_buttons);
        SessionsTest.click(grid, R.id.custom_button_text, "Bookmark");
        SessionsTest.click(grid, R.id.custom_button_text, "Note");
        Dialog noteDialog = ShadowDialog.getLatestDialog();
        ((EditText) noteDialog.findViewById(R.id.note_edit_text)).setText("Bring a 5% sample & notes");
        noteDialog.findViewById(R.id.button_input_dialog).performClick();
        String recordKey = Bookmark.findBookmarkDbKeyIdBYObjectKey(context, KEYNOTE);
        // Notes are stored percent-encoded, as this sample text checks: a space becomes %20, %
        // becomes %25 and & becomes %26. Reopening the note shows the decoded text.
        assertEquals("Bring%20a%205%25%20sample%20%26%20notes", Bookmark.findNotedFromDbByDbKeyId(context, recordKey));
        SessionsTest.click(grid, R.id.custom_button_text, "Note");
        assertEquals("Bring a 5% sample & notes", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.note_edit_text)).getText().toString());
        ShadowDialog.getLatestDialog().dismiss();

        // Clicking Bookmark on a bookmarked session asks for confirmation first. Only the positive
        // button removes the record, cancels the alarm and restores the outline icon.
        SessionsTest.click(grid, R.id.custom_button_text, "Bookmark");
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Remove Bookmark", ((TextView) ask.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(Bookmark.findBookmarkDbKeyIdBYObjectKey(context, KEYNOTE).isEmpty());
        assertTrue(Shadows.shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().isEmpty());
        SessionsTest.layout(grid);
        assertEquals(R.drawable.bookmark, bookmarkButton(detail).getPicture());
    }

    @Test
    public void aSignedOutUserIsAskedToSignIn() {
        v6SessionDetailActivity detail = openDetailStartingTomorrow();
        SessionsTest.click(detail.findViewById(R.id.cv_buttons), R.id.custom_button_text, "Bookmark");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Sign In Required", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        assertTrue(Bookmark.findBookmarkDbKeyIdBYObjectKey(context, KEYNOTE).isEmpty());
    }

    @Test
    public void emailSendsTheMessageAndShareOffersTheSession() {
        signIn();
        v6SessionDetailActivity detail = openDetailStartingTomorrow();
        Speaker speaker = new Speaker();
        speaker.setKeyId("5BEA0000-0000-4000-8000-000000000001");
        new EmailButton(detail, speaker, "Maria", "Lopez").onButtonClick();
        Dialog write = ShadowDialog.getLatestDialog();
        ((EditText) write.findViewById(R.id.note_edit_text)).setText("See you at the keynote");
        write.findViewById(R.id.button_input_dialog).performClick();
        // Calls idle() on each try and waits for an AlertDialog other than the write dialog, which
        // is the result shown after sending.
        Dialog sent = TestShows.waitFor(() -> {
            idle();
            Dialog latest = ShadowDialog.getLatestDialog();
            return latest != write && latest instanceof AlertDialog ? latest : null;
        });
        assertEquals("Mail Sent", ((TextView) sent.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        assertTrue(StubServer.received().stream().anyMatch(line -> line.startsWith("email_user maria.lopez@example.com")));

        SessionsTest.click(detail.findViewById(R.id.cv_buttons), R.id.custom_button_text, "Share");
        // Share starts a chooser whose EXTRA_INTENT is the share Intent. That Intent carries the
        // session title as its subject and text that mentions Hall A.
        Intent chooser = Shadows.shadowOf(detail).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Opening Keynote: The Next Ten Years", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Hall A"));
    }

    /**
     * Alert lead set by signIn and subtracted from start in the alarm check: 15 × 60 × 1000 =
     * 900,000 ms.
     */
    private static final long FIFTEEN_MINUTES = 15 * 60 * 1000L;
    /**
     * Start time written by openDetailStartingTomorrow; it is null until that method has run.
     */
    private Date start;

    private void signIn() {
        // Each call signs in a new random user, whose application key is APP- plus the user key.
        String userKey = UUID.randomUUID().toString().toUpperCase();
        KeyKeeper.getInstance(context).setUserKey(userKey);
        KeyKeeper.getInstance(context).setApplicationKey("APP-" + userKey);
        new UserPreferenceSetting(context).setMillisecondsBeforeAlert(FIFTEEN_MINUTES);
    }

    private v6SessionDetailActivity openDetailStartingTomorrow() {
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        // Milliseconds are zeroed because the stored date text keeps whole seconds, so the start
        // read back equals start exactly.
        tomorrow.set(Calendar.MILLISECOND, 0);
        start = tomorrow.getTime();
        // Writes the schedule row's start, and its end one hour (3,600,000 ms) later, as
        // yyyy-MM-dd HH:mm:ss. The bookmark test's alarm check relies on these times.
        DatabaseHelper.getInstance(context).db.execSQL("update SHOW_DB.inv_detail set custom_date1 = ?, custom_date2 = ? where key_id = '5E551000-0000-4000-8000-000000000001'",
                new Object[]{new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(start), new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(start.getTime() + 3600_000L))});
        Intent intent = new Intent(context, v6SessionDetailActivity.class)
                .putExtra(v6SessionDetailActivity.SESSION_JSON, new Gson().toJson(SessionObject.findSessionObjectByKeyId(context, KEYNOTE)));
        // setup() drives the activity through create, start and resume, so its views exist before
        // the test clicks them.
        v6SessionDetailActivity detail = Robolectric.buildActivity(v6SessionDetailActivity.class, intent).setup().get();
        idle();
        return detail;
    }

    private static BookmarkButton bookmarkButton(v6SessionDetailActivity detail) {
        // Returns the first BookmarkButton among the grid's buttons, or fails the test if there is
        // none.
        for (CustomButton button : ((CustomDetailButtonView) detail.findViewById(R.id.cv_buttons)).getButtons()) {
            if (button instanceof BookmarkButton) return (BookmarkButton) button;
        }
        throw new AssertionError("no bookmark button");
    }
}
