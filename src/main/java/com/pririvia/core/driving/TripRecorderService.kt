/*
 * Runs a trip recording session as a wakeful service. Each start command turns its intent into
 * TripStartArgs, builds a fresh TripController wired to the shared core managers, and starts it in
 * recording or detection mode. The controller then calls back into the service to show or update
 * the foreground notification, to stop, and to restart long-trip detection. A long-trip check is a
 * delayed main-thread task. When it fires, it rebuilds the controller and starts it again with the
 * after-long-trip reason, reusing the last start arguments.
 */
package com.pririvia.core.driving

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import com.pririvia.core.common.wrk.WorkScheduler
import java.util.concurrent.TimeUnit
import unnamed.ConfigSettings
import unnamed.CoreContextHolder
import unnamed.GpsLocationProvider
import unnamed.LocationPolicy
import unnamed.MockServiceController
import unnamed.PingManager
import unnamed.SensorStreamManager
import unnamed.ServiceHelper
import unnamed.TrackingCoordinator
import unnamed.TripContext
import unnamed.TripController
import unnamed.TripStartArgs
import unnamed.WakefulIntentService
import unnamed.WalkingEventTracker

class TripRecorderService : WakefulIntentService(), TripController.ServiceCallbacks {

    /**
     * Replaced on every start command and on every long-trip timeout; onDestroy forwards to
     * whichever controller was built last.
     */
    private lateinit var recorderExecutor: TripController
    private lateinit var startConditions: TripStartArgs
    /**
     * Bound to the main looper, so the delayed long-trip check runs on the main thread. That check
     * is the only thing posted here, so clearing all callbacks cancels it.
     */
    private val handler: Handler = Handler(Looper.getMainLooper())

    override fun onCreate() {
        super.onCreate()
        WalkingEventTracker.getInstance().start(applicationContext)
    }

    override fun onDestroy() {
        // Drops a pending long-trip check so it cannot rebuild and start a controller after the
        // service is gone.
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
        recorderExecutor.onServiceDestroy()
    }

    override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {
        startConditions = TripStartArgs(intent)
        createRecorder()
        // A manual launch records at once; any other start begins in detection mode.
        val startMode = if (startConditions.manualLaunch)
            TripContext.StartMode.RECORDING
        else
            TripContext.StartMode.DETECTION
        recorderExecutor.start2(
            TripContext(
                startConditions.startReason,
                startMode,
                startConditions.tripId,
                startConditions.triggeredTripIds,
                startConditions.keepTripOnStop,
                startConditions.simulationCrashUpdateDisabled,
            ),
        )
        return START_NOT_STICKY
    }

    override fun requestStopService() {
        WorkScheduler.scheduleFreqLocationSync()
        // Balances the start in onCreate.
        WalkingEventTracker.getInstance().stop(applicationContext)
        MockServiceController.stopForeground(this, 1)
        stopWakeful()
    }

    override fun showForegroundNotification(notification: Notification) {
        // Uses notification id 1, the same id updateForegroundNotification posts to, so an update
        // replaces the foreground notification already shown.
        startForeground(1, notification)
        ServiceHelper.getInstance().onForegroundStarted(this)
    }

    override fun updateForegroundNotification(notification: Notification) {
        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.notify(1, notification)
    }

    override fun restartLongTripDetection() {
        scheduleLongTripCheck()
    }

    private fun onLongTripTimeout(service: TripRecorderService) {
        // Clears any other pending check first, so only the restart below comes out of this
        // timeout.
        service.handler.removeCallbacksAndMessages(null)
        // Reuses startConditions from the last start command, so the GPS priority chosen there
        // still applies.
        service.createRecorder()
        // Only the after-long-trip reason is passed, not the start command's trip id, triggered
        // ids or flags.
        service.recorderExecutor.start2(TripContext(TripContext.TripReason.AFTER_LONG_TRIP))
    }

    private fun createRecorder() {
        PingManager.getInstance().logMessage(
            PingManager.EventType.develop,
            "driving - srv rec create",
        )
        val builder = TripController.Builder(applicationContext)
        val contextHolder = CoreContextHolder
        // Config is read once here for the builder, while the events provider below re-reads it
        // through its getter on each access.
        val refConf: ConfigSettings = contextHolder.configController.config
        builder.setConfig(refConf)
        builder.setStorageManager(contextHolder.storageManager)
        builder.setDeviceManager(contextHolder.brandsDeviceManager)
        builder.setFileManager(contextHolder.tripFileManager)
        builder.setNetworkManager(contextHolder.networkManager)
        val gpsProvider = GpsLocationProvider(applicationContext, contextHolder.configController.config)
        // Manual launches use GPS_ACTIVE; every other start uses GPS_ACTIVE_PASSIVE.
        if (startConditions.manualLaunch)
            gpsProvider.switchProvider(LocationPolicy.LocationPriority.GPS_ACTIVE)
        else
            gpsProvider.switchProvider(LocationPolicy.LocationPriority.GPS_ACTIVE_PASSIVE)
        builder.setLocationProvider(gpsProvider)
        builder.setSensorProvider(SensorStreamManager(applicationContext))
        builder.setEventsProvider(TrackingCoordinator(object : TrackingCoordinator.Dependencies {
            override val config: ConfigSettings
                get() = CoreContextHolder.configController.config

            override val context: Context
                get() = applicationContext
        }))
        // Makes this service the controller's ServiceCallbacks target, so stop, notification and
        // long-trip requests land in the overrides above.
        builder.setExecutionListener(this@TripRecorderService)
        recorderExecutor = builder.build()
    }

    private fun scheduleLongTripCheck() {
        val config = CoreContextHolder.configController.config
        // Config gives seconds: for example, 3600 becomes 3,600,000 ms, and the wake lock below is
        // then requested for 3,600,005.
        val longTripTime =
            TimeUnit.SECONDS.toMillis(config.tripDetection.longTripConfig.longTripDuration.toLong())

        // Hold a wake lock slightly longer than the delayed long-trip check.
        ServiceHelper.getInstance().acquireWakeLock(applicationContext, "lng_trp_wck_lck", longTripTime + 5)
        handler.postDelayed({ onLongTripTimeout(this) }, longTripTime)
    }

    companion object
}
