/*
 * Represents an immutable point of a trip that can travel through Android parcels. Each public
 * constructor fills one of altitude or accuracy and sets the other to zero, and both delegate to
 * the private constructor that assigns all six fields. The parcel constructor reads four doubles,
 * a long and a float, in the same order that writeToParcel writes them.
 */
package com.pririvia.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A point of a trip: latitude and longitude in degrees, speed in m/s, altitude in metres,
 * time in milliseconds and horizontal accuracy in metres (0 when unknown).
 */
public class Location implements Parcelable {
    private final double latitude;
    private final double longitude;
    private final double speed;
    private final double altitude;
    private final long timestamp;
    private final float accuracy;

    public Location(double latitude, double longitude, double speed, double altitude, long timestamp) {
        // When only altitude is known, accuracy is set to 0f, which the class comment treats as
        // unknown.
        this(latitude, longitude, speed, altitude, timestamp, 0f);
    }

    public Location(double latitude, double longitude, double speed, long timestamp, float accuracy) {
        // When only accuracy is known, altitude is set to 0.0.
        this(latitude, longitude, speed, 0.0, timestamp, accuracy);
    }

    private Location(double latitude, double longitude, double speed, double altitude, long timestamp, float accuracy) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.speed = speed;
        this.altitude = altitude;
        this.timestamp = timestamp;
        this.accuracy = accuracy;
    }

    protected Location(Parcel in) {
        // Java evaluates arguments left to right, so the reads run in parcel order: latitude,
        // longitude, speed, altitude, timestamp, accuracy. This order must match writeToParcel.
        this(in.readDouble(), in.readDouble(), in.readDouble(), in.readDouble(), in.readLong(), in.readFloat());
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getSpeed() {
        return speed;
    }

    public double getAltitude() {
        return altitude;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public float getAccuracy() {
        return accuracy;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeDouble(speed);
        dest.writeDouble(altitude);
        dest.writeLong(timestamp);
        dest.writeFloat(accuracy);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Location> CREATOR = new Creator<Location>() {
        @Override
        public Location createFromParcel(Parcel in) {
            return new Location(in);
        }

        @Override
        public Location[] newArray(int size) {
            return new Location[size];
        }
    };
}
