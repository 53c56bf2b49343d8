package unnamed

/** What kind of vehicle a policy row shows; null leaves the row generic. */
enum class VehicleType {
    CAR,
    MOTORCYCLE,
    TRUCK,
    OTHER
}
