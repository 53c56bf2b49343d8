package unnamed

/**
 * Something whose held data can be dropped, e.g. on sign-out (ServiceRegistry.clearAll).
 */
interface ClearData {
    fun clear()
}
