package unnamed

import android.Manifest
import android.app.Activity
import androidx.core.content.PermissionChecker

/**
 * Produces the next permission dialog to show. Types queued through enqueuePermissions are served
 * before the general scan of ungranted permissions.
 */
class PermissionRequester(
    private val context: Activity,
    private val permissionsSource: PermissionsSource
) {
    private val nothingState = PermissionDialogEntity(PermissionDialogEntity.PermissionType.Nothing, emptyList())
    private val allDoneState = PermissionDialogEntity(PermissionDialogEntity.PermissionType.AllDone, emptyList())
    
    
    /**
     * Init blocks and property initializers run in declaration order. This refresh therefore
     * happens at construction, before pendingPermissions is created.
     */
    init {
        permissionsSource.refresh()
    }
    private val pendingPermissions = ArrayList<PermissionRequest.PermissionType>()


    /**
     * Only one category is shown per dialog, in priority order: system, then custom fix, then
     * settings. When all are empty, the shared allDoneState is returned.
     */
    fun stateFromCategorized(categorizedPermissions: CategorizedPermissions): PermissionDialogEntity {
        if (categorizedPermissions.listOfSystemRequests.isEmpty()) {
            if (categorizedPermissions.listOfCustomFixRequests.isEmpty()) {
                if (categorizedPermissions.listOfCustomSettingsRequests.isEmpty()) {
                    return allDoneState
                } else {
                    return PermissionDialogEntity(
                        PermissionDialogEntity.PermissionType.CustomSettings,
                        categorizedPermissions.listOfCustomSettingsRequests
                    )
                }
            } else {
                return PermissionDialogEntity(
                    PermissionDialogEntity.PermissionType.CustomFix,
                    categorizedPermissions.listOfCustomFixRequests
                )
            }
        } else {
            return PermissionDialogEntity(
                PermissionDialogEntity.PermissionType.System,
                categorizedPermissions.listOfSystemRequests
            )
        }
    }

    /**
     * Granted permissions are skipped. Background location never goes to the custom fix list, even
     * when a rationale is required.
     */
    fun categorizePermissions(): CategorizedPermissions {
        val categorized = CategorizedPermissions()

        for (permission in permissionsSource.permissions) {
            if (!permission.isGranted()) {
                // Permission was not granted
                if (permission.canRequestNow()) {
                    // We can still request this permission

                    // Background location always goes through the system dialog
                    if (permission.requestRationale && permission.type != PermissionRequest.PermissionType.Only_BG_Location_Permission) {
                        // rationale required - explain before requesting
                        categorized.listOfCustomFixRequests.add(permission)
                    } else {
                        // request it through the system dialog
                        categorized.listOfSystemRequests.add(permission)
                    }
                } else {
                    // We can't request this permission - maybe user did "don't ask me" style denial - redirect to settings
                    categorized.listOfCustomSettingsRequests.add(permission)
                }
            }
        }

        return categorized
    }


    class CategorizedPermissions(
        /**
         * List of all the permissions that was not granted but you can request right now in a "system" way - Google dialog
         */
        val listOfSystemRequests: MutableList<PermissionRequest> =
            ArrayList<PermissionRequest>(),
        /**
         * List of all permissions , that was not granted , you can request right now , but you have to explain user WHY they should grant them
         *
         */
        val listOfCustomFixRequests: MutableList<PermissionRequest> =
            ArrayList<PermissionRequest>(),
        /**
         * List of all the permissions that user can't currently request - he should visit settings manually
         */
        val listOfCustomSettingsRequests: MutableList<PermissionRequest> =
            ArrayList<PermissionRequest>()
    ) {

        /**
         * Two instances are equal when all three lists are equal in order. hashCode folds the same
         * three lists, so it stays consistent with this.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is CategorizedPermissions) return false

            val otherPermissions = other
            if (this.listOfSystemRequests != otherPermissions.listOfSystemRequests) return false
            if (this.listOfCustomFixRequests != otherPermissions.listOfCustomFixRequests) return false
            if (this.listOfCustomSettingsRequests != otherPermissions.listOfCustomSettingsRequests) return false
            return true
        }

        override fun hashCode(): Int {
            var result = 0

            result = result * 31 + listOfSystemRequests.hashCode()
            result = result * 31 + listOfCustomFixRequests.hashCode()
            result = result * 31 + listOfCustomSettingsRequests.hashCode()

            return result
        }

        override fun toString(): String {
            val systemRequests = listOfSystemRequests
            val customFixRequests = listOfCustomFixRequests
            val customSettingsRequests = listOfCustomSettingsRequests
            return "CategorizedPermissions(listOfSystemRequests=$systemRequests, listOfCustomFixRequests=$customFixRequests, listOfCustomSettingsRequests=$customSettingsRequests)"
        }
    }

    /**
     * This methods allows you to get next permission to request
     */
    @Synchronized
    fun requestPermissionState(type: PermissionRequest.PermissionType): PermissionDialogEntity {
        // Used only when the source reports no requests for type. Granted permissions are skipped;
        // only the first ungranted permission in the list decides the result, because every branch
        // returns. A null or empty list gives nothingState.
        permissionsSource.refresh()

        if (!permissionsSource.hasRequestsFor(type)) {
            var state = permissionsSource.getPermissionsFor(type)
            if (state != null) {
                for (permission in state) {
                    if (permission.isGranted()) continue
                    if (permission.canRequestNow()) {
                        // Unlike categorizePermissions, this does not exempt background location
                        // from the rationale dialog.
                        if (permission.requestRationale) {
                            return PermissionDialogEntity(
                                PermissionDialogEntity.PermissionType.CustomFix,
                                listOf(permission)
                            )
                        } else {
                            return PermissionDialogEntity(
                                PermissionDialogEntity.PermissionType.System,
                                listOf(permission)
                            )
                        }
                    } else {
                        return PermissionDialogEntity(
                            PermissionDialogEntity.PermissionType.CustomSettings,
                            listOf(permission)
                        )
                    }
                }
            }
        }

        return nothingState
    }

    /**
     * The head of the queue is removed even when no permission of that type is found. In that case
     * the general categorized state is returned instead.
     */
    @Synchronized
    fun nextState(): PermissionDialogEntity {
        permissionsSource.refresh()
        if (pendingPermissions.isNotEmpty()) {
            val nextPermission = pendingPermissions.first()
            // find second part of bg location request
            pendingPermissions.removeAt(0)
            for (permission in permissionsSource.permissions) {
                // Returns the first permission of the queued type as a system request, whatever
                // its grant state.
                if (permission.type == nextPermission) {
                    return PermissionDialogEntity(
                        PermissionDialogEntity.PermissionType.System,
                        listOf(permission)
                    )
                }
            }
        }

        return stateFromCategorized(categorizePermissions())
    }

    /**
     * Responsible for processing "before-callback" actions regarding permission
     */
    fun onPermissionResult(permissions: Array<out String>, grantResults: IntArray) {
        // No work is required regarding regular flow
        if (pendingPermissions.isNotEmpty()) {
            val bspermissions: MutableList<PermissionRequest.PermissionType?> =
                ArrayList(permissions.size)
            for (s in permissions) {
                bspermissions.add(toPermissionType(s))
            }

            // Only a two-permission result while the queue is non-empty can queue background
            // location. Regular requests leave the queue untouched.
            if (bspermissions.size == 2) {
                var i = 0
                for (bspermission: PermissionRequest.PermissionType? in bspermissions) {
                    if (bspermission != null) {
                        // foreground location granted - queue the background location request next
                        if (bspermission == PermissionRequest.PermissionType.Only_FG_Location_Permission &&
                            grantResults[i] == PermissionChecker.PERMISSION_GRANTED
                        ) {
                            // Inserted at the head, so the very next nextState asks for background
                            // location before anything else queued.
                            pendingPermissions.add(
                                0,
                                PermissionRequest.PermissionType.Only_BG_Location_Permission
                            )
                        }
                    }
                    // Advances for unmapped (null) entries too, keeping i aligned with
                    // grantResults.
                    i++
                }
            }
        }
    }


    /**
     * Appended at the end. nextState serves them one per call, first in first out.
     */
    fun enqueuePermissions(list: List<PermissionRequest.PermissionType>) {
        pendingPermissions.addAll(list)
    }


    companion object {
        /**
         * Maps a manifest permission name to its type. Both Bluetooth permissions map to
         * Nearby_Devices_Permission, and any unlisted name gives null.
         */
        fun toPermissionType(type: String): PermissionRequest.PermissionType? {
            when (type) {
                Manifest.permission.ACCESS_FINE_LOCATION -> return PermissionRequest.PermissionType.Full_Location_Permission
                Manifest.permission.ACCESS_COARSE_LOCATION -> return PermissionRequest.PermissionType.Only_FG_Location_Permission
                Manifest.permission.ACCESS_BACKGROUND_LOCATION -> return PermissionRequest.PermissionType.Only_BG_Location_Permission
                Manifest.permission.ACTIVITY_RECOGNITION -> return PermissionRequest.PermissionType.Activity_Permission
                "android.permission.READ_PHONE_STATE" -> return PermissionRequest.PermissionType.Phone_Permission
                Manifest.permission.BLUETOOTH_CONNECT -> return PermissionRequest.PermissionType.Nearby_Devices_Permission
                Manifest.permission.BLUETOOTH_SCAN -> return PermissionRequest.PermissionType.Nearby_Devices_Permission
            }
            return null
        }
    }


    interface PermissionsSource {
        fun refresh()

        fun hasRequestsFor(type: PermissionRequest.PermissionType): Boolean

        val permissions: MutableList<PermissionRequest>

        fun getPermissionsFor(type: PermissionRequest.PermissionType): MutableList<PermissionRequest>?
    }

}
