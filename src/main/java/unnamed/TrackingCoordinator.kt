/*
 * Drives a fixed set of trip trackers as one unit. start builds the nine trackers once, then
 * starts each one and signals a trip start. stop halts them, and endTrip tells each that the trip
 * is over. Trackers report back through onStateChanged, which forwards to the current items
 * listener. The callback stored by endTrip runs when the Bluetooth scanner's done listener fires
 * and is then cleared under a lock; refresh drops both listener and callback.
 */
package unnamed

import android.content.Context
import java.util.concurrent.atomic.AtomicBoolean

class TrackingCoordinator(private val dependencies: Dependencies) : DeviceStateSource, EventSink {

    private val trackers: ArrayList<TripLifecycleControl> = ArrayList()
    private val running = AtomicBoolean()
    private var stateListener: ItemsListener? = null
    private var callback: DeviceStateSource.Callback? = null
    private val lock = Any()

    override fun start() {
        // A repeated start while running does nothing. Trackers are built only on the first start,
        // and the same instances are restarted after stop.
        if (!running.get()) {
            running.set(true)
            if (trackers.isEmpty()) {
                createTrackers()
            }
            for (tracker in trackers) {
                tracker.start()
                tracker.onTripStart()
            }
        }
    }

    override fun stop() {
        if (running.get()) {
            running.set(false)
            for (tracker in trackers) {
                tracker.stop()
            }
        }
    }

    /**
     * The callback is kept until the Bluetooth scanner signals done or refresh clears it; if start
     * has never run, the list is empty and no tracker is told.
     */
    override fun endTrip(callback: DeviceStateSource.Callback?) {
        this.callback = callback
        for (tracker in trackers) {
            tracker.onTripEnd()
        }
    }

    override fun refresh() {
        // After this, state updates are no longer forwarded and a pending endTrip callback will
        // not fire.
        stateListener = null
        callback = null
    }

    override fun setItemsListener(listener: ItemsListener?) {
        stateListener = listener
    }

    private fun createTrackers() {
        val context = dependencies.context
        val config: ConfigSettings = dependencies.config
        trackers.add(SessionTripReporter(context, config, this))
        trackers.add(TripEventTracker(context, config, this))
        trackers.add(ChargingStateReporter(context, config, this))
        trackers.add(LocationEventReporter(context, config, this))
        trackers.add(ScreenStateReporter(context, config, this))
        trackers.add(WifiScanner(context, config, this))
        trackers.add(ActivityReporter(context, config, this))
        trackers.add(NetworkStateReporter(context, config, this))
        trackers.add(
            BluetoothTripScanner(
                context,
                config,
                this,
                object : DoneListener {
                    override fun onDone() {
                        // Runs the pending callback once and clears it together, so a later onDone
                        // finds nothing to call.
                        synchronized(lock) {
                            callback?.let {
                                it.onFinished()
                                callback = null
                            }
                        }
                    }
                })
        )
    }

    override fun onStateChanged(state: List<BaseReport>) {
        // Does nothing when no listener is set.
        stateListener?.onItemsChanged(state)
    }

    interface Dependencies {
        val context: Context
        val config: ConfigSettings
    }
}
