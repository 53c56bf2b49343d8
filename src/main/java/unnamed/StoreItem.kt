package unnamed

/**
 * An entry ItemRegistry keeps under its key; it declares no members of its own.
 */
interface StoreItem
