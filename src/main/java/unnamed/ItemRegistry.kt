/*
 * Keeps string-keyed store items in insertion order and returns the live map.
 */
package unnamed

class ItemRegistry : BaseStore() {

    private val registry: MutableMap<String, StoreItem> = LinkedHashMap()

    fun getItems(): Map<String, StoreItem> {
        return registry
    }
}
