/*
 * Lets the user pick how long before a bookmarked session its reminder fires, and reschedules or
 * cancels the reminders of all bookmarked sessions whenever the pick changes. onCreate reads the
 * stored lead time from UserPreferenceSetting and checks the matching radio button. It then
 * installs a listener that stores the new lead time and walks the bookmarked sessions from
 * SessionListDataBroker. Each session's alarm is a broadcast PendingIntent to
 * PushNotificationReceiver keyed by a request code derived from the session key. "No alert"
 * cancels those alarms; any other choice sets an exact wake-up alarm at start time minus lead
 * time.
 */
package com.jalralor.showcase.ui1.planner;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.jalralor.showcase.R;
import com.jalralor.showcase.detailbuttongroup.buttons.BookmarkButton;
import com.jalralor.showcase.obj.SessionObject;
import com.jalralor.showcase.persistent.Theme;
import com.jalralor.showcase.pushnotifications.PushNotificationReceiver;
import com.jalralor.showcase.ui1.session.SessionListDataBroker;
import com.jalralor.showcase.utils.Formatter;
import com.jalralor.showcase.utils.StatusBarUtilsKt;
import com.jalralor.showcase.utils.ToolBarUtilsKt;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class BookmarkAlertSettingActivity extends AppCompatActivity {

    /**
     * Lead times in milliseconds, with zero meaning reminders are off; for example
     * TEN_MINUTES_ALERT is 10 × 60 × 1000 = 600000.
     */
    private static final long NO_ALERT = 0;
    private static final long TEN_MINUTES_ALERT = TimeUnit.MINUTES.toMillis(10);
    private static final long FIFTEEN_MINUTES_ALERT = TimeUnit.MINUTES.toMillis(15);
    private static final long THIRTY_MINUTES_ALERT = TimeUnit.MINUTES.toMillis(30);
    private static final long SIXTY_MINUTES_ALERT = TimeUnit.MINUTES.toMillis(60);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bookmark_alert_setting);
        StatusBarUtilsKt.setTransparentStatusBar(this, Theme.getInstance(this).getThemeColorTop());

        Toolbar toolbar = findViewById(R.id.bookmark_alert_setting_toolbar);
        setSupportActionBar(toolbar);
        final Theme theme = Theme.getInstance(getApplicationContext());
        ToolBarUtilsKt.setToolBarBackground(toolbar, theme);
        ToolBarUtilsKt.displayUpButton(getSupportActionBar(), true, getApplicationContext(), theme);
        RadioGroup radioGroup = findViewById(R.id.bookmark_alert_radio_group);

        RadioButton noAlertRadioButton = findViewById(R.id.no_alert_radio_button);
        RadioButton tenMinMillisecondsBeforeAlertRadioButton = findViewById(R.id.ten_min_alert_radio_button);
        RadioButton fifteenMinMillisecondsBeforeAlertRadioButton = findViewById(R.id.fifteen_min_alert_radio_button);
        RadioButton thirtyMinMillisecondsBeforeAlertRadioButton = findViewById(R.id.thirty_min_alert_radio_button);
        RadioButton sixtyMinMillisecondsBeforeAlertRadioButton = findViewById(R.id.sixty_min_alert_radio_button);
        final Activity activity = this;

        final UserPreferenceSetting userPreferenceSetting = new UserPreferenceSetting(activity);
        long millisecondBeforeAlert = userPreferenceSetting.getMillisecondBeforeAlert();

        // A stored value that matches none of the five constants checks no button. Toggling
        // happens before the listener is attached below, so this initial selection does not
        // trigger any rescheduling.
        if (millisecondBeforeAlert == NO_ALERT){
            noAlertRadioButton.toggle();
        }
        else if (millisecondBeforeAlert == TEN_MINUTES_ALERT){
            tenMinMillisecondsBeforeAlertRadioButton.toggle();
        }
        else if (millisecondBeforeAlert == FIFTEEN_MINUTES_ALERT){
            fifteenMinMillisecondsBeforeAlertRadioButton.toggle();
        }
        else if (millisecondBeforeAlert == THIRTY_MINUTES_ALERT){
            thirtyMinMillisecondsBeforeAlertRadioButton.toggle();
        }
        else if (millisecondBeforeAlert == SIXTY_MINUTES_ALERT){
            sixtyMinMillisecondsBeforeAlertRadioButton.toggle();
        }

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @SuppressLint("UnspecifiedImmutableFlag")
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // An id outside these cases leaves the preference unchanged, yet the loop below
                // still runs with whatever value is stored.
                switch (i){
                    case R.id.no_alert_radio_button:
                        userPreferenceSetting.setMillisecondsBeforeAlert(NO_ALERT);
                        break;
                    case R.id.ten_min_alert_radio_button:
                        userPreferenceSetting.setMillisecondsBeforeAlert(TEN_MINUTES_ALERT);
                        break;
                    case R.id.fifteen_min_alert_radio_button:
                        userPreferenceSetting.setMillisecondsBeforeAlert(FIFTEEN_MINUTES_ALERT);
                        break;
                    case R.id.thirty_min_alert_radio_button:
                        userPreferenceSetting.setMillisecondsBeforeAlert(THIRTY_MINUTES_ALERT);
                        break;
                    case R.id.sixty_min_alert_radio_button:
                        userPreferenceSetting.setMillisecondsBeforeAlert(SIXTY_MINUTES_ALERT);
                        break;
                }

                // A new broker is built on each change, so the bookmark list reflects the sessions
                // as they are at that moment.
                SessionListDataBroker sessionListDataBroker = new SessionListDataBroker(activity, 11, true);
                sessionListDataBroker.initializedData();
                List<SessionObject> sessionObjectList = sessionListDataBroker.getAllBookMarkSession();
                // Read back from the preference rather than taken from the switch, so the loop
                // acts on the value actually stored.
                long millisecondsBeforeAlert = userPreferenceSetting.getMillisecondBeforeAlert();
                for (SessionObject sessionObject : sessionObjectList)
                {
                    // With reminders off, every bookmarked session's alarm is cancelled regardless
                    // of its start time.
                    if (millisecondsBeforeAlert == NO_ALERT){
                        AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
                        // No extra is added here. PendingIntent matching ignores extras and
                        // compares component and request code, so this intent still finds the
                        // alarm that was scheduled with the session extra.
                        Intent intent = new Intent(activity.getApplicationContext(), PushNotificationReceiver.class);
                        // Request code built as the bookmark button builds it from the session key
                        int notificationId = BookmarkButton.reminderRequestCode(sessionObject.getSessionKeyId());
                        PendingIntent pendingSwitchIntent;
                        // From Android 12 a mutability flag is mandatory, so FLAG_IMMUTABLE is
                        // used there; older releases use FLAG_UPDATE_CURRENT.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                            pendingSwitchIntent = PendingIntent.getBroadcast(
                                    activity.getApplicationContext(),
                                    notificationId,
                                    intent,
                                    PendingIntent.FLAG_IMMUTABLE);
                        }
                        else {
                            pendingSwitchIntent = PendingIntent.getBroadcast(
                                    activity.getApplicationContext(),
                                    notificationId,
                                    intent, PendingIntent.FLAG_UPDATE_CURRENT);
                        }

                        // Cancelling a PendingIntent with no alarm set for it has no effect, so
                        // sessions that never had a reminder pass through harmlessly.
                        alarmManager.cancel(pendingSwitchIntent);
                    }
                    else {
                        // The start time must follow this pattern. For example, a session at
                        // 14:00:00 with a 15-minute lead time gives 14:00 − 900000 ms, an alert at
                        // 13:45.
                        Date sessionStartTime = Formatter.parseDate(sessionObject.getSessionStartTime(), "yyyy-MM-dd HH:mm:ss");
                        long alertMilliseconds = sessionStartTime.getTime() - millisecondsBeforeAlert;

                        Date currentTime = Calendar.getInstance().getTime();

                        // Alerts whose time has already passed are skipped, and nothing is
                        // cancelled for them. An earlier alarm for that session therefore stays as
                        // it was.
                        if (alertMilliseconds > currentTime.getTime()){
                            AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
                            Intent intent = new Intent(activity.getApplicationContext(), PushNotificationReceiver.class);
                            // The session key travels with the broadcast, so the receiver gets the
                            // session's identity when the alarm fires.
                            intent.putExtra("session_notification_extra", sessionObject.getSessionKeyId());

                            int notificationId = BookmarkButton.reminderRequestCode(sessionObject.getSessionKeyId());

                            PendingIntent pendingSwitchIntent;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                                pendingSwitchIntent = PendingIntent.getBroadcast(
                                        activity.getApplicationContext(),
                                        notificationId,
                                        intent,
                                        PendingIntent.FLAG_IMMUTABLE);
                            }
                            else {
                                // FLAG_UPDATE_CURRENT makes a matching existing PendingIntent take
                                // this intent's extras, so the session key stays current.
                                pendingSwitchIntent = PendingIntent.getBroadcast(
                                        activity.getApplicationContext(),
                                        notificationId,
                                        intent, PendingIntent.FLAG_UPDATE_CURRENT);
                            }

                            try {
                                // RTC_WAKEUP counts wall-clock milliseconds and wakes the device.
                                // Setting an alarm for an equal PendingIntent replaces the
                                // previous one, so each session keeps only one reminder at the new
                                // time.
                                alarmManager.setExact(AlarmManager.RTC_WAKEUP, alertMilliseconds, pendingSwitchIntent);
                            }
                            catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow acts like the back button. The call still falls through to the
        // superclass, whose result is returned.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }
}
