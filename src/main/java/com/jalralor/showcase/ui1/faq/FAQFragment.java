/*
 * Shows the show's FAQ in an ExpandableListView. The adapter is filled once, when the view is
 * created, with every row the QueryLibrary FAQ query returns.
 */
package com.jalralor.showcase.ui1.faq;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.jalralor.showcase.R;
import com.jalralor.showcase.db.DatabaseHelper;
import com.jalralor.showcase.parent.BottomNavLinkedFragment;
import com.jalralor.showcase.querylibrary.QueryLibrary;

import java.util.ArrayList;
import java.util.List;

/**
 * The show's FAQ: questions that expand to their HTML answers.
 */
public class FAQFragment extends BottomNavLinkedFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_faq, container, false);
        ExpandableListView listView = view.findViewById(R.id.faq_list_view);
        // The query runs synchronously here, each time the view is created.
        listView.setAdapter(new FAQAdapter(requireActivity(), getFAQs()));
        return view;
    }

    private List<FAQ> getFAQs() {
        List<FAQ> faqs = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = DatabaseHelper.getInstance(requireContext()).db.rawQuery(
                    QueryLibrary.ShowDb.with(requireContext()).findFAQ(), null);
            while (cursor.moveToNext()) {
                // Rows keep the query's order, and the title and description columns are read by
                // name.
                faqs.add(new FAQ(cursor.getString(cursor.getColumnIndex("title")),
                        cursor.getString(cursor.getColumnIndex("description"))));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closed in finally so the cursor is released even when a read throws.
            if (cursor != null) {
                cursor.close();
            }
        }
        // Empty or partial when the query fails, since the error is only printed.
        return faqs;
    }
}
