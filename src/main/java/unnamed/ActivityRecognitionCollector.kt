/*
 * Collects activity recognition results into an in-memory list of timestamped records shaped for
 * Gson. track subscribes to a stream of detected-activity lists. Each emission is turned into an
 * ActivityRecord with its arrival time and readable type names, then appended under a lock.
 * getSamples returns a copy taken under the same lock. stop disposes every subscription but keeps
 * the stored samples.
 */
package unnamed

import com.google.gson.annotations.SerializedName
import java.util.LinkedList

class ActivityRecognitionCollector {

    companion object {
        private const val TAG = "ActivityRecognitionDataCollector"
    }

    class ActivityRecord {
        @SerializedName("detected_activities")
        var detectedActivities: List<DetectedActivity> = emptyList()
        @SerializedName("timestamp")
        var timestamp: Long = 0L
    }

    class DetectedActivity {
        @SerializedName("confidence")
        var confidence: Int = 0
        @SerializedName("activity_type")
        var activityType: String? = null
    }

    private val samples = LinkedList<ActivityRecord>()
    private val lock = Any()
    /**
     * Holds every subscription made by track. After stop, RxJava disposes anything added to a
     * disposed CompositeDisposable at once, so later track calls record nothing.
     */
    private val tracker = io.reactivex.disposables.CompositeDisposable()

    fun getSamples(): LinkedList<ActivityRecord> {
        // A copy, so callers can iterate it while record keeps appending to the shared list.
        val result = LinkedList<ActivityRecord>()
        synchronized(lock) {
            result.addAll(samples)
        }
        return result
    }

    fun stop() {
        tracker.dispose()
    }

    /**
     * Records each list of probable activities the detector reports, stamped with the time it
     * arrived, until stop.
     */
    fun track(activities: io.reactivex.Observable<List<com.google.android.gms.location.DetectedActivity>>) {
        // Errors are only printed. The stream then terminates, so that subscription receives no
        // further lists.
        tracker.add(activities.subscribe({ list -> record(list) }, { e -> e.printStackTrace() }))
    }

    private fun record(list: List<com.google.android.gms.location.DetectedActivity>) {
        val entry = ActivityRecord()
        // The time of arrival in this method, not a time taken from the detector's result.
        entry.timestamp = System.currentTimeMillis()
        entry.detectedActivities = list.map { activity ->
            DetectedActivity().also {
                it.confidence = activity.confidence
                it.activityType = typeName(activity.type)
            }
        }
        synchronized(lock) {
            samples.add(entry)
        }
    }

    /**
     * Types outside these seven constants map to "unknown".
     */
    private fun typeName(type: Int): String = when (type) {
        com.google.android.gms.location.DetectedActivity.IN_VEHICLE -> "in_vehicle"
        com.google.android.gms.location.DetectedActivity.ON_BICYCLE -> "on_bicycle"
        com.google.android.gms.location.DetectedActivity.ON_FOOT -> "on_foot"
        com.google.android.gms.location.DetectedActivity.STILL -> "still"
        com.google.android.gms.location.DetectedActivity.TILTING -> "tilting"
        com.google.android.gms.location.DetectedActivity.WALKING -> "walking"
        com.google.android.gms.location.DetectedActivity.RUNNING -> "running"
        else -> "unknown"
    }

}
