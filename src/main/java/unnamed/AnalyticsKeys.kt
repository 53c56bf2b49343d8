package unnamed

/** Category and action names of the SDK's trip analytics events. */
object AnalyticsKeys {
    enum class Category { trip, bluetooth }

    enum class Action { start, end, connect, disconnect }
}
