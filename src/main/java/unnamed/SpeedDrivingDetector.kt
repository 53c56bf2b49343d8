package unnamed

import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

class SpeedDrivingDetector(internalDataProvider: Settings2)
{
    interface Listener
    {
        fun onStopSuspected()

        fun onDrivingResumed()
    }

    interface Settings2
    {
        fun getSettings(): ConfigSettings
        fun getClock(): Clock
    }

    // Settings
    private val settings = internalDataProvider.getSettings()
    private val clock = internalDataProvider.getClock()

    // State
    private var lastSpeed: Float = 0.0f
    private var lastDrivingSpeedTime: Long = 0
    private var drivingStartTime: Long = 0
    private var detectedDrivingCount: Int = 0
    private var consecutiveSpeedCount: Int = 0
    /**
     * Converted from seconds to milliseconds once, at construction. For example, 60 s becomes
     * 60000 ms.
     */
    private var noDrivingSpeedTimeout: Long = TimeUnit.SECONDS.toMillis(settings.tripDetection.tripEndConfig.timeoutDefSec.toLong())


    private val stopSuspected = AtomicBoolean(false)

    private var listener: Listener? = null

    fun onLocationUpdate(locationSrc: LocationEvent)
    {

        if (isSpeedAbove(locationSrc.speed, settings.general.drivingSpeedThreshold))
        {
            val now = clock.currentTime()

            // True when there is no earlier fast sample or the last one is under 3000 ms old. So the
            // counter grows only across closely spaced fast samples, and any longer gap resets it
            // to 0.
            if (isSpeedSampleRecent(lastDrivingSpeedTime, now, 3000))
            {
                consecutiveSpeedCount += 1

                // From the second close fast sample on, the start time moves forward to each new
                // sample's time.
                if (consecutiveSpeedCount >= 2)
                {
                    drivingStartTime = now
                }
            } else
            {
                consecutiveSpeedCount = 0
            }

            lastDrivingSpeedTime = now

            detectedDrivingCount += 1
        } else
        {
            consecutiveSpeedCount = 0
        }

        lastSpeed = locationSrc.speed
    }

    @Synchronized
    fun updateDrivingState(startReason: TripContext.TripReason)
    {
        if (!stopSuspected.get())
        {
            if (canSuspectStop(
                    lastSpeed,
                    drivingStartTime,
                    clock.currentTime(),
                    noDrivingSpeedTimeout,
                    settings.general.drivingSpeedThreshold,
                    startReason
                )
            )
            {
                stopSuspected.set(true)
                // Restarts the fast-sample count, so resuming needs DRIVING_STOP_SPEED_COUNT fast
                // samples seen after the suspected stop.
                detectedDrivingCount = 0

                listener?.onStopSuspected()
            }
        } else if (canResumeDriving(
                lastDrivingSpeedTime,
                detectedDrivingCount,
                DRIVING_STOP_SPEED_COUNT
            )
        )
        {
            stopSuspected.set(false)

            listener?.onDrivingResumed()
        }
    }

    /**
     * Can suspect a stop
     */
    fun canSuspectStop(
        lastDetectedSpeed: Float,
        lastDrivingSpeedSequence: Long,
        currentTime: Long,
        noDrvSpeedTimeOut: Long,
        validDetectedSpeed: Float,
        startReason: TripContext.TripReason
    ): Boolean
    {
        // Suspecting a stop needs all of these: a non-manual reason, a last speed below the
        // threshold, a recorded start time, and at least the timeout since it. For example, a
        // 60000 ms timeout with start 10000 passes at now = 70000.
        return (startReason != TripContext.TripReason.MANUAL
                && lastDetectedSpeed < validDetectedSpeed
                && lastDrivingSpeedSequence != 0L
                && (currentTime - lastDrivingSpeedSequence >= noDrvSpeedTimeOut))
    }

    /**
     * Can resume driving
     */
    fun canResumeDriving(
        lastDrivingSpeedTime: Long,
        detectedDrvSpeedCount: Int,
        walkingDetectStopSpeedCount: Int
    ): Boolean
    {
        // Resuming needs at least one fast sample ever seen and at least the given number counted
        // since the stop was suspected.
        return (lastDrivingSpeedTime != 0L) && (detectedDrvSpeedCount >= walkingDetectStopSpeedCount)
    }

    /**
     * Returns true if there is no previous driving speed sample or it is more recent than the timeout
     */
    fun isSpeedSampleRecent(
        lastDrivingSpeedTime: Long,
        currentTime: Long,
        lastDrvSpeedAbsoliteTimeout: Int
    ): Boolean
    {
        return ((lastDrivingSpeedTime == 0L) || (currentTime - lastDrivingSpeedTime) < lastDrvSpeedAbsoliteTimeout)
    }

    /**
     * Returns true of speed is above
     */
    fun isSpeedAbove(locationSpeed: Float, thresholdSpeed: Float): Boolean
    {
        // Strictly greater, so a speed equal to the threshold counts as not driving.
        return locationSpeed > thresholdSpeed
    }

    fun setListener(listener: Listener)
    {
        this.listener = listener
    }

    companion object
    {
        const val DRIVING_STOP_SPEED_COUNT = 4
    }
}
