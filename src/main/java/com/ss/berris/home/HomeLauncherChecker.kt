/*
 * Asks PackageManager which activity answers the home intent and classifies it against this app.
 * It can also send the user to settings or to the launcher chooser.
 */
package com.ss.berris.home

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.provider.Settings
import com.ss.common.Logger

class HomeLauncherChecker(private val context: Context) {

    private fun openHomeSettings() {
        val intent: Intent
        // Home settings exist from Lollipop on; older versions fall back to the display settings
        // screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            intent = Intent(Settings.ACTION_HOME_SETTINGS)
        } else {
            intent = Intent(Settings.ACTION_DISPLAY_SETTINGS)
        }
        // NEW_TASK lets the start succeed from a non-activity context.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        context.startActivity(intent)
    }

    val isArisHome: Boolean
        get() {
            val pm = context.packageManager
            val intent = Intent(Intent.ACTION_MAIN)
            intent.addCategory(Intent.CATEGORY_HOME)
            val home = pm.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY)
            val packageName = home.activityInfo.packageName
            // True for any package with the com.ss.a2is prefix or exactly com.ss.aris.
            return packageName.startsWith("com.ss.a2is") || "com.ss.aris" == packageName
        }

    val homeState: Int
        get() {
            val pm = context.packageManager
            val intent = Intent(Intent.ACTION_MAIN)
            intent.addCategory(Intent.CATEGORY_HOME)
            val home = pm.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY)
            val packageName = home.activityInfo.packageName
            Logger.d("HOME_INTENT_PKG", packageName)
            // Returns 0 when resolution lands in the system package android, as happens when no
            // default home is set, 1 for this app and -1 for any other launcher.
            if ("android" == packageName) {
                return 0
            } else if (context!!.packageName == packageName) {
                return 1
            }
            return -1
        }

    val isDefaultHome: Boolean
        get() = homeState == 1

    fun requestHomeSelection(): Int {
        val state = homeState
        // With another launcher as default, settings are opened; otherwise the home intent is
        // fired and 1 is returned.
        if (state == -1) {
            openHomeSettings()
            return -1
        }
        context!!.startActivity(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        return 1
    }
}
