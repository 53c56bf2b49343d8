/*
 * Reports whether Bluetooth connect access is available: always true below API level S (Android
 * 12), otherwise true only when BLUETOOTH_CONNECT is granted.
 */
package unnamed

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build

class BluetoothPermissionChecker {
    companion object {
        fun hasBluetoothConnectPermission(context: Context): Boolean {
            return Build.VERSION.SDK_INT < Build.VERSION_CODES.S ||
                    ContextColors.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED
        }
    }
}
