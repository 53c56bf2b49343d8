package unnamed

/**
 * start and stop emit START and STOP, each step reading comes as UPDATE, and complete ends the
 * stream.
 */
interface LocationServiceControl {
    enum class ServiceAction {
        START, STOP, UPDATE
    }

    fun getStateFlow(): io.reactivex.Observable<StepSensorEvent>
    fun start()
    fun stop()
    fun complete()
}
