package unnamed

/**
 * Which side indicator a history row shows: LEFT for an uploaded trip, RIGHT for one not yet
 * uploaded, NONE when the trip has no side.
 */
enum class TripSide {
    LEFT,
    RIGHT,
    NONE
}
