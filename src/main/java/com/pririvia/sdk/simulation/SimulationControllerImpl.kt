/*
 * Turns a caller-supplied array of Location fixes into a simulated trip and hands it to the
 * SimDispatcher for playback. startRecordingTrip rejects an empty array and checks every
 * coordinate through DeviceUtils. It then rewrites the timestamps to a one-second sequence, builds
 * SimData with generateSimData, wraps it in a SimPlaybackSource and starts real-time or
 * fast-forward playback by mode. TripRecordingManager's recording flag gates both calls: a start
 * is refused while a trip is recording, and a stop is refused when none is.
 */
package com.pririvia.sdk.simulation

import android.location.Location
import android.util.Log
import com.pririvia.sdk.simulation.SimulationController.RecordingMode

import com.pririvia.simulation.data.LocationSample
import com.pririvia.simulation.data.SimData
import com.pririvia.simulation.data.SimSample
import com.pririvia.simulation.dispatcher.SimDispatcher

import unnamed.DeviceUtils
import unnamed.SimPlaybackSource
import unnamed.ServiceLocator
import unnamed.TripRecordingManager

internal class SimulationControllerImpl(
       val dispatcher: SimDispatcher
) : SimulationController {

    /**
     * Overwrites the time of each caller-owned Location in place, starting from the current
     * wall-clock time; for three samples starting at T the times become T, T+1000 and T+2000 ms.
     */
    private fun fillWithOneSecTimeStamps(samples: Array<Location>) {
        // after this are samples interval is 1 second.
        var currentTime = System.currentTimeMillis()
        for (sample in samples) {
            sample.time = currentTime
            currentTime += 1000
        }
    }

    /**
     * Needs a non-empty array, because the first sample's time becomes the trip start;
     * startRecordingTrip checks this before calling. Each location becomes a LocationSample whose
     * TSC and TSD times are equal and whose deltas are offsets from that start, so after
     * one-second filling the first sample has deltas of 0 and the third has 2000.
     */
    private fun generateSimData(locSamples: Array<Location>): SimData {
        val simData = SimData()
        simData.tripStartTime = locSamples[0].time

        locSamples.forEach { sample ->
            val locSample =
                    LocationSample().apply {
                        latLon = doubleArrayOf(sample.latitude, sample.longitude)
                        timeTSC = sample.time
                        speed = sample.speed
                        bearing = sample.bearing
                        accuracy = sample.accuracy
                        timeTSD = timeTSC
                        deltaTimeTSC = timeTSC - simData.tripStartTime
                        deltaTimeTSD = timeTSD - simData.tripStartTime
                    }

            // Samples that share a timestamp share one list under that key. One-second filling
            // gives distinct keys.
            if (simData.locationsMap.containsKey(locSample.timeTSD)) {
                simData.locationsMap[locSample.timeTSD]?.add(locSample)
            } else {
                simData.locationsMap[locSample.timeTSD] = arrayListOf<SimSample>(locSample)
            }
        }
        return simData
    }

    /**
     * Stops at the first coordinate DeviceUtils rejects; timestamps are rewritten only when every
     * sample passes, so a rejected array goes back to the caller unchanged.
     */
    private fun validateAndPrepareSamples(samples: Array<Location>): Boolean {
        // validate locatons first
        var isValid = true

        for (sample in samples) {
            if (!DeviceUtils.isValidLatLng(sample.latitude, sample.longitude)) {
                isValid = false
                break
            }
        }
        if (isValid) {
            fillWithOneSecTimeStamps(samples)
        }
        return isValid
    }

    override fun startRecordingTrip(mode: RecordingMode, samples: Array<Location>): Boolean {
        // An empty array is rejected without starting anything.
        if (samples.isEmpty()) {
            return false
        }
        // invalid samples are rejected before anything is played back
        var isValid = true
        if (!validateAndPrepareSamples(samples)) {
            Log.e("Drive-It", "Drive-It SDK, Invalid samples input!")
            return false
        }

        // Checked only after validation, so an invalid array is rejected even while a trip is
        // already recording.
        val trMng: TripRecordingManager = TripRecordingManager.getInstance()
        if (!trMng.isRecordingTrip()) {
            val simData = generateSimData(samples)
            val source = SimPlaybackSource()
            source.setAndPrepare(simData)

            // NORMAL passes three extra true flags to runRealTimeSimulation, while FAST_FORWARD
            // passes only the context and the source.
            when (mode) {
                RecordingMode.NORMAL ->
                        dispatcher.runRealTimeSimulation(
                                ServiceLocator.appContext,
                                source,
                                true,
                                true,
                                true,
                        )
                RecordingMode.FAST_FORWARD ->
                        dispatcher.runFastForwardSimulation(
                                ServiceLocator.appContext,
                                source,
                        )
            }
            Log.i("Drive-It", "Drive-It SDK started recording trip simulation")
            // The samples passed validation and playback has been started.
            return isValid
        } else {
            Log.e("Drive-It", "Simulation of trip is already in progress!") // TODO improve logs
            return false
        }
    }

    /**
     * Gated on the same TripRecordingManager flag that startRecordingTrip checks, so calling it
     * when nothing records only logs an error and returns false.
     */
    override fun stopRecordingTrip(): Boolean {
        val trMng = TripRecordingManager.getInstance()
        if (trMng.isRecordingTrip()) {
            dispatcher.stopSimulation(ServiceLocator.appContext)
            Log.i("Drive-It", "Drive-It SDK stopped recording trip simulation")
            return true
        } else {
            Log.e("Drive-It", "No trip simulation is currently running!")
            return false
        }
    }
}
