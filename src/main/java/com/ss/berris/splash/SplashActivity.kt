/*
 * Launch screen that runs one-time setup and then hands off to Home. onCreate logs an event, runs
 * the update migration and marks the first install, then resolves a dynamic link. The link
 * callback calls startHome with the resolved script, which forwards it and the incoming flag to
 * Home, closes this screen and suppresses the transition animation.
 */
package com.ss.berris.splash

import android.content.Context
import android.content.Intent
import android.os.Bundle
import app.links.AppLinkHelper
import com.ss.berris.analytics.Analytics
import com.ss.berris.home2.Home
import com.ss.berris.home2.UpdateMigration
import com.ss.berris.impl.BerrisPreferences
import com.ss.common.launcher.ActivityUtils
import com.ss.common.launcher.PermissionActivity

/**
 * Entry screen: resolves a dynamic link, then opens [Home].
 */

class SplashActivity : PermissionActivity() {

    private fun checkDynamicLink() {
        logDebug("checking dynamic link...")
        // Home is opened only from this callback, so the splash stays up until link resolution
        // calls back.
        AppLinkHelper.utils.resolveDynamicLink(this, intent) {
            startHome(it)
        }
    }

    private fun startHome(scriptString: String?) {
        val homeIntent = Intent(this, Home::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
        if (scriptString != null) {
            homeIntent.putExtra("extra.script", scriptString)
        }
        // Forwards the launch flag given to start; 0 when the splash was opened without one.
        homeIntent.putExtra("flag", intent.getIntExtra("flag", 0))
        logDebug(homeIntent.extras?.toString())
        startActivity(homeIntent)
        finish()
        //disable transition
        overridePendingTransition(0, 0)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ActivityUtils.setUp(this)

        Analytics.logEvent(this, "sp", packageName.replace(".", "_"))
        val preferences = BerrisPreferences(this)
        val updateManager = UpdateMigration(this)
        updateManager.migrateIfNeeded()
        preferences.markFirstInstalled()
        checkDynamicLink()
    }

    companion object NAVIGATOR {
        fun start(context: Context, flag: Int) {
            val intent = Intent(context, SplashActivity::class.java)
            intent.putExtra("flag", flag)
            context.startActivity(intent)
        }
    }
}
