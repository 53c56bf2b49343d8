package unnamed

import android.content.Context

/**
 * The signed-in driver as the app's SDK listener sees it: the active driver's guid, that
 * driver's record from the drivers store, and clearing the stored identity on logout.
 */
object DriverSession {

    /** The active driver's guid, or null when nobody is signed in. */
    @JvmStatic
    fun getUserId(): String? = ServiceLocator3.userData.activeGuid

    /** The cached record of the driver with this guid, or null when the store does not hold it. */
    @JvmStatic
    fun getDriverData(guid: String?): DriverData? =
        guid?.let { ServiceRegistry.driversStore.getItemById(it) }

    /** Forgets the signed-in driver's identity and contact details. */
    @JvmStatic
    fun clear(context: Context) {
        val prefs = ServiceLocator3.userData
        prefs.driverGuid = null
        prefs.guid = null
        prefs.enrollmentId = null
        prefs.email = null
        prefs.avatarUrl = null
        prefs.partnerId = null
        prefs.partnerKey = null
        prefs.userId = 0
    }
}
