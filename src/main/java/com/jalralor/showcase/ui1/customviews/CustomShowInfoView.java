/*
 * Shows one show's logo, name, date and location, plus a download button whose text and state
 * depend on whether that show's database file is on disk and whether it is the show currently
 * stored in KeyKeeper. bind fills the card and, before building the database path, may copy a
 * missing client key from KeyKeeper into the event. Callers take the button through
 * getDownloadButton to attach their own action, and can remove it from the layout with
 * setDownloadButtonVisibility.
 */
package com.jalralor.showcase.ui1.customviews;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalralor.showcase.R;
import com.jalralor.showcase.events.Event;
import com.jalralor.showcase.persistent.Folder;
import com.jalralor.showcase.persistent.KeyKeeper;
import com.jalralor.showcase.utils.TextViewUtilsKt;
import com.google.android.material.button.MaterialButton;
import com.squareup.picasso.Picasso;

import java.io.File;

public class CustomShowInfoView extends LinearLayout {

    private ImageView showLogoImageView;
    private TextView eventNameTextView;
    private TextView eventDayTextView;
    private TextView eventLocationTextView;
    private MaterialButton downloadButton;

    /**
     * Kept from construction and used in bind to resolve the show folder. The KeyKeeper lookups
     * use the activity or getContext() instead.
     */
    private Context context;

    public CustomShowInfoView(Context context) {
        super(context);
        initializeViews(context);
    }

    public CustomShowInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeViews(context);
    }

    public CustomShowInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initializeViews(context);
    }

    private void initializeViews(Context context) {
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.custom_view_v6_show_info, this, true);

        showLogoImageView = findViewById(R.id.cv_iv_show_logo);
        eventNameTextView = findViewById(R.id.cv_tv_event_name_tv);
        eventDayTextView = findViewById(R.id.cv_tv_event_day_time_tv);
        eventLocationTextView = findViewById(R.id.cv_tv_event_location_tv);
        downloadButton = findViewById(R.id.cv_download_mb);
    }

    /**
     * Exposes the button so callers can attach the download or load action. bind itself clears the
     * listener only in the Current state.
     */
    public MaterialButton getDownloadButton() {
        return downloadButton;
    }

    public void bind(Activity activity, Event event) {

        // Picasso fetches the logo asynchronously, and it appears when loading finishes.
        Picasso.get()
                .load(event.getImageUrl(activity))
                .into(showLogoImageView);

        TextViewUtilsKt.displayIfNotNull(event.getShowName(), eventNameTextView);
        TextViewUtilsKt.displayIfNotNull(event.getDisplayDate(), eventDayTextView);
        TextViewUtilsKt.displayIfNotNull(event.getDisplayLocation(), eventLocationTextView);

        // Changes the passed Event: when it has no client key and the stored show key matches its
        // show key ignoring case (for example "ABC" and "abc"), it takes the stored client key.
        if (TextUtils.isEmpty(event.getClientKey())) {
            KeyKeeper keyKeeper = KeyKeeper.getInstance(activity.getApplicationContext());
            if (!TextUtils.isEmpty(keyKeeper.getShowKey()) && keyKeeper.getShowKey().equalsIgnoreCase(event.getShowKey())) {
                event.setClientKey(keyKeeper.getClientKey());
            }
        }

        // The folder comes from the client key and show key, with a fixed database file name
        // added. Whether that file exists decides which of the three button states is used.
        String dbPath = Folder.getInstance(context).findShowFolderById(event.getClientKey(), event.getShowKey()) + "/eshowMainDBiOS7.sqlite";

        File eShowSqlDB = new File(dbPath);
        if (eShowSqlDB.exists()) {
            String currentId = KeyKeeper.getInstance(getContext()).getShowKey();
            // This comparison is case sensitive, unlike the one above, and is false if no show key
            // is stored.
            if (currentId != null && currentId.equals(event.getShowKey())) {
                // The show that is already current gets a disabled Current button with no click
                // action.
                downloadButton.setOnClickListener(null);
                downloadButton.setText("Current");
                downloadButton.setContentDescription("Currently downloaded show");
                downloadButton.setEnabled(false);
            } else {
                downloadButton.setText("Load");
                downloadButton.setContentDescription("Load Show");

            }
        } else if (event.getStatus().equals(String.valueOf(4))) {
            downloadButton.setText("Upcoming");
            downloadButton.setContentDescription("Upcoming Show");
            downloadButton.setBackgroundColor(Color.WHITE);
            downloadButton.setEnabled(false);
            downloadButton.setStrokeColor(ColorStateList.valueOf(Color.GRAY));
            downloadButton.setTextColor(ColorStateList.valueOf(Color.GRAY));
        } else {
            // Any other status gives an enabled Download button with a black outline and text.
            downloadButton.setText("Download");
            downloadButton.setContentDescription("Download Show");
            downloadButton.setBackgroundColor(Color.WHITE);
            downloadButton.setEnabled(true);
            downloadButton.setStrokeColor(ColorStateList.valueOf(Color.BLACK));
            downloadButton.setTextColor(ColorStateList.valueOf(Color.BLACK));
        }
    }

    /**
     * GONE also gives up the button's space in the layout, unlike INVISIBLE.
     */
    public void setDownloadButtonVisibility(boolean isVisible) {
        if (isVisible) {
            downloadButton.setVisibility(VISIBLE);
        } else {
            downloadButton.setVisibility(GONE);
        }
    }
}
