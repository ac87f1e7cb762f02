/*
 * An empty FrameLayout placeholder that only passes its XML attributes to its parent; it adds no
 * children and no behaviour of its own.
 */
package com.jalralor.showcase.ui1.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Place of the exhibitor's gaming points button on the exhibitor detail (looked up only).
 */
public class CustomGamingPointsButton extends FrameLayout {
    public CustomGamingPointsButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
