package unnamed

/**
 * One event of the step counter source: START and STOP carry no data, UPDATE carries the
 * sensor's cumulative step count and its event timestamp (elapsed-realtime nanoseconds).
 */
data class StepSensorEvent(
    val type: LocationServiceControl.ServiceAction,
    val count: Int? = null,
    val timestamp: Long? = null
)
