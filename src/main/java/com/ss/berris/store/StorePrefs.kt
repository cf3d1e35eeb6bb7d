package com.ss.berris.store

import android.content.Context
import android.content.SharedPreferences

/**
 * What the home knows about the theme store: the newest server update it has seen and whether a
 * theme newer than what the user has looked at is waiting.
 */
class StorePrefs(context: Context) {

    private val prefs: SharedPreferences = context.getSharedPreferences("store_prefs", Context.MODE_PRIVATE)

    /** updatedAt (ms) of the newest theme fetched so far; 0 before the first fetch. */
    var lastUpdateTime: Long
        get() = prefs.getLong("last_update_time", 0L)
        set(value) = prefs.edit().putLong("last_update_time", value).apply()

    /** A new theme has been fetched and its preview is ready. */
    var hasNewTheme: Boolean
        get() = prefs.getBoolean("has_new_theme", false)
        set(value) = prefs.edit().putBoolean("has_new_theme", value).apply()

    /** Themes are fetched again only once the new one found last time has been seen. */
    fun shouldPreload(): Boolean = !hasNewTheme
}
