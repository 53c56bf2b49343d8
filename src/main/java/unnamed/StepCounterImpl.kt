/*
 * Feeds the step-counter sensor into a PublishSubject. start registers the sensor listener and
 * emits START, each reading becomes an UPDATE with its count and timestamp, and stop unregisters
 * the listener and emits STOP. The running flag keeps start and stop from acting twice, and
 * subscribers of getStateFlow see only events sent after they subscribe.
 */
package unnamed

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import unnamed.LocationServiceControl.ServiceAction
import java.util.concurrent.atomic.AtomicBoolean

internal class StepCounterImpl(context: Context) : LocationServiceControl {
    private val logger = PingManager.getInstance()

    private val running = AtomicBoolean(false)

    private val events: PublishSubject<StepSensorEvent> = PublishSubject.create()

    private val lock = Any()

    private val sensorManager = (context.getSystemService(Context.SENSOR_SERVICE) as? SensorManager)

    private val stepSensor: Sensor? = sensorManager?.getDefaultSensor(Sensor.TYPE_STEP_COUNTER)

    private val sensorListener = object : SensorEventListener {
        override fun onSensorChanged(src: SensorEvent) {
            // For a step counter the first value is the running step count since boot, cast here
            // to Int.
            events.onNext(StepSensorEvent(ServiceAction.UPDATE, src.values[0].toInt(), src.timestamp))
        }

        override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {

        }
    }

    override fun complete() {
        synchronized(lock) {
            // After completion the subject drops further events, so later start or stop calls emit
            // nothing.
            events.onComplete()
        }
    }

    @Synchronized
    override fun start() {
        synchronized(lock) {
            // start is ignored while running or when registration fails, e.g. without a sensor
            // manager; START is sent before running is set.
            if (!running.get() && sensorManager?.registerListener(
                    sensorListener,
                    stepSensor,
                    SensorManager.SENSOR_DELAY_FASTEST
                ) == true
            ) {
                logger.logMessage(PingManager.EventType.step_detector, "stp_det start")
                events.onNext(StepSensorEvent(ServiceAction.START))
                running.set(true)
            }
        }
    }

    @Synchronized
    override fun stop() {
        synchronized(lock) {

            if (running.get()) {
                sensorManager?.apply {
                    unregisterListener(sensorListener)
                    events.onNext(StepSensorEvent(ServiceAction.STOP))
                    logger.logMessage(PingManager.EventType.step_detector, "stp_det stop")
                    running.set(false)
                }
            }
        }
    }

    override fun getStateFlow(): Observable<StepSensorEvent> {
        return events
    }
}
