/*
 * Shows a list of MyNote rows, each with the note's title and text, and reports the tapped row's
 * note to the callback. The list is kept by reference, so a caller that changes it must notify the
 * adapter.
 */
package com.jalralor.showcase.ui1.planner.mynote;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalralor.showcase.R;

import java.util.List;

/**
 * Rows of My Notes: what the note is on, then the note; a tap edits it.
 */
public class MyNotesAdapter extends RecyclerView.Adapter<MyNotesAdapter.MyNoteViewHolder> {
    private final List<MyNote> notes;
    private final onItemClickCallBack callBack;

    public MyNotesAdapter(List<MyNote> notes, onItemClickCallBack callBack) {
        this.notes = notes;
        this.callBack = callBack;
    }

    @NonNull
    @Override
    public MyNoteViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated without attaching, because RecyclerView adds the row itself.
        return new MyNoteViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_holder_text_row, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MyNoteViewHolder holder, int position) {
        MyNote note = notes.get(position);
        holder.title.setText(note.getTitle());
        holder.note.setText(note.getNote());
        // The listener captures this position's note; rebinding a recycled row replaces it.
        holder.itemView.setOnClickListener(v -> callBack.onItemClick(note));
    }

    @Override
    public int getItemCount() {
        return notes.size();
    }

    public interface onItemClickCallBack {
        void onItemClick(MyNote myNote);
    }

    static class MyNoteViewHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView note;

        /**
         * Both text views are looked up once per holder and reused on every bind.
         */
        MyNoteViewHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.text_row_title);
            note = itemView.findViewById(R.id.text_row_detail);
        }
    }
}
