/*
 * Enlarges a view's touch area through a TouchDelegate set on its parent. The hit rect is read in
 * a posted task, after layout has placed the view. With 10 px, a 40x40 view takes touches across
 * 60x60.
 */
package com.jalralor.showcase.utils;

import android.graphics.Rect;
import android.view.TouchDelegate;
import android.view.View;

/**
 * Widens a view's touch target by the given pixels on each side through its parent.
 */
public class IncreaseTouchableArea {

    public View change(View view, int extraPixels) {
        final View parent = (View) view.getParent();
        if (parent != null) {
            parent.post(() -> {
                Rect rect = new Rect();
                view.getHitRect(rect);
                rect.inset(-extraPixels, -extraPixels);
                parent.setTouchDelegate(new TouchDelegate(rect, view));
            });
        }
        return view;
    }
}
