package unnamed

/**
 * An element handed out by Listener.ItemsSupplier; it declares no members of its own.
 */
interface Item2
