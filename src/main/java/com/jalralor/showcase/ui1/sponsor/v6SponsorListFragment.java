/*
 * Shows the show's sponsors in a RecyclerView, with an optional header card whose text comes from
 * the show database. onViewCreated does all the loading: it reads the header, builds a
 * NewSponsorDataBroker and feeds the adapter in one of two shapes chosen by cardViewType, then
 * sends an analytics event. In group mode the adapter gets the group list. In individual mode it
 * gets one flat list in which each group is followed by its rows, with divider lines between
 * items.
 */
package com.jalralor.showcase.ui1.sponsor;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalralor.showcase.R;
import com.jalralor.showcase.analytsicTrack.AnalyticTrackFunction;
import com.jalralor.showcase.db.DatabaseHelper;
import com.jalralor.showcase.parent.BottomNavLinkedFragment;
import com.jalralor.showcase.persistent.KeyKeeper;

import java.util.ArrayList;
import java.util.List;

public class v6SponsorListFragment extends BottomNavLinkedFragment {
    /**
     * Adapter modes; cardViewType picks which one onViewCreated uses, both for decoration and for
     * the data shape.
     */
    public static final int GROUPS_CARD_VIEW = 1;
    public static final int INDIVIDUAL_CARD_VIEW = 2;

    // Views
    private CardView sponsorsHeaderCardView;
    private TextView headerTextView;
    private RecyclerView sponsorsRecyclerView;
    // Members
    private Activity activity;
    private int cardViewType;

    // Lifecycle Methods
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
        // Reset to group mode on every attach.
        cardViewType = GROUPS_CARD_VIEW;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceData) {
        super.onCreate(savedInstanceData);
        if (activity == null) {
            activity = getActivity();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceData) {
        View rootView = inflater.inflate(R.layout.fragment_v6_sponsor, container, false);
        // Initialize Views
        sponsorsHeaderCardView = rootView.findViewById(R.id.sponsors_header_card_view);
        headerTextView = rootView.findViewById(R.id.sponsor_list_header);
        sponsorsRecyclerView = rootView.findViewById(R.id.rv_sponsors);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceData) {
        super.onViewCreated(view, savedInstanceData);

        // An empty or null result, from no matching row, a null column or a failed query, hides
        // the header card.
        String text = getHeaderText();
        if (!TextUtils.isEmpty(text)) {
            sponsorsHeaderCardView.setVisibility(View.VISIBLE);
            headerTextView.setText(text);
        } else {
            sponsorsHeaderCardView.setVisibility(View.GONE);
        }

        // Setup RecyclerView
        sponsorsRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        if (cardViewType == INDIVIDUAL_CARD_VIEW) {
            sponsorsRecyclerView.addItemDecoration(
                    new DividerItemDecoration(sponsorsRecyclerView.getContext(), DividerItemDecoration.VERTICAL));
        }
        // Setup Adapter and DataList
        NewSponsorDataBroker dataBroker = new NewSponsorDataBroker(activity.getApplicationContext());
        v6SponsorListAdapter adapter = new v6SponsorListAdapter(activity, cardViewType, this);
        sponsorsRecyclerView.setAdapter(adapter);
        if (cardViewType == INDIVIDUAL_CARD_VIEW) {
            // For example, Gold (rows 1, 2) and Silver (row 1) become [Gold, Gold row 1, Gold row
            // 2, Silver, Silver row 1].
            List<Object> recyclerData = new ArrayList<>();
            for (NewSponsorDataBroker.SponsorGroup group : dataBroker.getCacheSponsorGroup()) {
                recyclerData.add(group);
                recyclerData.addAll(group.getRowList());
            }
            adapter.updateGroupAndRowData(recyclerData);
        } else if (cardViewType == GROUPS_CARD_VIEW) {
            adapter.updateGroupsData(dataBroker.getCacheSponsorGroup());
        }
        // Tracking
        AnalyticTrackFunction.execute(activity, "", "", 5);
    }

    /**
     * Reads custom_text1 from the first matching sup_mast row for the current show key, passed as
     * a bound parameter. Returns an empty string when nothing matches or the query fails, and null
     * when the column itself is null. The finally block closes the cursor on every path.
     */
    private String getHeaderText() {
        String text = "";
        Cursor cursor = null;
        String query = "select sup_mast.custom_text1 " +
                "From SHOW_DB.sup_mast " +
                "Where sup_mast.show_id = ?" +
                " and sup_mast.type = 998 " +
                "and sup_mast.sub_type = 5 ";
        try {
            cursor = DatabaseHelper.getInstance(activity.getApplicationContext()).db.rawQuery(query,
                    new String[] { KeyKeeper.getInstance(activity.getApplicationContext()).getShowKey() });
            if (cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    text = cursor.getString(cursor.getColumnIndex("custom_text1"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return text;
    }
}
