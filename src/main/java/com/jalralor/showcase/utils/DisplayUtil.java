/*
 * Converts dp to whole pixels, rounded: 10 dp at density 1.5 gives 15.
 */
package com.jalralor.showcase.utils;

import android.content.Context;

public class DisplayUtil {

    public static int dp2px(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
