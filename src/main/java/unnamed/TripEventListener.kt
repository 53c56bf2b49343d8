/*
 * Callbacks for a trip's lifecycle (start, pause, resume, stop, reset, finish) and for live speed,
 * score, route and state updates.
 */
package unnamed

import com.pririvia.sdk.model.TripData

interface TripEventListener {
    fun onStart()
    fun onStop()
    fun onPause()
    fun onProgress(speedKmh: Int)
    fun onResume()
    fun onReset()
    fun onScoreChanged(score: Int)
    fun onSpeedChanged(speedKmh: Int)
    fun onTripUpdated(route: TripData)
    fun onStateChanged(state: SyncListener)
    fun onFinish()
}
