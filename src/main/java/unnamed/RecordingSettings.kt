package unnamed

/** Recording settings of a trip. */
class RecordingSettings {
    /** How a trip's data is recorded; a new trip record starts as UNDEF. */
    enum class RecordingMode {
        UNDEF
    }
}
