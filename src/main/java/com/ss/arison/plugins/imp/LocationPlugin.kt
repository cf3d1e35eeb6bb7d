/*
 * Embeds a MyLocationView as a plugin titled "NAVIGATION SYSTEM" and passes the plugin's lifecycle
 * calls on to it. createContentView attaches the signed-in user's nickname, picture and invitation
 * code if a user exists. It then returns whatever load produces and logs analytics events for
 * display, load success and failure.
 */
package com.ss.arison.plugins.imp

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.ss.aris.open.console.Console
import com.ss.arison.plugins.AbstractPluginView
import com.ss.berris.analytics.Analytics
import indi.shinado.piping.account.UserManager
import indi.shinado.piping.pipes.impl.action.mylocation.MyLocationView

class LocationPlugin(context: Context, console: Console, group: ViewGroup?) : AbstractPluginView(context, console, group) {
    override fun getTitle(): String = "NAVIGATION SYSTEM"

    /**
     * This is assigned in createContentView, so setTextColor3, detach, onPause and onResume throw
     * if they are called before it.
     */
    lateinit var locationView: MyLocationView

    override fun createContentView(parent: ViewGroup): View {
        locationView = MyLocationView(console, context, parent, "plugin")

        val user = UserManager(context).user
        // With no signed-in user, the view loads without user info.
        if(user != null) {
            val invitationCode = user.invitationCode
            val nickName = user.nickName
            val profilePic = user.profilePic
            locationView.withUserInfo(nickName, profilePic, invitationCode)
        }

        Analytics.logEvent(context, "pLocation", "display")
         return locationView.load({
             Analytics.logEvent(context, "pLocation", "loaded")
         }, {
             Analytics.logEvent(context, "pLocation", "failed")
             // On failure the permission view is replaced by a message, and tapping it opens the
             // plugin picker so the user can swap this widget for another.
             locationView.overrideGrantPermissionView("Location not found.\nTap to change widget", View.OnClickListener {
                 Analytics.logEvent(context, "pLocation", "f_click")
                 openPluginDialog()
             })
         })
    }


    override fun setTextColor3(color: Int) {
        super.setTextColor3(color)
        locationView.setButtonStyle(color)
    }

    override fun detach() {
        super.detach()
        locationView.destroy()
    }

    override fun onPause() {
        super.onPause()
        locationView.pause()
    }

    override fun onResume() {
        super.onResume()
        locationView.resume()
    }

}
