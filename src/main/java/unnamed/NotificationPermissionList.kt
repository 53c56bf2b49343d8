package unnamed

import android.app.Activity

class NotificationPermissionList(context: Activity) : PermissionsManager(context) {

    /**
     * Orders by priority. Both items are cast, so anything but a PermissionRequest
     * throws ClassCastException.
     */
    class ItemPriorityComparator<T> : Comparator<Any?> {

        override fun compare(a: Any?, b: Any?): Int {
            val left = a as PermissionRequest
            val right = b as PermissionRequest
            return compareValues(left.priority, right.priority)
        }
    }

    override fun createDefaultEntities(): List<PermissionRequest> {
        val requests: List<PermissionRequest> = super.createDefaultEntities()
        val entities: MutableList<PermissionRequest> = ArrayList()

        entities.addAll(requests)
        // Its priority is the enum ordinal, so reordering NotificationPriority changes where it
        // sorts.
        entities.add(
            PermissionRequest(
                PermissionRequest.PermissionType.Post_Notification_Permission,
                PermissionManager.PermissionPriority.NotificationPriority.ordinal
            )
        )

        // The base list plus the notification request is sorted with the priority comparator.
        return entities.sortedWith(ItemPriorityComparator<Any?>())
    }
}
