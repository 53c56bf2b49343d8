package unnamed

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.google.android.gms.location.ActivityRecognition
import com.google.android.gms.location.ActivityRecognitionClient
import com.google.android.gms.location.ActivityRecognitionResult
import com.google.android.gms.location.DetectedActivity

/**
 * Turns activity recognition broadcasts into activityEvents emissions of the probable activities.
 */
class ActivityDetector(context: Context) : LifecycleCallback {
    private val client: ActivityRecognitionClient = ActivityRecognition.getClient(context)
    private val analytics: PingManager? = PingManager.instance
    private val activityEvents: j62<List<DetectedActivity>> = j62.create()
    private var pendingIntent: PendingIntent? = null

    private val activityReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Intents without a recognition result, or whose extracted result is null, are
            // dropped.
            if (ActivityRecognitionResult.hasResult(intent)) {
                val result = ActivityRecognitionResult.extractResult(intent)
                if (result != null) {
                    activityEvents.onNext(result.probableActivities)
                }
            }
        }
    }

    override fun onStart() {
        activityEvents.onComplete()
    }

    override fun onAttach(context: Context?) {
        pendingIntent?.let {
            client.m(it)
        }

        // With a null context the unregister step is skipped.
        context?.let {
            try {
                BroadcastSender.getInstance(it).unregisterReceiver(activityReceiver)
            } catch (e: Exception) {
                // Failures while unregistering are ignored
            }
        }
    }

    companion object {
        private const val TAG = "ActivityDetector"
    }
}
