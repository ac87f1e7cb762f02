/*
 * Fills one row of the show list with the logo, name, date and location, plus a download button.
 * The button's label and state depend on whether the show's database file is already on the device
 * and whether the show is the one currently saved. bind may first copy a missing client key onto
 * the event from the saved keys, because that key is part of the folder path checked next.
 * Download taps reach the adapter's callback only when internet access is available; info taps
 * always reach theirs.
 */
package com.jalralor.showcase.ui1.viewHolder;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.jalralor.showcase.R;
import com.jalralor.showcase.events.Event;
import com.jalralor.showcase.persistent.Folder;
import com.jalralor.showcase.persistent.KeyKeeper;
import com.jalralor.showcase.ui1.splash.adapters.ShowListAdapter;
import com.jalralor.showcase.utils.InternetHelper;
import com.jalralor.showcase.utils.TextViewUtilsKt;
import com.google.android.material.button.MaterialButton;
import com.squareup.picasso.Picasso;

import java.io.File;

public class EventViewHolder extends RecyclerView.ViewHolder {

    private final ImageView eventLogoImageView;
    private final TextView eventNameTextView;
    private final TextView eventDayTextView;
    private final TextView eventLocationTextView;
    private final MaterialButton downloadButton;
    private final MaterialButton infoButton;

    public static View easyInflater(LayoutInflater layoutInflater, ViewGroup parent) {
        return layoutInflater.inflate(R.layout.view_holder_v6_event, parent, false);
    }

    public EventViewHolder(@NonNull View itemView) {
        super(itemView);
        eventLogoImageView = itemView.findViewById(R.id.view_holder_event_iv);
        eventNameTextView = itemView.findViewById(R.id.view_holder_event_name_tv);
        eventDayTextView = itemView.findViewById(R.id.view_holder_event_day_time_tv);
        eventLocationTextView = itemView.findViewById(R.id.view_holder_event_location_tv);
        downloadButton = itemView.findViewById(R.id.view_holder_download_mb);
        infoButton = itemView.findViewById(R.id.view_holder_info_mb);
    }

    /**
     * The parameters captured by the click listeners below are never reassigned, which the
     * anonymous classes require.
     */
    public void bind(Event event, ShowListAdapter.onDownloadButtonCallBack onDownloadButtonCallBack
            , ShowListAdapter.onInfoButtonCallBack onInfoButtonCallBack
            , final Activity activity) {

        // 1. Show image
        Picasso.get().load(event.getImageUrl(activity)).into(eventLogoImageView);

        // 2. Show Event Name
        TextViewUtilsKt.displayIfNotNull(event.getShowName(), eventNameTextView);

        // 3. Show Date
        TextViewUtilsKt.displayIfNotNull(event.getDisplayDate(), eventDayTextView);

        // 4. Show Location
        TextViewUtilsKt.displayIfNotNull(event.getDisplayLocation(), eventLocationTextView);

        // When the event has no client key but its show key matches the saved show key, ignoring
        // case, the saved client key is written onto the passed event itself.
        if (TextUtils.isEmpty(event.getClientKey())) {
            KeyKeeper keyKeeper = KeyKeeper.getInstance(activity.getApplicationContext());
            if (!TextUtils.isEmpty(keyKeeper.getShowKey()) && keyKeeper.getShowKey().equalsIgnoreCase(event.getShowKey())) {
                event.setClientKey(keyKeeper.getClientKey());
            }
        }

        // 5. Give button callbacks
        // 5.a. Download/load button
        final Folder folder = Folder.getInstance(activity.getApplicationContext());
        // A show counts as downloaded when its database file exists at this fixed name inside the
        // folder found from the client and show keys, so this depends on the key filled in above.
        String dbPath = folder.findShowFolderById(event.getClientKey(), event.getShowKey()) + "/eshowMainDBiOS7.sqlite";
        final File file = new File(dbPath);

        if (file.exists()) {
            KeyKeeper keyKeeper = KeyKeeper.getInstance(activity.getApplicationContext());
            // getShowKey is compared without the empty check used above; a null stored key
            // matches no show.
            if (keyKeeper.getShowKey() != null && keyKeeper.getShowKey().equals(event.getShowKey())) {
                // This is the show the saved keys point to, so the button reads Current and is
                // disabled.
                downloadButton.setOnClickListener(null);
                downloadButton.setText("Current");
                downloadButton.setContentDescription("Currently downloaded show");
                downloadButton.setEnabled(false);
            } else {
                // Downloaded but not current, so the button loads the existing copy. Colors are
                // set again because a recycled row may have been drawn grey as Upcoming.
                downloadButton.setText("Load");
                downloadButton.setContentDescription("Load Show");
                downloadButton.setBackgroundColor(Color.WHITE);
                downloadButton.setEnabled(true);
                downloadButton.setStrokeColor(ColorStateList.valueOf(Color.BLACK));
                downloadButton.setTextColor(ColorStateList.valueOf(Color.BLACK));
            }
        } else {
            // Not downloaded: a status of exactly "4" gets a disabled grey Upcoming button, and
            // any other status offers Download.
            if (event.getStatus().equals(String.valueOf(4))) {
                downloadButton.setText("Upcoming");
                downloadButton.setContentDescription("Upcoming Show");
                downloadButton.setBackgroundColor(Color.WHITE);
                downloadButton.setEnabled(false);
                downloadButton.setStrokeColor(ColorStateList.valueOf(Color.GRAY));
                downloadButton.setTextColor(ColorStateList.valueOf(Color.GRAY));
            } else {
                downloadButton.setText("Download");
                downloadButton.setContentDescription("Download Show");
                downloadButton.setBackgroundColor(Color.WHITE);
                downloadButton.setEnabled(true);
                downloadButton.setStrokeColor(ColorStateList.valueOf(Color.BLACK));
                downloadButton.setTextColor(ColorStateList.valueOf(Color.BLACK));
            }
        }
        // Set on every bind. Connectivity is checked at tap time, so a row bound while offline
        // works once access returns.
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!InternetHelper.isInternetAccessible(activity)) {
                    new AlertDialog.Builder(activity)
                            .setTitle("Error")
                            .setMessage("No internet connectivity detected. Please make sure you have internet access and try again")
                            .setPositiveButton(android.R.string.ok, null)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .show();
                } else {
                    onDownloadButtonCallBack.onDownloadButtonClick(event);
                }
            }
        });

        // 5.b. info button
        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onInfoButtonCallBack.onInfoButtonClick(event);
            }
        });
    }
}
