/*
 * Holds the display width in pixels, read once from the activity's display metrics at
 * construction. A later rotation does not change an existing instance.
 */
package com.jalralor.showcase.feed;

import android.app.Activity;

/** Screen measures the feed rows size their images by. */
public class FeedValues {

    private final float screenWidth;

    public FeedValues(Activity activity) {
        screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
    }

    public float getScreenWidth() {
        return screenWidth;
    }
}
