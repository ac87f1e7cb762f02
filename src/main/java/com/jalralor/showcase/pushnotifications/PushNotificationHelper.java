/*
 * Builds and posts local notifications through a context wrapper that also creates the
 * notification channel. The constructor creates a high-importance channel on Android 8 and later,
 * with the package name as its id, before any builder uses it. getChannelNotification returns an
 * unposted reminder builder whose tap opens the home screen with the stored key.
 * sendNotificationIntent posts a message at once with a tap intent supplied by the caller.
 */
package com.jalralor.showcase.pushnotifications;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.jalralor.showcase.R;
import com.jalralor.showcase.detailbuttongroup.buttons.BookmarkButton;
import com.jalralor.showcase.ui1.home.HomeActivity;

public class PushNotificationHelper  extends ContextWrapper {
    private NotificationManager mManager;
    /**
     * Key handed to the home screen by getChannelNotification and used to derive its request code.
     */
    private final String objectKeyID;
    public final static String channelID = "channelID";

    /**
     * Title and body for sendNotificationIntent; the constructor's values replace the empty
     * defaults, null included.
     */
    public static class NotificationMessageObject {
        String title = "";
        String body = "";

        public NotificationMessageObject(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }

    public PushNotificationHelper(Context context, String objectKeyID) {
        super(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createChannel();
        }
        this.objectKeyID = objectKeyID;
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void createChannel() {
        // The channel id is the package name, which both notification builders use.
        String name = getPackageName();
        String description = "Channel description";
        int importance = NotificationManager.IMPORTANCE_HIGH;
        // Creating a channel whose id already exists does not reset the user's settings for it, so
        // changes to lights or vibration here may not reach devices where the channel was created
        // before.
        NotificationChannel mChannel = new NotificationChannel(name, "My Notifications", importance);
        mChannel.setDescription(description);
        mChannel.enableLights(true);
        mChannel.setLightColor(Color.RED);
        mChannel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
        mChannel.enableVibration(true);
        if (getManager() != null) {
            getManager().createNotificationChannel(mChannel);
        }
    }

    /**
     * Fetches and caches the system service on first use; createChannel reaches it through here
     * during construction.
     */
    public NotificationManager getManager() {
        if (mManager == null) {
            mManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        }
        return mManager;
    }

    public NotificationCompat.Builder getChannelNotification() {
        Intent intent = new Intent(this, HomeActivity.class);
        intent.putExtra("session_notification_extra", objectKeyID);
        PendingIntent pendingIntent;
        // The request code comes from the digits among the first 8 characters of the key, so
        // "12ab3456…" gives 123456. A key with no digits in that part uses the key's hash code.
        int uniqueNotificationId = BookmarkButton.reminderRequestCode(objectKeyID);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Android 12 needs an explicit mutability flag, so immutable is used there; without
            // FLAG_UPDATE_CURRENT an existing PendingIntent with the same request code keeps its
            // earlier extras.
            pendingIntent = PendingIntent.getActivity(this, uniqueNotificationId, intent, PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getActivity(this, uniqueNotificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        // Only a builder is returned and the caller posts it; its channel id matches the one
        // createChannel made.
        return new NotificationCompat.Builder(getApplicationContext(), getPackageName())
                .setContentTitle("Your session will start soon!")
                .setContentText("Tap to open session's detail page.")
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .setSmallIcon(R.drawable.info_icon);
    }

    public void sendNotificationIntent(Intent intent, NotificationMessageObject notificationObject) {

        // The millisecond time cast to int is the notification id, so each call posts a separate
        // notification rather than replacing the last one.
        int iUniqueId = (int) System.currentTimeMillis();
        String channelId = getPackageName();// The id of the channel.

        @SuppressLint("UnspecifiedImmutableFlag") PendingIntent pendIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Request code 0 with FLAG_UPDATE_CURRENT means calls whose intents match share one
            // PendingIntent, and the newest call replaces its extras, even for notifications
            // already showing.
            pendIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            pendIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        }
        Uri defaultSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Bitmap logo = BitmapFactory.decodeResource(getResources(),R.drawable.icon512);
        NotificationCompat.Builder notificationBuilder;
        // From Android 8 the builder names the channel, whose settings govern sound and vibration;
        // earlier versions rely on the builder's defaults and put the title inside the content
        // text under a fixed heading.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationBuilder = new NotificationCompat.Builder(this, channelId)
                    .setAutoCancel(true)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setSound(defaultSound)
                    .setContentTitle(notificationObject.getTitle())
                    .setContentText(notificationObject.getBody())
                    .setContentIntent(pendIntent)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setLargeIcon(logo)
                    .setWhen(System.currentTimeMillis())
                    .setStyle(new NotificationCompat.BigTextStyle()
                            .bigText(notificationObject.getBody()));
        } else {
            notificationBuilder = new NotificationCompat.Builder(this)
                    .setAutoCancel(true)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setSound(defaultSound)
                    .setContentTitle("AO 2024")
                    .setContentText(notificationObject.getTitle()+":  "+notificationObject.getBody())
                    .setContentIntent(pendIntent)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setLargeIcon(logo)
                    .setWhen(System.currentTimeMillis())
                    .setStyle(new NotificationCompat.BigTextStyle()
                            .bigText(notificationObject.getBody()));
        }
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
        notificationManager.notify(iUniqueId, notificationBuilder.build());
    }
}
