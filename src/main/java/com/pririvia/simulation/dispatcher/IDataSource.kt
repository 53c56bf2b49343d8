/*
 * Contract for a serializable source of recorded simulation samples: it is filled from a SimData
 * through setAndPrepare, reports which location and sensor data it holds, and hands out samples
 * one at a time while hasDataForPlayback is true.
 */
package com.pririvia.simulation.dispatcher

import com.pririvia.simulation.data.SampleHolder
import com.pririvia.simulation.data.SimData
import com.pririvia.simulation.data.SimSample
import java.io.Serializable

interface IDataSource : Serializable {
    fun hasDataForPlayback(): Boolean
    fun getNextDataSampleForPlayback(): SampleHolder?
    fun getLocations(): MutableList<SimSample>?
    fun getTimeLine(): MutableList<SimSample>?
    fun hasLocationData(): Boolean
    fun hasMainSensorData(): Boolean

    fun getInitialFirstSampleOffset(): Long

    fun getDuration(): Long

    fun setAndPrepare(newSimData: SimData)

    fun hasAccelData(): Boolean
    fun hasGyroData(): Boolean
    fun hasMagnetData(): Boolean
    fun hasBaroData(): Boolean

    fun getSimData(): SimData?

    fun getAdditionalDuration(): Long

    fun setRange(start: Int, end: Int)
    fun reset()
}
