/*
 * Inflates the header layout into this FrameLayout and exposes its TextView, so callers set the
 * header text; the view itself never changes that text.
 */
package com.jalralor.showcase.ui1.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jalralor.showcase.R;

/**
 * The header of the top visible list group, pinned above a list.
 */
public class CustomStickyHeaderView extends FrameLayout {
    private final TextView headerTextView;

    public CustomStickyHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflation must come before the lookup, which would otherwise find nothing.
        LayoutInflater.from(context).inflate(R.layout.custom_view_sticky_header, this, true);
        headerTextView = findViewById(R.id.sticky_header_text);
    }

    public TextView getHeaderTextView() {
        return headerTextView;
    }
}
