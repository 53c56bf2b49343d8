/*
 * Turns Play services activity recognition into an RxJava stream. startUpdates registers
 * activityReceiver for ACTION_RESULT broadcasts and asks the ActivityRecognitionClient to deliver
 * results through a PendingIntent aimed at ActivityDetectorService. Each result that arrives at
 * the receiver passes its probable activities to activityEvents, which observeActivities exposes.
 * stopUpdates cancels that request and unregisters the receiver. complete ends the stream for
 * good, so it belongs after the last expected result.
 */
package unnamed

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.google.android.gms.location.ActivityRecognition
import com.google.android.gms.location.ActivityRecognitionClient
import com.google.android.gms.location.ActivityRecognitionResult
import com.google.android.gms.location.DetectedActivity
import io.reactivex.subjects.PublishSubject

class ActivityDetector(context: Context) : LifecycleCallback {
    private val client: ActivityRecognitionClient = ActivityRecognition.getClient(context)
    private val analytics: PingManager? = PingManager.instance
    /**
     * A PublishSubject replays nothing, so a subscriber sees only results that arrive after it
     * subscribes.
     */
    private val activityEvents: PublishSubject<List<DetectedActivity>> = PublishSubject.create()
    /**
     * Set by startUpdates; while it is null, stopUpdates has no request to remove.
     */
    private var pendingIntent: PendingIntent? = null

    private val activityReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Intents that carry the right action but no recognition result are dropped.
            if (ActivityRecognitionResult.hasResult(intent)) {
                val result = ActivityRecognitionResult.extractResult(intent)
                if (result != null) {
                    // Play services orders this list with the most probable activity first.
                    activityEvents.onNext(result.probableActivities)
                }
            }
        }
    }

    override fun complete() {
        // Once completed, the subject ignores later onNext calls, so any result received
        // afterwards is lost.
        activityEvents.onComplete()
    }

    override fun stopUpdates(context: Context) {
        pendingIntent?.let {
            client.removeActivityUpdates(it)
        }

        context?.let {
            try {
                BroadcastSender.getInstance(it).unregisterReceiver(activityReceiver)
            } catch (e: Exception) {
                // Failures while unregistering are ignored
            }
        }
    }

    /** The probable activities of each recognition result, as they arrive. */
    fun observeActivities(): io.reactivex.Observable<List<DetectedActivity>> = activityEvents

    /**
     * Asks Play services for activity updates every intervalMillis; ActivityDetectorService
     * rebroadcasts each result as DRV_ACTIVITY_RECOGNITION_RESULT, which activityReceiver takes.
     * Without the activity recognition permission no updates come.
     */
    fun startUpdates(context: Context, intervalMillis: Long) {
        BroadcastSender.getInstance(context)
            .registerReceiver(activityReceiver, android.content.IntentFilter(ACTION_RESULT))
        // From Android 12 on, FLAG_MUTABLE lets Play services add the result extras to the intent.
        val flags = PendingIntent.FLAG_UPDATE_CURRENT or
            (if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) PendingIntent.FLAG_MUTABLE else 0)
        val intent = Intent(context, com.pririvia.core.driving.detection.activity.ActivityDetectorService::class.java)
        // A fixed request code and the same intent yield the same PendingIntent on each call, so a
        // repeated startUpdates replaces the earlier request instead of adding one.
        val pending = PendingIntent.getService(context, REQUEST_CODE, intent, flags)
        pendingIntent = pending
        try {
            client.requestActivityUpdates(intervalMillis, pending)
        } catch (e: SecurityException) {
            analytics?.logMessage(PingManager.EventType.debug, "act rec: no permission")
        }
    }

    companion object {
        private const val TAG = "ActivityDetector"
        private const val ACTION_RESULT = "DRV_ACTIVITY_RECOGNITION_RESULT"
        private const val REQUEST_CODE = 7301
    }
}
