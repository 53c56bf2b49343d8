/*
 * Keeps one stored context and at most one receiver for provider-change broadcasts. init stores
 * the context, refreshes lastLocationEnabled and registers the receiver once. The receiver then
 * updates the flag on every change until stopTracking unregisters it. startReport refreshes and
 * logs the flag. The static checks take their own context or manager and also work without init.
 */
package unnamed

import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.location.LocationManager
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationManagerCompat

/**
 * Location and notification state of the device. After [init] it follows the location settings
 * through the providers-changed broadcast until [stopTracking].
 */
object LocationUtils {

    private const val TAG = "LocationUtils"

    /**
     * Kept after stopTracking so that init() with no argument can register again.
     */
    private var appContext: Context? = null
    private var receiver: BroadcastReceiver? = null

    /** Location state as last seen; null before the first check. */
    @Volatile
    var lastLocationEnabled: Boolean? = null
        private set

    /**
     * Starts following the location settings. Without a context it resumes with the one given
     * before.
     */
    @JvmStatic
    @JvmOverloads
    fun init(context: Context? = null) {
        if (context != null) {
            // The application context is stored so the receiver does not hold an activity; the
            // passed context is used if it has none.
            appContext = context.applicationContext ?: context
        }
        // With no context ever given, it returns without checking or registering.
        val ctx = appContext ?: return
        // Refreshed on every call, even when the receiver already exists.
        lastLocationEnabled = isLocationEnabled(ctx)
        // Repeated init calls do not register a second receiver.
        if (receiver == null) {
            val r = object : BroadcastReceiver() {
                override fun onReceive(c: Context, intent: Intent) {
                    lastLocationEnabled = isLocationEnabled(c)
                }
            }
            ctx.registerReceiver(r, IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION))
            receiver = r
        }
    }

    @JvmStatic
    fun initialize(context: Context) = init(context)

    /**
     * Stops following the location settings.
     */
    @JvmStatic
    fun stopTracking() {
        val r = receiver ?: return
        // Cleared before unregistering, so a failed unregister still lets a later init register
        // again.
        receiver = null
        try {
            appContext?.unregisterReceiver(r)
        } catch (e: IllegalArgumentException) {
            // A receiver that was already gone is logged rather than thrown.
            Log.w(TAG, "receiver was not registered", e)
        }
    }

    /**
     * Logs the current location state, so a ping log shows it.
     */
    @JvmStatic
    fun startReport() {
        val ctx = appContext ?: return
        lastLocationEnabled = isLocationEnabled(ctx)
        Log.i(TAG, "location enabled: $lastLocationEnabled")
    }

    @JvmStatic
    fun isLocationEnabled(context: Context?): Boolean {
        // A null context or a missing location service counts as disabled.
        val manager = context?.getSystemService(Context.LOCATION_SERVICE) as? LocationManager ?: return false
        return isLocationEnabled(manager)
    }

    @JvmStatic
    fun isLocationEnabled(manager: LocationManager?): Boolean {
        if (manager == null) return false
        // API 28 and up reads the single location switch. Older versions count location as on when
        // either GPS or network is enabled.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            manager.isLocationEnabled
        } else {
            manager.isProviderEnabled(LocationManager.GPS_PROVIDER) || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
        }
    }

    @JvmStatic
    fun areNotificationsEnabled(context: Context?): Boolean {
        if (context == null) return false
        // If notifications are off for the whole app, it returns false before checking channels.
        if (!NotificationManagerCompat.from(context).areNotificationsEnabled()) return false
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
            // Any blocked channel makes the result false; for example, with two channels where one
            // has importance none, it returns false. A null manager or channel list counts as
            // enabled.
            return manager?.notificationChannels?.none { it.importance == NotificationManager.IMPORTANCE_NONE } ?: true
        }
        return true
    }
}
