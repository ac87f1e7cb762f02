/*
 * Splash screen that, on creation, sets the layout and orientation, stores a client key, makes the
 * status bar transparent, loads the background image, records the installed version, and then
 * starts the data download through SplashActivityController. The download is started last, after
 * the client key and installed version have been stored in KeyKeeper and VersionUtilsKt.
 */
package com.jalralor.showcase.ui1.splash.activities;

import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.jalralor.showcase.R;
import com.jalralor.showcase.persistent.KeyKeeper;
import com.jalralor.showcase.ui1.splash.SplashActivityController;
import com.jalralor.showcase.utils.ActivityUtils;
import com.jalralor.showcase.utils.StatusBarUtilsKt;
import com.jalralor.showcase.utils.VersionUtilsKt;

public class SplashClientLevelActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_client_level_);
        ActivityUtils.setOrientation(this);
        setClientKey();
        updateStatusBar();
        setBackgroundImage();
        updateInstalledVersion();
        downloadShow();
    }

    public void setClientKey() {
        // Stored through the application context before downloadShow runs in onCreate.
        KeyKeeper.getInstance(getApplicationContext()).setClientKey("YOUR_CLIENT_KEY");
    }

    public void updateStatusBar() {
        StatusBarUtilsKt.setTransparentStatusBarFullScreen(this);
    }

    public void setBackgroundImage() {
        ImageView backgroundImage = findViewById(R.id.iv_background);
        SplashActivityController.loadSplashImage(this, backgroundImage);
    }

    public void updateInstalledVersion() {
        // The literal version value is passed unchanged to setInstalledVersion.
        VersionUtilsKt.setInstalledVersion(this, 69954);
    }

    public void downloadShow() {
        SplashActivityController.downloadDataToStart(this);
    }
}
