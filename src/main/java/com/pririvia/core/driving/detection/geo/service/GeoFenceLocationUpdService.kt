/*
 * Runs geofence location updates as a foreground wakeful service. onCreate enters the foreground
 * and builds a GeoLocationUpdateHelper whose stop callback leaves the foreground and ends the
 * wakeful work. Each start command passes its update type to the helper, but only the first one
 * starts the helper, with the reason and last known location. The companion start method packs
 * these three values into the intent under the keys that onStartCommand reads.
 */
package com.pririvia.core.driving.detection.geo.service

import android.content.Context
import android.content.Intent
import java.util.concurrent.atomic.AtomicBoolean
import unnamed.CoreContextHolder
import unnamed.GeoLocationUpdateHelper
import unnamed.GeoPoint
import unnamed.MockServiceController
import unnamed.PingManager
import unnamed.ServiceHelper
import unnamed.WakefulIntentService

class GeoFenceLocationUpdService : WakefulIntentService() {

    lateinit var helper: GeoLocationUpdateHelper
    /**
     * Set on the first start command and never reset, so later commands to the same instance only
     * change the update type.
     */
    private var started: AtomicBoolean = AtomicBoolean()

    override fun onCreate() {
        super.onCreate()
        // The foreground is entered in onCreate with notification id 5, before any start command
        // arrives.
        startForeground(
            5,
            CoreContextHolder.applicationApi.buildServiceNotification(applicationContext),
        )
        ServiceHelper.getInstance().onForegroundStarted(this)
        PingManager.getInstance().logMessage(
            PingManager.EventType.develop,
            "geo upd service : create",
        )
        helper = GeoLocationUpdateHelper(object : GeoLocationUpdateHelper.Callback {
            override fun onStopRequested() {
                MockServiceController.stopForeground(this@GeoFenceLocationUpdService, 1)
                stopWakeful()
            }

            override fun getContext(): Context {
                return applicationContext
            }
        })
    }

    override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {
        // A missing extra gives update type 0; a missing reason is replaced by "undef" below.
        val updType: Int = intent.getIntExtra(
            "upd_tp_key", 0
        )
        val startReason =
            intent.getStringExtra("start_reason_key")
        val lastKnownLocation =
            intent.getParcelableExtra<GeoPoint>("lst_known_loc_key")
        helper.setUpdateType(updType)
        if (!started.get()) {
            PingManager.getInstance().logMessage(
                PingManager.EventType.develop,
                "geo upd service : strt cmd, reason = $startReason",
            )
            started.set(true)
            helper.start(
                if (startReason != null) startReason else "undef",
                lastKnownLocation,
            )
        }
        return START_NOT_STICKY
    }

    companion object {
        fun start(
            context: Context,
            updType: Int,
            startReason: String,
            lastKnownLocation: GeoPoint?,
        ) {
            val intent = Intent(context, GeoFenceLocationUpdService::class.java)
            intent.putExtra("upd_tp_key", updType)
            intent.putExtra("start_reason_key", startReason)
            intent.putExtra("lst_known_loc_key", lastKnownLocation)
            // Started wakefully; the matching stopWakeful runs in the helper's onStopRequested
            // callback.
            WakefulIntentService.startWakeful(context, GeoFenceLocationUpdService::class.java, intent)
        }
    }
}
