/*
 * Writes and reads whole UTF-8 text files in the app's files directory. writeToFile replaces
 * earlier content, and readFromFile returns an empty string for a missing file.
 */
package com.jalralor.showcase.utils

import android.content.Context
import java.io.File

/**
 * Text files in the app's private files folder.
 */
fun writeToFile(fileName: String, data: String, context: Context) {
    File(context.filesDir, fileName).writeText(data)
}

fun readFromFile(fileName: String, context: Context): String {
    val file = File(context.filesDir, fileName)
    return if (file.exists()) file.readText() else ""
}
