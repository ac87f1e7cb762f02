/*
 * Opens the session's rating page, taken from its RatingFeature, in whatever app handles
 * ACTION_VIEW for that URL. isEnable leaves the decision entirely to the feature, so the button's
 * enabled state follows it.
 */
package com.jalralor.showcase.detailbuttongroup.buttons;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.jalralor.showcase.R;
import com.jalralor.showcase.detailbuttongroup.CustomButton;
import com.jalralor.showcase.ui1.session.detail.RatingFeature;

/**
 * Opens the show's session rating page for this session.
 */
public class RateButton extends CustomButton {
    private final Activity activity;
    private final RatingFeature ratingFeature;

    public RateButton(Activity activity, RatingFeature ratingFeature) {
        super(activity.getApplicationContext());
        this.activity = activity;
        this.ratingFeature = ratingFeature;
        defaltImage = R.drawable.rate;
        label = "Rate";
    }

    public boolean isEnable() {
        return ratingFeature.isEnable();
    }

    public void onButtonClick() {
        // Uri.parse does not validate its input, so the URL is used exactly as getRatingUrl
        // returns it.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ratingFeature.getRatingUrl())));
    }
}
