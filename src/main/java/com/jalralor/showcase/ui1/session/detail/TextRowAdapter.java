/*
 * Shows a list of string-array rows in a RecyclerView, with element 0 as the title and element 1
 * as an optional detail line. The adapter keeps the caller's list itself, not a copy. Changes the
 * caller makes to that list appear only after the caller issues a notify call.
 */
package com.jalralor.showcase.ui1.session.detail;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalralor.showcase.R;

import java.util.List;

/**
 * Plain two-line rows (title, detail) for the schedule and poll cards of a session.
 */
public class TextRowAdapter extends RecyclerView.Adapter<TextRowAdapter.TextRowViewHolder> {
    /**
     * Every array needs at least two elements, because index 1 is read even when the detail is
     * blank.
     */
    private final List<String[]> rows;

    public TextRowAdapter(List<String[]> rows) {
        this.rows = rows;
    }

    @NonNull
    @Override
    public TextRowViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new TextRowViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_holder_text_row, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull TextRowViewHolder holder, int position) {
        String[] row = rows.get(position);
        holder.title.setText(row[0]);
        holder.detail.setText(row[1]);
        // Hides the detail line when it is empty or null, so a title-only row stays one line. It
        // is set on every bind because a recycled holder still carries the previous row's
        // visibility.
        holder.detail.setVisibility(TextUtils.isEmpty(row[1]) ? View.GONE : View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    static class TextRowViewHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView detail;

        TextRowViewHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.text_row_title);
            detail = itemView.findViewById(R.id.text_row_detail);
        }
    }
}
