package indi.shinado.piping.pipes.impl.action.mylocation

import android.location.Location
import com.ss.namecard.UserLocationUtil

/**
 * Location callback that ignores the received location, even null, and just runs the callback.
 */
internal class LocationReceiver(private val callback: () -> Unit) : UserLocationUtil.LocationCallback {
    override fun gotLocation(location: Location?) {
        callback()
    }
}
