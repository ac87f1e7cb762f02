/*
 * Gives exhibitors whose booth text mentions "virtual" a button that opens a booth page in the
 * browser. shouldDisplay checks the booth string without regard to case. onButtonClick looks up
 * the show's website in SHOW_DB.con_parent using the current show key. It then builds the profile
 * URL from that site, the exhibitor key and the user key held by KeyKeeper.
 */
package com.jalralor.showcase.detailbuttongroup.buttons;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.jalralor.showcase.R;
import com.jalralor.showcase.db.DatabaseHelper;
import com.jalralor.showcase.detailbuttongroup.CustomButton;
import com.jalralor.showcase.obj.Exhibitor;
import com.jalralor.showcase.persistent.KeyKeeper;
import com.jalralor.showcase.utils.Domain;

/**
 * For an exhibitor with a virtual booth, opens the booth page on the show's web site.
 */
public class VirtualBoothButton extends CustomButton {
    private final Activity activity;
    private final Exhibitor exhibitor;

    public VirtualBoothButton(Activity activity, Exhibitor exhibitor) {
        super(activity.getApplicationContext());
        this.activity = activity;
        this.exhibitor = exhibitor;
        defaltImage = R.drawable.virtual_booth;
        label = "Virtual Booth";
    }

    public boolean shouldDisplay() {
        // Example: the booth "Virtual 12" is lowercased to "virtual 12" and matches. A null or
        // empty booth returns false before toLowerCase is reached.
        return !TextUtils.isEmpty(exhibitor.getBooth()) && exhibitor.getBooth().toLowerCase().contains("virtual");
    }

    public void onButtonClick() {
        KeyKeeper keyKeeper = KeyKeeper.getInstance(activity.getApplicationContext());
        // Stays empty if no row is found or the query throws, and the URL is then built from an
        // empty site.
        String website = "";
        try (Cursor cursor = DatabaseHelper.getInstance(activity.getApplicationContext()).db.rawQuery(
                "select website from SHOW_DB.con_parent where key_id = ?", new String[]{keyKeeper.getShowKey()})) {
            if (cursor.moveToFirst()) {
                website = cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        String url = Domain.prefixHTTPS(website) + "/profile.cfm?profile_name=virtual_booth&exhibitor_key=" + exhibitor.getKeyId()
                + "&user_key=" + keyKeeper.getUserKey();
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
