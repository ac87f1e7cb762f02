/*
 * Overlay that centres a platform ProgressBar and switches itself between VISIBLE and GONE. show
 * posts the change to the UI thread, while showRightAway and dismiss change visibility on the
 * calling thread, so those two must run on the UI thread.
 */
package com.jalralor.showcase.ui1.customviews;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * A spinner that covers its area while a screen loads.
 */
public class CustomLoadingBlock extends FrameLayout {

    public CustomLoadingBlock(Context context, AttributeSet attrs) {
        super(context, attrs);
        ProgressBar progressBar = new ProgressBar(context);
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // Being clickable, the block consumes touches while visible, so views beneath it cannot be
        // tapped during loading.
        setClickable(true);
    }

    /**
     * Safe to call from a worker thread.
     */
    public void show(Activity activity) {
        activity.runOnUiThread(this::showRightAway);
    }

    public void showRightAway() {
        setVisibility(View.VISIBLE);
    }

    public void dismiss() {
        setVisibility(View.GONE);
    }

    /**
     * Hides the spinner and, when asked, fades the loaded content in.
     */
    public void hideLoadingAndAnimationInThisView(View root, boolean animate) {
        // The spinner goes first; when animate is true, root's alpha starts at 0 and rises to 1
        // over 300 ms, otherwise root is left unchanged.
        dismiss();
        if (animate) {
            root.setAlpha(0f);
            root.animate().alpha(1f).setDuration(300).start();
        }
    }
}
