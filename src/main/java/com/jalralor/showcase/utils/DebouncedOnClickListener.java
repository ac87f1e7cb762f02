/*
 * Subclasses put their click work in onDebouncedClick, while the final onClick drops clicks that
 * arrive too soon after the last accepted one.
 */
package com.jalralor.showcase.utils;

import android.os.SystemClock;
import android.view.View;

/**
 * Click listener that ignores clicks coming sooner than the given interval after the last one.
 */
public abstract class DebouncedOnClickListener implements View.OnClickListener {

    private final long minimumIntervalMillis;
    private long lastClickTime;

    public DebouncedOnClickListener(long minimumIntervalMillis) {
        this.minimumIntervalMillis = minimumIntervalMillis;
    }

    public abstract void onDebouncedClick(View v);

    @Override
    public final void onClick(View v) {
        long now = SystemClock.uptimeMillis();
        // Uses the uptime clock, and 0 means no click has been accepted yet. With 500 ms, clicks
        // at 1000, 1300 and 1600 fire at 1000 and 1600, because a dropped click leaves the time
        // unchanged.
        if (lastClickTime != 0 && now - lastClickTime < minimumIntervalMillis) {
            return;
        }
        lastClickTime = now;
        onDebouncedClick(v);
    }
}
