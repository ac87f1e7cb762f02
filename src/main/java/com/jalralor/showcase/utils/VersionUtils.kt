/*
 * Records the installed app version in private "GLOBAL" preferences, where an unset value reads as
 * 0, and uses it to tell a first install from upgrades out of older versions.
 */
package com.jalralor.showcase.utils

import android.content.Context
import android.content.SharedPreferences

const val SUPPORTED_VERSION = 69954
const val INSTALLED_VERSION = "INSTALLED_VERSION"
fun Context.isFirstTimeInstall(): Boolean = getSharedPreferences().getInt(INSTALLED_VERSION,0) == 0
/**
 * A stored 6500, for example, is nonzero and below 69954, so this returns true.
 */
fun Context.isUpdatedFromRetiredVersion(): Boolean = isFirstTimeInstall().not() &&
        getSharedPreferences().getInt(INSTALLED_VERSION, 0) < SUPPORTED_VERSION

/**
 * Because 6400 is below SUPPORTED_VERSION, a true result here implies isUpdatedFromRetiredVersion
 * is also true.
 */
fun Context.isOldShowDb(): Boolean = isFirstTimeInstall().not() && getSharedPreferences().getInt(INSTALLED_VERSION, 0) < 6400

fun Context.getSharedPreferences(): SharedPreferences = getSharedPreferences("GLOBAL", Context.MODE_PRIVATE)
fun Context.setInstalledVersion(version: Int) {
    // apply() saves in the background, so the value may not be on disk right after this returns.
    getSharedPreferences().edit().putInt(INSTALLED_VERSION, version).apply()
}
