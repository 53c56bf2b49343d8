/*
 * Wraps a key-value store as typed properties for the driver's identity, enrollment, activation
 * and sync state. Every getter reads storage afresh and every setter writes straight through, so
 * there is no in-memory copy to keep in step. Strings default to null and numbers to 0 when a key
 * is absent. The derived properties combine these: the request segments fall back to empty
 * strings, and a stored 0 user id reads as null.
 */
package unnamed

class DriverPrefs(
    private val storage: KeyValueStorage,
) {
    /**
     * Stored under the same key that driverId reads, so setting this also changes driverId,
     * requestUrl and activeGuid.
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
     * Read-only here: nothing in this class writes this key, so it stays null until another writer
     * stores it.
     */
    val storedKey: String?
        get() = storage.getString("pf_j_a_t_ke", null)

    var partnerId: String?
        get() = storage.getString("drv_partner_id", null)
        set(id) {
            storage.put("drv_partner_id", id, false)
        }

    /**
     * Write-only: this class has no matching getter.
     */
    fun setLogTimestamp(timeInMillis: Long) {
        storage.put("a_log_ts", timeInMillis, false)
    }

    var uniqueId: String?
        get() = storage.getString("PREF_UNIQUE_ID", null)
        set(uniqueId) {
            storage.put("PREF_UNIQUE_ID", uniqueId, false)
        }

    /**
     * 0 doubles as not set; userIdNumber and accountId turn it into null.
     */
    var userId: Int
        get() = storage.getInt("user_id", 0)
        set(id) {
            storage.put("user_id", id, false)
        }

    var deviceId: String?
        get() = storage.getString("drv_dev_id", null)
        set(id) {
            storage.put("drv_dev_id", id, false)
        }

    /**
     * Kept under its own key, apart from driverGuid; activeGuid uses it only when driverGuid is
     * null.
     */
    var guid: String?
        get() = storage.getString("drv_usr_guid", null)
        set(guid) {
            storage.put("drv_usr_guid", guid, false)
        }

    var enrollmentId: String?
        get() = storage.getString("drv_enr_id", null)
        set(id) {
            storage.put("drv_enr_id", id, false)
        }

    var activationTime: Long
        get() = storage.getLong("drv_act_ts", 0L)
        set(time) {
            storage.put("drv_act_ts", time, false)
        }

    /** The frequent-location request's segments: the enrollment (path) and the driver (url). */
    val requestPath: String
        get() = enrollmentId ?: ""

    /**
     * Empty when no driver guid is stored, so callers get a blank segment rather than null.
     */
    val requestUrl: String
        get() = driverId ?: ""

    /** The driver this device records for: the registered driver, else the activated user's guid. */
    val activeGuid: String?
        get() = driverGuid ?: guid

    val driverId: String?
        get() = driverGuid

    /** The server's user id, or null before activation stores one. */
    val userIdNumber: Int?
        get() = userId.takeIf { it != 0 }

    val accountId: Int?
        get() = userIdNumber

    var email: String?
        get() = storage.getString("drv_email", null)
        set(email) {
            storage.put("drv_email", email, false)
        }

    var avatarUrl: String?
        get() = storage.getString("drv_avatar_url", null)
        set(url) {
            storage.put("drv_avatar_url", url, false)
        }

    /** The last setup error code, 0 when the last setup succeeded or was reset. */
    var errorCode: Int
        get() = storage.getInt("drv_err_code", 0)
        set(code) {
            storage.put("drv_err_code", code, false)
        }

    var lastSyncTime: Long
        get() = storage.getLong("drv_last_sync_ts", 0L)
        set(time) {
            storage.put("drv_last_sync_ts", time, false)
        }
}
