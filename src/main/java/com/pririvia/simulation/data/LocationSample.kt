/*
 * Holds one simulated GPS fix and converts it back to a Location for playback.
 */
package com.pririvia.simulation.data

import android.location.Location
import android.location.LocationManager

class LocationSample : SimSample() {
    var latLon: DoubleArray? = null
    var alt = 0.0
    var speed = 0f // in m/s
    var bearing = 0f

    var accuracy = 0f

    init {
        type = SimSample.Type.LOCATION_SAMPLE
    }

    /**
     * Needs latLon to hold latitude at index 0 and longitude at index 1, and a null latLon throws.
     * The provider is GPS, and elapsedRealtimeNanos is taken from recalculatedTSC.
     */
    fun toLocation(): Location {
        val result = Location(LocationManager.GPS_PROVIDER)
        result.latitude = latLon!![0]
        result.longitude = latLon!![1]
        result.altitude = alt
        result.speed = speed
        result.bearing = bearing
        result.accuracy = accuracy
        result.elapsedRealtimeNanos = recalculatedTSC
        return result
    }
}
