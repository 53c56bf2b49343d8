/*
 * Groups stateless Android helpers: background handler threads, intent and package checks with app
 * launching, and conversion of loosely typed resource references into Uris. It also decodes JWT
 * payloads, checks coordinate ranges and matches the device brand. The methods work only on their
 * arguments, system services reached through Context and Build fields, and keep nothing between
 * calls.
 */
package unnamed

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.hardware.SensorManager
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import android.os.Process
import android.util.Base64
import org.json.JSONObject
import java.io.File
import java.nio.charset.StandardCharsets

class DeviceUtils {
    companion object {
        /**
         * The thread keeps running until its looper is quit, for example through quitLooper. The
         * returned Handler posts work onto it.
         */
        fun createHandlerThread(threadName: String): Handler {
            val handlerThread =
                HandlerThread(threadName, Process.THREAD_PRIORITY_BACKGROUND)
            handlerThread.start()
            return Handler(handlerThread.looper)
        }

        fun copyFloats(original: FloatArray): FloatArray {
            val copy = FloatArray(original.size)
            System.arraycopy(original, 0, copy, 0, original.size)
            return copy
        }

        fun canResolveIntent(context: Context, intent: Intent): Boolean {
            val packageManager = context.packageManager
            val applicationsList =
                packageManager.queryIntentActivities(intent, 0)
            return applicationsList.size > 0
        }

        fun isPackageInstalled(context: Context, packageName: String?): Boolean {
            return try {
                // getPackageInfo throws NameNotFoundException for an unknown package, and that is
                // turned into false.
                context.packageManager.getPackageInfo(packageName!!, 0)
                true
            } catch (e: PackageManager.NameNotFoundException) {
                false
            }
        }

        /**
         * Tries each listed activity in order and stops at the first that resolves and starts; a
         * failed start is printed and the next one is tried. If none launched, it falls back to
         * the package's launch intent. Returns false when the package is not installed or every
         * attempt threw.
         */
        fun launchApp(context: Context, packageName: String, activities: Array<String>?): Boolean {
            var launched = false
            if (isPackageInstalled(context, packageName)) {
                if (activities != null && activities.isNotEmpty()) {
                    for (activity in activities) {
                        val intent = Intent()
                        intent.setComponent(ComponentName(packageName, activity))
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

                        if (canResolveIntent(context, intent)) {
                            try {
                                context.startActivity(intent)

                                launched = true

                                break
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    }
                }
                if (!launched) {
                    // A failed launch here is printed and leaves launched false.
                    val intent = context.packageManager.getLaunchIntentForPackage(packageName)

                    try {
                        context.startActivity(intent)

                        launched = true
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
            return launched
        }

        fun quitLooper(handler: Handler?) {
            if (handler != null && handler.looper != null) {
                // Looper.quit drops pending messages without running them and ends the thread's
                // loop.
                handler.looper!!.quit()
            }
        }

        /**
         * Maps null, Uri, Int, File or String references to a Uri. Any other type fails the String
         * cast and, like every caught exception, yields Uri.EMPTY.
         */
        fun toUri(res: Any?): Uri {
            var uri: Uri? = null

            try {
                when (res) {
                    null -> {
                        uri = Uri.EMPTY
                    }

                    is Uri -> {
                        uri = res
                    }

                    is kotlin.Int -> {
                        uri = Uri.parse("res:///" + res)
                    }

                    is File -> {
                        uri = Uri.fromFile(res)
                    }

                    else -> {
                        val resAsString = res as String

                        // -1 marks a non-numeric string, so the text "-1" itself is not taken as a
                        // resource id and goes on to the text checks.
                        var id = -1
                        try {
                            id = resAsString.toInt()
                        } catch (nfe: NumberFormatException) {
                            // not number
                        }

                        if (id != -1) {
                            uri = Uri.parse("res:///" + id)
                        } else if (resAsString.startsWith("http://") ||
                            resAsString.startsWith("https://")
                        ) {
                            uri = Uri.parse(resAsString)
                        } else if (resAsString.contains("mnt/") || resAsString.contains("storage/") || resAsString.contains(
                                "data/"
                            )
                        ) {
                            // A string containing mnt/, storage/ or data/ anywhere, such as
                            // "/storage/emulated/0/a.jpg", is taken as a local file path.
                            uri = Uri.fromFile(File(resAsString))
                        } else if (resAsString.contains("asset")) {
                            uri = Uri.parse("asset:///" + resAsString)
                        } else {
                            uri = Uri.EMPTY
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                uri = Uri.EMPTY
            }

            return uri!!
        }

        fun getSensorResolution(context: Context, sensorType: kotlin.Int): kotlin.Float {
            // Returns 0 when the device has no default sensor of that type.
            return (context.getSystemService(Context.SENSOR_SERVICE) as SensorManager).getDefaultSensor(
                sensorType
            )?.resolution ?: 0f
        }

        /**
         * Parses the second dot-separated segment as URL-safe base64 JSON. A null token, fewer
         * than two segments, bad base64 or invalid JSON all give null.
         */
        fun decodeJwtPayload(jwtToken: kotlin.String?): JSONObject? {
            if (jwtToken == null) return null
            try {
                val parts = Regex("\\.").split(jwtToken, 0).toTypedArray()
                val payload = parts.get(1)

                val decoded = Base64.decode(payload, Base64.URL_SAFE)

                return JSONObject(String(decoded, StandardCharsets.UTF_8))
            } catch (e: Exception) {
                e.printStackTrace()

                return null
            }
        }

        fun isValidLatLng(latitude: kotlin.Double, longitude: kotlin.Double): kotlin.Boolean {
            // The bounds are inclusive, so (90, -180) passes and (90.5, 0) fails.
            if (latitude < -90 || latitude > 90
                || longitude < -180 || longitude > 180
            ) {
                return false
            }

            return true
        }

        fun isBrand(brand: kotlin.String?): kotlin.Boolean {
            // Matches case-insensitively against either the manufacturer or the brand; a null
            // argument matches neither.
            if ((Build.MANUFACTURER?.equals(brand, ignoreCase = true) == true) ||
                Build.BRAND?.equals(brand, ignoreCase = true) == true) {
                return true
            }

            return false
        }
    }
}
