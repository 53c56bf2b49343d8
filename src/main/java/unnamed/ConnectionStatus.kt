package unnamed

/** The user's verdict on a connection, as its wire value. */
enum class ConnectionStatus(val status: String) {
    UNDETERMINED("undetermined"),
    IGNORED("ignored"),
    CONFIRMED("confirmed"),
    REJECTED("rejected"),
}
