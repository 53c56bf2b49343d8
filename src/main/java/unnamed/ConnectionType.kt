package unnamed

/** Kind of a connection, as its wire value. */
enum class ConnectionType(val type: String) {
    CAR("car"),
    BLUETOOTH("bluetooth"),
    WIFI("wifi"),
}
