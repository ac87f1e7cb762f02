/*
 * Screen where the user picks filter items for one filter type, given by EXTRA_FILTER_TYPE, and
 * saves them through Configurator.Helper. onCreate loads two Configurators on a background thread.
 * Then, on the UI thread, it adds one tab per filter option, puts the selected tab's items into a
 * FilterAdapter shown by FilterFragment, and wires the clear and apply buttons. The item views
 * call back changeBoxesSelected and setHasClicked, which refresh the tab counts and the apply
 * button's result count. Apply saves the edited configurator, while back chooses between the
 * edited and the preset one.
 */
package com.jalralor.showcase.filter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.jalralor.showcase.R;
import com.jalralor.showcase.filter.FilteringDataBroker.Configurator;
import com.jalralor.showcase.persistent.Theme;
import com.jalralor.showcase.ui1.customviews.CustomLoadingBlock;
import com.jalralor.showcase.ui1.dialogs.FilterBackButtonDialog;
import com.jalralor.showcase.utils.ActivityUtils;
import com.jalralor.showcase.utils.StatusBarUtilsKt;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.tabs.TabLayout;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class FilterActivity extends AppCompatActivity implements FilterViewHolder.Callback {

    /**
     * Working copy that the item views edit. It is saved on apply, on clear and on some back
     * presses.
     */
    Configurator configurator;
    /**
     * Second load with the same arguments. onBackPressed saves it when items are checked but none
     * was tapped, or hands it to FilterBackButtonDialog.
     */
    Configurator presetConfigurator;
    /**
     * -1 means no type was supplied, and the activity finishes.
     */
    int currentType = -1;
    FilterAdapter filterAdapter;
    TabLayout tabLayout;
    MaterialButton applyButton;
    MaterialButton clearButton;
    /**
     * Set through setHasClicked once the user taps an item. It decides whether back shows
     * FilterBackButtonDialog.
     */
    private boolean hasClicked;
    private Activity activity;

    CustomLoadingBlock customLoadingBlock;

    /**
     * When BOOKMARK_ONLY is set, result counts are limited to bookmarkKeyIds.
     */
    private boolean bookmarkOnly = false;
    private ArrayList<String> bookmarkKeyIds = new ArrayList<>();

    public static final String EXTRA_FILTER_TYPE = "EXTRA_FILTER_TYPE";
    public static final String EXTRA_LOAD_RECENT_USER_FILTER = "EXTRA_LOAD_RECENT_USER_FILTER";
    public static final String BOOKMARK_ONLY = "BOOKMARK_ONLY";
    public static final String BOOKMARK_KEY_IDS_ARRAY = "BOOKMARK_KEY_IDS_ARRAY";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        hasClicked = false;
        ActivityUtils.setOrientation(this);
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_session_filter);

        activity = this;


        StatusBarUtilsKt.setTransparentStatusBar(this, Theme.getInstance(this).getThemeColorTop());



        tabLayout = findViewById(R.id.sf_tab_layout);
        applyButton = findViewById(R.id.sf_apply_button);
        clearButton = findViewById(R.id.sf_clear_button);


        customLoadingBlock = findViewById(R.id.loading_block);
        if (!getIntent().hasExtra(EXTRA_FILTER_TYPE)) {
            setResult(RESULT_CANCELED, new Intent());
            finish();
        }
        filterAdapter = new FilterAdapter(this);
        currentType = getIntent().getIntExtra(EXTRA_FILTER_TYPE, -1);
        if(currentType==-1)
            finish();
        // The Configurators are loaded off the UI thread. Every view change is posted back with
        // runOnUiThread, and the loading block stays up until the second posted block ends.
        new Thread(new Runnable() {
            @Override
            public void run() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        customLoadingBlock.showRightAway();
                    }
                });

              boolean loadFromRecent = getIntent().getBooleanExtra(EXTRA_LOAD_RECENT_USER_FILTER, false);


              bookmarkOnly = getIntent().getBooleanExtra(BOOKMARK_ONLY, false);

              if(bookmarkOnly) {
                  bookmarkKeyIds = getIntent().getStringArrayListExtra(BOOKMARK_KEY_IDS_ARRAY);
              }

              // Both fields are written on this thread and read on the UI thread and in
              // onBackPressed, which treats them as null until loading ends.
              configurator = Configurator.get(activity, currentType,loadFromRecent);
              presetConfigurator = Configurator.get(activity, currentType,loadFromRecent);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        for(Configurator.FilterOptions filterOption : configurator.getFilterOptions()){
                            int checkCount = 0;
                            for (Configurator.FilterOptions.Item filterItem : filterOption.getFilterItemList()){
                                if (filterItem.isSelected())
                                    checkCount++;
                            }
                            // Tab text is the option label followed by its selected count, e.g.
                            // Label (2) when two items are already checked.
                            tabLayout.addTab(tabLayout.newTab().setText(filterOption.getLabel() + " (" + checkCount + ")"));
                        }

                        // With no filter options nothing is added to the fragment container. The
                        // first tab added is selected automatically, so the adapter starts with
                        // the first option's items.
                        if (configurator.getFilterOptions().size() > 0) {
                            Configurator.FilterOptions options = configurator.getFilterOptions().get(tabLayout.getSelectedTabPosition());
                            filterAdapter.updateData(options.getFilterItemList());

                            FilterFragment sessionFilterFragment = new FilterFragment(filterAdapter);

                            getSupportFragmentManager()
                                    .beginTransaction()
                                    .add(R.id.fragment_container, sessionFilterFragment)
                                    .commit();
                        }
                        // The listener is registered after the tabs are added, so adding them does
                        // not fire it.
                        tabLayoutListener();

                        // Clearing saves at once instead of waiting for apply, then refreshes the
                        // list and the apply button.
                        clearButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                configurator.unSelectAllItems();
                                filterAdapter.notifyDataSetChanged();
                                Configurator.Helper.save(activity, currentType, configurator);
                                buttonUiBasedOnResultNumbers();
                            }
                        });

                        buttonUiBasedOnResultNumbers();


                        // Apply saves the working configurator and returns RESULT_OK with an
                        // intent that carries no data.
                        applyButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Configurator.Helper.save(activity, currentType, configurator);
                                Intent i = new Intent();
                                setResult(RESULT_OK, i);
                                finish();
                            }
                        });

                        customLoadingBlock.dismiss();
                    }
                });


            }
        }).start();

    }


    @Override
    public void onBackPressed() {
        // configurator is set on the loader thread. Pressing back before loading ends leaves
        // without saving.
        if(configurator == null || presetConfigurator == null){
            super.onBackPressed();
            return;
        }
        // With items checked, a user who tapped an item gets FilterBackButtonDialog to choose
        // between the edited and preset states, and a user who tapped nothing has the preset saved
        // back. With nothing checked, the working state is saved. Each path that finishes here
        // returns RESULT_OK.
        if(configurator.hasCheckedItems()){
            if(hasClicked){
                new FilterBackButtonDialog(activity, getBaseContext(), currentType, configurator, presetConfigurator).build().show();
            }else {
                Configurator.Helper.save(this, currentType, presetConfigurator);
                setResult(RESULT_OK, new Intent());
                finish();
            }
        }else {
            Configurator.Helper.save(this, currentType, configurator);
            setResult(RESULT_OK, new Intent());
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    /**
     * Swaps the shared adapter's data to the newly selected option's items. The fragment keeps the
     * same adapter.
     */
    public void tabLayoutListener(){
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                Configurator.FilterOptions options = configurator.getFilterOptions().get(tabLayout.getSelectedTabPosition());
                filterAdapter.updateData(options.getFilterItemList());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * Returns -1 as a marker for nothing checked. Otherwise it counts matches of the checked ids
     * for currentType, limited to bookmarks when bookmarkOnly is set.
     */
    private int getResultNumber() {
        List keys = configurator.getCheckedItemIDs();
        if (keys.size() == 0) {
            return -1;
        } else {
            return FilteringDataBroker.getItemCountByFilterKeys(this, new ArrayList<>(keys), currentType, bookmarkOnly, bookmarkKeyIds);
        }
    }

    /**
     * Called from an item view after a box changes. It recounts the current tab's selected items,
     * rewrites that tab's label and refreshes the apply button. requireNonNull throws if there is
     * no tab at the index.
     */
    @Override
    public void changeBoxesSelected(String label) {
        int checkCount = 0;
        int index = tabLayout.getSelectedTabPosition();

        Configurator.FilterOptions options = configurator.getFilterOptions().get(index);
        for (Configurator.FilterOptions.Item item : options.getFilterItemList()) {
            if (item.isSelected()) checkCount++;
        }
        TabLayout.Tab tab = Objects.requireNonNull(tabLayout.getTabAt(index));
        tab.setText(configurator.getFilterOptions().get(index).getLabel() + " (" + checkCount + ")");
        buttonUiBasedOnResultNumbers();
    }
    /**
     * Maps the result count onto the apply button. -1 shows Display All and stays enabled, 0 shows
     * No Result and is disabled, and any other count reads e.g. See 12 Results.
     */
    public void buttonUiBasedOnResultNumbers(){
        int resultNumber = getResultNumber();
        // indicates no item selected
        if(resultNumber==-1){
            applyButton.setText("Display All");
            applyButton.setEnabled(true);
        }else {
            if(resultNumber==0) {
                applyButton.setText("No Result");
                applyButton.setEnabled(false);
            } else {
                applyButton.setEnabled(true);
                applyButton.setText(MessageFormat.format("See {0} Results", getResultNumber()));
            }
        }
    }

    @Override
    public void setHasClicked() {
        hasClicked = true;
    }
}
