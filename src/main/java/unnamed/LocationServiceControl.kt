package unnamed

/**
 * Each ServiceAction value matches one of start, stop and update.
 */
interface LocationServiceControl {
    enum class ServiceAction {
        START, STOP, UPDATE
    }

    fun getStateFlow(): io.reactivex.Observable<StepSensorEvent>
    fun start()
    fun stop()
    fun update()
}
