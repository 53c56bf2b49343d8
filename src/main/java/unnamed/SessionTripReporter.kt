/*
 * Builds lock_state events from the broadcasts that filter() registers. A user-present broadcast
 * (unlock) always reports unlocked. A screen-off broadcast, any other action, or a null intent
 * asks KeyguardManager whether the keyguard is currently locked.
 */
package unnamed

import android.app.KeyguardManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

/** Reports whether the device is locked during a trip ("lock_state"). */
class SessionTripReporter(context: Context, private val config: ConfigSettings, listener: EventSink) :
    TripStateReporter(context, listener) {

    override fun filter() = IntentFilter().apply {
        addAction(Intent.ACTION_USER_PRESENT)
        addAction(Intent.ACTION_SCREEN_OFF)
    }

    override fun buildEvent(sessionType: String, timing: String, intent: Intent?): BaseReport {
        val locked = when (intent?.action) {
            Intent.ACTION_USER_PRESENT -> false
            else -> (context.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager).isKeyguardLocked
        }
        return LockStateEvent("lock_state", clock.now(), if (locked) "locked" else "unlocked", timing, sessionType)
    }
}
