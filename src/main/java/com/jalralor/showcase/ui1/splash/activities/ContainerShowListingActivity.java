/*
 * Shows the container app's show list by handing itself to ShowSelectionActivity.showList with
 * containerShowsJSON.txt, so it shares that activity's layout, toolbar and fragment setup.
 */
package com.jalralor.showcase.ui1.splash.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Container app's show list, read from containerShowsJSON.txt.
 */
public class ContainerShowListingActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ShowSelectionActivity.showList(this, savedInstanceState, "containerShowsJSON.txt");
    }
}
