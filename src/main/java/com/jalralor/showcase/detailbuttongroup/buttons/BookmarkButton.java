/*
 * Toggles a bookmark on one object for the signed-in user. A click first looks up an existing
 * bookmark record for the object key. When none exists, it inserts one under a new key, logs the
 * action and, for bookmark type 1, posts a gaming update and schedules a reminder alarm before the
 * session start. When one exists, it removes it, first asking for confirmation through
 * RemoveBookmarkDialog if the record has notes. The dialog answer comes back through
 * onDialogButtonClick, which relies on the record key, dialog and callback stored by the click
 * before it.
 */
package com.jalralor.showcase.detailbuttongroup.buttons;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

import com.jalralor.showcase.R;
import com.jalralor.showcase.analytsicTrack.AnalyticTrackFunction;
import com.jalralor.showcase.bookmark.Bookmark;
import com.jalralor.showcase.detailbuttongroup.CustomButton;
import com.jalralor.showcase.detailbuttongroup.CustomGridViewHolder;
import com.jalralor.showcase.obj.SessionObject;
import com.jalralor.showcase.pushnotifications.PushNotificationReceiver;
import com.jalralor.showcase.ui1.dialogs.CustomSignInAlertDialog;
import com.jalralor.showcase.ui1.dialogs.RemoveBookmarkDialog;
import com.jalralor.showcase.ui1.gaming.GamingRoutine;
import com.jalralor.showcase.ui1.planner.UserPreferenceSetting;
import com.jalralor.showcase.utils.Formatter;
import com.jalralor.showcase.utils.InternetHelper;

import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

public class BookmarkButton extends CustomButton implements RemoveBookmarkDialog.onButtonClickCallBack{

    /**
     * Sent as the subtype in analytics and passed to the insert. The value 1 selects the path that
     * looks up a SessionObject and schedules a reminder.
     */
    private final int bookmarkType;
    private final String objectKeyId;
    private final Activity activity;
    private final Context context;

    /**
     * Only checkData changes this and getPicture reads it, so the icon reflects the database as of
     * the last checkData call.
     */
    private boolean isHighlighted = false;

    private final int highlightedImage;
    /**
     * Set on each signed-in click and read again by onDialogButtonClick, so a dialog answer
     * removes the record that click found.
     */
    private String bookmarkRecordDatabaseKey;

    /**
     * The confirmation dialog shown for a bookmark with notes; onDialogButtonClick dismisses it.
     */
    private AlertDialog ad;

    /**
     * Answer codes passed back from RemoveBookmarkDialog. NO also serves as the zero that the note
     * length is compared with.
     */
    public static final int NO = 0;
    public static final int YES = 1;

    /**
     * Intent extra that carries the object key to PushNotificationReceiver when a reminder fires.
     */
    public static final String SESSION_NOTIFICATION_EXTRA = "session_notification_extra";



    public BookmarkButton(Activity activity, int bookmarkType, String objectKeyId) {

        super(activity.getApplicationContext());
        this.activity = activity;
        this.context = activity.getApplicationContext();
        this.bookmarkType = bookmarkType;
        this.objectKeyId = objectKeyId;

        defaltImage = R.drawable.bookmark;
        highlightedImage = R.drawable.bookmark_filled;
        label = "Bookmark";
    }

    private CustomGridViewHolder.Callback callback;

    public void checkData(){
        // Highlighted when a bookmark record key exists for the object; an empty or null key means
        // not bookmarked.
        isHighlighted = !TextUtils.isEmpty(Bookmark.findBookmarkDbKeyIdBYObjectKey(context, objectKeyId));
    }

    @Override
    public int getPicture() {
        if (isHighlighted) {
            return highlightedImage;
        } else {
            return defaltImage;
        }
    }


    public void onButtonClick(CustomGridViewHolder.Callback callback) {


        if (isLoggedIn()) {

            this.callback = callback;

            bookmarkRecordDatabaseKey = Bookmark.findBookmarkDbKeyIdBYObjectKey(context, objectKeyId);
            if (TextUtils.isEmpty(bookmarkRecordDatabaseKey)) {
                // The uppercase random UUID becomes both the local record key and the record_key
                // sent in the analytics query.
                String newRecordKey = UUID.randomUUID().toString().toUpperCase();
                String queryParameters = "method=execute_bookmark_notes&action=insert&record_key=" + newRecordKey + "&link_key=" + objectKeyId + "&subtype=" + bookmarkType;
                Bookmark.insertBookmarkRecordToDb(context, bookmarkType, newRecordKey, objectKeyId);
                AnalyticTrackFunction.execute(activity, "execute_bookmark_notes", queryParameters, objectKeyId);

            if(bookmarkType == 1){
                // The gaming post runs on a plain background thread, only when internet is
                // reachable, and nothing here waits for it.
                new Thread(() -> {
                    if (InternetHelper.isInternetAccessible(activity.getApplicationContext())) {
                        GamingRoutine.postBookmarkedSessionGaming(activity, objectKeyId);
                    }
                }).start();

                // schedule a reminder before the bookmarked session starts
                SessionObject sessionObject = SessionObject.findSessionObjectByKeyId(activity.getApplicationContext(), objectKeyId);
                if (sessionObject != null) {
                    if (!TextUtils.isEmpty(sessionObject.getSessionStartTime())) {
                        // The stored start time is parsed with the pattern yyyy-MM-dd HH:mm:ss.
                        Date parsedDate = Formatter.parseDate(sessionObject.getSessionStartTime(), "yyyy-MM-dd HH:mm:ss");
                        long sessionTimeMillis = parsedDate.getTime();
                        UserPreferenceSetting userPreferenceSetting = new UserPreferenceSetting(activity.getApplicationContext());
                        long millisecondBeforeAlert = userPreferenceSetting.getMillisecondBeforeAlert();
                        // A lead time of zero is taken as reminders being off, so nothing is
                        // scheduled.
                        if (millisecondBeforeAlert != 0L) {

                            // Example: a session at 10:00 with a lead of 900000 ms gives an alarm
                            // at 09:45. If it is already 09:50, the check below skips scheduling.
                            long actualAlarmTimeMillis = sessionTimeMillis - millisecondBeforeAlert;
                            long currentTimeMillis = Calendar.getInstance().getTime().getTime();
                            if (actualAlarmTimeMillis > currentTimeMillis) {
                                AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
                                Intent intent = new Intent(activity.getApplicationContext(), PushNotificationReceiver.class);
                                intent.putExtra(SESSION_NOTIFICATION_EXTRA, objectKeyId);

                                // Request code is built from the digits in the first 8 key
                                // characters (the key's hash when there are none); e.g. "1A2B3C4D"
                                // gives 1234. The same derivation in
                                // cancelNotification must stay identical so the cancel matches
                                // this PendingIntent.
                                int requestCode = reminderRequestCode(objectKeyId);

                                PendingIntent pendingIntent;
                                // From API level S a PendingIntent must declare its mutability, so
                                // FLAG_IMMUTABLE is used there. Earlier levels use
                                // FLAG_UPDATE_CURRENT, which refreshes the extras of a matching
                                // pending intent.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                                    pendingIntent = PendingIntent.getBroadcast(activity.getApplicationContext(), requestCode, intent, PendingIntent.FLAG_IMMUTABLE);
                                } else {
                                    pendingIntent = PendingIntent.getBroadcast(activity.getApplicationContext(), requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                                }
                                // A scheduling failure is only printed, and the bookmark stays
                                // saved without a reminder.
                                try {
                                    alarmManager.setExact(AlarmManager.RTC_WAKEUP, actualAlarmTimeMillis, pendingIntent);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            }

            } else {
                // Any note text on the record leads to the confirmation dialog instead of an
                // immediate delete.
                if (Bookmark.findNotedFromDbByDbKeyId(context, bookmarkRecordDatabaseKey).length() > NO) {
                    RemoveBookmarkDialog removeBookmarkDialog = new RemoveBookmarkDialog(activity);
                    removeBookmarkDialog.setOnButtonClickCallBack(this);
                    ad = removeBookmarkDialog.build();
                    ad.show();
                } else {
                    cancelNotification();
                    Bookmark.removeBookmarkRecordFromDb(context, bookmarkRecordDatabaseKey);

                    String queryParameters = "method=execute_bookmark_notes&action=update_bookmark" + "&record_key=" + bookmarkRecordDatabaseKey + "&link_key=" + objectKeyId + "&subtype=" + bookmarkType;
                    AnalyticTrackFunction.execute(activity, "execute_bookmark_notes", queryParameters, "");
                }
            }
            // Runs right after the dialog is shown, before the user answers; a YES answer
            // refreshes again from onDialogButtonClick.
            callback.updateUI();
        } else {
            (new CustomSignInAlertDialog(activity, context)).build().show();
        }
    }


    /**
     * Must follow a click that showed the dialog, since it uses the record key, dialog and
     * callback that click stored. YES repeats the direct removal path of onButtonClick, then
     * dismisses the dialog and refreshes.
     */
    @Override
    public void onDialogButtonClick(int answer) {
        if (answer == YES) {
            cancelNotification();
            Bookmark.removeBookmarkRecordFromDb(context, bookmarkRecordDatabaseKey);
            String queryParameters = "method=execute_bookmark_notes&action=update_bookmark" + "&record_key=" + bookmarkRecordDatabaseKey + "&link_key=" + objectKeyId + "&subtype=" + bookmarkType;
            AnalyticTrackFunction.execute(activity, "execute_bookmark_notes", queryParameters, "");
            ad.dismiss();
            callback.updateUI();
        } else if (answer == NO) {
            // do nothing but dismiss the dialog
            ad.dismiss();
        }
    }

    /**
     * The intent here carries no extra, but it still matches the scheduled one because
     * PendingIntent matching ignores extras. The request code and receiver class must match for
     * the alarm to be cancelled.
     */
    private void cancelNotification(){
        AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(activity.getApplicationContext(), PushNotificationReceiver.class);
        int requestCode = reminderRequestCode(objectKeyId);
        PendingIntent pendingIntent;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getBroadcast(activity.getApplicationContext(), requestCode, intent, PendingIntent.FLAG_IMMUTABLE);
        }else{
            pendingIntent = PendingIntent.getBroadcast(activity.getApplicationContext(), requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        alarmManager.cancel(pendingIntent);
    }

    /**
     * A session reminder's request code: the digits among the key's first 8 characters, or the
     * key's hash when there are none. The alert settings and the reminder receiver use it too.
     */
    public static int reminderRequestCode(String objectKeyId) {
        // Keys shorter than 8 characters are scanned whole. At most 8 digits remain, so parseInt
        // stays within int range, and leading zeros drop: "0012XY34" keeps "001234", which gives
        // 1234.
        String digits = objectKeyId.substring(0, Math.min(8, objectKeyId.length())).replaceAll("[^0-9]", "");
        return digits.isEmpty() ? objectKeyId.hashCode() : Integer.parseInt(digits);
    }
}
