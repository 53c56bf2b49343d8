/*
 * Relabels each non-null intent with the activity recognition result action and rebroadcasts it
 * through BroadcastSender, keeping the extras it arrived with.
 */
package com.pririvia.core.driving.detection.activity

import android.app.IntentService
import android.content.Intent
import unnamed.BroadcastSender

class ActivityDetectorService  : IntentService("activity_detector") {
    override fun onHandleIntent(intent: Intent?) {
        if (intent != null) {
            intent.setAction("DRV_ACTIVITY_RECOGNITION_RESULT")
            val broadcaster = BroadcastSender.getInstance(applicationContext)
            broadcaster.sendBroadcast(intent)
        }
    }
}
