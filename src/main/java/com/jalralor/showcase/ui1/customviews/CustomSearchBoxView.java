/*
 * Inflates its bar layout into itself and keeps the three child views. It hands them out so the
 * owning screen attaches click handlers and sets the sort label and colours; the view holds no
 * listeners of its own.
 */
package com.jalralor.showcase.ui1.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.jalralor.showcase.R;
import com.google.android.material.button.MaterialButton;

/**
 * Bar above a list with a search field (opens the search screen), a sort and a filter button.
 */
public class CustomSearchBoxView extends LinearLayout {
    private final View searchButton;
    private final MaterialButton sortButton;
    private final MaterialButton filterButton;

    public CustomSearchBoxView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // attachToRoot is true, so the layout's views become children of this LinearLayout; the
        // findViewById lookups below depend on this and must follow the inflate.
        LayoutInflater.from(context).inflate(R.layout.custom_view_search_box, this, true);
        searchButton = findViewById(R.id.search_box_search_button);
        sortButton = findViewById(R.id.search_box_sort_button);
        filterButton = findViewById(R.id.search_box_filter_button);
    }

    public View getSearchButton() {
        return searchButton;
    }

    public MaterialButton getSortButton() {
        return sortButton;
    }

    public MaterialButton getFilterButton() {
        return filterButton;
    }

    public void setSortButtonText(String text) {
        sortButton.setText(text);
    }

    /**
     * Colours the text of the sort and filter buttons.
     */
    public void setSortButtonColorAlert(int color) {
        // One colour goes to the text of both buttons, so this method cannot colour sort and
        // filter separately.
        sortButton.setTextColor(color);
        filterButton.setTextColor(color);
    }
}
