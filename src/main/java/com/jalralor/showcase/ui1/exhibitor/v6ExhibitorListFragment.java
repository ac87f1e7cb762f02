/*
 * Shows exhibitors in a RecyclerView with search, sort and filter buttons, a letter index bar and
 * a sticky header. onCreate reads the fragment arguments. onViewCreated builds the adapter, then
 * starts a worker thread that initialises ExhibitorListDataBroker and may apply a pre-filter built
 * from database lookups, before loadUi runs on the UI thread. loadUi wires the buttons and sorts
 * by company name, which fills the adapter and rebuilds the index entries from the header rows.
 * changeUi maps the chosen filter options to exhibitor keys, switches the broker's display mode
 * and calls loadUi again.
 */
package com.jalralor.showcase.ui1.exhibitor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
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
import com.jalralor.showcase.db.DatabaseHelper;
import com.jalralor.showcase.filter.FilterActivity;
import com.jalralor.showcase.filter.FilteringDataBroker;
import com.jalralor.showcase.floorplan.CustomBoothLabels;
import com.jalralor.showcase.obj.Exhibitor;
import com.jalralor.showcase.parent.BottomNavLinkedFragment;
import com.jalralor.showcase.persistent.Theme;
import com.jalralor.showcase.querylibrary.QueryLibrary;
import com.jalralor.showcase.ui1.customviews.CustomIndexBar;
import com.jalralor.showcase.ui1.customviews.CustomLoadingBlock;
import com.jalralor.showcase.ui1.customviews.CustomSearchBoxView;
import com.jalralor.showcase.ui1.customviews.CustomStickyHeaderView;
import com.jalralor.showcase.ui1.search.SearchActivity;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

/**
 * Registered as the adapter's click callback, so tapping a row ends in onItemClick.
 */
public class v6ExhibitorListFragment extends BottomNavLinkedFragment implements v6ExhibitorAdapter.onItemClickCallBack{

    /**
     * Argument key for a list of filter keys; onViewCreated turns them into exhibitor keys for the
     * broker's pre-filter.
     */
    public static final String ARGS_PRE_SORT_KEYS = "ARGS_PRE_SORT_KEYS";

    /**
     * These strings are the dialog labels, the switch cases in exhibitorListSortWith and the text
     * on the sort button, so changing one changes all three.
     */
    private static final String SORT_OPTION_COMPANY_NAME = "Company";
    private static final String SORT_OPTION_BOOTH_NUMBER = "Booth";

    /**
     * Used both as the request code for startActivityForResult and as the EXTRA_FILTER_TYPE value
     * sent to FilterActivity.
     */
    public static final int EXHIBITOR_FILTER_ACTIVITY = 2000;



    /**
     * Set in onAttach when the context is an Activity, otherwise taken from getActivity in
     * onCreate.
     */
    private Activity activity;
    private View rootView;
    private CustomSearchBoxView customSearchBoxView;
    private CustomLoadingBlock loadingBlock;
    private CustomIndexBar customIndexBar;
    private TextView textViewFlowIndex;
    private CustomStickyHeaderView customStickyHeaderView;


    /**
     * Pairs of header text and adapter position, refilled by updateIndexBar and searched by the
     * index bar listener.
     */
    private final List<CustomIndexBar.CustomIndexScrollEntity> indexScrollEntityList = new ArrayList<>();
    private v6ExhibitorAdapter exhibitorAdapter;
    private RecyclerView exhibitorRecyclerView;
    private LinearLayoutManager exhibitorLayoutManager;
    /**
     * Can become null, because getStringArrayList returns null when the argument is absent;
     * onViewCreated checks for this.
     */
    private ArrayList<String> preFilterExhibitorKeys = new ArrayList<>();
    private boolean bookmarkItemOnly = false;
    private ExhibitorListDataBroker exhibitorListDataBroker;
    /**
     * Filter item key ids from the last changeUi call; loadUi shows their count on the filter
     * button.
     */
    private ArrayList<String> filteredKeyIds = new ArrayList<>();

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if(context instanceof Activity) {
            activity = (Activity) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(activity == null) {
            activity = getActivity();
        }

        Bundle bundle = getArguments();
        if(bundle != null) {
            // A missing key replaces the empty default list with null.
            preFilterExhibitorKeys = bundle.getStringArrayList(ARGS_PRE_SORT_KEYS);
            // getBoolean returns false when the key is missing, so the full list is shown by
            // default.
            bookmarkItemOnly = bundle.getBoolean("IS_MY_PLANNER_ITEM_ONLY");
        }


    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_v6_exhibitor, container, false);

        exhibitorRecyclerView = rootView.findViewById(R.id.exhibitor_list_rv);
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

        // Kept in a field because the index bar listener and the scroll listener read positions
        // from it.
        exhibitorLayoutManager = new LinearLayoutManager(getContext());
        exhibitorRecyclerView.setLayoutManager(exhibitorLayoutManager);

        exhibitorRecyclerView.addItemDecoration(new DividerItemDecoration(exhibitorRecyclerView.getContext(),DividerItemDecoration.VERTICAL));

        loadingBlock = rootView.findViewById(R.id.loading_block);


        // Decides whether the adapter shows booth group labels.
        boolean displayBoothGroup = new CustomBoothLabels(activity.getApplicationContext()).shouldDisplayBoothGroup();


        exhibitorAdapter = new v6ExhibitorAdapter(activity,displayBoothGroup);
        exhibitorAdapter.setOnItemClickCallBack(this);
        exhibitorRecyclerView.setAdapter(exhibitorAdapter);

        // Broker setup and the pre-filter database queries run on this worker thread, and UI
        // updates are posted back with runOnUiThread.
        new Thread(() -> {
            loadingBlock.show(activity);
            exhibitorListDataBroker = new ExhibitorListDataBroker(activity,bookmarkItemOnly);
            exhibitorListDataBroker.init();

            // A pre-filter applies only to a non-empty key list. For example, two filter keys that
            // match exhibitors {a,b} and {b,c} give the pre-filter [a,b,c] in the set's iteration
            // order.
            if(preFilterExhibitorKeys!=null && preFilterExhibitorKeys.size()>0) {
                final ArrayList<String> list = new ArrayList<>(getFilteredExhibitorKeys(preFilterExhibitorKeys));
                exhibitorListDataBroker.setPreFilter(list);
                exhibitorListDataBroker.setDisplayPreFilterFirst();
            }
            // loadUi reads the broker, so it has to wait until init has finished on the worker
            // thread.
            activity.runOnUiThread(() -> {
                loadUi();

                loadingBlock.hideLoadingAndAnimationInThisView(rootView,isDisplayEnterAnimation());
            });

        }).start();




    }

    /**
     * Runs after the first load and again after every changeUi, so it sets the listeners again and
     * always resets the order to company name. With three filter key ids, the button reads "Filter
     * (3)".
     */
    private void loadUi() {
        if(exhibitorListDataBroker.isDisplayFilteringOptions()) {
            if (filteredKeyIds.size() > 0) {
                customSearchBoxView.getFilterButton().setText(MessageFormat.format("Filter ({0})", filteredKeyIds.size()));
            } else {
                customSearchBoxView.getFilterButton().setText("Filter");
            }
            customSearchBoxView.getFilterButton().setVisibility(View.VISIBLE);

            customSearchBoxView.getFilterButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent filterActivity = new Intent(activity, FilterActivity.class);
                    filterActivity.putExtra("EXTRA_FILTER_TYPE", EXHIBITOR_FILTER_ACTIVITY);
                    filterActivity.putExtra("BOOKMARK_ONLY", bookmarkItemOnly);
                    filterActivity.putExtra("BOOKMARK_KEY_IDS_ARRAY", new ArrayList<>(exhibitorAdapter.getBookmarkedHash()));
                    // A display type other than 0 tells the filter screen to restore the user's
                    // most recent filter.
                    if (exhibitorListDataBroker.getCurrentDisplayType() != 0) {
                        filterActivity.putExtra("EXTRA_LOAD_RECENT_USER_FILTER", true);
                    }
                    // The result goes to the host activity with EXHIBITOR_FILTER_ACTIVITY as the
                    // request code. requireNonNull throws if the fragment is no longer attached.
                    Objects.requireNonNull(getActivity()).startActivityForResult(filterActivity, EXHIBITOR_FILTER_ACTIVITY);
                }
            });
        }

        customSearchBoxView.getSortButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSortOptionsDialog();
            }
        });

        // Company name is the default sort after each load or filter change.
        exhibitorListSortWith(SORT_OPTION_COMPANY_NAME);

        customSearchBoxView.getSearchButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchActivity.SearchActivityBuilder builder = new SearchActivity.SearchActivityBuilder()
                        .setActivity(activity)
                        .setHint("search exhibitor name or booth")
                        .setSearchableExhibitors(exhibitorListDataBroker.getRawExhibitorList());
                activity.startActivity(builder.create());
            }
        });


    }


    /**
     * Chooses the broker's sorted list, labels the sort button and refreshes the adapter and the
     * index bar. An option that matches no case leaves the list empty, which clears the adapter
     * and the index.
     */
    private void exhibitorListSortWith(@NonNull String sortOption) {
        List<Exhibitor> exhibitorList = new ArrayList<>();
        switch (sortOption) {
            case SORT_OPTION_BOOTH_NUMBER:
                exhibitorList = exhibitorListDataBroker.getSortExhibitorsByBoothNumber();
                break;
            case SORT_OPTION_COMPANY_NAME:
                exhibitorList = exhibitorListDataBroker.getSortExhibitorsByCompanyNames();
                break;
        }

        customSearchBoxView.setSortButtonText("Sort by:\n" +sortOption);
        exhibitorAdapter.updateData(exhibitorList);
        updateIndexBar(exhibitorList);
    }


    /**
     * The 'which' index points into sortOptions, so the dialog items appear in the order Company,
     * then Booth.
     */
    private void openSortOptionsDialog() {

        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final String[] sortOptions = {SORT_OPTION_COMPANY_NAME, SORT_OPTION_BOOTH_NUMBER};
        builder.setTitle("Sort By")
                .setItems(sortOptions, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The 'which' argument contains the index position
                        // of the selected item
                        exhibitorListSortWith(sortOptions[which]);
                    }
                });
        final AlertDialog alert = builder.create();
        // Sets a divider height of 2 pixels between the dialog's list items.
        alert.getListView().setDividerHeight(2);
        alert.show();

    }



    /**
     * Records the adapter position of each header row. For example, the list [header "A", x, y,
     * header "B"] gives the entries ("A",0) and ("B",3).
     */
    private void updateIndexBar(List<Exhibitor> lists) {

        customIndexBar.setSelectedIndexTextView(textViewFlowIndex);
        indexScrollEntityList.clear();

        for (int index = 0; index < lists.size(); index++){
            if(lists.get(index).isHeader()) {
                // remember each header's position so the index bar can scroll to it
                final CustomIndexBar.CustomIndexScrollEntity customIndexScrollEntity = new CustomIndexBar.CustomIndexScrollEntity(lists.get(index).getHeaderText(), index);
                indexScrollEntityList.add(customIndexScrollEntity);
            }
        }


        customIndexBar.setIndexList(indexScrollEntityList);
        // Scrolls to the first entry whose text matches, using an offset of 0 so that header sits
        // at the top. Text with no matching entry does nothing.
        customIndexBar.setOnIndexChangedListener(new CustomIndexBar.OnIndexChangedListener() {
            @Override
            public void onIndexChanged(String indexText) {
                for(int i=0;i<indexScrollEntityList.size();i++) {
                    if(indexText.equals(indexScrollEntityList.get(i).getIndexText())) {
                        exhibitorLayoutManager.scrollToPositionWithOffset(indexScrollEntityList.get(i).getPosition(),0);
                        break;
                    }
                }
            }
        });

        exhibitorRecyclerView.addOnScrollListener(scrollListener());
    }


    /**
     * On each scroll, copies the header text of the first visible item into the sticky header. It
     * hides the header when there is no visible position (NO_POSITION is -1) or when the adapter
     * list is empty.
     */
    private RecyclerView.OnScrollListener scrollListener() {


        return new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                final int firstVisibleItemLocation = exhibitorLayoutManager.findFirstVisibleItemPosition();

                if (firstVisibleItemLocation > RecyclerView.NO_POSITION && exhibitorAdapter.getCurrentSpeakerList().size() > 0) {
                    // show the header of the first visible item in the sticky header
                    customStickyHeaderView.getHeaderTextView().setText(exhibitorAdapter.getCurrentSpeakerList().get(firstVisibleItemLocation).getHeaderText());
                    customStickyHeaderView.getHeaderTextView().setVisibility(View.VISIBLE);
                } else {
                    customStickyHeaderView.getHeaderTextView().setVisibility(View.GONE);
                }



            }
        };


    }

    /**
     * Runs one raw query per filter key and collects the exhibitorKey column into a HashSet, so an
     * exhibitor matched by several keys appears once. An empty input returns an empty set. It
     * queries on the caller's thread: the worker thread at startup, and whatever thread calls
     * changeUi.
     */
    private Set<String> getFilteredExhibitorKeys(List<String> filterKeys) {
        final Set<String> exhibitorKeys = new HashSet<>();

        for(String filteredKey : filterKeys) {
            final String query = QueryLibrary.ShowDb.with(activity.getApplicationContext()).findExhibitorKeyFromFilterKey(filteredKey);
            final Cursor cursor = DatabaseHelper.getInstance(activity.getApplicationContext()).db.rawQuery(query, null);
            // An empty cursor skips the read loop but still reaches close below.
            if (cursor.getCount() != 0) {
                if (cursor.moveToFirst()) {
                    do {
                        exhibitorKeys.add(cursor.getString(cursor.getColumnIndex("exhibitorKey")));
                    } while (cursor.moveToNext());
                }
            }
            // Each key's cursor is closed before the next query opens.
            cursor.close();
        }

        return exhibitorKeys;
    }

    @Override
    public void onItemClick(Exhibitor exhibitor) {
        exhibitor.openDetailActivity(activity);
    }

    /**
     * Flattens every item of every option into filteredKeyIds. For example, options with two items
     * and one item give three key ids. A null or empty list switches the broker back to no filter.
     * It dereferences the broker, so it can only be called after the startup thread has created
     * it.
     */
    public void changeUi(List<FilteringDataBroker.Configurator.FilterOptions> filterOptionsList) {
        // A new list replaces the old one, so the previous filter's ids never carry over.
        filteredKeyIds = new ArrayList<>();
        if(filterOptionsList!=null && filterOptionsList.size()>0) {

            for(FilteringDataBroker.Configurator.FilterOptions option : filterOptionsList) {
                for(FilteringDataBroker.Configurator.FilterOptions.Item item : option.getFilterItemList()) {
                    filteredKeyIds.add(item.getKeyId());
                }
            }


        }

        if(filteredKeyIds.size()>0) {
            Set<String> exhibitorKeys = getFilteredExhibitorKeys(filteredKeyIds);
            exhibitorListDataBroker.setUserFilter(new ArrayList<>(exhibitorKeys));
            exhibitorListDataBroker.setDisplayUserInputFilter();
        } else {
            exhibitorListDataBroker.setDisplayDefaultNoFilter();
        }

        loadUi();


    }

    @Override
    public void onResume() {
        super.onResume();

        // The adapter is created in onViewCreated, so a resume before that point skips the
        // bookmark refresh.
        if(exhibitorAdapter!=null) {
            exhibitorAdapter.updateBookmarkedHash();
        }
    }
}
