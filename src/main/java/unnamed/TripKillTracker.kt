package unnamed

/**
 * Remembers that the user killed (stopped) a running trip. Until the next trip ends normally the
 * transition trigger is consumed, so the same drive does not start recording again.
 */
object TripKillTracker {
    private const val KEY = "trp_kld_flg"

    fun markTripKilled() {
        ServiceLocator3.storageManager.put(KEY, true, false)
    }

    fun clear() {
        ServiceLocator3.storageManager.put(KEY, false, false)
    }

    fun wasTripKilled(): Boolean = ServiceLocator3.storageManager.getBoolean(KEY, false)
}
