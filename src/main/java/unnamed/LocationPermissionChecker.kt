/*
 * Fits PermissionManager to location by supplying four default requests: foreground location,
 * background location, phone and activity, sorted by priority. It treats Full_Location_Permission
 * as the group of the foreground and background location types. A request for that type is
 * answered by filtering the manager's permissions list. Every other type is passed to the base
 * class.
 */
package unnamed

import android.app.Activity
import unnamed.PermissionRequest.PermissionType
import unnamed.PermissionManager.PermissionPriority

internal class LocationPermissionChecker(context: Activity) : PermissionManager(context) {
    public override fun getPermissionsFor(type: PermissionType): MutableList<PermissionRequest>? {
        // Full location has no entry of its own, so it is built from the entries whose type is in
        // getFullLocationTypes.
        if (type == PermissionType.Full_Location_Permission) {
            val res: MutableList<PermissionRequest> = ArrayList<PermissionRequest>()
            val it = permissions.iterator()
            while (it.hasNext()) {
                val    p: PermissionRequest = it.next()
                if (getFullLocationTypes().contains(p.type)) {
                    res.add(p)
                }
            }
            // Returns null rather than an empty list when neither location entry is present.
            return if (res.isEmpty()) null else res
        } else {
            return super.getPermissionsFor(type)
        }
    }

    public override fun createDefaultEntities(): List<PermissionRequest> {
        val permissions: List<PermissionRequest> = listOf(
            PermissionRequest(
                PermissionType.Only_FG_Location_Permission,
                PermissionPriority.LocatoinFgPriority
                    .ordinal
            ),
            PermissionRequest(
                PermissionType.Only_BG_Location_Permission,
                PermissionPriority.LocatoinBgPriority
                    .ordinal
            ),
            PermissionRequest(
                PermissionType.Phone_Permission,
                PermissionPriority.PhonePriority
                    .ordinal
            ),
            PermissionRequest(
                PermissionType.Activity_Permission,
                PermissionPriority.ActivityPriority
                    .ordinal
            )
        )
        // Sorts ascending by priority ordinal, so the order follows the declaration order of
        // PermissionPriority. sortedWith is stable for equal values.
        return permissions.sortedWith(
            LocationPermissionChecker.PriorityComparator()
        )
    }

    public override fun getFullLocationTypes(): List<PermissionType> {
        return listOf(
            PermissionType.Only_FG_Location_Permission,
            PermissionType.Only_BG_Location_Permission
        )
    }

    /**
     * Priority sorter
     */
    private class PriorityComparator : Comparator<PermissionRequest> {
        /**
         * compareValues orders by the priority ints, which hold the enum ordinals set in
         * createDefaultEntities.
         */
        public override fun compare(lhs: PermissionRequest, rhs: PermissionRequest): Int {
            return compareValues(lhs.priority, rhs.priority)
        }
    }
}
