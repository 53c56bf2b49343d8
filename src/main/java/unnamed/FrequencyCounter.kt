/*
 * Averages the instantaneous rate between consecutive timestamps, giving 0 before any interval has
 * been counted.
 */
package unnamed

class FrequencyCounter {
    var frequencySum: Float = 0f
    private var lastTimestamp: Long = 0
    private var count = 0
    val averageFrequency: Float
        get() = if (count > 0) frequencySum / count else 0f

    fun recordTimestamp(timestamp: Long) {
        // The first call only stores the timestamp, and a stored 0 counts as none. Timestamps
        // 1000, 1020, 1060 give 50 and 25, so the average is 37.5. Gaps of zero or less are not
        // counted but still move lastTimestamp.
        if (lastTimestamp != 0L) {
            val interval = timestamp - lastTimestamp
            if (interval > 0L) {
                count++
                frequencySum += 1000f / interval
            }
        }

        lastTimestamp = timestamp
    }
}
