/*
 * Sets the screen orientation and a transparent full-screen status bar, then places a
 * ShowSplashFragment over the whole content area. It tells the fragment, through ARG_IS_TABLET,
 * whether the device counts as a tablet.
 */
package com.jalralor.showcase.ui1.splash.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.jalralor.showcase.ui1.splash.fragments.ShowSplashFragment;
import com.jalralor.showcase.utils.ActivityUtils;
import com.jalralor.showcase.utils.StatusBarUtilsKt;

/**
 * Launch screen of a loaded show: hosts ShowSplashFragment.
 */
public class SplashShowLevelActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityUtils.setOrientation(this);
        StatusBarUtilsKt.setTransparentStatusBarFullScreen(this);
        // Only on a fresh start; after recreation the fragment manager restores the fragment
        // together with its arguments.
        if (savedInstanceState == null) {
            ShowSplashFragment fragment = new ShowSplashFragment();
            Bundle arguments = new Bundle();
            arguments.putBoolean(ShowSplashFragment.ARG_IS_TABLET, ActivityUtils.isTablet(this));
            fragment.setArguments(arguments);
            // No layout is set, so the fragment goes straight into the window's content root.
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, fragment)
                    .commit();
        }
    }
}
