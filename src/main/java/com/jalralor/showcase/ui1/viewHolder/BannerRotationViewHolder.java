/*
 * Home menu row that shows one banner image at a time and steps through the banners on a timer.
 * bind reads the banner settings and the banner list from the show database for the item's net
 * code. It hides the row when there are none, otherwise shows the first banner and starts the
 * timer. A main-thread Handler runs the rotation runnable, which shows the next banner and posts
 * itself again. Attaching the view restarts the timer and detaching stops it. A tap acts on the
 * banner currently on screen.
 */
package com.jalralor.showcase.ui1.viewHolder;

import android.app.Activity;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalralor.showcase.R;
import com.jalralor.showcase.db.DatabaseHelper;
import com.jalralor.showcase.obj.HomeItem;
import com.jalralor.showcase.querylibrary.QueryLibrary;
import com.jalralor.showcase.ui1.home.homemenu.adapter.HomeAdapter;
import com.jalralor.showcase.ui1.webbrowser.InAppWebBrowserActivity;
import com.jalralor.showcase.webservices.type.ImageWebservices;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Home menu row (net code 36 or 53) that rotates the show's sponsor banners.
 */
public class BannerRotationViewHolder extends RecyclerView.ViewHolder {
    /**
     * Used when the database gives no positive time; readBanners resets the period to this value
     * on every bind.
     */
    private static final long DEFAULT_ROTATION_MILLIS = 5000;

    private final Activity activity;
    private final ImageView bannerImageView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private List<Banner> banners = new ArrayList<>();
    private long rotationMillis = DEFAULT_ROTATION_MILLIS;
    /**
     * Index of the banner on screen, shared by the rotation and the click handler.
     */
    private int currentPosition;

    private final Runnable rotation = new Runnable() {
        @Override
        public void run() {
            // Wraps to 0 after the last banner, so with 3 banners it shows 0, 1, 2, 0. It only
            // runs with more than one banner, because startRotation posts it only then.
            showBanner((currentPosition + 1) % banners.size());
            // Reposts itself, so rotation goes on until removeCallbacks stops it.
            handler.postDelayed(this, rotationMillis);
        }
    };

    public static View easyInflater(LayoutInflater layoutInflater, ViewGroup parent) {
        return layoutInflater.inflate(R.layout.view_holder_banner_rotation, parent, false);
    }

    public BannerRotationViewHolder(@NonNull View itemView, Activity activity) {
        super(itemView);
        this.activity = activity;
        bannerImageView = itemView.findViewById(R.id.iv_banner_rotation);
        // Ties the timer to the window: attaching restarts it, and detaching removes the pending
        // rotation, so a scrolled-away or recycled row stops posting.
        itemView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                startRotation();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                handler.removeCallbacks(rotation);
            }
        });
    }

    public void bind(final HomeItem homeItem, final HomeAdapter.onItemClickCallBack onItemClickCallBack) {
        // Stops any rotation left from the previous binding before the banner list is replaced.
        handler.removeCallbacks(rotation);
        banners = readBanners(homeItem.getNetCode());
        // With no banners the row is hidden and the timer stays off.
        itemView.setVisibility(banners.isEmpty() ? View.GONE : View.VISIBLE);
        if (banners.isEmpty()) return;

        // Every bind starts at the first banner, which after a shuffle is a random one.
        showBanner(0);
        startRotation();

        itemView.setOnClickListener((View v) -> {
            // Uses whichever banner the rotation is showing at the moment of the tap.
            Banner banner = banners.get(currentPosition);
            // A URL takes precedence over the type. A type made only of digits becomes a new
            // HomeItem with that net code, key id and title, passed to the home callback as if
            // that item had been tapped.
            if (!TextUtils.isEmpty(banner.url)) {
                InAppWebBrowserActivity.openWithBrowser(activity, banner.title, banner.url);
            } else if (!TextUtils.isEmpty(banner.type) && TextUtils.isDigitsOnly(banner.type)) {
                HomeItem target = new HomeItem();
                target.setNetCode(banner.type);
                target.setKeyId(banner.typeKeyId);
                target.setTitle(banner.title);
                onItemClickCallBack.onItemClick(target);
            }
        });
    }

    /**
     * Removes before posting, so repeated calls from attach and bind never leave two rotations
     * queued. A single banner never rotates.
     */
    private void startRotation() {
        handler.removeCallbacks(rotation);
        if (banners.size() > 1) handler.postDelayed(rotation, rotationMillis);
    }

    private void showBanner(int position) {
        currentPosition = position;
        Banner banner = banners.get(position);
        bannerImageView.setContentDescription(banner.title);
        // The image comes from the sponsor logo URL for the banner's key id, with the default menu
        // icon shown until it loads.
        Picasso.get()
                .load(ImageWebservices.getInstance(activity.getApplicationContext()).getSponsorLogo(banner.keyId))
                .placeholder(R.drawable.default_menu_icon)
                .into(bannerImageView);
    }

    /**
     * Runs two queries. The first row of getBannerInfo gives the random flag and the period in
     * seconds; for example, time 8 gives 8000 ms, while 0 or a negative value keeps 5000 ms.
     * findDataForBanners then gives one banner per row. Any exception is printed, and the banners
     * read so far are kept, which may be none.
     */
    private List<Banner> readBanners(int netCode) {
        List<Banner> list = new ArrayList<>();
        boolean random = false;
        rotationMillis = DEFAULT_ROTATION_MILLIS;
        QueryLibrary.ShowDb showDb = QueryLibrary.ShowDb.with(activity.getApplicationContext());
        Cursor cursor = null;
        try {
            cursor = DatabaseHelper.getInstance(activity.getApplicationContext()).db.rawQuery(showDb.getBannerInfo(netCode), null);
            if (cursor.moveToFirst()) {
                // Only the exact text "1" turns shuffling on.
                random = "1".equals(cursor.getString(cursor.getColumnIndexOrThrow("random_banner")));
                int seconds = cursor.getInt(cursor.getColumnIndexOrThrow("time"));
                // The 1000L makes the multiplication run in long.
                if (seconds > 0) rotationMillis = seconds * 1000L;
            }
            // Closed here before the variable is reused; the finally block closes the second
            // cursor.
            cursor.close();

            cursor = DatabaseHelper.getInstance(activity.getApplicationContext()).db.rawQuery(showDb.findDataForBanners(netCode), null);
            while (cursor.moveToNext()) {
                Banner banner = new Banner();
                banner.keyId = cursor.getString(cursor.getColumnIndexOrThrow("key_id"));
                banner.title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
                banner.url = cursor.getString(cursor.getColumnIndexOrThrow("url_link"));
                banner.type = cursor.getString(cursor.getColumnIndexOrThrow("type"));
                banner.typeKeyId = cursor.getString(cursor.getColumnIndexOrThrow("type_key_id"));
                list.add(banner);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }
        // The shuffle happens once per bind, so the order stays fixed until the next bind.
        if (random) Collections.shuffle(list);
        return list;
    }

    /**
     * One row of findDataForBanners, holding the column text as read; any field may be null when
     * its column is NULL.
     */
    private static class Banner {
        String keyId;
        String title;
        String url;
        String type;
        String typeKeyId;
    }
}
