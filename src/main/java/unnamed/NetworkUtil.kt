/*
 * Stateless helpers that query Android's connectivity, Wi-Fi, telephony and settings services for
 * network, SIM and data-saver state. Each method looks up the system service it needs from the
 * given context on every call and returns a simple value. Most failures are caught, printed and
 * turned into a fallback such as false, -1 or the text "null". Several checks overlap but read
 * different sources: ConnectivityManager describes the active data network, while WifiManager
 * describes the Wi-Fi radio and what it has joined.
 */
package unnamed

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import android.os.Build
import android.provider.Settings
import android.telephony.SubscriptionManager
import android.telephony.TelephonyManager
import java.io.IOException

/**
 * NetworkUtility
 */
class NetworkUtil {
    companion object {

        @SuppressLint("MissingPermission")
        fun getConnectionType(context: Context): String {
            val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val info = cm.activeNetworkInfo

            if (info != null) {
                return if (info.isConnected) {
                    return when (info.type) {
                        ConnectivityManager.TYPE_WIFI -> "wi-fi"
                        ConnectivityManager.TYPE_MOBILE -> "cellular"
                        ConnectivityManager.TYPE_BLUETOOTH -> "bluetooth"
                        else -> info.type.toString()
                    }
                } else {
                    "none"
                }
            }
            return "none"
        }

        fun getDataSaverState(context: Context): Int {
            val cm = context.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val status = cm.restrictBackgroundStatus
            // Maps the Data Saver status to 0 when it is off or this app is exempt, 1 when it is
            // on, and 2 for any other status value.
            return when (status) {
                ConnectivityManager.RESTRICT_BACKGROUND_STATUS_DISABLED,
                ConnectivityManager.RESTRICT_BACKGROUND_STATUS_WHITELISTED -> 0
                ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED -> 1
                else -> 2
            }
        }

        fun getWifiConnectionInfo(context: Context): WifiInfo? {
            val wifiManager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
            if (wifiManager.isWifiEnabled) {
                val info = wifiManager.connectionInfo
                // A networkId of -1 means the radio is on but has not joined a configured network,
                // and that case is reported as null.
                if (info.networkId != -1) {
                    return info
                }
            }
            return null
        }

        fun getActiveSimCount(context: Context): Int {
            // The count stays -1 if the slot count is not positive, or if an exception is thrown
            // before counting starts. An exception during counting returns the partial count.
            var activeSims = -1
            try {
                val sm = context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE) as SubscriptionManager
                val numSubs = sm.activeSubscriptionInfoCountMax
                if (numSubs <= 0) {
                    return -1
                }

                activeSims = 0

                val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager

                for (i in 0 until numSubs) {
                    // Below Android O every slot reads as unknown, so the count there is 0. On O
                    // and later, with two slots of which one is ready, the result is 1.
                    val simState = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        tm.getSimState(i)
                    } else {
                        TelephonyManager.SIM_STATE_UNKNOWN
                    }
                    if (simState == TelephonyManager.SIM_STATE_READY) {
                        activeSims++
                    }
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
            return activeSims
        }

        fun getSubscriptionCount(context: Context): Int {
            val sm = context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE) as SubscriptionManager
            // This is the most subscriptions the device can hold active at once, not how many are
            // active now.
            return sm.activeSubscriptionInfoCountMax

        }

        fun getWifiBssid(context: Context): String? {
            try {
                val wifiManager =
                        context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
                val info = wifiManager.connectionInfo
                return info.bssid
            } catch (ex: Exception) {
                ex.printStackTrace()
                // On failure the text "null" is returned, not a null reference, so callers must
                // handle both.
                return "null"
            }
        }

        fun getWifiSsid(context: Context): String? {
            try {
                val wifiManager =
                        context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
                val info = wifiManager.connectionInfo
                // Removes every double quote, since the platform wraps a UTF-8 SSID in quotes; a
                // quoted Home comes back as Home.
                return Regex("\"").replace(info.ssid, "")
            } catch (ex: Exception) {
                ex.printStackTrace()
                return "null"
            }
        }

        fun isAirplaneModeOn(context: Context): Boolean {
            try {
                // A value of 1 means airplane mode is on, and a missing setting counts as off.
                return Settings.Global.getInt(
                    context.contentResolver,
                    Settings.Global.AIRPLANE_MODE_ON
                ) == 1
            } catch (e: Settings.SettingNotFoundException) {
                e.printStackTrace()
                return false
            }

        }

        fun isMeteredConnection(context: Context): Boolean {
            val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            return cm.isActiveNetworkMetered
        }

        fun isMobileDataEnabled(context: Context): Boolean {
            try {
                val telephony = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                // From Android O on, the answer comes only from TelephonyManager and needs
                // READ_PHONE_STATE, otherwise it is false. The steps below run only on older
                // versions.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    if (ContextColors.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                        return false
                    }

                    return telephony.isDataEnabled()
                }

                var simState: Int
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    simState = TelephonyManager.SIM_STATE_NOT_READY
                } else {
                    simState = TelephonyManager.SIM_STATE_UNKNOWN
                }


                val sub = context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE) as SubscriptionManager
                val numSubs = sub.getActiveSubscriptionInfoCountMax()
                if (numSubs > 1) {
                    for (i in 0 until numSubs) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            simState = telephony.getSimState(i)
                        }
                    }
                } else {
                    simState = telephony.getSimState()
                }


                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    // This needs both a ready SIM and the global mobile_data setting, which is
                    // read as 1 when it is absent.
                    return if (simState == TelephonyManager.SIM_STATE_READY && Settings.Global.getInt(
                            context.getContentResolver(),
                            "mobile_data",
                            1
                        ) == 1
                    ) {
                        true
                    } else false
                } else {
                    // check if data is enabled via deprecated method
                    val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                    try {
                        // Looks up a non-public getMobileDataEnabled method on the manager's
                        // runtime class and invokes it. Any reflection failure falls through to
                        // false.
                        val clazz = Class.forName(cm.javaClass.getName())
                        val method = clazz.getDeclaredMethod("getMobileDataEnabled")
                        method.setAccessible(true)
                        return method.invoke(cm) as Boolean
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }

                    return false
                }

            } catch (ex: Exception) {
                // Any failure while reading telephony or settings state is reported as data
                // disabled.
                ex.printStackTrace()
            }

            return false
        }

        fun isNetworkConnectingOrConnected(context: Context?): Boolean {
            if (context == null) {
                return false
            } else {
                val connManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                val activeNetworkInfo = connManager.getActiveNetworkInfo()
                // Counts a network that is still connecting, whereas isNetworkConnected requires a
                // completed connection.
                return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting()
            }
        }

        fun isNetworkConnected(context: Context): Boolean {
            val connManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val activeNetworkInfo = connManager.getActiveNetworkInfo()
            return activeNetworkInfo != null && activeNetworkInfo.isConnected()
        }

        fun canPingGoogle(): Boolean {
            val runtime = Runtime.getRuntime()

            try {
                // Runs one ping in a separate process and blocks the calling thread until it
                // exits. An exit code of 0 means a reply arrived.
                val ipProcess = runtime.exec("/system/bin/ping -c 1 8.8.8.8")
                val exitValue = ipProcess.waitFor()
                return exitValue == 0
            } catch (e: IOException) {
                e.printStackTrace()
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }

            return false
        }


        fun isWifiConnected(context: Context): Boolean {
            val connManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val activeNetwork = connManager.getActiveNetworkInfo()
            // True only when the active data network is Wi-Fi. Wi-Fi that is joined but not chosen
            // as the active network gives false.
            return activeNetwork != null && activeNetwork.type == ConnectivityManager.TYPE_WIFI && activeNetwork.isConnected()
        }

        fun isWifiConnectedWithNetwork(context: Context): Boolean {
            val wifiManager =
                    context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
            if (wifiManager.isWifiEnabled) {
                val info = wifiManager.connectionInfo
                // Reads the Wi-Fi radio directly, so this can be true even when the active data
                // network is of another type.
                return info.networkId != -1
            }
            return false
        }

        fun isWifiEnabled2(context: Context): Boolean {
            val wifiManager =
                    context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
            return wifiManager.isWifiEnabled
        }

        fun isWifiScanningAvailable(context: Context): Boolean {
            var result = true
            // Defaults to true. Only on Android Q and later, outside airplane mode, does it ask
            // the platform, and an exception there keeps true.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !NetworkUtil.isAirplaneModeOn(context)) {
                val wm = context.getSystemService(Context.WIFI_SERVICE) as WifiManager
                try {
                    result = wm.isScanAlwaysAvailable()
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }

            }
            return result
        }

        fun getNetworkTypeName(context: Context): String {
            // Any state that is not Wi-Fi, including no connection at all, is named "cell".
            return if (isWifiConnected(context)) "wifi" else "cell"
        }

        fun isDataSaverEnabled(context: Context): Boolean {
            // Only state 1 counts, so an exempt app or an unknown status reads as disabled.
            return getDataSaverState(context) == 1
        }
    }
}
