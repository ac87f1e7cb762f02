/*
 * A clickable bar that inflates custom_view_add_post into itself. It sets no listener, so whoever
 * holds the view decides what a click does.
 */
package com.jalralor.showcase.ui1.socialfeed;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.jalralor.showcase.R;

/** The "write a post" bar on top of the feed; a click opens the new-post screen. */
public class CustomViewAddPost extends LinearLayout {

    public CustomViewAddPost(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.custom_view_add_post, this, true);
        // Makes the bar take touches and report clicks to a listener set from outside.
        setClickable(true);
    }
}
