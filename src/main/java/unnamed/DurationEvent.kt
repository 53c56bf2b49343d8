package unnamed

/**
 * A timeline event that lasts: it covers b() through b() + f() (ms), e.g. a call or a stretch of
 * phone use.
 */
class DurationEvent(event: DrivingEvent) : EventWrapper(event) {

    /** How long the event lasts (ms). */
    fun f(): Long = getEvent().duration.toLong()
}
