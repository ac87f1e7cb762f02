/*
 * Binds optional text to a TextView; null or empty text sets GONE, so the view takes no space.
 */
package com.jalralor.showcase.utils

import android.view.View
import android.widget.TextView

/**
 * Shows the text, or hides the view when there is none.
 */
fun displayIfNotNull(text: String?, textView: TextView) {
    if (text.isNullOrEmpty()) {
        textView.visibility = View.GONE
    } else {
        textView.text = text
        textView.visibility = View.VISIBLE
    }
}
