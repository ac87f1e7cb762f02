/*
 * Robolectric tests for the planner area: sign-in and sign-up, the planner home and its profile
 * picture, notes, agenda events, bookmark alert lead times and the badge PDF. Each test opens the
 * sample show, signs a user in through TestShows or the real forms, and drives screens by clicks.
 * Results are checked in three places: the views, the show and user databases queried through
 * DatabaseHelper, and the request log kept by StubServer. Activities built on their own get their
 * results handed back by hand, and most waits poll until a condition yields a non-null value. The
 * helpers at the end find dialogs, fields, request lines and list rows.
 */
package com.jalralor.showcase;

import static com.jalralor.showcase.TestShows.collect;
import static com.jalralor.showcase.TestShows.current;
import static com.jalralor.showcase.TestShows.idle;
import static com.jalralor.showcase.TestShows.rows;
import static com.jalralor.showcase.TestShows.signIn;
import static com.jalralor.showcase.TestShows.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.jalralor.showcase.bookmark.Bookmark;
import com.jalralor.showcase.db.DatabaseHelper;
import com.jalralor.showcase.persistent.KeyKeeper;
import com.jalralor.showcase.ui1.CameraPreviewActivity;
import com.jalralor.showcase.ui1.home.HomeActivity;
import com.jalralor.showcase.ui1.home.homemenu.fragment.HomeFragment;
import com.jalralor.showcase.ui1.planner.BookmarkAlertSettingActivity;
import com.jalralor.showcase.ui1.planner.CalendarEvent;
import com.jalralor.showcase.ui1.planner.MyBadgeFragment;
import com.jalralor.showcase.ui1.planner.NewEventDialog;
import com.jalralor.showcase.ui1.planner.authenricate.v6MyPlannerActivity;
import com.jalralor.showcase.ui1.planner.mynote.MyNoteListFragment;
import com.jalralor.showcase.ui1.planner.v6MyPlannerHomeFragment;
import com.jalralor.showcase.utils.Formatter;
import com.jalralor.showcase.webservices.type.ImageWebservices;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PlannerTest {
    /**
     * Key of the session that notes, bookmarks and the alarm time are attached to across these
     * tests.
     */
    private static final String SESSION = "5E550000-0000-4000-8000-000000000002";

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
        // No home activity is built here; each test builds its own after any sign-in it needs.
        TestShows.openSampleShow(context);
    }

    @Test
    public void signingInFromThePlannerShowsTheUsersNameAndItsItemsAndThePictureIsUploaded() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idle();
        // When no user is signed in, opening My Planner starts the sign-in activity for a result
        // instead of showing the planner.
        home.navigate(HomeActivity.NET_CODE_MY_PLANNER, "My Planner", null);
        Intent toSignIn = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(v6MyPlannerActivity.class.getName(), toSignIn.getComponent().getClassName());

        v6MyPlannerActivity signIn = Robolectric.buildActivity(v6MyPlannerActivity.class, toSignIn).setup().get();
        View login = signIn.findViewById(R.id.fragment_container);
        ((TextInputLayout) login.findViewById(R.id.email_field)).getEditText().setText("anna.berg@example.com");
        ((TextInputLayout) login.findViewById(R.id.password_field)).getEditText().setText("expo2026");
        login.findViewById(R.id.sign_in_button).performClick();
        // The sign-in activity finishes itself once the stub server accepts the credentials.
        waitFor(() -> signIn.isFinishing() ? true : null);
        assertEquals(Activity.RESULT_OK, shadowOf(signIn).getResultCode());

        // Robolectric does not route a result between activities built on their own, so the
        // sign-in result is handed to home here, after which home shows the planner.
        shadowOf(home).receiveResult(toSignIn, Activity.RESULT_OK, null);
        idle();
        Fragment planner = current(home);
        assertTrue(planner instanceof v6MyPlannerHomeFragment);
        assertEquals("Anna Berg", ((TextView) planner.requireView().findViewById(R.id.my_planner_name)).getText().toString());
        // rows lays the list out and returns its texts.
        List<String> items = rows(planner.requireView().findViewById(R.id.rv_my_planner_home));
        assertTrue(items.toString(), items.containsAll(List.of("My Badge", "Settings", "Sign Out")));
        // These two entries appear only once the user has notes or bookmarks.
        assertFalse("no notes or bookmarks yet: " + items, items.contains("My Notes") || items.contains("My Sessions"));
        // Opening the planner logs a click to the analytics webhook; only the request and its
        // sub_type are checked.
        waitFor(() -> received("webhook analytics/incoming_webhook/webhook_test_clicks", "\"sub_type\":9"));

        CheckBox makePublic = planner.requireView().findViewById(R.id.my_planner_check_box);
        // The make-public box starts checked. Unchecking it sends an opt-out request and sets the
        // stored mobile flag to "0".
        assertTrue(makePublic.isChecked());
        makePublic.performClick();
        waitFor(() -> received("execute_opt out A77E0000-0000-4000-8000-000000000001", ""));
        assertEquals("0", string("select flag_mobile from SHOW_DB.con_parent where key_id = ?", "A77E0000-0000-4000-8000-000000000001"));

        // With camera permission already granted, the camera option starts the preview activity
        // without asking.
        shadowOf((Application) context).grantPermissions(Manifest.permission.CAMERA);
        planner.requireView().findViewById(R.id.my_planner_profile_picture).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.camera_relative_layout).performClick();
        Intent toCamera = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(CameraPreviewActivity.class.getName(), toCamera.getComponent().getClassName());
        CameraPreviewActivity camera = Robolectric.buildActivity(CameraPreviewActivity.class, toCamera).setup().get();
        camera.findViewById(R.id.camera_preview_shutter).performClick();
        // The camera's result intent is handed back for the same reason as the sign-in result.
        shadowOf(home).receiveResult(toCamera, Activity.RESULT_OK, shadowOf(camera).getResultIntent());
        // The picture is saved under the files directory by client key, show and user key.
        File saved = new File(context.getFilesDir(), "YOUR_CLIENT_KEY/" + TestShows.SAMPLE_SHOW + "/A77E0000-0000-4000-8000-000000000001.png");
        waitFor(() -> saved.exists() ? true : null);
        // getUserPhoto gives the URL the uploaded picture is served from; fetching it shows that
        // the upload reached the server.
        String photo = ImageWebservices.getInstance(context).getUserPhoto("A77E0000-0000-4000-8000-000000000001");
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(photo).build()).execute()) {
            byte[] bytes = response.body().bytes();
            // The first two bytes must be the JPEG start-of-image marker, FF D8.
            assertEquals(0xFF, bytes[0] & 0xFF);
            assertEquals(0xD8, bytes[1] & 0xFF);
        }

        // Signing out clears the login and returns to the home fragment.
        click(planner.requireView().findViewById(R.id.rv_my_planner_home), "Sign Out");
        assertFalse(KeyKeeper.getInstance(context).isUserLoggedIn());
        assertTrue(current(home) instanceof HomeFragment);
    }

    @Test
    public void aNoteOnASessionIsListedInMyNotesEditedAndMailed() {
        signIn("anna.berg@example.com");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idle();
        // Note text is stored URL-encoded, so "Great%20talk" is listed as "Great talk".
        Bookmark.upsertNoteInDb(context, 1, "N0TE0000-0000-4000-8000-000000000001", SESSION, "Great%20talk", "create");
        home.navigate(HomeActivity.NET_CODE_MY_PLANNER, "My Planner", null);
        idle();
        RecyclerView plannerItems = current(home).requireView().findViewById(R.id.rv_my_planner_home);
        click(plannerItems, "My Notes");
        assertTrue(current(home) instanceof MyNoteListFragment);
        View notes = current(home).requireView();
        View sessionNotes = notes.findViewById(R.id.cv_my_notes_session);
        assertEquals(View.VISIBLE, sessionNotes.getVisibility());
        // Only the session card shows, since the one note belongs to a session and none to an
        // exhibitor.
        assertEquals(View.GONE, notes.findViewById(R.id.cv_my_notes_exhibitor).getVisibility());
        RecyclerView noteRows = sessionNotes.findViewById(R.id.cv_card_recycler_view);
        // A card lists the session title followed by its notes.
        assertEquals(List.of("Hands-on: Building Better Widgets", "Great talk"), rows(noteRows));

        click(noteRows, "Great talk");
        AlertDialog editor = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TextView) editor.findViewById(R.id.note_edit_text)).setText("Even better");
        // Saving the edit updates the row at once and sends an update request.
        editor.findViewById(R.id.button_input_dialog).performClick();
        idle();
        assertEquals(List.of("Hands-on: Building Better Widgets", "Even better"), rows(noteRows));
        // The logged update names the note key, the session key and 1, and carries the new text.
        waitFor(() -> received("execute_bookmark_notes update_notes N0TE0000-0000-4000-8000-000000000001 " + SESSION + " 1", "Even"));

        notes.findViewById(R.id.email_notes_fab).performClick();
        // dialogOtherThan keeps polling while the editor is still the latest dialog, so only the
        // reply is taken.
        AlertDialog sent = waitFor(() -> dialogOtherThan(editor));
        assertEquals("Notes have been sent to anna.berg@example.com", ((TextView) sent.findViewById(R.id.cancel_text)).getText().toString());
        // failNext makes the stub fail the next email_notes call, which must show the error dialog
        // instead of the sent notice.
        StubServer.failNext("email_notes");
        notes.findViewById(R.id.email_notes_fab).performClick();
        AlertDialog failed = waitFor(() -> dialogOtherThan(sent));
        assertEquals("There was a problem sending notes to your email", ((TextView) failed.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void signUpRefusesAUsedEmailAndSignsANewUserIn() {
        v6MyPlannerActivity activity = Robolectric.buildActivity(v6MyPlannerActivity.class).setup().get();
        // Switches the same activity to its registration form.
        activity.findViewById(R.id.register_tv).performClick();
        idle();
        // Submitting a filled form first shows the terms; accepting them sends the sign-up.
        fillRegistration(activity, "ben.okafor@example.com");
        AlertDialog terms = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Terms and Conditions", ((TextView) terms.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        terms.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AlertDialog used = waitFor(() -> dialogOtherThan(terms));
        // The stub already has this email, so the sign-up is refused.
        assertEquals("Email Address Already Used", ((TextView) used.findViewById(android.R.id.message)).getText().toString());
        used.dismiss();

        // Submitting again with a new email brings up a new terms prompt, which is the latest
        // dialog.
        fillRegistration(activity, "new.person@example.com");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The new account is signed in and the activity finishes with RESULT_OK.
        waitFor(() -> activity.isFinishing() ? true : null);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("new.person@example.com", KeyKeeper.getInstance(context).getUserEmail());
        assertTrue(KeyKeeper.getInstance(context).isUserLoggedIn());
        // the password went in the request bodies, and is not kept in the preferences file
        assertFalse(received("signUp", "new.person").contains("expo2026"));
        assertFalse(received("user_login", "new.person").contains("expo2026"));
        assertFalse(context.getSharedPreferences("GLOBAL", Context.MODE_PRIVATE).getAll().containsValue("expo2026"));
    }

    @Test
    public void anAgendaEventNeedsTitleAndTimesAndLastsAtLeastTenMinutesOnItsDay() {
        // A bare AppCompatActivity is enough to host the dialog, which reports through the
        // callback below.
        Activity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        List<CalendarEvent> saved = new ArrayList<>();
        AtomicReference<Boolean> refreshed = new AtomicReference<>(false);
        // Collects saved events and records whether a refresh was asked for, so the test sees what
        // the dialog hands back.
        NewEventDialog.NewEventDialogCallback callback = new NewEventDialog.NewEventDialogCallback() {
            @Override
            public void updateEventList(CalendarEvent calendarEvent) {
                saved.add(calendarEvent);
            }

            @Override
            public void refreshMyAgenda() {
                refreshed.set(true);
            }
        };
        // NEW_EVENT with no key builds an empty form; UPDATE_EVENT with a key loads that event.
        NewEventDialog newEvent = new NewEventDialog(callback, activity, NewEventDialog.NEW_EVENT, 1L, null);
        AlertDialog dialog = newEvent.build();
        dialog.show();
        // Saving an empty form sets errors on both required fields and saves nothing.
        dialog.findViewById(R.id.new_event_save_button).performClick();
        assertEquals("Title field cannot be empty", String.valueOf(field(dialog, R.id.title_field2).getError()));
        assertEquals("Starts field cannot be empty", String.valueOf(field(dialog, R.id.start_time_field2).getError()));

        field(dialog, R.id.title_field2).setText("Team breakfast");
        // Times are passed as the picker passes them: the display text, the parsed date and the
        // field they fill.
        newEvent.onDateTimeSelected("03/14/2099 09:00 AM", Formatter.parseDate("2099-03-14 09:00:00", "yyyy-MM-dd HH:mm:ss"), NewEventDialog.START_TEXT_FIELD);
        newEvent.onDateTimeSelected("03/14/2099 09:05 AM", Formatter.parseDate("2099-03-14 09:05:00", "yyyy-MM-dd HH:mm:ss"), NewEventDialog.END_TEXT_FIELD);
        // 09:00 to 09:05 is five minutes, under the ten-minute minimum, so a message dialog
        // appears.
        assertEquals("Your event must be at least 10 minutes long", okText());
        // An end at 08:30, before the 09:00 start, is refused and the end field is cleared.
        newEvent.onDateTimeSelected("03/14/2099 08:30 AM", Formatter.parseDate("2099-03-14 08:30:00", "yyyy-MM-dd HH:mm:ss"), NewEventDialog.END_TEXT_FIELD);
        assertEquals("Your start time must be before your end time", okText());
        assertEquals("", field(dialog, R.id.end_time_field2).getText().toString());
        // An end picked six days later keeps only its time: 10:30 on the start day, 90 minutes
        // long, which passes.
        newEvent.onDateTimeSelected("03/20/2099 10:30 AM", Formatter.parseDate("2099-03-20 10:30:00", "yyyy-MM-dd HH:mm:ss"), NewEventDialog.END_TEXT_FIELD);
        dialog.findViewById(R.id.new_event_save_button).performClick();
        assertEquals(1, saved.size());
        // The saved row is found by title; its key opens the update dialog below.
        String key = string("select key_id from USER_DB.user_agenda where title = ?", "Team breakfast");
        assertEquals("2099-03-14 10:30:00", string("select end_date from USER_DB.user_agenda where key_id = ?", key));

        NewEventDialog update = new NewEventDialog(callback, activity, NewEventDialog.UPDATE_EVENT, 1L, key);
        AlertDialog updateDialog = update.build();
        updateDialog.show();
        assertEquals("Team breakfast", field(updateDialog, R.id.title_field2).getText().toString());
        // Flipping the switch makes a change, so cancelling asks first, and "no" keeps the editor
        // open.
        updateDialog.findViewById(R.id.new_event_switch).performClick();
        updateDialog.findViewById(R.id.new_event_cancel_button).performClick();
        assertTrue(okText().startsWith("Cancelling the event will not save any changes"));
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel_no_button).performClick();
        assertTrue(updateDialog.isShowing());

        updateDialog.findViewById(R.id.delete_event).performClick();
        // Confirming the delete asks the caller to refresh and marks the row inactive rather than
        // removing it.
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel_yes_button).performClick();
        assertTrue(refreshed.get());
        assertEquals("0", string("select active from USER_DB.user_agenda where key_id = ?", key));
    }

    @Test
    public void settingsOpenTheAlertLeadTimeWhichReschedulesOrCancelsTheBookmarkedSessionsAlarm() {
        signIn("anna.berg@example.com");
        // Sets the session's time to 10:00 so that the alarm times below are known.
        DatabaseHelper.getInstance(context).db.execSQL("update SHOW_DB.inv_detail set custom_date1 = '2099-03-14 10:00:00' where parent_key = ? and type = 671 and sub_type = 1", new Object[]{SESSION});
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.navigate(HomeActivity.NET_CODE_SETTINGS, "Settings", null);
        idle();
        View settingsView = current(home).requireView();
        // Alerts start disabled.
        assertEquals("Disabled", ((TextView) settingsView.findViewById(R.id.my_settings_alert_status)).getText().toString());
        settingsView.findViewById(R.id.my_settings_alerts).performClick();
        Intent toAlerts = shadowOf(home).getNextStartedActivity();
        assertEquals(BookmarkAlertSettingActivity.class.getName(), toAlerts.getComponent().getClassName());
        BookmarkAlertSettingActivity settings = Robolectric.buildActivity(BookmarkAlertSettingActivity.class, toAlerts).setup().get();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        // A lead time chosen with no bookmark schedules nothing.
        settings.findViewById(R.id.sixty_min_alert_radio_button).performClick();
        assertNull("no bookmark, no alarm", alarms.getNextScheduledAlarm());

        Bookmark.insertBookmarkRecordToDb(context, 1, "B00C0000-0000-4000-8000-000000000001", SESSION);
        // With a bookmark, a fifteen-minute lead on the 10:00 session gives an alarm at 09:45.
        settings.findViewById(R.id.fifteen_min_alert_radio_button).performClick();
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertNotNull(alarm);
        assertEquals(Formatter.parseDate("2099-03-14 09:45:00", "yyyy-MM-dd HH:mm:ss").getTime(), alarm.getTriggerAtMs());
        // The settings fragment refreshes its status label in onResume, called here by hand
        // because home is not resumed again.
        current(home).onResume();
        assertEquals("Enabled", ((TextView) settingsView.findViewById(R.id.my_settings_alert_status)).getText().toString());

        // Choosing no alert cancels the scheduled alarm.
        settings.findViewById(R.id.no_alert_radio_button).performClick();
        assertNull(alarms.getNextScheduledAlarm());
    }

    @Test
    public void myBadgeShowsTheBadgePdfOrTheServersError() throws Exception {
        signIn("anna.berg@example.com");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.navigate(HomeActivity.NET_CODE_MY_BADGE, "My Badge", null);
        idle();
        assertTrue(current(home) instanceof MyBadgeFragment);
        // The badge is downloaded into the show's folder, and polling for a non-zero length waits
        // until it is written.
        File badge = new File(context.getFilesDir(), "YOUR_CLIENT_KEY/" + TestShows.SAMPLE_SHOW + "/my_badge.pdf");
        waitFor(() -> badge.length() > 0 ? true : null);
        // A PDF file starts with "%PDF".
        assertEquals("%PDF", new String(Files.readAllBytes(badge.toPath()), 0, 4));

        // With the file deleted and the order number changed, the next fetch fails at the server.
        badge.delete();
        DatabaseHelper.getInstance(context).db.execSQL("update SHOW_DB.con_parent set order_number = '999999' where key_id = 'A77E0000-0000-4000-8000-000000000001'");
        home.navigate(HomeActivity.NET_CODE_MY_BADGE, "My Badge", null);
        // Polls until a dialog is showing; the server's failure is shown as an "Error" alert.
        AlertDialog error = waitFor(() -> {
            AlertDialog latest = (AlertDialog) ShadowDialog.getLatestDialog();
            return latest != null && latest.isShowing() ? latest : null;
        });
        assertEquals("Error", ((TextView) error.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
    }

    /**
     * Fills every registration field, with the same password twice, and submits the form.
     */
    private void fillRegistration(Activity activity, String email) {
        View form = activity.findViewById(R.id.fragment_container);
        ((TextView) form.findViewById(R.id.rf_first_name_field2)).setText("New");
        ((TextView) form.findViewById(R.id.rf_last_name_field2)).setText("Person");
        ((TextView) form.findViewById(R.id.rf_email_field2)).setText(email);
        ((TextView) form.findViewById(R.id.rf_password_field2)).setText("expo2026");
        ((TextView) form.findViewById(R.id.rf_confirm_password_field2)).setText("expo2026");
        form.findViewById(R.id.rf_sign_up_button).performClick();
    }

    /**
     * Typed lookup of a field in the dialog; null when the dialog lacks the id.
     */
    private static TextInputEditText field(AlertDialog dialog, int id) {
        return dialog.findViewById(id);
    }

    /**
     * Text of the latest dialog's cancel_text view, where the event and notes dialogs show their
     * message.
     */
    private static String okText() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.cancel_text)).getText().toString();
    }

    /**
     * Idles, then returns the latest dialog only when it is a different one and showing; otherwise
     * it returns null so waitFor keeps polling.
     */
    private static AlertDialog dialogOtherThan(AlertDialog shown) {
        idle();
        AlertDialog latest = (AlertDialog) ShadowDialog.getLatestDialog();
        return latest != shown && latest.isShowing() ? latest : null;
    }

    /**
     * First column of the first row, or null when the query returns no rows; the cursor is closed
     * in both cases.
     */
    private String string(String sql, String arg) {
        try (Cursor cursor = DatabaseHelper.getInstance(context).db.rawQuery(sql, new String[]{arg})) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    /**
     * First line in the stub server's request log that starts with start and contains part, or
     * null when none does.
     */
    private static String received(String start, String part) {
        for (String line : StubServer.received()) {
            if (line.startsWith(start) && line.contains(part)) return line;
        }
        return null;
    }

    /**
     * Clicks the first bound row whose collected texts include text exactly, then idles so the
     * click's result shows; throws when no row matches.
     */
    private static void click(RecyclerView list, String text) {
        // Called for its layout, which binds the child views searched below.
        rows(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            List<String> texts = new ArrayList<>();
            collect(list.getChildAt(i), texts);
            if (texts.contains(text)) {
                list.getChildAt(i).performClick();
                idle();
                return;
            }
        }
        throw new AssertionError(text + " not in the list");
    }

    @Test
    public void anAgendaEventAddedFromMySessionsIsListedAmongTheBookmarksAndOpensForEditing() {
        signIn("anna.berg@example.com");
        // The bookmark makes My Sessions appear in the planner.
        Bookmark.insertBookmarkRecordToDb(context, 1, "B00C0000-0000-4000-8000-000000000001", SESSION);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.navigate(HomeActivity.NET_CODE_MY_PLANNER, "My Planner", null);
        idle();
        click(current(home).requireView().findViewById(R.id.rv_my_planner_home), "My Sessions");
        RecyclerView sessions = current(home).requireView().findViewById(R.id.rv_cv_c_recycler_view);
        waitFor(() -> rows(sessions).contains("Hands-on: Building Better Widgets") ? true : null);

        // performIdentifierAction returns true only when the add-event item is in the toolbar menu
        // while My Sessions is open.
        assertTrue(((Toolbar) home.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_add_event, 0));
        AlertDialog newEvent = (AlertDialog) ShadowDialog.getLatestDialog();
        field(newEvent, R.id.title_field2).setText("Team lunch");
        // Each entry pairs a field with an hour and minute: 12:15 to 12:45, thirty minutes, over
        // the minimum.
        for (int[] pick : new int[][]{{R.id.start_time_field2, 12, 15}, {R.id.end_time_field2, 12, 45}}) {
            newEvent.findViewById(pick[0]).performClick();
            AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
            ((DatePicker) picker.findViewById(R.id.date_time_date_picker)).updateDate(2026, Calendar.DECEMBER, 14);
            ((TimePicker) picker.findViewById(R.id.date_time_time_picker)).setHour(pick[1]);
            ((TimePicker) picker.findViewById(R.id.date_time_time_picker)).setMinute(pick[2]);
            // The positive button writes the picked date and time into the field.
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
        }
        newEvent.findViewById(R.id.new_event_save_button).performClick();
        List<String> rows = waitFor(() -> rows(sessions).contains("Team lunch") ? rows(sessions) : null);
        // The new event is listed after the bookmarked session.
        assertTrue(rows.toString(), rows.indexOf("Hands-on: Building Better Widgets") < rows.indexOf("Team lunch"));

        click(sessions, "Team lunch");
        AlertDialog edit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Team lunch", field(edit, R.id.title_field2).getText().toString());
        // An existing event opens for editing with its delete button shown.
        assertEquals(View.VISIBLE, edit.findViewById(R.id.delete_event).getVisibility());
    }
}
