/*
 * Opens an exhibitor's web site and logs the visit. The constructor looks the site up once, in
 * SHOW_DB.con_parent by the exhibitor's key, and stores it in website. hasWebsite tells callers
 * whether to offer the button. onDialogButtonClick starts the analytics task before opening the
 * browser.
 */
package com.jalralor.showcase.detailbuttongroup.buttons;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.jalralor.showcase.R;
import com.jalralor.showcase.analytsicTrack.AnalyticTrackFunction;
import com.jalralor.showcase.db.DatabaseHelper;
import com.jalralor.showcase.detailbuttongroup.CustomButton;
import com.jalralor.showcase.obj.Exhibitor;
import com.jalralor.showcase.utils.Domain;

/**
 * Opens the exhibitor's web site (con_parent.website) and records the visit.
 */
public class WebsiteButton extends CustomButton {
    private final Activity activity;
    private final Exhibitor exhibitor;
    /**
     * Null when the lookup finds no row or fails; it is set only in the constructor.
     */
    private String website;

    public WebsiteButton(Activity activity, Exhibitor exhibitor) {
        super(activity.getApplicationContext());
        this.activity = activity;
        this.exhibitor = exhibitor;
        defaltImage = R.drawable.website;
        label = "Website";
        try (Cursor cursor = DatabaseHelper.getInstance(activity.getApplicationContext()).db.rawQuery(
                "select website from SHOW_DB.con_parent where key_id = ?", new String[]{exhibitor.getKeyId()})) {
            if (cursor.moveToFirst()) {
                website = cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean hasWebsite() {
        return !TextUtils.isEmpty(website);
    }

    public void onDialogButtonClick() {
        new AnalyticTrackFunction(activity.getApplicationContext(), exhibitor.getKeyId(), AnalyticTrackFunction.EXHIBITOR_WEBSITE_VISITED).execute();
        // prefixHTTPS is applied at click time, so the stored field keeps the raw column text.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Domain.prefixHTTPS(website))));
    }
}
