package unnamed

/**
 * Each ServiceAction value matches one of start, stop and update.
 */
interface LocationServiceControl {
    enum class ServiceAction {
        START, STOP, UPDATE
    }

    val stateFlow: EventStream<StepSensorEvent>
    fun start()
    fun stop()
    fun update()
}
