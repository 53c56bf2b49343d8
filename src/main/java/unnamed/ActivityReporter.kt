/*
 * Turns the activity recognition results broadcast locally during tracking into "activity" state
 * events for the listener. start registers the receiver for DRV_ACTIVITY_RECOGNITION_RESULT and
 * stop unregisters it. Trip start and end change nothing.
 */
package unnamed

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import com.google.android.gms.location.ActivityRecognitionResult

/**
 * Reports the activity recognition results relayed by ActivityDetectorService (local broadcast
 * DRV_ACTIVITY_RECOGNITION_RESULT) during a trip ("activity").
 */
class ActivityReporter(
    private val context: Context,
    private val config: ConfigSettings,
    private val listener: EventSink,
) : TripLifecycleControl {

    private val clock = Clock.getInstance()
    /**
     * Guards start and stop, so repeated calls register or unregister the receiver only once.
     */
    private var registered = false

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(ctx: Context, intent: Intent) {
            if (!ActivityRecognitionResult.hasResult(intent)) return
            // Only the most probable activity is reported, and an intent whose result cannot be
            // extracted is dropped.
            val activity = ActivityRecognitionResult.extractResult(intent)?.mostProbableActivity ?: return
            // Each result becomes a one-element list stamped with the clock's current time.
            listener.onStateChanged(
                listOf(ActivityStateEvent("activity", clock.now(), activity.type, activity.confidence, "changed", "trip"))
            )
        }
    }

    override fun stop() {
        if (registered) {
            BroadcastSender.getInstance(context).unregister(receiver)
            registered = false
        }
    }

    override fun onTripEnd() {}

    override fun onTripStart() {}

    override fun start() {
        if (!registered) {
            BroadcastSender.getInstance(context).register(receiver, IntentFilter("DRV_ACTIVITY_RECOGNITION_RESULT"))
            registered = true
        }
    }
}
