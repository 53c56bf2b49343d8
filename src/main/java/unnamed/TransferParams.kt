package unnamed

/**
 * The "params" section of the data_transfer config; the SDK reads none of its fields, so Gson
 * leaves whatever the server sends there unmapped.
 */
class TransferParams
