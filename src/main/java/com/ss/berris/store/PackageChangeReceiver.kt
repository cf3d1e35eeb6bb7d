/*
 * Watches package add and remove broadcasts and, when the affected package is the theme shown by
 * the given ThemeStoreView, redraws that view's buttons as installed on add or not installed on
 * remove; every other action or package returns early.
 */
package com.ss.berris.store

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager

class PackageChangeReceiver(private val themeStoreView: ThemeStoreView) : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val pm = context.packageManager

        val install: Boolean
        if (intent.action == Intent.ACTION_PACKAGE_ADDED) {
            // The broadcast data is a package: URI, so dropping the scheme leaves the bare package
            // name.
            val packageName = intent.dataString.orEmpty().replace("package:", "")
            var applicationInfo: ApplicationInfo? = null
            try {
                applicationInfo = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA)
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
            }

            // A failed lookup is only logged and leaves applicationInfo null, which then compares
            // as a null package name.
            if (applicationInfo?.packageName != themeStoreView.theme.packageName) return
            install = true
        } else if (intent.action == Intent.ACTION_PACKAGE_REMOVED) {
            val packageName = intent.dataString.orEmpty().replace("package:", "")
            if (packageName != themeStoreView.theme.packageName) return
            install = false
        } else return

        themeStoreView.refreshButtons(install)
    }
}
