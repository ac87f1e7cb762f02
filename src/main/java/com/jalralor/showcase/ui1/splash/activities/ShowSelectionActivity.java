/*
 * Shows the list of shows read from a named file. showList holds the shared setup so that
 * ContainerShowListingActivity can reuse it with a different file.
 */
package com.jalralor.showcase.ui1.splash.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.jalralor.showcase.R;
import com.jalralor.showcase.ui1.splash.fragments.ShowListFragment;

/**
 * Client app's show list, read from clientShowsJSON.txt.
 */
public class ShowSelectionActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showList(this, savedInstanceState, "clientShowsJSON.txt");
    }

    /**
     * Sets the content view and installs the toolbar as the action bar before adding
     * ShowListFragment for the given file.
     */
    static void showList(AppCompatActivity activity, Bundle savedInstanceState, String showFile) {
        activity.setContentView(R.layout.activity_show_listing);
        Toolbar toolbar = activity.findViewById(R.id.toolbar_show_listing);
        toolbar.setTitle(R.string.start_show_list_title);
        activity.setSupportActionBar(toolbar);
        // Runs only on a fresh start, because after recreation the fragment manager restores the
        // existing fragment, and replacing it again would drop that fragment's state.
        if (savedInstanceState == null) {
            activity.getSupportFragmentManager().beginTransaction()
                    .replace(R.id.show_list_container, ShowListFragment.newInstance(showFile))
                    .commit();
        }
    }
}
