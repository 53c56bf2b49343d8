/*
 * Loads recorded trip files into playback sources and drives simulated trips from them. Each load
 * function describes its inputs as TripSource entries, extract runs every entry's reader into one
 * shared SimData, and the result is wrapped in a prepared SimPlaybackSource. A fast-forward run
 * builds a TripController in-process, fed by a SimulationPlayer, and keeps the controller and
 * TripContext in fields that the player's callbacks read later. A real-time run instead hands the
 * source to SimTripRecorderService through a global holder and intent extras. Both start paths do
 * nothing while TripRecordingManager reports a trip being recorded.
 */
package com.pririvia.simulation.dispatcher

import android.app.Notification
import android.content.Context
import android.content.Intent
import android.os.Build
import com.valrazo.infrastructure.workers.BaseWorker
import com.pririvia.core.common.wrk.WorkScheduler
import com.pririvia.simulation.SimTripRecorderService
import com.pririvia.simulation.data.SimData
import java.io.File
import java.io.InputStream
import java.util.TreeSet
import unnamed.ConfigSettings
import unnamed.CoreContextHolder
import unnamed.ServiceHelper
import unnamed.SimDataParser
import unnamed.SimDataReader
import unnamed.SimJsonLoader
import unnamed.SimPlaybackSource
import unnamed.SimulationPlayer
import unnamed.StopState
import unnamed.StreamUtils
import unnamed.TripContext
import unnamed.TripController
import unnamed.TripFileReader
import unnamed.TripRecordingManager
import unnamed.TripSessionParser
import unnamed.TripStartArgs
import unnamed.WakefulIntentService

class SimDispatcherImpl : SimDispatcher {
    /**
     * Context of the current fast-forward trip; read lazily by the player's tripStartTime, which
     * yields 0 while this is null.
     */
    private var state: TripContext? = null
    /**
     * Controller of the running fast-forward trip; onPlaybackComplete sets it back to null once
     * playback ends.
     */
    private var tripRecorderExecutor: TripController? = null

    /**
     * Every source writes into the same SimData, so a later parser adds to what earlier ones
     * produced. A missing file or a null stream skips that source, and any exception is printed
     * and skips it as well, so the result can be partly filled or empty instead of the call
     * failing.
     */
    private fun extract(list: ArrayList<TripSource>): SimData {
        val simData = SimData()
        for (source in list) {
            try {
                var stream: InputStream? = null
                val path = source.path
                if (source.isFromAssets) {
                    stream = CoreContextHolder.appContext.assets.open(path)
                } else {
                    val file = File(path)
                    if (!file.exists()) continue
                    stream = StreamUtils.openFileStream(path)
                }

                if (stream == null) continue  // skip null streams

                source.parser.read(stream, simData)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return simData
    }

    /**
     * Always returns a prepared source, even when the file could not be read; it then wraps an
     * empty SimData.
     */
    fun loadFromCrashReport(filePath: String, isFromAssets: Boolean): IDataSource? {
        val list = ArrayList<TripSource>()
        list.add(TripSource(isFromAssets, filePath, SimDataParser()))
        val simData = extract(list)
        val simPlaybackSource: IDataSource = SimPlaybackSource()
        simPlaybackSource.setAndPrepare(simData)
        return simPlaybackSource
    }

    /**
     * Same flow as loadFromCrashReport, with TripFileReader parsing the file.
     */
    fun loadFromLocationCSV(filePath: String, isFromAssets: Boolean): IDataSource? {
        val list = ArrayList<TripSource>()
        list.add(TripSource(isFromAssets, filePath, TripFileReader()))
        val simData = extract(list)
        val simPlaybackSource = SimPlaybackSource()
        simPlaybackSource.setAndPrepare(simData)
        return simPlaybackSource
    }

    fun loadFromTripData(
        tripFile: String,
        hfPassFilePath: String?, isFromAssets: Boolean
    ): IDataSource? {
        val list = ArrayList<TripSource>()
        list.add(TripSource(isFromAssets, tripFile, TripSessionParser()))
        // The optional second file is read after the trip file into the same SimData and uses the
        // same isFromAssets flag.
        if (hfPassFilePath != null) {
            list.add(TripSource(isFromAssets, hfPassFilePath, SimJsonLoader()))
        }

        val simData = extract(list)
        val simPlaybackSource = SimPlaybackSource()
        simPlaybackSource.setAndPrepare(simData)
        return simPlaybackSource
    }

    override fun runFastForwardSimulation(context: Context, dataSource: IDataSource) {
        // A call made while any trip is recording returns without doing anything.
        if (!TripRecordingManager.getInstance().isRecordingTrip) {
            val tc = TripController.Builder(context)
            val config: ConfigSettings = CoreContextHolder.configController.config
            tc.setConfig(config)
            val storageManager = CoreContextHolder.storageManager
            tc.setStorageManager(storageManager)

            val brandsDeviceManager = CoreContextHolder.brandsDeviceManager
            tc.setDeviceManager(brandsDeviceManager)

            val tripFileManager = CoreContextHolder.tripFileManager
            tc.setFileManager(tripFileManager)

            val networkManager = CoreContextHolder.networkManager
            tc.setNetworkManager(networkManager)

            val executor = SimulationPlayer(
                TripStartArgs.SimulationType.FAST_FORWARD, dataSource,
                object : SimulationPlayer.PlaybackListener {
                    // Hands APP_DECIDE to the controller that ran the playback, then drops the
                    // reference to it.
                    override fun onPlaybackComplete() {
                        if (tripRecorderExecutor != null) {
                            tripRecorderExecutor!!.setDataMode(StopState.SaveMode.APP_DECIDE)
                        }
                        tripRecorderExecutor = null
                    }

                    // Evaluated on each access, so it sees the state assigned after the player was
                    // built.
                    override val tripStartTime: Long get() {
                        return if (state != null) state!!.tripTimeStamp else 0
                    }
                })

            // One player object supplies locations, sensor data and events to the controller.
            tc.setLocationProvider(executor)
            tc.setSensorProvider(executor)
            tc.setEventsProvider(executor)
            tc.setExecutionListener(object : TripController.ServiceCallbacks {
                override fun showForegroundNotification(notification: Notification) {
                    // do nothing
                }

                override fun updateForegroundNotification(notification: Notification) {
                    // do nothing
                }

                override fun restartLongTripDetection() {
                    // do nothing
                }

                // Schedules the upload sync with HARD_REPLACE, then calls setIdleUnlessRecording
                // on the manager.
                override fun requestStopService() {
                    WorkScheduler.scheduleS3UploadSync(BaseWorker.ReplacePolicy.HARD_REPLACE)
                    TripRecordingManager.getInstance().setIdleUnlessRecording()
                }
            })
            // Both fields are assigned before start2, so the playback callbacks can already reach
            // the controller and the trip time stamp.
            tripRecorderExecutor = tc.build()
            state = TripContext(
                TripContext.TripReason.SIMULATION, TripContext.StartMode.RECORDING,
                null, TreeSet(),
                false, false
            )
            tripRecorderExecutor!!.start2(state!!)
        }
    }

    override fun runRealTimeSimulation(
        context: Context, dataSource: IDataSource,
        stopTripOnBtDisconnect: Boolean,
        onlyGps: Boolean, disableCrashUpdates: Boolean
    ) {
        if (!TripRecordingManager.getInstance().isRecordingTrip) {
            // The data source travels through the global holder, not the intent; only flags and
            // enum values go into extras.
            CoreContextHolder.dataSource = dataSource
            // All sensors are used only when main sensor data exists and onlyGps is false; for
            // example onlyGps = true gives SIMULATION_GPS_ONLY even when sensor data is present.
            val simType = if (dataSource.hasMainSensorData() && !onlyGps)
                TripStartArgs.SimulationType.SIMULATION_ALL_SENSORS
            else
                TripStartArgs.SimulationType.SIMULATION_GPS_ONLY

            ServiceHelper.getInstance().enableService(context, SimTripRecorderService::class.java.getCanonicalName())
            val intent = Intent(context, SimTripRecorderService::class.java)
            intent.putExtra(
                "trp_sim_tp_key",
                simType
            )

            intent.putExtra("trp_sim_dsbl_cr_upd_key", disableCrashUpdates)
            // Stored inverted: stopTripOnBtDisconnect = true puts false under this key.
            intent.putExtra(
                "trp_sim_dnt_stp_trp_bdt_dt_key",
                !stopTripOnBtDisconnect
            )

            intent.putExtra("tr_st_r", TripContext.TripReason.SIMULATION)
            intent.putExtra("mnl_lnch_key", true)

            // The branch depends on the SDK level alone; both paths pass the same service class
            // and intent.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                WakefulIntentService.startWakeful(
                    context,
                    SimTripRecorderService::class.java,
                    intent
                )
            } else {
                WakefulIntentService.enqueueWakeful(
                    context,
                    SimTripRecorderService::class.java,
                    intent
                )
            }
        }
    }

    override fun stopSimulation(context: Context) {
        // Stops whichever trip is being recorded, not only one started here, using APP_DECIDE.
        if (TripRecordingManager.getInstance().isRecordingTrip) {
            TripRecordingManager.getInstance().stopDrivingManually(context, StopState.SaveMode.APP_DECIDE)
        }
    }

    /**
     * One input file with its parser; isFromAssets reads the path from the app assets instead of
     * the file system, where a missing file is skipped.
     */
    data class TripSource(
        val isFromAssets: Boolean,
        var path: String,
        var parser: SimDataReader
    )
}
