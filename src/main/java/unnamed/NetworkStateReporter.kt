/*
 * Turns Bluetooth radio state changes into trip events. filter() names the state-change broadcast,
 * and buildEvent packs the radio state, the session type and the timing it is given into a
 * BtRadioEvent stamped with the clock's current time.
 */
package unnamed

import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

/** Reports the Bluetooth radio state during a trip ("bt_radio"); car devices need it on. */
class NetworkStateReporter(context: Context, private val config: ConfigSettings, listener: EventSink) :
    TripStateReporter(context, listener) {

    override fun filter() = IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED)

    override fun buildEvent(sessionType: String, timing: String, intent: Intent?): BaseReport {
        // With no intent, the current state is read from the default adapter, and a device without
        // a Bluetooth adapter counts as off. An intent that lacks the extra yields ERROR.
        val state = intent?.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR)
            ?: (BluetoothAdapter.getDefaultAdapter()?.state ?: BluetoothAdapter.STATE_OFF)
        return BtRadioEvent("bt_radio", clock.now(), state, timing, sessionType)
    }
}
