/*
 * Holds one permission's type, priority and state flags, and decides from them whether the
 * permission can be requested now.
 */
package unnamed

class PermissionRequest(

    val type: PermissionType,
    val priority: Int = 1,
    var granted: Boolean = false,
    var deniedOnce: Boolean = false
) {

    enum class PermissionType {

        Full_Location_Permission,

        Only_BG_Location_Permission,

        Only_FG_Location_Permission,

        Phone_Permission,

        Activity_Permission,

        Nearby_Devices_Permission,

        Post_Notification_Permission,

        Storage

    }

    // A shown rationale also marks the permission as denied once
    var requestRationale: Boolean = false
        set(value) {
            field = value
            // Turning the rationale off never clears deniedOnce.
            if (value) {
                deniedOnce = value
            }
        }

    var canRequest: Boolean = true

    var active: Boolean = true


    /**
     * True only when the permission is not granted, canRequest holds and deniedOnce equals
     * requestRationale; e.g. never denied with no rationale gives true, but denied once with no
     * rationale now gives false.
     */
    fun canRequestNow(): Boolean {
        val result: Boolean = !isGranted() && canRequest && (!deniedOnce && !requestRationale || deniedOnce && requestRationale)
        return result
    }


    fun isGranted(): Boolean = granted

    /**
     * Equality and hashCode use only type, priority, granted and deniedOnce, so requests that
     * differ only in rationale, canRequest or active are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is PermissionRequest) return false

        if (type != other.type) return false
        if (priority != other.priority) return false
        if (granted != other.granted) return false
        if (deniedOnce != other.deniedOnce) return false

        return true
    }

    override fun hashCode(): Int {
        var result = type.hashCode()
        result = 31 * result + priority
        result = 31 * result + (if (granted) 1 else 0)
        result = 31 * result + (if (deniedOnce) 1 else 0)
        return result
    }

    /**
     * The canRequest label shows canRequestNow, not the raw canRequest field.
     */
    override fun toString(): String {
        return "PermissionEntity(" +
                "type=$type, " +
                "granted=$granted, " +
                "deniedOnce=$deniedOnce, " +
                "requestRationale=$requestRationale, " +
                "canRequest=${canRequestNow()}" +
                ")"
    }
}
