package unnamed

import android.location.Location
import android.os.SystemClock

/**
 * One location fix as the trip code consumes it: the fix, its wall time (ms), the time since boot
 * when it was taken (ms) and its speed (m/s).
 */
class LocationEvent @JvmOverloads constructor(
    val location: Location,
    val timestamp: Long = location.time,
    val elapsedTime: Long = if (location.elapsedRealtimeNanos > 0) location.elapsedRealtimeNanos / 1_000_000 else SystemClock.elapsedRealtime(),
    val speed: Float = location.speed,
) {
    fun getLat(): Double = location.latitude
    fun getLng(): Double = location.longitude
    fun getTime(): Long = timestamp
}
