/*
 * Lists attendees a page at a time through AttendeeListDataBroker. onViewCreated wires the list,
 * the sort dialog and the search button, then calls reload to start from offset 0. loadNextPage
 * reads one page on a background thread, then on the UI thread hands the adapter the broker's
 * whole list with headers and rebuilds the index bar. Scrolling to the last row requests the next
 * page. The fields loading, reloadPending, nextOffset and lastPageLoaded are only changed on the
 * UI thread, and they ensure that one load runs at a time and that a reload asked for during a
 * load runs once that load ends.
 */
package com.jalralor.showcase.ui1.individual.attendee;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalralor.showcase.R;
import com.jalralor.showcase.obj.Attendee;
import com.jalralor.showcase.parent.BottomNavLinkedFragment;
import com.jalralor.showcase.persistent.Theme;
import com.jalralor.showcase.ui1.customviews.CustomIndexBar;
import com.jalralor.showcase.ui1.customviews.CustomLoadingBlock;
import com.jalralor.showcase.ui1.customviews.CustomSearchBoxView;
import com.jalralor.showcase.ui1.customviews.CustomStickyHeaderView;
import com.jalralor.showcase.ui1.search.SearchActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Attendee list (net code 39) on AttendeeListDataBroker: pages of 250 loaded as the list is
 * scrolled to its end, letter headers, index bar, sort choice, search; IS_MY_PLANNER_ITEM_ONLY
 * shows bookmarked attendees. Uses the speaker list's layout.
 */
public class AttendeeListFragment extends BottomNavLinkedFragment implements v6AttendeeAdapter.ClickCallBack {
    /**
     * A page shorter than this ends paging. For example, pages of 250 and then 120 rows give
     * nextOffset 250 and then 370, and the second page sets lastPageLoaded.
     */
    static final int PAGE_SIZE = 250;
    /**
     * The chosen entry becomes sortType, which is shown on the sort button and passed to the
     * broker.
     */
    private static final String[] SORT_OPTIONS = {"First Name", "Last Name", "Company"};

    private Activity activity;
    private View rootView;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private CustomSearchBoxView customSearchBoxView;
    private CustomIndexBar customIndexBar;
    private TextView textViewFlowIndex;
    private CustomStickyHeaderView customStickyHeaderView;
    private CustomLoadingBlock loadingBlock;
    private v6AttendeeAdapter adapter;
    private AttendeeListDataBroker dataBroker;
    /**
     * Read from the IS_MY_PLANNER_ITEM_ONLY argument. In this mode the first load is treated as
     * the whole list.
     */
    private boolean bookmarkItemOnly = false;
    /**
     * One of the SORT_OPTIONS strings; it is used until the user picks another.
     */
    private String sortType = "Last Name";
    /**
     * The sum of the page sizes loaded since the last reload, which is the offset the next page is
     * read from.
     */
    private int nextOffset = 0;
    /**
     * True from the start of a load until its UI-thread callback finishes. While it is true, new
     * loads are refused and reloads are deferred.
     */
    private boolean loading = false;
    /**
     * Set when a page came back shorter than PAGE_SIZE or when in bookmark-only mode. It stops
     * further loads until reload clears it.
     */
    private boolean lastPageLoaded = false;
    /**
     * Set by reload during a load. That load's callback then discards its result and reloads.
     */
    private boolean reloadPending = false;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Falls back to the host activity when onAttach was given a non-Activity context.
        if (activity == null) activity = getActivity();
        if (getArguments() != null) {
            bookmarkItemOnly = getArguments().getBoolean("IS_MY_PLANNER_ITEM_ONLY");
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the speaker listing layout, so the view ids keep the speaker names.
        rootView = inflater.inflate(R.layout.fragment_v6_speaker_listing, container, false);
        recyclerView = rootView.findViewById(R.id.speaker_list_rv);
        customSearchBoxView = rootView.findViewById(R.id.cv_search_view);
        customIndexBar = rootView.findViewById(R.id.indexBar);
        textViewFlowIndex = rootView.findViewById(R.id.tv_toast);
        customStickyHeaderView = rootView.findViewById(R.id.sticky_header);
        loadingBlock = rootView.findViewById(R.id.loading_block);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Theme theme = Theme.getInstance(activity);
        customSearchBoxView.setBackgroundColor(theme.getThemeColorTop());
        customSearchBoxView.setSortButtonColorAlert(theme.getThemeColorTop());
        customSearchBoxView.setSortButtonText("Sort by:\n" + sortType);
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(recyclerView.getContext(), DividerItemDecoration.VERTICAL));
        adapter = new v6AttendeeAdapter(activity);
        adapter.setClickCallBack(this);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView rv, int dx, int dy) {
                // The sticky header shows the header text of the first visible row. This takes
                // adapter positions to match indices in getCurrentAttendeeList.
                int firstVisible = layoutManager.findFirstVisibleItemPosition();
                if (firstVisible != RecyclerView.NO_POSITION) {
                    customStickyHeaderView.getHeaderTextView().setText(adapter.getCurrentAttendeeList().get(firstVisible).getHeaderText());
                }
                // Fires on every scroll event at the bottom of the list. Repeats do no harm,
                // because loadNextPage returns at once while loading or after the last page.
                if (layoutManager.findLastVisibleItemPosition() >= adapter.getItemCount() - 1) {
                    loadNextPage();
                }
            }
        });

        // Picking a sort updates sortType and the button text, then reloads from offset 0.
        customSearchBoxView.getSortButton().setOnClickListener(v -> new AlertDialog.Builder(activity)
                .setTitle("Sort By")
                .setItems(SORT_OPTIONS, (dialog, which) -> {
                    sortType = SORT_OPTIONS[which];
                    customSearchBoxView.setSortButtonText("Sort by:\n" + sortType);
                    reload();
                })
                .show());
        // The lambda reads dataBroker at click time, so it is already set by the assignment below
        // it.
        customSearchBoxView.getSearchButton().setOnClickListener(v -> activity.startActivity(
                new SearchActivity.SearchActivityBuilder()
                        .setActivity(activity)
                        .setHint("search by name, job title or company")
                        .setSearchableAttendees(dataBroker.getAllAttendees())
                        .create()));

        // Created before reload, which uses it right away.
        dataBroker = new AttendeeListDataBroker(activity, bookmarkItemOnly);
        reload();
    }

    /**
     * During a load this only sets reloadPending. Otherwise it clears the broker's list, resets
     * paging and loads page 0.
     */
    private void reload() {
        if (loading) {
            reloadPending = true;
            return;
        }
        dataBroker.resetAttendeeListWithHeaders();
        nextOffset = 0;
        lastPageLoaded = false;
        loadNextPage();
    }

    /**
     * Reads the next page off the main thread and appends it, with its headers, to the list; only
     * the first page shows the loading block.
     */
    private void loadNextPage() {
        if (loading || lastPageLoaded) return;
        loading = true;
        // Offset and sort are copied before the thread starts, so the background read uses the
        // values from when the load began.
        final int offset = nextOffset;
        final String sort = sortType;
        // Only the first page shows the loading block.
        if (offset == 0) loadingBlock.show(activity);
        new Thread(() -> {
            dataBroker.initialAttendeeList(offset, "", sort);
            activity.runOnUiThread(() -> {
                // A reload was asked for mid-load. The result is dropped, and loading is cleared
                // first so that reload actually runs.
                if (reloadPending) {
                    reloadPending = false;
                    loading = false;
                    reload();
                    return;
                }
                // The raw list's size is taken as this page's row count.
                int pageSize = dataBroker.getRawAttendeeList().size();
                lastPageLoaded = bookmarkItemOnly || pageSize < PAGE_SIZE;
                nextOffset = offset + pageSize;
                // The whole list with headers replaces the adapter's data, not just the new page.
                List<Attendee> list = dataBroker.getAttendeesWithHeaders(sort);
                adapter.updateData(list);
                updateIndexBar(list);
                // The enter animation plays only after the first page.
                loadingBlock.hideLoadingAndAnimationInThisView(rootView, offset == 0 && isDisplayEnterAnimation());
                // Cleared last, so no scroll event can start another load while this page is still
                // being applied.
                loading = false;
            });
        }).start();
    }

    /**
     * Records the text and list position of every header row, and is rebuilt after each page so
     * that new headers appear. Picking an index scrolls the first header with that text to the
     * top; text with no match does nothing.
     */
    private void updateIndexBar(final List<Attendee> list) {
        final List<CustomIndexBar.CustomIndexScrollEntity> entities = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).isHeader()) {
                entities.add(new CustomIndexBar.CustomIndexScrollEntity(list.get(i).getHeaderText(), i));
            }
        }
        customIndexBar.setSelectedIndexTextView(textViewFlowIndex);
        customIndexBar.setIndexList(entities);
        customIndexBar.setOnIndexChangedListener(indexValue -> {
            for (CustomIndexBar.CustomIndexScrollEntity entity : entities) {
                if (indexValue.equals(entity.getIndexText())) {
                    layoutManager.scrollToPositionWithOffset(entity.getPosition(), 0);
                    return;
                }
            }
        });
    }

    @Override
    public void onItemClick(Attendee attendee) {
        // The attendee opens its own detail screen.
        attendee.openDetailActivity(activity);
    }

    @Override
    public void onRemoveItemClick(Attendee attendee) {
    }

    @Override
    public void onResume() {
        super.onResume();
        // The adapter exists only once onViewCreated has run. This refreshes bookmark state that
        // may have changed while the list was hidden.
        if (adapter != null) adapter.updateBookmarkedHash();
    }
}
