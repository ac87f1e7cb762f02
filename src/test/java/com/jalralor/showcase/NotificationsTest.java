/*
 * Robolectric tests for how the app delivers and lists notices: a push message handled by the
 * messaging service, the in-app notification list and its clearing, geofence registration and
 * entry, and the location prompt on the show splash. Each test starts from the sample show opened
 * in setUp and a home activity built on it. It then drives screens by clicks and reads back views,
 * the notification manager shadow, shared preferences and started intents. The private helpers
 * wait for a list's sync to finish, lay the list out so its rows exist, and flatten view trees to
 * the strings they show.
 */
package com.jalralor.showcase;

import static com.jalralor.showcase.TestShows.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.location.Geofence;
import com.google.firebase.messaging.RemoteMessage;
import com.jalralor.showcase.db.DatabaseHelper;
import com.jalralor.showcase.dbdownload.MultiSync2AsyncTask;
import com.jalralor.showcase.messaging.MessagingAsyncTask;
import com.jalralor.showcase.messaging.privateMessages.ConversationActivity;
import com.jalralor.showcase.pushnotifications.GeofenceBroadcastReceiver;
import com.jalralor.showcase.pushnotifications.GeofenceSetUp;
import com.jalralor.showcase.pushnotifications.PushNotificationReceiveService;
import com.jalralor.showcase.ui1.home.HomeActivity;
import com.jalralor.showcase.ui1.notification.V6NotificationFragment;
import com.jalralor.showcase.ui1.splash.activities.SplashShowLevelActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
    /**
     * Request id of the show's geofence. The same string gives the request code of its broadcast
     * and is the id put into the simulated enter event.
     */
    private static final String HALL_A_GEOFENCE = "6E0F0000-0000-4000-8000-000000000001";
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The first test replaces this with an activity built from the tap intent, so the helpers read
     * fragments from whichever home was built last.
     */
    private HomeActivity home;

    @Before
    public void setUp() {
        // Registers Picasso's content provider, which Robolectric does not start by itself, before
        // any screen that loads images is built.
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
        TestShows.openSampleShow(context);
        // setup() runs create, start and resume; the idle after it drains what the first screen
        // posted.
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        TestShows.idle();
    }

    @Test
    public void anAdminPushShowsInTheNotificationListAndItsTapShowsItsText() throws InterruptedException {
        // A data-only message. The title becomes the posted notification's title and the body
        // becomes the list row's text.
        RemoteMessage push = new RemoteMessage.Builder("push@fcm.example").setData(Map.of(
                "showID", TestShows.SAMPLE_SHOW, "subtype", "Admin", "swipe_direction", "6", "direction_key", TestShows.SAMPLE_SHOW,
                "title", "Example Expo 2026", "link_key", "Doors", "body", "Doors open at 8:00 in Hall A", "timestamp", "1797325200000")).build();
        PushNotificationReceiveService service = Robolectric.buildService(PushNotificationReceiveService.class).create().get();
        // Called directly, as the messaging library would call it, so the service posts its
        // notification on the test thread.
        service.onMessageReceived(push);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // get(0) relies on the manager being empty before this push; Robolectric gives each test a
        // fresh application.
        Notification posted = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Example Expo 2026", shadowOf(posted).getContentTitle().toString());
        // The content intent must reopen HomeActivity with the generic extra set to
        // "notification", and building home from it must land on the notification list.
        Intent tap = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(HomeActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("notification", tap.getStringExtra(HomeActivity.GENERIC_EXTRA));

        home = Robolectric.buildActivity(HomeActivity.class, tap).setup().get();
        RecyclerView list = list();
        // Polls until the pushed body shows up, since rows come from a sync that runs off the main
        // thread; the older welcome notice is listed as well.
        List<String> rows = waitFor(() -> texts(list).contains("Doors open at 8:00 in Hall A") ? texts(list) : null);
        assertTrue(rows.contains("Welcome to Example Expo 2026. Badge pick-up opens at 7:30."));
        assertTrue(current() instanceof V6NotificationFragment);
        // The child index is the text index halved, because each row is taken to yield two texts;
        // text 3, for example, sits in child 1.
        list.getChildAt(rows.indexOf("Doors open at 8:00 in Hall A") / 2).performClick();
        TestShows.idle();
        // Tapping a row opens a dialog titled "Notification" that shows the full body.
        Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(texts(alert.getWindow().getDecorView()).containsAll(List.of("Notification", "Doors open at 8:00 in Hall A")));
        // Once its dialog is open, the tapped notice is no longer in the list.
        assertFalse(texts(list).contains("Doors open at 8:00 in Hall A"));

        // a message for another show, received on the messaging worker thread, is posted as a notice
        RemoteMessage otherShow = new RemoteMessage.Builder("push@fcm.example").setData(Map.of(
                "showID", "0THER000-0000-4000-8000-000000000000", "title", "Other Expo", "body", "Hello")).build();
        Thread worker = new Thread(() -> service.onMessageReceived(otherShow));
        worker.start();
        // join holds the assertion back until the worker's call has posted its notice.
        worker.join();
        // Matched with anyMatch and by prefix, since the manager also still holds the earlier
        // notification.
        assertTrue(shadowOf(manager).getAllNotifications().stream().anyMatch(notice ->
                String.valueOf(shadowOf(notice).getContentText()).startsWith("The message you have received is from a different show")));
    }

    @Test
    public void pastAlertsLeaveTheCentreClearAllEmptiesItAndAChatNotificationOpensItsConversation() {
        // A signed-in user is needed for the chat sync below to fetch conversations.
        TestShows.signIn("ben.okafor@example.com");
        AtomicReference<Boolean> synced = new AtomicReference<>();
        // The last argument receives the sync's result; waitFor polls until it is non-null, and
        // the test asserts it is true.
        new MessagingAsyncTask(context, 100, () -> { }, synced::set).execute();
        assertTrue(waitFor(synced::get));

        // Opened with false, the list includes chat rows and the welcome notice, each unread row
        // with its dot.
        home.deepLevelNavigate(new V6NotificationFragment(false), "Notifications");
        RecyclerView list = list();
        // Ready once the "Lunch" row is in or at least six texts are, whichever comes first.
        List<String> rows = waitFor(() -> texts(list).contains("Lunch") || texts(list).size() >= 6 ? texts(list) : null);
        // A chat row begins with the sender's name and a colon, and tapping it starts a
        // conversation rather than a dialog.
        int chatRow = indexOfRowStartingWith(rows, "Anna Berg: ");
        assertTrue(rows.toString(), chatRow >= 0);
        list.getChildAt(chatRow / 2).performClick();
        Intent conversation = shadowOf(home).getNextStartedActivity();
        assertEquals(ConversationActivity.class.getName(), conversation.getComponent().getClassName());
        assertEquals("C4A70000-0000-4000-8000-000000000001", conversation.getStringExtra(ConversationActivity.SESSION_KEY));
        View welcome = list.getChildAt(rows.indexOf("Welcome to Example Expo 2026. Badge pick-up opens at 7:30.") / 2);
        // The dot marks an unread notice; a tap turns it INVISIBLE, so the row keeps its layout.
        assertEquals(View.VISIBLE, welcome.findViewById(R.id.notification_dot).getVisibility());
        welcome.performClick();
        TestShows.idle();
        assertEquals(View.INVISIBLE, welcome.findViewById(R.id.notification_dot).getVisibility());

        // Opened with true, the list leaves out the welcome notice and keeps the room-change
        // notice.
        home.deepLevelNavigate(new V6NotificationFragment(true), "Notifications");
        RecyclerView centre = list();
        List<String> centreRows = waitFor(() -> texts(centre).size() >= 2 ? texts(centre) : null);
        assertFalse(centreRows.contains("Welcome to Example Expo 2026. Badge pick-up opens at 7:30."));
        assertTrue(centreRows.contains("Panel: Supply Chains Under Pressure moves to Room 102."));
        ((Fragment) current()).requireView().findViewById(R.id.clear_notifications_fab).performClick();
        // Idling lets the clear finish before the adapter count is read.
        TestShows.idle();
        assertEquals(0, centre.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, ((Fragment) current()).requireView().findViewById(R.id.textView_no_notifications_message).getVisibility());

        // A fresh fragment loads again, so zero items here shows that the clear was stored and not
        // only dropped from the old adapter.
        home.deepLevelNavigate(new V6NotificationFragment(true), "Notifications");
        RecyclerView again = list();
        assertEquals(0, again.getAdapter().getItemCount());
    }

    @Test
    public void theShowsGeofenceIsRegisteredAndEnteringItPostsItsNotification() {
        // Both fine and background location must be granted, or isGpsNotificationEnabled below
        // returns false.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        GeofenceSetUp setUp = new GeofenceSetUp(home);
        assertTrue(setUp.isGpsNotificationEnabled());
        setUp.addRemoveGeofenceClient();

        // The "[]" default turns a missing entry into a plain assertion failure.
        String stored = context.getSharedPreferences("GLOBAL", Context.MODE_PRIVATE).getString("GEOFENCE_LIST", "[]");
        // 150 matches the radius the simulated geofence below is built with.
        assertTrue(stored, stored.contains(HALL_A_GEOFENCE) && stored.contains("150"));
        // FLAG_NO_CREATE returns only a broadcast already registered with the same request code
        // and intent, so this finds the setup's own intent, keyed by the id's hashCode.
        PendingIntent registered = PendingIntent.getBroadcast(context, HALL_A_GEOFENCE.hashCode(), new Intent(context, GeofenceBroadcastReceiver.class), PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_MUTABLE);
        Intent fired = shadowOf(registered).getSavedIntent();
        assertEquals("Welcome to Hall A", fired.getStringExtra("title"));

        // The geofence is written to a Parcel and marshalled, and the two extras below give it to
        // the receiver as an enter transition.
        Parcel geofence = Parcel.obtain();
        ((Parcelable) new Geofence.Builder().setRequestId(HALL_A_GEOFENCE).setCircularRegion(39.78, -89.65, 150)
                .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER).setExpirationDuration(Geofence.NEVER_EXPIRE).build()).writeToParcel(geofence, 0);
        fired.putExtra("com.google.android.location.intent.extra.transition", Geofence.GEOFENCE_TRANSITION_ENTER);
        fired.putExtra("com.google.android.location.intent.extra.geofence_list", new ArrayList<>(List.of(geofence.marshall())));
        // The receiver is called directly with this intent; it posts a notification from the title
        // and body extras, whose tap opens the geofence's web page.
        new GeofenceBroadcastReceiver().onReceive(context, fired);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification posted = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Welcome to Hall A", shadowOf(posted).getContentTitle().toString());
        assertEquals("Pick up your badge at the entrance", shadowOf(posted).getContentText().toString());
        assertEquals("https://www.eventapp.example/hall-a", shadowOf(posted.contentIntent).getSavedIntent().getDataString());
    }

    @Test
    public void theShowSplashAsksForLocationUntilItsDontShowAgainIsTapped() {
        // On a fresh install, building the splash shows the location prompt at once.
        Robolectric.buildActivity(SplashShowLevelActivity.class).setup();
        AlertDialog asked = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(asked.isShowing());
        assertEquals("Location Permission", ((TextView) asked.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals(GeofenceSetUp.ANDROID_10_AND_UP_MESSAGE, ((TextView) asked.findViewById(android.R.id.message)).getText().toString());
        // The negative button is the don't-show-again choice, and the choice is remembered.
        asked.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestShows.idle();

        Robolectric.buildActivity(SplashShowLevelActivity.class).setup();
        // Seeing the same dialog instance means the second splash showed no new prompt.
        assertSame(asked, ShadowDialog.getLatestDialog());
    }

    /** The list of the fragment just opened, once its sync has ended (a sync re-attaches USER_DB while it runs). */
    private RecyclerView list() {
        // Idles first so the fragment's posted work, including any sync start, has run before
        // polling.
        TestShows.idle();
        // null means not ready, as in each waitFor call here; the fragment hides its progress bar
        // once its data is shown.
        waitFor(() -> !MultiSync2AsyncTask.isSyncRunning() && ((Fragment) current()).requireView().findViewById(R.id.refresh_progress_bar).getVisibility() == View.GONE ? true : null);
        return ((Fragment) current()).requireView().findViewById(R.id.rv_notifications);
    }

    /**
     * The fragment in the home's container, or null when none is attached; callers cast it.
     */
    private Object current() {
        return home.getSupportFragmentManager().findFragmentById(R.id.fragment_container_view);
    }

    /**
     * First index whose text starts with the prefix, or -1 when none does, including for an empty
     * list.
     */
    private static int indexOfRowStartingWith(List<String> rows, String prefix) {
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).startsWith(prefix)) {
                return i;
            }
        }
        return -1;
    }


    private static List<String> texts(View root) {
        TestShows.idle();
        if (root instanceof RecyclerView) {
            // A RecyclerView makes row views only when laid out, so it gets a fixed 1080 by 6000
            // pixel frame; rows beyond 6000 pixels are not bound or collected.
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 6000);
        }
        List<String> out = new ArrayList<>();
        TestShows.collect(root, out);
        return out;
    }

}
