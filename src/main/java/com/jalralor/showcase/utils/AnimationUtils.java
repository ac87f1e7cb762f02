/*
 * Plays one-off view animations using Animation objects, which only change how the view is drawn
 * while they run. None sets fill-after, so every view returns to its normal drawing when the
 * animation ends. The context parameters play no part in the animations.
 */
package com.jalralor.showcase.utils;

import android.content.Context;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

/**
 * Short view animations; none of them changes the view's visibility.
 */
public class AnimationUtils {

    /**
     * Base length in milliseconds; the slide and the bounce run twice as long, 800 ms.
     */
    private static final long DURATION = 400;

    public static void enterFromRight(View view, Context context) {
        // Starts one full parent width to the right and slides into the view's own place, slowing
        // toward the end.
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 1f, Animation.RELATIVE_TO_PARENT, 0f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
        animation.setDuration(DURATION * 2);
        animation.setInterpolator(new DecelerateInterpolator());
        view.startAnimation(animation);
    }

    public static void bounce(View view, Context context) {
        // Grows from 85% to full size around the view's centre, with a bouncing finish.
        Animation animation = new ScaleAnimation(0.85f, 1f, 0.85f, 1f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(DURATION * 2);
        animation.setInterpolator(new BounceInterpolator());
        view.startAnimation(animation);
    }

    public static void exitFadeOut(View view, Context context) {
        // At the end the view is drawn opaque again, so a caller that wants it gone must hide it.
        Animation animation = new AlphaAnimation(1f, 0f);
        animation.setDuration(DURATION);
        view.startAnimation(animation);
    }

    public static void enterFadeIn(View view, Context context) {
        Animation animation = new AlphaAnimation(0f, 1f);
        animation.setDuration(DURATION);
        view.startAnimation(animation);
    }
}
