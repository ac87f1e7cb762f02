/*
 * Converts dip to pixels using the display density of the given context; the method is not static,
 * so it needs an instance.
 */
package com.jalralor.showcase.utils;

import android.content.Context;
import android.util.TypedValue;

public class Conversion {

    public float DipToPx(Context context, float dip) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, context.getResources().getDisplayMetrics());
    }
}
