/*
 * Maps the method constant to a FreeMethodDialog type and shows that dialog, adding "_widget" to
 * the source.
 */
package billing

import android.app.Activity

/**
 * Offers to unlock the widget for free, by setting the launcher as the default home
 * (METHOD_SET_DEFAULT) or by earning points (METHOD_EARN_POINTS): the widget texts of
 * FreeMethodDialog, under the source "<from>_widget".
 */
class UnlockWidget4FreeDialog(private val activity: Activity, private val from: String, private val method: Int) {

    fun show() {
        // Any method other than METHOD_SET_DEFAULT gives the earn-points type, including values
        // that are neither constant.
        val type = if (method == METHOD_SET_DEFAULT) FreeMethodDialog.TYPE_SET_DEFAULT else FreeMethodDialog.TYPE_EARN_POINTS
        FreeMethodDialog(activity, from + "_widget", type).show()
    }

    companion object {
        const val METHOD_SET_DEFAULT = 0
        const val METHOD_EARN_POINTS = 1
    }
}
