/*
 * Placeholder row: easyInflater inflates an empty layout and the holder binds nothing, so an
 * adapter can return it for an item type it has no holder for.
 */
package com.jalralor.showcase.ui1.viewHolder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalralor.showcase.R;

/**
 * Empty row for item types an adapter does not know.
 */
public class SafetyViewHolder extends RecyclerView.ViewHolder {

    public SafetyViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    public static View easyInflater(LayoutInflater inflater, ViewGroup parent) {
        return inflater.inflate(R.layout.view_holder_safety, parent, false);
    }
}
