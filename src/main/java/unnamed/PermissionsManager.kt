package unnamed

import android.app.Activity

/**
 * The onboarding permissions from Android 12 on: the base set plus nearby devices (Bluetooth scan
 * and connect).
 */
open class PermissionsManager(context: Activity) : PermissionManager(context) {

    override fun createDefaultEntities(): List<PermissionRequest> =
        (super.createDefaultEntities() + PermissionRequest(
            PermissionRequest.PermissionType.Nearby_Devices_Permission,
            PermissionManager.PermissionPriority.NearByDevicePriority.ordinal
        )).sortedWith(PermissionManager.PermissionEntityComparator<PermissionRequest>())
}
