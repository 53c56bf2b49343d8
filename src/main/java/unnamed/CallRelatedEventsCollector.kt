package unnamed

import android.content.Context
import android.telephony.PhoneStateListener
import android.telephony.TelephonyManager

/**
 * The phone calls during a trip, from the call state: a call starts when the phone goes off hook
 * and ends when it is idle again. A call still going on at stop() ends there. Times are ms.
 */
@Suppress("DEPRECATION")
class CallRelatedEventsCollector(private val context: Context) {

    class Call(val start: Long, var end: Long = 0L) {
        val duration: Long
            get() = if (end > start) end - start else 0L
    }

    private val lock = Any()
    private val callList = ArrayList<Call>()
    private var current: Call? = null
    private var listener: PhoneStateListener? = null

    /** The calls so far, oldest first. */
    val calls: List<Call>
        get() = synchronized(lock) { ArrayList(callList) }

    fun start() {
        val telephony = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager ?: return
        val callListener = object : PhoneStateListener() {
            override fun onCallStateChanged(state: Int, phoneNumber: String?) {
                onCallState(state, Clock.instance.now())
            }
        }
        try {
            telephony.listen(callListener, PhoneStateListener.LISTEN_CALL_STATE)
            listener = callListener
        } catch (e: SecurityException) {
            // Without the phone state permission no calls are recorded.
        }
    }

    fun stop() {
        val telephony = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
        listener?.let { telephony?.listen(it, PhoneStateListener.LISTEN_NONE) }
        listener = null
        synchronized(lock) {
            current?.end = Clock.instance.now()
            current = null
        }
    }

    private fun onCallState(state: Int, time: Long) {
        synchronized(lock) {
            if (state == TelephonyManager.CALL_STATE_OFFHOOK && current == null) {
                current = Call(time).also { callList.add(it) }
            } else if (state == TelephonyManager.CALL_STATE_IDLE && current != null) {
                current!!.end = time
                current = null
            }
        }
    }
}
