/*
 * A TripStateReporter that reacts to power connected and disconnected broadcasts. Each one builds
 * a "charging" event.
 */
package unnamed

import android.content.Context
import android.content.Intent
import android.content.IntentFilter

/** Reports battery level and charging state during a trip ("charging"). */
class ChargingStateReporter(context: Context, private val config: ConfigSettings, listener: EventSink) :
    TripStateReporter(context, listener) {

    override fun filter() = IntentFilter().apply {
        addAction(Intent.ACTION_POWER_CONNECTED)
        addAction(Intent.ACTION_POWER_DISCONNECTED)
    }

    /**
     * The intent is not read. The battery percentage and charging state are fetched when the event
     * is built.
     */
    override fun buildEvent(sessionType: String, timing: String, intent: Intent?): BaseReport =
        ChargingEvent(
            "charging", clock.now(), timing, sessionType,
            BluetoothSupport.utils.getBatteryPercent(context),
            BluetoothSupport.utils.getChargingState(context),
        )
}
