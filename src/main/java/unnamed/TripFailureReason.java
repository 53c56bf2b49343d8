package unnamed;

/**
 * Why a trip could not start or was dropped, as reported to the trip-end listener.
 */
public enum TripFailureReason {
    NONE,
    UNKNOWN,
    BACKGROUND_ACTIVITY_DISABLED,
    NO_LOCATION_PERMISSION
}
