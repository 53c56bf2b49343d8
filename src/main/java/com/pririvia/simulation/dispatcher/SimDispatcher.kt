/*
 * Entry points that start a simulated trip from an IDataSource, either fast-forward or in real
 * time with extra options, and stop it again.
 */
package com.pririvia.simulation.dispatcher

import android.content.Context

interface SimDispatcher {
    fun runFastForwardSimulation(context: Context, dataSource: IDataSource)
    fun runRealTimeSimulation(
        context: Context,
        dataSource: IDataSource, stopTripOnBtDisconnect: Boolean,
        onlyGps: Boolean, disableCrashUpdates: Boolean
    )

    fun stopSimulation(context: Context)
}
