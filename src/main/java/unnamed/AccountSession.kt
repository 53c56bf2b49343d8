package unnamed

/**
 * The signed-in driver of this device.
 */
object AccountSession {

    /** GUID of the signed-in driver, or null before sign-in. */
    @JvmStatic
    fun currentId(): String? = ServiceLocator3.userData.driverGuid
}
