package unnamed

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.hardware.SensorManager

/** Helpers for brand-specific settings screens and the device's sensors. */
object ManufacturerUtils {
    /**
     * Starts the first of the given activities of the package that can be started; false when
     * none could.
     */
    @JvmStatic
    fun launchApp(context: Context, packageName: String, activities: Array<String>): Boolean {
        for (activity in activities) {
            val intent = Intent().setComponent(ComponentName(packageName, activity))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            try {
                context.startActivity(intent)
                return true
            } catch (e: Exception) {
                // try the next one
            }
        }
        return false
    }

    /** The resolution of the default sensor of that type, 0 when the device has none. */
    @JvmStatic
    fun getSensorResolution(context: Context, sensorType: Int): Float {
        val manager = context.getSystemService(Context.SENSOR_SERVICE) as? SensorManager ?: return 0f
        return manager.getDefaultSensor(sensorType)?.resolution ?: 0f
    }
}
