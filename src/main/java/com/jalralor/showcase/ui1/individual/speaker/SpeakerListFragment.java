/*
 * Shows a speaker list with a search box, a sort button, an alphabet index bar and a sticky group
 * header. The speakers are loaded on a worker thread through SpeakerListDataBroker. Back on the UI
 * thread, loadUi applies the last-name grouping and wires the sort and search buttons. Every sort
 * pushes the grouped list to the adapter and rebuilds the index entries from that list's header
 * rows. Scrolling updates the sticky header with the group text of the first visible row.
 */
package com.jalralor.showcase.ui1.individual.speaker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import com.jalralor.showcase.obj.Speaker;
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
 * Also acts as the adapter's click callback; a tapped speaker opens its detail screen.
 */
public class SpeakerListFragment extends BottomNavLinkedFragment implements v6SpeakerAdapter.onItemClickCallBack {
    public static final String ARG_IS_TABLET = "ARG_IS_TABLET";
    /**
     * Each of these strings is both the dialog label and the switch key, so changing the text
     * changes both.
     */
    private static final String SORT_OPTION_FIRST_NAME = "First Name";
    private static final String SORT_OPTION_COMPANY_NAME = "Company";
    private static final String SORT_OPTION_LAST_NAME = "Last Name";

    private Activity activity;
    private View rootView;
    private boolean isTablet = false;
    private CustomSearchBoxView customSearchBoxView;
    private RecyclerView speakerListRecyclerView;
    private LinearLayoutManager speakerListLayoutManager;
    private v6SpeakerAdapter v6SpeakerAdapter;
    private TextView textViewFlowIndex;
    private CustomStickyHeaderView customStickyHeaderView;
    private SpeakerListDataBroker speakerListDataBroker;
    private CustomIndexBar customIndexBar;
    /**
     * Cleared and refilled on each sort. The index listener reads this field, so it always sees
     * the latest entries.
     */
    private List<CustomIndexBar.CustomIndexScrollEntity> indexScrollEntityList = new ArrayList<>();
    private CustomLoadingBlock loadingBlock;
    private boolean bookmarkItemOnly = false;

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        // Taken from onAttach when possible; onCreate falls back to getActivity if this stays
        // null.
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (activity == null) {
            activity = getActivity();
        }
        Bundle arg = getArguments();
        if (arg != null) {
            isTablet = arg.getBoolean(ARG_IS_TABLET);
            // Missing arguments leave both flags false, which means a phone layout and all
            // speakers.
            bookmarkItemOnly = arg.getBoolean("IS_MY_PLANNER_ITEM_ONLY");
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_v6_speaker_listing, container, false);
        speakerListRecyclerView = rootView.findViewById(R.id.speaker_list_rv);
        customSearchBoxView = rootView.findViewById(R.id.cv_search_view);
        customIndexBar = rootView.findViewById(R.id.indexBar);
        textViewFlowIndex = rootView.findViewById(R.id.tv_toast);
        customStickyHeaderView = rootView.findViewById(R.id.sticky_header);
        loadingBlock = rootView.findViewById(R.id.loading_block);
        return rootView;
    }

    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final Theme theme = Theme.getInstance(activity);
        customSearchBoxView.setBackgroundColor(theme.getThemeColorTop());
        customSearchBoxView.setSortButtonColorAlert(theme.getThemeColorTop());
        speakerListLayoutManager = new LinearLayoutManager(getContext());
        speakerListRecyclerView.setLayoutManager(speakerListLayoutManager);
        speakerListRecyclerView.addItemDecoration(new DividerItemDecoration(speakerListRecyclerView.getContext(), DividerItemDecoration.VERTICAL));

        v6SpeakerAdapter = new v6SpeakerAdapter(activity);
        v6SpeakerAdapter.setOnItemClickCallBack(this);
        speakerListRecyclerView.setAdapter(v6SpeakerAdapter);


        // The database read runs off the main thread. The broker is only used by listeners that
        // loadUi attaches after initialSpeakerList returns, so those buttons cannot act on an
        // empty broker.
        new Thread(new Runnable() {
            @Override
            public void run() {
                loadingBlock.show(activity);
                speakerListDataBroker = new SpeakerListDataBroker(activity, bookmarkItemOnly);
                speakerListDataBroker.initialSpeakerList();

                // UI changes are posted back to the main thread once the raw list is ready.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadUi();
                        loadingBlock.hideLoadingAndAnimationInThisView(rootView, isDisplayEnterAnimation());
                    }
                });
            }
        }).start();

    }
    private void loadUi() {
        customSearchBoxView.getSortButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                openSortOptionsDialog();
            }
        });
        // The initial grouping is by last name. This also sets the sort button text and fills the
        // adapter and index bar.
        speakerListSortWith(SORT_OPTION_LAST_NAME);
        customSearchBoxView.getSearchButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // start searching
                final SearchActivity.SearchActivityBuilder builder = new SearchActivity.SearchActivityBuilder()
                        .setActivity(activity)
                        .setHint("search by name, job title or company")
                        .setSearchableSpeakers(speakerListDataBroker.getRawSpeakerList());
                activity.startActivity(builder.create());
            }
        });
    }
    /**
     * Fetches the chosen grouping and labels the sort button, for example "Sort by:\nLast Name".
     * It then hands the list to the adapter and rebuilds the index from that same list. An unknown
     * option leaves an empty list.
     */
    private List<Speaker> speakerListSortWith(final String sortOption) {
        List<Speaker> sortedList = new ArrayList<>();
        switch (sortOption) {
            case SORT_OPTION_COMPANY_NAME:
                sortedList = speakerListDataBroker.sortSpeakersByCompanyName();
                break;
            case SORT_OPTION_LAST_NAME:
                sortedList = speakerListDataBroker.sortSpeakersByLastName();
                break;
            case SORT_OPTION_FIRST_NAME:
                sortedList = speakerListDataBroker.sortSpeakersByFirstName();
                break;
        }
        customSearchBoxView.setSortButtonText("Sort by:\n" + sortOption);
        v6SpeakerAdapter.updateData(sortedList);
        updateIndexBar(sortedList);
        return sortedList;
    }
    private void openSortOptionsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The dialog shows the options in this order, and `which` indexes back into this same
        // array.
        final String[] sortOptions = new String[]{SORT_OPTION_FIRST_NAME, SORT_OPTION_LAST_NAME, SORT_OPTION_COMPANY_NAME};
        builder.setTitle("Sort By")
                .setItems(sortOptions, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        speakerListSortWith(sortOptions[which]);
                    }
                });
        AlertDialog dialog = builder.create();
        // The list view is reached after create() and before show().
        dialog.getListView().setDividerHeight(2);
        dialog.show();
    }
    @Override
    public void onItemClick(final Speaker speaker) {
        speaker.openDetailActivity(activity);
    }

    /**
     * Records each header row's position in the grouped list. This list is the one given to the
     * adapter, so the positions match adapter positions. Example: [A header, Adams, B header,
     * Baker] gives (A,0) and (B,2).
     */
    private void updateIndexBar(final List<Speaker> speakerList) {
        customIndexBar.setSelectedIndexTextView(textViewFlowIndex);
        indexScrollEntityList.clear();

        for (int i = 0; i < speakerList.size(); i++) {
            if (speakerList.get(i).isHeader()) {
                final CustomIndexBar.CustomIndexScrollEntity customIndexScrollEntity = new CustomIndexBar.CustomIndexScrollEntity(speakerList.get(i).getHeaderText(), i);
                indexScrollEntityList.add(customIndexScrollEntity);
            }
        }

        customIndexBar.setIndexList(indexScrollEntityList);
        customIndexBar.setOnIndexChangedListener(new CustomIndexBar.OnIndexChangedListener() {
            @Override
            public void onIndexChanged(String indexValue) {
                // Jumps to the first entry whose text matches. Offset 0 puts the header row at the
                // top of the list.
                for (int j = 0; j < indexScrollEntityList.size(); j++)
                    if(indexValue.equals(indexScrollEntityList.get(j).getIndexText())){
                        speakerListLayoutManager.scrollToPositionWithOffset(indexScrollEntityList.get(j).getPosition(), 0);
                        return;
                    }
            }
        });

        // A new scroll listener is added on every sort.
        speakerListRecyclerView.addOnScrollListener(scrollListener());
    }
    private RecyclerView.OnScrollListener scrollListener(){
        return new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                int firstVisible = speakerListLayoutManager.findFirstVisibleItemPosition();
                // NO_POSITION occurs when the list shows no rows, for example when it is empty.
                if (firstVisible == RecyclerView.NO_POSITION) {
                    return;
                }
                // Every row carries its group's header text, so this shows the group of whichever
                // row is topmost.
                customStickyHeaderView.getHeaderTextView().setText(v6SpeakerAdapter
                        .getCurrentSpeakerList().get(firstVisible).getHeaderText());
            }
        };
    }

    @Override
    public void onResume() {
        super.onResume();
        // The adapter exists only after onViewCreated; when it exists, its bookmarked ids are
        // refreshed on each resume.
        if(v6SpeakerAdapter != null) {
            v6SpeakerAdapter.updateBookmarkedHash();
        }
    }
}
