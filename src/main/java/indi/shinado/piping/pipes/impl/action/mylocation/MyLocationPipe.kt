/*
 * Shows a location card as a console overlay. The card shows either the user's own position, after
 * the fine-location permission is granted, or a shared location read from a pipe's executable.
 * Values carry a location parameter in "lat,lng" form and an optional name used as the title.
 * getView builds the same card for feed values. onParamsEmpty chooses between the own-location
 * path and the shared-location path and passes the view to displayView.
 */
package indi.shinado.piping.pipes.impl.action.mylocation

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.ss.aris.open.console.impl.AdvanceConsole
import com.ss.aris.open.console.impl.PermissionCallback
import com.ss.aris.open.pipes.BasePipe
import com.ss.aris.open.pipes.action.OverlayPipe
import com.ss.aris.open.pipes.entity.Pipe
import com.ss.aris.open.pipes.impl.interfaces.Viewable
import com.ss.aris.open.pipes.pri.PRI
import com.ss.berris.IDialog
import com.ss.common.Logger
import indi.shinado.piping.account.UserInfo
import indi.shinado.piping.account.UserManager
import indi.shinado.piping.config.InternalConfigs
import indi.shinado.piping.pipes.R

class MyLocationPipe(id: Int) : OverlayPipe(id), Viewable {

    override fun getDisplayName(): String {
        return "LOCATE ME"
    }

    override fun getView(parent: ViewGroup, value: String): View? {
        val pri = PRI.parse(value)
        // A value that PRI.parse cannot read yields no view.
        if (pri != null) {
            // location must be present, since !! throws when it is missing. It must also split
            // into at least two numbers: "51.5,-0.12" becomes latitude 51.5 and longitude -0.12.
            var v = pri.getParameter("location")!!
            val arr = v.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            var title = pri.getParameter("name")
            return MyLocationView(console, context, parent, "feed").load(arr[0].toDouble(), arr[1].toDouble(), title, context.getString(R.string.incoming_transmission))
        }

        return null
    }

    override fun onParamsEmpty(rs: Pipe, callback: BasePipe.OutputCallback) {
        // The default pipe asks for fine location first. Any other pipe is treated as a shared
        // location encoded in its executable.
        if (rs == defaultPipe) {

            getConsole().requestPermission(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), object : PermissionCallback {
                override fun onPermissionResult(result: Boolean, isCache: Boolean) {

                    if (result) {
                        val user: UserInfo? = UserManager(context).user
                        val view = MyLocationView(console, context, null, "me")


                        // Name, picture and invitation code are added only when a signed-in user
                        // exists.
                        user?.run { view.withUserInfo(nickName, profilePic, invitationCode, 1) }

                        // The own-location card is loaded without coordinates, unlike the shared
                        // and feed cards.
                        displayView(rs, view.load())

                    } else
                        callback.onOutput("Permission denied.")
                }
            })
        } else {
            val exec = rs.executable
            // Wraps the executable under the pipe scheme so its parameters are read the same way
            // as in getView.
            val pri = PRI("pipe", exec);
            var v = pri.getParameter("location")!!
            val arr = v.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            var title = pri.getParameter("name")
            val temp = context.getString(R.string.incoming_transmission)
            val view = MyLocationView(console, context, null, "share")

            displayView(rs, view.load(arr[0].toDouble(), arr[1].toDouble(), title, context.getString(R.string.incoming_transmission)))

            // The MORE button does something only when the context implements IDialog; then it
            // shows a setup dialog. OK enables the feed flag before opening the system
            // notification-listener settings, so the flag is stored before the app loses focus.
            view.overrideActionButton("MORE", View.OnClickListener {
                if (context is IDialog) {
                    (context as IDialog).createViewDialogWithButton(LayoutInflater.from(context).inflate(R.layout.dialog_display_location_setup_feed, null), "OK", DialogInterface.OnClickListener { dialog, _ ->
                        dialog.dismiss()
                        InternalConfigs(context).setFeedEnabled(true)
                        context.startActivity(Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"))
                    })
                }
            })
        }
    }

    /**
     * The cast requires the console to be an AdvanceConsole. The overlay is 200 by 200 and tied to
     * pipe. onViewClosed returns true, and focus changes are ignored.
     */
    private fun displayView(pipe: Pipe, view: View){

        (console as AdvanceConsole).displayOverlay(view, pipe, 200, 200, object :AdvanceConsole.ViewEventCallback{
            override fun onViewClosed(): Boolean {
                return true
            }

            override fun onFocusChange(hasFocus: Boolean) {

            }

        })
    }

    override fun resolveDefaultIcon(pipe: Pipe): Int {
        return R.drawable.ic_p_location
    }

    private fun log(msg: String){
        Logger.d("MyLocationPipe", msg)
    }

}
