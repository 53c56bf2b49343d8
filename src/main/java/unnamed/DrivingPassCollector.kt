package unnamed

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Looper
import com.google.gson.stream.JsonWriter

/**
 * The location fixes other apps' requests produce during a trip (the passive provider), kept as
 * the trip's driving-pass events (the DRV_PASS file) next to the trip's own trail.
 */
class DrivingPassCollector(private val dataSource: EventSink2) {

    /** One passive fix: its time (ms), position, speed (m/s), accuracy (m) and source provider. */
    class PassiveFix(private val location: Location) : DrivePassEvent {
        override fun writeTo(writer: JsonWriter) {
            writer.beginObject()
            writer.name("ts").value(location.time)
            writer.name("lat").value(location.latitude)
            writer.name("lon").value(location.longitude)
            writer.name("speed").value(location.speed.toDouble())
            writer.name("accuracy").value(location.accuracy.toDouble())
            writer.name("provider").value(location.provider)
            writer.endObject()
        }
    }

    private val listener = LocationListener { location ->
        synchronized(dataSource.drivePassEvents) {
            dataSource.addDrivePassEvent(PassiveFix(location))
        }
    }

    @SuppressLint("MissingPermission")
    fun start(context: Context) {
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager ?: return
        try {
            manager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 0L, 0f, listener, Looper.getMainLooper())
        } catch (e: SecurityException) {
            // Without the location permission there are no passive fixes to keep.
        } catch (e: IllegalArgumentException) {
            // No passive provider on this device.
        }
    }

    fun stop(context: Context) {
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager ?: return
        manager.removeUpdates(listener)
    }
}
