package com.jalralor.showcase.utils

/**
 * Joins the items with the separator, each in single quotes when quote is true ('a','b').
 */
fun StringListToCsv(list: List<String>, separator: String, quote: Boolean): String =
    list.joinToString(separator) { if (quote) "'$it'" else it }
