/*
 * Horizontal header row that inflates its own child views into itself and exposes them through
 * getters, so callers set the text, icon and button. All three constructors run the same setup, so
 * the header behaves the same whether it is built in code or from XML.
 */
package com.jalralor.showcase.ui1.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.jalralor.showcase.R;

/**
 * Header line of a detail card: optional icon, title and an optional image button.
 */
public class CustomDetailCardHeader extends LinearLayout {
    private TextView headerTextView;
    private ImageView headerImageView;
    private ImageView headerImageButton;

    public CustomDetailCardHeader(Context context) {
        super(context);
        initializeViews(context);
    }

    public CustomDetailCardHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeViews(context);
    }

    public CustomDetailCardHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initializeViews(context);
    }

    private void initializeViews(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // 8dp converted to pixels. Example: at density 2.0 this gives 16 pixels; the cast drops
        // any fraction.
        int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        // Set in code after super has applied the attributes, so it overrides any background given
        // in XML.
        setBackgroundColor(ContextCompat.getColor(context, R.color.home_card_header_background));
        // attachToRoot true puts the layout's views directly under this LinearLayout, which the
        // find calls below rely on.
        LayoutInflater.from(context).inflate(R.layout.custom_view_detail_card_header, this, true);
        headerTextView = findViewById(R.id.cv_header_text);
        headerImageView = findViewById(R.id.cv_header_image);
        headerImageButton = findViewById(R.id.cv_header_image_button);
    }

    public TextView getHeaderTextView() {
        return headerTextView;
    }

    public ImageView getHeaderImageView() {
        return headerImageView;
    }

    public ImageView getHeaderImageButton() {
        return headerImageButton;
    }
}
