package unnamed

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

/**
 * Base of the trip trackers that report one device state from system broadcasts: the state at
 * trip start (pause) and end (stop), and every change while registered (resume .. start), in the
 * same lifecycle order LocationEventReporter uses.
 */
abstract class TripStateReporter(
    protected val context: Context,
    private val listener: EventSink,
) : TripLifecycleControl {

    protected val clock: Clock = Clock.getInstance()
    private var registered = false

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(ctx: Context, intent: Intent) {
            buildEvent("trip", "changed", intent)?.let { listener.onStateChanged(listOf(it)) }
        }
    }

    /** The broadcasts that signal a change. */
    protected abstract fun filter(): IntentFilter

    /** The current state as an event; intent is the change broadcast, null for start/end. */
    protected abstract fun buildEvent(sessionType: String, timing: String, intent: Intent?): BaseReport?

    private fun send(sessionType: String, timing: String) {
        buildEvent(sessionType, timing, null)?.let { listener.onStateChanged(listOf(it)) }
    }

    override fun stop() {
        if (registered) {
            try {
                context.unregisterReceiver(receiver)
            } catch (ignored: Exception) {
            }
            registered = false
        }
    }

    override fun onTripEnd() {
        send("trip", "end")
    }

    override fun onTripStart() {
        send("trip", "start")
    }

    override fun start() {
        if (!registered) {
            context.registerReceiver(receiver, filter())
            registered = true
        }
    }
}
