/*
 * Turns screen on and off broadcasts into trip events. The reporter subscribes to both actions and
 * builds one event per received intent, stamped with the reporter's clock.
 */
package unnamed

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.PowerManager

/** Reports the screen on/off state during a trip ("screen_state"). */
class ScreenStateReporter(context: Context, private val config: ConfigSettings, listener: EventSink) :
    TripStateReporter(context, listener) {

    override fun filter() = IntentFilter().apply {
        addAction(Intent.ACTION_SCREEN_ON)
        addAction(Intent.ACTION_SCREEN_OFF)
    }

    override fun buildEvent(sessionType: String, timing: String, intent: Intent?): BaseReport {
        // With no intent, or one with another action, the current interactive state is read from
        // PowerManager instead of being guessed.
        val on = when (intent?.action) {
            Intent.ACTION_SCREEN_ON -> true
            Intent.ACTION_SCREEN_OFF -> false
            else -> (context.getSystemService(Context.POWER_SERVICE) as PowerManager).isInteractive
        }
        // The timestamp comes from the clock at handling time, not from the intent.
        return ScreenStateEvent("screen_state", clock.now(), if (on) "on" else "off", timing, sessionType)
    }
}
