/*
 * Saves and loads lists of models through a DataSource passed on each call, either for the whole
 * list or for a single item id.
 */
package unnamed

interface ListStorage {
    fun <K> updateItem(models: List<K>?, updateItemId: String, serializationProvider: DataSource<K>?): Boolean
    fun <K> saveAll(models: List<K>?, serializationProvider: DataSource<K>?): Boolean
    fun <T> loadItem(type: Class<T>?, updateItemId: String?, serializationProvider: DataSource<T>?): List<T>
    fun <T> loadAll(type: Class<T>?, serializationProvider: DataSource<T>?): List<T>
}
