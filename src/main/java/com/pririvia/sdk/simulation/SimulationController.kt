package com.pririvia.sdk.simulation

import android.location.Location

interface SimulationController {
    /**
     * Selects how the samples are played back: NORMAL starts the real-time simulation,
     * FAST_FORWARD starts the fast-forward simulation.
     */
    enum class RecordingMode {
        NORMAL,
        FAST_FORWARD
    }

    /**
     * Starts recording a trip with a specified mode and list of locations.
     *
     * @param mode The recording mode to use.
     * @param samples The list of locations samples to record.
     * @return False if the samples are invalid or a trip simulation is already running, true otherwise.
     */
    fun startRecordingTrip(
            mode: RecordingMode,
            samples: Array<Location>,
    ): Boolean

    /**
     * Stops recording a trip.
     *
     * @return True if the recording stopped successfully, false otherwise.
     */
    fun stopRecordingTrip(): Boolean
}
