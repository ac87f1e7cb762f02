/*
 * Exposes whether the service is alive through a static flag that onCreate sets and onDestroy
 * clears. The flag is volatile, so other threads read the latest value. Binding is not supported,
 * as onBind returns null.
 */
package com.jalralor.showcase.dbdownload;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Background service that holds the show database while it is being switched; syncs wait while
 * it runs.
 */
public class DOSwitchService extends Service {
    private static volatile boolean running = false;

    public static boolean isServiceRunning() {
        return running;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        running = true;
    }

    @Override
    public void onDestroy() {
        running = false;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
