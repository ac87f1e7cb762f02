/*
 * Colours the status bar and picks icon contrast. It sets either a solid colour, with dark icons
 * when the colour is light, or a transparent bar with the layout drawn beneath it.
 */
package com.jalralor.showcase.utils

import android.app.Activity
import android.graphics.Color
import android.view.View
import android.view.WindowManager

fun Activity.setTransparentStatusBar(color: Int) {
    // statusBarColor takes effect only when the translucent flag is off and the window draws
    // system bar backgrounds.
    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
    window.statusBarColor = color
    @Suppress("DEPRECATION")
    window.decorView.systemUiVisibility = if (isColorDark(color)) 0 else View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
}

fun Activity.setTransparentStatusBarFullScreen() {
    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
    window.statusBarColor = Color.TRANSPARENT
    @Suppress("DEPRECATION")
    window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
}
