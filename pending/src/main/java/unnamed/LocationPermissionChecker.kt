package unnamed

import android.app.Activity
import unnamed.PermissionEntity.PermissionType
import unnamed.PermissionManager.PermissionPriority

internal class LocationPermissionChecker(context: Activity) : PermissionManager(context) {
    /**
     * For full location, returns the foreground and background entities in stored order, or null
     * rather than an empty list. Other types go to the parent class.
     */
    public override fun getPermissionsFor(type: PermissionType): List<PermissionEntity>? {
        if (type == PermissionType.Full_Location_Permission) {
            val res: MutableList<PermissionEntity> = ArrayList<PermissionEntity>()
            val it = getPermissions().iterator()
            while (it.hasNext()) {
                val    p: PermissionEntity = it.next()
                if (getFullLocationTypes().contains(p.getType())) {
                    res.add(p)
                }
            }
            return if (res.isEmpty()) null else res
        } else {
            return super.getPermissionsFor(type)
        }
    }

    /**
     * The order below does not matter. The result is sorted by PermissionPriority ordinal, that
     * is, by the enum's declaration order.
     */
    public override fun createDefaultEntities(): List<PermissionEntity> {
        val permissions: List<PermissionEntity> = listOf(
            PermissionEntity(
                PermissionType.Only_FG_Location_Permission,
                PermissionPriority.LocatoinFgPriority
                    .ordinal
            ),
            PermissionEntity(
                PermissionType.Only_BG_Location_Permission,
                PermissionPriority.LocatoinBgPriority
                    .ordinal
            ),
            PermissionEntity(
                PermissionType.Phone_Permission,
                PermissionPriority.PhonePriority
                    .ordinal
            ),
            PermissionEntity(
                PermissionType.Activity_Permission,
                PermissionPriority.ActivityPriority
                    .ordinal
            )
        )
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
    private class PriorityComparator : Comparator<PermissionEntity> {
        /**
         * Sorts in ascending ordinal order. sortedWith is stable, so equal priorities keep their
         * listed order.
         */
        public override fun compare(lhs: PermissionEntity, rhs: PermissionEntity): Int {
            return compareValues(lhs.getPriority(), rhs.getPriority())
        }
    }
}
