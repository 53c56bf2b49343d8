package unnamed

/**
 * The GPS trail around a crash as the report carries it, one entry per fix in each list.
 */
class SensorWindow {
    var accuracies: List<Int>? = null
    var latLongPairs: List<List<Double>>? = null
    var speeds: List<Double>? = null
    var timestamps: List<Long>? = null
    var secondaryTimestamps: List<Long>? = null
}
