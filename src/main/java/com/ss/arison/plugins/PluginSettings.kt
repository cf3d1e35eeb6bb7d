/*
 * Stores plugin slot numbers and string settings in one private shared-preferences file. Slot
 * values sit under keys made of "slot" plus the slot index and default to -1 when unset. Export
 * copies every other key into a JSON object.
 */
package com.ss.arison.plugins

import android.content.Context
import android.content.SharedPreferences
import org.json.JSONObject

class PluginSettings(context: Context) {

    private val preferences = context.getSharedPreferences("plugin_settigns", 0)

    fun getSlot(slot: Int): Int {
        return preferences.getInt("slot$slot", -1)
    }

    fun getSetting(key: String): String {
        return preferences.getString(key, "") ?: ""
    }

    fun exportSettings(): JSONObject {
        val obj = JSONObject()
        val preferences = preferences
        for (key in preferences.all.keys) {
            // Any key that starts with "slot" is skipped, so slot assignments stay out of the
            // export, and so would a setting whose own key begins with that prefix.
            if (!key.startsWith("slot")) {
                obj.put(key, preferences.all[key])
            }
        }
        return obj
    }

    fun setSlot(slot: Int, value: Int) {
        preferences.edit().putInt("slot$slot", value).apply()
    }

    fun putSetting(key: String, value: String) {
        preferences.edit().putString(key, value).apply()
    }
}
