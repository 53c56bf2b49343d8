/*
 * An Android service that runs a trip recording fed by simulated data instead of live inputs. Each
 * onStartCommand parses the intent into TripStartArgs and builds a TripController wired to
 * ServiceLocator3's managers and to a SimulationPlayer over the locator's data source. It then
 * starts the controller with a new TripContext in RECORDING mode. The controller calls back
 * through the ServiceCallbacks overrides to show or update the foreground notification with id 1
 * and to ask for shutdown. When no data source exists the recorder stays uninitialized and the
 * service finishes at once.
 */
package com.pririvia.simulation

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent

import com.pririvia.core.common.wrk.WorkScheduler

import unnamed.TripController
import unnamed.SensorStreamManager
import unnamed.WalkingEventTracker
import unnamed.ServiceHelper
import unnamed.TripStartArgs
import unnamed.SimulationPlayer
import unnamed.TripContext
import unnamed.StopState
import unnamed.ConfigSettings
import unnamed.DeviceStateSource
import unnamed.ServiceLocator
import unnamed.ServiceLocator3
import unnamed.SensorProvider
import unnamed.MockServiceController
import unnamed.TrackingCoordinator
import unnamed.WakefulIntentService

/*
 * The simulation of calling start trip
 * */
class SimTripRecorderService : WakefulIntentService(), TripController.ServiceCallbacks {

    /**
     * Pointer for trip recorder.
     * */
    private lateinit var recorderExecutor
            : TripController
    // - members
    private lateinit var startConditions: TripStartArgs
    lateinit var state: TripContext

    /**
     * Builds the recorder only when ServiceLocator3.dataSource is non-null; otherwise
     * recorderExecutor stays uninitialized, which onStartCommand detects. It reads
     * startConditions, so it must run after onStartCommand assigns them.
     */
    private fun createRecorderExecutor() {
        val serviceLocator = ServiceLocator3
        serviceLocator.dataSource?.let { dataSource ->
            val builder = TripController.Builder(applicationContext)
            val configSettings = serviceLocator.configController.config

            builder.setConfig(configSettings)
            builder.setStorageManager(serviceLocator.storageManager)

            builder.setDeviceManager(serviceLocator.brandsDeviceManager)
            builder.setFileManager(serviceLocator.tripFileManager)
            builder.setNetworkManager(serviceLocator.networkManager)

            val player =
                    SimulationPlayer(
                            startConditions.simulationType,
                            dataSource,
                            object : SimulationPlayer.PlaybackListener {
                                // When playback ends and the trip is not meant to be kept on stop,
                                // the save decision is handed to APP_DECIDE; with keepTripOnStop
                                // set, nothing changes here.
                                override fun onPlaybackComplete() {
                                    if (!startConditions.keepTripOnStop) {
                                        recorderExecutor.setDataMode(
                                                StopState.SaveMode.APP_DECIDE
                                        )
                                    }
                                }

                                // Read through state on each access, so it sees the TripContext
                                // that onStartCommand assigns after this listener is created and
                                // before start2 runs.
                                override val tripStartTime: Long
                                    get() = state.tripTimeStamp
                            },
                    )
            // === Mock sensor subsystem creation ===
            val sensorProvider: SensorProvider =
                    if (startConditions.simulationType === TripStartArgs.SimulationType.SIMULATION_GPS_ONLY)
                            SensorStreamManager(applicationContext)
                    else player

            val eventsProvider: DeviceStateSource =
                    if (startConditions.simulationType === TripStartArgs.SimulationType.SIMULATION_GPS_ONLY)
                            TrackingCoordinator(
                                    object :
                                                    TrackingCoordinator.Dependencies {
                                                override val context: Context
                                                    get() = applicationContext

                                                override val config: ConfigSettings
                                                    get() = ServiceLocator3.configController.config
                                            }
                            )
                    else player

            // The player is the location provider whatever the simulation type.
            builder.setLocationProvider(player)
            builder.setSensorProvider(sensorProvider)
            builder.setEventsProvider(eventsProvider)
            // Registers this service so the controller can reach the ServiceCallbacks methods
            // below.
            builder.setExecutionListener(this)

            recorderExecutor = builder.build()
        }
    }

    // override

    override fun onCreate() {
        super.onCreate()
        // Started here and stopped again in requestStopService.
        WalkingEventTracker.getInstance().start(applicationContext)
    }

    override fun onDestroy() {
        super.onDestroy()

        // The recorder exists only if onStartCommand was able to build it.
        if (::recorderExecutor.isInitialized) {
            recorderExecutor.onServiceDestroy()
        }
    }

    override fun onStartCommand(
            intent: Intent,
            flags: Int,
            startId: Int,
    ): Int {
        // Each start command re-parses its intent and rebuilds the recorder, replacing the earlier
        // start arguments.
        startConditions = TripStartArgs(intent)

        createRecorderExecutor()
        if (!::recorderExecutor.isInitialized) {
            finishService()
            return START_NOT_STICKY
        }
        state =
                TripContext(
                        startConditions.startReason,
                        TripContext.StartMode.RECORDING,
                        startConditions.tripId,
                        startConditions.triggeredTripIds,
                        startConditions.keepTripOnStop,
                        startConditions.simulationCrashUpdateDisabled,
                )
        // The simulation type is set on the context after construction, since it is not among the
        // constructor arguments passed above.
        state.mode = startConditions.simulationType
        recorderExecutor.start2(state)

        // START_NOT_STICKY means the system does not recreate the service after killing it unless
        // start intents are still pending.
        return START_NOT_STICKY
    }

    /**
     * Called by the controller when recording ends: schedules a location sync, stops walking
     * tracking, drops the foreground state for notification id 1 and finishes the service.
     */
    override fun requestStopService() {
        WorkScheduler.scheduleFreqLocationSync()
        WalkingEventTracker.getInstance().stop(this.applicationContext)
        MockServiceController.stopForeground(this, 1)
        finishService()
    }

    /**
     * Uses id 1, the same id that updateForegroundNotification reposts and requestStopService
     * removes.
     */
    override fun showForegroundNotification(notification: Notification) {
        startForeground(1, notification)
        ServiceHelper.getInstance().markForeground(this)
    }

    override fun updateForegroundNotification(notification: Notification) {
        val nm: NotificationManager =
                this.getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        nm.notify(1, notification)
    }

    override fun restartLongTripDetection() {
    }
}
