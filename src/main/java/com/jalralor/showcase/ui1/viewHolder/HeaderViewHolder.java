/*
 * Row holding one header text. easyInflater inflates its layout for the adapter's
 * onCreateViewHolder, the constructor finds the text view, and bind copies the text of a v6Header
 * item into it.
 */
package com.jalralor.showcase.ui1.viewHolder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalralor.showcase.R;

/**
 * Section header row of the list adapters (a letter, a day, a show status...).
 */
public class HeaderViewHolder extends RecyclerView.ViewHolder {

    private final TextView headerTextView;

    public HeaderViewHolder(@NonNull View itemView) {
        super(itemView);
        headerTextView = itemView.findViewById(R.id.view_holder_header_tv);
    }

    /**
     * Passes attachToRoot false because RecyclerView adds the view to the list itself.
     */
    public static View easyInflater(LayoutInflater inflater, ViewGroup parent) {
        return inflater.inflate(R.layout.view_holder_header, parent, false);
    }

    public void bind(v6Header header) {
        headerTextView.setText(header.getHeaderText());
    }

    /**
     * Immutable item that carries only the header text, set once in the constructor.
     */
    public static class v6Header {

        private final String headerText;

        public v6Header(String headerText) {
            this.headerText = headerText;
        }

        public String getHeaderText() {
            return headerText;
        }
    }
}
