/*
 * Hides the soft keyboard for an activity. A null activity is ignored, and with no focused view a
 * fresh View supplies the window token.
 */
package com.jalralor.showcase.utils

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

/**
 * Hides the soft keyboard of the activity, if any is showing.
 */
fun hideKeyboardWithoutPopulate(activity: Activity?) {
    if (activity == null) return
    val view = activity.currentFocus ?: View(activity)
    val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    imm.hideSoftInputFromWindow(view.windowToken, 0)
}
