/*
 * Deletes every stored Theme2 row through an ActiveAndroid query when invoked with a position and
 * a value, the call shape ConfigAdapter uses for item listeners.
 */
package com.ss.berris.configs

import com.activeandroid.query.Delete
import com.ss.berris.themes.Theme2

internal object ClearThemesAction : (Int, String) -> Unit {
    override fun invoke(p1: Int, p2: String) {
        clearThemes(p1, p2)
    }

    private fun clearThemes(index: Int, value: String) {
        Delete().from(Theme2::class.java).execute<Theme2>()
    }
}
