/*
 * Binds one NotificationV2 to a list row: the unread dot, the URL-decoded description and a
 * formatted time. A click records the notification as past or read through the shared broker, logs
 * an analytics event, then routes by type. Type 1 with swipe direction "6" opens a show detail
 * page, other type 1 items open a dialog with clickable links, type 2 opens a conversation, and
 * any other type shows a toast. A show missing from the local file is downloaded on a worker
 * thread, with the fragment callback showing and dismissing a spinner around it.
 */
package com.jalralor.showcase.ui1.notification;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.jalralor.showcase.R;
import com.jalralor.showcase.analytsicTrack.AnalyticTrackFunction;
import com.jalralor.showcase.events.Event;
import com.jalralor.showcase.messaging.privateMessages.ConversationActivity;
import com.jalralor.showcase.obj.NotificationV2;
import com.jalralor.showcase.persistent.KeyKeeper;
import com.jalralor.showcase.ui1.home.HomeActivity;
import com.jalralor.showcase.ui1.splash.fragments.ShowDetailFragment;
import com.jalralor.showcase.utils.CalculateDateUtils;
import com.jalralor.showcase.utils.JsonUtil;
import com.jalralor.showcase.webservices.Server;
import com.jalralor.showcase.webservices.type.TextWebservices;
import com.google.gson.Gson;

import java.io.IOException;
import java.net.URLDecoder;

public class V6NotificationViewHolder extends RecyclerView.ViewHolder {

    private final Activity activity;
    private final ImageView dot;
    private final TextView description;
    private final TextView time;
    private final NotificationCenterDataBroker notificationCenterDataBroker;

    public V6NotificationViewHolder(View view, Activity activity, NotificationCenterDataBroker notificationCenterDataBroker) {
        super(view);
        this.notificationCenterDataBroker =notificationCenterDataBroker;
        this.activity = activity;
        dot = (ImageView) view.findViewById(R.id.notification_dot);
        description = (TextView) view.findViewById(R.id.notification_description);
        time = (TextView) view.findViewById(R.id.notification_time);
    }

    public void bind(NotificationV2 data, boolean isPastNotification, boolean inNotificationCenter, V6NotificationAdapter.NotificationClickCallback callback) {

        // The dot shows only for a notification that is not past and not viewed from the
        // notification center.
        if (inNotificationCenter || isPastNotification) {
            dot.setVisibility(View.INVISIBLE);
        } else {
            dot.setVisibility(View.VISIBLE);
        }

        try {
            String unencodedDescription = data.getDescription();
            // A '%' not followed by two hex digits becomes "%25" so URLDecoder accepts it, and '+'
            // becomes "%2B" so it is not decoded to a space; "50% a+b" becomes "50%25 a%2Bb" and
            // decodes back to "50% a+b".
            unencodedDescription = unencodedDescription.replaceAll("%(?![0-9a-fA-F]{2})", "%25");
            unencodedDescription = unencodedDescription.replaceAll("\\+", "%2B");
            String encoded = URLDecoder.decode(unencodedDescription, "UTF-8");
            description.setText(encoded);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String timeStamp = CalculateDateUtils.getTimeStamp(data.getCreatedDate(), 2);
        time.setText(timeStamp);

        itemView.setOnClickListener((View view) -> {
            dot.setVisibility(View.INVISIBLE);
            // Bookkeeping runs unless the item has a link key and is already past. A new linked
            // item is added to the past keys; an item without a link key is marked read in the
            // notification center only for a logged-in user.
            if (TextUtils.isEmpty(data.getLinkKey()) || !isPastNotification) {
                if (!TextUtils.isEmpty(data.getLinkKey())) {
                    notificationCenterDataBroker.addPastNotificationKey(data.getLinkKey());
                }
                if (inNotificationCenter) {
                    if(KeyKeeper.getInstance(activity.getApplicationContext()).isUserLoggedIn() && TextUtils.isEmpty(data.getLinkKey())) {
                        notificationCenterDataBroker.markChatMessageAsRead(data.getKeyId());
                    }
                    // Only in notification-center mode does the fragment reload its list after a
                    // click.
                    callback.onNotificationClick();
                }
            }
            String moduleKey =KeyKeeper.getInstance(activity.getApplicationContext()).getUserKey();
            // Logged for every click, before routing, whatever the notification type.
            AnalyticTrackFunction.execute(activity, moduleKey, data.getKeyId(), 54);
            // The swipe-direction check has to come before the plain type-1 branch, otherwise
            // those items would open the dialog instead.
            if (data.getType() == 1 && data.getSwipeDirection().equalsIgnoreCase("6")) {
                openEventDetailFragment(data.getDirectionKey(),callback);
            } else if (data.getType() == 1) {
                displayAlertDialog(activity, data);
            } else if (data.getType() == 2) {
                Intent intent = new Intent(activity, ConversationActivity.class);
                intent.putExtra("session_key", data.getSessionKey());
                activity.startActivity(intent);
            } else {
                Toast.makeText(activity, "Unable to open notification", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void openEventDetailFragment(String eventKey, V6NotificationAdapter.NotificationClickCallback callback) {
        // The show is looked up first in the locally saved show list; the download runs only when
        // that lookup returns null.
        Event event = JsonUtil.getShowById(activity, "clientShowsJSON.txt", eventKey);
        if (event == null) {
            callback.startSpinner();
            // Downloading, saving and the second lookup run off the UI thread, and all view and
            // fragment work is posted back with runOnUiThread.
            Thread thread = new Thread(() -> {
                try {
                    Server connection = new Server();
                    TextWebservices textWebservices = TextWebservices.getInstance(activity);
                    String json = connection.run(textWebservices.getClientShows());
                    JsonUtil.saveShowJson(activity, json, "clientShowsJSON.txt");
                    //Look the show up again in the freshly saved file
                    Event refreshedEvent = JsonUtil.getShowById(activity, "clientShowsJSON.txt", eventKey);
                    activity.runOnUiThread(() -> {
                        if (refreshedEvent != null) {
                            Fragment fragment = new ShowDetailFragment();
                            final Bundle bundle = new Bundle();
                            // The event is passed to the detail fragment as Gson JSON under
                            // ARG_EVENT_JSON.
                            bundle.putString("ARG_EVENT_JSON", new Gson().toJson(refreshedEvent));
                            bundle.putBoolean("ARG_DISPLAY_DOWNLOAD_BUTTON", true);
                            fragment.setArguments(bundle);
                            if (activity instanceof HomeActivity) {
                                ((HomeActivity) activity).getSupportFragmentManager().beginTransaction().add(R.id.fragment_container_view, fragment, null).commit();
                            }else{
                                Toast.makeText(activity, "Unable to open show detail page", Toast.LENGTH_LONG).show();
                            }
                        }  else {
                            Toast.makeText(activity, "No show found", Toast.LENGTH_LONG).show();
                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                }finally {
                    // The finally block dismisses the spinner after success, an IOException or any
                    // other exception.
                    activity.runOnUiThread(callback::finishSpinner);
                }
            });
            thread.start();

        }  else {
            Fragment fragment = new ShowDetailFragment();
            final Bundle bundle = new Bundle();
            bundle.putString("ARG_EVENT_JSON", new Gson().toJson(event));
            bundle.putBoolean("ARG_DISPLAY_DOWNLOAD_BUTTON", true);
            fragment.setArguments(bundle);
            // The detail fragment is added on top of the container, not replacing it, and only
            // when the host is HomeActivity.
            if (activity instanceof HomeActivity) {
                ((HomeActivity) activity).getSupportFragmentManager().beginTransaction().add(R.id.fragment_container_view, fragment, null).commit();
            }else{
                Toast.makeText(activity, "Unable to open show detail page", Toast.LENGTH_LONG).show();
            }
        }
    }

    private void displayAlertDialog(Activity activity, NotificationV2 data) {

        TextView textView = new TextView(activity);
        // Uses the raw description, not the decoded text shown in the row, and makes web URLs in
        // it clickable through LinkMovementMethod.
        SpannableString spannableString = new SpannableString(data.getDescription());
        Linkify.addLinks(spannableString, Linkify.WEB_URLS);
        textView.setText(spannableString);
        textView.setMovementMethod(LinkMovementMethod.getInstance());

        FrameLayout container = new FrameLayout(activity);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Margins are raw pixel values, so their size on screen varies with display density.
        params.setMargins(80, 50, 80, 30);
        textView.setLayoutParams(params);
        container.addView(textView);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Notification");
        builder.setView(container);

        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        buttonParams.weight = 1;
        buttonParams.gravity = Gravity.CENTER;
        builder.setNeutralButton("OK", (dialog, which) -> {
            dialog.dismiss();
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();

        // Applied after show() because the dialog's buttons exist only once the dialog has been
        // created.
        alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL).setLayoutParams(buttonParams);
    }

    public static View easyInflater(LayoutInflater layoutInflater, ViewGroup parent) {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        return layoutInflater.inflate(R.layout.view_v6_notification, parent, false);
    }
}
