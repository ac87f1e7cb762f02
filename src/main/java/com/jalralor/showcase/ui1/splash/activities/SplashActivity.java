/*
 * A launch activity with no layout of its own; onCreate hands itself to
 * SplashActivityController.startSplashActivity, which starts the next screen.
 */
package com.jalralor.showcase.ui1.splash.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.jalralor.showcase.ui1.splash.SplashActivityController;

/**
 * Launcher: routes to the client-level or the show-level splash.
 */
public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SplashActivityController.startSplashActivity(this);
    }
}
