/*
 * Looks up the custom menu URL for one net code by running a show-database query and reading the
 * "custom_text2" column of its first row; gives null when no row matches or the lookup throws.
 */
package com.jalralor.showcase.ui1.custommenu

import android.content.Context
import android.database.Cursor

import com.jalralor.showcase.db.DatabaseHelper
import com.jalralor.showcase.querylibrary.QueryLibrary

class CustomMenuUtils {
    companion object {
        @JvmStatic
        fun Context.getCustomMenuUrlFromDb(netCode: Int): String? {

            var webUrl: String? = null
            var cursor: Cursor? = null
            try {
                val query = QueryLibrary.ShowDb.with(applicationContext).findCustomMenuUrl(netCode)

                val db = DatabaseHelper.getInstance(applicationContext).db
                cursor = db.rawQuery(query, null)

                // Only the first matching row is read, and any further rows are ignored.
                if (cursor.count > 0) {
                    if (cursor.moveToFirst()) {
                        webUrl = cursor.getString(cursor.getColumnIndex("custom_text2"))
                    }
                }

            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                cursor?.close()
            }

            return webUrl
        }
    }
}
