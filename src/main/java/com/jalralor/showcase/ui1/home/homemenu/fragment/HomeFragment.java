/*
 * Reads home menu rows from the local database into a RecyclerView through HomeAdapter and reacts
 * to row clicks. When the host is HomeActivity, the fragment hands swipe-to-refresh to the host's
 * sync, restores and saves the list's scroll position, reports the highest vstamp read, adds the
 * sync button on resume and removes it when the view is destroyed. Each load recomputes the item
 * count that limits the restored scroll position. The host calls refresh to reload after new data
 * arrives and stopSwipeSync to end the refresh spinner.
 */
package com.jalralor.showcase.ui1.home.homemenu.fragment;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.jalralor.showcase.R;
import com.jalralor.showcase.db.DatabaseHelper;
import com.jalralor.showcase.obj.HomeItem;
import com.jalralor.showcase.persistent.Folder;
import com.jalralor.showcase.querylibrary.QueryLibrary;
import com.jalralor.showcase.ui1.home.HomeActivity;
import com.jalralor.showcase.ui1.home.homemenu.adapter.HomeAdapter;
import com.jalralor.showcase.utils.Formatter;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class HomeFragment extends Fragment implements HomeAdapter.onItemClickCallBack {
    private Activity activity;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView homeRecyclerView;
    private HomeAdapter homeAdapter;

    /**
     * A running maximum over every row read; it is never reset, so after a refresh it is at least
     * the earlier maximum, and rows with a vstamp of 0 or less never raise it.
     */
    private long currentHighestVstamp = 0;

    /**
     * Holds 5 until loadAdapterWithData replaces it with the real row count; used only to bound
     * the restored scroll position.
     */
    private int homeMenuSize = 5;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Only an Activity context is kept here; onCreate falls back to getActivity if nothing was
        // stored.
        if (context instanceof Activity){
            this.activity = (Activity) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (activity == null) {
            this.activity = getActivity();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_home_menu, container, false);

        swipeRefreshLayout = rootView.findViewById(R.id.swipe_sync);
        homeRecyclerView = rootView.findViewById(R.id.rv_home);

        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The spinner turned on here stays visible until the host calls stopSwipeSync.
        if (activity instanceof HomeActivity) {
            swipeRefreshLayout.setOnRefreshListener(() -> {
                swipeRefreshLayout.setRefreshing(true);
                ((HomeActivity) activity).swipeSync();
            });
        } else {
            swipeRefreshLayout.setVisibility(View.GONE);
        }

        homeRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        homeRecyclerView.addItemDecoration(new DividerItemDecoration(homeRecyclerView.getContext(), DividerItemDecoration.VERTICAL));

        homeAdapter = new HomeAdapter(activity);
        homeAdapter.setOnItemClickCallBack(this);
        homeRecyclerView.setAdapter(homeAdapter);

        // Must run after the adapter exists and before the check below, because it sets
        // homeMenuSize from the freshly loaded rows.
        loadAdapterWithData();

        HomeActivity homeActivity = (activity instanceof HomeActivity) ? (HomeActivity) activity : null;
        // Example: with 5 rows, a saved position of 3 scrolls to row 3, while a saved 7 falls back
        // to row 0.
        int startingItemPosition = homeActivity != null ? homeActivity.retrieveHomeItemPosition() : 0;

        if (startingItemPosition < homeMenuSize) {
            homeRecyclerView.scrollToPosition(startingItemPosition);
        } else {
            homeRecyclerView.scrollToPosition(0);
        }

        homeRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Saving only when scrolling settles writes one position per gesture instead of
                // one per frame; the value is the first fully visible row.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && activity instanceof HomeActivity) {
                    // Get LayoutManager
                    RecyclerView.LayoutManager layoutManager = homeRecyclerView.getLayoutManager();

                    // Get position of item on top of screen
                    int currentTopVisibleItemPosition = ((LinearLayoutManager) Objects.requireNonNull(layoutManager)).findFirstCompletelyVisibleItemPosition();

                    // Save top visible item position
                    ((HomeActivity) activity).saveHomeMenuItemPosition(currentTopVisibleItemPosition);
                }
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with addSyncButton in onResume so the host's button exists only while this
        // fragment has a view.
        removeSyncButton();
    }

    @Override
    public void onResume() {
        super.onResume();
        addSyncButton();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /** Adds the SYNC button through the host activity */
    private void addSyncButton() {
        if (activity instanceof HomeActivity) {
            ((HomeActivity) activity).addSyncButton();
        }
    }

    /** Removes the SYNC button through the host activity */
    private void removeSyncButton() {
        if (activity instanceof HomeActivity) {
            ((HomeActivity) activity).removeSyncButton();
        }
    }

    /**
     * Loads Adapter with Home Menu Item Data
     */
    private void loadAdapterWithData() {
        List<HomeItem> homeItems = getHomeItem();
        // Updated before scrolling is restored, so the bound reflects the current rows.
        homeMenuSize = homeItems.size();
        homeAdapter.updateData(homeItems);

        // Must follow getHomeItem, which raises currentHighestVstamp as a side effect of reading
        // rows.
        sendCurrentVstampToHomeActivity();
    }

    /**
     *  Passes the highest Home Menu vstamp to the host activity.
     * */
    private void sendCurrentVstampToHomeActivity() {
        if (activity instanceof HomeActivity) ((HomeActivity) activity).setVstamp(currentHighestVstamp);
    }

    /**
     * Get all Home Menu Item Data
     *
     * @return the home menu items, empty if none could be read
     */
    private List<HomeItem> getHomeItem() {
        Cursor cursor = null;
        List<HomeItem> items = new ArrayList<>();
        try {
            String query = QueryLibrary.ShowDb.with(activity.getApplicationContext()).findHomeItems();
            cursor = DatabaseHelper.getInstance(activity.getApplicationContext()).db.rawQuery(query, null);
            // No cursor, zero rows or a failed move all return the empty list; the finally block
            // still closes any cursor.
            if ((cursor == null) || (cursor.getCount() == 0) || (!cursor.moveToFirst())) return items;
            do {
                String title = cursor.getString(cursor.getColumnIndex("title"));
                String keyId = cursor.getString(cursor.getColumnIndex("key_id"));
                int netCode = cursor.getInt(cursor.getColumnIndex("net_code"));
                // The updated and vstamp columns use getColumnIndexOrThrow, so if either is
                // missing the exception is caught below and the rows gathered so far are returned.
                String updated = cursor.getString(cursor.getColumnIndexOrThrow("updated"));
                long vstamp = cursor.getLong(cursor.getColumnIndexOrThrow("vstamp"));
                String isBottomNav = cursor.getString(cursor.getColumnIndex("isbottomnav"));

                if (vstamp > currentHighestVstamp) currentHighestVstamp = vstamp;

                String strDate = Formatter.formatDateTime(updated, 12);
                String imgLocation = Folder.getInstance(activity.getApplicationContext()).getCurrentShowFolder() + "/m_icon" + netCode + "-" + strDate + "@2x.png";

                HomeItem homeItem = new HomeItem();
                homeItem.setKeyId(keyId);
                homeItem.setNetCode(netCode);
                homeItem.setIconLocation(imgLocation);
                homeItem.setTitle(title);
                // Any non-null, non-empty isbottomnav value, even "0", marks the item as a
                // bottom-navigation entry.
                homeItem.bottomNav(!TextUtils.isEmpty(isBottomNav));

                items.add(homeItem);
            } while (cursor.moveToNext());

        } catch (Exception e) {
            // Any failure is only printed, leaving the rows read before it in the returned list.
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }

        return items;
    }

    @Override
    public void onItemClick(HomeItem homeItem) {
        String itemTitle = homeItem.getTitle();
        int itemNetCode = homeItem.getNetCode();
        // navigate receives the item's net code and title with a null key id.
        String keyId = null;

        ((HomeActivity)activity).navigate(itemNetCode, itemTitle, keyId);
    }

    /**
     * Re-queries the database, resets the adapter and size, and re-sends the vstamp; it needs
     * onViewCreated to have created homeAdapter first.
     */
    public void refresh() {
        loadAdapterWithData();
    }

    public void stopSwipeSync() {
        // The null check lets the host call this before onCreateView has run; the spinner is only
        // cleared when it is showing.
        if (swipeRefreshLayout != null) {
            if (swipeRefreshLayout.isRefreshing()) swipeRefreshLayout.setRefreshing(false);
        }
    }
}
