package unnamed

import com.google.gson.annotations.SerializedName
import java.util.LinkedList

class ActivityRecognitionCollector {

    companion object {
        private const val TAG = "ActivityRecognitionDataCollector"
    }

    class ActivityRecord {
        @SerializedName("detected_activities")
        val detectedActivities: List<DetectedActivity>? = null
        @SerializedName("timestamp")
        val timestamp: Long = 0L
    }

    class DetectedActivity {
        @SerializedName("confidence")
        val confidence: Int = 0
        @SerializedName("activity_type")
        val activityType: String? = null
    }

    private val samples = LinkedList<ActivityRecord>()
    private val lock = Any()
    private val tracker = CompositeDisposable2()

    /**
     * Returns a copy filled under the lock, so callers never hold or iterate the internal list.
     */
    fun getSamples(): LinkedList<ActivityRecord> {
        val result = LinkedList<ActivityRecord>()
        synchronized(lock) {
            result.addAll(samples)
        }
        return result
    }

    fun stop() {
        tracker.dispose()
    }

}
