/*
 * Keeps a list of permission requests for an Activity, fills their state from PermissionManager2
 * and stores which ones were denied. On construction the list is built, sorted by priority and
 * given the saved denied flags. refresh then re-reads the granted, rationale and request state of
 * each entry and saves the flags again. Lookups and checks only see types present in the list,
 * which by default holds full location and phone.
 */
package unnamed

import android.app.Activity
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import unnamed.PermissionRequest.PermissionType

open class PermissionManager(private val activity: Activity) : PermissionRequester.PermissionsSource {

    private val sourceEntityName = "PermissionSourceEntity"
    private val permissionService: PermissionManager2 = PermissionManager2.getInstance()
    /**
     * This must be set before the init block below, which reads it through permissions;
     * createDefaultEntities runs during construction, so an override cannot rely on a subclass's
     * own properties.
     */
    private val entities: MutableList<PermissionRequest> = createDefaultEntities().toMutableList()

    init {
        restoreState(permissions)
    }

    enum class PermissionPriority {
        LocatoinFgPriority,
        LocatoinBgPriority,
        PhonePriority,
        ActivityPriority,
        NearByDevicePriority,
        NotificationPriority
    }

    override val permissions: MutableList<PermissionRequest>
        get() = entities

    override fun getPermissionsFor(type: PermissionType): MutableList<PermissionRequest>? {
        // Returns a one-element list for the first matching entry, or null when the type is
        // absent, e.g. Storage with the default entries.
        return permissions.firstOrNull { it.type == type }?.let { mutableListOf(it) }
    }

    override fun refresh() {
        permissions.forEach { permission ->
            permission.granted = checkGranted(permission.type)
            // Setting requestRationale to true also sets deniedOnce, which the save below then
            // stores.
            permission.requestRationale = isPermissionActive(permission.type)
            permission.canRequest = isBackgroundOk(permission.type)
        }
        // This runs after every entry is updated, so the saved flags match this refresh.
        persistPermissionState()
    }

    override fun hasRequestsFor(type: PermissionType): Boolean {
        // Full location is checked through getFullLocationTypes, which a subclass can widen to
        // several types.
        return if (type == PermissionType.Full_Location_Permission) {
            areTypesSatisfied(getFullLocationTypes())
        } else {
            areTypesSatisfied(listOf(type))
        }
    }

    /**
     * Priorities are enum ordinals, so full location (0) sorts before phone (2).
     */
    protected open fun createDefaultEntities(): List<PermissionRequest> {
        return listOf(
            PermissionRequest(
                PermissionType.Full_Location_Permission,
                PermissionPriority.LocatoinFgPriority.ordinal
            ),
            PermissionRequest(
                PermissionType.Phone_Permission,
                PermissionPriority.PhonePriority.ordinal
            ),
        ).sortedWith(
            PermissionEntityComparator<PermissionRequest>()
        )
    }

    /**
     * The when has no else branch, so a new PermissionType needs a branch here and in
     * isPermissionActive.
     */
    private fun checkGranted(type: PermissionType): Boolean = when (type) {
        PermissionType.Only_FG_Location_Permission -> permissionService.isLocationGranted(activity)
        PermissionType.Only_BG_Location_Permission -> permissionService.isFineLocationGranted(activity)
        PermissionType.Phone_Permission -> permissionService.isPhoneStateGranted(activity)
        PermissionType.Activity_Permission -> permissionService.isActivityPermissionGranted(activity)
        PermissionType.Nearby_Devices_Permission -> permissionService.isNearbyDevicesGranted(activity)
        PermissionType.Post_Notification_Permission -> permissionService.hasNotificationPermission(activity)
        PermissionType.Full_Location_Permission -> permissionService.hasBackgroundAccess(activity)
        PermissionType.Storage -> permissionService.isStorageGranted(activity)
    }

    private fun isBackgroundOk(type: PermissionType): Boolean =
        when (type) {
            PermissionType.Only_BG_Location_Permission -> permissionService.isLocationGranted(
                activity
            )

            else -> true
        }

    protected open fun getFullLocationTypes(): List<PermissionType> {
        return listOf(PermissionType.Full_Location_Permission)
    }

    private fun areTypesSatisfied(types: List<PermissionType>): Boolean {

        // Types without an entry are ignored, and all on an empty list is true, so
        // hasRequestsFor(Storage) is true with the default entries.
        return permissions.filter { types.contains(it.type) }.all { it.isGranted() }
    }

    class PermissionEntityComparator<T> : Comparator<PermissionRequest> {
        override fun compare(o1: PermissionRequest, o2: PermissionRequest): Int {
            // Lower priority values sort first.
            return compareValues(o1.priority, o2.priority)
        }
    }

    private fun isPermissionActive(type: PermissionType): Boolean = when (type) {
        PermissionType.Only_BG_Location_Permission -> permissionService.isLocationGranted(activity) && permissionService.isActivityRecognitionGranted(activity)
        PermissionType.Only_FG_Location_Permission -> permissionService.isFineOrCoarseLocationGranted(activity)
        PermissionType.Phone_Permission -> permissionService.isPhoneRationaleNeeded(activity)
        PermissionType.Activity_Permission -> permissionService.isBackgroundLocationGranted(
            activity
        )

        PermissionType.Nearby_Devices_Permission -> permissionService.isNearbyRationaleNeeded(activity) || permissionService.isNearbySecondaryRationaleNeeded(
            activity
        )

        PermissionType.Full_Location_Permission -> permissionService.hasAnyLocationPermission(
            activity
        )

        PermissionType.Storage -> permissionService.isStorageRationaleNeeded(activity)
        PermissionType.Post_Notification_Permission -> permissionService.isNearbyDevicesGranted(
            activity
        )

    }

    private fun loadDeniedMap(): HashMap<String, Boolean> {
        val json =
            AppContainer.getInstance().storage.prefs.getString("p_prm_inv_dic_js", null)

        // With nothing stored yet, every entry keeps deniedOnce false; a malformed stored string
        // makes Gson throw out of the constructor.
        return if (json == null) {
            HashMap()
        } else {
            Gson().fromJson<HashMap<String, Boolean>>(
                json,
                PermissionMapTypeToken().type
            )

        }
    }

    private fun saveDeniedMap(map: Map<String, Boolean>) {
        val json = AppContainer.getInstance().gson.toJson(map)
        AppContainer.getInstance().storage.prefs.putString("p_prm_inv_dic_js", json, false)
    }

    /**
     * The subclass keeps the generic HashMap type at runtime so Gson can read it.
     */
    class PermissionMapTypeToken : TypeToken<HashMap<String, Boolean>>()

    private fun persistPermissionState() {
        val map = mutableMapOf<String, Boolean>()

        /**
         * Keys are enum names from toString, which restoreState turns back with valueOf; a granted
         * entry is stored as false, clearing an earlier denial, and any other entry keeps its
         * deniedOnce.
         */
        permissions.forEach { req ->
            map[req.type.toString()] = if (req.isGranted()) {
                false
            } else {
                req.deniedOnce
            }
        }

        saveDeniedMap(map)
    }

    private fun restoreState(entities: List<PermissionRequest>) {

        val deniedMap = loadDeniedMap()

        deniedMap.forEach { (key, value) ->
            try {
                // A key that no longer names a PermissionType makes valueOf throw, and that entry
                // is skipped.
                val type = PermissionType.valueOf(key)
                // Only deniedOnce is restored; granted stays false until refresh runs.
                entities.forEach { if (it.type == type) it.deniedOnce = value }
            } catch (_: Exception) {
            }
        }
    }
}
