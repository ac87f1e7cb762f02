/*
 * Binds notifications to V6NotificationViewHolder rows and shares one NotificationCenterDataBroker
 * with every holder. Each updateData builds the adapter's own list. Inside the notification center
 * that list leaves out notifications the broker marks as past; elsewhere it keeps all of them.
 * Each bind passes the past flag, the mode and the click callback to the holder.
 */
package com.jalralor.showcase.ui1.notification;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalralor.showcase.obj.NotificationV2;

import java.util.ArrayList;
import java.util.List;

/**
 * Notification rows. In the notification center only the ones not yet past are listed.
 */
public class V6NotificationAdapter extends RecyclerView.Adapter<V6NotificationViewHolder> {

    public interface NotificationClickCallback {
        void onNotificationClick();

        void startSpinner();

        void finishSpinner();
    }

    private final Activity activity;
    private final NotificationCenterDataBroker dataBroker;
    private final boolean inNotificationCenter;
    private final NotificationClickCallback callback;
    /**
     * Starts empty, so no rows show before the first updateData.
     */
    private List<NotificationV2> notifications = new ArrayList<>();

    public V6NotificationAdapter(Activity activity, NotificationCenterDataBroker dataBroker, boolean inNotificationCenter, NotificationClickCallback callback) {
        this.activity = activity;
        this.dataBroker = dataBroker;
        this.inNotificationCenter = inNotificationCenter;
        this.callback = callback;
    }

    public void updateData(List<NotificationV2> notifications) {
        // A new list is built on every update, so the caller's list is not kept. The argument must
        // not be null, because the loop reads it directly.
        this.notifications = new ArrayList<>();
        for (NotificationV2 notification : notifications) {
            // Past notifications are dropped only in the notification center; in other places
            // every notification is kept.
            if (!inNotificationCenter || !dataBroker.isPast(notification)) {
                this.notifications.add(notification);
            }
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public V6NotificationViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new V6NotificationViewHolder(V6NotificationViewHolder.easyInflater(LayoutInflater.from(parent.getContext()), parent), activity, dataBroker);
    }

    @Override
    public void onBindViewHolder(@NonNull V6NotificationViewHolder holder, int position) {
        NotificationV2 notification = notifications.get(position);
        // The past flag is read again at bind time. Inside the center, past rows were dropped at
        // updateData, but a key added to the broker later still makes this flag true.
        holder.bind(notification, dataBroker.isPast(notification), inNotificationCenter, callback);
    }

    @Override
    public int getItemCount() {
        return notifications.size();
    }
}
