/*
 * Saves and loads lists as JSON strings in key-value storage, under one key per data type or per
 * type and item id. Each DataSource reports its type for the key lookup, serializes with toJson
 * and parses with parseBody. A save and a later load meet only through the key, so both must
 * resolve to the same type and id.
 */
package unnamed

/**
 * Keeps the repositories' item lists as JSON in key-value storage under the StorageKeys key of
 * their type (per item id for the per-vehicle lists). A type without a key is not stored.
 */
class UpdateTracker(private val kvStorage: KeyValueStorage) : ListStorage {

    override fun <K> updateItem(models: List<K>?, updateItemId: String, serializationProvider: DataSource<K>?): Boolean {
        if (models == null || serializationProvider == null) return false
        // No write happens for null models, a null provider or a type without a key. In each of
        // these cases the caller gets false instead of true.
        val key = StorageKeys.keyForItem(serializationProvider.getDataType(), updateItemId) ?: return false
        kvStorage.putString(key, serializationProvider.toJson(models), false)
        return true
    }

    override fun <K> saveAll(models: List<K>?, serializationProvider: DataSource<K>?): Boolean {
        if (models == null || serializationProvider == null) return false
        val key = StorageKeys.keyFor(serializationProvider.getDataType()) ?: return false
        kvStorage.putString(key, serializationProvider.toJson(models), false)
        return true
    }

    override fun <T> loadItem(type: Class<T>?, updateItemId: String?, serializationProvider: DataSource<T>?): List<T> {
        if (serializationProvider == null || updateItemId == null) return emptyList()
        // An explicit type wins; when it is null, the provider's own data type picks the key.
        val key = StorageKeys.keyForItem(type ?: serializationProvider.getDataType(), updateItemId) ?: return emptyList()
        return read(key, serializationProvider)
    }

    override fun <T> loadAll(type: Class<T>?, serializationProvider: DataSource<T>?): List<T> {
        if (serializationProvider == null) return emptyList()
        val key = StorageKeys.keyFor(type ?: serializationProvider.getDataType()) ?: return emptyList()
        return read(key, serializationProvider)
    }

    private fun <T> read(key: String, serializationProvider: DataSource<T>): List<T> {
        val json = kvStorage.getString(key, null)
        // A missing or empty stored value gives an empty list, as does a body that parseBody
        // returns null for, so loads never return null.
        if (json.isNullOrEmpty()) return emptyList()
        return serializationProvider.parseBody(json) ?: emptyList()
    }
}
