/*
 * Inflates the exhibitor card once in either constructor and fills its four text views from an
 * Exhibitor in bind, which can be called again to rebind. Optional lines go through show, which
 * hides a text view whenever its text is null or empty, so no blank rows or bare labels remain.
 */
package com.jalralor.showcase.ui1.customviews;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalralor.showcase.R;
import com.jalralor.showcase.obj.Exhibitor;
import com.jalralor.showcase.ui1.exhibitor.feature.MarketPlaceFeature;

import java.util.List;

/**
 * Exhibitor header card: company name, booth, booth-group label and products.
 */
public class ExhibitorInfoCustomView extends LinearLayout {
    private TextView nameTextView, boothTextView, boothLabelTextView, productsTextView;

    public ExhibitorInfoCustomView(Context context) {
        super(context);
        init(context);
    }

    public ExhibitorInfoCustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Both constructors share this step, so the layout is inflated and the views found exactly
     * once, whichever constructor is used.
     */
    private void init(Context context) {
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.custom_view_exhibitor_info, this, true);
        nameTextView = findViewById(R.id.tv_exhibitor_info_name);
        boothTextView = findViewById(R.id.tv_exhibitor_info_booth);
        boothLabelTextView = findViewById(R.id.tv_exhibitor_info_booth_label);
        productsTextView = findViewById(R.id.tv_exhibitor_info_products);
    }

    public void bind(Activity activity, Exhibitor exhibitor, MarketPlaceFeature marketPlaceFeature, boolean showBoothLabel) {
        nameTextView.setText(exhibitor.getName());
        // A booth "12A" shows as "Booth: 12A"; an empty booth passes null, which hides the line.
        show(boothTextView, exhibitor.isEmptyBooth() ? null : "Booth: " + exhibitor.getBooth());
        // The booth-group label shows only when showBoothLabel is true and the exhibitor has a
        // non-empty label.
        show(boothLabelTextView, showBoothLabel ? exhibitor.getCustomBoothLabel() : null);
        List<String> products = marketPlaceFeature.getProducts(exhibitor);
        // Products ["Chairs", "Desks"] give "Products: Chairs, Desks"; an empty list hides the
        // line.
        show(productsTextView, products.isEmpty() ? null : "Products: " + TextUtils.join(", ", products));
    }

    private static void show(TextView textView, String text) {
        textView.setText(text);
        textView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }
}
