/*
 * Collects one simulated trip: its start time, optional start and detect points, and per-source
 * samples keyed by timestamp.
 */
package com.pririvia.simulation.data

import unnamed.GeoPoint

class SimData {
    var uid: String? = null
    var startLocation: GeoPoint? = null
    var detectLocation: GeoPoint? = null

    var tripStartTime: Long = 0
        get() = field

    /**
     * Each map groups the samples that share a timestamp into one list, while driveEvents is a
     * plain list without keys.
     */
    val accelMap: HashMap<Long, ArrayList<SimSample>> = HashMap<Long, ArrayList<SimSample>>()
    val gyrosMap: HashMap<Long, ArrayList<SimSample>> = HashMap<Long, ArrayList<SimSample>>()
    val locationsMap: HashMap<Long, ArrayList<SimSample>> = HashMap<Long, ArrayList<SimSample>>()
    val magnetMap: HashMap<Long, ArrayList<SimSample>> = HashMap<Long, ArrayList<SimSample>>()
    val baroMap: HashMap<Long, ArrayList<SimSample>> = HashMap<Long, ArrayList<SimSample>>()
    val deviceEventsMap: HashMap<Long, ArrayList<SimSample>> = HashMap<Long, ArrayList<SimSample>>()
    val driveEvents: ArrayList<DrvEventSample> = ArrayList()
}
