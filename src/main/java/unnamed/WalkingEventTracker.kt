/*
 * Counts step-detector events in a sliding time window. Once the configured minimum falls inside
 * it, the tracker logs a ping, empties the window and sends a broadcast. start, stop and
 * onSensorChanged are synchronized on this single instance, so the queue and the registered flag
 * change under one lock.
 */
package unnamed

import android.content.Context
import android.content.Intent
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import java.util.ArrayDeque
import java.util.concurrent.TimeUnit

/**
 * While a trip service runs, watches the step detector for walking (the driver left the car):
 * trip_detection.step_count.min_steps steps within window_sec are logged as a step_detector ping
 * and announced with the local broadcast ACTION_WALKING_DETECTED. Only when walking detection is
 * on for this SDK (DeviceInfo2.isWalkingDetected).
 */
class WalkingEventTracker private constructor() : SensorEventListener {

    private val steps = ArrayDeque<Long>()
    private var appContext: Context? = null
    private var registered = false

    @Synchronized
    fun start(context: Context) {
        // A second start while registered does nothing. No listener is added when the feature is
        // off or the sensor service or step sensor is absent.
        if (registered || !DeviceInfo2.getInstance().isWalkingDetected()) return
        val manager = context.getSystemService(Context.SENSOR_SERVICE) as? SensorManager ?: return
        val sensor = manager.getDefaultSensor(Sensor.TYPE_STEP_DETECTOR) ?: return
        appContext = context.applicationContext
        steps.clear()
        // registered holds registerListener's result, so a refused or permission-denied
        // registration lets a later start try again.
        registered = try {
            manager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL)
        } catch (e: SecurityException) {
            false
        }
    }

    @Synchronized
    fun stop(context: Context) {
        if (!registered) return
        (context.getSystemService(Context.SENSOR_SERVICE) as? SensorManager)?.unregisterListener(this)
        registered = false
        steps.clear()
    }

    @Synchronized
    override fun onSensorChanged(event: SensorEvent) {
        val config = ServiceLocator3.configController.config.tripDetection.stepCountConfig
        // A zero or negative minimum turns counting off.
        if (config.minSteps <= 0) return
        val now = TimeUnit.NANOSECONDS.toMillis(event.timestamp)
        steps.addLast(now)
        val windowMs = TimeUnit.SECONDS.toMillis(config.windowSeconds)
        // Drops steps older than the window, measured from the newest step. For example, with a 10
        // s window and steps at 0, 1 and 2 s, a step at 11.5 s removes the first two and keeps 2
        // s.
        while (steps.isNotEmpty() && now - steps.peekFirst()!! > windowMs) steps.pollFirst()
        if (steps.size >= config.minSteps) {
            PingManager.getInstance().logMessage(
                PingManager.EventType.step_detector, "walking: ${steps.size} steps in ${config.windowSeconds} s"
            )
            steps.clear()
            appContext?.let { BroadcastSender.getInstance(it).send(Intent(ACTION_WALKING_DETECTED)) }
        }
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}

    companion object {
        const val ACTION_WALKING_DETECTED = "com.pririvia.sdk.WALKING_DETECTED"

        private val instance = WalkingEventTracker()

        @JvmStatic
        fun getInstance(): WalkingEventTracker = instance
    }
}
