/*
 * Shows the notification list in a RecyclerView fed by a NotificationCenterDataBroker and
 * refreshes it after a show-database sync. The constructor flag picks one of two modes: in
 * notification-center mode a tinted floating button marks every listed item as read or past and
 * empties the list. onAttach builds the broker, onCreateView finds the views, and onViewCreated
 * builds the adapter, all before onStart first displays the list. onStart shows the broker's
 * current list at once, then syncs and displays again when the sync ends. The fragment is also the
 * adapter's click callback, so a holder can ask it to reload or to show and hide a download
 * dialog.
 */
package com.jalralor.showcase.ui1.notification;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.jalralor.showcase.R;
import com.jalralor.showcase.dbdownload.DOSwitchService;
import com.jalralor.showcase.dbdownload.MultiSync2AsyncTask;
import com.jalralor.showcase.dbdownload.MultiSyncResponse;
import com.jalralor.showcase.obj.NotificationV2;
import com.jalralor.showcase.parent.BottomNavLinkedFragment;
import com.jalralor.showcase.persistent.KeyKeeper;
import com.jalralor.showcase.persistent.Theme;
import com.jalralor.showcase.ui1.dialogs.DownloadingAlertDialog;
import com.jalralor.showcase.utils.ColorUtilsKt;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class V6NotificationFragment extends BottomNavLinkedFragment implements V6NotificationAdapter.NotificationClickCallback {
    /**
     * Handed to the adapter so each view holder can call back into this fragment.
     */
    private final V6NotificationAdapter.NotificationClickCallback callback = this;
    private Activity activity;

    /**
     * Fixed at construction; true selects notification-center mode for the adapter, the holders
     * and the FAB logic.
     */
    private final boolean notificationCenterClicked;
    private V6NotificationAdapter v6NotificationAdapter;
    private FloatingActionButton clearNotificationsFAB;
    private RecyclerView notificationRecyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ProgressBar progressBar;
    private TextView noNotificationsTextView;
    private AlertDialog downloadDialog;
    private NotificationCenterDataBroker notificationCenterDataBroker;

    public V6NotificationFragment(boolean notificationCenterClicked) {
        this.notificationCenterClicked = notificationCenterClicked;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // For a non-Activity context, activity stays null here and the broker is built with null.
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
        notificationCenterDataBroker = new NotificationCenterDataBroker(activity,notificationCenterClicked);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fallback for when onAttach did not receive an Activity.
        if (activity == null) {
            activity = getActivity();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Displays cached data before the sync so the list is not blank while it runs; syncShowDb
        // displays again once the sync is over.
        displayNotifications();
        syncShowDb();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_v6_notification, container, false);

        // Find Views
        notificationRecyclerView = view.findViewById(R.id.rv_notifications);
        progressBar = view.findViewById(R.id.refresh_progress_bar);
        swipeRefreshLayout = view.findViewById(R.id.v6_swipe_refresh);
        clearNotificationsFAB = view.findViewById(R.id.clear_notifications_fab);

        // Swipe Refresh Logic
        swipeRefreshLayout.setRefreshing(false);
        swipeRefreshLayout.setOnRefreshListener(swipeRefreshListener);

        noNotificationsTextView = view.findViewById(R.id.textView_no_notifications_message);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        notificationRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        v6NotificationAdapter = new V6NotificationAdapter(activity, notificationCenterDataBroker, notificationCenterClicked,callback);
        notificationRecyclerView.setAdapter(v6NotificationAdapter);
        if (notificationCenterClicked) {
            // Wrapping and mutating gives this FAB its own background state, so the tint does not
            // reach other users of the same drawable.
            Drawable drawableFilter = DrawableCompat.wrap(clearNotificationsFAB.getBackground());
            drawableFilter.mutate();
            DrawableCompat.setTint(drawableFilter, Theme.getInstance(activity.getApplicationContext()).getThemeColorTop());
            drawableFilter.setBounds(0, 0, drawableFilter.getIntrinsicWidth(), drawableFilter.getIntrinsicHeight());
            // A white icon is used on a dark theme colour and a black one on a light colour.
            if (ColorUtilsKt.isColorDark(Theme.getInstance(activity.getApplicationContext()).getThemeColorTop())) {
                clearNotificationsFAB.setImageResource(R.drawable.clear_notifications_white);
            } else {
                clearNotificationsFAB.setImageResource(R.drawable.clear_notifications_black);
            }
            // Items without a link key are chat messages and are marked read only for a logged-in
            // user; items with a link key are recorded as past. The broker's list is read before
            // the adapter is given an empty list, and only the adapter is emptied here.
            clearNotificationsFAB.setOnClickListener(view1 -> {
                noNotificationsTextView.setVisibility(View.VISIBLE);
                clearNotificationsFAB.hide();
                for (NotificationV2 notification : getNotificationList()) {
                    if (TextUtils.isEmpty(notification.getLinkKey())) {
                        if (KeyKeeper.getInstance(activity.getApplicationContext()).isUserLoggedIn()) {
                            notificationCenterDataBroker.markChatMessageAsRead(notification.getKeyId());
                        }
                    } else {
                        notificationCenterDataBroker.addPastNotificationKey(notification.getLinkKey());
                    }
                }
                List<NotificationV2> emptyList = new ArrayList<>();
                v6NotificationAdapter.updateData(emptyList);
            });
            notificationRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    // A positive dy means scrolling down the list, which hides the FAB; any other
                    // value, including zero, shows it.
                    if (dy > 0) {
                        clearNotificationsFAB.hide();
                    } else {
                        clearNotificationsFAB.show();
                    }
                }
            });
        }
    }

    public List<NotificationV2> getNotificationList() {
        return notificationCenterDataBroker.getNotificationList();
    }

    public void syncShowDb() {
        // Stays visible until displayNotifications hides it, which is how the swipe listener tells
        // that a sync is pending.
        progressBar.setVisibility(View.VISIBLE);
        if (MultiSync2AsyncTask.isSyncRunning()) {
            // A sync is already running, so this polls once a second starting at once, on the
            // Timer's own thread, and displays and cancels the timer when the sync ends.
            final Timer timer = new Timer();
            timer.scheduleAtFixedRate(new TimerTask() {
                public void run() {
                    if (!MultiSync2AsyncTask.isSyncRunning()) {
                        displayNotifications();
                        timer.cancel();
                    }
                }
            }, 0, 1000);
        } else {
            // While DOSwitchService runs no sync is started and the current data is shown as it
            // is.
            if (!DOSwitchService.isServiceRunning()) {
                new MultiSync2AsyncTask(activity, () -> { }, (MultiSyncResponse response) -> {  //Will run on the UI thread
                    progressBar.setVisibility(View.GONE);
                    displayNotifications();
                }).execute();
            }else{
                displayNotifications();
            }
        }
    }

    private void displayNotifications() {
        // Posted to the UI thread because the timer calls this from a background thread; the list
        // is read from the broker on every call.
        activity.runOnUiThread(() -> {
            List<NotificationV2> notifications = getNotificationList();
            progressBar.setVisibility(View.GONE);
            v6NotificationAdapter.updateData(notifications);
            //Adjust the FAB and empty message depending on whether this was opened from the notification center
            if (!notificationCenterClicked) {
                clearNotificationsFAB.hide();
                if(notifications.size()==0){
                    noNotificationsTextView.setVisibility(View.VISIBLE);
                }else{
                    noNotificationsTextView.setVisibility(View.GONE);
                }
            } else {
                if(v6NotificationAdapter.getItemCount()==0){
                    clearNotificationsFAB.hide();
                    noNotificationsTextView.setVisibility(View.VISIBLE);
                }else{
                    clearNotificationsFAB.show();
                    noNotificationsTextView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * A swipe starts a new update and sync only when progressBar is GONE; a swipe while a sync
     * from this fragment is still pending does nothing.
     */
    private final SwipeRefreshLayout.OnRefreshListener swipeRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            swipeRefreshLayout.setRefreshing(false);
            if (progressBar.getVisibility() == View.GONE) {
                notificationCenterDataBroker.update();
                syncShowDb();
            }
        }
    };

    /**
     * Called by a view holder after a click in notification-center mode, so the list is rebuilt
     * without the item just handled.
     */
    @Override
    public void onNotificationClick() {
        notificationCenterDataBroker.update();
        displayNotifications();
    }

    @Override
    public void startSpinner() {
        String str = "Downloading Data...";
        downloadDialog = new DownloadingAlertDialog(activity, str).build();
        downloadDialog.show();
    }

    @Override
    public void finishSpinner() {
        // Dismisses only a dialog that is showing, so a call with no dialog or a closed one does
        // nothing.
        if (downloadDialog != null && downloadDialog.isShowing()) {
            downloadDialog.dismiss();
        }
    }
}
