/*
 * Lists the items of one filter option as check-box rows. updateData swaps in a new item list and
 * redraws every row. Each row gets a FilterViewHolder that reports changes straight to the
 * FilterActivity, which is passed in as the holder's callback.
 */
package com.jalralor.showcase.filter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalralor.showcase.filter.FilteringDataBroker.Configurator.FilterOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Check-box rows of the items of the selected filter option.
 */
public class FilterAdapter extends RecyclerView.Adapter<FilterViewHolder> {
    private final FilterActivity filterActivity;
    /**
     * The adapter keeps the caller's list itself, not a copy, so holders edit the same Item
     * objects the caller holds.
     */
    private List<FilterOptions.Item> items = new ArrayList<>();

    public FilterAdapter(FilterActivity filterActivity) {
        this.filterActivity = filterActivity;
    }

    public void updateData(List<FilterOptions.Item> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public FilterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new FilterViewHolder(FilterViewHolder.easyInflater(LayoutInflater.from(parent.getContext()), parent), filterActivity);
    }

    @Override
    public void onBindViewHolder(@NonNull FilterViewHolder holder, int position) {
        holder.bind(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
