package unnamed

import android.location.Location

/**
 * A source of location fixes for trip detection and recording; each fix reaches the listeners as
 * a LocationEvent.
 */
interface LocationProvider2 {
    fun start()
    fun stop()
    fun reset()
    fun addListener(listener: ResultCallback2)
    fun removeListener(listener: ResultCallback2)
    fun getLastLocation(): Location?
}
