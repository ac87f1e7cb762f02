/*
 * Four-column grid of detail buttons that starts hidden and shows itself only while its list is
 * not empty. It passes itself to every view holder as the callback, so a holder's updateUI call
 * reruns the visibility check and rebinds all buttons.
 */
package com.jalralor.showcase.ui1.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalralor.showcase.detailbuttongroup.CustomButton;
import com.jalralor.showcase.detailbuttongroup.CustomGridViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * The button grid of a detail page; redraws itself after each button action. Hidden while it has
 * no buttons.
 */
public class CustomDetailButtonView extends RecyclerView implements CustomGridViewHolder.Callback {
    private static final int COLUMNS = 4;
    private List<CustomButton> buttons = new ArrayList<>();

    public CustomDetailButtonView(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new GridLayoutManager(context, COLUMNS));
        // Nested scrolling is off, so the grid moves with its enclosing scrolling layout rather
        // than scrolling on its own.
        setNestedScrollingEnabled(false);
        setAdapter(new Adapter<CustomGridViewHolder>() {
            @NonNull
            @Override
            public CustomGridViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return new CustomGridViewHolder(CustomGridViewHolder.easyInflater(LayoutInflater.from(parent.getContext()), parent), CustomDetailButtonView.this);
            }

            @Override
            public void onBindViewHolder(@NonNull CustomGridViewHolder holder, int position) {
                holder.bind(buttons.get(position));
            }

            @Override
            public int getItemCount() {
                return buttons.size();
            }
        });
        // Stays hidden until setButtons supplies at least one button.
        setVisibility(View.GONE);
    }

    public void setButtons(List<CustomButton> buttons) {
        // The caller's list is kept, not copied; later changes to it show only after
        // notifyDataSetChanged runs.
        this.buttons = buttons;
        notifyDataSetChanged();
    }

    public List<CustomButton> getButtons() {
        return buttons;
    }

    /**
     * Not an override. It sets visibility before rebinding the adapter, so an emptied list hides
     * the grid.
     */
    public void notifyDataSetChanged() {
        setVisibility(buttons.isEmpty() ? View.GONE : View.VISIBLE);
        getAdapter().notifyDataSetChanged();
    }

    @Override
    public void updateUI() {
        // Called by a view holder after a button action, which may have changed the buttons.
        notifyDataSetChanged();
    }
}
