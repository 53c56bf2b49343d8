/*
 * Models one timestamped event with a type, a scaled speed and a Location, and is extended by the
 * event subclasses. The public constructor derives speed and location from raw inputs;
 * writeToParcel and the Parcel constructor move four fields in a fixed order, after which
 * subclasses append their own.
 */
package com.pririvia.sdk.model.events;

import android.os.Parcel;
import android.os.Parcelable;

import com.pririvia.sdk.model.Location;

import unnamed.MethodTracker;

public class TripEvent implements Parcelable {
    private final TripEventType type;
    private final double speed;
    private final long timestamp;
    private final Location location;

    /**
     * @param timestamp    Timestamp of the event.
     * @param speedKmh     Speed of the event.
     * @param coordinates  Coordinates including latitude, longitude, and altitude.
     *                     <ul>
     *                       <li>At index 0, the latitude value.</li>
     *                       <li>At index 1, the longitude value.</li>
     *                       <li>At index 2, the altitude value (optional).</li>
     *
     *                     </ul>
     */
    public TripEvent(TripEventType type, long timestamp, double speedKmh, double[] coordinates) {
        this.type = type;
        this.timestamp = timestamp;
        // Scales the given value by a fixed factor, e.g. 100 gives about 44.704; speed is set
        // before location because the Location below is built from this scaled value, not from
        // speedKmh.
        this.speed = (speedKmh * 0.44703999161720276);

        // An array of exactly three uses index 2 as altitude; any other length gets altitude 0.0
        // and ignores extra entries, and fewer than two entries throws
        // ArrayIndexOutOfBoundsException.
        if (coordinates.length == 3) {
            this.location = new Location(coordinates[0], coordinates[1], speed, coordinates[2], timestamp);
        } else {
            this.location = new Location(coordinates[0], coordinates[1], speed, 0.0, timestamp);
        }
    }

    public Location getLocation() {
        return location;
    }

    public double getSpeed() {
        return speed;
    }

    public long getTimestamp() {
        MethodTracker.Reporter.report("getTimestamp", timestamp, new Object[]{null});
        return timestamp;
    }

    public TripEventType getType() {
        MethodTracker.Reporter.report("getType", type.toString(), new Object[]{null});
        return type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Subclass fields are written after these four, so this order must stay matched with the
        // Parcel constructor.
        dest.writeSerializable(type);
        dest.writeDouble(speed);
        dest.writeLong(timestamp);
        dest.writeParcelable(location, flags);
    }

    public TripEvent(Parcel in) {
        this.type = (TripEventType) in.readSerializable();
        this.speed = in.readDouble();
        this.timestamp = in.readLong();
        this.location = in.readParcelable(Location.class.getClassLoader());
    }

    public static final Parcelable.Creator<TripEvent> CREATOR = new Parcelable.Creator<TripEvent>() {
        @Override
        public TripEvent createFromParcel(Parcel in) {
            return new TripEvent(in);
        }

        @Override
        public TripEvent[] newArray(int size) {
            return new TripEvent[size];
        }
    };
}
