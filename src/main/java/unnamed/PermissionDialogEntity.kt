/*
 * Pairs a dialog kind with the permission requests it covers; equality compares both fields.
 */
package unnamed

data class PermissionDialogEntity(
    val type: PermissionType,
    val persmissions: List<PermissionRequest>
) {

    enum class PermissionType {
        System,
        CustomFix,
        CustomSettings,
        AllDone,
        Nothing
    }
}
