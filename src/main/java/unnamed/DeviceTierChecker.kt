package unnamed

import android.content.Context
import com.google.android.gms.common.GoogleApiAvailability

/**
 * The device's Google Play services status as a ConnectionResult code: 0 (SUCCESS) when they are
 * available, else the error code (1 missing, 2 update required, ...) callers log, describe and
 * offer to resolve.
 */
class DeviceTierChecker private constructor() {

    fun getTier(context: Context): Int =
        GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context)

    companion object {
        private val instance = DeviceTierChecker()

        @JvmStatic
        fun getInstance(): DeviceTierChecker = instance
    }
}
