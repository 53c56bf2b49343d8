/*
 * Reports app foreground/background changes and trip start/end as AppStateEvent records to an
 * EventSink. Between start() and stop() or onTripEnd(), a local-broadcast receiver listens for
 * "background_state" intents and reports each change. Trip callbacks report the user action
 * together with the state read at that moment from the shared background-state observer. Every
 * event is timestamped by one Clock created per tracker.
 */
package unnamed

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.text.TextUtils
import androidx.localbroadcastmanager.content.LocalBroadcastManager

class TripEventTracker(
    private val context: Context,
    private val config: ConfigSettings,
    private val listener: EventSink
) : TripLifecycleControl {
    /**
     * The single clock used for every event this tracker sends.
     */
    private val appSession: Clock = Clock.ClockFactory.instance.create()
    private val backgroundStateReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(_context: Context, intent: Intent) {
            if (intent.action == "background_state") {
                val time = intent.getLongExtra("extra_background_event_time", 0)
                // A state of "fg" reports foreground, while any other non-empty value reports
                // background. A null or empty state sends nothing.
                val state = intent.getStringExtra("extra_background_event_state")
                if (!TextUtils.isEmpty(state)) {
                    if (state == "fg") {
                        listener!!.onStateChanged(listOf<BaseReport>(AppStateEvent("app_state", appSession.now(), "foreground", "changed", "trip")))
                    } else {
                        listener!!.onStateChanged(listOf<BaseReport>(AppStateEvent("app_state", appSession.now(), "background", "changed", "trip")))
                    }
                }
            }
        }
    }


    /**
     * The receiver is only registered from start() until the next stop() or onTripEnd().
     */
    override fun stop() {
        unregisterReceiver()
    }

    override fun onTripEnd() {
        // The end event is sent before the receiver is removed.
        sendTripEvent("trip", "end")
        unregisterReceiver()
    }

    override fun onTripStart() {
        // onTripStart() reports the user action "start" and onTripEnd() reports "end".
        sendTripEvent("trip", "start")
    }

    override fun start() {
        registerReceiver()
    }

    private fun registerReceiver() {
        // The filter action matches the check in onReceive.
        val filter = IntentFilter("background_state")
        LocalBroadcastManager.getInstance(context).registerReceiver(backgroundStateReceiver, filter)
    }

    private fun unregisterReceiver() {
        // Exceptions are swallowed, so stop() can run when the receiver was never registered.
        try {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(backgroundStateReceiver)
        } catch (ignore: Exception) {
        }
    }

    private fun sendTripEvent(category: String, eventUserAction: String) {
        // The state is sampled when the event is built, not taken from the last broadcast.
        val stateString = if (ServiceLocator3.instance.backgroundStateObserver.isBackground) {
            "background"
        } else {
            "foreground"
        }
        // Arguments are the event type, time, state, user action and category.
        val event = AppStateEvent(
            "app_state",
            appSession.now(),
            stateString,
            eventUserAction,
            category
        )
        listener.onStateChanged(listOf<BaseReport>(event))
    }

}
