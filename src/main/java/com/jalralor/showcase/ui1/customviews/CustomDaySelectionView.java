/*
 * Horizontal RecyclerView of day keys. One adapter owns the key list, the selected key, the
 * highlight colour and the callback. setContent replaces all of these but keeps the previous
 * selection, and clickOnItem or a tap selects a key, redraws every row and reports the key. Call
 * setContent before clickOnItem so the keys and the callback are in place.
 */
package com.jalralor.showcase.ui1.customviews;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalralor.showcase.R;
import com.jalralor.showcase.persistent.Theme;
import com.jalralor.showcase.utils.ColorUtilsKt;

import java.util.ArrayList;

/**
 * A horizontal row of day keys ("Display All" and one per day); the selected key is drawn in the
 * theme colour and reported to the callback.
 */
public class CustomDaySelectionView extends RecyclerView {
    private final DaySelectionAdapter adapter = new DaySelectionAdapter();

    public CustomDaySelectionView(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        setAdapter(adapter);
    }

    /**
     * The theme colour is read once here, and the keys list is kept by reference, not copied.
     * Later changes to either show only after another setContent.
     */
    public void setContent(Theme theme, ArrayList<String> keys, DaySelectionAdapter.onItemClickCallBack callBack) {
        adapter.themeColor = theme.getThemeColorTop();
        adapter.keys = keys;
        adapter.callBack = callBack;
        adapter.notifyDataSetChanged();
    }

    /**
     * Selects the key and reports it. Null keeps the current key when it is still offered, else
     * selects the first one.
     */
    public void clickOnItem(String key) {
        // Nothing is selected or reported while there are no keys.
        if (adapter.keys.isEmpty()) {
            return;
        }
        if (key == null) {
            // Example: keys [Display All, Mon, Tue] with Tue selected keep Tue; if the new keys
            // lack Tue, Display All is picked.
            key = adapter.keys.contains(adapter.selectedKey) ? adapter.selectedKey : adapter.keys.get(0);
        }
        // A non-null key that is not in the list is still stored and reported, but no row is
        // highlighted and nothing scrolls.
        adapter.select(key);
        int position = adapter.keys.indexOf(key);
        if (position > -1) {
            scrollToPosition(position);
        }
    }

    public static class DaySelectionAdapter extends RecyclerView.Adapter<DaySelectionAdapter.DayViewHolder> {

        public interface onItemClickCallBack {
            void onItemClick(String content);
        }

        private ArrayList<String> keys = new ArrayList<>();
        private String selectedKey;
        private int themeColor;
        private onItemClickCallBack callBack;

        private void select(String key) {
            selectedKey = key;
            // The whole list is redrawn because both the previously selected row and the newly
            // selected row change.
            notifyDataSetChanged();
            // Tapping the key that is already selected reports it again.
            if (callBack != null) {
                callBack.onItemClick(key);
            }
        }

        @NonNull
        @Override
        public DayViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new DayViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_holder_day_selection, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull DayViewHolder holder, int position) {
            String key = keys.get(position);
            // With no selection yet, selectedKey is null and no row matches.
            boolean selected = key.equals(selectedKey);
            holder.dayText.setText(key);
            holder.dayText.setSelected(selected);
            holder.dayText.setBackgroundColor(selected ? themeColor : Color.TRANSPARENT);
            // White text appears only on a dark selected background; unselected rows always show
            // black text on a transparent background.
            holder.dayText.setTextColor(selected && ColorUtilsKt.isColorDark(themeColor) ? Color.WHITE : Color.BLACK);
            // The listener captures the key bound here, so a recycled holder gets a new listener
            // on each bind.
            holder.itemView.setOnClickListener(v -> select(key));
        }

        @Override
        public int getItemCount() {
            return keys.size();
        }

        static class DayViewHolder extends RecyclerView.ViewHolder {
            final TextView dayText;

            DayViewHolder(@NonNull View itemView) {
                super(itemView);
                dayText = itemView.findViewById(R.id.day_selection_text);
            }
        }
    }
}
