package com.jalralor.showcase.utils

import androidx.core.graphics.ColorUtils

/**
 * True when white text reads better than black on this colour.
 */
fun isColorDark(color: Int): Boolean = ColorUtils.calculateLuminance(color) < 0.5
