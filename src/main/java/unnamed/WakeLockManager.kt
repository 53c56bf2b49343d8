/*
 * Holds a partial wake lock while location updates have stopped arriving. start() posts a tick on
 * the main looper. Each tick compares the time since the last onLocationUpdate() with the minimum
 * gap, acquires the lock once that gap is reached and releases it otherwise, then reposts itself
 * every tickerPeriodMillis while running is set. stop() clears running, removes the pending tick
 * and releases the lock. The companion sends log lines to PingManager and reports whether the
 * device supports partial wake locks.
 */
package unnamed

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.PowerManager
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference

class WakeLockManager (
    private val tickerPeriodMillis: Long,
    private val maxLockLifetimeSec: Long,
    acquireLockMinTimeSeconds: Long,
    context: Context
) {
    /**
     * Ticks run on the main thread, whatever thread called start().
     */
    private val handler = Handler(Looper.getMainLooper())
    private val powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager
    private val clock: Clock

    private val running = AtomicBoolean(false)
    /**
     * Starts at zero, so the first tick sees a very large gap and acquires the lock until a
     * location arrives.
     */
    private var lastLocationMillis: Long = 0
    private val minAcquireMillis = TimeUnit.SECONDS.toMillis(acquireLockMinTimeSeconds)
    private var lockAcquiredAt: Long = 0
    private val lockTag = "drv_loc_lock"
    private val wakeLockRef = AtomicReference<PowerManager.WakeLock?>(null)

    private var lastTickAt: Long = 0

    companion object LockLogger {

        @Suppress("PrivatePropertyName")
        private const val TAG = "LocLockMan"

        /**
         * Read once, when the companion is initialised.
         */
        private val debugEnabled = ServiceLocator3.applicationApi.testingLevel() > 0

        fun logTagged(tag: String?, message: String) {
            logMessage(tag.orEmpty().ifEmpty { "LocLockMan" }, message)
        }

        /**
         * With trace false the message is dropped. higherTrace selects the lock_ext event type
         * instead of lock_basic.
         */
        fun logMessage(tag: String?, msg: String?, trace: Boolean = true, higherTrace: Boolean = false) {
            if (trace.not()) return
            PingManager.instance.logMessage(if (higherTrace) PingManager.EventType.lock_ext else PingManager.EventType.lock_basic, "$tag | $msg")
        }

        val isDebugEnabled: Boolean
            get() = debugEnabled

        /** Whether the device supports the partial wake lock this manager holds. */
        fun isSupported(): Boolean {
            val pm = ServiceLocator3.appContext.getSystemService(Context.POWER_SERVICE) as PowerManager
            return pm.isWakeLockLevelSupported(PowerManager.PARTIAL_WAKE_LOCK)
        }
    }

    init {
        clock = Clock.ClockFactory.create()
    }

    private val tickRunnable = Runnable { onTick() }

    private fun acquireWakeLock(): PowerManager.WakeLock {
        val wl = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, lockTag)
        // Not reference-counted, so one release() frees it however often it was acquired. The
        // timeout lets the system drop it after maxLockLifetimeSec even if it is never released.
        wl.setReferenceCounted(false)
        val maxTimeoutMillis = TimeUnit.SECONDS.toMillis(maxLockLifetimeSec)
        wl.acquire(maxTimeoutMillis)
        lockAcquiredAt = clock.currentTimeMillis()
        logMessage(tag = TAG, msg = "acquire WL")
        return wl
    }

    private fun acquireIfNotHeld(reason: String) {
        if (!isHeld) {
            logMessage(TAG, reason)
            wakeLockRef.set(acquireWakeLock())
        }
    }

    @Synchronized
    fun onTick() {
        if (running.get()) {
            val now = clock.currentTimeMillis()
            val locGap = now - lastLocationMillis
            val tickDelta = now - lastTickAt
            lastTickAt = now

            // A gap of more than 2 s between ticks is logged as an alarm, and only alarms reach
            // the log. The first tick always counts as one, because lastTickAt starts at zero.
            val isAlarm = tickDelta > 2000L

            logMessage(TAG, "alarm= $isAlarm, tickDelta=$tickDelta, sec=${MathUtil.round(tickDelta / 1000.0)}", trace = isAlarm)

            // Example: with acquireLockMinTimeSeconds = 30, minAcquireMillis is 30000. A location
            // 45 s old acquires the lock, and one 10 s old releases it.
            if (locGap >= minAcquireMillis) {
                acquireIfNotHeld("current LocGap=$locGap, max locGap=$minAcquireMillis")
            } else {
                releaseWakeLock()
            }
            // Reposts only while running is set, so stop() ends the loop.
            handler.postDelayed(tickRunnable, tickerPeriodMillis)
        }
    }

    fun onLocationUpdate() {
        val now = clock.currentTimeMillis()
        val delta = now - lastLocationMillis
        // Updates arriving less than 1.6 s apart are logged under the extended event type.
        logMessage(TAG, "new location, delta: $delta, sec=${MathUtil.round(delta / 1000.0)}", higherTrace = delta < 1600L)
        lastLocationMillis = now
    }

    private fun releaseWakeLock() {
        if (isHeld) {
            wakeLockRef.get()?.release()
            wakeLockRef.set(null)
            logMessage(TAG, "release WL, held=${clock.currentTimeMillis() - lockAcquiredAt}, sec=${MathUtil.round((clock.currentTimeMillis() - lockAcquiredAt) / 1000.0)}")
            lockAcquiredAt = 0
        }
    }

    @Synchronized
    fun start() {
        if (!running.get()) {
            logMessage(TAG, "starting")
            running.set(true)
            handler.post(tickRunnable)
        }
    }

    @Synchronized
    fun stop() {
        if (running.get()) {
            running.set(false)
            handler.removeCallbacks(tickRunnable)
            releaseWakeLock()
            logMessage(TAG, "stopped")
        }
    }

    val isHeld: Boolean
        get() {
            return wakeLockRef.get() != null
        }
}
