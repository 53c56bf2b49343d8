package unnamed

import android.content.Context
import java.util.concurrent.TimeUnit

/**
 * Collects the trip's research data: while the trip records and motion activity is enabled in the
 * config, the activity detector's recognition results go into activityRecognitionCollector;
 * researchData hands them out as the trip's research items.
 */
class ResearchDataCollector(
    private val dataSource: EventSink2,
    private val config: ConfigSettings
) {
    val activityRecognitionCollector = ActivityRecognitionCollector()
    private var detector: ActivityDetector? = null

    /** The activity records collected so far (a copy). */
    val researchData: PendingItemList?
        get() = PendingItemList().also { it.items = activityRecognitionCollector.getSamples() }

    fun start(context: Context) {
        val settings = config.tripDetection.motionActivitySettings
        if (!settings.enabled || detector != null) return
        val activityDetector = ActivityDetector(context)
        detector = activityDetector
        activityRecognitionCollector.track(activityDetector.observeActivities())
        activityDetector.startUpdates(context, TimeUnit.SECONDS.toMillis(settings.intervalSec.toLong()))
    }

    fun stop(context: Context) {
        val activityDetector = detector ?: return
        activityDetector.stopUpdates(context)
        activityDetector.complete()
        activityRecognitionCollector.stop()
        detector = null
    }
}
