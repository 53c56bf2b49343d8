package unnamed

/**
 * The key strings are the stored names. Renaming one loses values already saved under the old
 * name.
 */
internal class DriverPrefs(
    private val storage: KeyValueStorage,
) {
    /**
     * The string getters return null when never written, and userId returns 0.
     */
    var driverGuid: String?
        get() = storage.getString("drv_guid", null)
        set(guid) {
            storage.put("drv_guid", guid, false)
        }

    var partnerKey: String?
        get() = storage.getString("p_en_i_k", null)
        set(key) {
            storage.put("p_en_i_k", key, false)
        }

    /**
     * There is no setter, so this class only reads this key.
     */
    val storedKey: String?
        get() = storage.getString("pf_j_a_t_ke", null)

    var partnerId: String?
        get() = storage.getString("drv_partner_id", null)
        set(id) {
            storage.put("drv_partner_id", id, false)
        }

    /**
     * Write-only here, since no getter reads a_log_ts.
     */
    fun setLogTimestamp(timeInMillis: Long) {
        storage.put("a_log_ts", timeInMillis, false)
    }

    var uniqueId: String?
        get() = storage.getString("PREF_UNIQUE_ID", null)
        set(uniqueId) {
            storage.put("PREF_UNIQUE_ID", uniqueId, false)
        }

    var userId: Int
        get() = storage.getInt("user_id", 0)
        set(id) {
            storage.put("user_id", id, false)
        }
}
