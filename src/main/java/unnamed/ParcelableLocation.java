/*
 * Carries a location fix across Android Parcels. writeToParcel and the Parcel constructor must use
 * the same field order (latitude, longitude, accuracy, altitude, timestamp), because Parcel values
 * are read back by position. CREATOR rebuilds instances through that constructor.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public class ParcelableLocation implements Parcelable {
    public static final Creator<ParcelableLocation> CREATOR = new Creator<ParcelableLocation>() {
        public ParcelableLocation createFromParcel(Parcel in) {
            return new ParcelableLocation(in);
        }

        public ParcelableLocation[] newArray(int size) {
            return new ParcelableLocation[size];
        }
    };
    public double altitude;
    public double latitude;
    public double longitude;
    public float accuracy;
    public long timestamp;

    public ParcelableLocation(double latitude, double longitude, float accuracy, double altitude, long timestamp) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.accuracy = accuracy;
        this.altitude = altitude;
        this.timestamp = timestamp;
    }

    /**
     * Any write added, removed or moved here needs the same change in the Parcel constructor.
     * Otherwise every later field is read from the wrong position.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(this.latitude);
        dest.writeDouble(this.longitude);
        dest.writeFloat(this.accuracy);
        dest.writeDouble(this.altitude);
        dest.writeLong(this.timestamp);
    }

    /**
     * Returns 0 because no file descriptors are written to the parcel.
     */
    public int describeContents() {
        return 0;
    }

    public ParcelableLocation(Parcel in) {
        this.latitude = in.readDouble();
        this.longitude = in.readDouble();
        this.accuracy = in.readFloat();
        this.altitude = in.readDouble();
        this.timestamp = in.readLong();
    }

    public double getAltitude() {
        return this.altitude;
    }

    public float getAccuracy() {
        return this.accuracy;
    }

    public double getLatitude() {
        return this.latitude;
    }

    public double getLongitude() {
        return this.longitude;
    }

    /**
     * Only latitude and longitude go into the GeoPoint; accuracy, altitude and timestamp are
     * dropped.
     */
    public GeoPoint toLatLng() {
        return new GeoPoint(this.latitude, this.longitude);
    }
}
