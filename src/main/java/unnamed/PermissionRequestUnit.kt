/*
 * Supplies PermissionManager's default requests for location, phone and activity permissions. Each
 * request's priority is the ordinal of its PermissionPriority entry, so the final order follows
 * the enum's declaration order, not the array order.
 */
package unnamed

import android.app.Activity
import java.util.Comparator

class PermissionRequestUnit(context: Activity) : PermissionManager(context) {

    override fun createDefaultEntities(): List<PermissionRequest> {
        val defaultSet = arrayOf(
            PermissionRequest(
                PermissionRequest.PermissionType.Full_Location_Permission,
                PermissionManager.PermissionPriority.LocatoinFgPriority.ordinal
            ),
            PermissionRequest(
                PermissionRequest.PermissionType.Phone_Permission,
                PermissionManager.PermissionPriority.PhonePriority.ordinal
            ),
            PermissionRequest(
                PermissionRequest.PermissionType.Activity_Permission,
                PermissionManager.PermissionPriority.ActivityPriority.ordinal
            ))
        // sortedWith returns a new list in ascending priority, so the lowest ordinal comes first.
        return defaultSet.asList().sortedWith(PriorityComparator())
    }

    class PriorityComparator : Comparator<PermissionRequest> {
        override fun compare(o1: PermissionRequest, o2: PermissionRequest): Int {
            // compareValues on priority gives ascending order; equal priorities compare as 0.
            return compareValues(o1.priority, o2.priority)
        }
    }
}
