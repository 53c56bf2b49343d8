package unnamed

/**
 * Singleton wrapper that provides FileMetadataDao.
 */
object FileMetaStore {
    /** This store, for Java callers that reach it as FileMetaStore.Instance. */
    @JvmField val Instance = this


    /**
     * The DAO is looked up on first use, not at class load.
     */
    private val daoLazy by lazy {
        ServiceLocator3.instance.appDataBase.fileMetaDataDao()
    }

    fun getItemById(id: String?): FileMetadata? {
        // A null or empty id returns null without touching the database.
        if (!id.isNullOrEmpty()) {
            return getDao()?.openFile(id)
        }
        return null
    }

    fun insertItem(item: FileMetadata) {
        getDao()?.insert(item)
    }

    fun clearAll() {
        getDao()?.clear()
    }

    fun getDao(): SessionFileStore? {
        return daoLazy
    }

    fun updateItem(item: FileMetadata) {
        getDao()?.update(item)
    }
}
