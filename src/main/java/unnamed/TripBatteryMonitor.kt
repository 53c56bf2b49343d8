package unnamed

import android.content.Context

/**
 * The battery during a trip: its level and charging state at the start and the end, and on a
 * location update whenever the level has moved by at least the given step (%) or the charging
 * state changed. Each reading is a ChargingEvent in the trip's device events.
 */
class TripBatteryMonitor(private val dataSource: EventSink2) {

    private val lock = Any()
    private var lastLevel = -1
    private var lastState = -1
    private var running = false

    fun start(context: Context) {
        synchronized(lock) {
            running = true
            record(context, "start")
        }
    }

    fun stop(context: Context) {
        synchronized(lock) {
            if (!running) return
            record(context, "end")
            running = false
        }
    }

    fun onLocationUpdate(context: Context, minLevelStep: Int) {
        synchronized(lock) {
            if (!running) return
            val level = BluetoothSupport.getBatteryPercent(context)
            val state = BluetoothSupport.getChargingState(context)
            if (state != lastState || Math.abs(level - lastLevel) >= minLevelStep) {
                record(context, "changed")
            }
        }
    }

    private fun record(context: Context, timing: String) {
        lastLevel = BluetoothSupport.getBatteryPercent(context)
        lastState = BluetoothSupport.getChargingState(context)
        dataSource.addDeviceEvents(
            mutableListOf(ChargingEvent("battery", Clock.instance.now(), timing, "trip", lastLevel, lastState))
        )
    }
}
