package unnamed

import android.location.Location
import android.os.Parcel
import android.os.Parcelable

/**
 * A plain geographic point (degrees, altitude in meters) with the accuracy (meters) and time (ms)
 * of the fix it came from, when known. Parcelable so it can travel in intents and trip data.
 */
open class GeoPoint @JvmOverloads constructor(
    var latitude: Double = 0.0,
    var longitude: Double = 0.0,
    var altitude: Double = 0.0,
    var accuracy: Float = 0f,
    var time: Long = 0L,
) : Parcelable {

    constructor(latitude: Double, longitude: Double, accuracy: Double, time: Long) :
        this(latitude, longitude, 0.0, accuracy.toFloat(), time)

    constructor(location: Location) :
        this(location.latitude, location.longitude, location.altitude, location.accuracy, location.time)

    private constructor(parcel: Parcel) : this(
        parcel.readDouble(), parcel.readDouble(), parcel.readDouble(), parcel.readFloat(), parcel.readLong()
    )

    /** The fix time (ms), under the name the trip data reads it by. */
    val timestamp: Long
        get() = time

    /** Distance in meters to [other] on the WGS84 ellipsoid. */
    fun distanceTo(other: GeoPoint): Float {
        val result = FloatArray(1)
        Location.distanceBetween(latitude, longitude, other.latitude, other.longitude, result)
        return result[0]
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeDouble(latitude)
        dest.writeDouble(longitude)
        dest.writeDouble(altitude)
        dest.writeFloat(accuracy)
        dest.writeLong(time)
    }

    override fun describeContents(): Int = 0

    override fun toString(): String = "$latitude,$longitude"

    override fun equals(other: Any?): Boolean =
        other is GeoPoint && other.latitude == latitude && other.longitude == longitude && other.altitude == altitude

    override fun hashCode(): Int = (latitude.hashCode() * 31 + longitude.hashCode()) * 31 + altitude.hashCode()

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<GeoPoint> = object : Parcelable.Creator<GeoPoint> {
            override fun createFromParcel(source: Parcel): GeoPoint = GeoPoint(source)
            override fun newArray(size: Int): Array<GeoPoint?> = arrayOfNulls(size)
        }
    }
}
