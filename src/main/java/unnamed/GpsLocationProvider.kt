/*
 * Fans out location fixes from a replaceable LocationPolicy to registered callbacks, and drives an
 * optional WakeLockManager when the platform supports it. recreateProvider builds the policy, and
 * the policy's location callback feeds sendResult. start and stop flip the running flag under its
 * lock and forward to both the policy and the wake-lock manager. start only starts a policy that
 * already exists, so recreateProvider must run first for updates to flow.
 */
package unnamed

import android.content.Context
import android.location.Location
import java.util.Collections
import java.util.concurrent.atomic.AtomicBoolean

class GpsLocationProvider(
    private val context: Context,
    private val config: ConfigSettings,
) : LocationProvider2 {

    /**
     * Every add, remove, clear and iteration runs under this list's own monitor.
     */
    private val subscribers = Collections.synchronizedList(mutableListOf<ResultCallback2>())
    /**
     * Also the lock for start, stop and recreateProvider, so those three never interleave.
     */
    private val running = AtomicBoolean(false)
    private val logger = PingManager.getInstance()
    private val passiveProvider: WakeLockManager?
    private var provider: LocationPolicy? = null

    init {
        if(config.algoParams.isPassiveModeEnabled()) {
            logger.logMessage(PingManager.EventType.debug, "Passive mode is enabled")
        } else {
            logger.logMessage(PingManager.EventType.debug, "Passive mode is disabled")
        }
        val wakeupPeriod = config.algoParams.wakeupPeriodSeconds()
        // Null on unsupported platforms, so every use goes through a safe call.
        passiveProvider = if (WakeLockManager.isSupported()) {
            WakeLockManager(
                tickerPeriodMillis = 200L,
                maxLockLifetimeSec = config.tripDetection.passiveSearch().durationSeconds(),
                acquireLockMinTimeSeconds = wakeupPeriod,
                context = context,
            )
        } else {
            null
        }
    }

    private fun sendResult(location: Location) {
        val result = LocationEvent(location)
        // Iterating a synchronized list needs its own lock; callbacks run under it over a copy,
        // since a trip start adds listeners (the crash detector) from inside onResult.
        synchronized(subscribers) {
            subscribers.toList().forEach { subscriber ->
                subscriber.onResult(result)
            }
        }
        // The wake-lock manager hears of each fix only after all subscribers have run.
        passiveProvider?.onLocationUpdate()
    }

    override fun removeListener(listener: ResultCallback2) {
        synchronized(subscribers) {
            subscribers.remove(listener)
        }
    }

    override fun addListener(listener: ResultCallback2) {
        synchronized(subscribers) {
            subscribers.add(listener)
        }
    }

    override fun reset() {
        provider?.release()
        synchronized(subscribers) {
            subscribers.clear()
            passiveProvider?.stop()
        }
    }

    fun recreateProvider(priority: LocationPolicy.LocationPriority) = synchronized(running) {
        // Releases the old policy before building its replacement, whose fixes reach subscribers
        // through sendResult.
        provider?.release()
        provider = LocationPolicy(
            context,
            priority,
            config,
        ) { newLocation ->
            sendResult(newLocation)
        }
        // When already running, the new policy starts at once; otherwise a later start call starts
        // it.
        if (running.get()) {
            provider?.startUpdates()
        }
    }

    override fun start() = synchronized(running) {
        // Repeated start calls do nothing until stop clears the flag.
        if (!running.get()) {
            running.set(true)
            logger.logMessage(PingManager.EventType.debug, "start gps location updates")
            provider?.startUpdates()
            passiveProvider?.start()
        }
    }

    override fun stop() = synchronized(running) {
        if (running.get()) {
            running.set(false)
            logger.logMessage(PingManager.EventType.debug, "stop gps location updates")
            provider?.stopUpdates()

            passiveProvider?.stop()
        }
    }

    /**
     * Null until recreateProvider has built a policy.
     */
    override fun getLastLocation() = provider?.lastLocation()

    fun switchProvider(priority: LocationPolicy.LocationPriority) {
        recreateProvider(priority)
    }
}
