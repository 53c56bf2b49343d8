/*
 * Chooses ConfigValues once at construction: one set from TIRAMISU on, another before.
 */
package unnamed

import android.os.Build

class ResourceProvider {
    val configValues: ConfigValues = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        PauseUnusedAppTexts()
    } else {
        AutoResetPermissionStrings()
    }
}
