/*
 * Shows one filter item as a check box, writes the user's choice back into the item, then reports
 * it through Callback.
 */
package com.jalralor.showcase.filter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalralor.showcase.R;
import com.jalralor.showcase.filter.FilteringDataBroker.Configurator.FilterOptions;

/**
 * One filter item as a check box; a change updates the item and tells the filter screen.
 */
public class FilterViewHolder extends RecyclerView.ViewHolder {

    /**
     * setHasClicked is always called before changeBoxesSelected, once for every change the user
     * makes.
     */
    public interface Callback {
        void changeBoxesSelected(String label);

        void setHasClicked();
    }

    private final CheckBox checkBox;
    private final Callback callback;

    public FilterViewHolder(@NonNull View itemView, Callback callback) {
        super(itemView);
        this.callback = callback;
        checkBox = itemView.findViewById(R.id.filter_item_checkbox);
    }

    public static View easyInflater(LayoutInflater inflater, ViewGroup parent) {
        return inflater.inflate(R.layout.view_holder_filter_item, parent, false);
    }

    public void bind(FilterOptions.Item item) {
        // Cleared first because a recycled row still holds the previous item's listener, and
        // setChecked would otherwise fire it and change that other item.
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setText(item.getTitle());
        checkBox.setChecked(item.isSelected());
        checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            item.setSelected(isChecked);
            callback.setHasClicked();
            callback.changeBoxesSelected(item.getTitle());
        });
    }
}
